/*
 * Converts a raw string into styled Spanned text for display.
 */
package app.richtext;

import android.text.Spanned;

public interface TextParser {

    Spanned parse(String text);

}
