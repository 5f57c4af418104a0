// Small stand-in for com.zzhoujay.richtext:richtext (its config), which no registry here serves:
// the settings app.richtext.SpanProcessor reads when it makes links and images clickable.
package com.zzhoujay.richtext;

import callback.ImageClickListener;
import callback.ImageLongClickListener;
import callback.LinkInterceptor;

import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.OnUrlLongClickListener;

public class RichTextConfig {

    /** Sees each link before its span is made; may be null. */
    public LinkInterceptor linkFixCallback;
    /** True: images are left as plain image spans. */
    public boolean noImage;
    /** Clickability: above 0 links and images, 0 links only, below 0 nothing (links dropped). */
    public int clickable;
    /** Image tap; may be null. */
    public ImageClickListener onImageClickListener;
    /** Link tap; may be null. */
    public OnUrlClickListener onUrlClickListener;
    /** Image long press; may be null. */
    public ImageLongClickListener onImageLongClickListener;
    /** Link long press; may be null. */
    public OnUrlLongClickListener onUrlLongClickListener;
}
