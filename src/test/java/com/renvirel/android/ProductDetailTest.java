/*
 * Drives ProductDetailActivity for products from the server's catalogue. open launches the page by
 * sku and waits for its title, and pick taps a size or quantity button and chooses a row in the
 * dialog it opens. The tests cover prices, the size chart, the description HTML and pictures,
 * adding the chosen size and quantity to the cart with the badge update, and the zoom view and its
 * dismissal. They also cover which users may add to the cart, and pages with no product or no
 * SKUs.
 */
package com.renvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvirel.android.activity.MainActivity;
import com.renvirel.android.activity.ProductDetailActivity;
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.view.ZoomImageView;
import com.renvirel.stub.ShopData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import session.UserSession;

/** The product page of a listed product, against the stand-in server. */
public class ProductDetailTest extends AppTestBase {

    private ProductDetailActivity open(JSONObject product) {
        ProductDetailActivity a = launch(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProductDetailActivity.class).putExtra("sku", product.getString("sku_id")));
        // The detail arrives asynchronously, so the page counts as ready only when its title
        // matches the product's.
        waitFor("the detail", () -> text(a, R.id.tv_p_title).equals(product.getString("title")));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a picker button, picks row `which` of its list and returns the rows offered. */
    private static List<String> pick(Activity a, int button, int which) {
        click(a.findViewById(button));
        idle();
        // The picker is the latest AlertDialog, and its rows are read before the chosen row is
        // clicked.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString());
        shadowOf(list).performItemClick(which);
        idle();
        return rows;
    }

    private static UserBean user(JSONObject fields) {
        return JSON.toJavaObject(fields, UserBean.class);
    }

    @Test
    public void auditedUserAddsChosenSizeAndQuantityToCart() {
        signInWholesale();
        // The cart badge's drawable tells an empty cart (icon_cart) from a filled one.
        ImageView badge = launch(MainActivity.class).findViewById(R.id.btn_cart);
        // Waits both for the signed-in user to be set and for the badge to show an empty cart, so
        // a later change of drawable comes from this test's add.
        waitFor("the user and an empty cart", () -> UserSession.user != null && badge.getDrawable() != null
                && shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.icon_cart);
        JSONObject p = server.data.products.get(0); // Women (cid_1 4), two colours in four sizes: 8 SKUs
        ProductDetailActivity a = open(p);
        assertEquals("Wholesale price: $" + p.getString("price"), text(a, R.id.tv_p_desc));
        assertEquals("MSRP: $" + p.getString("msrp"), text(a, R.id.tv_desc2));
        assertEquals(p.getString("des"), text(a, R.id.tv_desc3));
        assertEquals(R.drawable.chimabiao_4, shadowOf(((ImageView) a.findViewById(R.id.iv_chima)).getDrawable()).getCreatedFromResId());
        String html = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadData().data;
        // Picture paths in the description HTML must come out as absolute server URLs.
        assertTrue(html, html.contains("src=\"" + server.baseUrl() + "/pic/p1001.png\""));
        LinearLayout thumbs = a.findViewById(R.id.iv_ll);
        // There is one thumbnail per SKU, eight in all.
        assertEquals(8, thumbs.getChildCount());
        ImageView big = a.findViewById(R.id.iv_big_img), lastThumb = thumbs.getChildAt(7).findViewById(R.id.iv_img_item);
        // The big picture counts as loaded only once its drawable has a real height, and the last
        // thumbnail once it has any drawable.
        waitFor("the pictures", () -> big.getDrawable() != null && big.getDrawable().getIntrinsicHeight() > 0
                && lastThumb.getDrawable() != null);
        assertEquals(160, big.getDrawable().getIntrinsicHeight()); // min_img is 120x160

        // Row 2 of the size list is "L", which then shows in the button's label.
        assertEquals(List.of("S", "M", "L", "XL"), pick(a, R.id.btn_size, 2));
        assertEquals("SIZE (L)", text(a, R.id.btn_size));
        List<String> qty = pick(a, R.id.btn_qty, 2);
        // The quantity list offers "1" to "100", so row 2 is a quantity of 3.
        assertEquals(List.of(100, "1", "100"), List.of(qty.size(), qty.get(0), qty.get(99)));
        assertEquals("QTY (3)", text(a, R.id.btn_qty));
        click(a.findViewById(R.id.btn_add_to_cart));
        List<ShopData.Line> cart = server.data.cart(ShopData.WHOLESALE);
        waitFor("the cart line", () -> server.data.cart(ShopData.WHOLESALE).size() == 1);
        // L's sku_id is sku_2 "203"; of the two colours in L the last SKU is picked
        assertEquals("1001_03_203", cart.get(0).key());
        assertEquals(3, cart.get(0).num);
        // The badge leaves the empty-cart drawable once the line is added.
        waitFor("the badge", () -> shadowOf(badge.getDrawable()).getCreatedFromResId() != R.drawable.icon_cart);

        // The picture is tapped again on each try until the zoom view appears, since early taps
        // may come before it can open.
        waitFor("the zoom", () -> {
            big.performClick();
            return a.findViewById(R.id.zoomView) != null;
        });
        assertEquals(320, ((ZoomImageView) a.findViewById(R.id.zoomView)).getDrawable().getIntrinsicHeight()); // pic: 240x320
        View decor = a.getWindow().getDecorView();
        idle();
        // A tap in the middle lands on the zoomed picture and must keep the view.
        touch(decor, MotionEvent.ACTION_DOWN, decor.getWidth() / 2, decor.getHeight() / 2);
        touch(decor, MotionEvent.ACTION_UP, decor.getWidth() / 2, decor.getHeight() / 2);
        assertNotNull("a tap on the picture keeps it", a.findViewById(R.id.zoomView));
        touch(decor, MotionEvent.ACTION_DOWN, 2, 2); // the mask round the picture
        assertNull(a.findViewById(R.id.zoomView));
        // Closing the zoom must not close the page.
        assertFalse(a.isFinishing());
    }

    @Test
    public void addToCartOnlyForAuditedUsersOutsideGroup4() {
        JSONObject p = server.data.products.get(8); // Accessories (no chart), two colours in "One Size"
        // A copy of the wholesale user with group_id "4" is used as the group-4 account.
        UserBean group4 = user(server.data.user(ShopData.WHOLESALE));
        group4.group_id = "4";
        // The add button must be hidden for a signed-out session, for a pending user and for group
        // 4.
        for (UserBean u : new UserBean[]{null, user(server.data.user(ShopData.PENDING)), group4}) {
            UserSession.user = u;
            assertEquals(View.GONE, open(p).findViewById(R.id.btn_add_to_cart).getVisibility());
        }
        signInWholesale();
        // The session user is set directly, so the page sees the audited wholesale user.
        UserSession.user = user(server.data.user(ShopData.WHOLESALE));
        ProductDetailActivity a = open(p);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add_to_cart).getVisibility());
        // No chart image is set, and the only size shows in the button without any pick.
        assertNull(((ImageView) a.findViewById(R.id.iv_chima)).getDrawable());
        assertEquals("SIZE (One Size)", text(a, R.id.btn_size));
        click(a.findViewById(R.id.btn_add_to_cart));
        waitFor("the cart line", () -> server.data.cart(ShopData.WHOLESALE).size() == 1);
        // nothing picked: the first SKU, one piece
        assertEquals("1009_01_300", server.data.cart(ShopData.WHOLESALE).get(0).key());
        assertEquals(1, server.data.cart(ShopData.WHOLESALE).get(0).num);
    }

    @Test
    public void addToCartWithoutDetailOrSkuDoesNothing() {
        signInWholesale();
        UserSession.user = user(server.data.user(ShopData.WHOLESALE));
        ProductDetailActivity a = launch(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProductDetailActivity.class).putExtra("sku", "0"));
        // sku "0" matches no product, so the page shows the toast and has no detail to add.
        waitForToast("No such product");
        click(a.findViewById(R.id.btn_add_to_cart));
        JSONObject p = server.data.products.get(8);
        // The server's product is changed in place, so the next open sees no SKUs.
        p.put("sku", new JSONArray()); // a product with no SKUs, so no sizes
        a = open(p);
        assertEquals(View.GONE, a.findViewById(R.id.btn_size).getVisibility());
        click(a.findViewById(R.id.btn_add_to_cart));
        // idle lets any pending request run before the empty cart is checked.
        idle();
        assertTrue(server.data.cart(ShopData.WHOLESALE).isEmpty());
    }
}
