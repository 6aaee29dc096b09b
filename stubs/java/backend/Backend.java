/*
 * Each request goes through handle(): it merges query and body fields (a body field wins on a
 * clash), takes the session from a SESSION cookie still held in sessions, records the path and
 * runs the route for that path. The route's result sets the reply: bytes go out as a zip, a string
 * as is (as HTML when it starts with '<'), null as a 404 and any other object as JSON. Routes
 * share the in-memory account, sessions, orders and backpacks. handle() and the test calls lock
 * this one instance, so a request never runs while markPaid, answer or a list copy does.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own backend, which can't be had here: an HTTP server on this machine
 * serving the paths of AppService, with its data in memory, seeded from stubs/data. Answers use
 * the app's envelope {"success", "msg", "data"}; encoded payloads are RC4 with the shared key, then
 * Base64.
 *
 * Sign-in holds no private key: any non-empty loginData signs in the one local account. Billing is
 * not rebuilt: every order stays unpaid unless a test calls markPaid. The save-format work of the
 * /method/edit* calls isn't rebuilt either: they answer what a test registered with answer(), or
 * else the file hex sent, unchanged, and no rune entries.
 */
public class Backend {
    private static final File DATA = new File("stubs/data");
    private static final int PAGE_SIZE = 10;
    private static Backend running;

    private final String base;
    private final byte[] key;
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final Map<String, Function<Map<String, String>, String>> answers = new HashMap<>();

    /** The config served to the app; a test may change it. */
    public JSONObject config;
    /** Whether sign-in accepts a non-empty loginData; a test may close it. */
    public boolean acceptLogins;
    /** Paths of the requests served, oldest first. */
    private final List<String> requests = new ArrayList<>();
    private JSONObject account;
    private long vipUntil;
    private final Set<String> sessions = new HashSet<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> backpacks = new ArrayList<>();
    private int nextId;

    /** The session of the request being served, or null. */
    private String session;
    private String setCookie;

    /**
     * Starts the server at baseUrl once per process; every call starts again from the seed data.
     */
    public static synchronized Backend start(String baseUrl, String rc4Key) {
        if (running == null) running = new Backend(baseUrl, rc4Key);
        running.reset();
        return running;
    }

    private Backend(String baseUrl, String rc4Key) {
        base = baseUrl;
        key = rc4Key.getBytes(StandardCharsets.UTF_8);
        routes();
        try {
            URI uri = URI.create(baseUrl);
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", this::handle);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reset() {
        config = JSON.parseObject(read("config.json").replace("${base}", base));
        account = JSON.parseObject(read("account.json"));
        vipUntil = 0;
        acceptLogins = true;
        requests.clear();
        sessions.clear();
        orders.clear();
        answers.clear();
        backpacks.clear();
        JSONArray seeded = JSON.parseArray(read("backpacks.json"));
        for (int i = 0; i < seeded.size(); i++) backpacks.add(seeded.getJSONObject(i));
        nextId = 1000;
    }

    // ---------------------------------------------------------------- test calls

    /** Billing: marks the order paid, as a payment channel would, and extends the buyer's VIP. */
    public synchronized void markPaid(String outTradeNo) {
        JSONObject order = order(outTradeNo);
        order.put("payCode", 9000);
        order.put("tradeNo", "T" + outTradeNo);
        JSONObject plan = plan(order.getIntValue("orderTypeId"));
        // Paid days stack on any VIP time still left, or count from now once it has run out: 10
        // days left plus a 30-day plan gives 40 days from now.
        vipUntil = Math.max(vipUntil, System.currentTimeMillis()) + plan.getLongValue("days") * 86400000L;
    }

    /** Registers the answer data of a /method/* call, computed from its form fields. */
    public synchronized void answer(String path, Function<Map<String, String>, String> answer) {
        answers.put(path, answer);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<JSONObject> backpacks() {
        return new ArrayList<>(backpacks);
    }

    /** RC4 with the shared key, then Base64: what the app's MiniAideUtils.rc4 decodes. */
    public String encode(String text) {
        return Base64.getEncoder().encodeToString(rc4(text.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        routes.put("/config", p -> config);
        routes.put("/user/login", p -> {
            if (!acceptLogins || p.getOrDefault("loginData", "").trim().isEmpty()) return encode(envelope(false, "登录数据无效", null));
            setCookie = UUID.randomUUID().toString();
            sessions.add(setCookie);
            return encode(envelope(true, "登录成功", user()));
        });
        routes.put("/user/info", p -> encode(session == null ? envelope(false, "未登录", null) : envelope(true, "", user())));
        routes.put("/user/syncVip", p -> session == null ? envelope(false, "未登录", null)
                : envelope(true, "", isVip() ? "会员已同步，到期：" + date(vipUntil) : "未查询到可同步的会员"));
        routes.put("/user/logout", p -> {
            sessions.remove(session);
            return envelope(true, "已退出", null);
        });
        routes.put("/order/findAllOrderType", p -> JSON.parseArray(read("plans.json").replace("${base}", base)));
        routes.put("/order/findOrderByUid", p -> session == null ? new JSONArray()
                : orders.stream().filter(o -> o.getString("uid").equals(account.getString("id"))).collect(Collectors.toList()));
        String[] channels = {"aliPay", "qqPay", "wechatPay"};
        for (int i = 0; i < channels.length; i++) {
            int payTypeCode = i + 1;
            routes.put("/" + channels[i] + "/makeOrder", p -> makeOrder(payTypeCode, p));
            routes.put("/" + channels[i] + "/orderQuery", p -> {
                JSONObject order = order(p.get("outTradeNo"));
                // Paid only if the order exists, was made on this same channel (1 aliPay, 2 qqPay,
                // 3 wechatPay) and markPaid set payCode 9000; an aliPay order queried on
                // /wechatPay/orderQuery reads as unpaid.
                boolean paid = order != null && order.getIntValue("payTypeCode") == payTypeCode && order.getIntValue("payCode") == 9000;
                return envelope(paid, paid ? "支付成功" : "未支付", null);
            });
        }
        routes.put("/pay", p -> "<html><body>订单 " + p.get("outTradeNo") + " 等待支付</body></html>");
        routes.put("/items", p -> encode(read("items.json")));
        routes.put("/resource/findAllCreature", p -> envelope(true, "", JSON.parseArray(read("creatures.json"))));
        routes.put("/resource/findAllModFile", p -> envelope(true, "", JSON.parseArray(read("mods.json").replace("${base}", base))));
        routes.put("/resource/findModFile", p -> {
            File mod = new File(DATA, "mods/" + p.get("id"));
            return mod.isDirectory() ? zip(mod) : null;
        });
        routes.put("/backpack/saveBackpack", p -> {
            if (session == null) return envelope(false, "未登录", null);
            JSONObject backpack = new JSONObject();
            backpack.put("id", nextId++);
            backpack.put("uid", account.getString("id"));
            backpack.put("figureUrl", account.getString("figureUrl"));
            backpack.put("download", 0);
            backpacks.add(fill(backpack, p));
            return envelope(true, "上传成功", null);
        });
        routes.put("/backpack/updateBackpack", p -> {
            JSONObject backpack = own(p.get("id"));
            if (backpack == null) return envelope(false, session == null ? "未登录" : "背包不存在", null);
            fill(backpack, p);
            return envelope(true, "保存成功", null);
        });
        routes.put("/backpack/deleteOne", p -> {
            JSONObject backpack = own(p.get("id"));
            if (backpack == null) return envelope(false, session == null ? "未登录" : "背包不存在", null);
            backpacks.remove(backpack);
            return envelope(true, "删除成功", null);
        });
        routes.put("/backpack/findAllByUid", p -> session == null ? envelope(false, "未登录", null)
                : envelope(true, "", backpacks.stream().filter(b -> b.getString("uid").equals(account.getString("id"))).collect(Collectors.toList())));
        routes.put("/backpack/findOne", p -> {
            JSONObject backpack = backpack(p.get("id"));
            return backpack == null ? envelope(false, "背包不存在", null) : envelope(true, "", backpack);
        });
        routes.put("/backpack/updateDownload", p -> {
            JSONObject backpack = backpack(p.get("id"));
            if (backpack == null) return envelope(false, "背包不存在", null);
            backpack.put("download", backpack.getIntValue("download") + 1);
            return envelope(true, "", null);
        });
        routes.put("/backpack/findAll", p -> findAll(p.getOrDefault("title", ""), Integer.parseInt(p.getOrDefault("page", "1"))));
        routes.put("/method/mapShiftSelectMap", this::vipGate);
        routes.put("/method/editBackpackItemSelectItem", this::vipGate);
        routes.put("/method/editMapDoEditMapDate", p -> method("/method/editMapDoEditMapDate", p, p.get("fileHex")));
        routes.put("/method/editMapDoEditMapMode", p -> method("/method/editMapDoEditMapMode", p, p.get("mapHexInfo")));
        routes.put("/method/editRuneDoSaveRune", p -> method("/method/editRuneDoSaveRune", p, "[]"));
    }

    private Object vipGate(Map<String, String> p) {
        if (session == null) return envelope(false, "未登录", null);
        return envelope(true, "", encode(String.valueOf(isVip())));
    }

    private Object method(String path, Map<String, String> p, String unchanged) {
        Function<Map<String, String>, String> answer = answers.get(path);
        return envelope(true, "", encode(answer != null ? answer.apply(p) : unchanged));
    }

    private Object makeOrder(int payTypeCode, Map<String, String> p) {
        if (session == null) return envelope(false, "未登录", null);
        JSONObject plan = plan(Integer.parseInt(p.get("oderTypeId")));
        if (plan == null) return envelope(false, "套餐不存在", null);
        long now = System.currentTimeMillis();
        // The order time to the second, followed by 1000 plus the number of orders so far, so the
        // third order ends in 1002 and two orders in one second still differ.
        String outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + (orders.size() + 1000);
        JSONObject order = new JSONObject();
        order.put("outTradeNo", outTradeNo);
        order.put("uid", account.getString("id"));
        order.put("orderTypeId", plan.getIntValue("id"));
        order.put("name", plan.getString("name"));
        order.put("totalAmount", plan.getDoubleValue("discountAmount"));
        order.put("createDateTime", now);
        order.put("createDate", date(now));
        order.put("payTypeCode", payTypeCode);
        order.put("payCode", 0);
        orders.add(order);
        String amount = String.format("%.2f", plan.getDoubleValue("discountAmount"));
        if (payTypeCode == 1) {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", outTradeNo);
            biz.put("total_amount", amount);
            biz.put("subject", plan.getString("name"));
            return envelope(true, "", "app_id=" + enc("stand-in") + "&biz_content=" + enc(biz.toJSONString())
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + enc(date(now)));
        }
        JSONObject data = new JSONObject();
        data.put("out_trade_no", outTradeNo);
        // qqPay (2) gets a code_url and wechatPay (3) a redirect_mweb_url, both pointing at this
        // server's /pay page for the order.
        data.put(payTypeCode == 2 ? "code_url" : "redirect_mweb_url", base + "pay?outTradeNo=" + outTradeNo);
        return envelope(true, "", data.toJSONString());
    }

    private Object findAll(String title, int page) {
        List<JSONObject> found = backpacks.stream().filter(b -> b.getString("title").contains(title)).collect(Collectors.toList());
        // Ceiling division: 23 matches give (23 + 9) / 10 = 3 pages, and page 3 holds items 20 to
        // 22. A page asked for outside 1..3 is pulled back in, and no matches still give one empty
        // page.
        int totalPages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.max(1, Math.min(page, totalPages));
        JSONObject result = new JSONObject();
        result.put("content", found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE)));
        JSONObject pageable = new JSONObject();
        pageable.put("pageNumber", page);
        pageable.put("pageSize", PAGE_SIZE);
        result.put("pageable", pageable);
        result.put("totalPages", totalPages);
        result.put("totalElements", found.size());
        result.put("first", page == 1);
        result.put("last", page == totalPages);
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject fill(JSONObject backpack, Map<String, String> p) {
        backpack.put("title", p.get("title"));
        backpack.put("description", p.get("description"));
        backpack.put("backpack", JSON.parseObject(p.get("backpack")));
        return backpack;
    }

    private JSONObject backpack(String id) {
        return backpacks.stream().filter(b -> b.getString("id").equals(id)).findFirst().orElse(null);
    }

    /** The session account's own backpack, or null. */
    private JSONObject own(String id) {
        JSONObject backpack = backpack(id);
        return session != null && backpack != null && backpack.getString("uid").equals(account.getString("id")) ? backpack : null;
    }

    private JSONObject order(String outTradeNo) {
        return orders.stream().filter(o -> o.getString("outTradeNo").equals(outTradeNo)).findFirst().orElse(null);
    }

    private JSONObject plan(int id) {
        JSONArray plans = JSON.parseArray(read("plans.json"));
        for (int i = 0; i < plans.size(); i++) if (plans.getJSONObject(i).getIntValue("id") == id) return plans.getJSONObject(i);
        return null;
    }

    private boolean isVip() {
        return vipUntil > System.currentTimeMillis();
    }

    private JSONObject user() {
        JSONObject user = new JSONObject(account);
        user.put("vip", isVip());
        user.put("haveDate", isVip() ? date(vipUntil) : null);
        return user;
    }

    private static String envelope(boolean success, String msg, Object data) {
        JSONObject envelope = new JSONObject();
        envelope.put("success", success);
        envelope.put("msg", msg);
        envelope.put("data", data);
        return JSON.toJSONString(envelope);
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder's files as a zip, with paths relative to it and no entries of their own for subfolders, as many zip tools make it. */
    private static byte[] zip(File folder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<Path> paths = Files.walk(folder.toPath()).filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path path : paths) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(path).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = data.clone();
        for (int k = 0, i = 0, j = 0; k < out.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] ^= s[(s[i] + s[j]) & 0xff];
        }
        return out;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        session = null;
        setCookie = null;
        // A value that was never issued, or was dropped by /user/logout, is skipped, so the
        // request runs signed out; with several valid SESSION parts the last one wins.
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : cookie.split(";")) {
                String value = part.trim().replaceFirst("^SESSION=", "");
                if (part.trim().startsWith("SESSION=") && sessions.contains(value)) session = value;
            }
        }
        requests.add(exchange.getRequestURI().getPath());
        Function<Map<String, String>, Object> route = routes.get(exchange.getRequestURI().getPath());
        Object result = route == null ? null : route.apply(p);
        byte[] body = result instanceof byte[] ? (byte[]) result
                : result instanceof String ? ((String) result).getBytes(StandardCharsets.UTF_8)
                : result == null ? "not found".getBytes(StandardCharsets.UTF_8) : JSON.toJSONBytes(result);
        if (setCookie != null) exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + setCookie + "; Path=/");
        exchange.getResponseHeaders().add("Content-Type", result instanceof byte[] ? "application/zip"
                : result instanceof String && ((String) result).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(result == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
