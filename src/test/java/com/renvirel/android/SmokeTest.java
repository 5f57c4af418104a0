package com.renvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.renvirel.android.activity.*;
import com.renvirel.android.base.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SmokeTest extends AppTestBase {
    @Test
    public void everyActivityOpens() {
        signInWholesale();
        Class<?>[] types = {LoginActivity.class, RegisterActivity.class, MainActivity.class, CartActivity.class,
                OrderActivity.class, UserDetailActivity.class, ZomingActivity.class};
        for (Class<?> t : types) {
            System.out.println("OPEN " + t.getSimpleName());
            assertNotNull(launch((Class) t));
            for (int i = 0; i < 30; i++) { idle(); try { Thread.sleep(20); } catch (InterruptedException e) { } }
        }
        Intent d = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("sku", "51001");
        launch(ProductDetailActivity.class, d);
        for (int type : new int[]{1, 2, 7}) {
            launch(WebInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class).putExtra("type", type));
        }
        launch(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", server.baseUrl() + "/pic/map.png"));
        for (int i = 0; i < 50; i++) { idle(); try { Thread.sleep(20); } catch (InterruptedException e) { } }
    }
}
