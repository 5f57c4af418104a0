/*
 * Runs the shop's main screen, with a container that switches between the main fragment and
 * product lists, and an overlay frame for the right menu, its submenu and search. Button clicks
 * bound with xUtils @Event and EventBus events both lead to the show and close methods, and each
 * of those commits its own fragment transaction. Static fields on MenuRightFragment and
 * ProductListFragment carry the menu level, category list, list mode and keyword, so callers set
 * them before the fragment is shown or created. Each resume fetches user info and the cart badge
 * again, and onCreate also loads the reg tips and asks for notification permission on Android 13
 * and later.
 */
package com.renvirel.android.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.bean.CartBean;
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.fragment.MainFragment;
import com.renvirel.android.fragment.MenuRightFragment;
import com.renvirel.android.fragment.ProductListFragment;
import com.renvirel.android.fragment.SearchFragment;
import com.renvirel.android.http.HttpRequest;

import event.CartUpdatedEvent;
import event.CategoryChangedEvent;
import event.CategoryClickEvent;
import event.CloseAllMenuEvent;
import event.CloseMainMenuEvent;
import event.CloseSearchEvent;
import event.CloseSubMenuEvent;
import event.MenuCloseEvent;
import event.SearchEvent;
import event.ShowMenuEvent;
import session.UserSession;
import app.util.BadgeUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseListActivity {

    /**
     * Injected by xUtils. It starts hidden until user info arrives and shows either the plain cart
     * icon or a badge drawn by refreshCartCount.
     */
    @ViewInject(R.id.btn_cart)
    private ImageView cartIcon;
    /**
     * Assigned in onCreate, and every show and close method uses it, so none of them can run
     * before onCreate.
     */
    private FragmentManager fragmentManager;
    /**
     * The main menu and the submenu are two separate MenuRightFragment instances in
     * R.id.frameContainer, and what each shows comes from the static MenuRightFragment fields at
     * the time it is shown.
     */
    private MenuRightFragment menuFragment;
    private MenuRightFragment subMenuFragment;
    /**
     * Set back to null when the search view is hidden, so the next showSearchView builds a fresh
     * fragment.
     */
    private SearchFragment searchFragment;
    private MainFragment mainFragment;
    /**
     * Holds the latest list fragment, because every category change or search replaces it with a
     * new instance.
     */
    private ProductListFragment productListFragment;

    @Event(value = {R.id.btn_cart})
    private void onClickCart(View v) {
        openActivity(CartActivity.class);
    }
    @Event(value = {R.id.btn_order})
    private void onClickOrder(View v) {
        openActivity(OrderActivity.class);
    }
    @Event(value = {R.id.btn_menu})
    private void onClickMenu(View v) {
        // Resets the menu to root level with the full category list, so it opens at the top even
        // if a submenu was the last one viewed.
        MenuRightFragment.menuLevel = MenuRightFragment.LEVEL_ROOT;
        MenuRightFragment.rightMenuList = MenuRightFragment.allCategories;
        showMenu();
    }

    @Event(value = {R.id.btn_search})
    private void onClickSearch(View v) {
        showSearchView();
    }

    @Event(value = {R.id.btn_menu_main})
    private void onClickMain(View v) {
        // Any exception from the transaction is swallowed, and the current screen then stays as it
        // is.
        try {
            showMainFragment();
        }catch (Exception e){

        }
    }


    private void loadUserInfo(){

        // The response is parsed as UserBean. Non-null data goes into the static UserSession.user,
        // and the cart button is made visible through runOnUiThread, so the view is changed on the
        // UI thread whichever thread runs the callback.
        HttpRequest.newInstance().setUri("/api.php?mod=user&extra=get_user_info")
                .setResponseClass(UserBean.class)
                .setShowProgress(false)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse rsp) {
                        UserBean userBean = (UserBean) rsp.data;
                        // Null data leaves both the session user and the cart button unchanged.
                        if(userBean != null){
                            UserSession.user = userBean;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cartIcon.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String err) {

                    }
                })
                .execute();


    }

    private void loadRegTips(){
        // No response class is set, so rsp.data is cast straight to String below.
        HttpRequest hr = HttpRequest.newInstance();
        hr.setUri("/api.php?mod=item&extra=get_reg_tips");
        hr.setShowProgress(false);
        hr.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse rsp) {
                // The reg tips are stored only on status 200. Other statuses leave
                // AppConstants.regTips unchanged.
                if(rsp.status == 200){
                    AppConstants.regTips = ((String) rsp.data);
                    //只有请求成功才播放审核稿件对话框
                    showAuditDialog();
                }
            }

            @Override
            public void onError(String err) {

            }
        });
        hr.execute();
    }



    @Override
    protected void setupListView() {
        super.setupListView();
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            showMainFragment();
        }
        // Initialised here and cleared again in onDestroy.
        com.zzhoujay.richtext.RichText.initCacheDir(this);
        loadRegTips();

        // POST_NOTIFICATIONS is a runtime permission only from API 33 onward. The request code is
        // 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.zzhoujay.richtext.RichText.clear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so coming back from the cart or order screen shows the current
        // user and badge.
        loadUserInfo();
        refreshCartCount();
    }
    @Override
    protected void initEvents() {
        super.initEvents();
        // Registered here and unregistered in releaseResources. Without the unregister, the bus
        // would keep a reference to this activity after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void handleMenuClose(MenuCloseEvent event) {
    }

    @Subscribe
    public void handleCloseAllMenu(CloseAllMenuEvent event) {
        closeAllMenus();
    }

    @Subscribe
    public void handleCloseMainMenu(CloseMainMenuEvent event) {
        closeMainMenu();
    }

    @Subscribe
    public void handleCloseSubMenu(CloseSubMenuEvent event) {
        closeSubMenu();
        // Puts back the root level that showSubMenu changed to LEVEL_SUB.
        MenuRightFragment.menuLevel = MenuRightFragment.LEVEL_ROOT;
    }

    @Subscribe
    public void handleHideSearchView(CloseSearchEvent event) {
        // The guard makes repeated close events harmless, and clearing the field makes
        // showSearchView create a new fragment next time.
        if(searchFragment == null){
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.remove(searchFragment);
        trans.commit();
        searchFragment = null;
    }

    @Subscribe
    public void handleRefreshCartEvent(CartUpdatedEvent event) {
        refreshCartCount();
    }

    @Subscribe
    public void handleSearchEvent(SearchEvent event) {
        String kw = event.keyword;
        // A null or empty keyword is dropped here. showSearchResults also checks for this before
        // it changes any static state.
        if(StringUtils.isEmpty(kw)){
            return;
        }
        showSearchResults(kw);
    }

    @Subscribe
    public void handleShowMenu(ShowMenuEvent event) {
        showMenu();
    }

    @Subscribe
    public void handleShowProductListByCategory(CategoryChangedEvent event) {
        showProductList();
    }

    @Subscribe
    public void handleShowSubMenu(CategoryClickEvent event) {
        // A category click adds the submenu on top of the open main menu.
        showSubMenu();
    }



    private void showProductList(){
        // The static mode is set before the new ProductListFragment is created. MODE_CATEGORY is
        // used for category changes and MODE_SEARCH for keyword searches.
        ProductListFragment.mode = ProductListFragment.MODE_CATEGORY;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        productListFragment = new ProductListFragment();
        trans.replace(R.id.container, productListFragment,  ProductListFragment.PRODUCT_LIST_TAG);
        trans.commit();
    }

    private void showSearchResults(String keyword){
        if(StringUtils.isEmpty(keyword)){
            return;
        }
        ProductListFragment.mode = ProductListFragment.MODE_SEARCH;
        ProductListFragment.keyword = keyword;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        productListFragment = new ProductListFragment();
        trans.replace(R.id.container, productListFragment,  ProductListFragment.PRODUCT_LIST_TAG);
        trans.commit();
    }

    // 刷新购物车的图片
    public void refreshCartCount() {
        // item_data is mapped to a list of CartBean and cart_total to a String. With status 200
        // and a total of "0", the plain icon is shown. Otherwise the badge shows data.size(), the
        // number of cart entries, not cart_total, so three CartBean entries give the badge "3".
        HttpRequest.newInstance().setUri("/api.php?mod=cart&extra=index")
                .addListClassMapping("item_data", CartBean.class)
                .addClassMapping("cart_total", String.class)
                .setShowProgress(false)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse rsp) {
                        if(rsp.status != 200) return;
                        if(rsp.listMap.get("cart_total").equals("0")){
                            cartIcon.setImageResource(R.drawable.icon_cart);
                            return;
                        }

                        // Any failure while building the badge is caught, and the icon keeps its
                        // previous image.
                        try {
                            List<CartBean> data =  ((List<CartBean>) rsp.listMap.get("item_data"));
                            // The base icon is decoded each time, so the badge is drawn on a clean
                            // bitmap and not on an older badge.
                            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cart, null);
                            Bitmap bitmap = BadgeUtils.createBadgeBitmap(MainActivity.this, iconBitmap, true, data.size() + "");
                            cartIcon.setImageBitmap(bitmap);
                        }catch (Exception e){
                            // do nothing
                        }


                    }

                    @Override
                    public void onError(String err) {

                    }
                })
                .execute();
    }

    public void closeAllMenus(){
        // Closes both overlays, each as its own transaction. A fragment that was never created is
        // skipped.
        closeSubMenu();
        closeMainMenu();
    }


    public void closeMainMenu(){
        // The field is kept after removal, so a later showMenu reuses this same instance.
        if(menuFragment == null){
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Only the exit animation is set, and showMenu supplies the matching slide-in.
        trans.setCustomAnimations(0, R.anim.slide_right_out);
        trans.remove(menuFragment);
        trans.commit();
    }

    public void closeSubMenu(){
        if(subMenuFragment == null){
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(0, R.anim.slide_right_out);
        trans.remove(subMenuFragment);
        trans.commit();
    }


    public void showMainFragment(){
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The main fragment is built only once and kept. Later calls reuse the same instance under
        // MainFragment.TAG.
        if(mainFragment == null){
            mainFragment = new MainFragment();
        }
        // replace removes whatever is in the container, including a product list fragment.
        trans.replace(R.id.container, mainFragment, MainFragment.TAG);

        trans.commit();
    }

    public void showMenu(){
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(R.anim.slide_right_in, 0);
        if(menuFragment == null){
            menuFragment = new MenuRightFragment();
        }
        // replace also removes a search or submenu fragment already in frameContainer.
        trans.replace(R.id.frameContainer, menuFragment, MenuRightFragment.RIGHT_MENU_TAG);
        trans.commit();
    }
    public void showSearchView(){
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if(searchFragment == null){
            searchFragment = new SearchFragment();
        }
        // The search view shares frameContainer with the menus, so showing it replaces an open
        // menu. It is tagged with SUB_RIGHT_MENU_TAG.
        trans.replace(R.id.frameContainer, searchFragment, MenuRightFragment.SUB_RIGHT_MENU_TAG);
        trans.commit();
    }

    public void showSubMenu(){
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(R.anim.slide_right_in, 0);
        if(subMenuFragment == null){
            subMenuFragment = new MenuRightFragment();
        }
        // Set before the transaction runs, so the submenu fragment finds LEVEL_SUB when its
        // lifecycle starts.
        MenuRightFragment.menuLevel = MenuRightFragment.LEVEL_SUB;
        // add, not replace, keeps the main menu under the submenu in the same frame, so removing
        // the submenu shows the main menu again.
        trans.add(R.id.frameContainer, subMenuFragment, MenuRightFragment.SUB_RIGHT_MENU_TAG);
        trans.commit();
    }
}
