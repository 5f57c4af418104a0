/*
 * Base activity for screens built around a ListView inside a TwinklingRefreshLayout, with shared
 * helpers for the title bar, loading HUD, empty-data view, toasts and web pages. onCreate injects
 * views with xUtils, runs the initData hook, binds the list and refresh callbacks in
 * setupListView, applies a title extra, registers the activity in AppActivityStack and then runs
 * initEvents. A pull-down goes through refresh, which clears the adapter before calling loadMore;
 * a pull-up calls loadMore directly. Loaded pages come back through addData, which appends them to
 * the adapter, and stopRefreshing ends both animations. The adapter has to be set in initData, or
 * later through setAdapter, before any data arrives.
 */
package com.renvirel.android.base.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.AppActivityStack;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.WebViewActivity;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.view.alertview.CustomAlertDialog;
import com.renvirel.android.view.AuditDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import app.util.DensityUtils;
import locale.LocaleHelper;
import session.UserSession;

import org.xutils.x;

public class BaseListActivity extends AppCompatActivity {
    public static int unset = -1;
    public final boolean translucentStatusBar = true;
    public Class targetClass;
    public ListView listView;
    public TwinklingRefreshLayout refreshLayout;
    protected int emptyImageRes;
    protected String emptyText;
    protected String title;
    protected SimpleListAdapter adapter;
    /**
     * When false, setupListView returns before binding anything, so it must be cleared before
     * onCreate reaches setupListView, for example in initData.
     */
    protected boolean listEnabled = true;
    /**
     * Current progress HUD: showLoading replaces it, hideLoading dismisses and clears it, and
     * onDestroy dismisses it.
     */
    private KProgressHUD loadingDialog;
    /**
     * Makes showNoData add the 150dp top margin to the empty image only once; without it, each
     * call would push the image further down.
     */
    boolean marginAdjusted = false;

    /**
     * Wraps the base context through LocaleHelper before the activity uses it, so later resource
     * lookups go through the wrapped context.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    public void showLoading() {
        // xUtils posts the runnable to the main thread, so this method can be called from a worker
        // thread.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // Skipped once the activity is finishing, because its window is going away and a
                // new dialog has nothing to attach to.
                if (isFinishing()) {
                    return;
                }
                // The old HUD is dismissed before it is replaced; otherwise it would lose its last
                // reference and stay on screen.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                loadingDialog = KProgressHUD.create(BaseListActivity.this).show();
            }
        });

    }

    public void hideLoading() {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

    }

    /**
     * Both buttons only dismiss the dialog, so the caller never learns which one was pressed.
     */
    public void showAlert(String message, String submessage) {

        new CustomAlertDialog.Builder(this)
                .setMessage(message)
                .setSubMessage(submessage)
                .setLeftButton("取消", new CustomAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightButton("确定", new CustomAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    public void showNoData() {
        // The view is looked up on the calling thread; layouts without view_no_data get no empty
        // view, and the call does nothing.
        final View noDataView = findViewById(R.id.view_no_data);
        if (noDataView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.VISIBLE);
                    ImageView iv = noDataView.findViewById(R.id.iv_no_data);
                    // A value of 0 or below leaves the image as the layout defines it.
                    if (emptyImageRes > 0) {

                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(emptyImageRes);
                    }

                    // adjust the image margin once when a view tagged "1000" is in the list
                    if (listView.findViewWithTag("1000") != null) {
                        if (!marginAdjusted) {
                            // The cast requires the image's parent to be a LinearLayout; 150dp is
                            // converted to pixels before it is added to the existing top margin.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
                            params.topMargin += DensityUtils.dpToPx(getApplicationContext(), 150.0F);
                            iv.setLayoutParams(params);
                            marginAdjusted = true;
                        }
                    }

                    // The layout's own text stays unless emptyText has been set.
                    if (!StringUtils.isEmpty(emptyText)) {
                        TextView tvNoData = noDataView.findViewById(R.id.tv_no_data);
                        tvNoData.setText(emptyText);
                    }
                }
            });

        }
    }

    /**
     * Unlike the no-argument version, this shows the given message instead of emptyText and never
     * shifts the image margin.
     */
    public void showNoData(String message) {
        final View noDataView = findViewById(R.id.view_no_data);
        if (noDataView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.VISIBLE);
                    if (emptyImageRes > 0) {
                        ImageView iv = noDataView.findViewById(R.id.iv_no_data);
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(emptyImageRes);
                    }
                    if (!StringUtils.isEmpty(message)) {
                        TextView tvNoData = noDataView.findViewById(R.id.tv_no_data);
                        tvNoData.setText(message);
                    }
                }
            });

        }

    }

    /**
     * This hides only the empty view; the list's visibility is left as it is.
     */
    public void hideNoData() {
        if (findViewById(R.id.view_no_data) != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = findViewById(R.id.view_no_data);
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Ends both the header and the footer animation, so callers need not track whether a refresh
     * or a load-more started them.
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });

        }
    }


    /**
     * When called off the main thread, the clear is only queued while loadMore starts right away;
     * results that addData posts later queue behind the clear, so old items are still removed
     * first.
     */
    public void refresh() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.clear();
                }
            });
        }
        loadMore();
    }

    /**
     * Both refresh and the layout's load-more callback end here. In the base class it does
     * nothing, so a pull only animates until stopRefreshing is called.
     */
    public void loadMore() {
        // hook for subclasses to load list data
    }


    /**
     * Returns true when the target is null or empty, so a caller can write, for example, if
     * (showToastIfEmpty(phone, R.string.x)) return; to stop on missing input.
     */
    protected boolean showToastIfEmpty(String target, final int errorMessageResId) {
        if (StringUtils.isEmpty(target)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseListActivity.this, getString(errorMessageResId), Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    protected boolean showToastIfEmpty(String target, final String message) {
        if (StringUtils.isEmpty(target)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else {
            return false;
        }

    }

    /**
     * Unlike the String overload, this does not check its input; the resource is resolved when the
     * posted runnable runs.
     */
    public void showToast(final int messageResId) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(getString(messageResId));
            }
        });

    }

    /**
     * A null or empty message is ignored, so no blank toast appears.
     */
    public void showToast(final String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        } else {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(message);
                }
            });

        }

    }


    public void openActivity(Class clazz) {
        if (clazz == null)
            return;
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }


    /**
     * A user counts as logged in when the default SPUtils store holds a non-empty "token"; a
     * missing or empty value means logged out.
     */
    protected boolean isLoggedIn() {
        return !StringUtils.isEmpty(SPUtils.getInstance().getString("token"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so the content view exists before setupListView and the title
        // helpers call findViewById.
        x.view().inject(this);
        // initData runs before setupListView, so any adapter, title or listEnabled value set there
        // is used when the list is bound.
        initData();
        setupListView();

        // The intent title is read only after setupListView, which therefore sees just a title
        // that initData set.
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        // The activity is removed again in onDestroy; exitApp finishes every activity that is
        // still registered.
        AppActivityStack.getInstance().addActivity(this);

        initEvents();

        // by default add the left button listener
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initData() {

    }

    protected void setupListView() {
        if (listEnabled == false) {
            return;
        }

        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        if (findViewById(R.id.listView) != null) {
            listView = findViewById(R.id.listView);
            // Without an adapter yet, the list stays empty until setAdapter or bindViews attaches
            // one.
            if (adapter != null) {
                listView.setAdapter(adapter);
            }

            if (findViewById(R.id.refreshLayout) != null) {
                refreshLayout = findViewById(R.id.refreshLayout);
                // Both callbacks reach loadMore; onRefresh goes through refresh so the adapter is
                // cleared first.
                refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                    @Override
                    public void onLoadMore(TwinklingRefreshLayout refreshView) {
                        super.onLoadMore(refreshView);
                        loadMore();
                    }

                    @Override
                    public void onRefresh(TwinklingRefreshLayout refreshView) {
                        refresh();
                    }
                });
            }
        }

    }


    public void hideKeyboard() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                View focus = getCurrentFocus();
                if (focus != null) {
                    // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED;
                    // with no focused view, nothing is hidden.
                    imm.hideSoftInputFromWindow(focus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

    }

    /**
     * Unlike the other right-button helpers, this one tolerates a layout without btn_right.
     */
    protected void setRightButton(String text, View.OnClickListener listener) {
        if (findViewById(R.id.btn_right) == null) {
            return;
        }
        TextView tvRight = findViewById(R.id.btn_right);
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(listener);

    }

    /**
     * This String overload writes to the custom tv_title_bar rather than to the window title; an
     * empty title, or a layout without the bar, is ignored.
     */
    protected void setTitle(final String titleText) {
        if (StringUtils.isEmpty(titleText)) {
            return;
        }
        if (findViewById(R.id.tv_title_bar) == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvTitle = findViewById(R.id.tv_title_bar);
                tvTitle.setText(titleText);
            }
        });

    }

    protected void setTitleRes(final int titleId) {
        // Ids of 0 or below are treated as no title resource.
        if (titleId <= 0) {
            return;
        }
        if (findViewById(R.id.tv_title_bar) == null) {
            return;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvTitle = findViewById(R.id.tv_title_bar);
                tvTitle.setText(getResources().getString(titleId));

            }
        });

    }

    protected void hideLeftButton() {
        if (findViewById(R.id.btn_left) != null) {
            findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
    }

    protected void setLeftButtonListener(View.OnClickListener listener) {
        if (findViewById(R.id.btn_left) == null) {
            return;
        }

        findViewById(R.id.btn_left).setOnClickListener(listener);
    }

    /**
     * This and the next two helpers require btn_right in the layout, unlike setRightButton.
     */
    protected void setRightButtonListener(View.OnClickListener listener) {
        findViewById(R.id.btn_right).setOnClickListener(listener);
    }

    protected void setRightButtonHidden(boolean hidden) {
        if (hidden) {
            findViewById(R.id.btn_right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        }

    }

    protected void setRightButtonText(String text) {
        TextView tvRight = findViewById(R.id.btn_right);
        tvRight.setText(text);
    }

    public void openWebPage(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The title travels as the "title" extra, which onCreate in this class also reads.
     */
    public void openWebPage(String url, String title) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void showAuditDialog() {
        if (StringUtils.isEmpty(AppConstants.regTips)) {
            return;
        }
        // The dialog is skipped when no registration tip is configured or when the logged-in
        // user's audited flag is "1"; with no user in the session, it is shown.
        if (UserSession.user != null &&
                UserSession.user.audited.equals("1")) {
            return;
        }
        // The dialog is built on the calling thread, and only show is moved to the main thread.
        AuditDialog auditDialog =
                new AuditDialog.AuditDialogBuilder(
                        this
                )

                        .setMessage(AppConstants.regTips)
                        .setCancelable(true)
                        .build();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                auditDialog.show();
            }
        });

    }

    /**
     * The views are looked up again, so this works before or after setupListView; if the layout
     * has no list, the adapter is kept for a later bindViews call.
     */
    public void setAdapter(SimpleListAdapter adapter) {
        if (findViewById(R.id.listView) != null) {
            listView = findViewById(R.id.listView);
        }

        if (findViewById(R.id.refreshLayout) != null) {
            refreshLayout = findViewById(R.id.refreshLayout);
        }

        this.adapter = adapter;
        if (adapter != null && listView != null) {
            // the list has been initialzed
            listView.setAdapter(adapter);
        }


    }

    /**
     * A null response or an empty list changes nothing; otherwise the adapter must already be set,
     * and the append is posted to the main thread.
     */
    public void addData(final ApiResponse res) {
        if (res == null) {
            return;
        }
        if (res.list == null || res.list.size() == 0) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addItems(res.list);
            }
        });


    }


    /**
     * Does the same lookup and binding as setAdapter without replacing the adapter.
     */
    public void bindViews() {
        if (findViewById(R.id.listView) != null) {
            listView = findViewById(R.id.listView);
        }

        if (findViewById(R.id.refreshLayout) != null) {
            refreshLayout = findViewById(R.id.refreshLayout);
        }


        if (adapter != null && listView != null) {
            // the list has been initialzed
            listView.setAdapter(adapter);
        }

    }

    protected void initEvents() {

    }

    public void exitApp() {
        AppActivityStack.getInstance().finishAll();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The HUD is dismissed but not cleared. The releaseResources hook runs before the activity
        // leaves the stack.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        releaseResources();
        AppActivityStack.getInstance().removeActivity(this);
    }


    protected void releaseResources() {

    }

    /**
     * Sets the grid height to the sum of each row's height (its first item's) plus vertical
     * spacing between rows. Example: 5 items of 100px in 2 columns with 10px spacing give
     * 300 + 10*2 = 320px.
     */
    public void setGridViewHeight(GridView gridView) {

        Adapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }
        // getNumColumns can report 0 or AUTO_FIT (-1) before layout. Treating that as one column
        // keeps the loop step and the divisor positive.
        int numColumns = Math.max(gridView.getNumColumns(), 1);
        int totalHeight = 0;
        // Only the first item of each row is measured, so a taller item later in the same row does
        // not add to the height.
        for (int i = 0; i < gridAdapter.getCount(); i += numColumns) {
            View listItem = gridAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED for both axes, which yields each item's natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // (count - 1) / columns counts the gaps between rows: 6 items in 3 columns give 5 / 3 = 1
        // gap, and 0 items give -1 / 3 = 0 in integer division, which max keeps at 0.
        params.height = totalHeight
                + (gridView.getVerticalSpacing() * Math.max((gridAdapter.getCount() - 1) / numColumns, 0));
        gridView.setLayoutParams(params);

    }

    /**
     * Sets the list height to all item heights plus count-1 dividers (none for an empty list). For
     * example, 4 items of 80px with a 2px divider give 320 + 6 = 326px. With no adapter, the
     * height is left unchanged.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each item is created anew because no convert view is reused, so the cost grows with the
        // number of items.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // The list must already have layout params, which it gets from its parent layout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

        listView.setLayoutParams(params);
    }


}
