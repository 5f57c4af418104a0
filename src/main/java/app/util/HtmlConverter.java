package app.util;

import android.util.Base64;

import com.renvirel.android.base.AppConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlConverter {

    /**
     * src and href values starting with a single "/" are relative to the shop server.
     */
    private static final Pattern RELATIVE_LINK = Pattern.compile("\\b(src|href)\\s*=\\s*([\"'])/(?!/)", Pattern.CASE_INSENSITIVE);

    /**
     * Makes server HTML displayable outside the site: src="/x" and href="/x" become
     * AppConstants.baseUrl + "/x". Absolute, protocol-relative and data: links are left alone.
     */
    public static String convert(String html) {
        return RELATIVE_LINK.matcher(html).replaceAll("$1=$2" + Matcher.quoteReplacement(AppConstants.baseUrl) + "/");
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
