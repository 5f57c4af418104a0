/*
 * A small stand-in for the app's real shop server, which can't be had. A plain HTTP server on
 * loopback answering the app's POST /api.php?mod=M&extra=E requests (signed form fields, JSON
 * answers computed from the in-memory ShopData) and GET of the pictures as small PNGs.
 * Start by hand: java com.renvirel.stub.ShopServer [port]  (8080 by default).
 */
package com.renvirel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.renvirel.stub.ShopData.cents;
import static com.renvirel.stub.ShopData.money;

public class ShopServer {
    /** The HMAC-SHA1 key the app's HmacSha1Utils signs int_client with. */
    public static final String KEY = "renvirel-client-key";
    public static final int PAGE_SIZE = 10;
    static final long SHIPPING = 1000;   // cents, charged when the cart is not empty
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Set<String> NEED_USER = Set.of("user/get_user_info", "user/edit_user_info", "user/edit_password",
            "cart/index", "cart/add_cart", "cart/del_item", "cart/get_item_info",
            "order/insert_order", "order/order_list", "order/cancel");

    public final ShopData data = new ShopData();
    private final HttpServer http;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private int nextOrder = 100001;

    private ShopServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop stand-in at " + server.baseUrl() + "; accounts " + ShopData.WHOLESALE + " (audited) and "
                + ShopData.PENDING + " (not audited), password " + ShopData.PASSWORD);
        Thread.currentThread().join();
    }

    /** Base64 of HMAC-SHA1(int_client) under KEY: what str_server must be. */
    public static String sign(String intClient) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(intClient.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && data.pictures.containsKey(path)) {
                send(ex, 200, "image/png", pngs.computeIfAbsent(path, this::png));
            } else if (ex.getRequestMethod().equals("POST") && path.equals("/api.php")) {
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer;
                synchronized (data) {
                    answer = answer(query.get("mod") + "/" + query.get("extra"), f);
                }
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", fail(500, "Server error: " + e).toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private byte[] png(String path) {
        int[] spec = data.pictures.get(path);
        BufferedImage img = new BufferedImage(spec[1], spec[2], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(spec[0]));
        g.fillRect(0, 0, spec[1], spec[2]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static JSONObject ok(String info) {
        return new JSONObject().fluentPut("status", 200).fluentPut("info", info);
    }

    private static JSONObject fail(int status, String info) {
        return new JSONObject().fluentPut("status", status).fluentPut("info", info);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static <T> List<T> page(List<T> all, String page) {
        int from = (Math.max(1, number(page, 1)) - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private JSONObject answer(String api, Map<String, String> f) {
        String t = f.get("int_client"), s = f.get("str_server");
        if (t == null || s == null || !MessageDigest.isEqual(sign(t).getBytes(StandardCharsets.UTF_8), s.getBytes(StandardCharsets.UTF_8)))
            return fail(401, "Bad request signature");
        String email = data.emailOf(f.get("auth"));
        if (email == null && NEED_USER.contains(api))
            return fail(300, "Please log in");
        switch (api) {
            case "user/login": return login(f);
            case "user/reg": return register(f);
            case "user/get_user_info": return ok("").fluentPut("data", data.user(email));
            case "user/edit_user_info": return editUser(email, f);
            case "user/edit_password": return editPassword(email, f);
            case "item/get_reg_tips": return ok("").fluentPut("data", data.regTips);
            case "index/banner": return ok("").fluentPut("data", new JSONObject().fluentPut("pic_list", data.banners));
            case "item/get_item_cat": return ok("").fluentPut("data", data.categories);
            case "item/get_item_data": return products(f);
            case "item/item_detail": return detail(f);
            case "cart/index": return cart(email);
            case "cart/add_cart": return addToCart(email, f);
            case "cart/del_item": return data.cart(email).removeIf(l -> l.key().equals(f.get("item_id") + "_" + f.get("sku_1") + "_" + f.get("sku_2")))
                    ? ok("Removed from the cart") : fail(404, "That item is not in the cart");
            case "cart/get_item_info": return itemInfo(f);
            case "order/insert_order": return insertOrder(email);
            case "order/order_list": return orderList(email, f);
            case "order/cancel": return cancel(email, f);
            case "page/index": {
                String html = data.pages.get(number(f.get("page_id"), -1));
                return html == null ? fail(404, "No such page") : ok("").fluentPut("content_data", html);
            }
            case "page/subscribe": {
                String mail = f.getOrDefault("email", "").trim();
                if (!EMAIL.matcher(mail).matches()) return fail(400, "Please enter a valid e-mail address");
                if (!data.subscribers.contains(mail.toLowerCase())) data.subscribers.add(mail.toLowerCase());
                return ok("Thank you for subscribing");
            }
            default: return fail(404, "Unknown request " + api);
        }
    }

    private JSONObject login(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        if (email.isEmpty() || !data.passwordIs(email, f.getOrDefault("password", "")))
            return fail(400, "Wrong e-mail or password");
        return ok("Welcome back").fluentPut("auth", data.issueToken(email));
    }

    private JSONObject register(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        if (!EMAIL.matcher(email).matches() || blank(f.get("password")))
            return fail(400, "A valid e-mail and a password are needed");
        if (data.user(email) != null)
            return fail(400, "The e-mail " + email + " is already taken");
        JSONObject user = data.addUser(email, f.get("password"), "0", f.get("first_name"), f.get("last_name"),
                f.get("company"), f.get("tel"), f.get("address"), f.get("zip_code"));
        return ok("Registered").fluentPut("data", user).fluentPut("auth", data.issueToken(email));
    }

    private JSONObject editUser(String email, Map<String, String> f) {
        JSONObject user = data.user(email);
        for (String key : new String[]{"first_name", "last_name", "company", "tel", "address", "zip_code"})
            if (f.containsKey(key)) user.put(key, f.get(key));
        return ok("Saved").fluentPut("data", user);
    }

    private JSONObject editPassword(String email, Map<String, String> f) {
        if (blank(f.get("password"))) return fail(400, "The password cannot be empty");
        data.passwords.put(email, f.get("password"));
        data.tokens.values().removeIf(email::equals);
        return ok("Password changed").fluentPut("auth", data.issueToken(email));
    }

    /** cid2 (else cid) picks a category and all below it; kwd matches titles; newest first. */
    private JSONObject products(Map<String, String> f) {
        String cid = blank(f.get("cid2")) ? f.get("cid") : f.get("cid2");
        String kwd = blank(f.get("kwd")) ? null : f.get("kwd").trim().toLowerCase();
        JSONObject cat = blank(cid) || cid.equals("0") ? null : data.category(cid);
        if (cat == null && !blank(cid) && !cid.equals("0")) return fail(404, "No such category");
        List<JSONObject> all = new ArrayList<>(data.products);
        Collections.reverse(all);
        all = all.stream().filter(p -> cat == null || data.inCategory(p, cid))
                .filter(p -> kwd == null || p.getString("title").toLowerCase().contains(kwd)).collect(Collectors.toList());
        return ok("").fluentPut("data", new JSONObject().fluentPut("total", String.valueOf(all.size()))
                .fluentPut("cat", cat).fluentPut("list", page(all, f.get("page"))));
    }

    /** One size entry per SKU (so a product in two colours lists each size twice). */
    private JSONArray sizes(List<JSONObject> skus) {
        JSONArray sizes = new JSONArray();
        List<String> order = new ArrayList<>(data.sizes.keySet());
        for (JSONObject s : skus)
            sizes.add(new JSONObject().fluentPut("sku_id", s.getString("sku_2")).fluentPut("name", data.sizes.get(s.getString("sku_2")))
                    .fluentPut("level", String.valueOf(order.indexOf(s.getString("sku_2")) + 1)));
        return sizes;
    }

    private static List<JSONObject> skus(JSONObject product, String colour) {
        return product.getJSONArray("sku").stream().map(o -> (JSONObject) o)
                .filter(s -> colour == null || s.getString("sku_1").equals(colour)).collect(Collectors.toList());
    }

    private JSONObject detail(Map<String, String> f) {
        JSONObject p = data.product(String.valueOf(f.get("sku")), "sku_id");
        if (p == null) return fail(404, "No such product");
        String id = p.getString("item_id");
        JSONArray sizes = sizes(skus(p, null));
        JSONObject item = new JSONObject().fluentPut("main", p).fluentPut("sku", p.getJSONArray("sku")).fluentPut("size", sizes)
                .fluentPut("detail", new JSONObject().fluentPut("item_id", id).fluentPut("des", p.getString("des"))
                        .fluentPut("content", data.content.get(id)));
        return ok("").fluentPut("item_data", item).fluentPut("size", sizes)
                .fluentPut("current_cat", data.category(data.productCat.get(id)));
    }

    /** The product with the SKUs (and sizes) of the cart line's colour, for editing the line. */
    private JSONObject itemInfo(Map<String, String> f) {
        JSONObject p = data.product(String.valueOf(f.get("item_id")), "item_id");
        List<JSONObject> skus = p == null ? List.of() : skus(p, f.get("sku_1"));
        if (skus.isEmpty()) return fail(404, "No such product");
        return ok("").fluentPut("data", new JSONObject().fluentPut("main", p).fluentPut("sku", skus).fluentPut("size", sizes(skus)));
    }

    private JSONObject addToCart(String email, Map<String, String> f) {
        JSONObject sku = data.sku(f.get("item_id"), f.get("sku_1"), f.get("sku_2"));
        int num = number(f.get("num"), 0);
        if (sku == null) return fail(404, "No such product variant");
        if (num < 1) return fail(400, "The quantity must be at least 1");
        List<ShopData.Line> cart = data.cart(email);
        int at = cart.size();
        if (!blank(f.get("old_cart_item"))) {
            at = cart.stream().map(ShopData.Line::key).collect(Collectors.toList()).indexOf(f.get("old_cart_item"));
            if (at < 0) return fail(404, "That item is not in the cart");
            cart.remove(at);
        }
        String key = f.get("item_id") + "_" + f.get("sku_1") + "_" + f.get("sku_2");
        for (ShopData.Line l : cart)
            if (l.key().equals(key)) {
                l.num += num;
                return ok("Added to the cart");
            }
        cart.add(at, new ShopData.Line(f.get("item_id"), f.get("sku_1"), f.get("sku_2"), num));
        return ok("Added to the cart");
    }

    /** A cart line as CartBean: the product, the SKU's colour and size names, and sku{num, xiaoji}. */
    private JSONObject cartLine(ShopData.Line l) {
        JSONObject p = data.product(l.item_id, "item_id");
        JSONObject sku = new JSONObject(new HashMap<>(data.sku(l.item_id, l.sku_1, l.sku_2)));
        sku.fluentPut("num", String.valueOf(l.num)).fluentPut("xiaoji", money(cents(sku.getString("price")) * l.num))
                .fluentPut("sku_1_name", data.colours.get(l.sku_1));
        JSONObject line = new JSONObject().fluentPut("sku", sku).fluentPut("num", String.valueOf(l.num))
                .fluentPut("sku_1_name", data.colours.get(l.sku_1)).fluentPut("sku_2_name", data.sizes.get(l.sku_2))
                .fluentPut("price", sku.getString("price")).fluentPut("rec", "1");
        for (String key : new String[]{"item_id", "cid_1", "cid_2", "title", "pic", "des", "in_date", "mod_date"})
            line.put(key, p.getString(key));
        return line;
    }

    private JSONObject cart(String email) {
        JSONArray lines = new JSONArray();
        long money = 0;
        int pieces = 0;
        for (ShopData.Line l : data.cart(email)) {
            JSONObject line = cartLine(l);
            lines.add(line);
            money += cents(line.getJSONObject("sku").getString("xiaoji"));
            pieces += l.num;
        }
        long shipping = lines.isEmpty() ? 0 : SHIPPING;
        return ok("").fluentPut("item_data", lines).fluentPut("cart_total", String.valueOf(lines.size()))
                .fluentPut("cart_item_total", String.valueOf(pieces)).fluentPut("cart_total_money", money(money))
                .fluentPut("yunfei", money(shipping)).fluentPut("total", money(money + shipping));
    }

    private JSONObject insertOrder(String email) {
        List<ShopData.Line> cart = data.cart(email);
        if (cart.isEmpty()) return fail(400, "Your cart is empty");
        JSONObject sums = cart(email), user = data.user(email);
        String id = String.valueOf(nextOrder++), now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String name = user.getString("first_name") + " " + user.getString("last_name");
        JSONArray items = new JSONArray();
        for (Object o : sums.getJSONArray("item_data")) {
            JSONObject line = (JSONObject) o, main = new JSONObject().fluentPut("special_size", "");
            for (String key : new String[]{"item_id", "title", "pic", "price", "cid_1", "sku_1_name", "sku_2_name", "in_date"})
                main.put(key, line.getString(key));
            items.add(new JSONObject().fluentPut("order_id", id).fluentPut("item_id", line.getString("item_id"))
                    .fluentPut("num", line.getString("num")).fluentPut("price", line.getString("price"))
                    .fluentPut("yunfei", "0.00").fluentPut("item_main", main));
        }
        data.orders(email).add(new JSONObject().fluentPut("order_id", id).fluentPut("status", "100")
                .fluentPut("price", sums.getString("cart_total_money")).fluentPut("yunfei", sums.getString("yunfei"))
                .fluentPut("total_price", sums.getString("total")).fluentPut("in_date", now).fluentPut("pay_date", "")
                .fluentPut("item", items)
                .fluentPut("buyer", new JSONObject().fluentPut("username", name).fluentPut("phone", user.getString("tel"))
                        .fluentPut("email", user.getString("email_address")))
                .fluentPut("detail", new JSONObject().fluentPut("order_id", id).fluentPut("first_name", user.getString("first_name"))
                        .fluentPut("last_name", user.getString("last_name")).fluentPut("contact", name)
                        .fluentPut("phone", user.getString("tel")).fluentPut("address", user.getString("address"))
                        .fluentPut("zip_code", user.getString("zip_code"))));
        cart.clear();
        return ok("Order " + id + " placed").fluentPut("data", id);
    }

    private JSONObject orderList(String email, Map<String, String> f) {
        List<JSONObject> all = new ArrayList<>(data.orders(email));
        Collections.reverse(all);
        return ok("").fluentPut("order_data", new JSONObject().fluentPut("total", String.valueOf(all.size()))
                .fluentPut("list", page(all, f.get("page"))));
    }

    private JSONObject cancel(String email, Map<String, String> f) {
        for (JSONObject order : data.orders(email))
            if (order.getString("order_id").equals(f.get("order_id"))) {
                if (!order.getString("status").equals("100")) return fail(400, "Only an unpaid order can be cancelled");
                order.put("status", "90");
                return ok("Order cancelled");
            }
        return fail(404, "No such order");
    }
}
