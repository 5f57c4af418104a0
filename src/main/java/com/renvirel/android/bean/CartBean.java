package com.renvirel.android.bean;

/**
 * One cart line. Every number arrives as a string, for example price "165.00" and num "2", so
 * parse before doing arithmetic.
 */
public class CartBean {


    /**
     * "item_id": "4507964",
     * "cid_2": "0",
     * "in_date": "",
     * "cid_1": "0",
     * "sku_2_name": "",
     * "sku_1_name": "Sample delivery time",
     * "price": "165.00",
     * "mod_date": "2018-11-26 22:31:40",
     * "rec": "1",
     * "des": "",
     * "num": "2",
     * "sku": {
     * "item_id": "4507964",
     * "sku_1": "00001",
     * "sku_2": "0",
     * "num": 0,
     * "sku_id": "1605059271102746",
     * "price": "165.00",
     * "stock": "8",
     * "sku_1_name": "Sample delivery time",
     * "xiaoji": "330"
     * }
     */


    public String item_id;
    public String cid_2;
    public String in_date;
    public String cid_1;
    public String title;
    public String sku_2_name;
    public String sku_1_name;
    public String price;
    public String mod_date;
    public String rec;
    public String pic;
    public String des;
    public String num;
    /**
     * The nested sku holds stock and the line subtotal; in the sample, xiaoji 330 is price 165.00
     * times num 2.
     */
    public SkuBean sku;

}
