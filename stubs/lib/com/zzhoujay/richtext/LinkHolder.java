// Small stand-in for com.zzhoujay.richtext:richtext (its link holder), which no registry here serves:
// one link of a rich text, by its url.
package com.zzhoujay.richtext;

public class LinkHolder {

    private final String url;

    public LinkHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
