/*
 * Binds the product detail layout through xUtils ContentView and otherwise only passes view
 * creation on to BaseFragment.
 */
package com.renvirel.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvirel.android.R;
import com.renvirel.android.base.fragment.BaseFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_product_detail)
public class ProductDetailFragment extends BaseFragment {
    /**
     * Overrides only to call the base class; no views are bound or filled here.
     */
    @Override
    public void onViewCreated(View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
