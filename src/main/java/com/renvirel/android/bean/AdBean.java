/*
 * Holds one banner ad as public strings. Equality and hashCode use only aid, so two ads with the
 * same aid count as one.
 */
package com.renvirel.android.bean;

public class AdBean {
    public String ads_cid;
    public String title;
    public String pic;
    public String url;
    public String des;
    public String aid;
    public String in_date;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof AdBean)) return false;

        AdBean pm = (AdBean) obj;
        // Needs a non-null aid on this object. A null aid on the other ad gives false.
        return aid.equals(pm.aid);
    }

    @Override
    public int hashCode() {
        return aid.hashCode();
    }
}
