/*
 * Receives a long press on a span and returns whether it was handled.
 */
package app.richtext.span;

import android.view.View;

public interface LongClickCallback {

    boolean onLongClick(View v);

}
