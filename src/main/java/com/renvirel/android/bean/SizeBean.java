/*
 * One size option with level, name and sku_id. Equality and hashCode use only sku_id, so sizes
 * that share a sku_id count as the same.
 */
package com.renvirel.android.bean;

/**
 * "level": "2",
 * "name": "XS",
 * "sku_id": "1605059271896606"
 */
public class SizeBean {

    public String level;
    public String name;
    public String sku_id;


    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof SizeBean)) return false;

        SizeBean pm = (SizeBean) obj;
        // Needs this object's sku_id to be non-null.
        return sku_id.equals(pm.sku_id);
    }

    @Override
    public int hashCode() {
        return sku_id.hashCode();
    }
}
