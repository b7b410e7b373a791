// Backend stand-in, not the real server: it answers the app's http://<host>:8090/api/<name>.do calls
// (every host reaches it through the JVM proxy setting) from in-memory state loaded from
// stubs/server/seed.json. Billing answers unpaid; only a test may mark an order paid (markPaid).
// Run alone: java -cp <classes>:gson.jar stubserver.BackendStub [seed.json]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.crypto.Cipher;

public class BackendStub {

    interface Handler {
        JsonObject handle(Req q) throws Exception;
    }

    /** One request: query and form fields, and the files of a multipart body. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Thrown by a check to answer at once (e.g. code 1000 for a session that is not live). */
    static class Answer extends RuntimeException {
        final JsonObject reply;

        Answer(JsonObject reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    static final int PORT = Integer.getInteger("http.proxyPort", 8090);
    static final String FILES = "http://files.example:8090/files/";
    static final Gson GSON = new Gson();
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOYc+IZSYhhVMOohuGrAQA9n0of5PiBDAAAAABJRU5ErkJggg==");
    static final Map<String, Handler> routes = new HashMap<>();
    static final Map<String, String[]> sessions = new HashMap<>(); // sessionid -> {userid, deviceid}
    static final Set<String> kicked = new HashSet<>(); // sessions ended by a login on another device
    static final Map<String, String> sms = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random random = new Random();
    static String seedPath = System.getProperty("stubserver.seed", "stubs/server/seed.json");
    static HttpServer server;
    static JsonObject db;
    static KeyPair rsa;
    static int seq = 90000;

    static {
        Accounts.register(routes);
        Devices.register(routes);
        Library.register(routes);
        Shop.register(routes);
    }

    // ---- API for tests and tries. Robolectric may load this class again in another class loader:
    // such a copy hands each call to the copy that owns the port.

    public static synchronized void start() {
        if (server != null || owner() != BackendStub.class) return;
        try {
            rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/", BackendStub::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.getProperties().put("stubserver.owner", BackendStub.class);
        } catch (BindException e) {
            System.err.println("stubserver: port " + PORT + " is taken, not started");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Back to the seed: state, sessions, SMS codes, uploads. */
    public static synchronized void reset() {
        if (owner() != BackendStub.class) {
            delegate("reset");
            return;
        }
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException("stubserver: cannot read " + seedPath, e);
        }
        sessions.clear();
        kicked.clear();
        sms.clear();
        files.clear();
    }

    /** The last SMS code sent to phone, or null. */
    public static synchronized String lastSms(String phone) {
        return owner() != BackendStub.class ? (String) delegate("lastSms", phone) : sms.get(phone);
    }

    /** Marks an order (or a borrow record with fees due) paid, with its effects; for tests only. */
    public static synchronized void markPaid(String ordernum) {
        if (owner() != BackendStub.class) {
            delegate("markPaid", ordernum);
            return;
        }
        JsonObject o = order(ordernum);
        if (o == null) throw new IllegalArgumentException("stubserver: no order " + ordernum);
        if (!o.has("kind")) {
            o.addProperty("orderstatus", "3");
            return;
        }
        o.addProperty("paid", true);
        if (s(o, "kind").equals("deposit")) {
            JsonObject u = find("users", "userid", s(o, "userid"));
            u.addProperty("schoolid", s(o, "schoolid"));
            u.addProperty("isopen", "1");
        }
    }

    /** Orders the library deposit of a parent's school and marks it paid, opening the library; for tests only. */
    public static synchronized void payDeposit(String loginname) {
        if (owner() != BackendStub.class) {
            delegate("payDeposit", loginname);
            return;
        }
        JsonObject u = find("users", "loginname", loginname), school = find("schools", "schoolid", s(u, "schoolid"));
        markPaid(s(newOrder("deposit", u, s(school, "borrowdeposit"), "schoolid", s(school, "schoolid")), "ordernum"));
    }

    /** The number of the newest order, or null; for tests that then mark it paid. */
    public static synchronized String lastOrder() {
        if (owner() != BackendStub.class) return (String) delegate("lastOrder");
        JsonArray a = arr("orders");
        return a.size() == 0 ? null : s(a.get(a.size() - 1).getAsJsonObject(), "ordernum");
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) seedPath = args[0];
        start();
        System.out.println("stubserver: backend stand-in on 127.0.0.1:" + PORT + ", seed " + seedPath);
        Thread.currentThread().join();
    }

    static Class<?> owner() {
        Object o = System.getProperties().get("stubserver.owner");
        return o instanceof Class ? (Class<?>) o : BackendStub.class;
    }

    static Object delegate(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return owner().getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    // ---- HTTP

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Req q = new Req();
            form(q.p, ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) multipart(q, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
                else form(q.p, new String(body, StandardCharsets.UTF_8));
                String name = path.substring(5).replaceAll("\\.do$", "");
                Handler h = routes.get(name);
                JsonObject reply;
                synchronized (BackendStub.class) {
                    try {
                        reply = h == null ? reply(404, "no such api: " + name, null) : h.handle(q);
                    } catch (Answer a) {
                        reply = a.reply;
                    }
                }
                if (h == null) System.err.println("stubserver: unknown api " + path);
                send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stub/sms")) {
                String code = lastSms(q.p("phone"));
                send(ex, code == null ? 404 : 200, "text/plain;charset=utf-8", code == null ? new byte[0] : code.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file;
                synchronized (BackendStub.class) {
                    file = files.get(path.substring(path.lastIndexOf('/') + 1));
                }
                if (file != null) send(ex, 200, "image/jpeg", file);
                else if (path.endsWith(".apk")) send(ex, 200, "application/vnd.android.package-archive", new byte[64 * 1024]);
                else send(ex, 200, "image/png", PNG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean none = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) ex.getResponseBody().write(body);
    }

    static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts with a filename go to files (kept in memory), the others to the fields. */
    static void multipart(Req q, byte[] body, String boundary) {
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) q.files.put(m.group(1), bytes);
            else q.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---- replies: {code, msg, data:[...]}; data is always a list

    static JsonObject reply(int code, String msg, JsonArray data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data == null ? new JsonArray() : data);
        return r;
    }

    static JsonObject ok(String msg, JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return reply(1, msg, a);
    }

    /** Code 1 with the items, or 6 when there are none. */
    static JsonObject list(JsonArray items, String emptyMsg) {
        return items.size() == 0 ? reply(6, emptyMsg, null) : reply(1, "获取成功", items);
    }

    /** Code 1 with data[0] = {result, msg}: what the callers that branch on data[0].result read. */
    static JsonObject result(Object result, String msg) {
        return ok(msg, obj("result", result, "msg", msg));
    }

    static Answer fail(int code, String msg) {
        return new Answer(reply(code, msg, null));
    }

    /** The items of one page: page (from 1) and pagesize as the request gives them. */
    static JsonArray page(Req q, JsonArray all, int pagesize) {
        int size = Math.max(1, q.i("pagesize", pagesize)), from = (Math.max(1, q.i("page", 1)) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) a.add(all.get(i));
        return a;
    }

    // ---- state

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    static Stream<JsonObject> rows(String table) {
        return StreamSupport.stream(arr(table).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    static JsonObject find(String table, String key, String value) {
        return rows(table).filter(o -> s(o, key).equals(value)).findFirst().orElse(null);
    }

    static JsonArray toArray(Stream<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonArray newestFirst(Stream<JsonObject> items) {
        List<JsonObject> l = items.collect(Collectors.toCollection(ArrayList::new));
        Collections.reverse(l);
        return toArray(l.stream());
    }

    static String nextId() {
        return String.valueOf(++seq);
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Keeps an uploaded file in memory and gives the URL it is served under. */
    static String saveFile(byte[] data) {
        String name = "up" + nextId() + ".jpg";
        files.put(name, data);
        return FILES + name;
    }

    // ---- sessions

    /** The user of a live session; the userid, when sent, must be that session's (else 1000). */
    static JsonObject auth(Req q) {
        JsonObject u = authAny(q);
        if (!q.p("userid").isEmpty() && !q.p("userid").equals(s(u, "userid"))) throw fail(1000, "登录信息不符，请重新登录");
        return u;
    }

    /** The user of a live session, for calls whose userid names another family member. */
    static JsonObject authAny(Req q) {
        String sid = q.p("sessionid");
        if (kicked.contains(sid)) throw fail(1003, "您的账号已在其他设备登录");
        String[] s = sessions.get(sid);
        if (s == null) throw fail(1000, "登录已失效，请重新登录");
        return find("users", "userid", s[0]);
    }

    static Stream<JsonObject> family(JsonObject u) {
        return rows("users").filter(x -> s(x, "familyid").equals(s(u, "familyid")));
    }

    static boolean sameFamily(JsonObject u, JsonObject o) {
        return o != null && !s(u, "familyid").isEmpty() && s(o, "familyid").equals(s(u, "familyid"));
    }

    // ---- payments: orders stay unpaid; pay requests hand out parameters for the pay stand-ins

    static JsonObject newOrder(String kind, JsonObject u, String amount, Object... fields) {
        JsonObject o = obj(fields);
        o.addProperty("ordernum", "P" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + nextId());
        o.addProperty("kind", kind);
        o.addProperty("userid", s(u, "userid"));
        o.addProperty("amount", amount);
        o.addProperty("paid", false);
        arr("orders").add(o);
        return o;
    }

    /** An order, or a borrow record (paid when its status is "3"). */
    static JsonObject order(String ordernum) {
        JsonObject o = find("orders", "ordernum", ordernum);
        return o != null ? o : find("records", "ordernum", ordernum);
    }

    static boolean paid(JsonObject o) {
        return o.has("kind") ? o.get("paid").getAsBoolean() : s(o, "orderstatus").equals("3");
    }

    /** *payverify.do {ordernum, paytype}: 1 Alipay order string, 2 WeChat pay request, else the state. */
    static JsonObject payverify(Req q) {
        authAny(q);
        JsonObject o = order(q.p("ordernum"));
        if (o == null) return result("0", "订单不存在");
        if (paid(o)) return result(q.p("paytype").equals("3") ? "1" : "0", "订单已支付");
        if (!o.has("kind") && !s(o, "orderstatus").equals("2")) return result("0", "订单无需支付");
        String num = s(o, "ordernum"), amount = o.has("kind") ? s(o, "amount") : s(o, "all_money");
        switch (q.p("paytype")) {
            case "1":
                // The order string has no sign or sign_type field and a fixed app_id, unlike a
                // real Alipay app order string, which carries a signature that Alipay checks
                // before it accepts the payment.
                return ok("下单成功", obj("result", "1", "orderinfo", "app_id=stub&out_trade_no=" + num + "&total_amount=" + amount + "&subject=xjkb"));
            case "2":
                JsonArray info = new JsonArray();
                // The sign here is random digits and appid and partnerid are fixed values, unlike
                // WeChat Pay, where sign is computed from the other request fields with the
                // merchant key and must match them.
                info.add(obj("appid", "wxstub", "partnerid", "stub", "prepayid", "wx" + num, "noncestr", digits(16),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "packages", "Sign=WXPay", "sign", digits(32)));
                return ok("下单成功", obj("result", "1", "orderinfo", info));
            default:
                return result("0", "订单未支付");
        }
    }

    /** *_synchron_callback.do: says whether the order is paid; it never marks it paid. */
    static JsonObject sync(Req q) {
        authAny(q);
        JsonObject o = order(q.p("ordernum"));
        return o != null && paid(o) ? result("1", "订单已支付") : result("0", "订单未支付");
    }

    static String rsa(String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String sessionFor(String userid, String deviceid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new String[]{userid, deviceid});
        return sid;
    }
}
