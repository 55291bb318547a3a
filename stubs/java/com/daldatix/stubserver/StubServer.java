/*
 * Stand-in for the merchant app's HTTPS server (see the README). It speaks the app's protocol:
 * POST bodies and the replies' "data" are Base64 of AES (com.daldatix.utils.Base64), keyed by the
 * fixed register key or by the session's secret. Clerks, stores and past point records come from
 * a seed file; sessions, SMS codes, orders and new records live in memory only.
 */
package com.daldatix.stubserver;

import com.daldatix.utils.BASE64Decod;
import com.daldatix.utils.Base64;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import javax.net.ssl.*;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final String REGISTER_KEY = "REPLACE_WITH_AES_KEY";
    private static final String REGISTER = "/appapi/authorize/register";
    private static final String DOWNLOAD = "/download/app.apk";
    private static final String API = "/smartMall/appapi";
    private static final List<String> ROUTES = List.of(API + "/version/loadUpToDateVersion",
            API + "/merchantApp/merchant/clerk/sendSmsCaptcha", API + "/merchantApp/merchant/clerk/login",
            API + "/merchantApp/merchant/store/clerkRelatedStoreList", API + "/merchantApp/account/calculateIntegral",
            API + "/merchantApp/account/scanOrder", API + "/merchantApp/account/backIntegral",
            API + "/merchantApp/account/integralList");
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Newest version offered to clients; null means every client is up to date. */
    public volatile String latestVersion;
    /** The file served at /download/app.apk; null means 404. */
    public volatile File appFile;

    private int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> byClient = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Clerk> clerks = new HashMap<>();
    private final Map<Long, Store> stores = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Rec> records = new ArrayList<>();
    private long nextCustomId = 5001;
    private long nextOrderId = 90001;
    private HttpsServer server;
    private ExecutorService executor;

    /** A registered device; clerk is null until a login. */
    private class Session {
        final String clientCode, token = randomText(32), secret = randomText(16), authCode = randomText(16);
        final long customId = nextCustomId++;
        Clerk clerk;

        Session(String clientCode) {
            this.clientCode = clientCode;
        }
    }

    private record Clerk(long id, String mobile, List<Long> stores) {}

    private record Store(long id, String name, long merchantId, String merchantName, String image,
            String logo, BigDecimal rate) {}

    private static class Order {
        long id, storeId, time, value;
        String ticketNo;
        BigDecimal original, paid;
    }

    /** A points record of a store; mobile is the member's, "" when there is none. */
    private record Rec(long storeId, long time, String order, int type, String typeName, long balance,
            String realName, String mobile) {}

    /** A refused call, answered as result false with this code and message. */
    private static class Fail extends Exception {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    public StubServer(int port) {
        this.port = port;
        String seedPath = System.getProperty("stubserver.seed", "stubs/seed.json");
        try {
            JSONObject seed = new JSONObject(Files.readString(Path.of(seedPath), UTF_8));
            JSONArray a = seed.getJSONArray("clerks");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                List<Long> ids = new ArrayList<>();
                for (int j = 0; j < o.getJSONArray("stores").length(); j++) {
                    ids.add(o.getJSONArray("stores").getLong(j));
                }
                clerks.put(o.getString("mobile"), new Clerk(o.getLong("id"), o.getString("mobile"), ids));
            }
            a = seed.getJSONArray("stores");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                stores.put(o.getLong("store_id"), new Store(o.getLong("store_id"), o.getString("store_name"),
                        o.getLong("merchant_id"), o.getString("merchant_name"), o.getString("image"),
                        o.getString("logo"), new BigDecimal(o.getString("rate"))));
            }
            a = seed.getJSONArray("records");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                records.add(new Rec(o.getLong("store_id"), o.getLong("time"), o.getString("merchant_order"),
                        o.getInt("type"), o.getString("type_name"), o.getLong("balance"),
                        o.getString("real_name"), o.getString("mobile")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed " + seedPath, e);
        }
    }

    /** TLS with the localhost certificate that the build makes. */
    public static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/localhost.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "https://localhost:" + getPort();
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            File file = appFile;
            JSONObject reply = null;
            if (path.equals(DOWNLOAD) && file != null && file.isFile()) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
                return;
            } else if (ex.getRequestMethod().equals("POST")) {
                synchronized (this) {
                    reply = dispatch(path, query(ex.getRequestURI().getRawQuery()), body);
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    /** The reply to a POST, or null for an unknown path (404). */
    private JSONObject dispatch(String path, Map<String, String> q, String body) throws Exception {
        if (path.equals(REGISTER)) {
            return register(q, body);
        }
        if (!ROUTES.contains(path)) {
            return null;
        }
        Session s = byToken.get(q.get("token"));
        if (s == null || !s.authCode.equals(q.get("auth_code"))) {
            return error("401", "token不存在或已失效");
        }
        JSONObject in;
        try {
            in = body.isEmpty() ? new JSONObject() : new JSONObject(decrypt(body, s.secret));
        } catch (Exception e) {
            return error("400", "请求数据无法解密");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (s.clerk == null && !List.of("sendSmsCaptcha", "login", "loadUpToDateVersion").contains(name)) {
            return error("999", "请重新登录");
        }
        try {
            JSONObject data = switch (name) {
                case "sendSmsCaptcha" -> sendSms(in);
                case "login" -> login(s, in);
                case "loadUpToDateVersion" -> version(in);
                case "clerkRelatedStoreList" -> storeList(s);
                case "calculateIntegral" -> calculate(s, in);
                case "scanOrder" -> scanOrder(s, in);
                case "backIntegral" -> backIntegral(s, in);
                default -> integralList(s, in);
            };
            return ok(data, s.secret);
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    /** One session per client_code: registering again gives the same session back. */
    private JSONObject register(Map<String, String> q, String body) throws Exception {
        String clientCode;
        try {
            clientCode = new JSONObject(decrypt(body, REGISTER_KEY)).optString("client_code", "");
        } catch (Exception e) {
            return error("400", "请求数据无法解密");
        }
        Session s = byClient.get(clientCode);
        if (s == null) {
            s = new Session(clientCode);
            byClient.put(clientCode, s);
            byToken.put(s.token, s);
        }
        return ok(new JSONObject().put("app_code", q.getOrDefault("app_code", ""))
                .put("client_code", s.clientCode).put("custom_id", s.customId).put("expir_time", 7200)
                .put("token", s.token).put("secret", s.secret).put("auth_code", s.authCode), REGISTER_KEY);
    }

    private JSONObject sendSms(JSONObject in) throws Fail {
        String mobile = in.optString("mobile", "");
        if (!clerks.containsKey(mobile)) {
            throw new Fail("1", "该手机号不是店员");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return new JSONObject();
    }

    private JSONObject login(Session s, JSONObject in) throws Exception {
        String code = codes.get(in.optString("mobile", ""));
        if (code == null || !code.equals(in.optString("captcha", ""))) {
            throw new Fail("1", "验证码错误");
        }
        s.clerk = clerks.get(in.optString("mobile", ""));
        return new JSONObject().put("custom_id", s.clerk.id());
    }

    private JSONObject version(JSONObject in) throws Exception {
        String latest = latestVersion;
        if (latest == null || compareVersions(latest, in.optString("version", "")) <= 0) {
            throw new Fail("0", "已是最新版本");
        }
        return new JSONObject().put("appUrl", getBaseUrl() + DOWNLOAD);
    }

    /** Compares dotted version numbers part by part ("1.0.10" > "1.0.9"; missing parts are 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int d = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JSONObject storeList(Session s) throws Exception {
        JSONArray list = new JSONArray();
        for (long id : s.clerk.stores()) {
            Store st = stores.get(id);
            if (st != null) {
                list.put(new JSONObject().put("store_id", st.id()).put("store_name", st.name())
                        .put("logo_url", getBaseUrl() + st.logo()).put("image_url", getBaseUrl() + st.image())
                        .put("status", "1").put("status_value", "营业中"));
            }
        }
        return new JSONObject().put("list", list);
    }

    /** The store named by "storeId", which must be one of the clerk's stores. */
    private Store store(Session s, JSONObject in) throws Fail {
        long id = in.optLong("storeId", -1);
        if (!s.clerk.stores().contains(id) || !stores.containsKey(id)) {
            throw new Fail("1", "门店不存在");
        }
        return stores.get(id);
    }

    /** A positive amount rounded to cents, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject calculate(Session s, JSONObject in) throws Exception {
        Store st = store(s, in);
        String ticket = in.optString("ticketNo", "").trim();
        BigDecimal amount = amount(in.optString("amount", ""));
        if (ticket.isEmpty()) {
            throw new Fail("1", "小票编码不能为空");
        } else if (amount == null) {
            throw new Fail("1", "金额不正确");
        }
        for (Rec r : records) {
            if (r.storeId() == st.id() && r.order().equals(ticket)) {
                throw new Fail("1", "小票编码已使用");
            }
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.storeId = st.id();
        o.ticketNo = ticket;
        o.original = amount;
        o.paid = amount;
        o.value = amount.multiply(st.rate()).setScale(0, RoundingMode.FLOOR).longValue();
        o.time = System.currentTimeMillis() / 1000;
        orders.add(o);
        records.add(new Rec(st.id(), o.time, ticket, 1001, "未到账", o.value, "", ""));
        return new JSONObject().put("amount", amount.toPlainString()).put("ticketNo", ticket)
                .put("merchantId", String.valueOf(st.merchantId())).put("merchantName", st.merchantName())
                .put("integral", String.valueOf(o.value)).put("storeId", String.valueOf(st.id()))
                .put("storeName", st.name()).put("qcode", "JF" + o.id + String.format("%06d", random.nextInt(1000000)));
    }

    private JSONObject scanOrder(Session s, JSONObject in) throws Exception {
        Store st = store(s, in);
        String ticket = in.optString("merchantOrder", "").trim();
        Order o = order(st, x -> x.ticketNo.equals(ticket));
        return new JSONObject().put("create_time", o.time).put("custom_id", 0).put("merchant_order", o.ticketNo)
                .put("order_id", o.id).put("original_amount", o.original.toPlainString())
                .put("paid_amount", o.paid.toPlainString()).put("value", String.valueOf(o.value));
    }

    private Order order(Store st, Predicate<Order> match) throws Fail {
        return orders.stream().filter(o -> o.storeId == st.id() && match.test(o)).findFirst()
                .orElseThrow(() -> new Fail("1", "订单不存在"));
    }

    private JSONObject backIntegral(Session s, JSONObject in) throws Exception {
        Store st = store(s, in);
        long orderId = in.optLong("orderId", -1);
        Order order = order(st, o -> o.id == orderId);
        BigDecimal amount = amount(in.optString("amount", ""));
        if (amount == null || amount.compareTo(order.paid) > 0) {
            throw new Fail("1", "退款金额不正确");
        }
        long back = BigDecimal.valueOf(order.value).multiply(amount)
                .divide(order.paid, 0, RoundingMode.HALF_UP).longValue();
        order.paid = order.paid.subtract(amount);
        order.value -= back;
        long now = System.currentTimeMillis() / 1000;
        records.add(new Rec(st.id(), now, order.ticketNo, 2101, "已退回", -back, "", ""));
        return new JSONObject();
    }

    /** The store's records, newest first, filtered by type, days (local time, both included) and mobile. */
    private JSONObject integralList(Session s, JSONObject in) throws Exception {
        Store st = store(s, in);
        Set<String> types = new HashSet<>(Arrays.asList(in.optString("record_type", "").replace(" ", "").split(",")));
        types.remove("");
        int pageNo = Math.max(1, in.optInt("pageNo", 1));
        int pageSize = Math.max(1, in.optInt("pageSize", 10));
        String mobile = in.optString("mobile", "").trim();
        long from = dayStart(in.optString("startTime", ""), 0, Long.MIN_VALUE);
        long to = dayStart(in.optString("endTime", ""), 1, Long.MAX_VALUE);
        List<Rec> found = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Rec r = records.get(i);
            if (r.storeId() == st.id() && (types.isEmpty() || types.contains(String.valueOf(r.type())))
                    && r.time() >= from && r.time() < to && (mobile.isEmpty() || mobile.equals(r.mobile()))) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong(Rec::time).reversed());
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            Rec r = found.get(i);
            list.put(new JSONObject().put("balance", r.balance()).put("create_time", String.valueOf(r.time()))
                    .put("merchant_order", r.order()).put("record_type", String.valueOf(r.type()))
                    .put("record_type_name", r.typeName()).put("real_name", r.realName()));
        }
        return new JSONObject().put("totalPage", (found.size() + pageSize - 1) / pageSize).put("list", list);
    }

    /** Seconds at the local start of the day "yyyy-MM-dd" plus some days; the fallback for "". */
    private static long dayStart(String day, int plusDays, long fallback) throws Fail {
        try {
            return day.isBlank() ? fallback : LocalDate.parse(day.trim()).plusDays(plusDays)
                    .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        } catch (DateTimeException e) {
            throw new Fail("1", "日期格式不正确");
        }
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static String decrypt(String body, String key) throws Exception {
        return new String(Base64.decrypt(Base64.decode(body), key.getBytes(UTF_8)), UTF_8);
    }

    private static JSONObject ok(JSONObject data, String key) throws Exception {
        byte[] bytes = Base64.encrypt(data.toString().getBytes(UTF_8), key.getBytes(UTF_8));
        return new JSONObject().put("result", true).put("data", BASE64Decod.encode(bytes));
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("result", false).put("error_code", code).put("error_msg", message);
    }

    /** Args: [port] [latestVersion] [appFile]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        stub.latestVersion = args.length > 1 ? args[1] : null;
        stub.appFile = args.length > 2 ? new File(args[2]) : null;
        stub.start();
        System.out.println(stub.getBaseUrl());
    }
}
