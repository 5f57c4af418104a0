/*
 * Turns Markdown text into styled Spanned text through the library's fromMarkdown, passing a null
 * second argument and the TextView held since construction.
 */
package app.richtext;

import android.text.Spanned;
import android.widget.TextView;

public class MarkdownTextParser implements TextParser {

    private TextView textView;

    public MarkdownTextParser(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Spanned parse(String text) {
        return com.zzhoujay.markdown.MarkDown.fromMarkdown(text,
                null,
                textView);
    }
}
