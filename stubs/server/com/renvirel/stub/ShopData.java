/*
 * Part of a small stand-in for the app's real shop server, which can't be had: the server's state,
 * kept in memory and seeded at start with a small catalogue (categories, products with SKUs, sizes
 * and pictures), two accounts, the info pages, the banner and the reg tips text. The synchronized
 * methods are also the hooks a test may call to check that state.
 */
package com.renvirel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShopData {
    public static final String WHOLESALE = "wholesale@example.com", PENDING = "pending@example.com", PASSWORD = "secret123";

    /** One cart line: a product's SKU (colour sku_1, size sku_2) and how many. */
    public static final class Line {
        public final String item_id, sku_1, sku_2;
        public int num;

        Line(String item_id, String sku_1, String sku_2, int num) {
            this.item_id = item_id; this.sku_1 = sku_1; this.sku_2 = sku_2; this.num = num;
        }

        /** The form old_cart_item names a line in: "item_sku1_sku2". */
        public String key() {
            return item_id + "_" + sku_1 + "_" + sku_2;
        }
    }

    public final List<JSONObject> categories = new ArrayList<>();     // CategoryBean fields
    public final List<JSONObject> products = new ArrayList<>();       // ProductBean fields + "sku", oldest first
    final Map<String, String> productCat = new HashMap<>();          // item_id -> cid it sits in (any level)
    final Map<String, String> content = new HashMap<>();             // item_id -> detail HTML
    final Map<String, String> colours = new LinkedHashMap<>(), sizes = new LinkedHashMap<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();     // lower-case e-mail -> UserBean fields
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();              // auth -> e-mail
    final Map<String, List<Line>> carts = new HashMap<>();
    final Map<String, List<JSONObject>> orders = new HashMap<>();    // OrderBean fields, oldest first
    final List<String> subscribers = new ArrayList<>();
    final List<JSONObject> banners = new ArrayList<>();              // AdBean fields
    final Map<Integer, String> pages = new HashMap<>();              // page_id -> HTML
    final Map<String, int[]> pictures = new HashMap<>();             // path -> {rgb, width, height}
    final String regTips = "Your wholesale account is waiting for our review. Once it is audited you can "
            + "see wholesale prices and place orders. Questions? Write to service@example.com.";

    ShopData() {
        String[][] cats = {{"4", "0", "Women"}, {"5", "0", "Men"}, {"8", "0", "Accessories"},
                {"35", "4", "Dresses"}, {"36", "4", "Tops"}, {"37", "5", "Shirts"}, {"38", "5", "Jackets"},
                {"40", "8", "Scarves"}, {"41", "8", "Belts"}, {"42", "8", "Hats"}, {"50", "35", "Evening Dresses"}};
        for (String[] c : cats) {
            String level = c[1].equals("0") ? "1" : category(c[1]).getString("pid").equals("0") ? "2" : "3";
            categories.add(new JSONObject().fluentPut("cid", c[0]).fluentPut("pid", c[1]).fluentPut("name", c[2])
                    .fluentPut("cname", c[2]).fluentPut("level", level).fluentPut("sort", String.valueOf(categories.size())));
        }
        String[] colourNames = {"Black", "White", "Red", "Navy"};
        for (int i = 0; i < colourNames.length; i++) colours.put("0" + (i + 1), colourNames[i]);
        sizes.put("201", "S"); sizes.put("202", "M"); sizes.put("203", "L"); sizes.put("204", "XL"); sizes.put("300", "One Size");

        String[] leaves = {"35", "36", "35", "50", "37", "38", "35", "40", "41", "42"};
        Map<String, String> nouns = Map.of("35", "Dress", "36", "Blouse", "50", "Gown", "37", "Shirt",
                "38", "Jacket", "40", "Scarf", "41", "Belt", "42", "Hat");
        String[] adjectives = {"Classic", "Floral", "Linen", "Velvet", "Striped", "Cotton", "Silk", "Denim",
                "Woven", "Printed", "Pleated", "Knitted", "Satin", "Checked", "Vintage"};
        for (int i = 0; i < 30; i++) {
            String id = String.valueOf(1001 + i), leaf = leaves[i % leaves.length];
            String level2 = category(leaf).getString("level").equals("3") ? category(leaf).getString("pid") : leaf;
            String root = category(level2).getString("pid");
            long price = 1500 + (i * 1725L) % 8000;                          // cents, steps of 0.25
            List<String> cols = i % 2 == 0 ? List.of(colourKey(i), colourKey(i + 2)) : List.of(colourKey(i));
            List<String> szs = root.equals("8") ? List.of("300")
                    : i % 3 == 0 ? List.of("201", "202", "203", "204") : List.of("201", "202", "203");
            String pic = picture("/pic/p" + id + ".png", 240, 320), min = picture("/pic/p" + id + "s.png", 120, 160);
            JSONArray skus = new JSONArray();
            for (String c : cols)
                for (String s : szs)
                    skus.add(new JSONObject().fluentPut("item_id", id).fluentPut("sku_id", id + c + s)
                            .fluentPut("sku_1", c).fluentPut("sku_2", s).fluentPut("cid_1", root).fluentPut("cid_2", level2)
                            .fluentPut("price", money(price)).fluentPut("stock", String.valueOf(5 + (i * 7 + skus.size()) % 20))
                            .fluentPut("num", "0").fluentPut("pic", pic));
            String date = String.format("2024-%02d-%02d 10:00:00", 1 + i / 28, 1 + i % 28);
            StringBuilder colourList = new StringBuilder();
            for (String c : cols) colourList.append(colourList.length() == 0 ? "" : ", ").append(colours.get(c));
            products.add(new JSONObject().fluentPut("item_id", id).fluentPut("sku_id", "5" + id)
                    .fluentPut("title", adjectives[i % adjectives.length] + " " + nouns.get(leaf))
                    .fluentPut("cid_1", root).fluentPut("cid_2", level2).fluentPut("cid_2_cat", category(level2))
                    .fluentPut("price", money(price)).fluentPut("msrp", money(price * 2))
                    .fluentPut("price_desc_1", "Wholesale price: <b>$" + money(price) + "</b>")
                    .fluentPut("price_desc_2", "MSRP: $" + money(price * 2)).fluentPut("des", "Colours: " + colourList)
                    .fluentPut("pic", pic).fluentPut("min_img", min).fluentPut("in_date", date).fluentPut("mod_date", date)
                    .fluentPut("rec", "1").fluentPut("num", "0").fluentPut("sku_1", "0").fluentPut("sku", skus));
            productCat.put(id, leaf);
            content.put(id, "<p>" + adjectives[i % adjectives.length] + " " + nouns.get(leaf).toLowerCase()
                    + ", item " + id + ".</p><img src=\"/pic/p" + id + ".png\"/>");
        }

        addUser(WHOLESALE, PASSWORD, "1", "Wendy", "Sale", "Example Wholesale Ltd", "555-0100", "1 Market Street", "10001");
        addUser(PENDING, PASSWORD, "0", "Peter", "Ending", "Pending Traders", "555-0101", "2 Harbour Road", "10002");

        for (int i = 1; i <= 3; i++)
            banners.add(new JSONObject().fluentPut("aid", String.valueOf(i)).fluentPut("ads_cid", "1")
                    .fluentPut("title", "Season sale " + i).fluentPut("pic", picture("/pic/banner" + i + ".png", 320, 120))
                    .fluentPut("url", "").fluentPut("des", "").fluentPut("in_date", "2024-02-01 09:00:00"));
        pages.put(1, "<h3>About us</h3><p>A wholesale fashion house serving shops since 1998.</p>"
                + "<p><img src=\"" + picture("/pic/showroom.png", 200, 120) + "\"/></p>"
                + "<p>Come and see our <a href=\"/pic/showroom.png\">showroom</a>.</p>");
        pages.put(2, "<h3>Jobs</h3><p>We are hiring sales assistants and a warehouse lead.</p>"
                + "<p><img src=\"" + picture("/pic/team.png", 200, 120) + "\"/></p>"
                + "<p>Meet <a href=\"/pic/team.png\">the team</a>.</p>");
        pages.put(7, "<h3>Contact us</h3><p>Mail: service@example.com<br/>Tel: 555-0199</p>"
                + "<p><img src=\"" + picture("/pic/map.png", 200, 120) + "\"/></p>"
                + "<p>Find us on the <a href=\"/pic/map.png\">map</a>.</p>");
    }

    private String colourKey(int i) {
        return "0" + (i % colours.size() + 1);
    }

    /** Registers a picture path with its own solid colour and returns the path. */
    private String picture(String path, int width, int height) {
        pictures.put(path, new int[]{java.awt.Color.HSBtoRGB(pictures.size() * 0.618f % 1, 0.5f, 0.9f), width, height});
        return path;
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static long cents(String money) {
        return new BigDecimal(money).movePointRight(2).longValueExact();
    }

    JSONObject addUser(String email, String password, String audited, String first, String last,
                       String company, String tel, String address, String zip) {
        JSONObject u = new JSONObject().fluentPut("email_address", email).fluentPut("group_id", "1")
                .fluentPut("audited", audited).fluentPut("first_name", first).fluentPut("last_name", last)
                .fluentPut("company", company).fluentPut("tel", tel).fluentPut("address", address).fluentPut("zip_code", zip);
        users.put(email.toLowerCase(), u);
        passwords.put(email.toLowerCase(), password);
        return u;
    }

    JSONObject category(String cid) {
        for (JSONObject c : categories) if (c.getString("cid").equals(cid)) return c;
        return null;
    }

    /** True when the product sits in cid or in a category below it. */
    boolean inCategory(JSONObject product, String cid) {
        for (String c = productCat.get(product.getString("item_id")); !c.equals("0"); c = category(c).getString("pid"))
            if (c.equals(cid)) return true;
        return false;
    }

    JSONObject product(String key, String field) {
        for (JSONObject p : products) if (p.getString(field).equals(key)) return p;
        return null;
    }

    JSONObject sku(String itemId, String sku1, String sku2) {
        JSONObject p = product(itemId, "item_id");
        if (p != null)
            for (Object o : p.getJSONArray("sku")) {
                JSONObject s = (JSONObject) o;
                if (s.getString("sku_1").equals(sku1) && s.getString("sku_2").equals(sku2)) return s;
            }
        return null;
    }

    // ---- also test hooks ----

    /** Signs the user in: a new auth token, as log-in gives. */
    public synchronized String issueToken(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email.toLowerCase());
        return token;
    }

    /** The e-mail of the user an auth token signs in, or null. */
    public synchronized String emailOf(String auth) {
        return auth == null ? null : tokens.get(auth);
    }

    public synchronized JSONObject user(String email) {
        return users.get(email.toLowerCase());
    }

    public synchronized boolean passwordIs(String email, String password) {
        return password.equals(passwords.get(email.toLowerCase()));
    }

    public synchronized List<Line> cart(String email) {
        return carts.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>());
    }

    public synchronized List<JSONObject> orders(String email) {
        return orders.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>());
    }

    public synchronized List<String> subscribers() {
        return new ArrayList<>(subscribers);
    }
}
