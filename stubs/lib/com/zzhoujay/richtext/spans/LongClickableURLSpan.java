// Small stand-in for com.zzhoujay.richtext:richtext (LongClickableURLSpan), which no registry here
// serves: a URLSpan over a link that hands taps and long presses to the given listeners.
package com.zzhoujay.richtext.spans;

import android.text.style.URLSpan;
import android.view.View;

import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.OnUrlLongClickListener;
import com.zzhoujay.richtext.LinkHolder;

public class LongClickableURLSpan extends URLSpan {

    private final OnUrlClickListener clickListener;
    private final OnUrlLongClickListener longClickListener;

    public LongClickableURLSpan(LinkHolder link, OnUrlClickListener clickListener, OnUrlLongClickListener longClickListener) {
        super(link.getUrl());
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null && clickListener.urlClicked(getURL())) {
            return;
        }
        super.onClick(widget);
    }

    public boolean onLongClick(View widget) {
        return longClickListener != null && longClickListener.urlLongClick(getURL());
    }
}
