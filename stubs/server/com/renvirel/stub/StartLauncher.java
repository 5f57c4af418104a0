package com.renvirel.stub;

// The start command's launcher (Robolectric is the Android host here): starts the stand-in shop
// server, points the app at it, starts SpashActivity with the real Application, follows it to
// MainActivity and prints what the first screen shows. It asserts nothing.

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvirel.android.R;
import com.renvirel.android.activity.MainActivity;
import com.renvirel.android.activity.SpashActivity;
import com.renvirel.android.base.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws InterruptedException {
        ShopServer server = ShopServer.start(0);
        AppConstants.baseUrl = server.baseUrl();
        System.out.println("Shop server (stand-in) at " + server.baseUrl());
        Robolectric.buildActivity(SpashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("SpashActivity opened " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup menu = main.findViewById(R.id.ll_category);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0);
        for (int i = 0; i < 500 && (menu.getChildCount() == 0 || banner.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("MainActivity category menu:");
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("  " + ((TextView) menu.getChildAt(i).findViewById(R.id.tv_title)).getText());
        }
        System.out.println("MainActivity banner pictures: " + (banner.getAdapter() == null ? 0 : banner.getAdapter().getCount()));
        server.stop();
    }
}
