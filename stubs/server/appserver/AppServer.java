/*
 * Stand-in for the app's server (not available): an HTTP server on 127.0.0.1 answering the app's API
 * from /appserver/seed.json and its own state. Only a test's own call may change membership.
 */
package appserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Serialised as the VipVo; transient fields stay on the server. */
    static class Account {
        String vipId, token = "", icon, nick, mobile;
        int vip_status, need_evaluate, play_minuteEx, type;
        long vip_time, test_time;
        transient String password;
        transient TreeMap<String, Integer> playSec = new TreeMap<>(); // yyyy-MM-dd -> seconds played
    }

    private final HttpServer http;
    private final String host;
    private JsonObject seed;
    private String rawReply;
    private final Map<String, Account> byMobile = new HashMap<>(), byId = new HashMap<>();

    private AppServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        host = "http://127.0.0.1:" + port();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static AppServer start() {
        try {
            AppServer s = new AppServer();
            s.http.start();
            System.setProperty("yinbiqing.host", s.host);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** Test hook: back to the seed data (accounts unpaid, no play time, pages as shipped). */
    public synchronized void reset() {
        seed = JsonParser.parseReader(new InputStreamReader(
                AppServer.class.getResourceAsStream("/appserver/seed.json"), UTF_8)).getAsJsonObject();
        byMobile.clear();
        byId.clear();
        rawReply = null;
        down = false;
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject(); // only these fields are read: the file cannot mark a member paid
            Account a = new Account();
            a.vipId = o.get("vipId").getAsString();
            a.mobile = o.get("mobile").getAsString();
            a.password = o.get("password").getAsString();
            a.nick = o.get("nick").getAsString();
            a.icon = o.get("icon").getAsString();
            a.type = o.get("type").getAsInt();
            a.vip_time = System.currentTimeMillis() - 24L * 3600 * 1000; // unpaid, ended a day ago
            byMobile.put(a.mobile, a);
            byId.put(a.vipId, a);
        }
    }

    // Test hooks: the only ways to change membership.
    public synchronized void markPaid(String mobile, long vipTimeMs) {
        account(mobile).vip_time = vipTimeMs;
    }

    public synchronized void setTestTime(String mobile, long ms) { account(mobile).test_time = ms; }

    public synchronized void setNeedEvaluate(String mobile, int v) { account(mobile).need_evaluate = v; }

    /** Test hook: the next API call is answered with this raw body (e.g. text that is not JSON). */
    public synchronized void replyNextWith(String body) { rawReply = body; }

    /** Test hook: replaces article id's body; returns the old one. */
    public synchronized String setArticleBody(String id, String body) {
        JsonObject a = seed.getAsJsonObject("articles").getAsJsonObject(id);
        String old = a.get("body").getAsString();
        a.addProperty("body", body);
        return old;
    }
    // Test hooks: the server down (no reply), and the data it answers from.
    public volatile boolean down;
    public JsonObject seed() { return seed; }

    private Account account(String mobile) {
        Account a = byMobile.get(mobile);
        if (a == null) throw new IllegalArgumentException("no account " + mobile);
        return a;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down) return;
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            JsonObject articles = seed.getAsJsonObject("articles"), m;
            if (path.startsWith("/api/")) {
                String raw;
                synchronized (this) { raw = rawReply; rawReply = null; m = raw == null ? api(path, p) : null; }
                if (raw != null || m != null) send(ex, 200, "application/json; charset=utf-8", (raw != null ? raw : m.toString()).getBytes(UTF_8));
            } else if (path.matches("/music/[^/]+\\.wav") && (m = find("music", "musicId", path.substring(7, path.length() - 4))) != null) {
                send(ex, 200, "audio/wav", wav(m.get("hz").getAsDouble()));
            } else if (path.equals("/h5/article/read") && articles.has("" + p.get("articleId"))) {
                JsonObject a = articles.getAsJsonObject(p.get("articleId"));
                String title = a.get("title").getAsString();
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + title + "</title></head><body>" + a.get("body").getAsString()
                        + "</body></html>").getBytes(UTF_8));
            }
            if (ex.getResponseCode() < 0) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON reply of an API call, or null (404) for an unknown path. */
    private JsonObject api(String path, Map<String, String> p) {
        if (path.equals("/api/vip/login")) {
            Account a = byMobile.get(p.get("mobile"));
            if (a == null) return reply(404, "用户不存在", null);
            if (!a.password.equals(p.get("password"))) return reply(401, "密码错误", null);
            a.token = UUID.randomUUID().toString().replace("-", ""); // the old token is stale now
            return reply(200, "登录成功", vipVo(a));
        }
        Account a = byId.get(p.get("vipId"));
        if (a == null || a.token.isEmpty() || !a.token.equals(p.get("vipToken"))) return reply(403, "登录已失效", null);
        JsonObject r = new JsonObject();
        JsonArray all = new JsonArray();
        switch (path) {
            case "/api/vip/info":
                return reply(200, "ok", vipVo(a));
            case "/api/playLog/update":
                a.playSec.merge(LocalDate.now().toString(), Math.max(0, num(p.get("sec"), 0)), Integer::sum);
                int m = minutesToday(a);
                r.addProperty("play_minuteEx", m);
                r.addProperty("surplus_minuteEx", Math.max(0, 120 - m)); // of the daily 120 minutes
                return reply(200, "ok", r);
            case "/api/playLog/list":
                String from = p.getOrDefault("dtB_", "0"), to = p.getOrDefault("dtE_", "9"); // yyyy-MM-dd
                for (Map.Entry<String, Integer> d : a.playSec.entrySet()) {
                    if (d.getValue() <= 0 || d.getKey().compareTo(from) < 0 || d.getKey().compareTo(to) > 0) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("date", d.getKey());
                    o.addProperty("play_minuteEx", d.getValue() / 60);
                    all.add(o);
                }
                return reply(200, "ok", page(all, p));
            case "/api/category/list":
                return reply(200, "ok", page(seed.getAsJsonArray("categories"), p));
            case "/api/music/list":
                if (find("categories", "categoryId", p.get("categoryId")) == null) return reply(404, "栏目不存在", null);
                for (JsonElement e : seed.getAsJsonArray("music")) {
                    JsonObject mu = e.getAsJsonObject(), o = new JsonObject();
                    if (!mu.get("categoryId").getAsString().equals(p.get("categoryId"))) continue;
                    o.add("musicId", mu.get("musicId"));
                    o.add("name", mu.get("name"));
                    o.addProperty("url", host + "/music/" + mu.get("musicId").getAsString() + ".wav");
                    all.add(o);
                }
                return reply(200, "ok", page(all, p));
            default:
                return null;
        }
    }

    private static int minutesToday(Account a) {
        return a.playSec.getOrDefault(LocalDate.now().toString(), 0) / 60;
    }

    private static JsonElement vipVo(Account a) {
        a.play_minuteEx = minutesToday(a);
        a.vip_status = a.vip_time > System.currentTimeMillis() ? 1 : 0; // paid while the membership runs
        return new Gson().toJsonTree(a);
    }

    private static JsonObject reply(int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    private static JsonObject page(JsonArray all, Map<String, String> p) {
        long size = Math.max(1, num(p.get("pageSize"), 10)), from = (Math.max(1, num(p.get("page"), 1)) - 1) * size;
        JsonArray items = new JsonArray();
        for (long i = from; i < all.size() && i < from + size; i++) items.add(all.get((int) i));
        JsonObject r = new JsonObject();
        r.add("items", items);
        r.addProperty("total", all.size());
        return r;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The seed object in array `list` whose `key` equals value. */
    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** One second of a sine tone as 8000 Hz, 16-bit mono PCM WAV. */
    private static byte[] wav(double hz) {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(ISO_8859_1)).putInt(2 * rate);
        for (int i = 0; i < rate; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 16000));
        return b.array();
    }

    /** Query and body parameters, the body form-urlencoded or multipart/form-data. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = BOUNDARY.matcher(ct);
        if (!ct.startsWith("multipart/") || !bm.find()) {
            decodeForm(new String(body, UTF_8), p);
            return p;
        }
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher nm = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!nm.find()) continue;
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            p.put(nm.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
