/*
 * Turns the parameter map into UTF-8 URL-encoded pairs joined by &, and sends them either as a
 * query string or as a form body. uploadFile writes a multipart body by hand: one text part per
 * parameter, then the file's bytes, then the closing boundary. Both go through open, which sets
 * 10-second timeouts, and read, which throws for any status other than 200 and otherwise returns
 * the body as UTF-8 text.
 */
package com.selrenix.car;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 同步网络请求，调用方自己放到子线程里。POST 的参数放在请求体里，不进 URL。
 */
public class HttpClient {

    private static final String BOUNDARY = "----DnaFormBoundary";

    public static String net(String url, Map<String, ?> params, String method) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // The separator goes only between pairs. For example, {a=1, b=x y} gives
                // "a=1&b=x+y", in the map's iteration order. A null value is sent as the text
                // "null".
                sb.append(sb.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        // The comparison is exact, so any other method string, including lowercase "post", puts
        // the parameters in the URL.
        boolean post = method.equals("POST");
        // With no parameters, no "?" is added.
        if (sb.length() > 0 && !post) {
            url = url + "?" + sb;
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod(method);
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
        }
        return read(conn);
    }

    public static String uploadFile(String url, Map<String, Object> params, String filePath, String fileName) throws Exception {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Parameter values are written as their toString text with no encoding.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        // fileName serves as both the field name and the file name. The file is then copied in
        // 4096-byte chunks, so it is never held in memory whole.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileName
                + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        FileInputStream in = new FileInputStream(filePath);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // The leading CRLF ends the file content, and the trailing "--" marks the last boundary.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws Exception {
        URL u = new URL(url);
        // Both branches use the connection as opened; the HttpsURLConnection cast only narrows its
        // type.
        HttpURLConnection conn = u.getProtocol().equals("https")
                ? (HttpsURLConnection) u.openConnection() : (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Only exactly 200 passes, so 201 or 204 also throw. The connection is released before the
        // exception.
        if (code != 200) {
            conn.disconnect();
            throw new Exception("请求失败：" + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        // The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
        // two 4096-byte reads still decodes correctly.
        return bos.toString("UTF-8");
    }
}
