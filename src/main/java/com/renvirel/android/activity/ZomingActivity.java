/*
 * Shows the fixed product_item drawable in a ZoomImageView, using its own view_zooming layout
 * instead of a list.
 */
package com.renvirel.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renvirel.android.R;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.view.ZoomImageView;

public class ZomingActivity extends BaseListActivity {
    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_zooming);
        ZoomImageView zoomImageView = findViewById(R.id.zoomView);
        zoomImageView.setImageResource(R.drawable.product_item);
    }
}
