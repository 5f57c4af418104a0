/*
 * Rewrites link and image spans in a SpannableStringBuilder so they carry the listeners and link
 * interceptor from a RichTextConfig. process first checks for any MarkerSpan. When one is present,
 * only existing LongClickableURLSpan and ClickableImageSpan objects are rebuilt with current
 * listeners and freshly fetched drawables. Otherwise plain URLSpans are replaced or stripped
 * depending on config.clickable, and plain ImageSpans become ClickableImageSpans that share one
 * list of sources. process returns the count of image spans it rebuilt.
 */
package app.richtext;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import app.richtext.span.ClickableImageSpan;

import callback.ImageClickListener;
import callback.ImageLongClickListener;
import callback.LinkInterceptor;

import com.zzhoujay.richtext.LinkHolder;
import com.zzhoujay.richtext.RichTextConfig;
import com.zzhoujay.richtext.spans.LongClickableURLSpan;

import java.util.ArrayList;

/**
 * 富文本span处理器
 */

public class SpanProcessor {

    /**
     * Strips every MarkerSpan across the whole text, after which hasMarkerSpans returns false for
     * the same builder.
     */
    private void removeMarkerSpans(SpannableStringBuilder spannable) {
        MarkerSpan[] markerSpans = spannable.getSpans(0, spannable.length(), MarkerSpan.class);
        if (markerSpans != null && markerSpans.length > 0) {
            for (MarkerSpan markerSpan : markerSpans) {
                spannable.removeSpan(markerSpan);
            }
        }
    }

    /**
     * With span true, only LongClickableURLSpans are passed back through replaceUrlSpan, so they
     * pick up the current config listeners and interceptor; plain URLSpans are left alone.
     */
    private void convertUrls(SpannableStringBuilder stringBuilder, RichTextConfig config, boolean span) {
        if (span) {
            URLSpan[] urlSpans = stringBuilder.getSpans(0, stringBuilder.length(), LongClickableURLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                for (URLSpan urlSpan : urlSpans) {
                    replaceUrlSpan(stringBuilder, config, urlSpan);
                }
            }
        } else {
            // Links are rebuilt when config.clickable is 0 or more, but images get listeners only
            // when it is above 0. So at 0, links stay clickable and images do not react to taps.
            if (config.clickable >= 0) {
                URLSpan[] urlSpans = stringBuilder.getSpans(0, stringBuilder.length(), URLSpan.class);
                // A null result from getSpans gives length 0, so the loop is skipped and nothing
                // changes.
                int length = urlSpans == null ? 0 : urlSpans.length;
                for (int i = 0; i < length; i++) {
                    replaceUrlSpan(stringBuilder, config, urlSpans[i]);
                }
            } else {
                // A clickable value below 0 drops every URLSpan and leaves the link text as plain
                // characters.
                URLSpan[] urlSpans = stringBuilder.getSpans(0, stringBuilder.length(), URLSpan.class);
                int length = urlSpans == null ? 0 : urlSpans.length;
                for (int i = 0; i < length; i++) {
                    stringBuilder.removeSpan(urlSpans[i]);
                }
            }
        }
    }

    /**
     * Returns how many image spans were rebuilt. It returns 0 when there are none, or when
     * config.noImage is set and the text has no MarkerSpan.
     */
    private int convertImages(SpannableStringBuilder stringBuilder, ImageGetter imageGetter, RichTextConfig config, boolean hasMarkerSpan) {
        // Marked text keeps each span's sources list and index, and gets a new drawable and
        // listeners over the same range.
        if (hasMarkerSpan) {
            ClickableImageSpan[] imageSpans = stringBuilder.getSpans(0, stringBuilder.length(), ClickableImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                for (ClickableImageSpan imageSpan : imageSpans) {
                    // The range is read before removeSpan, because a detached span no longer
                    // reports a start or end, and the new span needs the same range.
                    int start = stringBuilder.getSpanStart(imageSpan);
                    int end = stringBuilder.getSpanEnd(imageSpan);
                    stringBuilder.removeSpan(imageSpan);
                    ImageClickListener clickListener = null;
                    ImageLongClickListener longClickListener = null;
                    if (config.clickable > 0) {
                        clickListener = config.onImageClickListener;
                        longClickListener = config.onImageLongClickListener;
                    }
                    // A null drawable becomes a transparent ColorDrawable, so the new span is
                    // never built without one.
                    Drawable drawable = imageGetter.getDrawable(imageSpan.getSource());
                    if (drawable == null) {
                        drawable = new ColorDrawable(Color.TRANSPARENT);
                    }
                    ClickableImageSpan span = new ClickableImageSpan(drawable, imageSpan, clickListener, longClickListener);
                    stringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return imageSpans.length;
            }
        } else {
            if (config.noImage) {
                return 0;
            }
            ImageSpan[] imageSpans = stringBuilder.getSpans(0, stringBuilder.length(), ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                // One list is shared by every span built below, and each span keeps a reference to
                // it. As a result every span ends up seeing all sources. For example, with three
                // images, span 0 is created when the list holds one entry, but after the loop all
                // three spans see the full three-entry list.
                ArrayList<String> sources = new ArrayList<>(imageSpans.length);
                for (int i = 0; i < imageSpans.length; i++) {
                    ImageSpan imageSpan = imageSpans[i];
                    String source = imageSpan.getSource();
                    sources.add(source);
                    int start = stringBuilder.getSpanStart(imageSpan);
                    int end = stringBuilder.getSpanEnd(imageSpan);
                    // getSpans over the image range returns any ClickableSpan overlapping it,
                    // including LongClickableURLSpans that convertUrls just created. Removing them
                    // lets a tap reach the image span instead of a link wrapping the image.
                    ClickableSpan[] clickableSpans = stringBuilder.getSpans(start, end, ClickableSpan.class);
                    if (clickableSpans != null && clickableSpans.length != 0) {
                        for (ClickableSpan clickableSpan : clickableSpans) {
                            stringBuilder.removeSpan(clickableSpan);
                        }
                    }
                    ImageClickListener clickListener = null;
                    ImageLongClickListener longClickListener = null;
                    if (config.clickable > 0) {
                        clickListener = config.onImageClickListener;
                        longClickListener = config.onImageLongClickListener;
                    }
                    Drawable drawable = imageGetter.getDrawable(source);
                    if (drawable == null) {
                        drawable = new ColorDrawable(Color.TRANSPARENT);
                    }
                    // i is this source's position in the shared list, and the listeners receive it
                    // together with the list on a click.
                    ClickableImageSpan span = new ClickableImageSpan(drawable, sources, i, clickListener, longClickListener);
                    stringBuilder.removeSpan(imageSpan);
                    stringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return imageSpans.length;
            }

        }
        return 0;
    }

    private boolean hasMarkerSpans(SpannableStringBuilder spannable) {
        MarkerSpan[] markerSpans = spannable.getSpans(0, spannable.length(), MarkerSpan.class);
        return markerSpans != null && markerSpans.length > 0;
    }

    /**
     * Swaps one URLSpan for a LongClickableURLSpan over the same range. The URL goes into a
     * LinkHolder that config.linkFixCallback may alter before the new span is built. Click and
     * long-click listeners come from config.
     */
    private void replaceUrlSpan(SpannableStringBuilder stringBuilder, RichTextConfig config, URLSpan span) {
        int start = stringBuilder.getSpanStart(span);
        int end = stringBuilder.getSpanEnd(span);
        stringBuilder.removeSpan(span);
        LinkHolder link = new LinkHolder(span.getURL());
        LinkInterceptor interceptor = config.linkFixCallback;
        if (interceptor != null) interceptor.intercept(link);
        LongClickableURLSpan clickableURLSpan = new LongClickableURLSpan(link, config.onUrlClickListener, config.onUrlLongClickListener);
        stringBuilder.setSpan(clickableURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The marker check runs before any change. URLs are converted before images, so the image step
     * can remove link spans lying over images.
     */
    public int process(SpannableStringBuilder stringBuilder, ImageGetter imageGetter, RichTextConfig config) {
        boolean hasMarkerSpan = hasMarkerSpans(stringBuilder);
        convertUrls(stringBuilder, config, hasMarkerSpan);
        return convertImages(stringBuilder, imageGetter, config, hasMarkerSpan);
    }

    /**
     * Has no members: its presence anywhere in the text is what switches process to the rebuild
     * path.
     */
    public static class MarkerSpan {

    }
}
