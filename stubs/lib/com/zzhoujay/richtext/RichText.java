// Small stand-in for com.zzhoujay.richtext:richtext (RichText), which no registry here serves:
// renders an HTML string into a TextView (text, styles, clickable links) with android.text.Html.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;

public class RichText {

    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    /** Makes the cache directory, richText under the app's cache. */
    public static void initCacheDir(Context context) {
        new File(context.getCacheDir(), "richText").mkdirs();
    }

    /**
     * Releases what renders for tag still hold. This stand-in renders at once and keeps nothing, so
     * there is nothing to release.
     */
    public static void clear(Object tag) {
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    /** Renders into textView. */
    public void into(TextView textView) {
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
