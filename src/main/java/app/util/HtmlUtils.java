package app.util;

import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;

public class HtmlUtils {

    /**
     * Turns an HTML snippet such as "<b>$12</b> each" into styled text for a TextView.
     */
    public static Spanned parse(String html) {
        return Html.fromHtml(html);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
