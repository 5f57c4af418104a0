/*
 * Builds a dialog-style alert on top of AlertView. The constructor inflates the given layout and
 * looks up its title, message, input, button, progress and close views by id, and the nested
 * Builder fills them in. Each Builder setter makes its view visible and sets its text; for
 * buttons, it also wires a click listener that hands the dialog to the caller's callback. build
 * returns the same dialog object the setters changed. Showing and dismissal come from AlertView,
 * so the built dialog still needs show, showNow or AlertViewManager.enqueue.
 */
package com.renvirel.android.base.view.alertview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvirel.android.R;

public class CustomAlertDialog extends AlertView {

    private TextView titleView;
    private TextView messageView;
    public TextView subMessageView;
    private EditText inputField;
    private TextView leftButton, rightButton;
    private TextView bottomLeftButton;
    private TextView bottomRightButton;
    private TextView middleButton;
    private InputListener inputListener;
    private boolean inputMode = false;
    private TextView detailView;
    private CheckBox checkBox;
    private TextView bottomButton;
    private LinearLayout footer;
    private LinearLayout buttonRow;
    public ProgressBar progressBar;
    /**
     * Called before dismiss when the close button is tapped; may be null.
     */
    private ClickListener closeListener;
    private ImageButton closeButton;

    /**
     * Gets the input field's text when the right button set by setRightInputButton is tapped.
     */
    public interface InputListener {

        /**
         * 点击输入框监听
         */
        void onConfirm(CustomAlertDialog dialog, String input);
    }

    /**
     * Callback for the left, right and close buttons, given the dialog itself.
     */
    public interface ClickListener {

        /**
         * 点击事件监听
         */
        void onClick(CustomAlertDialog dialog);

    }
    
    /**
     * super inflates the layout with the default config before initViews runs, so the lookups find
     * the views; config stays SINGLE mode with DEFAULT priority until Builder.setConfig.
     */
    public CustomAlertDialog(Context context, int layout) {
        super(context, layout);
        initViews(context);
    }
    
    /**
     * An id missing from the layout leaves its field null, and the matching Builder setter would
     * then throw. close_btn is used right here, so the layout must have it.
     */
    private void initViews(Context context) {
        titleView = findViewById(R.id.title_tv);
        messageView = findViewById(R.id.msg_tv);
        subMessageView = findViewById(R.id.msg_tv2);
        inputField = findViewById(R.id.et_content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        detailView = findViewById(R.id.detail_tv);
        middleButton = findViewById(R.id.btn_middle);
        bottomButton = findViewById(R.id.btn_bottom);
        buttonRow = findViewById(R.id.ll_button_row);
        bottomLeftButton = findViewById(R.id.btn_bottom_left);
        bottomRightButton = findViewById(R.id.btn_bottom_right);
        progressBar = findViewById(R.id.progress_bar);
        closeButton = findViewById(R.id.close_btn);//根据点击事件销毁对话框
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null) {
                    // The callback runs first, while the dialog is still attached, and then
                    // dismiss removes it.
                    closeListener.onClick(CustomAlertDialog.this);
                }
                dismiss();
            }
        });
    }
    
    /**
     * The dialog is created in the constructor and each setter changes it directly, so build
     * returns that same object every time, and setters called after build still take effect.
     */
    public static class Builder {
        private Context context;
        private CustomAlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
            // Always the default layout, which must hold every id initViews looks up, plus the
            // views behind whichever setters are used.
            dialog = new CustomAlertDialog(context, R.layout.sample_view_alert_view);
        }

        public CustomAlertDialog build() {
            return dialog;
        }

        /**
         * Replaces the whole config. show reads it, so set it before showing to get QUEUED or
         * CLEAR_ALL handling and the wanted priority.
         */
        public Builder setConfig(AlertConfig config) {
            dialog.config = config;
            return this;
        }

        /**
         * Lets a touch on the mask dismiss the dialog, but only when it is the layer's first
         * alert.
         */
        public Builder setCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }
        
        /**
         * Tapping does not dismiss; the listener must call dismiss itself. A null listener leaves
         * a visible button that does nothing.
         */
        public Builder setLeftButton(String text, final ClickListener listener) {
            dialog.leftButton.setVisibility(View.VISIBLE);
            dialog.leftButton.setText(text);
            dialog.leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog);
                    }
                }
            });
            return this;
        }

        public Builder setBottomLeftButton(String text, final ActionListener listener) {
            // Only the row is made visible; the button inside keeps the visibility it has in the
            // layout.
            dialog.buttonRow.setVisibility(View.VISIBLE);
            dialog.bottomLeftButton.setText(text);
            dialog.bottomLeftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }
        
        public Builder setMessage(String text) {
            dialog.messageView.setVisibility(View.VISIBLE);
            dialog.messageView.setText(text);
            return this;
        }

        public Builder setSubMessage(String text) {
            dialog.subMessageView.setVisibility(View.VISIBLE);
            dialog.subMessageView.setText(text);
            return this;
        }

        public Builder setDetailMessage(String text) {
            dialog.detailView.setVisibility(View.VISIBLE);
            dialog.detailView.setText(text);
            return this;
        }
        
        /**
         * Parses HTML tags in the text into styled text before setting it.
         */
        public Builder setHtmlSubMessage(String text) {
            dialog.subMessageView.setVisibility(View.VISIBLE);
            dialog.subMessageView.setText(Html.fromHtml(text));
            return this;
        }

        /**
         * Same as setMessage, plus a movement method that lets link spans in the text respond to
         * taps.
         */
        public Builder setLinkMessage(String text) {
            dialog.messageView.setVisibility(View.VISIBLE);
            dialog.messageView.setText(text);
            dialog.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            return this;
        }

        public Builder setCloseListener(final ClickListener listener) {
            // The close tap dismisses even with a null listener, because initViews wires it that
            // way.
            dialog.closeButton.setVisibility(View.VISIBLE);
            dialog.closeListener = listener;
            return this;
        }

        public Builder setRightButton(String text, final ClickListener listener) {
            dialog.rightButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setText(text);
            dialog.rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog);
                    }
                }
            });
            return this;
        }

        /**
         * Reads inputField when tapped, so the listener gets what is typed at that moment; pair it
         * with showInput, which shows the field. This and setRightButton share one button, and the
         * later call's listener wins.
         */
        public Builder setRightInputButton(String text, final InputListener listener) {
            dialog.rightButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setText(text);
            dialog.inputListener = listener;
            dialog.rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm(dialog, dialog.inputField.getText().toString());
                    }
                }
            });
            return this;
        }

        public Builder setBottomRightButton(String text, final ActionListener listener) {
            dialog.buttonRow.setVisibility(View.VISIBLE);
            dialog.bottomRightButton.setText(text);
            dialog.bottomRightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        public Builder showInput() {
            dialog.inputField.setVisibility(View.VISIBLE);
            // Hides the sub-message; a later setSubMessage or setHtmlSubMessage shows it again, so
            // call order matters.
            dialog.subMessageView.setVisibility(View.GONE);
            dialog.inputMode = true;
            return this;
        }

        /**
         * Shares middleButton with setNeutralButton; whichever runs last sets the text and the
         * listener.
         */
        public Builder setNeutralHtmlButton(String text, final ActionListener listener) {
            dialog.middleButton.setVisibility(View.VISIBLE);
            dialog.middleButton.setText(Html.fromHtml(text));
            dialog.middleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        public Builder setNeutralButton(String text, final ActionListener listener) {
            dialog.middleButton.setVisibility(View.VISIBLE);
            dialog.middleButton.setText(text);
            dialog.middleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        public Builder setBottomButton(String text, final ActionListener listener) {
            dialog.bottomButton.setVisibility(View.VISIBLE);
            dialog.bottomButton.setText(text);
            dialog.bottomButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        public Builder setTitle(String text) {
            dialog.titleView.setVisibility(View.VISIBLE);
            dialog.titleView.setText(text);
            return this;
        }
        
        public Builder setProgress(int progress) {
            dialog.progressBar.setVisibility(View.VISIBLE);
            // ProgressBar clamps the value to its min and max.
            dialog.progressBar.setProgress(progress);
            return this;
        }
    }

}
