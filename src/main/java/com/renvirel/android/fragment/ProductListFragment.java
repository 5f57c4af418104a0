/*
 * Shows a paged grid of products for either a category or a search keyword, selected by the static
 * mode, keyword and category that other classes set before the fragment appears. onRefresh picks
 * the category or the search request by mode; both share the adapter's pageIndex and pass the
 * decoded ProductListResBean to updateProductList. That method appends the page to the adapter and
 * writes the total into a header above the grid. Tapping a grid item opens ProductDetailActivity
 * with its sku.
 */
package com.renvirel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.activity.MainActivity;
import com.renvirel.android.activity.ProductDetailActivity;
import com.renvirel.android.adapter.ProductAdapter;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.fragment.BaseFragment;
import com.renvirel.android.bean.CategoryBean;
import com.renvirel.android.bean.ProductBean;
import com.renvirel.android.bean.ProductListResBean;
import com.renvirel.android.http.HttpRequest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_product_list)
public class ProductListFragment extends BaseFragment {
    public static final String PRODUCT_LIST_TAG = "product_list";

    public static final int MODE_CATEGORY = 1;

    public static final int MODE_SEARCH = 2;
    @ViewInject(R.id.gridView)
    private GridViewWithHeaderAndFooter productGridView;

    public static String keyword;
    /**
     * MODE_CATEGORY or MODE_SEARCH; with any other value onRefresh sends no request and
     * onViewCreated leaves the title alone.
     */
    public static int mode = MODE_CATEGORY;

    /**
     * Set by MenuRightFragment's click handlers before they post CategoryChangedEvent.
     */
    public static CategoryBean category;

    @ViewInject(R.id.title_name)
    private TextView titleView;

    private View countHeaderView;
    private TextView descTitleView;

    /**
     * The page most recently decoded, replaced by each successful response.
     */
    private ProductListResBean productListResult;

    /**
     * A null bean is ignored; otherwise its sku_id travels to the detail screen as the "sku"
     * extra.
     */
    private void openProductDetail(final ProductBean productBean) {
        if (productBean == null) {
            return;
        }
        final Intent intent = new Intent(getContext(), ProductDetailActivity.class);
        intent.putExtra("sku", productBean.sku_id);
        startActivity(intent);
    }

    /**
     * With no category it only ends the refresh. A category with a non-empty cid sends that as
     * cid2 and its pid as cid.
     */
    private void loadCategoryProducts() {
        if (category == null) {
            finishRefresh();
            return;
        }

        final HttpRequest httpRequest = HttpRequest.newInstance();
        httpRequest.setUri("/api.php?mod=item&extra=get_item_data");
        if (category != null && !StringUtils.isEmpty(category.cid)) {
            httpRequest.addParam("cid2", category.cid);
            httpRequest.addParam("cid", category.pid);
        } else if (category != null && category.name.equals("All") && MenuRightFragment.selectedCategory != null) {
            httpRequest.addParam("cid", MenuRightFragment.selectedCategory.cid);
        }
        // The page index is pre-incremented, so an index of 0 requests page "1". A failed request
        // steps it back, so the same page is asked again.
        httpRequest.addParam("page", "" + ++adapter.pageIndex);
        httpRequest.setShowLogin(true);
        httpRequest.setShowProgress(false);
        httpRequest.setResponseClass(ProductListResBean.class);
        httpRequest.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onError(String error) {
                adapter.pageIndex--;
                finishRefresh();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // The refresh ends before the result is applied; a response whose data is null
                // appends nothing.
                finishRefresh();
                productListResult = (ProductListResBean) response.data;
                updateProductList();
            }
        }).execute();
    }

    /**
     * Search pages the way the category list does.
     */
    private void searchProducts() {
        // The static keyword goes out as kwd with no check here; SearchFragment drops empty
        // keywords before posting its event.
        HttpRequest.newInstance()
                .setUri("/api.php?mod=item&extra=get_item_data")
                .addParam("kwd", keyword)
                .addParam("page", "" + ++adapter.pageIndex)
                .setShowProgress(false)
                .setResponseClass(ProductListResBean.class)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(String error) {
                        adapter.pageIndex--;
                        finishRefresh();
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        finishRefresh();
                        productListResult = (ProductListResBean) response.data;
                        updateProductList();
                    }
                }).execute();
    }

    /**
     * The count text goes through runOnUi while the items go straight to the adapter; a total of
     * 42 shows "42 Products".
     */
    private void updateProductList() {
        if (productListResult == null) {
            return;
        }

        runOnUi(new Runnable() {
            @Override
            public void run() {
                descTitleView.setText(productListResult.total + " Products");
            }
        });

        adapter.addItems(productListResult.list);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (mode == MODE_CATEGORY) {
            loadCategoryProducts();
        } else if (mode == MODE_SEARCH) {
            searchProducts();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        refreshData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countHeaderView = View.inflate(getContext(), R.layout.view_header_product_list, null);
        descTitleView = countHeaderView.findViewById(R.id.tv_p_desc_title);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MainActivity host can show the main fragment; any exception, such as a
                // failed cast, is caught, so the tap then does nothing.
                try {
                    ((MainActivity) getActivity()).showMainFragment();
                } catch (Exception e) {
                }
            }
        });

        // The adapter field is not declared here, so it comes from a superclass, which is also
        // where pageIndex lives.
        adapter = new ProductAdapter(getContext());
        // attach the product count view to the grid
        productGridView.addHeaderView(countHeaderView);
        productGridView.setAdapter(adapter);
        productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ProductBean bean = (ProductBean) adapter.items.get(position);
                openProductDetail(bean);
            }
        });

        // The title is set only when the view is created. In category mode with no category it
        // keeps the layout's own state; a search for shoe shows RESULTS FOR "shoe".
        if (mode == MODE_SEARCH) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("RESULTS FOR \"" + keyword + "\"");
        } else if (mode == MODE_CATEGORY) {
            if (category != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(category.name);
            }
        }
    }
}
