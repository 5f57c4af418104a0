/*
 * Shows an image in an AlertView built from the view_zooming layout, whose ZoomImageView does the
 * pinch, double-tap and drag zooming. The Builder creates the dialog as soon as it is constructed,
 * so its setters write straight into that dialog and its zoom view, and build returns the same
 * instance.
 */
package com.renvirel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renvirel.android.R;
import com.renvirel.android.base.view.alertview.AlertConfig;
import com.renvirel.android.base.view.alertview.AlertView;

import app.util.LogUtils;

public class ZoomDialog extends AlertView {

    private ZoomImageView zoomView;

    /**
     * zoomView is looked up here, in the constructor, so Builder setters can use it right after
     * the Builder is created.
     */
    public ZoomDialog(Context context,int layout) {
        super(context,layout);
        initViews(context);
    }

    public static class Builder {

        private ZoomDialog dialog;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            // Created eagerly so that the config, cancelable and image setters have a dialog to
            // modify before build is called.
            dialog = new ZoomDialog(context, R.layout.view_zooming);
        }

        public ZoomDialog build() {
            return dialog;
        }

        public ZoomDialog.Builder setConfig(AlertConfig config) {
            dialog.config = config;
            return this;
        }

        public ZoomDialog.Builder setBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                // A null bitmap is ignored and the view keeps whatever image it had; setDrawable
                // below behaves the same way.
                dialog.zoomView.setImageBitmap(bitmap);
            }
            return this;
        }

        public ZoomDialog.Builder setOutsideCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public ZoomDialog.Builder setDrawable(Drawable drawable) {
            if (drawable != null) {
                dialog.zoomView.setImageDrawable(drawable);
            }
            return this;
        }

    }

    private void initViews(Context context) {
        zoomView = findViewById(R.id.zoomView);
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("bbb");
            }
        });
    }

}
