/*
 * Exercises MainActivity's browsing: the home category list and banner, the right-hand menu with
 * its two category levels, product lists by category, newest first or by search with paged
 * loading, the registration-tips dialog and the cart badge. Tests read the live UI through
 * helpers. `find` looks in the topmost panel fragment in frameContainer before the activity,
 * `rows` reads each row's tv_title, and `adapter` reaches the SimpleListAdapter behind the product
 * grid. Expected counts and titles come from `server.data.products` rather than fixed values.
 * MenuRightFragment and ProductListFragment keep their state in static fields, which
 * `resetStatics` clears before each test so that a menu level, category or keyword does not carry
 * over.
 */
package com.renvirel.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.renvirel.android.activity.*;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.bean.ProductBean;
import com.renvirel.android.fragment.MenuRightFragment;
import com.renvirel.android.fragment.ProductListFragment;
import com.renvirel.android.view.AuditDialog;
import com.renvirel.stub.ShopData;

import app.util.BadgeUtils;
import event.CartUpdatedEvent;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Home, side menu, products of a category and search: MainActivity against the stand-in. */
public class BrowseTest extends AppTestBase {
    /**
     * Set by openMain, launch or recreate; every view helper reads from it, so it must point at
     * the current activity instance after a recreate.
     */
    private MainActivity main;

    @Before
    public void resetStatics() {
        MenuRightFragment.menuLevel = MenuRightFragment.LEVEL_ROOT;
        MenuRightFragment.allCategories = MenuRightFragment.rightMenuList = MenuRightFragment.subCategoryList = null;
        MenuRightFragment.selectedCategory = null;
        ProductListFragment.mode = ProductListFragment.MODE_CATEGORY;
        ProductListFragment.category = null;
        ProductListFragment.keyword = null;
        // Cleared so that each test fetches the tips again; regTipsOnlyForUserNotAudited waits for
        // this field to become non-null.
        AppConstants.regTips = null;
    }

    @Test
    public void homeShowsCategoryTreeBannerAndRegTips() {
        openMain();
        // Six home rows: the three tree roots under NEW ARRIVALS, then two fixed rows; the side
        // menu later shows only the first four.
        assertEquals(Arrays.asList("NEW ARRIVALS", "Women", "Men", "Accessories", "CONTACT US", "ABOUT"), rows(R.id.ll_category));
        // The banner's ViewPager is the first child of adView, and its adapter is set only once
        // the banner answer arrives, hence the wait before counting pages.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0);
        waitFor("banner pages", () -> banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        // Either of the first two pages showing a decoded bitmap counts as a loaded banner
        // picture.
        waitFor("banner picture", () -> pictureIn(banner, 0, 2));
        waitFor("reg tips", () -> dialogText() != null);
        assertTrue(dialogText().startsWith("Your wholesale account is waiting"));
        // This test signs no one in, and the cart icon stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_cart).getVisibility());
    }

    @Test
    public void sideMenuOpensSubMenuLeafAndAccount() {
        signInWholesale();
        openMain();
        // The menu header shows the email and the logout button only once the session user is set,
        // so the wait comes before opening the menu.
        waitFor("user", () -> session.UserSession.user != null);
        click(R.id.btn_menu);
        assertEquals(Arrays.asList("NEW ARRIVALS", "Women", "Men", "Accessories"), rows(R.id.ll_menu_list));
        assertEquals(ShopData.WHOLESALE, text(R.id.tv_usename));
        assertEquals(View.VISIBLE, menu().findViewById(R.id.btn_logout).getVisibility());
        // A root with children swaps in a second-level list titled with the root's name, with an
        // "All" row first, and the user name is hidden.
        tapRow("Women");
        assertEquals("Women", text(R.id.tv_category));
        assertEquals(Arrays.asList("All", "Dresses", "Tops"), rows(R.id.ll_menu_list));
        assertEquals(View.GONE, menu().findViewById(R.id.tv_usename).getVisibility());
        // Back at level two returns to the root list in the same panel, so one panel remains; back
        // again closes it.
        click(R.id.rl_back);
        assertEquals(1, menus());
        click(R.id.rl_back);
        assertEquals(0, menus());
        click(R.id.btn_menu);
        tapRow("Women");
        // Tapping a leaf closes the menu and lists that category under its name as the title.
        tapRow("Dresses");
        assertEquals(0, menus());
        assertEquals("Dresses", text(R.id.title_name));
        // The header reads "<n> Products", where n is counted from the server's data with the
        // cid_2 of Dresses, so the test follows whatever products the data holds.
        waitFor("products", () -> (count(p -> p.getString("cid_2").equals("35")) + " Products").equals(text(R.id.tv_p_desc_title)));
        click(R.id.btn_menu);
        click(R.id.tv_usename);
        assertEquals(UserDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void categoryTreeKeepsTwoLevelsAndAllQueriesParent() {
        openMain();
        tapRow("Men");
        assertEquals(Arrays.asList("All", "Shirts", "Jackets"), rows(R.id.ll_menu_list));
        click(R.id.rl_back);
        tapRow("Women");
        // Evening Dresses sits below Dresses: dropped from the tree
        assertEquals(Arrays.asList("All", "Dresses", "Tops"), rows(R.id.ll_menu_list));
        tapRow("All");
        assertEquals("All", text(R.id.title_name));
        // "All" lists the parent category, so every product whose cid_1 is 4 is expected, not only
        // those in the two children shown.
        waitFor("products", () -> (count(p -> p.getString("cid_1").equals("4")) + " Products").equals(text(R.id.tv_p_desc_title)));
        // back home loads the tree again: NEW ARRIVALS still once, on the home list and in the menu
        click(R.id.btn_menu_main);
        // ll_category exists only once the home screen is back; waiting for six rows ensures the
        // tree has loaded again without its entries being added twice.
        waitFor("home", () -> main.findViewById(R.id.ll_category) != null && rows(R.id.ll_category).size() == 6);
        assertEquals(Arrays.asList("NEW ARRIVALS", "Women", "Men", "Accessories", "CONTACT US", "ABOUT"), rows(R.id.ll_category));
        click(R.id.btn_menu);
        assertEquals(Arrays.asList("NEW ARRIVALS", "Women", "Men", "Accessories"), rows(R.id.ll_menu_list));
    }

    @Test
    public void newArrivalsListsNewestAndOpensDetail() {
        openMain();
        click(R.id.btn_menu);
        tapRow("NEW ARRIVALS");
        assertEquals(0, menus());
        assertEquals("NEW ARRIVALS", text(R.id.title_name));
        // The header counts every new arrival (30), while the grid holds only the first page of
        // 10, newest first.
        waitFor("products", () -> "30 Products".equals(text(R.id.tv_p_desc_title)));
        assertEquals(newest(10), shownTitles());
        GridViewWithHeaderAndFooter grid = main.findViewById(R.id.gridView);
        // Lays out the grid so that its cell views exist before getChildAt is used.
        idle();
        // The first product sits at child 2, so two cells come before it; the same offset is used
        // for the picture check and the item click.
        View cell = grid.getChildAt(2);
        ProductBean first = (ProductBean) adapter().items.get(0);
        assertEquals(first.title, ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(first.cid_2_cat.name, ((TextView) cell.findViewById(R.id.tv_desc1)).getText().toString());
        assertEquals("Wholesale price: $" + first.price, ((TextView) cell.findViewById(R.id.tv_desc2)).getText().toString());
        assertEquals("MSRP: $" + first.msrp, ((TextView) cell.findViewById(R.id.tv_desc3)).getText().toString());
        waitFor("picture", () -> pictureIn(grid, 2, 4));
        // Clicking position 2 must start ProductDetailActivity with the first product's sku_id as
        // the "sku" extra.
        grid.performItemClick(cell, 2, 0);
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.sku_id, detail.getStringExtra("sku"));
    }

    @Test
    public void loadMoreAsksNextPageAndPullDownPageOne() {
        openMain();
        tapRow("NEW ARRIVALS");
        waitFor("page 1", () -> adapter().getCount() == 10);
        // Dragging up past the end asks for page 2; afterwards the adapter holds the 20 newest
        // titles and its pageIndex is 2.
        loadMore(20);
        assertEquals(newest(20), shownTitles());
        assertEquals(2, adapter().pageIndex);
        ((GridViewWithHeaderAndFooter) main.findViewById(R.id.gridView)).setSelection(0);
        idle();
        // A downward drag from y 20 to y 300 at the top of the grid pulls to refresh, which
        // reloads page 1 and replaces the 20 rows with 10.
        drag(main.findViewById(R.id.refreshLayout), 20, 300);
        settle();
        waitFor("page 1 again", () -> adapter().getCount() == 10);
        assertEquals(newest(10), shownTitles());
    }

    @Test
    public void recreatedMainShowsOneScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating restores fragments from saved state; each check that follows makes sure only
        // one fragment sits in container, so no second screen is stacked on the restored one.
        main = controller.recreate().get();
        waitFor("categories", () -> rows(R.id.ll_category).size() == 6);
        assertEquals(1, screens());
        tapRow("NEW ARRIVALS");
        // Recreated while a product list is shown, and again after going back home, to cover both
        // kinds of screen.
        main = controller.recreate().get();
        idle();
        assertEquals(1, screens());
        click(R.id.btn_menu_main);
        assertEquals(1, screens());
        // The controller was built here rather than by launch, so the test takes it through the
        // rest of its lifecycle itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void searchShowsMatchesByButtonAndImeAction() {
        openMain();
        search("dress");
        // The search panel is now on top, so find picks its btn_search, which submits the keyword,
        // rather than the activity's button, which opened the panel.
        click(R.id.btn_search);
        assertEquals(0, menus());
        assertEquals("RESULTS FOR \"dress\"", text(R.id.title_name));
        waitFor("matches", () -> (count(p -> p.getString("title").contains("Dress")) + " Products").equals(text(R.id.tv_p_desc_title)));
        assertTrue(shownTitles().stream().allMatch(t -> t.contains("Dress")));
        EditText field = search("hat");
        // The keyboard's search action must do the same as the button: close the panel and list
        // results titled with the keyword.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, menus());
        assertEquals("RESULTS FOR \"hat\"", text(R.id.title_name));
        waitFor("matches", () -> !shownTitles().isEmpty() && shownTitles().stream().allMatch(t -> t.contains("Hat")));
    }

    @Test
    public void searchLoadsMoreMatchesPageByPage() {
        openMain();
        search("e");
        click(R.id.btn_search);
        // Expected matches are all titles, newest first, that contain "e" in any case; more than
        // 20 ensures that a third page exists.
        List<String> matches = newest(server.data.products.size()).stream().filter(t -> t.toLowerCase().contains("e")).collect(Collectors.toList());
        assertTrue(matches.size() > 20);
        waitFor("page 1", () -> adapter().getCount() == 10);
        // Loads pages 2 and 3 in turn, so the grid holds 20 and then 30 rows, capped at the number
        // of matches.
        loadMore(Math.min(matches.size(), 20));
        loadMore(Math.min(matches.size(), 30));
        assertEquals(matches.subList(0, Math.min(matches.size(), 30)), shownTitles());
    }

    @Test
    public void blankSearchIsIgnoredAndCancelClosesPanel() {
        openMain();
        // A keyword of spaces only: neither the button nor the keyboard action closes the panel or
        // creates a grid, and cancel then closes it.
        search("   ");
        click(R.id.btn_search);
        ((EditText) main.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(1, menus());
        assertNull(main.findViewById(R.id.gridView));
        click(R.id.btn_cancel);
        assertEquals(0, menus());
    }

    /** Records what MainActivity asks BadgeUtils to draw: telling pixels apart needs native graphics, which not every machine has. */
    @Implements(BadgeUtils.class)
    public static class BadgeRequests {
        /**
         * Static and shared across tests, so the badge test clears it before use.
         */
        static final List<String> counts = new ArrayList<>();

        @Implementation
        protected static Bitmap createBadgeBitmap(Context context, Bitmap icon, boolean showBadge, String count) {
            // Records each request as "<showBadge> <count>" and returns the given bitmap as it is,
            // so nothing is drawn.
            counts.add(showBadge + " " + count);
            return icon;
        }
    }

    @Test
    @Config(shadows = BadgeRequests.class, instrumentedPackages = "app.util")
    public void badgeCountsCartLinesAndIsPlainForEmptyCart() {
        signInWholesale();
        BadgeRequests.counts.clear();
        List<JSONObject> skus = Arrays.asList(sku(0), sku(1));
        for (JSONObject s : skus) {
            // Two distinct lines of 3 each: the badge shows the number of lines, so it reads 2,
            // not 6.
            cart("add_cart", s, "3");
        }
        openMain();
        ImageView icon = main.findViewById(R.id.btn_cart);
        waitFor("badge 2", () -> icon.getVisibility() == View.VISIBLE && BadgeRequests.counts.contains("true 2"));
        // Every recorded request was "true 2", and none asked for another count.
        assertEquals(Collections.singleton("true 2"), new java.util.HashSet<>(BadgeRequests.counts));
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        for (JSONObject s : skus) {
            cart("del_item", s, null);
        }
        // Removing lines through requests changes only the server; the event makes MainActivity
        // check the cart again.
        EventBus.getDefault().post(new CartUpdatedEvent());
        // An empty cart sets the plain icon_cart resource instead of a badge, and no new badge
        // request is recorded.
        waitFor("plain icon", () -> org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_cart);
        assertEquals(Collections.singleton("true 2"), new java.util.HashSet<>(BadgeRequests.counts));
    }

    @Test
    public void regTipsOnlyForUserNotAudited() {
        // Runs for the pending account and then for the wholesale account; the email is the
        // assertion message, which shows which one failed.
        for (String email : new String[]{ShopData.PENDING, ShopData.WHOLESALE}) {
            signIn(email);
            AppConstants.regTips = null;
            // Regardless of the account, the splash screen must go on to MainActivity.
            launch(SpashActivity.class);
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            openMain();
            waitFor("reg tips", () -> AppConstants.regTips != null);
            idle();
            assertEquals(email, ShopData.PENDING.equals(email), dialogText() != null);
        }
    }

    // ---- helpers ----

    private void openMain() {
        main = launch(MainActivity.class);
        // Six rows means the category tree has arrived and the home list has been built from it.
        waitFor("categories", () -> rows(R.id.ll_category).size() == 6);
    }

    /** The panels (menus, search) shown over the screen, in the order they were added. */
    private List<Fragment> panels() {
        // Panels such as the menus and search are fragments added to frameContainer; they are
        // listed in the order the fragment manager keeps them.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.frameContainer).collect(Collectors.toList());
    }

    private long screens() {
        // Fragments in container are the main screens (home or product list); the recreate test
        // expects exactly one.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count();
    }

    private int menus() {
        return panels().size();
    }

    private View menu() {
        // Throws if no panel is open, since the index becomes -1.
        return panels().get(menus() - 1).getView();
    }

    private View find(int id) {
        // Prefers the topmost panel when it has a view with that id; otherwise it searches the
        // activity.
        return menus() > 0 && menu().findViewById(id) != null ? menu().findViewById(id) : main.findViewById(id);
    }

    private void click(int id) {
        tap(find(id));
    }

    private static void tap(View view) {
        // Uses the base class's click for a View, then idles the main looper so that posted work
        // such as fragment changes runs before the next check.
        click(view);
        idle();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private List<String> rows(int id) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = (ViewGroup) find(id);
        // A missing list gives an empty result, which lets waitFor poll before the list exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private void tapRow(String title) {
        // Taps in the open menu when there is one, and otherwise in the home list.
        int id = menus() > 0 ? R.id.ll_menu_list : R.id.ll_category;
        tap(((ViewGroup) find(id)).getChildAt(rows(id).indexOf(title)));
    }

    private EditText search(String keyword) {
        click(R.id.btn_search);
        EditText field = main.findViewById(R.id.et_search);
        field.setText(keyword);
        return field;
    }

    private SimpleListAdapter adapter() {
        // The grid wraps its adapter to add a header, so the SimpleListAdapter is reached through
        // getOriginalAdapter.
        return (SimpleListAdapter) ((GridViewWithHeaderAndFooter) main.findViewById(R.id.gridView)).getOriginalAdapter();
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Object p : adapter().items) {
            titles.add(((ProductBean) p).title);
        }
        return titles;
    }

    /** The titles of the n newest products, the order the server lists them without a category. */
    private List<String> newest(int n) {
        List<String> titles = server.data.products.stream().map(p -> p.getString("title")).collect(Collectors.toList());
        // The server keeps products oldest first; reversing gives the newest first, and subList
        // throws if n is larger than the number of products.
        Collections.reverse(titles);
        return titles.subList(0, n);
    }

    private long count(Predicate<JSONObject> filter) {
        return server.data.products.stream().filter(filter).count();
    }

    private String dialogText() {
        // The alert layer is hud_root; only an AuditDialog child counts, and null means no such
        // dialog is shown.
        View hud = main.findViewById(R.id.hud_root);
        for (int i = 0; hud != null && i < ((ViewGroup) hud).getChildCount(); i++) {
            if (((ViewGroup) hud).getChildAt(i) instanceof AuditDialog) {
                return ((TextView) ((ViewGroup) hud).getChildAt(i).findViewById(R.id.msg_tv)).getText().toString();
            }
        }
        return null;
    }

    /** Whether a child from..to-1 of the group (its ImageView or the one inside it) shows a loaded picture. */
    private static boolean pictureIn(ViewGroup group, int from, int to) {
        for (int i = from; i < Math.min(to, group.getChildCount()); i++) {
            View child = group.getChildAt(i);
            // A grid cell keeps its picture in iv_img, while a banner page is itself the
            // ImageView.
            View image = child instanceof ImageView ? child : child.findViewById(R.id.iv_img);
            if (((ImageView) image).getDrawable() instanceof BitmapDrawable) {
                return true;
            }
        }
        return false;
    }

    private JSONObject sku(int product) {
        // Uses the first SKU of the product at that index in the server's list.
        return server.data.products.get(product).getJSONArray("sku").getJSONObject(0);
    }

    /** Changes the signed-in cart through the app's own request class. */
    private void cart(String extra, JSONObject sku, String num) {
        // Request fields are alternating name and value pairs; num is added only when a quantity
        // is given, as for add_cart but not del_item.
        List<String> fields = new ArrayList<>(Arrays.asList("item_id", sku.getString("item_id"), "sku_1", sku.getString("sku_1"), "sku_2", sku.getString("sku_2")));
        if (num != null) {
            fields.addAll(Arrays.asList("num", num));
        }
        request("cart&extra=" + extra, fields.toArray(new String[0]));
    }

    /** A finger moving over the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Sends a down event at fromY, ten moves 10 ms apart each a tenth of the way on, and an up
        // event at t + 110; from 300 to 20 the moves run 272, 244, … down to 20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Drags up at the end of the grid until it holds that many rows. */
    private void loadMore(int rows) {
        View refresh = main.findViewById(R.id.refreshLayout);
        // Up to five drags, stopping once enough rows have loaded; the wait then requires the
        // exact count.
        for (int i = 0; i < 5 && adapter().getCount() < rows; i++) {
            drag(refresh, 300, 20);
            settle();
        }
        waitFor(rows + " rows", () -> adapter().getCount() == rows);
    }

    /** Runs 200 ms of the looper's clock, so a fling's frames play out. */
    private static void settle() {
        // Each step first runs whatever is due, then moves the clock on by 10 ms.
        for (int i = 0; i < 20; i++) {
            idle();
            SystemClock.sleep(10);
        }
    }
}
