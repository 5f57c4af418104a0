/*
 * One order line: price, yunfei, num, ids and its ItemMainBean.
 */
package com.renvirel.android.bean;

public class ItemBean {

    public String price;
    public String yunfei;
    public String order_id;
    public String num;
    public String item_id;
    public ItemMainBean item_main;
}
