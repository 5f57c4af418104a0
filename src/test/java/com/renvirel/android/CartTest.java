/*
 * Checks the cart: lines added on the server through requests, the badge on MainActivity's cart
 * icon, the summary rows, submitting an order, and editing or removing lines through alert
 * dialogs. `text` flattens a view tree into one string of visible TextView texts, each followed by
 * a space, so whole rows can be compared as one string. `list` lays the ListView out 9000 pixels
 * tall so that every row has a child view. Server state is read back through `cart()` as
 * key-and-quantity strings such as "1001_01_203x4".
 */
package com.renvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvirel.android.activity.CartActivity;
import com.renvirel.android.activity.MainActivity;
import com.renvirel.android.activity.OrderActivity;
import com.renvirel.android.adapter.CartAdapter;
import com.renvirel.stub.ShopData;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

public class CartTest extends AppTestBase {

    /** All the texts under a view, in order. */
    static String text(View v) {
        // Hidden views add nothing, so rows whose parts are GONE leave them out of the string.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons are TextViews, so labels such as "Edit " and "Remove " appear in the string.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        // A Spinner's children show its selected item, which the row strings leave out.
        if (v instanceof ViewGroup && !(v instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The list laid out tall enough to hold every row. */
    static ListView list(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // An exact 480 × 9000 measure makes the ListView create a child for each row, not only for
        // those a small screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        return list;
    }

    static View row(Activity a, int position) {
        // Child indexes include the header rows, so position 0 is the first cart line.
        return list(a).getChildAt(position + list(a).getHeaderViewsCount());
    }

    /** Clicks the view with that id inside the alert layer shown over the activity. */
    static void alertClick(Activity a, int id) {
        a.findViewById(R.id.hud_root).findViewById(id).performClick();
    }

    List<String> cart() {
        return server.data.cart(ShopData.WHOLESALE).stream().map(l -> l.key() + "x" + l.num).collect(Collectors.toList());
    }

    /** The wholesale account signed in with 3 of 1001 in S and 2 of 1002 in M in its cart. */
    void signInWithTwoCartLines() {
        signInWholesale();
        request("cart&extra=add_cart", "item_id", "1001", "sku_1", "01", "sku_2", "201", "num", "3");
        request("cart&extra=add_cart", "item_id", "1002", "sku_1", "02", "sku_2", "202", "num", "2");
    }

    @Test
    public void cartListsLinesAndSubmitsAnOrder() {
        signInWithTwoCartLines();
        MainActivity main = launch(MainActivity.class);
        ImageView icon = main.findViewById(R.id.btn_cart);
        // The icon shows a badge once its drawable no longer comes from the plain icon_cart
        // resource.
        waitFor("badge", () -> icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_cart);
        icon.performClick();
        CartActivity cart = launch(CartActivity.class, nextStarted());
        // Four adapter rows: the two lines plus a header and a footer, which the expected text
        // shows as the "Cart 2 Item" heading and the summary.
        waitFor("cart lines", () -> ((ListView) cart.findViewById(R.id.listView)).getAdapter().getCount() == 4);
        // Sub total 45.00 + 64.50 = 109.50, Items 3 + 2 = 5, and the total with shipping is 10.00
        // more.
        assertEquals("Cart 2 Item Classic Dress $45.00 COLOR: Black SIZE: S QTY: 3 Edit Remove "
                + "Floral Blouse $64.50 COLOR: White SIZE: M QTY: 2 Edit Remove "
                + "Sub total $109.50 Items 5 Total (with shipping) $119.50 Submit order ", text(list(cart)));

        cart.findViewById(R.id.btn_submit).performClick();
        waitForToast("Thank you for placing a sales order with us! One of our wholesale specialists will contact you within 24 business hours. Thanks again!");
        assertEquals(1, server.data.orders(ShopData.WHOLESALE).size());
        assertTrue(cart().isEmpty());
        waitFor("plain cart icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_cart);
        // Moves the main looper one second ahead, so that the delayed step runs; only then is
        // OrderActivity started and the cart finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void editReplacesTheLineAndOnlySureRemoves() {
        signInWithTwoCartLines();
        // A blank title for product 1 (item 1002) sets up the recycled-row check below.
        server.data.products.get(1).put("title", "");
        CartActivity cart = launch(CartActivity.class);
        ListView list = cart.findViewById(R.id.listView);
        waitFor("cart lines", () -> list.getAdapter().getCount() == 4);
        // a row recycled for a line with no title shows none
        CartAdapter adapter = (CartAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Position 1 is drawn into the view made for position 0; the old title must be cleared, so
        // the string starts with the lone space an empty TextView gives.
        assertEquals(" COLOR: White SIZE: M QTY: 2 Edit Remove ", text(adapter.getView(1, adapter.getView(0, null, list), list)));

        row(cart, 0).findViewById(R.id.btn_edit).performClick();
        waitFor("edit dialog", () -> cart.findViewById(R.id.sp_size) != null);
        Spinner size = cart.findViewById(R.id.sp_size), qty = cart.findViewById(R.id.sp_quantity);
        // The edit dialog offers four sizes with the line's S selected, and quantities 1 to 100
        // with 3 selected.
        assertEquals(4, size.getCount());
        assertEquals("S", size.getSelectedItem());
        assertEquals("3", qty.getSelectedItem());
        assertEquals(100, qty.getCount());
        // Size index 2 is L (sku_2 203) and quantity index 3 is 4, so the line becomes
        // "1001_01_203x4".
        size.setSelection(2);
        qty.setSelection(3);
        alertClick(cart, R.id.btn_confirm);
        waitFor("edited line", () -> cart().equals(List.of("1001_01_203x4", "1002_02_202x2")));
        // Confirming removes the alert layer, so hud_root is gone.
        assertNull(cart.findViewById(R.id.hud_root));
        waitFor("edited row", () -> list.getAdapter().getCount() == 4 && text(row(cart, 0)).contains("SIZE: L QTY: 4"));

        // an item that offers no size: the line keeps its size and takes the new quantity
        row(cart, 1).findViewById(R.id.btn_edit).performClick();
        waitFor("edit dialog", () -> cart.findViewById(R.id.sp_size) != null);
        ((Spinner) cart.findViewById(R.id.sp_size)).setAdapter(new ArrayAdapter<String>(cart, android.R.layout.simple_spinner_item));
        ((Spinner) cart.findViewById(R.id.sp_quantity)).setSelection(2);
        // With an empty size list, the line keeps sku_2 202 and takes quantity index 2, that is 3.
        alertClick(cart, R.id.btn_confirm);
        waitFor("line with 3", () -> cart().equals(List.of("1001_01_203x4", "1002_02_202x3"))
                && list.getAdapter().getCount() == 4 && text(row(cart, 1)).contains("SIZE: M QTY: 3"));

        row(cart, 1).findViewById(R.id.btn_remove).performClick();
        assertEquals("Warn Are you sure you want to delete it? Sure Cancel ", text(cart.findViewById(R.id.hud_root)));
        // The buttons read "Sure Cancel", so the right one cancels: the dialog closes and the line
        // stays.
        alertClick(cart, R.id.btn_right);
        assertNull(cart.findViewById(R.id.hud_root));
        row(cart, 1).findViewById(R.id.btn_remove).performClick();
        // The left button, "Sure", removes the line; three adapter rows remain.
        alertClick(cart, R.id.btn_left);
        waitFor("removed line", () -> cart().equals(List.of("1001_01_203x4")) && list.getAdapter().getCount() == 3);
        row(cart, 0).findViewById(R.id.btn_remove).performClick();
        alertClick(cart, R.id.btn_left);
        // With no lines only the header and footer remain, and the heading reads "Cart 0 Item".
        waitFor("empty cart", () -> list.getAdapter().getCount() == 2 && text(list(cart)).startsWith("Cart 0 Item Sub total"));
        assertTrue(text(list(cart)), text(list(cart)).contains("Items 0 Total (with shipping) $0.00 "));
    }
}
