// Stand-in for the app's backend (Address.address): an HTTPS server on 127.0.0.1 that answers the app's paths from
// stubs/backend/data.json, keeps what the app changes while it runs, keeps SMS codes in an outbox instead of an SMS
// gateway, and draws its images as solid-colour PNGs. For the tests and the start only.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final String NO_TOKEN = "未提供用户令牌";
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private final Random random = new Random();
    /** Every request's path and query string, in order, as the app sent them. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Image paths answered 200 with a body that is no image, as a broken file on a server is. */
    public final Set<String> broken = Collections.synchronizedSet(new HashSet<>());

    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    private BackendServer() throws Exception {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        images.add("/app/Spalsh.jpg");
        images.add("/" + data.getString("Update"));
        for (Object o : data.getJSONArray("Permissions")) images.add("/Icons/" + ((JSONObject) o).getString("Id") + ".png");
        for (Object o : data.getJSONArray("Brands")) images.add("/" + ((JSONObject) o).getString("Icon"));
        for (JSONObject[] v : vehicles()) {
            for (int i = 0; i < v[2].getJSONArray("Images").size(); i++) {
                images.add("/Images/" + v[2].getString("Id") + "/" + i + ".png");
                images.add("/Images/hd/" + v[2].getString("Id") + "/" + i + ".png");
            }
        }
        for (Object o : data.getJSONArray("Paltes")) for (Object c : ((JSONObject) o).getJSONArray("Citys")) {
            for (int i = 0; i < ((JSONObject) c).getJSONArray("Standards").size(); i++) images.add("/Paltes/" + ((JSONObject) c).getString("Id") + "/" + i + ".png");
        }
        for (Object o : data.getJSONArray("Media")) images.add(((JSONObject) o).getString("url"));
        for (Object o : data.getJSONArray("Customs")) for (Object r : ((JSONObject) o).getJSONArray("Regions")) {
            for (String v : new String[]{"old", "new"}) {
                images.add("/Invoices/" + ((JSONObject) o).getString("Id") + "/" + v + "/" + r + ".png");
                images.add("/Invoices/hd/" + ((JSONObject) o).getString("Id") + "/" + v + "/" + r + ".png");
            }
        }

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized String smsCode(String mobile) {
        return outbox.get(mobile);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestURI().toString());
            String type = "application/json; charset=utf-8";
            int code = 200;
            byte[] body;
            if (images.contains(path)) {
                type = "image/png";
                body = broken.contains(path) ? new byte[]{1, 2, 3} : png(path.contains("/hd/") ? 96 : 48, path.contains("/hd/") ? 64 : 32, path.replace("/hd/", "/").hashCode() | 0x404040);
            } else {
                Map<String, String> p = params(ex);
                JSONObject reply;
                synchronized (this) {
                    reply = reply(path, p);
                }
                System.out.println("backend: " + path + " " + p.keySet() + " -> " + (reply == null ? 404 : reply.get("Status")));
                if (reply == null) code = 404;
                body = (reply == null ? "Not Found" : reply.toJSONString()).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Query string and body (form-encoded or multipart) together, names case-insensitive; a file part puts its name under "*file". */
    private Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(b)) > 0; ) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary=")) {
            form(body, p);
            return p;
        }
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.contains("name=\"")) continue;
            String head = part.substring(0, end);
            String name = head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6));
            if (head.contains("filename=")) p.put("*file", name);
            else p.put(name, new String(part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private JSONObject reply(String path, Map<String, String> p) {
        JSONObject r = new JSONObject();
        r.put("Status", true);
        JSONObject user = null;
        if (path.startsWith("/Services/") || path.equals("/Account/VerifyToken") || path.equals("/Account/UpVerifyInfo")) {
            String token = p.get("token");
            if (token == null || token.isEmpty()) return fail(r, NO_TOKEN);
            user = tokens.get(token);
            if (user == null) return fail(r, "用户令牌已失效，请重新登录");
        }
        JSONArray users = data.getJSONArray("Users");
        String mobile = p.get("Mobile");
        switch (path) {
            case "/Account/Login":
                user = find(users, "Username", p.get("Username"));
                if (user == null || !user.getString("Password").equals(p.get("Password"))) return fail(r, "用户名或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                r.put("Token", token);
                r.put("UserInfo", pick(user, "Email", "Name", "Phone", "Company", "DisplayName", "Level", "Verify", "ApiKey"));
                return r;
            case "/Account/VerifyToken":
                r.put("UserInfo", pick(user, "Email", "Name", "Phone", "Company", "DisplayName", "Level", "Verify", "ApiKey"));
                return r;
            case "/Account/License":
                r.put("License", data.getString("License"));
                return r;
            case "/Account/Platform":
                r.put("Url", data.getString("Platform"));
                return r;
            case "/Account/SendSginUpSms":
            case "/Account/SendResetSms":
                if (mobile == null || !mobile.matches("1\\d{10}")) return fail(r, "手机号码格式不正确");
                boolean known = find(users, "Phone", mobile) != null;
                if (known == path.endsWith("SginUpSms")) return fail(r, known ? "该手机号已注册" : "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                outbox.put(mobile, code);
                System.out.println("backend: SMS to " + mobile + ": 验证码 " + code);
                return r;
            case "/Account/MobileSignUp":
                if (mobile == null || !String.valueOf(p.get("Code")).equals(outbox.get(mobile))) return fail(r, "验证码错误");
                if (find(users, "Username", p.get("Account")) != null) return fail(r, "用户名已存在");
                if (find(users, "Phone", mobile) != null) return fail(r, "该手机号已注册");
                user = (JSONObject) data.getJSONObject("NewUser").clone();
                user.put("Username", p.get("Account"));
                user.put("Password", p.get("Password"));
                user.put("Phone", mobile);
                user.put("Email", p.get("Mail"));
                user.put("Reference", p.get("Reference"));
                user.put("DisplayName", p.get("Account"));
                user.put("Name", "");
                user.put("Company", "");
                user.put("ApiKey", "key-" + p.get("Account"));
                users.add(user);
                outbox.remove(mobile);
                return r;
            case "/Account/ResetPassword":
                user = find(users, "Phone", mobile);
                if (user == null) return fail(r, "该手机号未注册");
                if (!String.valueOf(p.get("Code")).equals(outbox.get(mobile))) return fail(r, "验证码错误");
                user.put("Password", p.get("Password"));
                outbox.remove(mobile);
                return r;
            case "/Account/UpVerifyInfo":
                if (!p.containsKey("*file")) return fail(r, "请上传证件照片");
                user.put("Name", p.get("Name"));
                user.put("Company", p.get("Company"));
                user.put("Verify", 1);
                return r;
            case "/Account/CheckForUpdates":
                r.put("Version", data.getString("Version"));
                r.put("Url", data.getString("Update"));
                return r;
            case "/Services/Permissions":
                r.put("Permissions", permissions(user));
                return r;
            case "/Services/VerifyPermission":
                JSONObject permission = find(permissions(user), "Id", p.get("id"));
                if (permission == null) return fail(r, "权限不存在");
                r.put("Permission", permission);
                return r;
            case "/Services/GetBrands":
                JSONArray brands = new JSONArray();
                for (Object o : data.getJSONArray("Brands")) brands.add(pick((JSONObject) o, "Id", "Name", "Icon"));
                brands.sort(Comparator.comparing(o -> ((JSONObject) o).getString("Icon").toUpperCase()));
                r.put("Brands", brands);
                return r;
            case "/Services/GetModels":
                JSONObject brand = find(data.getJSONArray("Brands"), "Id", p.get("id"));
                if (brand == null) return fail(r, "未找到该品牌");
                JSONArray models = new JSONArray();
                for (Object o : brand.getJSONArray("Models")) models.add(pick((JSONObject) o, "Id", "Name"));
                r.put("Models", models);
                return r;
            case "/Services/GetVehicles":
            case "/Services/GetVehicleInfoByVin":
                JSONArray found = new JSONArray();
                for (JSONObject[] v : vehicles()) {
                    if (path.endsWith("Vin") ? v[2].getString("Vin").equalsIgnoreCase(p.get("vin")) : v[1].getString("Id").equals(p.get("id")))
                        found.add(pick(v[2], "Id", "Name", "CountryMark", "Manufacturer", "Type"));
                }
                if (found.isEmpty()) return fail(r, "未查询到车辆信息");
                r.put("Vehicles", found);
                return r;
            case "/Services/GetVehicleDetails":
            case "/Services/GetVeicleImageInfos":
                JSONObject[] v = null;
                for (JSONObject[] w : vehicles()) if (w[2].getString("Id").equals(p.get("id"))) v = w;
                if (v == null) return fail(r, "未查询到车辆信息");
                if (path.endsWith("Details")) {
                    JSONObject d = pick(v[2], "CountryMark", "ProductionStatus", "SalesStatus", "EnginePower", "Number", "EngineModel",
                            "Level", "StopProductionTime", "Type", "Manufacturer", "Name");
                    d.put("ProductionTime", "/Date(" + v[2].getLong("ProductionTime") + ")/");
                    d.put("Model", v[1].getString("Name"));
                    d.put("Brand", v[0].getString("Name"));
                    r.put("Details", d);
                    return r;
                }
                if (user.getIntValue("Verify") != 2) return fail(r, "实名认证通过后才能查看车辆图片");
                JSONArray infos = new JSONArray();
                JSONArray names = v[2].getJSONArray("Images");
                for (int i = 0; i < names.size(); i++) infos.add(new JSONObject().fluentPut("Name", names.get(i)).fluentPut("Url", "/Images/" + v[2].getString("Id") + "/" + i + ".png"));
                r.put("ImageInfos", infos);
                return r;
            case "/Services/GetVeicleHdImage":
                String image = String.valueOf(p.get("path"));
                if (!image.startsWith("/Images/") || !images.contains(image)) return fail(r, "图片不存在");
                r.put("Url", image.replace("/Images/", "/Images/hd/"));
                return r;
            case "/Services/GetPaltes":
                JSONArray paltes = new JSONArray();
                for (Object o : data.getJSONArray("Paltes")) {
                    JSONArray citys = new JSONArray();
                    for (Object c : ((JSONObject) o).getJSONArray("Citys")) citys.add(pick((JSONObject) c, "Palte", "city", "Id"));
                    paltes.add(pick((JSONObject) o, "Short", "Province").fluentPut("Citys", citys));
                }
                r.put("Paltes", paltes);
                return r;
            case "/Services/GetPalteStandard":
                JSONObject city = null;
                for (Object o : data.getJSONArray("Paltes")) if (city == null) city = find(((JSONObject) o).getJSONArray("Citys"), "Id", p.get("id"));
                if (city == null) return fail(r, "未找到该号牌");
                JSONArray standard = new JSONArray();
                JSONArray kinds = city.getJSONArray("Standards");
                for (int i = 0; i < kinds.size(); i++) standard.add(new JSONObject().fluentPut("Id", i).fluentPut("Name", kinds.get(i)).fluentPut("ImageUrl", "/Paltes/" + city.getString("Id") + "/" + i + ".png"));
                r.put("Standard", standard);
                return r;
            case "/Services/GetInternational":
                JSONArray links = new JSONArray();
                if (user.getBooleanValue("Vip")) for (Object o : data.getJSONArray("Countries")) {
                    JSONObject country = (JSONObject) o;
                    for (Object l : country.getJSONArray("Links")) links.add(((JSONObject) ((JSONObject) l).clone()).fluentPut("id", links.size() + 1)
                            .fluentPut("type", 2).fluentPut("position", links.size()).fluentPut("countryId", country.get("Id")).fluentPut("country", country.get("Name")));
                }
                r.put("vip", user.getBooleanValue("Vip"));
                r.put("Links", links);
                r.put("Url", data.getString("International"));
                return r;
            case "/Services/GetCustoms":
                JSONArray customs = new JSONArray();
                for (Object o : data.getJSONArray("Customs")) customs.add(pick((JSONObject) o, "Id", "Name"));
                r.put("Customs", customs);
                return r;
            case "/Services/GetInvoice":
                JSONObject custom = find(data.getJSONArray("Customs"), "Id", p.get("customId"));
                if (custom == null) return fail(r, "未找到该海关");
                if (!custom.getJSONArray("Regions").contains(p.get("position"))) return fail(r, "暂无该区域图片");
                r.put("Url", "/Invoices/" + custom.getString("Id") + "/" + ("true".equals(p.get("version")) ? "old" : "new") + "/" + p.get("position") + ".png");
                return r;
            case "/Services/GetNotice":
                JSONArray results = new JSONArray();
                for (Object o : data.getJSONArray("Notices")) {
                    for (Object value : ((JSONObject) o).values()) {
                        if (String.valueOf(value).contains(String.valueOf(p.get("no")))) {
                            results.add(o);
                            break;
                        }
                    }
                }
                r.put("Results", results);
                return r;
            case "/Services/ChangeDispalyName":
                if (p.get("Name") == null || p.get("Name").isEmpty()) return fail(r, "昵称不能为空");
                user.put("DisplayName", p.get("Name"));
                return r;
            case "/Services/UpVehicleInfo":
                if (!p.containsKey("*file")) return fail(r, "未收到文件");
                if (!user.containsKey("Uploads")) user.put("Uploads", new JSONArray());
                user.getJSONArray("Uploads").add(new JSONObject().fluentPut("Brand", p.get("Brand")).fluentPut("Model", p.get("Model")));
                r.put("Message", "上传成功");
                return r;
            case "/Security/Media":
                int size = data.getIntValue("PageSize");
                int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
                JSONArray all = new JSONArray();
                for (Object o : data.getJSONArray("Media")) if (((JSONObject) o).getString("mediaType").equals(p.get("type"))) all.add(o);
                r.put("status", true);
                r.remove("Status");
                r.put("obj", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
                r.put("message", "");
                return r;
            default:
                return null;
        }
    }

    private static JSONObject fail(JSONObject r, String error) {
        r.put("Status", false);
        r.put("Error", error);
        r.put("Message", error);
        return r;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) if (String.valueOf(((JSONObject) o).get(key)).equals(value)) return (JSONObject) o;
        return null;
    }

    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) r.put(k, o.get(k));
        return r;
    }

    private JSONArray permissions(JSONObject user) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("Permissions")) {
            String id = ((JSONObject) o).getString("Id");
            list.add(pick((JSONObject) o, "Id", "Name").fluentPut("Icon", "/Icons/" + id + ".png")
                    .fluentPut("Show", !user.getJSONArray("Hidden").contains(id)).fluentPut("Status", !user.getJSONArray("Refused").contains(id)));
        }
        return list;
    }

    /** Every vehicle with its model and brand: {brand, model, vehicle}. */
    private List<JSONObject[]> vehicles() {
        List<JSONObject[]> list = new ArrayList<>();
        for (Object b : data.getJSONArray("Brands")) for (Object m : ((JSONObject) b).getJSONArray("Models"))
            for (Object v : ((JSONObject) m).getJSONArray("Vehicles")) list.add(new JSONObject[]{(JSONObject) b, (JSONObject) m, (JSONObject) v});
        return list;
    }

    /** A w×h PNG of one colour (RGB, no filter), encoded by hand. */
    private static byte[] png(int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.write(body.length >> 24);
        out.write(body.length >> 16);
        out.write(body.length >> 8);
        out.write(body.length);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(body, 0, body.length);
        long c = crc.getValue();
        for (int i = 24; i >= 0; i -= 8) out.write((int) (c >> i));
    }
}
