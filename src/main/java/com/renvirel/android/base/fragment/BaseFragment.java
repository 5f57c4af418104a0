/*
 * Base fragment for list screens. It reads status and title from its arguments and inflates its
 * layout through xUtils injection, then, once the view exists, runs onViewReady, initViews and
 * loadData in that order. Subclasses fill hooks such as onRefresh, loadData, onVisible,
 * onInvisible and onDataRelease, and supply an adapter before the view is created. Pull-to-refresh
 * clears the adapter and calls onRefresh, while load-more calls onRefresh without clearing. UI
 * updates go through runOnUi, which drops work once the fragment is detached, and several helpers
 * cast the host activity to BaseListActivity.
 */
package com.renvirel.android.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.view.alertview.CustomAlertDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import org.xutils.x;

public class BaseFragment extends Fragment
{
    /**
     * emptyText and emptyImageRes customise the empty view in showNoData: an empty text keeps the
     * layout's own text, and a resource of 0 or less leaves the image untouched.
     */
    protected String emptyText;
    protected int emptyImageRes;
    /**
     * Taken from the arguments in onCreateView and written to the title bar by initViews.
     */
    protected String title;

    protected final static int MODE_NONE = 0;
    protected final static int MODE_PULL = 1;
    protected final static int MODE_LOAD_MORE = 2;

    public GridView gridView;
    public ListView listView;
    public TwinklingRefreshLayout refreshLayout;

    /**
     * Must be set before the view is created for initViews to bind it to listView or gridView;
     * showResponse appends to it.
     */
    protected SimpleListAdapter adapter;
    /**
     * Read from the "status" argument in both onCreateView and onViewCreated.
     */
    public String status;
    public Class beanClass;
    protected Activity activity;
    protected FrameLayout container;
    protected boolean loading;
    /**
     * Set true in onViewCreated and not reset in this class.
     */
    protected boolean viewCreated;
    protected View headerView;

    protected boolean initialized = false;
    protected boolean lazyLoad = true;
    private FrameLayout rootLayout;

    /**
     * Builds an instance of c through its public no-argument constructor and puts status in its
     * arguments. Returns null when c cannot be instantiated; a class that is not a BaseFragment
     * throws ClassCastException instead.
     */
    public static final BaseFragment newInstanceWithStatus(Class c, String status)
    {
        BaseFragment fragment = null;
        try
        {
            fragment = (BaseFragment) c.newInstance();
            Bundle args = new Bundle(2);
            args.putString("status", status);
            fragment.setArguments(args);
            return fragment;
        }
        catch (java.lang.InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as newInstanceWithStatus, but it also stores title, which initViews later writes to the
     * title bar.
     */
    public static final BaseFragment newInstanceWithTitle(Class c, String status, String title)
    {
        BaseFragment fragment = null;
        try
        {
            fragment = (BaseFragment) c.newInstance();
            Bundle args = new Bundle(2);
            args.putString("status", status);
            args.putString("title", title);
            fragment.setArguments(args);
            return fragment;
        }
        catch (java.lang.InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Caches the host activity for subclasses; it stays null until this callback runs.
        activity = getActivity();
    }

    /**
     * Requires the host activity to be a BaseListActivity; any other host throws
     * ClassCastException.
     */
    public void openPage(Class c)
    {
        ((BaseListActivity) getActivity()).openActivity(c);
    }

    /**
     * Checks the view twice: first to avoid posting needlessly, and again inside the runnable,
     * because the view may be destroyed before the queued task runs.
     */
    public void hideNoData()
    {
        if (getView() == null)
        {
            return;
        }
        if (getView().findViewById(R.id.view_no_data) != null)
        {
            runOnUi(new Runnable()
            {
                public void run()
                {
                    if ((getView() != null) && (getView().findViewById(R.id.view_no_data) != null))
                    {
                        getView().findViewById(R.id.view_no_data).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Call only after the view exists, since getView() is used directly here.
     */
    protected void hideLeftButton()
    {
        if (getView().findViewById(R.id.btn_left) != null)
        {
            getView().findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
    }

    public void hideTitleBar()
    {
        if (getView() == null)
        {
            return;
        }
        if (getView().findViewById(R.id.rl_title) != null)
        {
            getView().findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
    }

    /**
     * Reads status and title before inflation so that initViews can use title; xUtils inflates the
     * layout declared on the subclass and returns its root.
     */
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            status = getArguments().getString("status");
            title = getArguments().getString("title");
        }
        return x.view().inject(this, inflater, container);
    }

    /**
     * Looks for btn_left only inside rl_title, while hideLeftButton searches the whole view.
     */
    public void hideTitleLeftButton()
    {
        if (getView() == null)
        {
            return;
        }
        if (getView().findViewById(R.id.rl_title) != null)
        {
            if (getView().findViewById(R.id.rl_title).findViewById(R.id.btn_left) != null)
            {
                getView().findViewById(R.id.rl_title).findViewById(R.id.btn_left).setVisibility(View.GONE);
            }
        }
    }

    /**
     * onDataRelease runs after the framework's destroy work, as the subclass release hook.
     */
    public void onDestroy()
    {
        super.onDestroy();
        onDataRelease();
    }

    /**
     * Runs only while lazyLoad is true, which is the default. Binds the adapter to listView or
     * gridView when those ids exist. refreshLayout is wired so onLoadMore forwards to onRefresh and
     * its onRefresh goes through refreshData, which also clears the adapter.
     */
    protected void initViews()
    {
        if (!lazyLoad)
        {
            return;
        }
        if (getView() == null)
        {
            return;
        }

        // A null or empty title leaves the layout's title text in place.
        if (!StringUtils.isEmpty(title))
        {
            setTitle(title);
        }

        //init listview
        if (getView().findViewById(R.id.listView) != null)
        {
            listView = getView().findViewById(R.id.listView);
            if (adapter != null)
            {
                listView.setAdapter(adapter);
            }
            if (getView().findViewById(R.id.refreshLayout) != null)
            {
                refreshLayout = getView().findViewById(R.id.refreshLayout);
                refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
                {
                    public void onLoadMore(TwinklingRefreshLayout refreshLayout)
                    {
                        super.onLoadMore(refreshLayout);
                        BaseFragment.this.onRefresh();
                    }

                    public void onRefresh(TwinklingRefreshLayout refreshLayout)
                    {
                        refreshData();
                    }
                });
                // Lets the layout start load-more on its own, which reaches onRefresh without
                // clearing the adapter, unlike pull-to-refresh.
                refreshLayout.setAutoLoadMore(true);
            }
        }

        if (getView().findViewById(R.id.gridView) != null)
        {
            gridView = getView().findViewById(R.id.gridView);
            if (adapter != null)
            {
                gridView.setAdapter(adapter);
            }
            // Both branches look up the same refreshLayout id, so when a layout holds both lists
            // the grid's listener replaces the one set for listView.
            if (getView().findViewById(R.id.refreshLayout) != null)
            {
                refreshLayout = getView().findViewById(R.id.refreshLayout);
                refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
                {
                    public void onLoadMore(TwinklingRefreshLayout refreshLayout)
                    {
                        super.onLoadMore(refreshLayout);
                        BaseFragment.this.onRefresh();
                    }

                    public void onRefresh(TwinklingRefreshLayout refreshLayout)
                    {
                        refreshData();
                    }
                });
                refreshLayout.setAutoLoadMore(true);
            }
        }
    }

    public boolean isMainThread()
    {
        // True only when called on the thread that owns the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Hook run in onViewCreated before initViews, so subclasses can set the adapter, title or
     * empty-view values here.
     */
    public void onViewReady()
    {

    }

    /**
     * Pager visibility changes map to onVisible and onInvisible. onResume and onPause call the
     * same hooks, so a subclass may receive onVisible more than once for one appearance.
     */
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
        {
            onInvisible();
        }
        else
        {
            onVisible();
        }
    }

    /**
     * Activity.runOnUiThread runs at once on the UI thread, so from there the adapter is cleared
     * before onRefresh. From another thread the clear is queued, and onRefresh may start first.
     */
    public void refreshData()
    {
        if (adapter != null)
        {
            runOnUi(new Runnable()
            {
                public void run()
                {
                    adapter.clear();
                }
            });
        }
        onRefresh();
    }

    /**
     * Empty hook reached from both pull-to-refresh and load-more; subclasses fetch data here.
     */
    public void onRefresh()
    {
    }

    protected void onVisible()
    {
    }

    protected void onInvisible()
    {
    }

    /**
     * Drops r silently when there is no activity or isAdded() is false; callers cannot tell that it did
     * not run.
     */
    protected void runOnUi(Runnable r)
    {
        if (getActivity() == null)
        {
            return;
        }
        if (!isAdded())
        {
            return;
        }
        // runOnUiThread executes r immediately when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(r);
    }

    public void onResume()
    {
        // onVisible runs before super.onResume, and only when the user-visible hint is true.
        if (getUserVisibleHint())
        {
            onVisible();
        }
        super.onResume();
    }

    protected void loadData()
    {
        //implment by sub fragment
    }

    protected void setTitle(String title)
    {
        // No-op for an empty title or when tv_title_bar is absent.
        if (StringUtils.isEmpty(title))
        {
            return;
        }
        if ((getView() != null) && (getView().findViewById(R.id.tv_title_bar) != null))
        {
            TextView tvTitle = getView().findViewById(R.id.tv_title_bar);
            tvTitle.setText(title);
        }
    }

    public void setRightText(String title)
    {
        if (StringUtils.isEmpty(title))
        {
            return;
        }
        if (getView() == null)
        {
            return;
        }

        if (getView().findViewById(R.id.btn_right) != null)
        {
            TextView tvRight = getView().findViewById(R.id.btn_right);
            tvRight.setText(title);
        }
    }

    /**
     * Unlike setRightText, this also makes btn_right visible; a null listener keeps any existing
     * one.
     */
    public void setRightButton(String text, View.OnClickListener l)
    {
        if (StringUtils.isEmpty(text))
        {
            return;
        }
        if (getView() == null)
        {
            return;
        }

        if (getView().findViewById(R.id.btn_right) != null)
        {
            TextView tvRight = getView().findViewById(R.id.btn_right);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(text);
            if (l != null)
            {
                tvRight.setOnClickListener(l);
            }
        }
    }

    protected void onDataRelease()
    {
    }

    /**
     * Requires a BaseListActivity host and does nothing once the fragment is detached.
     */
    public void closeActivity()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (!isAdded())
        {
            return;
        }
        ((BaseListActivity) getActivity()).showLoading();
    }

    /**
     * Both buttons only dismiss the dialog; header is the main text and message the sub text.
     */
    public void showConfirmDialog(final String header, String message)
    {
        new CustomAlertDialog.Builder(getActivity()).setMessage(header).setSubMessage(message)
                .setLeftButton("取消", new CustomAlertDialog.ClickListener()
                {
                    public void onClick(CustomAlertDialog dialog)
                    {
                        dialog.dismiss();
                    }
                }).setRightButton("确定", new CustomAlertDialog.ClickListener()
        {
            public void onClick(CustomAlertDialog dialog)
            {
                dialog.dismiss();
            }
        }).build().show();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The isHidden check means a fragment hidden through a transaction gets no onInvisible
        // here.
        if (isAdded() && !isHidden())
        {
            onInvisible();
        }
    }

    /**
     * Nothing happens for a null response or for a null or empty list. Otherwise a total of "0"
     * shows the empty view, and any other total hides it and appends list to adapter on the UI
     * thread, so adapter must be set.
     */
    public void showResponse(final ApiResponse response)
    {
        if (response == null)
        {
            return;
        }
        if ((response.list == null) || (response.list.size() == 0))
        {
            return;
        }
        if (response.total.equals("0"))
        {
            showNoData();
        }
        else
        {
            hideNoData();
            runOnUi(new Runnable()
            {
                public void run()
                {
                    adapter.addItems(response.list);
                }
            });
        }
    }

    public void showNoData()
    {
        if (getView() == null)
        {
            return;
        }
        // noDataView is captured before posting, so the runnable works on the view found at call
        // time.
        final View noDataView = getView().findViewById(R.id.view_no_data);
        if (noDataView == null)
        {
            return;
        }
        runOnUi(new Runnable()
        {
            public void run()
            {
                noDataView.setVisibility(View.VISIBLE);
                if (emptyImageRes > 0)
                {
                    ImageView ivEmpty = noDataView.findViewById(R.id.iv_no_data);
                    ivEmpty.setVisibility(View.VISIBLE);
                    ivEmpty.setImageResource(emptyImageRes);
                }
                if (!StringUtils.isEmpty(emptyText))
                {
                    ((TextView) noDataView.findViewById(R.id.tv_no_data)).setText(emptyText);
                }
            }
        });
    }

    public void showToast(final String message)
    {
        if (StringUtils.isEmpty(message))
        {
            return;
        }
        runOnUi(new Runnable()
        {
            public void run()
            {
                // Uses the application context from x.app(), so the toast does not depend on the
                // fragment's activity.
                Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ends both the pull-refresh and the load-more states, since either one may have started the
     * load.
     */
    public void finishRefresh()
    {
        if (refreshLayout != null)
        {
            runOnUi(new Runnable()
            {
                public void run()
                {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
        if ((getArguments() != null))
        {
            status = this.getArguments().getString("status");
        }
        // Order matters: onViewReady can prepare the adapter and title before initViews binds
        // them, and loadData runs last, once the views exist.
        onViewReady();
        initViews();
        loadData();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Requires a BaseListActivity host and does nothing once the fragment is detached.
     */
    public void backPressed()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (!isAdded())
        {
            return;
        }
        ((BaseListActivity) getActivity()).hideLoading();
    }

    /**
     * Starts the intent through the host activity cast to BaseListActivity.
     */
    public void startIntent(Intent intent)
    {
        ((BaseListActivity) getActivity()).startActivity(intent);
    }
}
