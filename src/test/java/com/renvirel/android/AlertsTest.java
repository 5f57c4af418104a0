/*
 * Robolectric tests of the in-activity alert system, hosted on the log-in screen. Alerts are added
 * as children of a layer placed in the activity's content frame, with a mask as the layer's first
 * child. AlertViewManager keeps a list of visible alerts and a queue of pending ones. The tests
 * cover showing alerts and clicking their buttons, the helper confirm prompts, queued alerts
 * returning by priority, a clear-all alert, and which alerts a tap on the mask dismisses.
 */
package com.renvirel.android;

import static com.renvirel.android.base.view.alertview.AlertDisplay.Mode.*;
import static com.renvirel.android.base.view.alertview.AlertDisplay.Type.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvirel.android.activity.LoginActivity;
import com.renvirel.android.base.view.alertview.*;
import com.renvirel.android.fragment.TopMenuFragment;
import com.renvirel.android.view.AuditDialog;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AlertsTest extends AppTestBase {
    private LoginActivity act;

    @Before
    public void host() {
        // The manager is a singleton shared across tests, so both of its lists are emptied before
        // each test.
        AlertViewManager.getInstance().visible.clear();
        AlertViewManager.getInstance().pending.clear();
        act = launch(LoginActivity.class);
    }

    private CustomAlertDialog alert(int mode, int priority) {
        return new CustomAlertDialog.Builder(act).setConfig(new AlertConfig(mode, priority)).setMessage("m" + priority).build();
    }

    /** The alerts in the layer over the activity, bottom first (the mask is child 0). */
    private List<View> onScreen() {
        ViewGroup layer = act.findViewById(R.id.hud_root);
        List<View> shown = new ArrayList<>();
        // The loop starts at 1 to skip the mask; a missing layer yields an empty list.
        for (int i = 1; layer != null && i < layer.getChildCount(); i++) shown.add(layer.getChildAt(i));
        return shown;
    }

    private AlertView top() {
        // Runs the looper first, then returns the topmost alert in the layer.
        idle();
        return (AlertView) onScreen().get(onScreen().size() - 1);
    }

    private static void check(View alert, int id, String text) {
        TextView v = alert.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(text, v.getText().toString());
    }

    @Test
    public void dialogShowsOverTheActivityBehindAMask() {
        List<String> clicks = new ArrayList<>();
        CustomAlertDialog d = new CustomAlertDialog.Builder(act).setTitle("Remove").setMessage("Sure?")
                .setLeftButton("Sure", dialog -> clicks.add("Sure")).setRightButton("Cancel", AlertView::dismiss).build();
        d.show();
        ViewGroup layer = act.findViewById(R.id.hud_root);
        // The layer is attached directly to the activity's content frame, with the mask as its
        // first child.
        assertSame(act.findViewById(android.R.id.content), layer.getParent());
        assertEquals(R.id.hud_mask_container, layer.getChildAt(0).getId());
        assertEquals(asList(d), onScreen());
        check(d, R.id.title_tv, "Remove");
        check(d, R.id.msg_tv, "Sure?");
        // The left button's listener runs without closing the dialog; only the right button, wired
        // to dismiss, removes the last alert and with it the whole layer.
        d.findViewById(R.id.btn_left).performClick();
        assertEquals(asList("Sure"), clicks);
        assertEquals(asList(d), onScreen());
        d.findViewById(R.id.btn_right).performClick();
        assertNull(act.findViewById(R.id.hud_root));

        act.showAlert("Log out", "Really?");
        AlertView a = top();
        check(a, R.id.msg_tv, "Log out");
        check(a, R.id.msg_tv2, "Really?");
        // The prompt puts its title in msg_tv and its message in msg_tv2, with the fixed button
        // labels checked here.
        check(a, R.id.btn_left, "取消");
        check(a, R.id.btn_right, "确定");
        a.findViewById(R.id.btn_right).performClick();
        assertTrue(onScreen().isEmpty());

        TopMenuFragment f = new TopMenuFragment();
        // commitNow attaches the fragment synchronously, so its confirm prompt can be shown
        // straight after.
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.showConfirmDialog("Delete", "All of it");
        a = top();
        check(a, R.id.msg_tv, "Delete");
        check(a, R.id.msg_tv2, "All of it");
        check(a, R.id.btn_right, "确定");
        // The left button also closes the fragment's prompt.
        a.findViewById(R.id.btn_left).performClick();
        assertTrue(onScreen().isEmpty());
    }

    @Test
    public void otherSettersShowTheirViewsAndClicksReachTheirListeners() {
        List<String> clicks = new ArrayList<>();
        CustomAlertDialog d = new CustomAlertDialog.Builder(act).setDetailMessage("Details").setNeutralButton("Later", v -> clicks.add("Later"))
                .setBottomButton("Ok", v -> clicks.add("Ok")).setBottomLeftButton("No", v -> clicks.add("No"))
                .setBottomRightButton("Yes", v -> clicks.add("Yes")).setProgress(40).build();
        d.show();
        check(d, R.id.detail_tv, "Details");
        check(d, R.id.btn_bottom, "Ok");
        // The row around the two side buttons becomes visible as well.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_button_row).getVisibility());
        check(d, R.id.btn_bottom_left, "No");
        check(d, R.id.btn_bottom_right, "Yes");
        assertEquals(View.VISIBLE, d.progressBar.getVisibility());
        assertEquals(40, d.progressBar.getProgress());
        // Each click reaches its listener, and none of these buttons closes the dialog.
        for (int id : new int[]{R.id.btn_middle, R.id.btn_bottom, R.id.btn_bottom_left, R.id.btn_bottom_right}) d.findViewById(id).performClick();
        assertEquals(asList("Later", "Ok", "No", "Yes"), clicks);
        assertEquals(asList(d), onScreen());
        // The HTML label is rendered as styled text, so only its visible text remains; a null
        // listener is accepted.
        check(new CustomAlertDialog.Builder(act).setNeutralHtmlButton("<b>Bold</b>", null).build(), R.id.btn_middle, "Bold");
    }

    @Test
    public void queuedAlertsWaitAndComeBackByPriorityEarliestFirst() {
        // Only the first queued alert shows. After each dismissal, the pending alert with the
        // highest priority comes next, and ties go to the one queued earlier, so WARNING alerts c
        // and d come before DEFAULT alert b.
        CustomAlertDialog a = alert(QUEUED, DEFAULT), b = alert(QUEUED, DEFAULT), c = alert(QUEUED, WARNING), d = alert(QUEUED, WARNING);
        for (AlertView v : asList(a, b, c, d)) v.show();
        assertEquals(asList(a), onScreen());
        assertEquals(asList(b, c, d), AlertViewManager.getInstance().pending);
        a.dismiss();
        assertEquals(asList(c), onScreen());
        c.dismiss();
        assertEquals(asList(d), onScreen());
        d.dismiss();
        assertEquals(asList(b), onScreen());
        b.dismiss();
        // Once the queue is drained, the whole layer is removed.
        assertNull(act.findViewById(R.id.hud_root));
        assertTrue(AlertViewManager.getInstance().pending.isEmpty());
    }

    private void tapMask() {
        idle();
        // A down event at 2,2 on the decor view falls on the mask, outside the alert.
        touch(act.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 2, 2);
    }

    @Test
    public void clearAllDismissesTheVisibleOnesAndOnlyACancelableMaskDismissesOnTouch() {
        CustomAlertDialog a = alert(SINGLE, DEFAULT), b = alert(SINGLE, WARNING);
        a.show();
        b.show();
        // SINGLE alerts stack on screen in the order they were shown.
        assertEquals(asList(a, b), onScreen());
        CustomAlertDialog z = alert(SINGLE, CLEAR_ALL);
        // A CLEAR_ALL alert dismisses every visible alert and becomes the only entry.
        z.show();
        assertEquals(asList(z), onScreen());
        assertEquals(asList(z), AlertViewManager.getInstance().visible);
        // This alert is not cancelable, so the tap leaves it on screen.
        tapMask();
        assertEquals(asList(z), onScreen());
        z.dismiss();

        // A cancelable alert is dismissed by the tap, which takes the layer with it.
        new CustomAlertDialog.Builder(act).setMessage("m").setCancelable(true).build().show();
        tapMask();
        assertNull(act.findViewById(R.id.hud_root));
        // AuditDialog follows the same mask rule through its builder.
        new AuditDialog.AuditDialogBuilder(act).setMessage("tips").setCancelable(true).build().show();
        assertEquals(1, onScreen().size());
        tapMask();
        assertNull(act.findViewById(R.id.hud_root));
        AlertView c = new CustomAlertDialog.Builder(act).setCancelable(true).build(), d = new CustomAlertDialog.Builder(act).setCancelable(true).build();
        c.show();
        d.show();
        // After the lower of two cancelable alerts is dismissed, the tap still dismisses the one
        // that remains.
        c.dismiss();
        tapMask();
        assertNull(act.findViewById(R.id.hud_root));
    }
}
