/*
 * Image span that knows its position in a list of image sources and reports taps to image
 * listeners with that list and index. draw records the x at which the span was last drawn.
 * isTouchOnDrawable then tests a touch x against the drawable's horizontal bounds shifted by that
 * offset.
 */
package app.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.List;

import callback.ImageClickListener;
import callback.ImageLongClickListener;

public class ClickableImageSpan extends ImageSpan implements ClickListeners {

    /**
     * Holds the caller's list reference as given, so spans built from one list see its later
     * additions.
     */
    private final List<String> sources;
    private final int index;
    private final ImageClickListener clickCallback;
    private final ImageLongClickListener longClickCallback;
    /**
     * Stays 0 until the first draw, so earlier touch tests use unshifted bounds.
     */
    private float drawX;

    /**
     * Takes sources and index from an existing span, but uses a new drawable and new listeners.
     */
    public ClickableImageSpan(Drawable d, ClickableImageSpan span, ImageClickListener clickCallback, ImageLongClickListener longClickCallback) {
        super(d, span.getSource());
        sources = span.sources;
        index = span.index;
        this.clickCallback = clickCallback;
        this.longClickCallback = longClickCallback;
    }

    public boolean isTouchOnDrawable(int x) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            if (x <= rect.right + drawX && x >= rect.left + drawX)
                return true;
        }
        return false;
    }

    public ClickableImageSpan copy() {
        // Keeps only the sources and index; the drawable and both listeners are null.
        return new ClickableImageSpan(null, sources, index, null, null);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        drawX = x;
    }

    @Override
    public void onClick(View v) {
        if (clickCallback != null) {
            clickCallback.onImageClick(sources, index);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when no long-click listener is set, leaving the press unhandled.
        return longClickCallback != null && longClickCallback.onImageLongClick(sources, index);
    }

    public ClickableImageSpan(Drawable d, List<String> sources, int index, ImageClickListener clickCallback, ImageLongClickListener longClickCallback) {
        // index must be valid for sources, otherwise List.get throws before any field is set.
        super(d, sources.get(index));
        this.sources = sources;
        this.index = index;
        this.clickCallback = clickCallback;
        this.longClickCallback = longClickCallback;
    }
}
