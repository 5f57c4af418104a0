/*
 * Exercises the order list screen against orders created through the app's own cart and order
 * requests. placeOrders fills the server, then each test opens OrderActivity and checks the paged
 * list: ten rows on the first page, the rest after a pull-up or loadMore, newest order first.
 * Cancelling goes through a confirm dialog and reloads page one, and returning to the screen
 * reloads page one too. A page that failed because the user was signed out is requested again
 * rather than skipped.
 */
package com.renvirel.android;

import static com.renvirel.android.CartTest.alertClick;
import static com.renvirel.android.CartTest.list;
import static com.renvirel.android.CartTest.row;
import static com.renvirel.android.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.renvirel.android.activity.LoginActivity;
import com.renvirel.android.activity.MainActivity;
import com.renvirel.android.activity.OrderActivity;
import com.renvirel.android.adapter.OrderAdapter;
import com.renvirel.stub.ShopData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class OrderTest extends AppTestBase {

    /** Places n orders through the app's requests, order k holding k pieces of one SKU. */
    List<JSONObject> placeOrders(int n) {
        // Orders belong to the signed-in account, so the wholesale sign-in must come first. The
        // tests edit entries of the returned list to change what the server reports.
        signInWholesale();
        for (int k = 1; k <= n; k++) {
            // Each round adds k pieces to the cart and turns the cart into an order, so order k
            // has quantity k and the eleventh has 11.
            request("cart&extra=add_cart", "item_id", "1001", "sku_1", "01", "sku_2", "201", "num", "" + k);
            request("order&extra=insert_order");
        }
        return server.data.orders(ShopData.WHOLESALE);
    }

    @Test
    public void ordersListPageAndCancel() {
        List<JSONObject> orders = placeOrders(11);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.btn_order).performClick();
        OrderActivity activity = launch(OrderActivity.class, nextStarted());
        ListView listView = activity.findViewById(R.id.listView);
        // The first page holds ten orders, newest first, so order 100011 with its 11 pieces heads
        // it.
        waitFor("first page", () -> listView.getCount() == 10);
        assertEquals("Order Number: 100011 $175.00 Classic Dress COLOR: Black SIZE: S QTY: 11 Shopping address: Wendy Sale "
                + "555-0100 1 Market Street Zip: 10001 Status: Not paid Cancel ", text(row(activity, 0)));

        // a user at the bottom of the list pulls it up
        listView.setSelection(9);
        // Selecting the last row and letting the UI settle leaves the list at its bottom, where an
        // upward drag loads more.
        idle();
        View refresh = activity.findViewById(R.id.refreshLayout);
        // A drag from y 300 up to y 100 is the pull-up that asks for page two.
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 300);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 100);
        touch(refresh, MotionEvent.ACTION_UP, 100, 100);
        // Page two holds the single remaining order, 100001, appended as row 10.
        waitFor("second page", () -> listView.getCount() == 11);
        assertEquals("Order Number: 100001 ", text(row(activity, 10)).substring(0, 21));

        row(activity, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals("Do you want to cancel the order? Sure Cancel ", text(activity.findViewById(R.id.hud_root)));
        // The right button only closes the dialog without cancelling; the left one, used next,
        // confirms.
        alertClick(activity, R.id.btn_right);
        assertNull(activity.findViewById(R.id.hud_root));
        row(activity, 0).findViewById(R.id.btn_cancel).performClick();
        alertClick(activity, R.id.btn_left);
        // Confirming sets the newest order, orders.get(10), to status "90" on the server.
        waitFor("cancelled", () -> orders.get(10).getString("status").equals("90"));
        // The list then goes back to page one, whose first row now shows the cancelled order,
        // while order 9 keeps "100".
        waitFor("page 1 again", () -> listView.getCount() == 10 && text(row(activity, 0)).endsWith("Status: Cancel "));
        assertEquals("100", orders.get(9).getString("status"));
    }

    @Test
    public void statusTextsCancelOnlyWhenUnpaidAndLoginWhenSignedOut() {
        launch(OrderActivity.class);
        // When signed out, opening the screen sends the user to login instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        List<JSONObject> orders = placeOrders(7);
        String[] statuses = {"100", "90", "105", "110", "200", "Paid", "7"};
        // Rows show the newest order first, so row i displays orders.get(6 - i): row 0 gets status
        // "7" and row 6, the oldest order, gets "100".
        for (int i = 0; i < statuses.length; i++) orders.get(i).put("status", statuses[i]);
        // The oldest order also loses its phone, zip and items, to check how its row copes with
        // empty fields.
        orders.get(0).getJSONObject("detail").fluentPut("phone", "").fluentPut("zip_code", "");
        orders.get(0).put("item", List.of());
        OrderActivity activity = launch(OrderActivity.class);
        waitFor("orders", () -> ((ListView) activity.findViewById(R.id.listView)).getCount() == 7);
        // These are the expected status texts per row; the cancel button shows only on rows 1 and
        // 6.
        String[] expected = {"", "", "Completed", "Shipped", "Paid", "Cancel", "Not paid"};
        for (int i = 0; i < expected.length; i++) {
            View row = row(activity, i);
            assertEquals(expected[i], text(row.findViewById(R.id.tv_contact)).replaceAll(".*Status: ", "").trim());
            assertEquals(i == 1 || i == 6, row.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        }
        // The empty phone and zip are left out, so "Zip:" has nothing after it.
        assertEquals("Shopping address: Wendy Sale 1 Market Street Zip: Status: Not paid ", text(row(activity, 6).findViewById(R.id.tv_contact)));
        // a row recycled for an order with no items shows none
        OrderAdapter adapter = (OrderAdapter) ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        // Row 5's view is passed back in as the recycled view for row 6, whose order has no items,
        // so any item views left from row 5 must be cleared.
        assertEquals(0, ((ViewGroup) adapter.getView(6, adapter.getView(5, null, null), null).findViewById(R.id.ll_items)).getChildCount());
    }

    @Test
    public void aReturnShowsPageOneAgainAndAFailedPageIsAskedAgain() {
        List<JSONObject> orders = placeOrders(11);
        // The activity is built through a controller so the test can drive its lifecycle step by
        // step.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity activity = screen.get();
        ListView listView = activity.findViewById(R.id.listView);
        waitFor("first page", () -> listView.getCount() == 10);

        // the newest order is cancelled elsewhere while the user is away
        orders.get(10).put("status", "90");
        // Leaving and returning runs onRestart, and page one must be fetched again to show the
        // change made on the server.
        screen.pause().stop().restart().start().resume();
        waitFor("page 1 again", () -> listView.getCount() == 10 && text(row(activity, 0)).endsWith("Status: Cancel "));

        // a load-more (what a pull-up runs) that fails, here signed out, is asked again once signed in
        String auth = SPUtils.getInstance().getString("auth");
        SPUtils.getInstance().remove("auth");
        activity.loadMore();
        // A loadMore without a token ends at the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        SPUtils.getInstance().put("auth", auth);
        // The count goes from 10 to 11, so the failed page two was asked again and not skipped.
        activity.loadMore();
        waitFor("second page", () -> listView.getCount() == 11);
        screen.pause().stop().destroy();
    }
}
