package app.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel, so 150dp at density 2.0 gives 300.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
