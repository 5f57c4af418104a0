// Small stand-in for com.zzhoujay.richtext:richtext (its link tap callback), which no registry here
// serves.
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {

    /** True when the tap is handled; false lets the link open as usual. */
    boolean urlClicked(String url);
}
