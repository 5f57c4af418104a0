/*
 * Builds the home screen: a side menu of product categories followed by contact and about rows,
 * and an image banner. onViewCreated starts two requests. The category request turns the server's
 * flat list into roots (pid "0") with children, publishes it through MenuRightFragment's static
 * fields, then draws the menu on the UI thread. Tapping a category with children fills
 * MenuRightFragment's statics and posts CategoryClickEvent; a leaf sets
 * ProductListFragment.category and posts CategoryChangedEvent. The banner request turns each
 * AdBean into a full image URL and installs an xUtils image loader.
 */
package com.renvirel.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvirel.android.R;
import com.renvirel.android.activity.WebInfoActivity;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.fragment.BaseFragment;
import com.renvirel.android.base.view.BannerLayout;
import com.renvirel.android.bean.AdBean;
import com.renvirel.android.bean.CategoryBean;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.http.HttpRequest;
import event.CategoryChangedEvent;
import event.CategoryClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    public final static String TAG = "main";

    @ViewInject(R.id.ll_category)
    private LinearLayout categoryLayout;

    @ViewInject(R.id.adView)
    private BannerLayout bannerLayout;

    /**
     * Flat list as returned by the server, before the tree is built.
     */
    private List<CategoryBean> categoryList;
    /**
     * Root categories with their children attached; the same list object is shared with
     * MenuRightFragment.
     */
    private List<CategoryBean> menuCategories;

    private List<AdBean> adList;

    /**
     * Parallel lists built from adList in the same order, so index i of each comes from the same
     * ad.
     */
    private List<String> bannerUrls;
    private List<String> bannerLinks;


    private void showCategoryMenu() {
        // Nothing is drawn when the tree is null or empty, so an empty reply leaves the current
        // menu in place.
        if (menuCategories == null || menuCategories.size() == 0) return;
        // Removes earlier rows so a redraw does not stack new rows under old ones.
        categoryLayout.removeAllViews();
        // NEW ARRIVALS has no cid and no children, so tapping it takes the leaf path and becomes
        // ProductListFragment.category.
        CategoryBean newArrivals = new CategoryBean();
        newArrivals.name = "NEW ARRIVALS";
        // Inserts into menuCategories itself. That is the same list held in
        // MenuRightFragment.allCategories and rightMenuList, so both see the extra entry too.
        menuCategories.add(0, newArrivals);

        for (final CategoryBean category : menuCategories) {
            View view = View.inflate(getContext(), R.layout.view_item_menu, null);
            TextView titleView = view.findViewById(R.id.tv_title);
            titleView.setText(category.name);

            // buildCategoryTree leaves children null, not empty, for a root with no subcategories,
            // so this null check tells leaves apart and hides their arrow.
            if (category.children == null) {
                view.findViewById(R.id.iv_jiantou).setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The holder is filled before the event is posted, so handlers read the
                    // subcategories and selection from MenuRightFragment, not from the event.
                    if (category.children != null) {
                        MenuRightFragment.subCategoryList = category.children;
                        MenuRightFragment.selectedCategory = category;
                        EventBus.getDefault().post(new CategoryClickEvent());
                    } else {
                        ProductListFragment.category = category;
                        EventBus.getDefault().post(new CategoryChangedEvent());
                    }

                }
            });
            categoryLayout.addView(view);
        }


        // Other menus
        for (int j = 0; j < 2; j++) {
            View view = View.inflate(getContext(), R.layout.view_item_menu, null);
            TextView titleView = view.findViewById(R.id.tv_title);

            // Created for each row and captured as final, so each click listener starts its own
            // intent.
            final Intent intent = new Intent(getContext(), WebInfoActivity.class);
            switch (j) {
                case 0: {
                    intent.putExtra("type", WebInfoActivity.TYPE_CONTACT);
                    titleView.setText("CONTACT US");
                }
                break;

                case 1: {
                    intent.putExtra("type", WebInfoActivity.TYPE_ABOUT);
                    titleView.setText("ABOUT");
                }
                break;
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });

            categoryLayout.addView(view);
        }
    }


    private void loadBanner() {

        HttpRequest.newInstance()
                .setUri("/api.php?mod=index&extra=banner")
                .addListClassMapping("pic_list", AdBean.class)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The unchecked cast relies on addListClassMapping above, which registers
                        // pic_list as a list of AdBean.
                        adList = (List<AdBean>) response.listMap.get("pic_list");
                        // A null or empty list leaves the banner untouched.
                        if (adList != null && adList.size() > 0) {
                            bannerUrls = new ArrayList<>();
                            bannerLinks = new ArrayList<>();

                            for (AdBean ad : adList) {
                                // baseUrl and pic are joined with nothing between them, so any
                                // separating slash has to come from one of the two.
                                bannerUrls.add(AppConstants.baseUrl + ad.pic);
                                bannerLinks.add(ad.url);
                            }


                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    // Each URL is loaded by xUtils straight into the ImageView the
                                    // banner supplies.
                                    bannerLayout.setImageLoader(new BannerLayout.ImageLoader() {
                                        private static final long serialVersionUID = 1989917264724168399L;

                                        @Override
                                        public void displayImage(Context context, String url, ImageView imageView) {
                                            x.image().bind(imageView, url);
                                        }
                                    });
                                    bannerLayout.setViewUrls(bannerUrls);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                }).execute();


    }


    /**
     * 加载分类
     */
    private void loadCategories() {

        // Runs with no progress indicator. The flat server list is turned into a two-level tree
        // and shared through MenuRightFragment before the menu is drawn.
        HttpRequest.newInstance()
                .setUri("/api.php?mod=item&extra=get_item_cat")
                .setResponseClass(CategoryBean.class)
                .setShowProgress(false)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Taken from response.list, which is parsed as CategoryBean per
                        // setResponseClass above.
                        categoryList = response.list;

                        // buildCategoryTree already sets menuCategories. This assignment stores
                        // the same list again, or the original list when that was null or empty.
                        menuCategories = MainFragment.this.buildCategoryTree(categoryList);
                        // Published before the menu is drawn, so MenuRightFragment can read the
                        // tree as soon as this callback has run.
                        MenuRightFragment.allCategories = menuCategories;
                        MenuRightFragment.rightMenuList = menuCategories;

                        // showCategoryMenu changes views, so it must run on the UI thread.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                showCategoryMenu();
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {

                    }
                }).execute();
    }


    /**
     * Builds a two-level tree: roots are entries whose pid is "0", and each entry whose pid equals
     * a root's cid is appended to that root's children in server order. Deeper levels are not
     * linked. For example, [A cid 1 pid 0, B cid 2 pid 1, C cid 3 pid 2] gives [A] with A.children
     * = [B]; C is left out because its parent B is not a root. Every entry needs a non-null pid.
     */
    private List<CategoryBean> buildCategoryTree(List<CategoryBean> originalArray) {
        if (originalArray == null || originalArray.size() == 0) return originalArray;

        // Writes the field directly as well as returning the list.
        menuCategories = new ArrayList<>();
        for (CategoryBean category : originalArray) {
            if (category.pid.equals("0")) {
                menuCategories.add(category);
            }
        }

        for (CategoryBean root : menuCategories) {
            for (CategoryBean entry : originalArray) {
                if (entry.pid.equals(root.cid)) {
                    if (root.children == null) {
                        root.children = new ArrayList<>();
                    }
                    root.children.add(entry);
                }
            }
        }

        return menuCategories;
    }


    @Override
    public void onViewCreated(View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two requests are independent and may finish in either order.
        loadCategories();
        loadBanner();
    }
}
