// A stand-in written for this project for the app's outside servers (app server, its second server,
// log server, update server): it keeps what it is sent in memory and answers from it.
// It is not the real servers.
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import valreno.update.common.Aes;
import valreno.update.common.ConfigUtil;
import valreno.update.common.MD5Util;

public class StubServer {
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());

    private final List<String> industries = List.of("制造业", "信息技术", "农业");
    private final List<String> streets = List.of("道义街道", "虎石台街道", "新城子街道");
    private final String[][] companies = {
            {"101", "沈北第一机械厂", "2"}, {"102", "辉山乳业", "2"}, {"103", "沈北物流公司", "3"}};
    private final Map<String, String[][]> zfComps = Map.of( // parentId ("" = the kinds) -> {compId, name}
            "", new String[][] {{"1", "区直部门"}, {"2", "街道办事处"}},
            "1", new String[][] {{"11", "发展和改革局"}, {"12", "财政局"}},
            "2", new String[][] {{"21", "道义街道办事处"}});
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();
    private final String appId = ConfigUtil.APP_ID; // the app's id and secret as they stand at start
    private final String appSecret = ConfigUtil.APP_SECRET;
    private final int versionCode;
    private final String versionName;
    private final byte[] apk;
    private final HttpServer server;

    public StubServer(int port, int versionCode, String versionName, byte[] apk) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/update/download")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (ex.getRequestMethod().equals("POST") && (type == null || type.contains("x-www-form-urlencoded"))) {
                parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            }
            JSONObject reply = answer(path, p);
            if (reply == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
        } catch (Exception e) {
            if (ex.getResponseCode() < 0) send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        JSONArray list = new JSONArray();
        switch (path) {
            case "/user/verificationCode.action":
            case "/card/verificationCode": {
                if (get(p, "userTel").isEmpty()) return fail("手机号不能为空");
                int code = 100000 + random.nextInt(900000);
                codes.put(get(p, "userTel"), String.valueOf(code));
                return reply(true, code, "验证码已发送");
            }
            case "/zs_type/ind_area.action": {
                String type = get(p, "type");
                List<String> names = type.equals("1") ? industries : type.equals("2") ? streets : List.of();
                for (int i = 0; i < names.size(); i++) {
                    list.put(obj("id", String.valueOf(i + 1), "name", names.get(i),
                            "input_time", "2020-01-01", "type", type));
                }
                return ok(list);
            }
            case "/user/register.action": {
                String username = get(p, "username");
                if (accounts.putIfAbsent(username, new JSONObject(p)) != null) return fail("该手机号已注册");
                return reply(true, null, "注册成功");
            }
            case "/user/updatePassword.action": {
                JSONObject account = accounts.get(get(p, "username"));
                if (account == null) return fail("账号不存在");
                if (!get(p, "password").equals(account.optString("password"))) return fail("原密码错误");
                account.put("password", get(p, "newPassword"));
                return reply(true, null, "修改成功");
            }
            case "/shenbei/getShenbeiCompList":
                for (String[] c : companies) list.put(obj("id", c[0], "name", c[1], "type", c[2]));
                return ok(list);
            case "/shenbei/getShenbeiZFCompList":
                for (String[] c : zfComps.getOrDefault(get(p, "parentId"), new String[0][])) {
                    list.put(obj("name", c[1], "compId", c[0]));
                }
                return ok(list);
            case "/shenbei/addShenbeiInfo": {
                String tel = get(p, "linkmanTel");
                if (users.containsKey(tel)) return fail("该手机号已注册");
                JSONObject user = obj("id", String.valueOf(nextId.getAndIncrement()),
                        "username", get(p, "linkman"), "telephone", tel, "companyName", get(p, "companyName"),
                        "duty", get(p, "duty"), "compId", get(p, "compId"), "type", get(p, "type"));
                users.put(tel, user);
                return ok(user);
            }
            case "/shenbei/getShenbeiUserInfo":
            case "/card/shenbeiLogin": {
                JSONObject user = users.get(get(p, "telephone"));
                return user == null ? fail("用户不存在") : ok(user);
            }
            case "/log/pl_addLog.action": {
                logs.add(new JSONObject(p));
                StringBuilder line = new StringBuilder("log:");
                for (String k : new String[] {"type", "ch3", "ch4", "ch5", "u_id", "ch1", "ip"}) {
                    line.append(' ').append(k).append('=').append(get(p, k));
                }
                System.out.println(line);
                return ok(null);
            }
            case "/update/checkVersion": {
                StringBuilder values = new StringBuilder();
                p.forEach((k, v) -> values.append(k.equals("token") ? "" : v));
                String token = MD5Util.SortAndMd5(values + appId + appSecret);
                if (!token.equals(p.get("token"))) return fail("token错误");
                return ok(obj("versionCode", versionCode, "versionName", versionName,
                        "content", "修复已知问题", "url", Aes.aesEncrypt(url() + "/update/download")));
            }
            default:
                return null;
        }
    }

    private static JSONObject ok(Object data) throws Exception {
        return reply(true, data, "成功");
    }

    private static JSONObject fail(String message) throws Exception {
        return reply(false, null, message);
    }

    private static JSONObject reply(boolean success, Object data, String message) throws Exception {
        return obj("success", success, "data", data == null ? JSONObject.NULL : data, "message", message);
    }

    private static JSONObject obj(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) into.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        byte[] apk = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : "stub apk".getBytes(UTF_8);
        StubServer stub = new StubServer(port, versionCode, versionCode + ".0", apk);
        System.out.println(stub.url());
        Thread.currentThread().join();
    }
}
