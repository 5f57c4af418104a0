package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BadgeUtils {

    /**
     * Returns a copy of icon. With showBadge set and a count other than "0", a red circle with
     * the count in white is drawn at its top-right corner; the icon itself is not changed.
     */
    public static Bitmap createBadgeBitmap(Context context, Bitmap icon, boolean showBadge, String count) {
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (!showBadge || "0".equals(count)) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        float radius = Math.min(result.getWidth(), result.getHeight()) / 4f;
        float cx = result.getWidth() - radius;
        float cy = radius;

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(radius * 1.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // centre the text vertically on the circle
        canvas.drawText(count, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        return result;
    }
}
