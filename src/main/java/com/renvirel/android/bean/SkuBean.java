package com.renvirel.android.bean;

/**
 * "item_id": "4531006",
 * "cid_2": "0",
 * "sku_1": "0",
 * "cid_1": "0",
 * "sku_2": "0",
 * "num": 0,
 * "item_name": "",
 * "pic": "",
 * "sku_id": "1605059272591733",
 * "price": "33.00",
 * "stock": "4"
 */
public class SkuBean {

    public String item_id;
    public String cid_2;
    public String sku_1;
    public String cid_1;
    public String sku_2;
    public String num;
    public String pic;
    public String sku_id;
    public String price;
    /**
     * stock and num are counts held as strings, for example stock "4". Parse them before any
     * arithmetic.
     */
    public String stock;

    // 小计金额
    public String xiaoji;
}
