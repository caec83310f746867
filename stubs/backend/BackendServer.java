// Stand-in for the app's backend (a service, not rebuilt): a loopback HTTP server keeping accounts, feedback, uploads, VIP goods, the VIP card and orders in memory.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * Every reply to an api call is the JSON {code, msg, obj} with 200 for success. More endpoints are
 * added, or these replaced, with {@link #handle}.
 */
public class BackendServer {

    /** One endpoint: the call's form fields and files in, the reply out. */
    public interface Endpoint {
        Reply handle(Call call) throws IOException;
    }

    public static final class Call {
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Uploaded files by their file names. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Call(String path) {
            this.path = path;
        }

        /** A form field, "" when absent. */
        public String field(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** {code, msg, obj}; a null obj is left out. */
        public static Reply json(int code, String msg, Object obj) {
            return json(code, msg, obj, Collections.emptyMap());
        }

        /** {code, msg, obj} and more fields beside them. */
        public static Reply json(int code, String msg, Object obj, Map<String, Object> more) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("msg", msg);
            if (obj != null) reply.put("obj", obj);
            reply.putAll(more);
            return new Reply(200, "application/json;charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply page(String html) {
            return new Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** A bare HTTP status with no body, e.g. 500 for a failing server. */
        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** An account as the app's User model reads it; the password digest is never sent. */
    static final class Account {
        String id;
        String username;
        String nickName;
        int isVip;
        String loginType;
        transient String pwd;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> goods = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> coupons = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> activity = new ConcurrentHashMap<>();
    private final PaymentService payments = new PaymentService();
    private final AtomicInteger ids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** Listens on the loopback address; port 0 takes a free one. */
    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        handle("api/vip/queryVipCardConfig", this::vipCardConfig);
        PICTURES.forEach((path, picture) -> handle(path, call -> new Reply(200, "application/octet-stream", picture)));
        handle("api/getPolicyInfo", this::policyInfo);
        handle("api/doRegister", this::register);
        handle("api/dologin", this::login);
        handle("api/updatePsw", this::updatePassword);
        handle("api/saveContact", this::saveContact);
        handle("api/upload", this::upload);
        handle("sms/sendcode.action", this::sendSmsCode);
        handle("api/vip/queryVipPriceConfig", call -> Reply.json(200, "成功", goods));
        handle("api/vip/queryActivityConfig", this::activityConfig);
        handle("api/vip/createOrder", this::createOrder);
        handle("api/getUserInfo", this::userInfo);
        goods.add(map("productKey", "vip_month", "accName", "月度会员", "productPrice", "18", "productOriginalPrice", "30",
                "paperWork", "", "zPrice", "12", "zPaperWork", "", "isSelect", 0));
        goods.add(map("productKey", "vip_year", "accName", "年度会员", "productPrice", "68", "productOriginalPrice", "128",
                "paperWork", "超值推荐", "zPrice", "48", "zPaperWork", "限时立减20元", "isSelect", 1));
        goods.add(map("productKey", "vip_forever", "accName", "永久会员", "productPrice", "98", "productOriginalPrice", "198",
                "paperWork", "", "zPrice", "78", "zPaperWork", "", "isSelect", 0));
        // A sale of type 2 runs in rounds of saleCycle minutes.
        activity.putAll(map("activeId", "1", "activeType", 2, "activeName", "限时特惠", "vipKey", "vip_year", "state", 1,
                "saleCycle", 30, "newUserTime", 0, "activityDeadline", 0, "saleBanner", getUrl() + "files/sale_banner.png", "backgroundUrl", getUrl() + "files/sale_background.png",
                "imageUrl", getUrl() + "files/sale_countdown.png"));
        coupons.add(map("vipType", "vip_year", "cDown", 30, "price", "10", "retUrl", "", "retContent", "年度会员立减10元"));
        http.start();
    }

    /** The base URL, ending in a slash. */
    public String getUrl() {
        return "http://" + host() + ":" + http.getAddress().getPort() + "/";
    }

    /** Adds an endpoint at path (no leading slash), or replaces the one there. */
    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** For an OkHttp client: sends every request, whatever its host, to this server. */
    public Interceptor interceptor() {
        return chain -> {
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme("http").host(host()).port(http.getAddress().getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        };
    }

    /** The feedback received, each with the fields it was sent with. */
    public List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** The VIP goods listed, as maps of VipGoodsModel's fields; tests may change them. */
    public List<Map<String, Object>> goods() {
        return goods;
    }

    /** The sale's config (ActivityConfigModel's fields); empty means no sale. Tests may change it. */
    public Map<String, Object> activity() {
        return activity;
    }

    /** The coupons handed out with the sale's config (CouponModel's fields); tests may change them. */
    public List<Map<String, Object>> coupons() {
        return coupons;
    }

    /** The orders made, each with orderNo, username, productKey, price and payType. */
    public List<Map<String, String>> getOrders() {
        return new ArrayList<>(orders);
    }

    /** What the payment service would report once the user paid: only a test calls this. */
    public void markPaid(String orderNo) {
        payments.markPaid(orderNo);
    }

    public void stop() {
        http.stop(0);
    }

    private static String host() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private Reply policyInfo(Call call) {
        String app = call.field("umengid");
        if (app.isEmpty()) return Reply.json(0, "缺少应用标识", null);
        String pageUrl = app + "/privacy.html";
        pages.put(pageUrl, "<html><body><h3>隐私政策</h3><p>" + app + "</p></body></html>");
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("pageUrl", pageUrl);
        obj.put("id", 1);
        return Reply.json(200, "成功", obj);
    }

    private static final String VIP_CARD = "vip_card.png";

    /** The VIP card offered to non-members: the address of a picture this server serves. */
    private Reply vipCardConfig(Call call) {
        if (call.field("key").isEmpty()) return Reply.json(0, "缺少应用标识", null);
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("imageUrl", getUrl() + "files/" + VIP_CARD);
        return Reply.json(200, "成功", obj);
    }

    /** The home page's four pictures, at the top of the server, each in its own colour. */
    private static final String[] HOME_PICTURES = {"740d8887298a4b969d5ab01d862cd5fc.jpg", "73e89b8fdf664f6cb98bc8e22dc7c03a.jpg",
            "80d0b461e6844f37afd8a20d06ecbf31.jpg", "f261eff0555a4d04883f9f827680a891.jpg"};

    /** The pictures every server offers, by path; drawn once, as they are the same for all. */
    private static final Map<String, byte[]> PICTURES = new LinkedHashMap<>();

    static {
        PICTURES.put("files/" + VIP_CARD, picture(600, 800, 0xD64545, "png"));
        // The sale's pictures: a banner, the page's top and the countdown strip, dark under its white text.
        PICTURES.put("files/sale_banner.png", picture(1080, 240, 0xF0A030, "png"));
        PICTURES.put("files/sale_background.png", picture(1080, 480, 0xF3D1BE, "png"));
        PICTURES.put("files/sale_countdown.png", picture(1080, 120, 0x8B1E1E, "png"));
        int[] colours = {0x4A7FC1, 0x5BA35B, 0xE0A030, 0x8E5BB5};
        for (int i = 0; i < HOME_PICTURES.length; i++) PICTURES.put(HOME_PICTURES[i], picture(600, 800, colours[i], "jpg"));
    }

    /** A plain picture of one colour in the given format (png, jpg). */
    private static byte[] picture(int width, int height, int rgb, String format) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) picture.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Reply register(Call call) {
        String username = call.field("username");
        if (username.isEmpty() || call.field("pwd").isEmpty()) return Reply.json(0, "账号或密码为空", null);
        Account account = new Account();
        account.id = String.valueOf(ids.incrementAndGet());
        account.username = username;
        account.nickName = call.field("nickName").isEmpty() ? username : call.field("nickName");
        account.loginType = call.field("loginType").isEmpty() ? "1" : call.field("loginType");
        account.pwd = call.field("pwd");
        if (accounts.putIfAbsent(username, account) != null) return Reply.json(1, "账号已存在", null);
        return Reply.json(200, "注册成功", account);
    }

    private Reply login(Call call) {
        Account account = accounts.get(call.field("username"));
        if (account == null) return Reply.json(2, "账号不存在", null);
        if (!account.pwd.equals(call.field("pwd"))) return Reply.json(3, "密码错误", null);
        return Reply.json(200, "登录成功", account);
    }

    private Reply updatePassword(Call call) {
        Account account = accounts.get(call.field("username"));
        if (account == null) return Reply.json(2, "账号不存在", null);
        if (!account.pwd.equals(call.field("oldPsw"))) return Reply.json(3, "原密码错误", null);
        if (call.field("newPsw").isEmpty()) return Reply.json(0, "新密码为空", null);
        account.pwd = call.field("newPsw");
        return Reply.json(200, "修改成功", account);
    }

    private Reply saveContact(Call call) {
        if (call.field("content").isEmpty() || call.field("contact").isEmpty()) return Reply.json(0, "内容或联系方式为空", null);
        feedback.add(new LinkedHashMap<>(call.form));
        return Reply.json(200, "提交成功", null);
    }

    /** Keeps each file under a new name and answers with the URLs it is served at. */
    private Reply upload(Call call) {
        if (call.files.isEmpty()) return Reply.json(0, "没有文件", null);
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
            String name = ids.incrementAndGet() + "_" + file.getKey();
            uploads.put(name, file.getValue());
            urls.add(getUrl() + "files/" + name);
        }
        return Reply.json(200, "上传成功", urls);
    }

    /** The SMS service: a new code of codeLen digits (4 by default) for the mobile, sent back as obj. */
    private Reply sendSmsCode(Call call) {
        for (String header : new String[]{"AppKey", "Nonce", "CurTime", "CheckSum"}) {
            if (!call.headers.containsKey(header.toLowerCase())) return Reply.json(414, "缺少" + header, null);
        }
        String mobile = call.field("mobile");
        if (!mobile.matches("1\\d{10}")) return Reply.json(414, "手机号码有误", null);
        int length = call.field("codeLen").isEmpty() ? 4 : Integer.parseInt(call.field("codeLen"));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        return Reply.json(200, "发送成功", code.toString());
    }

    private Reply activityConfig(Call call) {
        if (call.field("key").isEmpty()) return Reply.json(0, "缺少应用标识", null);
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("couponList", new ArrayList<>(coupons));
        return Reply.json(200, "成功", activity.isEmpty() ? null : new LinkedHashMap<>(activity), more);
    }

    /** An order of a listed goods, paid through the payment service's cashier page, whose URL is the reply. */
    private Reply createOrder(Call call) {
        String username = call.field("username");
        if (!accounts.containsKey(username)) return Reply.json(2, "账号不存在", null);
        boolean listed = false;
        synchronized (goods) {
            for (Map<String, Object> item : goods) listed |= item.get("productKey").equals(call.field("productKey"));
        }
        if (!listed) return Reply.json(0, "商品不存在", null);
        String price = call.field("price");
        if (!price.matches("\\d+(\\.\\d{1,2})?")) return Reply.json(0, "价格有误", null);
        String payType = call.field("payType");
        if (!payType.equals("wxpay") && !payType.equals("alipay")) return Reply.json(0, "支付方式有误", null);
        String orderNo = "VIP" + ids.incrementAndGet();
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderNo", orderNo);
        order.put("username", username);
        order.put("productKey", call.field("productKey"));
        order.put("price", price);
        order.put("payType", payType);
        orders.add(order);
        String pageUrl = "pay/" + orderNo + ".html";
        pages.put(pageUrl, payments.cashierPage(orderNo, price, payType));
        return Reply.json(200, "下单成功", getUrl() + "m/" + pageUrl);
    }

    /** The account again; one of its orders that the payment service reports paid makes it a member. */
    private Reply userInfo(Call call) {
        Account account = accounts.get(call.field("username"));
        if (account == null) return Reply.json(2, "账号不存在", null);
        if (!account.pwd.equals(call.field("pwd"))) return Reply.json(3, "密码错误", null);
        synchronized (orders) {
            for (Map<String, String> order : orders) {
                if (order.get("username").equals(account.username) && payments.isPaid(order.get("orderNo"))) account.isVip = 1;
            }
        }
        return Reply.json(200, "成功", account);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Call call = new Call(path);
        exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
        readForm(exchange.getRequestURI().getRawQuery(), call);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = call.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) readMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        else readForm(new String(body, StandardCharsets.UTF_8), call);

        Endpoint endpoint = endpoints.get(path);
        Reply reply;
        if (endpoint != null) reply = endpoint.handle(call);
        else if (path.startsWith("m/") && pages.containsKey(path.substring(2))) reply = Reply.page(pages.get(path.substring(2)));
        else if (path.startsWith("files/") && uploads.containsKey(path.substring(6))) reply = new Reply(200, "application/octet-stream", uploads.get(path.substring(6)));
        else reply = Reply.status(404);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void readForm(String text, Call call) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            call.form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Latin-1 keeps every byte as one char, so file contents pass through unchanged. */
    private static void readMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            if (fileName.find()) call.files.put(fileName.group(1), content);
            else if (name.find()) call.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }
}
