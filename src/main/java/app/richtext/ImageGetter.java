/*
 * Maps an image source string to the Drawable an image span shows.
 */
package app.richtext;

import android.graphics.drawable.Drawable;

public interface ImageGetter {

    Drawable getDrawable(String source);

}
