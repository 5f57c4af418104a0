// Small stand-in for com.zzhoujay:markdown (its markdown parser), which no registry here serves:
// markdown to HTML with org.commonmark, then to styled text with android.text.Html.
package com.zzhoujay.markdown;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkDown {

    /** imageGetter may be null; textView is the view the text is for (not needed here). */
    public static Spanned fromMarkdown(String markdown, Html.ImageGetter imageGetter, TextView textView) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }
}
