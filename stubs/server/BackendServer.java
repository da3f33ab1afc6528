// Stand-in for the app's own backend, which can't be had here: a small HTTP server (JDK only) on
// loopback that answers every address of net.api.ServerUrls from an in-memory store. It prints the
// SMS codes it sends (the SMS gateway's stand-in) and asks its own WeChat Pay stand-in whether an
// order was paid: that one answers unpaid unless a test's own call marks the order paid.
// Start: java stubs/server/BackendServer.java PORT [--publish VERSION]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BackendServer {
    private static final String APP_VERSION = "2.5";
    private static final String WX_APP_ID = "wx-app";
    private static final String WX_MERCHANT_ID = "1900000001";
    private static final String WX_MERCHANT_KEY = "merchant-key-of-the-stand-in";
    private static final String CARD_PRICE = "19.9";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final Map<String, String> orderOwners = new HashMap<>();
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<String> errorLogs = new ArrayList<>();
    /** The WeChat Pay stand-in's record of paid orders. */
    private final Set<String> wxPaidOrders = new HashSet<>();
    private int cardsLeft = 100;
    private int nextUserId = 1001;
    private int nextOrder = 1;
    private String publishedVersion = APP_VERSION;
    private boolean newsOffline;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        addNews("安全生产月：企业安全培训要点", today);
        addNews("特种作业人员考试报名须知", today);
        addNews("消防安全知识十问十答", today);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        if (args.length > 2 && "--publish".equals(args[1])) {
            server.publishVersion(args[2]);
        }
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void publishVersion(String version) {
        publishedVersion = version;
    }

    /** While offline the news service answers a failure status. */
    public synchronized void setNewsOffline(boolean offline) {
        newsOffline = offline;
    }

    public synchronized void setCardsLeft(int cards) {
        cardsLeft = cards;
    }

    /** The last code sent by SMS to this phone, as its owner reads it. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<String> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    /** The WeChat Pay stand-in: the order counts as paid from now on (a test's own call). */
    public synchronized void markPaidByWeChat(String orderNo) {
        wxPaidOrders.add(orderNo);
    }

    private void addNews(String title, String date) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(news.size() + 1));
        item.put("title", title);
        item.put("publish_time", date);
        item.put("pic_path", "");
        news.add(item);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            synchronized (this) {
                if ("/app".equals(path)) {
                    json(exchange, app(params, base));
                } else if ("/safetyapp".equals(path) && "getProductId".equals(params.get("method"))) {
                    json(exchange, ok(mapOf("price", CARD_PRICE)));
                } else if ("/service".equals(path)) {
                    json(exchange, service(params));
                } else if ("/version".equals(path)) {
                    json(exchange, version(base));
                } else if (path.equals("/download/safetyme-" + publishedVersion + ".apk") && !APP_VERSION.equals(publishedVersion)) {
                    send(exchange, 200, "application/vnd.android.package-archive", updatePackage());
                } else if (path.startsWith("/download/") || path.startsWith("/page/") || path.startsWith("/news/")) {
                    String page = page(path, params);
                    if (page == null) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> app(Map<String, String> params, String base) {
        String method = String.valueOf(params.get("method"));
        switch (method) {
            case "getAppMenu": {
                List<Object> menu = new ArrayList<>();
                menu.add(menu("1", "模拟考试", base + "/page/exam?tab=1"));
                menu.add(menu("2", "领取模拟卡", base + "/page/card?tab=2"));
                menu.add(menu("3", "我的", base + "/page/myInfo?tab=3"));
                return ok(menu);
            }
            case "getAppAdvisory": {
                if (newsOffline) {
                    return status("1");
                }
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> item : news) {
                    Map<String, Object> copy = new LinkedHashMap<>(item);
                    copy.put("link_url", base + "/news/" + item.get("id"));
                    items.add(copy);
                }
                return ok(items);
            }
            case "sendCode": {
                String phone = params.get("phone");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return status("1");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": your code is " + code);
                return ok(md5(code));
            }
            case "registerOrLoginUser": {
                String phone = params.get("phone");
                if (phone == null || phone.isEmpty()) {
                    return status("1");
                }
                Map<String, Object> user = findUser("PHONE", phone);
                if (user == null) {
                    user = new LinkedHashMap<>();
                    user.put("USER_ID", String.valueOf(nextUserId++));
                    user.put("PHONE", phone);
                    user.put("VIPSTATUS", "0");
                    user.put("DELETED", "0");
                    user.put("STATUS", "0");
                    users.put((String) user.get("USER_ID"), user);
                }
                String wechatId = params.get("wechatId");
                if (wechatId != null && !wechatId.isEmpty()) {
                    user.put("WECHAT_ID", wechatId);
                    user.put("WECHAT_NAME", params.get("wechatName"));
                    user.put("PIC_PATH", params.get("picPath"));
                }
                return ok(user);
            }
            case "loginUserByWechatId": {
                Map<String, Object> user = findUser("WECHAT_ID", params.get("wechatId"));
                return user == null ? status("1") : ok(user);
            }
            case "ErrorLog": {
                String log = params.get("code") + " " + params.get("errorUrl");
                errorLogs.add(log);
                System.out.println("error log: " + log);
                return status("0");
            }
            default:
                return status("-1");
        }
    }

    private Map<String, Object> service(Map<String, String> params) {
        Map<String, Object> user = users.get(params.get("openId"));
        if ("buyMonthCard".equals(params.get("method"))) {
            if (user == null) {
                return status("4");
            }
            if (user.get("PHONE") == null || "".equals(user.get("PHONE"))) {
                return status("3");
            }
            if (cardsLeft <= 0) {
                return status("1");
            }
            String orderNo = "SM" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextOrder++);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderNo", orderNo);
            order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            order.put("phone", user.get("PHONE"));
            order.put("num", "1");
            order.put("price", CARD_PRICE);
            order.put("totalPrice", CARD_PRICE);
            order.put("WX", wxPayRequest(orderNo));
            orders.put(orderNo, order);
            orderOwners.put(orderNo, (String) user.get("USER_ID"));
            return ok(order);
        }
        if ("notifyUrl".equals(params.get("method"))) {
            String orderNo = params.get("orderNo");
            if (user == null || !user.get("USER_ID").equals(orderOwners.get(orderNo)) || !wxPaidOrders.contains(orderNo)) {
                return status("-1");
            }
            if (orders.remove(orderNo) != null) {
                cardsLeft--;
            }
            user.put("VIPSTATUS", "1");
            return status("0");
        }
        return status("-1");
    }

    /** The request the app hands to WeChat Pay, signed with the merchant key (MD5 over the sorted fields). */
    private Map<String, Object> wxPayRequest(String orderNo) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("partnerid", WX_MERCHANT_ID);
        // The prepay id is made up locally here, whereas real WeChat Pay issues it from its
        // unified-order call.
        fields.put("prepayid", "wx" + md5(orderNo + random.nextLong()).substring(0, 24));
        fields.put("noncestr", md5(String.valueOf(random.nextLong())));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        signed.append("key=").append(WX_MERCHANT_KEY);
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("appId", fields.get("appid"));
        pay.put("partnerId", fields.get("partnerid"));
        pay.put("prepayId", fields.get("prepayid"));
        pay.put("nonceStr", fields.get("noncestr"));
        pay.put("timeStamp", fields.get("timestamp"));
        pay.put("packageValue", fields.get("package"));
        pay.put("sign", md5(signed.toString()).toUpperCase());
        return pay;
    }

    private Map<String, Object> version(String base) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("productName", "安全考试通");
        info.put("version", publishedVersion);
        info.put("pubDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        info.put("mustUpdate", "0");
        info.put("updateContent", "修复已知问题;优化模拟考试体验");
        info.put("url", base + "/download/safetyme-" + publishedVersion + ".apk");
        Map<String, Object> result = status("0");
        result.put("INFO", info);
        return result;
    }

    private byte[] updatePackage() {
        byte[] line = ("safetyme update package " + publishedVersion + "\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < 64 * 1024) {
            out.write(line, 0, line.length);
        }
        return out.toByteArray();
    }

    private String page(String path, Map<String, String> params) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/news/")) {
            for (Map<String, Object> item : news) {
                if (item.get("id").equals(name)) {
                    return html((String) item.get("title"), "<p>" + item.get("publish_time") + "</p>");
                }
            }
            return null;
        }
        if ("registor_protocol.html".equals(name)) {
            return html("用户协议", "<p>使用安全考试通即表示您同意本协议。</p>");
        }
        if ("private_policy.html".equals(name)) {
            return html("隐私政策", "<p>我们仅为登录和考试记录使用您的手机号。</p>");
        }
        Map<String, Object> user = users.get(params.get("openId"));
        String who = user == null ? "未登录" : user.get("PHONE") + (("1".equals(user.get("VIPSTATUS"))) ? " 月卡会员" : " 普通用户");
        switch (name) {
            case "exam":
                return html("模拟考试", "<p>" + who + "</p>"
                        + "<button onclick=\"findjsi.questionTwentyClick()\">20题练习</button>"
                        + "<a href=\"/page/question?openId=" + params.get("openId") + "\">开始考试</a>"
                        + "<button onclick=\"findjsi.getExamScores()\">查看成绩</button>");
            case "question":
                return html("答题", "<p>第1题：发现火情应首先拨打哪个电话？</p><p>A. 119 B. 110</p>");
            case "card":
                return html("领取模拟卡", "<p>" + who + "</p><p id=\"card\"></p>"
                        + "<button onclick=\"findjsi.getFreeCardClick()\">免费领卡</button>"
                        + "<button onclick=\"findjsi.toBuyMonthCardClick()\">购买月卡</button>"
                        + "<button onclick=\"findjsi.ToAppLoginView()\">登录</button>");
            case "myInfo":
                return html("我的", "<p>" + who + "</p><a href=\"/page/myExamCard1?openId=" + params.get("openId") + "\">我的模拟卡</a>");
            case "myExamCard1":
                return html("我的模拟卡", "<p>" + who + "</p>");
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function lingka(){var c=document.getElementById('card');if(c){c.innerText='已领取免费模拟卡';}}</script>"
                + "</head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private Map<String, Object> findUser(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, Object> user : users.values()) {
            if (value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> menu(String order, String name, String url) {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("ID", order);
        menu.put("NAME", name);
        menu.put("ORDER", order);
        menu.put("URL", url);
        menu.put("PIC_PATH", "");
        menu.put("SELECT_PIC_PATH", "");
        menu.put("TOP_ID", "0");
        menu.put("DELETED", "0");
        menu.put("SUBMENU", Collections.emptyList());
        return menu;
    }

    private static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> status(String status) {
        return mapOf("STATUS", status);
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> answer = status("0");
        answer.put("result", result);
        return answer;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        StringBuilder out = new StringBuilder();
        toJson(value, out);
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void toJson(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                toJson(String.valueOf(entry.getKey()), out);
                out.append(':');
                toJson(entry.getValue(), out);
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                toJson(item, out);
                sep = ",";
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
