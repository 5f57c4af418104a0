/*
 * Checks the rich text pieces. MarkdownTextParser turns markdown into styled spans, and
 * SpanProcessor rewrites a text's spans for a RichTextConfig, turning links into
 * LongClickableURLSpan and images into ClickableImageSpan that report clicks to the config's
 * listeners. Every listener writes into log, so the log's contents show which clicks got through.
 * The last test checks ClickableImageSpan's hit test against where the span was last drawn.
 */
package com.renvirel.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import app.richtext.MarkdownTextParser;
import app.richtext.SpanProcessor;
import app.richtext.span.ClickableImageSpan;

import com.zzhoujay.richtext.LinkHolder;
import com.zzhoujay.richtext.RichTextConfig;
import com.zzhoujay.richtext.spans.LongClickableURLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {
    /**
     * Shared record of listener calls: image clicks log "sources index", long clicks log "long
     * index", and the link fix callback logs its URL and the link count.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * The image getter returns this only for source "b", so a span holding it shows that the
     * getter's drawable was used.
     */
    private final ColorDrawable picture = new ColorDrawable(1);

    /**
     * clickable is the setting the processor follows: 1 gives clickable links and images, 0 keeps
     * links but images ignore clicks, and -1 drops links.
     */
    private RichTextConfig config(int clickable) {
        RichTextConfig config = new RichTextConfig();
        config.clickable = clickable;
        config.onImageClickListener = (sources, index) -> log.add(sources + " " + index);
        config.onImageLongClickListener = (sources, index) -> log.add("long " + index);
        return config;
    }

    private int process(SpannableStringBuilder text, RichTextConfig config) {
        // In every case here, the returned count equals the number of image spans made.
        return new SpanProcessor().process(text, source -> "b".equals(source) ? picture : null, config);
    }

    private static <T> T[] spans(Spanned text, Class<T> type) {
        return text.getSpans(0, text.length(), type);
    }

    /** "go a b": a link on "go", images "a" and "b", and a second link over image "b". */
    private static SpannableStringBuilder text(Object... more) {
        // Offsets: "go" is 0–2, image a is 3–4, and image b shares 5–6 with the second link; extra
        // spans cover offset 0 to 1.
        SpannableStringBuilder text = new SpannableStringBuilder("go a b");
        text.setSpan(new URLSpan("http://go"), 0, 2, 0);
        text.setSpan(new ImageSpan(new ColorDrawable(), "a"), 3, 4, 0);
        text.setSpan(new URLSpan("http://over"), 5, 6, 0);
        text.setSpan(new ImageSpan(new ColorDrawable(), "b"), 5, 6, 0);
        for (Object span : more) text.setSpan(span, 0, 1, 0);
        return text;
    }

    @Test
    public void markdownBecomesStyledTextAndItsLinksPassTheInterceptorFirst() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        SpannableStringBuilder text = new SpannableStringBuilder(new MarkdownTextParser(view)
                .parse("# Head\n\n*soft* **hard** [site](http://a.example/x) ![p](p.png) ![q](q.png)"));
        String s = text.toString();
        assertTrue(text.getSpans(s.indexOf("Head"), s.indexOf("Head") + 4, RelativeSizeSpan.class)[0].getSizeChange() > 1);
        assertEquals(Typeface.ITALIC, text.getSpans(s.indexOf("soft"), s.indexOf("soft") + 4, StyleSpan.class)[0].getStyle());
        assertEquals(Typeface.BOLD, text.getSpans(s.indexOf("hard"), s.indexOf("hard") + 4, StyleSpan.class)[0].getStyle());
        RichTextConfig config = config(1);
        // The callback logs the link count at call time, and the expected 0 shows that a link is
        // fixed before its span is put in.
        config.linkFixCallback = (LinkHolder link) -> log.add(link.getUrl() + " " + spans(text, LongClickableURLSpan.class).length);
        // The text has two images, so the count is 2.
        assertEquals(2, process(text, config));
        LongClickableURLSpan[] links = spans(text, LongClickableURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://a.example/x", links[0].getURL());
        // Tapping the second image passes all sources and index 1.
        spans(text, ClickableImageSpan.class)[1].onClick(view);
        assertEquals(asList("http://a.example/x 0", "[p.png, q.png] 1"), log);
    }

    @Test
    public void spanProcessorFollowsClickabilityMarkersAndImageOverlap() {
        SpannableStringBuilder text = text();
        assertEquals(2, process(text, config(1)));
        // Only one URLSpan remains: "go" became a LongClickableURLSpan, itself a URLSpan, and the
        // link under image b is gone.
        assertEquals(1, spans(text, URLSpan.class).length);
        assertEquals("http://go", spans(text, LongClickableURLSpan.class)[0].getURL());
        ClickableImageSpan[] images = spans(text, ClickableImageSpan.class);
        // The getter returned null for "a", so image a keeps its own ColorDrawable, while b gets
        // picture.
        assertTrue(images[0].getDrawable() instanceof ColorDrawable);
        assertSame(picture, images[1].getDrawable());
        images[1].onClick(null);
        // onLongClick returns true once the long-click listener has taken the event.
        assertTrue(images[0].onLongClick(null));
        assertEquals(asList("[a, b] 1", "long 0"), log);

        text = text();
        assertEquals(2, process(text, config(0)));
        assertEquals("http://go", spans(text, LongClickableURLSpan.class)[0].getURL());
        images = spans(text, ClickableImageSpan.class);
        // With clickable 0 neither the tap nor the long tap reaches a listener, and the long tap
        // returns false.
        images[0].onClick(null);
        assertFalse(images[0].onLongClick(null));
        text = text();
        assertEquals(2, process(text, config(-1)));
        assertEquals(0, spans(text, URLSpan.class).length);
        assertEquals(2, spans(text, ClickableImageSpan.class).length);
        text = text();
        RichTextConfig plain = config(1);
        // noImage drops every image span, so the count is 0.
        plain.noImage = true;
        assertEquals(0, process(text, plain));
        assertEquals(0, spans(text, ClickableImageSpan.class).length);
        // The log holds only the two entries from the clickable 1 run, so none of the later runs
        // reached a listener.
        assertEquals(2, log.size());

        ClickableImageSpan old = new ClickableImageSpan(null, asList("a", "b"), 1, null, null);
        LongClickableURLSpan oldLink = new LongClickableURLSpan(new LinkHolder("http://long"), null, null);
        text = new SpannableStringBuilder("xyz");
        // With MarkerSpan over the text, a plain URLSpan is left as it is, while the existing link
        // and image spans are removed and made again.
        text.setSpan(new SpanProcessor.MarkerSpan(), 0, 3, 0);
        text.setSpan(new URLSpan("http://plain"), 0, 1, 0);
        text.setSpan(oldLink, 1, 2, 0);
        text.setSpan(old, 2, 3, 0);
        assertEquals(1, process(text, config(1)));
        // The old image span is gone; its replacement at 2–3 uses the getter's picture for source
        // "b", index 1 of its list.
        assertEquals(-1, text.getSpanStart(old));
        assertEquals("http://plain", text.getSpans(0, 1, URLSpan.class)[0].getURL());
        assertFalse(text.getSpans(0, 1, URLSpan.class)[0] instanceof LongClickableURLSpan);
        LongClickableURLSpan link = text.getSpans(1, 2, LongClickableURLSpan.class)[0];
        assertNotSame(oldLink, link);
        assertEquals("http://long", link.getURL());
        ClickableImageSpan image = spans(text, ClickableImageSpan.class)[0];
        assertSame(picture, image.getDrawable());
        image.onClick(null);
        assertEquals("[a, b] 1", log.get(2));
    }

    @Test
    public void clickableImageSpanHitsItsDrawableWhereLastDrawn() {
        ColorDrawable d = new ColorDrawable();
        d.setBounds(0, 0, 100, 10);
        ClickableImageSpan span = new ClickableImageSpan(d, asList("a"), 0, null, null);
        // Before any draw, hits count from 0 to 100, the drawable's bounds, with both ends
        // included.
        assertTrue(span.isTouchOnDrawable(0) && span.isTouchOnDrawable(100));
        assertFalse(span.isTouchOnDrawable(101));
        // Drawing at x 40 moves the hit range to 40–140.
        span.draw(new Canvas(), "x", 0, 1, 40, 0, 10, 10, new Paint());
        assertTrue(span.isTouchOnDrawable(40) && span.isTouchOnDrawable(140));
        assertFalse(span.isTouchOnDrawable(39) || span.isTouchOnDrawable(141));
    }
}
