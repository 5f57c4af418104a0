// Small stand-in for com.zzhoujay.richtext:richtext (its link long-press callback), which no registry
// here serves.
package com.zzhoujay.richtext.callback;

public interface OnUrlLongClickListener {

    /** True when the long press is handled. */
    boolean urlLongClick(String url);
}
