// Stand-in for the app's own server (every "api/..." call: remote config, privacy text, accounts,
// VIP prices and VIP opening, feedback) and for the object store behind OssUploader (Aliyun OSS,
// path-style /bucket/key on an IP endpoint: PUT keeps an object, GET/HEAD return it, also through
// presigned URLs). State lives in memory while it runs; configs, privacy text, VIP products and
// buckets come from data.json beside this file. Listens on 127.0.0.1 only.
// Run (from the project folder): java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar stubs/server/LocalServer.java [port]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LocalServer {

    public static final int SUCCESS = 200;
    public static final int ERROR = 0;
    public static final int USER_EXISTS = 1;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<Feedback>());
    private final Map<String, StoredObject> objects = Collections.synchronizedMap(new HashMap<String, StoredObject>());
    private final Set<String> buckets = new HashSet<>();

    private HttpServer server;
    private ExecutorService executor;

    /** Loads the data file: system property voice.server.data, else stubs/server/data.json. */
    public LocalServer() throws IOException {
        this(new File(System.getProperty("voice.server.data", "stubs/server/data.json")));
    }

    public LocalServer(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        JsonArray names = data.getAsJsonArray("buckets");
        if (names != null) {
            for (JsonElement name : names) {
                buckets.add(name.getAsString());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalServer localServer = new LocalServer();
        int bound = localServer.start(port);
        System.out.println("LocalServer listening on http://127.0.0.1:" + bound + "/");
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port); returns the port in use. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Feedback stored by api/saveContact, oldest first. */
    public List<Feedback> getFeedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    /** Bytes of a stored object, or null. */
    public byte[] getObject(String bucket, String key) {
        StoredObject object = objects.get(bucket + "/" + key);
        return object == null ? null : object.bytes.clone();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(exchange, path.substring("/api/".length()));
            } else {
                handleObject(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendBytes(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- api

    private void handleApi(HttpExchange exchange, String name) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            params.putAll(parseForm(body));
        }
        JsonObject answer;
        switch (name) {
            case "queryConfigByKey":
                answer = queryConfig(params.get("key"));
                break;
            case "getPolicy":
                answer = getPolicy(params.get("umengid"));
                break;
            case "doRegister":
                answer = register(params);
                break;
            case "dologin":
                answer = login(params.get("username"), params.get("pwd"));
                break;
            case "updatePsw":
                answer = updatePassword(params.get("username"), params.get("oldPsw"), params.get("newPsw"));
                break;
            case "delAccount":
                answer = deleteAccount(params.get("username"), params.get("password"));
                break;
            case "queryVipPriceByKey":
                answer = queryVipPrices(params.get("key"));
                break;
            case "updateVip":
                answer = updateVip(params.get("username"), params.get("psw"), params.get("vipType"), params.get("orderNo"));
                break;
            case "saveContact":
                answer = saveContact(params);
                break;
            default:
                answer = result(404, "接口不存在: " + name);
        }
        sendBytes(exchange, 200, "application/json; charset=utf-8",
                GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject queryConfig(String key) {
        JsonObject configs = data.getAsJsonObject("configs");
        if (isEmpty(key) || configs == null || !configs.has(key)) {
            return result(ERROR, "配置不存在");
        }
        JsonObject config = configs.getAsJsonObject(key);
        JsonObject answer = result(SUCCESS, "成功");
        JsonObject obj = new JsonObject();
        JsonObject values = config.getAsJsonObject("obj");
        if (values != null) {
            // The app reads obj as a map of strings.
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                obj.addProperty(entry.getKey(), entry.getValue().getAsString());
            }
        }
        answer.add("obj", obj);
        answer.addProperty("closeAd", config.has("closeAd") ? config.get("closeAd").getAsInt() : 0);
        answer.addProperty("vacation", config.has("vacation") ? config.get("vacation").getAsInt() : 0);
        return answer;
    }

    private JsonObject getPolicy(String packageName) {
        JsonObject policies = data.getAsJsonObject("policies");
        if (isEmpty(packageName) || policies == null || !policies.has(packageName)) {
            return result(ERROR, "隐私政策不存在");
        }
        JsonObject answer = result(SUCCESS, "成功");
        JsonObject obj = new JsonObject();
        obj.addProperty("privContent", policies.get(packageName).getAsString());
        answer.add("obj", obj);
        return answer;
    }

    private JsonObject register(Map<String, String> params) {
        String username = params.get("username");
        String pwd = params.get("pwd");
        if (isEmpty(username) || isEmpty(pwd)) {
            return result(ERROR, "账号或密码不能为空");
        }
        synchronized (accounts) {
            if (accounts.containsKey(username)) {
                return result(USER_EXISTS, "账号已存在");
            }
            Account account = new Account();
            account.username = username;
            account.password = pwd;
            account.appid = params.get("appid");
            account.loginType = isEmpty(params.get("loginType")) ? "1" : params.get("loginType");
            account.nickName = isEmpty(params.get("nickName")) ? username : params.get("nickName");
            account.packageName = params.get("packageName");
            account.createDate = now();
            account.updateDate = account.createDate;
            accounts.put(username, account);
            return userResult(account, "注册成功");
        }
    }

    private JsonObject login(String username, String pwd) {
        synchronized (accounts) {
            Account account = accounts.get(username);
            if (account == null || isEmpty(pwd) || !pwd.equals(account.password)) {
                return result(ERROR, "账号或密码错误");
            }
            return userResult(account, "登录成功");
        }
    }

    private JsonObject updatePassword(String username, String oldPsw, String newPsw) {
        if (isEmpty(newPsw)) {
            return result(ERROR, "新密码不能为空");
        }
        synchronized (accounts) {
            Account account = accounts.get(username);
            if (account == null) {
                return result(ERROR, "账号不存在");
            }
            if (!account.password.equals(oldPsw)) {
                return result(ERROR, "旧密码错误");
            }
            account.password = newPsw;
            account.updateDate = now();
            return userResult(account, "密码修改成功");
        }
    }

    private JsonObject deleteAccount(String username, String password) {
        synchronized (accounts) {
            Account account = accounts.get(username);
            if (account == null || !account.password.equals(password)) {
                return result(ERROR, "账号或密码错误");
            }
            accounts.remove(username);
            return result(SUCCESS, "注销成功");
        }
    }

    private JsonObject queryVipPrices(String key) {
        JsonObject prices = data.getAsJsonObject("vipPrices");
        if (isEmpty(key) || prices == null || !prices.has(key)) {
            return result(ERROR, "会员价格不存在");
        }
        JsonObject answer = result(SUCCESS, "成功");
        JsonArray list = new JsonArray();
        for (JsonElement element : prices.getAsJsonArray(key)) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            product.addProperty("key", key);
            list.add(product);
        }
        answer.add("obj", list);
        return answer;
    }

    private JsonObject updateVip(String username, String psw, String vipType, String orderNo) {
        int days = vipDays(vipType);
        if (days < 0) {
            return result(ERROR, "会员类型错误");
        }
        if (isEmpty(orderNo)) {
            return result(ERROR, "订单号不能为空");
        }
        synchronized (accounts) {
            Account account = accounts.get(username);
            if (account == null || !account.password.equals(psw)) {
                return result(ERROR, "账号或密码错误");
            }
            // The app may send the same order again after a lost answer: apply each order once.
            if (account.orders.add(orderNo)) {
                long nowMs = System.currentTimeMillis();
                if (days == 0 || "0".equals(account.vipType)) {
                    account.vipType = "0";
                    account.vipDeadlineMs = 0;
                } else {
                    long from = Math.max(nowMs, account.vipDeadlineMs);
                    account.vipType = vipType;
                    account.vipDeadlineMs = from + days * DAY_MS;
                }
                account.orderNo = orderNo;
                account.updateDate = now();
            }
            return userResult(account, "开通成功");
        }
    }

    /** Days a VIP type buys (codes as auth.VipTypes names them); 0 = permanent, -1 = unknown. */
    private static int vipDays(String vipType) {
        if (vipType == null) {
            return -1;
        }
        switch (vipType) {
            case "0": return 0;
            case "1": return 30;
            case "2": return 90;
            case "3": return 180;
            case "4": return 365;
            case "5": return 730;
            case "6": return 1095;
            default: return -1;
        }
    }

    private JsonObject saveContact(Map<String, String> params) {
        String content = params.get("content");
        if (isEmpty(content)) {
            return result(ERROR, "反馈内容不能为空");
        }
        List<String> imgs = new ArrayList<>();
        String joined = params.get("imgs");
        if (!isEmpty(joined)) {
            for (String img : joined.split(",")) {
                if (!img.isEmpty()) {
                    imgs.add(img);
                }
            }
        }
        feedbacks.add(new Feedback(params.get("appName"), params.get("packageName"), params.get("accountName"),
                content, params.get("contact"), imgs, now()));
        return result(SUCCESS, "提交成功");
    }

    private static JsonObject result(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** The user as the app's User model reads it; the password is not sent back. */
    private static JsonObject userResult(Account account, String msg) {
        JsonObject user = new JsonObject();
        user.addProperty("username", account.username);
        user.addProperty("nickName", account.nickName);
        user.addProperty("appid", account.appid);
        user.addProperty("loginType", account.loginType);
        user.addProperty("fromType", account.packageName);
        user.addProperty("createDate", account.createDate);
        user.addProperty("updateDate", account.updateDate);
        user.addProperty("state", "1");
        user.addProperty("isOldUser", "0");
        user.addProperty("orderNo", account.orderNo);
        long nowMs = System.currentTimeMillis();
        if ("0".equals(account.vipType)) {
            user.addProperty("isVip", 1);
            user.addProperty("vipType", "0");
        } else if (account.vipType != null && account.vipDeadlineMs > nowMs) {
            user.addProperty("isVip", 1);
            user.addProperty("vipType", account.vipType);
            user.addProperty("vipDeadline", format(account.vipDeadlineMs));
            user.addProperty("vipDay", String.valueOf((account.vipDeadlineMs - nowMs + DAY_MS - 1) / DAY_MS));
        } else {
            user.addProperty("isVip", 0);
        }
        JsonObject answer = result(SUCCESS, msg);
        answer.add("obj", user);
        return answer;
    }

    // ---------------------------------------------------------------- object store

    private void handleObject(HttpExchange exchange, String path) throws IOException {
        // No request here is signature-checked: PUT ignores the Authorization header and GET or
        // HEAD ignore OSSAccessKeyId and Signature, so unsigned requests succeed, while OSS
        // answers a wrong signature with 403 SignatureDoesNotMatch.
        String method = exchange.getRequestMethod();
        String rest = path.startsWith("/") ? path.substring(1) : path;
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String key = slash < 0 ? "" : rest.substring(slash + 1);
        // Service-level and bucket-level requests, such as listing a bucket's objects, get 501
        // here, while OSS serves them.
        if (bucket.isEmpty() || key.isEmpty()) {
            sendError(exchange, 501, "NotImplemented", "Only object PUT, GET and HEAD are served.");
            return;
        }
        if (!buckets.contains(bucket)) {
            sendError(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        String id = bucket + "/" + key;
        if ("PUT".equals(method)) {
            byte[] bytes = readAll(exchange.getRequestBody());
            String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            byte[] md5 = md5(bytes);
            if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                sendError(exchange, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            StoredObject object = new StoredObject(bytes, contentType == null ? "application/octet-stream" : contentType,
                    hex(md5), Crc64.of(bytes), System.currentTimeMillis());
            objects.put(id, object);
            Headers headers = exchange.getResponseHeaders();
            headers.set("ETag", "\"" + object.etag + "\"");
            headers.set("x-oss-hash-crc64ecma", Long.toUnsignedString(object.crc64));
            headers.set("Content-MD5", Base64.getEncoder().encodeToString(md5));
            sendBytes(exchange, 200, null, new byte[0]);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            // Only the presigned Expires time is enforced, so a URL with any signature works until
            // then.
            String expires = parseForm(exchange.getRequestURI().getRawQuery()).get("Expires");
            if (expires != null && parseLong(expires) * 1000 < System.currentTimeMillis()) {
                sendError(exchange, 403, "AccessDenied", "Request has expired.");
                return;
            }
            StoredObject object = objects.get(id);
            if (object == null) {
                sendError(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            Headers headers = exchange.getResponseHeaders();
            headers.set("ETag", "\"" + object.etag + "\"");
            headers.set("x-oss-hash-crc64ecma", Long.toUnsignedString(object.crc64));
            headers.set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(object.lastModified)));
            if ("HEAD".equals(method)) {
                headers.set("x-oss-request-id", requestId());
                headers.set("Content-Type", object.contentType);
                headers.set("Content-Length", String.valueOf(object.bytes.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                sendBytes(exchange, 200, object.contentType, object.bytes);
            }
        } else {
            // DELETE and POST are refused here, though OSS accepts them for DeleteObject and
            // PostObject.
            sendError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        String requestId = requestId();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            sendBytes(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (contentType != null) {
            headers.set("Content-Type", contentType);
        }
        if (!headers.containsKey("x-oss-request-id")) {
            headers.set("x-oss-request-id", requestId());
        }
        // Length -1 tells HttpServer there is no body at all.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.US);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static String format(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(DATE_TIME);
    }

    private static final class Account {
        String username;
        String password;
        String appid;
        String loginType;
        String nickName;
        String packageName;
        String createDate;
        String updateDate;
        String vipType;
        String orderNo;
        long vipDeadlineMs;
        final Set<String> orders = new HashSet<>();
    }

    private static final class StoredObject {
        final byte[] bytes;
        final String contentType;
        final String etag;
        final long crc64;
        final long lastModified;

        StoredObject(byte[] bytes, String contentType, String etag, long crc64, long lastModified) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = etag;
            this.crc64 = crc64;
            this.lastModified = lastModified;
        }
    }

    /** One feedback as api/saveContact received it; imgs split at commas. */
    public static final class Feedback {
        public final String appName;
        public final String packageName;
        public final String accountName;
        public final String content;
        public final String contact;
        public final List<String> imgs;
        public final String createDate;

        Feedback(String appName, String packageName, String accountName, String content, String contact,
                 List<String> imgs, String createDate) {
            this.appName = appName;
            this.packageName = packageName;
            this.accountName = accountName;
            this.content = content;
            this.contact = contact;
            this.imgs = Collections.unmodifiableList(imgs);
            this.createDate = createDate;
        }
    }

    /** CRC-64/XZ (ECMA-182 polynomial, reflected, init and final xor all ones), as OSS reports it. */
    static final class Crc64 {
        private static final long POLY = 0xC96C5795D7870F42L;
        private static final long[] TABLE = new long[256];

        static {
            for (int i = 0; i < 256; i++) {
                long c = i;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? (c >>> 1) ^ POLY : c >>> 1;
                }
                TABLE[i] = c;
            }
        }

        static long of(byte[] bytes) {
            long crc = ~0L;
            for (byte b : bytes) {
                crc = TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
            }
            return ~crc;
        }
    }
}
