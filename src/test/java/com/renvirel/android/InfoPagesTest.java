/*
 * Drives the info screens of WebInfoActivity against the test server. Each page type is launched
 * through open, which waits for the loaded text, checks both titles, and checks that picture links
 * come back as absolute server URLs. The contact page is then used for the subscribe form and the
 * social buttons, and the about and jobs pages for the hidden form. The last test covers
 * openWebPage handing a URL over to WebViewActivity.
 */
package com.renvirel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvirel.android.activity.WebInfoActivity;
import com.renvirel.android.base.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InfoPagesTest extends AppTestBase {

    /**
     * Launches the page chosen by the "type" extra and waits until its body starts with heading,
     * because the content arrives asynchronously. Both title views must show title. The first link
     * and the first image of the body must point at the server base URL + "/pic/" + pic, so a body
     * with relative picture paths only passes once they are made absolute.
     */
    private WebInfoActivity open(int type, String heading, String title, String pic) {
        WebInfoActivity a = launch(WebInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class).putExtra("type", type));
        TextView content = a.findViewById(R.id.tv_web_info);
        waitFor("page " + type, () -> content.getText().toString().startsWith(heading));
        assertEquals(title, ((TextView) a.findViewById(R.id.tv_w_title)).getText().toString());
        assertEquals(title, ((TextView) a.findViewById(R.id.tv_title_bar)).getText().toString());
        Spanned html = (Spanned) content.getText();
        String abs = server.baseUrl() + "/pic/" + pic;
        assertEquals(abs, html.getSpans(0, html.length(), URLSpan.class)[0].getURL());
        assertEquals(abs, html.getSpans(0, html.length(), ImageSpan.class)[0].getSource());
        return a;
    }

    /**
     * Types the address, taps subscribe and returns the latest toast, which holds the validation
     * message for rejected input.
     */
    private String subscribe(WebInfoActivity a, String email) {
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        click(a.findViewById(R.id.btn_subs));
        return latestToast();
    }

    @Test
    public void contactPageRendersAndSubscribes() {
        WebInfoActivity a = open(7, "Contact us", "CONTACT US", "map.png");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_subs).getVisibility());
        // A blank address and one like "shop@nowhere" get different messages, and the next check
        // shows that neither reached the server's subscriber list.
        assertEquals(a.getString(R.string.str_email_null), subscribe(a, "   "));
        assertEquals(a.getString(R.string.str_email_error), subscribe(a, "shop@nowhere"));
        assertTrue(server.data.subscribers().isEmpty());
        subscribe(a, " Fan@Example.com ");
        waitFor("subscribed", () -> server.data.subscribers().contains("fan@example.com"));
        click(a.findViewById(R.id.iv_facebook));
        Intent fb = nextStarted();
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertEquals("www.facebook.com", fb.getData().getHost());
        click(a.findViewById(R.id.iv_instagram));
        Intent ig = nextStarted();
        assertEquals(Intent.ACTION_VIEW, ig.getAction());
        assertEquals("www.instagram.com", ig.getData().getHost());
    }

    @Test
    public void aboutAndJobsPagesHaveNoSubscribeBlock() {
        assertEquals(View.GONE, open(1, "About us", "ABOUT", "showroom.png").findViewById(R.id.ll_subs).getVisibility());
        assertEquals(View.GONE, open(2, "Jobs", "JOBS", "team.png").findViewById(R.id.ll_subs).getVisibility());
    }

    @Test
    public void openWebPageShowsTheUrlInWebView() {
        WebInfoActivity a = launch(WebInfoActivity.class);
        String url = server.baseUrl() + "/pic/map.png";
        // An empty URL must start nothing, with or without a title.
        a.openWebPage("");
        a.openWebPage("", "Map");
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        a.openWebPage(url, "Map");
        Intent next = nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Launching the started intent shows that the target has the URL loaded and the title in
        // its bar.
        WebViewActivity web = launch(WebViewActivity.class, next);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Map", ((TextView) web.findViewById(R.id.tv_title_bar)).getText().toString());
    }
}
