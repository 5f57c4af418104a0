package com.renvirel.android.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.renvirel.android.R;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Uses the no-title list layout. injectedListView and injectedRefreshLayout are injected from the
 * same ids that BaseFragment looks up.
 */
@ContentView(R.layout.sample_listview_no_title)
public class SimpleListFragment extends BaseFragment
{
    @ViewInject(R.id.listView)
    protected ListView injectedListView;

    @ViewInject(R.id.refreshLayout)
    protected TwinklingRefreshLayout injectedRefreshLayout;

    protected List pendingList;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after BaseFragment.onViewCreated, so the adapter is set again, even when it is
        // null.
        injectedListView.setAdapter(adapter);
        if (headerView != null)
        {
            // headerView is tagged 1001 when added and is skipped when injectedListView already
            // holds a view with that tag.
            if (injectedListView.findViewWithTag(1001) == null)
            {
                headerView.setTag(1001);
                injectedListView.addHeaderView(headerView);
            }
        }
        // pendingList is added only when the adapter exists and holds no items yet. It is kept,
        // not cleared, after adding.
        if ((pendingList != null) && (pendingList.size() > 0))
        {
            if ((adapter != null) && (adapter.getCount() == 0))
            {
                adapter.addItems(pendingList);
            }
        }
    }

    /**
     * Setters return this for chaining. Their values are applied in onViewCreated, so calls made
     * after the view exists do not reach injectedListView here.
     */
    public SimpleListFragment setAdapter(SimpleListAdapter adapter)
    {
        this.adapter = adapter;
        return this;
    }

    public SimpleListFragment setList(List list)
    {
        pendingList = list;
        return this;
    }

    public SimpleListFragment setHeaderView(View headerView)
    {
        this.headerView = headerView;
        return this;
    }
}
