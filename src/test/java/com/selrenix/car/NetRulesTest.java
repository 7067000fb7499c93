/*
 * Tests the network helpers. A GET through HttpClient.net to a local echo server must carry keys
 * and values holding spaces, ampersands, equals, plus, percent and non-ASCII characters through
 * the query intact. NetClient.https must report a 404 through OnFail with the status in its text.
 * CarDetail and Token must set their static status fields to true while the backend runs, and to
 * false with the unknown-error message after it stops.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetRulesTest extends AppCase {

    @Test
    public void paramsArriveIntactInTheQuery() throws Exception {
        // Port 0 on loopback picks a free port; backlog 0 uses the system default.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", ex -> {
            // Echoes the raw, still-encoded query back as the body; String.valueOf yields "null"
            // when there is no query.
            byte[] b = String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        echo.start();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("名 字", "a&b=c+d 中%");
            // An Integer value must arrive as its decimal text.
            params.put("V", 2);
            Map<String, String> got = new HashMap<>();
            for (String kv : HttpClient.net("http://127.0.0.1:" + echo.getAddress().getPort() + "/q", params, "GET").split("&")) {
                // Limit -1 keeps an empty value, so every pair must split into exactly two parts;
                // an unescaped & or = in the data would break the part and pair counts.
                String[] p = kv.split("=", -1);
                assertEquals(2, p.length);
                got.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
            }
            assertEquals(2, got.size());
            assertEquals("a&b=c+d 中%", got.get("名 字"));
            assertEquals("2", got.get("V"));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void non200StatusReachesOnFailWithTheStatus() throws Exception {
        // Capacity 3 leaves room for one entry from each callback kind.
        BlockingQueue<String> calls = new ArrayBlockingQueue<>(3);
        NetClient.https(Address.address + "/Account/Nowhere", new HashMap<>(), new NetClient.OnHttpsListener() {
            public void OnSuccess(String s) { calls.add("success"); }
            public void OnFail(String s) { calls.add("fail " + s); }
            public void OnData(byte[] data) { calls.add("data"); }
        });
        // The first callback within 10 seconds must be a failure that names status 404.
        String call = calls.poll(10, TimeUnit.SECONDS);
        assertTrue(call, call.startsWith("fail") && call.contains("404"));
    }

    @Test
    public void requestsAfterTheBackendStopsReportFailure() throws Exception {
        String token = login("police");
        new CarDetail("111", token);
        new Token(token);
        // The result is read from static fields that each constructor sets.
        assertEquals("true true", CarDetail.Status + " " + Token.Status);
        server.stop();
        new CarDetail("111", token);
        new Token(token);
        assertEquals("false 未知错误 false 未知错误", CarDetail.Status + " " + CarDetail.Error + " " + Token.Status + " " + Token.error);
        // Runs the permission thread directly on the test thread with the server stopped; the test
        // passes if it returns without throwing.
        new VerifyPermissionThread(null, "1", "").run();
    }
}
