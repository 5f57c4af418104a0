// Small stand-in for com.zzhoujay.richtext:richtext (RichText), which no registry here serves:
// renders an HTML string into a TextView (text, styles, clickable links) with android.text.Html.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichText {

    /** TextViews rendered into, by their context, until clear(context) lets them go. */
    private static final Map<Object, List<TextView>> bound = new HashMap<>();

    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    /** Makes the cache directory, richText under the app's cache. */
    public static void initCacheDir(Context context) {
        new File(context.getCacheDir(), "richText").mkdirs();
    }

    public static void clear(Object tag) {
        bound.remove(tag);
    }

    public static RichText j(String html) {
        return new RichText(html);
    }

    /** Renders into textView, bound to its context. */
    public void q(TextView textView) {
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        bound.computeIfAbsent(textView.getContext(), k -> new ArrayList<>()).add(textView);
    }
}
