package com.renvirel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.renvirel.android.activity.LoginActivity;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.http.HttpRequest;
import com.renvirel.stub.ShopData;
import com.renvirel.stub.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import session.UserSession;

/** Starts the stand-in shop server for each test and drives the app's screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShopServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        AppConstants.baseUrl = server.baseUrl();
        SPUtils.getInstance().clear();
        UserSession.user = null;
        LoginActivity.active = false;
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        }
        idle();
        server.stop();
    }

    /** Signs the given account in as a stored auth, the way the log-in screen leaves it. */
    protected String signIn(String email) {
        String auth = server.data.issueToken(email);
        SPUtils.getInstance().put("auth", auth);
        return auth;
    }

    protected String signInWholesale() {
        return signIn(ShopData.WHOLESALE);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive on OkHttp threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Sends one signed-in request the way the app does and waits for its answer. */
    protected static void request(String extra, String... kv) {
        final boolean[] done = new boolean[1];
        HttpRequest r = HttpRequest.newInstance().setUri("/api.php?mod=" + extra).setShowProgress(false);
        for (int i = 0; i < kv.length; i += 2) r.addParam(kv[i], kv[i + 1]);
        r.setCallback(new HttpRequest.ResponseCallback() {
            public void onSuccess(ApiResponse result) { done[0] = true; }
            public void onError(String errorMsg) { throw new AssertionError(errorMsg); }
        }).execute();
        waitFor(extra, () -> done[0]);
    }

    /** Clicks as a user would: xUtils drops an @Event click within 300 ms (real time) of the last one. */
    protected static void click(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** One touch event on the view at x, y, then the looper's pending work. */
    protected static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    /** The next activity the app started, waiting for it to be asked for. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("an activity start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Text of the latest toast, plain or blankj's (which puts it in a custom view). */
    protected static String latestToast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) {
            return text;
        }
        View message = toast.getView().findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : null;
    }

    protected static String waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(latestToast()));
        return latestToast();
    }
}
