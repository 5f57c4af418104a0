// Small stand-in for com.zzhoujay.richtext:richtext (its config), which no registry here serves:
// the settings app.richtext.SpanProcessor reads when it makes links and images clickable.
package com.zzhoujay.richtext;

import callback.ImageClickListener;
import callback.ImageLongClickListener;
import callback.LinkInterceptor;

import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.OnUrlLongClickListener;

public class g_2 {

    /** Sees each link before its span is made; may be null. */
    public LinkInterceptor k;
    /** True: images are left as plain image spans. */
    public boolean l;
    /** Clickability: above 0 links and images, 0 links only, below 0 nothing (links dropped). */
    public int m;
    /** Image tap; may be null. */
    public ImageClickListener n;
    /** Link tap; may be null. */
    public OnUrlClickListener o;
    /** Image long press; may be null. */
    public ImageLongClickListener p;
    /** Link long press; may be null. */
    public OnUrlLongClickListener q;
}
