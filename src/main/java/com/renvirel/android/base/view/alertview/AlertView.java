/*
 * Shows an inflated layout as an alert inside a shared layer view (id hud_root) that is added to
 * the activity's content view, and takes it away again. show and showNow find or create that
 * layer, add the alert to it full-screen or at the bottom, and record it in AlertViewManager's
 * visible list. A QUEUED alert that finds a layer already present goes to the pending list
 * instead. dismiss runs detach on the main thread, which removes the alert, drops the layer when
 * one child is left and, for QUEUED alerts, shows the highest-priority pending alert. The context
 * is cast to Activity to reach the window.
 */
package com.renvirel.android.base.view.alertview;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvirel.android.R;

/**
 * Alert View
 */
public class AlertView extends LinearLayout implements AlertDisplay {

    /**
     * Set in init. show reads priority for CLEAR_ALL and mode for QUEUED, and the pending picks
     * compare priority.
     */
    protected AlertConfig config;
    /**
     * The layer this alert sits in. It is null until the alert is shown and is set back to null
     * when detach removes the layer, so dismiss does nothing while it is null.
     */
    protected ViewGroup hudRoot;
    /**
     * Mask inside the layer. Its touch listener consumes every touch and, on ACTION_DOWN,
     * dismisses the layer's first alert if that alert is cancelable.
     */
    protected ViewGroup maskContainer;
    /**
     * The activity's android.R.id.content view, set only by show and showNow; isHudShowing and
     * dismissAndShowNext depend on it.
     */
    protected ViewGroup contentContainer;
    public Context context;
    /**
     * False unless set, for example by the Builder; only the mask touch listener reads it.
     */
    protected boolean cancelable;

    /**
     * Uses the default layout and AlertConfig.createDefault, that is SINGLE mode with DEFAULT
     * priority; the other constructors fill in whichever of these they are not given.
     */
    public AlertView(Context context) {
        super(context);
        init(context, R.layout.sample_view_alert_view, AlertConfig.createDefault());
    }

    public AlertView(Context context, int layoutResource) {
        super(context);
        init(context, layoutResource, AlertConfig.createDefault());
    }

    public AlertView(Context context, AlertConfig config) {
        super(context);
        init(context, R.layout.sample_view_alert_view, config);
    }

    public AlertView(Context context, int layoutResource, AlertConfig config) {
        super(context);
        init(context, layoutResource, config);
    }

    public AlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, R.layout.sample_view_alert_view, AlertConfig.createDefault());
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, R.layout.sample_view_alert_view, AlertConfig.createDefault());
    }

    /**
     * 从view中移除.
     */
    private void detach() {
        // Assumes hudRoot is non-null, which dismiss checks before it calls this.
        hudRoot.removeView(this);
        // With one child left, the layer is taken out of the content view, so hasActivityHud turns
        // false and the next show creates a fresh layer.
        if (hudRoot.getChildCount() == 1) {
            contentContainer.removeView(hudRoot);
            hudRoot = null;
        }
        AlertViewManager.getInstance().visible.remove(this);
        // Only QUEUED alerts promote a pending alert; dismissing a SINGLE alert leaves pending as
        // it is.
        if (config.mode == Mode.QUEUED) {
            AlertView next = null;
            AlertViewManager.getInstance().pending.remove(this);
            if (AlertViewManager.getInstance().pending.size() > 0) {
                // Picks the highest priority and keeps the earliest entry on ties because the test
                // is strict: for pending [DEFAULT, WARNING, WARNING] the first WARNING wins.
                for (int i = 0; i < AlertViewManager.getInstance().pending.size(); i++) {
                    if (next == null ||
                            next.config.priority < AlertViewManager.getInstance().pending.get(i).config.priority) {
                        next = AlertViewManager.getInstance().pending.get(i);
                    }
                }
                // If a layer still exists and next is QUEUED, show adds it to pending again, and
                // the remove below takes out only the first of the two entries, so it stays
                // queued.
                next.show();
                AlertViewManager.getInstance().pending.remove(next);
            }
        }
    }


    /**
     * Milliseconds that dismissAndShowNext waits before showing the next pending alert. It is
     * static, so one value serves every alert.
     */
    public static long dismissDelay = 500;

    /**
     * Full width and content height, pinned to the bottom of the layer; showNow uses it. hudRoot
     * must already be set.
     */
    private void showAtBottom() {
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
        hudRoot.addView(this);
    }

    private void showFullScreen() {
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM);
        // Overrides the BOTTOM passed to the constructor, so the alert fills the layer with
        // horizontal centring.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);
        hudRoot.addView(this);
    }

    /**
     * 创建模态view
     */
    @Override
    public void show() {
        if (context == null) {
            return;
        }
        // contentContainer is set only once this alert has been shown, so this stops a second show
        // while a layer still stands in that view.
        if (isHudShowing()) {
            return;
        }
        
        // A CLEAR_ALL alert skips the queue check whatever its mode.
        if(config.priority == Type.CLEAR_ALL) {
            // Walked from the end, because each dismiss removes that alert from visible.
            for (int i = AlertViewManager.getInstance().visible.size() - 1; i >= 0; i--) {
                AlertViewManager.getInstance().visible.get(i).dismiss();
            }
            // dismiss may return early or post detach to the UI thread and leave entries behind;
            // removeAll with the list itself empties it.
            AlertViewManager.getInstance().visible.removeAll(AlertViewManager.getInstance().visible);
        }else if (config.mode == Mode.QUEUED){
            // A QUEUED alert queues only when some layer already exists, and then returns before
            // touching visible or the view tree; with no layer it is shown at once.
            if (hasActivityHud()) {
                AlertViewManager.getInstance().pending.add(this);
                return;
            }
        }
        
        AlertViewManager.getInstance().visible.add(this);
        // Throws ClassCastException if the context is not an Activity.
        contentContainer = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // An existing layer is reused, so this alert stacks on those already shown.
        if (contentContainer.findViewById(R.id.hud_root) != null) {
            hudRoot = contentContainer.findViewById(R.id.hud_root);
            maskContainer = contentContainer.findViewById(R.id.hud_mask_container);
            showFullScreen();
        } else {
            // Inflating with a null root drops the layout's own root params, so full-size params
            // are set explicitly.
            hudRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.sample_hud_root, null, false);
            hudRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            maskContainer = hudRoot.findViewById(R.id.hud_mask_container);
            maskContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The layer's first alert: the one that made the layer may be gone.
                        AlertView first = (AlertView) ((ViewGroup) v.getParent()).getChildAt(1);
                        if (first.cancelable) first.dismiss();
                    }
                    return true;
                }
            });
            contentContainer.addView(hudRoot);
            showFullScreen();
        }
    }

    /**
     * Unlike dismiss, this also clears the alert from pending and, whatever the mode, shows the
     * next pick after dismissDelay.
     */
    public void dismissAndShowNext() {
        // Removed from pending first so the pick below cannot choose this alert.
        AlertViewManager.getInstance().pending.remove(this);
        AlertViewManager.getInstance().visible.remove(this);
        dismiss();
        AlertView next = null;
        if (AlertViewManager.getInstance().pending.size() > 0) {
            for (int i = 0; i < AlertViewManager.getInstance().pending.size(); i++) {
                if (next == null ||
                        next.config.priority < AlertViewManager.getInstance().pending.get(i).config.priority) {
                    next = AlertViewManager.getInstance().pending.get(i);
                }
            }
            final AlertView alertView = next;
            // contentContainer is set only by show or showNow, so this alert must have been shown.
            // The pick is fixed at this point, and alerts queued during the delay are not
            // considered.
            contentContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertView.show();
                    AlertViewManager.getInstance().pending.remove(alertView);
                }
            }, dismissDelay);
        }
    }

    @Override
    public void dismiss() {
        // Never shown, or its layer already removed: there is nothing to do.
        if (hudRoot == null) {
            return;
        }
        // View changes must happen on the main thread. From other threads, detach is posted to the
        // activity, and a non-Activity context drops the dismiss.
        if (isMainThread()) {
            detach();
        } else {
            if (context == null || !(context instanceof Activity)){
                return ;
            }
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detach();
                }
            });
        }
    }

    /**
     * 初始化alertview
     * 
     * @param activity
     * @param layoutId
     * @param config
     */
    public void init(Context activity, int layoutId, AlertConfig config) {
        // Called from every constructor. The layout is inflated into this LinearLayout, so its
        // views become children and findViewById on this alert reaches them.
        context = activity;
        this.config = config;
        LayoutInflater.from(activity).inflate(layoutId, this, true);
    }
    
    /**
     * True when any layer exists in the activity's content view, whichever alert made it; unlike
     * isHudShowing, it works before this alert is shown.
     */
    public boolean hasActivityHud() {
        View contentContainer = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        return contentContainer.findViewById(R.id.hud_root) != null ? true : false;
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * False for an alert never shown, since contentContainer is null until then.
     */
    public boolean isHudShowing() {
        return contentContainer != null && contentContainer.findViewById(R.id.hud_root) != null;
    }

    /**
     * Same steps as show, but the alert is placed at the bottom at its content height through
     * showAtBottom.
     */
    public void showNow() {
        if (context == null) {
            return;
        }
        if (isHudShowing()) {
            return;
        }
        
        if(config.priority == Type.CLEAR_ALL) {
            for (int i = AlertViewManager.getInstance().visible.size() - 1; i >= 0; i--) {
                AlertViewManager.getInstance().visible.get(i).dismiss();
            }
            AlertViewManager.getInstance().visible.removeAll(AlertViewManager.getInstance().visible);
        }else if (config.mode == Mode.QUEUED){
            if (hasActivityHud()) {
                AlertViewManager.getInstance().pending.add(this);
                return;
            }
        }
        
        AlertViewManager.getInstance().visible.add(this);
        contentContainer = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentContainer.findViewById(R.id.hud_root) != null) {
            hudRoot = contentContainer.findViewById(R.id.hud_root);
            maskContainer = contentContainer.findViewById(R.id.hud_mask_container);
            showAtBottom();
        } else {
            hudRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.sample_hud_root, null, false);
            hudRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            maskContainer = hudRoot.findViewById(R.id.hud_mask_container);
            maskContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        AlertView first = (AlertView) ((ViewGroup) v.getParent()).getChildAt(1);
                        if (first.cancelable) first.dismiss();
                    }
                    return true;
                }
            });
            contentContainer.addView(hudRoot);
            showAtBottom();
        }
    }

    /**
     * Callback for CustomAlertDialog's bottom and neutral buttons, handed the dialog as an
     * AlertView.
     */
    public interface ActionListener {
        void onAction(AlertView alertView);
    }
}
