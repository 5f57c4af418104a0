/*
 * Receives a tap on a span together with the touched view.
 */
package app.richtext.span;

import android.view.View;

public interface ClickCallback {

    void onClick(View v);

}
