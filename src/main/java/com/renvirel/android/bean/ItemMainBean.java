package com.renvirel.android.bean;

/**
 * "special_size": "",
 * "sku_1_name": "Sample delivery time",
 * "sku_2_name": "",
 * "cid_1": "",
 * "item_id": "4531006",
 * "price": "33",
 * "in_date": "2018-11-22 11:50:17"
 */
public class ItemMainBean {

    /**
     * Product summary for an order line. price and in_date are strings, and special_size may be
     * empty.
     */
    public String special_size;
    public String sku_1_name;
    public String sku_2_name;
    public String cid_1;
    public String item_id;
    public String pic;
    public String price;
    public String title;
    public String in_date;

}
