/*
 * Builds a two-level side menu of categories, drawing either the root list or the chosen parent's
 * children according to the static menuLevel each time the fragment becomes visible. The lists and
 * the selection are static fields, so other classes fill them before the menu is shown, and the
 * click handlers write back into them and into ProductListFragment.category. Clicks never switch
 * screens here; they post EventBus events (open submenu, close one or all menus, category changed)
 * for receivers elsewhere. At root level it also shows the session user's email and a logout
 * button, fetching the user when the session holds none.
 */
package com.renvirel.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvirel.android.R;
import com.renvirel.android.activity.LoginActivity;
import com.renvirel.android.activity.UserDetailActivity;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.fragment.BaseFragment;
import com.renvirel.android.bean.CategoryBean;
import com.renvirel.android.bean.UserBean;
import event.CloseAllMenuEvent;
import event.CloseMainMenuEvent;
import event.CloseSubMenuEvent;
import event.CategoryChangedEvent;
import event.CategoryClickEvent;
import com.renvirel.android.http.HttpRequest;
import session.UserSession;
import app.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.view_menu_right)
public class MenuRightFragment extends BaseFragment {
    public static List<CategoryBean> allCategories;
    /**
     * Root entries drawn at LEVEL_ROOT. renderMenu inserts a "NEW ARRIVALS" entry at index 0 of
     * this same list, and a submenu click on an entry with children replaces the whole list with
     * those children.
     */
    public static List<CategoryBean> rightMenuList;
    /**
     * Children of the root entry last clicked, set by the root click handler; renderMenu inserts
     * an "All" entry at index 0 of this list.
     */
    public static List<CategoryBean> subCategoryList;
    /**
     * Root entry whose children are shown. It gives the submenu its title, and ProductListFragment
     * uses its cid when "All" is picked.
     */
    public static CategoryBean selectedCategory;

    public static final int LEVEL_ROOT = 1;
    public static final int LEVEL_SUB = 2;

    /**
     * Chooses which list renderMenu draws, whether back closes the submenu or the main menu, and
     * whether user info is refreshed. Nothing here changes it, so whoever shows the fragment must
     * set it first.
     */
    public static int menuLevel = LEVEL_ROOT;

    public static final String RIGHT_MENU_TAG = "right_menu";
    public static final String SUB_RIGHT_MENU_TAG = "sub_right_menu";

    @ViewInject(R.id.ll_menu_list)
    private LinearLayout menuListLayout;

    @ViewInject(R.id.tv_usename)
    private TextView userEmailView;

    @ViewInject(R.id.btn_logout)
    private TextView logoutView;

    @ViewInject(R.id.tv_category)
    private TextView categoryTitleView;

    @Event(R.id.rl_back)
    private void onClickBack(View view) {
        if (menuLevel == LEVEL_SUB) {
            EventBus.getDefault().post(new CloseSubMenuEvent());
        } else {
            EventBus.getDefault().post(new CloseMainMenuEvent());
        }
    }

    /**
     * Rebuilds the list views from scratch on each call. A null or empty list returns before
     * removeAllViews, so the items drawn last time stay on screen.
     */
    private void renderMenu() {
        if (menuLevel == LEVEL_ROOT) {
            if (rightMenuList == null || rightMenuList.size() == 0) {
                return;
            }
            menuListLayout.removeAllViews();
            categoryTitleView.setVisibility(View.GONE);
            // Matches by exact name so that repeat visits, which rerun this on the same static
            // list, don't insert a second "NEW ARRIVALS". The inserted bean has no children and no
            // cid, so a click on it takes the leaf branch.
            boolean has = false;
            for (CategoryBean category : rightMenuList) {
                if (category.name.equals("NEW ARRIVALS")) {
                    has = true;
                }
            }
            if (!has) {
                CategoryBean bean = new CategoryBean();
                bean.name = "NEW ARRIVALS";
                rightMenuList.add(0, bean);
            }

            for (final CategoryBean category : rightMenuList) {
                final View menuItemView = View.inflate(getContext(), R.layout.view_item_menu, null);
                final TextView titleView = menuItemView.findViewById(R.id.tv_title);
                titleView.setText(category.name);
                // A null children list marks a leaf and hides its iv_jiantou image; an empty but
                // non-null list still counts as a parent.
                if (category.children == null) {
                    menuItemView.findViewById(R.id.iv_jiantou).setVisibility(View.GONE);
                }
                menuItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The static fields are set before CategoryClickEvent is posted, so
                        // whatever reacts to the event already finds the children and their
                        // parent.
                        if (category.children != null) {
                            subCategoryList = category.children;
                            selectedCategory = category;
                            EventBus.getDefault().post(new CategoryClickEvent());
                        } else {
                            // The product list's category is set before CategoryChangedEvent is
                            // posted, so the listener loads the new one.
                            ProductListFragment.category = category;
                            EventBus.getDefault().post(new CloseMainMenuEvent());
                            EventBus.getDefault().post(new CategoryChangedEvent());
                        }
                    }
                });
                menuListLayout.addView(menuItemView);
            }
        } else if (menuLevel == LEVEL_SUB) {
            if (subCategoryList == null || subCategoryList.size() == 0) {
                return;
            }
            // The title is shown and the user views hidden only when a parent is selected;
            // otherwise these views keep their earlier state.
            if (selectedCategory != null) {
                categoryTitleView.setVisibility(View.VISIBLE);
                categoryTitleView.setText(selectedCategory.name);
                userEmailView.setVisibility(View.GONE);
                logoutView.setVisibility(View.GONE);
            }
            menuListLayout.removeAllViews();

            // Same duplicate check as at root level. The inserted "All" has no cid, so
            // ProductListFragment falls back to selectedCategory.cid to load all of the parent's
            // products.
            boolean has = false;
            for (CategoryBean category : subCategoryList) {
                if (category.name.equals("All")) {
                    has = true;
                }
            }

            if (!has) {
                CategoryBean bean = new CategoryBean();
                bean.name = "All";
                subCategoryList.add(0, bean);
            }

            for (final CategoryBean category : subCategoryList) {
                final View menuItemView = View.inflate(getContext(), R.layout.view_item_menu, null);
                final TextView titleView = menuItemView.findViewById(R.id.tv_title);
                titleView.setText(category.name);
                menuItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An entry with children also becomes the next root list, so the following
                        // root-level render starts one level deeper. Every submenu click, parent
                        // or not, closes all menus and becomes the product category.
                        if (category.children != null) {
                            rightMenuList = category.children;
                        }
                        EventBus.getDefault().post(new CloseAllMenuEvent());
                        ProductListFragment.category = category;
                        EventBus.getDefault().post(new CategoryChangedEvent());
                    }
                });
                menuListLayout.addView(menuItemView);
            }
        }
    }

    /**
     * Does nothing at submenu level. With no session user it hides the email and starts
     * fetchUserInfo; the fetched user is only stored in UserSession and reaches the views on a
     * later call of this method.
     */
    private void refreshUserInfo() {
        final UserBean user = UserSession.user;
        if (menuLevel == LEVEL_SUB) {
            return;
        }
        if (user == null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    userEmailView.setVisibility(View.GONE);
                }
            });

            fetchUserInfo();
            return;
        }

        runOnUi(new Runnable() {
            @Override
            public void run() {
                userEmailView.setVisibility(View.VISIBLE);
                logoutView.setVisibility(View.VISIBLE);
                logoutView.setText(getString(R.string.str_logout));
                userEmailView.setText(user.email_address);
            }
        });
    }

    /**
     * Silent request for the current user. Only a status-200 response changes the session: a
     * non-null UserBean becomes UserSession.user, a null one clears the session. Errors leave the
     * session as it was.
     */
    private void fetchUserInfo() {
        final HttpRequest httpRequest = HttpRequest.newInstance();
        httpRequest.setShowProgress(false).setUri("/api.php?mod=user&extra=get_user_info").setResponseClass(UserBean.class).setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(ApiResponse response) {
                if (response.status == 200) {
                    final UserBean userBean = (UserBean) response.data;
                    if (userBean != null) {
                        UserSession.user = userBean;
                    } else {
                        UserSession.clear();
                    }
                }
            }
        }).execute();
    }

    /**
     * Clears the session, then closes all menus and opens LoginActivity when no user remains;
     * otherwise it casts the host to BaseListActivity, calls exitApp, and opens LoginActivity.
     */
    @Event(R.id.btn_logout)
    private void logout(View view) {
        UserSession.clear();
        if (UserSession.user == null) {
            EventBus.getDefault().post(new CloseAllMenuEvent());
            openPage(LoginActivity.class);
        } else {
            ((BaseListActivity) getContext()).exitApp();
            openPage(LoginActivity.class);
        }
    }

    @Event(R.id.tv_usename)
    private void onClickUserEmail(TextView view) {
        openPage(UserDetailActivity.class);
    }

    /**
     * Each time the menu is shown it is redrawn from the current static state, then the user area
     * is refreshed.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        LogUtils.log("onVisible");
        renderMenu();
        refreshUserInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
