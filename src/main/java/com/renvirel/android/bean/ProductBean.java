package com.renvirel.android.bean;

import java.util.List;

/**
 * "msrp": "165.00",
 * "price_desc_2": "",
 * "num": "0",
 * "price_desc_1": "Item Price List 1",
 * "mod_date": "2018-11-29 21:00:48",
 * "cid_2": "0",
 * "cid_2_cat": {},
 * "rec": "1",
 * "item_id": "4507964",
 * "sku_id": "0",
 * "cid_1": "0",
 * "in_date": "",
 * "price": "180.00",
 * "sku_1": "0",
 * "sub": [
 * {
 * "msrp": "0.00",
 * "price_desc_2": "",
 * "num": "0",
 * "price_desc_1": "Sample delivery time",
 * "mod_date": "2018-11-26 23:27:55",
 * "pic": "",
 * "rec": "1",
 * "id": "1605059271102746",
 * "item_id": "4507964",
 * "in_date": "2018-11-26 23:27:55",
 * "des": "0",
 * "price": "165.00",
 * "sku_1": "00001",
 * "sku_2": "0"
 * }
 * ]
 */
public class ProductBean {



    public String min_img;
    /**
     * msrp and price are decimal strings, for example msrp "165.00" and price "180.00". Parse them
     * before comparing, since string order is not numeric order.
     */
    public String msrp;
    public String price_desc_2;
    public String num;
    public String price_desc_1;
    public String mod_date;
    public String cid_2;
    public String title;
    public String pic;
    /**
     * cid_2_cat is parsed into a full CategoryBean rather than a plain id.
     */
    public CategoryBean cid_2_cat;
    public String rec;
    public String item_id;
    public String sku_id;
    public String cid_1;
    public String in_date;
    public String des;
    public String price;
    public String sku_1;
    public List<SkuBean> sku;

    /**
     * Products compare and hash by item_id only. List lookups, contains and remove match on id
     * whatever the price or stock fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof ProductBean)) return false;

        ProductBean pm = (ProductBean) obj;
        return item_id.equals(pm.item_id);
    }

    @Override
    public int hashCode() {
        return item_id.hashCode();
    }
}
