// Stand-in for the app's own backend (https://server.example/xl-interface/, not reachable here) and the Qiniu
// upload cloud: an in-memory server (JDK HTTP server + Gson) with only the endpoints the app's reachable code calls.
// This class: start/stop, routing, HttpLog's checks (header key, sign, token), the envelope, RSA key, uploads, files.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    static final String API = "/xl-interface/";

    interface Handler {
        Object run(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        final String status;
        /** "107" tells the app (HttpLog) that the session is gone and the user must log in again. */
        String code;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static Fail fail(String msg) {
        return new Fail("0", msg);
    }

    /** An API request: form fields, the user its token proves (or null), its AES key. */
    static class Req {
        final Map<String, String> f;
        Users.User me;
        String aesKey, msg = "成功";

        Req(Map<String, String> f) {
            this.f = f;
        }

        String s(String k) {
            return f.containsKey(k) ? f.get(k).trim() : "";
        }

        String need(String k, String msg) {
            if (s(k).isEmpty()) throw fail(msg);
            return s(k);
        }

        Users.User me() {
            if (me == null) throw fail("请先登录");
            return me;
        }

        /** One page of a list, by the app's page (from 1) and rows fields. */
        <T> List<T> page(List<T> all) {
            int rows = Math.min(100, Math.max(1, num(s("rows"), 10))), from = Math.min(all.size(), (Math.max(1, num(s("page"), 1)) - 1) * rows);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
        }
    }

    final Random rnd = new Random();
    final Map<String, Handler> routes = new HashMap<>();
    final JsonObject config = load("config.json"), catalog = load("catalog.json");
    final KeyPair rsa;
    final String keyId = "k" + Long.toHexString(System.currentTimeMillis());
    /** header-encrypt-code of each known AES key -> the key (Constants.AES_KEY, then those logins send). */
    final Map<String, String> headerKeys = new HashMap<>();
    final Map<String, Long> upTokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Users users;
    final Packets packets;
    final Wallets wallets;
    final Shop shop;
    final Catalog catalogue;
    long seq = 1000;
    String base = "";
    private HttpServer http;
    private ExecutorService pool;

    StubServer() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        rsa = g.generateKeyPair();
        addKey("MiMiBaoAesKey16!");
        users = new Users(this);
        packets = new Packets(this);
        wallets = new Wallets(this);
        shop = new Shop(this);
        catalogue = new Catalog(this);
        on("home/publicKey", r -> obj("publicKey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()), "keyId", keyId));
        on("qiniu/upToken", r -> {
            r.me();
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = b64url(("{\"scope\":\"mimibao\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
            String token = "stub:" + b64url(md5(policy + keyId).getBytes(StandardCharsets.UTF_8)) + ":" + policy;
            upTokens.put(token, deadline);
            return obj("token", token);
        });
    }

    /** A server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.port();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" by SMS to phone (no SMS gateway here; also printed), or null. */
    public synchronized String smsCode(String phone) {
        String[] c = users.codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Credits yuan to the user with this phone, as an operator would (WeChat/Alipay pay cannot complete here). */
    public synchronized void deposit(String phone, String yuan) {
        for (Users.User u : users.byId.values()) if (u.phone.equals(phone)) wallets.add(u, cents(yuan), true, "12", "充值", "", "");
    }

    /** PDD's feed reports an order of goodsId bought through the promotion link of the user with this phone (type "1" settled, "2" paid, "3" invalid). */
    public synchronized void pddOrder(String phone, String goodsId, String type) {
        for (Users.User u : users.byId.values()) if (u.phone.equals(phone)) catalogue.pddOrder(u, goodsId, type);
    }

    /** The goods mall (福利商城, a partner) reports a commission of yuan on an order bought through the user with this phone's link. */
    public synchronized void goodsCommission(String phone, String yuan) {
        for (Users.User u : users.byId.values()) if (u.phone.equals(phone)) wallets.commission(u, "order", cents(yuan), "福利商城分成");
    }

    /** Grants the user with this phone the VIP of typeId (config.json vipTypes) as if its order were paid (WeChat/Alipay pay cannot complete here). */
    public synchronized void vip(String phone, String typeId) {
        for (Users.User u : users.byId.values()) {
            if (!u.phone.equals(phone)) continue;
            wallets.deliver(wallets.orders.get(wallets.order(u, "3", cents(str(shop.vipType(typeId), "typePrice")), typeId)));
        }
    }

    /** The operator sends the user with this phone a system message dated at (ms), e.g. one of yesterday. */
    public synchronized void sysMessage(String phone, String title, String text, long at) {
        for (Users.User u : users.byId.values()) {
            if (!u.phone.equals(phone)) continue;
            users.message(u.id, title, text, "1", "");
            users.sysMsgs.get(users.sysMsgs.size() - 1).created = time(at);
        }
    }

    /** A day passes for the user with this phone (no clock to turn here): their punch-card stakes and their ads (shown, coins collected) each move one day back. */
    public synchronized void dayPasses(String phone) {
        for (Shop.Entry e : shop.entries) if (users.byId.get(e.userId).phone.equals(phone)) e.date = dayBefore(e.date);
        for (Wallets.Ad a : wallets.ads.values()) {
            if (!users.byId.get(a.userId).phone.equals(phone)) continue;
            a.day = dayBefore(a.day);
            if (a.collected != null) a.collected = dayBefore(a.collected);
        }
    }

    static String dayBefore(String date) {
        return java.time.LocalDate.parse(date).minusDays(1).toString();
    }

    /** Alipay/WeChat report every open order of the user with this phone paid (their pay cannot complete here). */
    public synchronized void partnerPaid(String phone) {
        for (Wallets.Order o : new ArrayList<>(wallets.orders.values())) if (!o.paid && users.byId.get(o.userId).phone.equals(phone)) wallets.deliver(o);
    }

    /** Credits coins (米币) to the user with this phone, as a watched ad's reward would (the ad SDKs serve no ads here). */
    public synchronized void gold(String phone, long coins) {
        for (Users.User u : users.byId.values()) if (u.phone.equals(phone)) u.gold += coins;
    }

    /** Approves the task submissions under review of the user with this phone, as an operator would: each is rewarded into the wallet. */
    public synchronized void approveTasks(String phone) {
        for (Users.User u : users.byId.values()) if (u.phone.equals(phone)) catalogue.approve(u);
    }

    /** Pays out the queued withdrawals of the user with this phone, as an operator would; each is announced by a system message. */
    public synchronized void payOut(String phone) {
        for (Users.User u : users.byId.values()) if (u.phone.equals(phone)) wallets.payOut(u);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stubserver: " + s.base + API);
        Thread.currentThread().join();
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
            byte[] in = read(ex.getRequestBody()), out;
            int code = 200;
            synchronized (this) {
                if (path.equals(API + "home/login/wechatpnwithinfo")) {
                    // a packet's share link, opened in WeChat's browser with WeChat's authorisation code (no app headers to check)
                    type = "text/html; charset=UTF-8";
                    out = packets.linkPage(new Req(form(String.valueOf(ex.getRequestURI().getRawQuery())))).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(API)) {
                    Map<String, String> f = form(new String(in, StandardCharsets.UTF_8) + "&" + ex.getRequestURI().getRawQuery());
                    out = api(path.substring(API.length()), f, ex.getRequestHeaders().getFirst("header-encrypt-code"));
                } else if (path.startsWith("/qiniu")) {
                    ex.getResponseHeaders().set("X-Reqid", Long.toHexString(rnd.nextLong()));
                    JsonObject o = upload(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), in);
                    code = o.has("error") ? 401 : 200;
                    out = o.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    if (out == null) {
                        code = 404;
                        out = new byte[0];
                    }
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    byte[] api(String path, Map<String, String> f, String header) {
        JsonObject out = new JsonObject();
        Req r = new Req(f);
        try {
            Handler h = routes.get(path);
            if (h == null) throw fail("接口不存在");
            if (!r.s("key").isEmpty() && !r.s("keyId").isEmpty()) addKey(rsaDecrypt(r.s("key"), r.s("keyId")));
            r.aesKey = header == null ? null : headerKeys.get(header.trim());
            // a logged-out app asks for the RSA key and an SMS code before its login request brings the server its new AES key
            if (r.aesKey == null && !path.matches("home/(publicKey|getCheckcode)")) throw fail("请求校验失败，请重新登录");
            String sign = f.remove("sign");
            TreeMap<String, String> m = new TreeMap<>(f);
            m.put("aesKey", r.aesKey);
            Users.User u = users.byId.get(r.s("userId"));
            if (u != null) {
                m.put("token", u.token);
                if (sign(m).equalsIgnoreCase(sign)) r.me = u;
                m.remove("token");
            }
            if (r.aesKey != null && r.me == null && !sign(m).equalsIgnoreCase(sign)) {
                if (u == null) throw fail("签名错误");
                Fail gone = fail("登录已失效，请重新登录");
                gone.code = "107";
                throw gone;
            }
            JsonElement data = new Gson().toJsonTree(h.run(r));
            out.addProperty("status", "1");
            out.addProperty("msg", r.msg);
            out.add("data", data);
        } catch (Fail e) {
            out.addProperty("status", e.status);
            out.addProperty("msg", e.getMessage());
            if (e.code != null) out.addProperty("code", e.code);
        } catch (Exception e) {
            e.printStackTrace();
            out.addProperty("status", "0");
            out.addProperty("msg", "服务器繁忙，请稍后再试");
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** As SignUtils.getSign. */
    static String sign(TreeMap<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        return md5(sb.toString());
    }

    void addKey(String aesKey) {
        headerKeys.put(aes(aesKey, "{'client_type':'Android'}"), aesKey);
    }

    String rsaDecrypt(String key, String id) {
        if (!keyId.equals(id)) throw fail("密钥已过期，请重新登录");
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            String k = new String(c.doFinal(Base64.getMimeDecoder().decode(key)), StandardCharsets.UTF_8);
            if (k.length() == 16) return k;
        } catch (Exception ignored) {
        }
        throw fail("密钥解析失败，请重新登录");
    }

    /** As AesUtils.Encrypt. */
    static String aes(String key, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw fail("加密失败");
        }
    }

    /** Qiniu form upload (multipart token, key, file) -> {"key","hash"}; served back at /files/key. */
    JsonObject upload(String type, byte[] body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null, sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, sep, 0), next; at >= 0 && (next = indexOf(body, sep, at + sep.length)) > 0; at = next) {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            String name = new String(body, at, head - at, StandardCharsets.UTF_8).replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            if (name.equals("file")) file = content;
            else fields.put(name, new String(content, StandardCharsets.UTF_8));
        }
        Long deadline = upTokens.get(fields.get("token"));
        if (deadline == null || deadline < System.currentTimeMillis() / 1000 || file == null) return obj("error", file == null ? "no file" : "bad token");
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, etag, 1, 20);
        String hash = b64url(etag), key = fields.getOrDefault("key", hash);
        files.put(key, file);
        return obj("key", key, "hash", hash);
    }

    /** An image address the app sent, or this server's copy if uploaded here. */
    String pub(String url) {
        String key = url.substring(url.lastIndexOf('/') + 1);
        return files.containsKey(key) ? base + "/files/" + key : url;
    }

    String id(String prefix) {
        return prefix + (++seq);
    }

    static JsonObject load(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot read " + name, e);
        }
    }

    /** JSON object of key/value pairs; numbers become strings, as the app's models declare them. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof Collection) o.add((String) kv[i], arr((Collection<?>) v));
            else if (v != null) o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x)));
        return a;
    }

    static JsonObject list(Collection<?> items) {
        return obj("list", arr(items));
    }

    static <T> JsonObject list(Collection<T> items, java.util.function.Function<T, Object> f) {
        List<Object> l = new ArrayList<>();
        for (T x : items) l.add(f.apply(x));
        return list(l);
    }

    static List<JsonObject> items(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static long cents(String s) {
        try {
            BigDecimal b = new BigDecimal(s.trim());
            if (b.signum() > 0) return b.movePointRight(2).longValueExact();
        } catch (Exception ignored) {
        }
        throw fail("金额格式不正确");
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64url(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
