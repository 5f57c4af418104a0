/*
 * Smoke tests of app start: each activity is launched under Robolectric against the test server,
 * and the splash screen is checked for its delay and for how it handles a stored sign-in.
 * signInWholesale, launch, nextStarted, waitFor and server come from AppTestBase.
 */
package com.renvirel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.SPUtils;
import com.renvirel.android.activity.*;
import com.renvirel.android.base.WebViewActivity;
import com.renvirel.android.bean.UserBean;
import com.renvirel.stub.ShopData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import session.UserSession;

public class StartTest extends AppTestBase {
    private static Intent to(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Runs the main looper until no OkHttp call has been running for a while (their answers handled). */
    static void settle() {
        // The one-element array lets the lambda keep a count across polls. The check passes only
        // after 21 polls in a row find no thread named "OkHttp http…". Any such thread sets the
        // count back to 0, and that assignment also makes the expression false.
        int[] quiet = {0};
        waitFor("answers", () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("OkHttp http")) ? (quiet[0] = 0) > 0 : ++quiet[0] > 20);
    }

    @Test
    public void everyActivityOpens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Signs in before any launch, so every activity below opens with the wholesale user's
        // session.
        signInWholesale();
        for (Class<?> type : new Class<?>[]{LoginActivity.class, RegisterActivity.class, MainActivity.class,
                CartActivity.class, OrderActivity.class, UserDetailActivity.class, ZomingActivity.class}) {
            // If the activity is not finishing, it did not close itself while starting.
            assertFalse(launch((Class) type).isFinishing());
        }
        // This is the first seeded product's sku_id, which ShopData builds as "5" plus the item
        // id, so "51001" for item 1001.
        launch(ProductDetailActivity.class, to(ProductDetailActivity.class).putExtra("sku", server.data.products.get(0).getString("sku_id")));
        // ShopData holds info pages under exactly these ids: 1, 2 and 7.
        for (int type : new int[]{1, 2, 7}) {
            launch(WebInfoActivity.class, to(WebInfoActivity.class).putExtra("type", type));
        }
        launch(WebViewActivity.class, to(WebViewActivity.class).putExtra("url", server.baseUrl() + "/"));
        // Lets the HTTP calls these screens started finish before the test ends.
        settle();
    }

    @Test
    public void splashSignedOutOpensMainAfterDelay() {
        UserSession.user = new UserBean();
        long start = SystemClock.uptimeMillis();
        launch(SpashActivity.class);
        // Advances the main looper to 1499 ms after the clock reading taken before launch. If
        // launch already used 10 ms, this idles 1489 ms. Nothing has started yet, and the next 1
        // ms step reaches 1500 ms and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A UserBean with no fields set is dropped along the way.
        assertNull(UserSession.user);
    }

    @Test
    public void splashLoadsStoredUserOrClearsRefusedAuth() {
        signInWholesale();
        launch(SpashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ShopData.WHOLESALE, UserSession.user.email_address);

        // The server never issued this token, so its emailOf gives null for it. The splash then
        // clears the user and removes the stored token.
        SPUtils.getInstance().put("auth", "refused");
        launch(SpashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(UserSession.user);
        assertFalse(SPUtils.getInstance().contains("auth"));
    }
}
