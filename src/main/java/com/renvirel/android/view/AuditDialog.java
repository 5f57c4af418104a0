/*
 * Builds an AlertView from the default alert layout that shows only a message and a close button.
 * The builder creates the dialog up front and its setters write straight into it, so build just
 * returns that same instance.
 */
package com.renvirel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvirel.android.R;
import com.renvirel.android.base.view.alertview.AlertView;

/**
 * Shows the reg tips message with a close button, in the default alert layout.
 */
public class AuditDialog extends AlertView {

    private TextView messageView;

    public AuditDialog(Context context) {
        super(context, R.layout.sample_view_alert_view);
        messageView = findViewById(R.id.msg_tv);
        // Both views are switched to VISIBLE explicitly; the layout's other views stay as the
        // layout sets them.
        messageView.setVisibility(View.VISIBLE);
        View closeButton = findViewById(R.id.close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class AuditDialogBuilder {
        private AuditDialog dialog;

        public AuditDialogBuilder(Context context) {
            dialog = new AuditDialog(context);
        }

        public AuditDialogBuilder setMessage(String message) {
            dialog.messageView.setText(message);
            return this;
        }

        /**
         * When true, a tap on the mask around the dialog dismisses it.
         */
        public AuditDialogBuilder setCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public AuditDialog build() {
            // Each call returns the same dialog, so one builder yields one dialog only.
            return dialog;
        }
    }
}
