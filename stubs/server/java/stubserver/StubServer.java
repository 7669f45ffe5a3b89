/*
 * Serves every request through one HttpServer context. exchange merges the query and any form body
 * into one parameter map and takes the Bearer token from the Authorization header. Under the
 * server's own lock it builds a Req, which resolves the token to a user, and calls dispatch.
 * dispatch picks either a generated file (cover, ad card or chapter audio) or the handler that
 * register() filed under the path after api/. A Raw result goes out as its bytes, an Integer as a
 * bare HTTP status, and anything else as JSON. A Fail becomes an envelope carrying its code, and
 * any other exception becomes a 500.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST server, for the tests and the start command; not part of the app.
 * Serves the endpoints of the app's api/ApiService under /api/ with the JSON shapes of
 * api/response (BaseResponse envelope {code, message, data}, code 0 = success, code 100 = the
 * token is missing or no longer valid), from the data files in stubs/server/data, and keeps its
 * state (accounts, tokens, shelves, read time, comments, orders, teen mode, messages) in memory.
 * Accounts: phone + SMS code (the code is printed to stdout and returned by {@link #smsCode}),
 * device accounts (via=auto), phone + password. Nothing grants a purchase: balances stay 0 and
 * every order stays unpaid. Third-party sign-in answers as if the user backed out.
 */
public class StubServer {
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    static class Book {
        String bookId, bookName, bookAuthor, bookDescription, className, type, speaker;
        int isFinished, hasVip, maxFreeChapter, price;
        long updateTime;
        List<Chapter> chapters;
        int hits, flowers;
        List<Map<String, Object>> danmu = new ArrayList<>();
        boolean free(int index) {
            return hasVip == 0 || index <= maxFreeChapter;
        }
        boolean audio() {
            return "audio".equals(type);
        }
    }

    static class Chapter {
        String title, text;
        int duration;
    }

    static class User {
        int id, deviceOnly, flowers, teenMode, keepDays;
        String mobile, password, device, nickName, gender = "0", avatar = "", profile = "", teenPwd;
        long registerTime, signDay;
        Set<String> shelf = new LinkedHashSet<>(), guards = new LinkedHashSet<>(), autoBuy = new LinkedHashSet<>();
        Map<Long, Long> readTime = new TreeMap<>();
        List<Map<String, Object>> messages = new ArrayList<>(), feedback = new ArrayList<>();
        Map<String, String> settings = new HashMap<>();
    }

    static class Comment {
        String id, bookId, comment, nickName, chapterIndex, type;
        int userId, likeNum, replyNum;
        long createTime;
        Set<Integer> likedBy = new HashSet<>();
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file answer (zip, image, audio) instead of a JSON envelope. */
    static class Raw {
        final byte[] bytes;
        final String type;
        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** One request: merged query and form parameters, the raw body, the signed-in user if any. */
    class Req {
        final Map<String, String> p;
        final String body, token;
        final User user;
        Req(Map<String, String> p, String body, String token) {
            this.p = p;
            this.body = body;
            this.token = token;
            Integer id = token == null ? null : tokens.get(token);
            this.user = id == null ? null : users.get(id);
        }
        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        User need() {
            if (user == null) throw new Fail(100, "登录已失效，请重新登录");
            return user;
        }
        Book book() {
            Book b = books.get(s("bookId"));
            if (b == null) throw new Fail(404, "书籍不存在");
            return b;
        }
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    final File dataDir;
    final Map<String, Book> books = new LinkedHashMap<>();
    final List<JsonObject> channels;
    final List<Map<String, Object>> messages;
    final JsonObject config;
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    final Map<String, String> routes = new HashMap<>();
    final Map<String, Route> handlers = new HashMap<>();
    final Map<String, String> anonymousSettings = new HashMap<>();
    /**
     * One counter numbers the comments, the orders and the feedback entries, so within a run no
     * two of them share a number.
     */
    int nextUserId = 10001, nextId = 1;
    HttpServer http;
    String base;

    /** Data from stubs/server/data, or the folder that the system property stubserver.data names. */
    public StubServer() {
        this(new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        for (Book b : this.<List<Book>>read("books.json", new TypeToken<List<Book>>() { })) {
            books.put(b.bookId, b);
        }
        channels = read("channels.json", new TypeToken<List<JsonObject>>() { });
        messages = read("messages.json", new TypeToken<List<Map<String, Object>>>() { });
        config = read("config.json", new TypeToken<JsonObject>() { });
        for (Map<String, Object> m : this.<List<Map<String, Object>>>read("comments.json", new TypeToken<List<Map<String, Object>>>() { })) {
            Comment c = new Comment();
            c.id = "c" + nextId++;
            c.bookId = (String) m.get("bookId");
            c.nickName = (String) m.get("nickName");
            c.comment = (String) m.get("comment");
            c.createTime = ((Number) m.get("createTime")).longValue();
            c.likeNum = ((Number) m.get("likeNum")).intValue();
            comments.add(c);
        }
        register();
    }

    private <T> T read(String name, TypeToken<T> type) {
        try {
            return GSON.fromJson(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8), type.getType());
        } catch (IOException e) {
            throw new IllegalStateException("stub server data missing: " + new File(dataDir, name).getAbsolutePath(), e);
        }
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:40123/ . */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        if (!ChapterFiles.keyUsable()) {
            System.out.println("[stubserver] chapter key has " + ChapterFiles.KEY.length
                    + " bytes, which AES refuses: chapters go out as plain .kz files, which the app reads as they are");
        }
        return base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The last SMS code sent to this number and not used yet, or null: the stand-in SMS inbox. */
    public synchronized String smsCode(String mobileNum) {
        String[] s = sms.get(mobileNum);
        return s == null ? null : s[0];
    }

    /** The orders made so far (orderInfo, payOrder), each with its status: all stay "unpaid". */
    public synchronized List<Map<String, Object>> orders() {
        return new ArrayList<>(orders);
    }

    /** Runs the server until the process ends: java stubserver.StubServer [port] */
    public static void main(String[] args) throws IOException {
        String url = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[stubserver] serving " + url + "  (point the app at it: -Ddorrezo.server=" + url + ")");
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) parse(new String(in, StandardCharsets.UTF_8), p);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Object result;
            // Handlers run one at a time under this lock, so the maps, lists and counters need no
            // other guard; smsCode and orders take the same lock.
            synchronized (this) {
                // A multipart body is decoded as ISO-8859-1, which maps each byte to one char, so
                // the upload handlers' body.length() counts bytes.
                Req r = new Req(p, new String(in, ct.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8), token);
                result = dispatch(ex.getRequestMethod(), path, r);
            }
            if (result instanceof Raw) {
                out = ((Raw) result).bytes;
                type = ((Raw) result).type;
            } else if (result instanceof Integer) {
                status = (Integer) result;
                out = ("HTTP " + status).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            // the streamed chapter download is read as a file: its failures go out as an HTTP error
            if (path.endsWith("/downloadEnableChapters")) status = 400;
            out = GSON.toJson(envelope(f.code, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(String method, String path, Req r) throws Exception {
        Matcher m = Pattern.compile("covers/(\\d+)\\.jpg").matcher(path);
        if (m.matches() && books.containsKey(m.group(1))) return new Raw(ChapterFiles.cover(m.group(1)), "image/jpeg");
        m = Pattern.compile("ads/(\\w+)\\.jpg").matcher(path); // the ads' images: plain cards like the covers
        if (m.matches()) return new Raw(ChapterFiles.cover(m.group(1)), "image/jpeg");
        m = Pattern.compile("media/(\\d+)/(\\d+)\\.wav").matcher(path);
        if (m.matches() && books.containsKey(m.group(1))) {
            List<Chapter> cs = books.get(m.group(1)).chapters;
            int i = Integer.parseInt(m.group(2));
            if (i >= 1 && i <= cs.size()) return new Raw(ChapterFiles.wav(cs.get(i - 1).duration, i), "audio/wav");
        }
        // A path outside api/ that matched no file above, or an unregistered name, gives a bare
        // 404; a registered name called with the other method gives 405.
        String route = path.startsWith("api/") ? routes.get(path.substring(4)) : null;
        if (route == null) return 404;
        if (!route.equals(method)) return 405;
        return handlers.get(path.substring(4)).handle(r);
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            // A repeated key is joined with a comma: bookIds=1&bookIds=2 becomes "1,2", which
            // ids() then splits again.
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    /** Indexes from "3", "1,2", "[1, 2]", "[1-3, 5]", "1-3,7" (ranges as the app writes them). */
    static List<Integer> indexes(String v) {
        Set<Integer> out = new TreeSet<>();
        for (String t : v.replaceAll("[\\[\\]\"]", " ").split("[,\\s]+")) {
            if (t.matches("\\d+")) out.add(Integer.parseInt(t));
            else if (t.matches("\\d+-\\d+")) {
                String[] ab = t.split("-");
                // Each range yields at most 10000 values, so "1-999999" gives only 1 to 10000; a
                // reversed range such as "5-3" yields nothing.
                for (int i = Integer.parseInt(ab[0]); i <= Integer.parseInt(ab[1]) && i - Integer.parseInt(ab[0]) < 10000; i++) out.add(i);
            }
        }
        return new ArrayList<>(out);
    }

    /** Book ids from "1001", "1001,1002" or "[1001, 1002]"; values that are no id are skipped. */
    static List<String> ids(String v) {
        List<String> out = new ArrayList<>();
        for (String t : v.replaceAll("[\\[\\]\"]", " ").split("[,\\s]+")) {
            if (t.matches("\\d+") && !out.contains(t)) out.add(t);
        }
        return out;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> envelope(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return envelope(0, "ok", data);
    }

    static Map<String, Object> okMessage(String message) {
        return envelope(0, message, null);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long todayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    String absolute(String url) {
        return url == null || url.isEmpty() || url.contains("://") ? url : base + url;
    }

    private void get(String name, Route r) {
        routes.put(name, "GET");
        handlers.put(name, r);
    }

    private void post(String name, Route r) {
        routes.put(name, "POST");
        handlers.put(name, r);
    }

    // ---- JSON shapes (api/response) ----

    Map<String, Object> bookJson(Book b) {
        Chapter last = b.chapters.get(b.chapters.size() - 1);
        return obj("bookId", b.bookId, "bookName", b.bookName, "bookAuthor", b.bookAuthor,
                "bookCoverUrl", base + "covers/" + b.bookId + ".jpg", "bookDescription", b.bookDescription,
                "bookSize", size(b), "className", b.className, "commentsNum", commentsOf(b.bookId).size(),
                "hasVip", b.hasVip, "isFinished", b.isFinished, "isLimitFree", 0, "isReward", 1, "isShowAd", 0,
                "lastChapterTitle", last.title, "lastChapterUpdateTime", b.updateTime, "limitFreeStartTime", 0,
                "limitFreeEndTime", 0, "maxFreeChapter", b.maxFreeChapter, "publisher", "", "publisherCode", "",
                "sellType", b.hasVip, "speaker", b.speaker, "status", 1, "totalChapters", b.chapters.size(),
                "type", b.type, "updateTime", b.updateTime);
    }

    List<Map<String, Object>> bookList(Iterable<String> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) if (books.containsKey(id)) out.add(bookJson(books.get(id)));
        return out;
    }

    static long size(Book b) {
        long n = 0;
        for (Chapter c : b.chapters) n += c.text.length();
        return n;
    }

    List<Comment> commentsOf(String bookId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.bookId.equals(bookId)) out.add(c);
        return out;
    }

    Map<String, Object> account(User u, String token, boolean newUser) {
        return obj("userId", String.valueOf(u.id), "userName", u.mobile != null ? u.mobile : "u" + u.id,
                "nickName", u.nickName, "token", token, "avatarUrl", u.avatar, "balance", "0", "subBalance", "0",
                "deviceOnly", u.deviceOnly, "mobileNum", u.mobile == null ? "" : u.mobile, "gender", u.gender,
                "nickNameEditable", "1", "level", "1", "flower", String.valueOf(u.flowers), "isAuthor", 0,
                "isAdUser", 0, "origChannel", "", "registerTime", String.valueOf(u.registerTime), "origVersion", "",
                "membershipEndTime", 0, "personalProfile", u.profile, "newUser", newUser ? "1" : "0");
    }

    User newUser(String mobile, String device) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.device = device;
        u.deviceOnly = mobile == null ? 1 : 0;
        u.nickName = (mobile == null ? "游客" : "读者") + u.id;
        u.registerTime = System.currentTimeMillis();
        users.put(u.id, u);
        message(u, "欢迎", "欢迎来到书城，书架会随账号同步。");
        return u;
    }

    void message(User u, String title, String content) {
        u.messages.add(obj("title", title, "content", content, "url", "", "type", "personal",
                "timestamp", String.valueOf(now()), "endtimestamp", "", "referObject", "", "referUrl", ""));
    }

    String issueToken(User u) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x & 0xff));
        tokens.put(t.toString(), u.id);
        return t.toString();
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    void useSms(String mobile, String code) {
        String[] s = sms.get(mobile);
        // A code lives 300 seconds and is removed only on success, so a wrong guess leaves it
        // usable until it expires or a new smsCode request replaces it.
        if (s == null || code.isEmpty() || !s[0].equals(code) || Long.parseLong(s[1]) < now()) throw new Fail(2, "验证码错误或已过期");
        sms.remove(mobile);
    }

    /** The requested chapters that exist, 1-based. */
    List<Integer> chapterIndexes(Req r, Book b) {
        List<Integer> out = new ArrayList<>();
        for (int i : indexes(r.s("chapterIndexes").isEmpty() ? r.s("chapterIndex") : r.s("chapterIndexes"))) {
            if (i >= 1 && i <= b.chapters.size()) out.add(i);
        }
        if (out.isEmpty()) throw new Fail(3, "章节不存在");
        return out;
    }

    Map<String, Object> orderInfo(User u, Book b, List<Integer> locked) {
        List<String> idx = new ArrayList<>(), titles = new ArrayList<>();
        int words = 0;
        for (int i : locked) {
            idx.add(String.valueOf(i));
            titles.add(b.chapters.get(i - 1).title);
            words += b.chapters.get(i - 1).text.length();
        }
        String price = String.valueOf(b.price * locked.size());
        return obj("autoBuy", u != null && u.autoBuy.contains(b.bookId) ? "1" : "0", "balance", "0",
                "bookId", b.bookId, "chapterIndexes", idx, "chaptersCount", String.valueOf(locked.size()),
                "discountInfo", "", "discountPrice", price, "price", price, "saleType", String.valueOf(b.hasVip),
                "title", titles, "words", String.valueOf(words));
    }

    List<Integer> locked(Book b, List<Integer> wanted) {
        List<Integer> out = new ArrayList<>();
        for (int i : wanted) if (!b.free(i)) out.add(i);
        return out;
    }

    /** The zip of chapter files (.zl text, .mp audio source URL); OrderInfo.json names the unpaid ones. */
    Raw chapterZip(Req r) throws Exception {
        Book b = r.book();
        List<Integer> wanted = chapterIndexes(r, b);
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i : wanted) {
            // Locked chapters get no file; they are named only in OrderInfo.json, so a request
            // made up entirely of locked chapters gives a zip holding just that file.
            if (!b.free(i)) continue;
            // An audio chapter's file holds the URL of the tone that dispatch generates under
            // media/, encoded like text.
            String content = b.audio() ? base + "media/" + b.bookId + "/" + i + ".wav" : b.chapters.get(i - 1).text;
            files.put(i + (b.audio() ? ".mp" : ChapterFiles.textExtension()), ChapterFiles.encode(b.bookId, content));
        }
        List<Integer> locked = locked(b, wanted);
        if (!locked.isEmpty()) {
            files.put("OrderInfo.json", GSON.toJson(orderInfo(r.user, b, locked)).getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(ChapterFiles.zip(files), "application/octet-stream");
    }

    Map<String, Object> danmu(String nickName, String avatar, String content) {
        return obj("nickName", nickName, "avatarUrl", avatar, "content", content, "pic", "");
    }

    List<JsonObject> channels() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : channels) {
            JsonObject m = c.deepCopy();
            m.addProperty("url", absolute(c.get("url").getAsString()));
            out.add(m);
        }
        return out;
    }

    Map<String, String> settings(Req r) {
        return r.user != null ? r.user.settings : anonymousSettings;
    }

    // ---- endpoints (api/ApiService) ----

    private void register() {
        // accounts
        post("smsCode", r -> {
            String mobile = r.s("mobileNum");
            if (!mobile.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            sms.put(mobile, new String[]{code, String.valueOf(now() + 300)});
            System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
            return okMessage("验证码已发送");
        });
        get("checkMobileNum", r -> ok(obj("registered", byMobile(r.s("mobileNum")) != null ? 1 : 0)));
        post("login", r -> {
            String via = r.s("via");
            User u;
            boolean created = false;
            if ("auto".equals(via)) {
                // The device key is androidid, else deviceId, else
                // brand|model|resolution|sysversion; when all of these are empty the key is "|||",
                // which is refused.
                String device = !r.s("androidid").isEmpty() ? r.s("androidid") : !r.s("deviceId").isEmpty() ? r.s("deviceId")
                        : r.s("brand") + "|" + r.s("model") + "|" + r.s("resolution") + "|" + r.s("sysversion");
                if (device.equals("|||")) throw new Fail(1, "缺少设备信息");
                u = null;
                for (User x : users.values()) if (x.deviceOnly == 1 && device.equals(x.device)) u = x;
                if (u == null) {
                    u = newUser(null, device);
                    created = true;
                }
            } else if ("mobile".equals(via)) {
                String mobile = r.s("mobileNum");
                useSms(mobile, r.s("smsCode"));
                u = byMobile(mobile);
                if (u == null && r.user != null && r.user.deviceOnly == 1) {
                    u = r.user; // the device account becomes the phone account and keeps its shelf
                    u.mobile = mobile;
                    u.deviceOnly = 0;
                    created = true;
                } else if (u == null) {
                    u = newUser(mobile, null);
                    created = true;
                }
                if (!r.s("password").isEmpty()) u.password = r.s("password");
            } else if ("dorrezo".equals(via)) {
                String name = r.s("userName");
                u = byMobile(name);
                // A name such as "u10001" or "10001" is looked up as a user id; the limit of nine
                // digits keeps Integer.parseInt in range.
                if (u == null && name.matches("u?\\d{1,9}")) u = users.get(Integer.parseInt(name.replace("u", "")));
                String[] code = sms.get(name);
                if (code != null && code[0].equals(r.s("password"))) { // the phone page sends its SMS code as the password
                    useSms(name, r.s("password"));
                    if (u == null) {
                        u = newUser(name, null);
                        created = true;
                    }
                } else if (u == null || u.password == null || !u.password.equals(r.s("password"))) throw new Fail(2, "用户名或密码错误");
            } else {
                throw new Fail(3, "登录已取消");
            }
            return ok(account(u, issueToken(u), created));
        });
        get("account", r -> ok(account(r.need(), r.token, false)));
        post("edit", r -> {
            User u = r.need();
            if (r.p.containsKey("nickName")) {
                String n = r.s("nickName");
                if (n.isEmpty() || n.length() > 20) throw new Fail(4, "昵称需为1到20个字");
                u.nickName = n;
            }
            if (r.p.containsKey("gender")) u.gender = r.s("gender");
            if (r.p.containsKey("avatar")) u.avatar = r.s("avatar");
            if (r.p.containsKey("personalProfile")) u.profile = r.s("personalProfile");
            return envelope(0, "修改成功", account(u, r.token, false));
        });
        post("removeAccount", r -> {
            User u = r.need();
            if (!r.s("mobileNum").equals(u.mobile)) throw new Fail(5, "手机号与账号不符");
            useSms(u.mobile, r.s("smsCode"));
            users.remove(u.id);
            // Dropping every token of the removed user makes later calls with those tokens answer
            // code 100.
            tokens.values().removeIf(id -> id == u.id);
            return okMessage("账号已注销");
        });
        post("pocket2zhulang", r -> {
            Integer id = tokens.get(r.s("token"));
            User u = r.user != null ? r.user : id != null ? users.get(id) : null;
            if (u == null) throw new Fail(6, "没有可迁移的账号");
            return ok(obj("accountType", u.deviceOnly == 1 ? "device" : "mobile", "account", account(u, issueToken(u), false)));
        });
        get("userInfo", r -> {
            User u = r.p.containsKey("userId") ? users.get(r.i("userId", -1)) : r.need();
            if (u == null) throw new Fail(404, "用户不存在");
            long total = 0;
            for (long t : u.readTime.values()) total += t;
            return ok(obj("userId", String.valueOf(u.id), "nickName", u.nickName, "mobileNum", u.mobile == null ? "" : u.mobile,
                    "avatarUrl", u.avatar, "expLv", "1", "subscribeBooks", String.valueOf(u.shelf.size()), "totalWords", "0",
                    "booksNum", String.valueOf(u.shelf.size()), "gender", u.gender, "isAuthor", "0", "authorTime", 0,
                    "checkInDays", String.valueOf(u.keepDays), "nicknameEditable", "1", "personalProfile", u.profile,
                    "totalReadTime", total, "registerTime", u.registerTime));
        });

        // configuration
        get("userConf", r -> {
            JsonObject c = config.getAsJsonObject("userConf");
            return ok(obj("subscription", channels(), "limitFreeUserEndTime", 0,
                    "limitFreeInfo", obj("floatDialogInfo", new ArrayList<>(), "floatButtonInfo", new ArrayList<>()),
                    "ad", obj("showAd", c.get("showAd").getAsString()), "writerSlogan", c.get("writerSlogan").getAsString(),
                    "membershipSlogan", c.get("membershipSlogan").getAsString()));
        });
        get("appConf", r -> {
            JsonObject c = config.getAsJsonObject("appConf").deepCopy();
            c.addProperty("logUploadUrl", base + "api/uploadLog");
            c.addProperty("wkLogUploadUrl", base + "api/uploadLog");
            for (String list : new String[]{"ads", "shelfActivity"}) {
                for (JsonElement ad : c.getAsJsonArray(list)) {
                    JsonObject o = ad.getAsJsonObject();
                    o.addProperty("imageUrl", absolute(o.get("imageUrl").getAsString()));
                    o.addProperty("actionUrl", absolute(o.get("actionUrl").getAsString()));
                }
            }
            List<Map<String, Object>> rec = new ArrayList<>();
            for (JsonElement id : config.getAsJsonArray("recommend")) {
                Book b = books.get(id.getAsString());
                rec.add(obj("bookId", b.bookId, "bookName", b.bookName, "bookAuthor", b.bookAuthor,
                        "bookCoverUrl", base + "covers/" + b.bookId + ".jpg", "bookDescription", b.bookDescription, "isShowAd", 0));
            }
            c.add("recommendBooks", GSON.toJsonTree(rec));
            c.add("bannerBooks", GSON.toJsonTree(rec));
            return ok(c);
        });
        get("checkUpdate", r -> ok(config.get("update")));
        get("getSettingAgreement", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonElement e : config.getAsJsonArray("agreements")) {
                JsonObject a = e.getAsJsonObject();
                out.add(obj("name", a.get("name").getAsString(), "url", absolute(a.get("url").getAsString())));
            }
            return ok(out);
        });
        get("fontList", r -> ok(config.get("fonts")));

        // books and search
        get("bookInfo", r -> {
            String id = r.s("bookId").isEmpty() && !ids(r.s("bookIds")).isEmpty() ? ids(r.s("bookIds")).get(0) : r.s("bookId");
            Book b = books.get(id);
            if (b == null) throw new Fail(404, "书籍不存在");
            return ok(bookJson(b));
        });
        get("bookInfoArray", r -> ok(bookList(ids(r.s("bookIds")))));
        get("bookDetail", r -> {
            Book b = r.book();
            b.hits++;
            int followers = 0, guards = 0;
            for (User u : users.values()) {
                if (u.shelf.contains(b.bookId)) followers++;
                if (u.guards.contains(b.bookId)) guards++;
            }
            Map<String, Object> m = bookJson(b);
            m.remove("sellType");
            m.putAll(obj("hitsNum", b.hits, "maxDiscountInfo", "", "follwersNum", followers, "flowersNum", b.flowers,
                    "guardAble", 1, "guardiansNum", String.valueOf(guards), "guardPicUrl", "",
                    "isGuard", r.user != null && r.user.guards.contains(b.bookId) ? 1 : 0,
                    "priceInfo", b.hasVip == 1 ? b.price + "书币/章" : "免费", "rewardCount", 0,
                    "rewardUsers", new ArrayList<>(), "saleType", b.hasVip));
            return ok(m);
        });
        get("authorBooks", r -> {
            if (!users.containsKey(r.i("userId", -1))) throw new Fail(404, "用户不存在");
            return ok(new ArrayList<>()); // no account here is an author
        });
        get("sameAuthor", r -> {
            Book b = r.book();
            List<String> out = new ArrayList<>();
            for (Book x : books.values()) if (x != b && x.bookAuthor.equals(b.bookAuthor)) out.add(x.bookId);
            return ok(bookList(out));
        });
        get("recommendBooks", r -> {
            Book b = books.get(r.s("bookId"));
            List<Book> all = new ArrayList<>(books.values());
            all.remove(b);
            if (b != null) all.sort(Comparator.comparing(x -> !x.className.equals(b.className)));
            List<String> out = new ArrayList<>();
            for (Book x : all) out.add(x.bookId);
            return ok(bookList(out));
        });
        Route promotion = r -> {
            List<Book> all = new ArrayList<>(books.values());
            all.remove(books.get(r.s("bookId")));
            all.sort(Comparator.comparingLong(x -> -x.updateTime));
            List<String> out = new ArrayList<>();
            for (Book x : all) out.add(x.bookId);
            return ok(bookList(out));
        };
        get("bookPromotionBooks", promotion);
        get("lastchapterPromotionbooks", promotion);
        Route search = r -> {
            String w = (r.s("word").isEmpty() ? r.s("keyword") : r.s("word")).toLowerCase(Locale.ROOT);
            if (w.isEmpty()) throw new Fail(1, "请输入关键词");
            List<String> out = new ArrayList<>();
            for (Book b : books.values()) {
                if ((b.bookName + "\n" + b.bookAuthor + "\n" + b.bookDescription).toLowerCase(Locale.ROOT).contains(w)) out.add(b.bookId);
            }
            return ok(bookList(out));
        };
        get("searchSuggest", search);
        get("bookSearchSuggest", r -> {
            String w = r.s("word").toLowerCase(Locale.ROOT);
            Map<String, String> out = new LinkedHashMap<>();
            for (Book b : books.values()) {
                if (w.isEmpty()) break;
                if (b.bookName.toLowerCase(Locale.ROOT).contains(w)) out.put(b.bookName, "book");
                if (b.bookAuthor.toLowerCase(Locale.ROOT).contains(w)) out.putIfAbsent(b.bookAuthor, "author");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            out.forEach((k, t) -> list.add(obj("keyword", k, "type", t)));
            return ok(list);
        });
        get("getTeenModeBookList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonElement id : config.getAsJsonArray("teenBooks")) {
                Book b = books.get(id.getAsString());
                out.add(obj("bookAuthor", b.bookAuthor, "bookCoverUrl", base + "covers/" + b.bookId + ".jpg",
                        "bookDescription", b.bookDescription, "bookId", b.bookId, "bookName", b.bookName,
                        "bookSize", size(b), "className", b.className, "isFinished", b.isFinished));
            }
            return ok(out);
        });

        // shelf
        get("getShelfSuggest", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Book b : books.values()) {
                if (r.user != null && r.user.shelf.contains(b.bookId)) continue;
                int on = 0;
                for (User u : users.values()) if (u.shelf.contains(b.bookId)) on++;
                // percent uses integer division: with 1 of 3 users holding the book it is 33.
                out.add(obj("bookAuthor", b.bookAuthor, "bookCoverUrl", base + "covers/" + b.bookId + ".jpg",
                        "bookDescription", b.bookDescription, "bookId", b.bookId, "bookName", b.bookName,
                        "percent", users.isEmpty() ? 0 : on * 100 / users.size()));
            }
            return ok(out);
        });
        post("shelfCheckUpdate", r -> {
            List<String> out = new ArrayList<>();
            JsonElement body = GSON.fromJson(r.body, JsonElement.class);
            if (body != null && body.isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Book b = o.has("bookId") ? books.get(o.get("bookId").getAsString()) : null;
                    JsonElement t = o.has("updateTime") ? o.get("updateTime") : o.get("lastChapterUpdateTime");
                    // With neither field present, known is 0, so every known book in the body is
                    // reported as updated.
                    long known = t == null || t.isJsonNull() ? 0 : t.getAsLong();
                    if (b != null && b.updateTime > known) out.add(b.bookId);
                }
            }
            return ok(bookList(out));
        });
        get("cloudSync", r -> {
            User u = r.need();
            for (String id : ids(r.s("bookIds"))) if (books.containsKey(id)) u.shelf.add(id);
            return ok(bookList(u.shelf));
        });
        post("cloudAdd", r -> {
            User u = r.need();
            int added = 0;
            for (String id : ids(r.s("bookIds") + "," + r.s("bookId"))) if (books.containsKey(id) && u.shelf.add(id)) added++;
            return okMessage(added > 0 ? "已加入书架" : "书架没有变化");
        });
        post("cloudDelete", r -> {
            User u = r.need();
            u.shelf.removeAll(ids(r.s("bookIds") + "," + r.s("bookId")));
            return okMessage("已移出书架");
        });
        post("addGuard", r -> {
            User u = r.need();
            for (String id : ids(r.s("bookIds") + "," + r.s("bookId"))) if (books.containsKey(id)) u.guards.add(id);
            return okMessage("已守护");
        });
        post("cancelGuard", r -> {
            r.need().guards.removeAll(ids(r.s("bookIds") + "," + r.s("bookId")));
            return okMessage("已取消守护");
        });
        get("userGuard", r -> ok(bookList(r.need().guards)));

        // comments, barrage, gifts
        get("getBookCommentList", r -> {
            List<Comment> list = commentsOf(r.book().bookId);
            if ("thought".equals(r.s("type"))) list.removeIf(c -> !r.s("chapterIndex").equals(c.chapterIndex));
            list.sort(Comparator.comparingLong(c -> -c.createTime));
            // page and count are clamped to at least 1: page 2 with count 20 starts at index 20,
            // and subList clamps both ends to the list size, so a page past the end is empty.
            int count = Math.max(1, r.i("count", 20)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Comment c : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
                User u = users.get(c.userId);
                out.add(obj("id", c.id, "comment", c.comment, "createTime", c.createTime, "isAuthor", 0,
                        "likeNum", c.likeNum, "replyNum", c.replyNum, "user", obj("userId", c.userId,
                                "nickName", u != null ? u.nickName : c.nickName, "avatarUrl", u != null ? u.avatar : "")));
            }
            return ok(out);
        });
        post("comment", r -> {
            User u = r.need();
            Book b = r.book();
            String text = r.s("comment").isEmpty() ? r.s("content") : r.s("comment");
            if (text.isEmpty() || text.length() > 500) throw new Fail(1, "评论需为1到500个字");
            Comment c = new Comment();
            c.id = "c" + nextId++;
            c.bookId = b.bookId;
            c.comment = text;
            c.userId = u.id;
            c.nickName = u.nickName;
            c.chapterIndex = r.s("chapterIndex");
            c.type = r.s("type");
            c.createTime = now();
            for (Comment parent : comments) {
                if (parent.id.equals(r.s("commentId"))) {
                    parent.replyNum++;
                    User to = users.get(parent.userId);
                    if (to != null && to != u) message(to, "评论回复", u.nickName + " 回复了你：" + text);
                }
            }
            comments.add(c);
            return envelope(0, "评论成功", obj("commentId", c.id));
        });
        post("praiseComment", r -> {
            User u = r.need();
            for (Comment c : comments) {
                if (c.id.equals(r.s("commentId"))) {
                    if (!c.likedBy.add(u.id)) throw new Fail(1, "已经赞过了");
                    c.likeNum++;
                    return okMessage("点赞成功");
                }
            }
            throw new Fail(404, "评论不存在");
        });
        post("postCommentEvent", r -> {
            settings(r).put("commentEvent", r.p.toString());
            return okMessage("ok");
        });
        get("bookBarrage", r -> {
            Book b = r.book();
            List<Map<String, Object>> out = new ArrayList<>(b.danmu);
            for (Comment c : commentsOf(b.bookId)) out.add(danmu(c.nickName, "", c.comment));
            return ok(out);
        });
        post("sendFlowers", r -> {
            User u = r.need();
            Book b = r.book();
            int num = r.i("num", 1);
            if (num < 1) throw new Fail(1, "数量不正确");
            if (u.flowers < num) throw new Fail(201, "鲜花不足，签到可得鲜花");
            u.flowers -= num;
            b.flowers += num;
            Map<String, Object> d = danmu(u.nickName, u.avatar, "送出了" + num + "朵鲜花");
            b.danmu.add(d);
            return envelope(0, "赠送成功", obj("danmu", d, "num", String.valueOf(b.flowers)));
        });
        post("reward", r -> {
            r.need();
            r.book();
            throw new Fail(204, "余额不足，请充值");
        });
        get("getBookInviteCode", r -> {
            User u = r.need();
            Book b = r.book();
            // floorMod by 36^5 (60466176) leaves at most five base-36 digits; a remainder of 35
            // gives "z", which is padded to "0000z" and upper-cased to "0000Z".
            String code = Integer.toString(Math.floorMod((u.id + ":" + b.bookId).hashCode(), 36 * 36 * 36 * 36 * 36), 36);
            return ok(obj("icode", String.format("%5s", code).replace(' ', '0').toUpperCase(Locale.ROOT)));
        });

        // chapters, orders (nothing is ever paid)
        get("downloadChapterList", r -> {
            Book b = r.book();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 1; i <= b.chapters.size(); i++) {
                Chapter c = b.chapters.get(i - 1);
                byte[] file = ChapterFiles.encode(b.bookId, b.audio() ? base + "media/" + b.bookId + "/" + i + ".wav" : c.text);
                list.add(obj("chapterId", b.bookId + "-" + i, "index", i, "title", c.title,
                        "price", b.free(i) ? "0" : String.valueOf(b.price), "md5", ChapterFiles.md5(file),
                        "duration", String.valueOf(c.duration), "fileSize", file.length));
            }
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("ChaptersList.json", GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
            return new Raw(ChapterFiles.zip(files), "application/octet-stream");
        });
        get("downloadChapters", this::chapterZip);
        get("downloadEnableChapters", this::chapterZip);
        get("purchasedChapters", r -> {
            r.book();
            return ok(new HashMap<String, String>()); // no purchase is ever made here
        });
        get("orderInfo", r -> {
            User u = r.need();
            Book b = r.book();
            List<Integer> locked = locked(b, chapterIndexes(r, b));
            if (locked.isEmpty()) throw new Fail(205, "所选章节免费");
            Map<String, Object> info = orderInfo(u, b, locked);
            orders.add(obj("orderId", "o" + nextId++, "userId", u.id, "bookId", b.bookId,
                    "chapterIndexes", info.get("chapterIndexes"), "price", info.get("price"), "status", "unpaid", "createTime", now()));
            return ok(info);
        });
        post("payOrder", r -> {
            User u = r.need();
            Book b = r.book();
            List<Integer> locked = locked(b, chapterIndexes(r, b));
            if (locked.isEmpty()) throw new Fail(205, "所选章节免费");
            if ("1".equals(r.s("autoBuy"))) u.autoBuy.add(b.bookId);
            orders.add(obj("orderId", "o" + nextId++, "userId", u.id, "bookId", b.bookId, "chapterIndexes", locked,
                    "price", b.price * locked.size(), "status", "unpaid", "createTime", now()));
            throw new Fail(204, "余额不足，请充值"); // balances stay 0: the order stays unpaid
        });
        post("unlockChapter", r -> {
            r.need();
            throw new Fail(202, "暂无可用的解锁方式");
        });
        get("autoBuyList", r -> ok(bookList(r.need().autoBuy)));
        post("cancelAutoBuy", r -> {
            r.need().autoBuy.removeAll(ids(r.s("bookIds") + "," + r.s("bookId")));
            return okMessage("已取消自动购买");
        });

        // feedback, messages, reading time, events
        Route feedback = r -> {
            String text = r.s("content").isEmpty() ? r.s("memo") + " " + r.s("type") + " " + r.s("bookId") + "/" + r.s("chapterIndex") : r.s("content");
            if (text.trim().isEmpty()) throw new Fail(1, "反馈内容不能为空");
            List<Map<String, Object>> to = r.user != null ? r.user.feedback : new ArrayList<>();
            to.add(obj("id", nextId++, "content", text.trim(), "reply", ""));
            return okMessage("感谢反馈");
        };
        post("feedback", feedback);
        post("chapterFeedback", feedback);
        post("reportChapterContent", feedback);
        get("feedbackList", r -> { // the newest first
            List<Map<String, Object>> out = new ArrayList<>(r.need().feedback);
            Collections.reverse(out);
            return ok(out);
        });
        get("getMessageList", r -> {
            long since = 0;
            try {
                since = Long.parseLong(r.s("timestamp"));
            } catch (NumberFormatException ignore) {
            }
            List<Map<String, Object>> all = new ArrayList<>(messages);
            if (r.user != null) all.addAll(r.user.messages);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : all) if (Long.parseLong((String) m.get("timestamp")) > since) out.add(m);
            out.sort(Comparator.comparingLong(m -> -Long.parseLong((String) m.get("timestamp"))));
            return ok(out);
        });
        post("pushBinding", r -> {
            r.need().settings.put("pushClientId", r.s("clientId"));
            return okMessage("ok");
        });
        Route setting = r -> {
            settings(r).putAll(r.p);
            return okMessage("ok");
        };
        post("userSubscribe", setting);
        post("userEvent", setting);
        post("setRecommendNetSubscriber", setting);
        post("setRecommendAdNetSubscriber", setting);
        post("userSign", r -> {
            User u = r.need();
            long today = todayStart();
            if (u.signDay != today) {
                // If the last sign-in was on the previous day's start (today minus 86400 seconds),
                // the streak grows by one; otherwise it restarts at 1. A second sign-in on the
                // same day changes nothing, so at most one flower is added per day.
                u.keepDays = u.signDay == today - 86400 ? u.keepDays + 1 : 1;
                u.signDay = today;
                u.flowers++;
            }
            return ok(obj("signed", 1, "keep", String.valueOf(u.keepDays), "button", "已签到", "alertOnExit", "",
                    "entranceSlogan", "已连续签到" + u.keepDays + "天"));
        });
        post("userReadTime", r -> {
            User u = r.need();
            // The expected sign is the md5 hex of "data=…&localTime=…&token=…" built from the raw
            // token. Each record is split at its last dash: "1700000000-60,1700000000-30" adds 90
            // to that key of readTime.
            String sign = ChapterFiles.md5(("data=" + r.s("data") + "&localTime=" + r.s("localTime") + "&token=" + r.token).getBytes(StandardCharsets.UTF_8));
            if (!sign.equals(r.s("sign"))) throw new Fail(1, "签名错误");
            for (String rec : r.s("data").split(",")) {
                int dash = rec.lastIndexOf('-');
                if (dash <= 0) throw new Fail(2, "数据格式错误");
                u.readTime.merge(Long.parseLong(rec.substring(0, dash).trim()), Long.parseLong(rec.substring(dash + 1).trim()), Long::sum);
            }
            return okMessage("ok");
        });
        get("getUserReadTime", r -> {
            User u = r.need();
            long total = 0;
            for (long t : u.readTime.values()) total += t;
            return ok(obj("todayReadTime", String.valueOf(u.readTime.getOrDefault(todayStart(), 0L)), "totalReadTime", String.valueOf(total)));
        });

        // teen mode
        get("getTeenModeStatus", r -> {
            User u = r.user != null ? r.user : users.get(r.i("userId", -1));
            return ok(obj("teenMode", u == null ? 0 : u.teenMode));
        });
        post("switchTeenMode", r -> {
            User u = r.need();
            String pwd = r.s("teenmode2Pwd");
            if (r.i("status", -1) == 1) {
                if (!pwd.matches("\\d{4,}")) throw new Fail(1, "密码至少4位数字");
                u.teenMode = 1;
                u.teenPwd = pwd;
            } else if (r.i("status", -1) == 0) {
                if (u.teenMode == 1 && !pwd.equals(u.teenPwd)) throw new Fail(2, "密码错误");
                u.teenMode = 0;
                u.teenPwd = null;
            } else {
                throw new Fail(3, "状态不正确");
            }
            return ok(obj("teenMode", u.teenMode));
        });

        // ads and uploads
        get("rewardVideo", r -> ok(obj("rewardVideo", null)));
        post("getAd", r -> envelope(1, "暂无广告", null)); // no ad: the app cannot decode this answer and shows none
        Route upload = r -> okMessage("已收到 " + r.body.length() + " 字节");
        post("uploadRunTimeLog", upload);
        post("uploadLog", upload);
        post("uploadSSLException", upload);
    }
}
