/*
 * Shows the cart as a ListView driven by CartAdapter, with a header and a footer view around the
 * rows. After the adapter is set, four bare Object items are added to it.
 */
package com.renvirel.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.renvirel.android.R;
import com.renvirel.android.adapter.CartAdapter;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.base.fragment.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_cart)
public class CartFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    private SimpleListAdapter adapter;

    private View headerView;
    private View footerView;

    @Override
    public void onViewCreated(View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header and footer are inflated with a null parent, so they take no layout params from
        // the list.
        adapter = new CartAdapter(getContext());
        headerView = View.inflate(getContext(), R.layout.view_header_product_list, null);
        footerView = View.inflate(getContext(), R.layout.view_footer_cart, null);

        listView.setAdapter(this.adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // Four new Object instances are added, so the list shows four rows between the header and
        // the footer.
        adapter.addItem(new Object());
        adapter.addItem(new Object());
        adapter.addItem(new Object());
        adapter.addItem(new Object());
    }
}
