/*
 * Holds one order as parsed from the server: string amounts and dates, its ItemBean lines, buyer
 * and detail records. Equality and hashCode depend only on order_id, so sets and list lookups
 * treat two copies of the same order as one.
 */
package com.renvirel.android.bean;

import java.util.List;

/**
 * "order_id": "1553434034",
 * "price": "3181.00",
 * "item": [],
 * "status": "5",
 * "pay_date": "2019-03-24 12:00:03",
 * "buyer": {},
 * "yunfei": "20.00",
 * "in_date": "2019-03-24 12:00:03"
 */
public class OrderBean {

    public String order_id;
    public String price;
    public List<ItemBean> item;
    public String status;
    public String pay_date;
    public String yunfei;
    public String in_date;
    public String total_price;
    public BuyerBean buyer;
    public OrderDetailBean detail;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof OrderBean)) return false;

        OrderBean pm = (OrderBean) obj;
        // Needs a non-null order_id on this object. A null order_id on the other order gives
        // false.
        return order_id.equals(pm.order_id);
    }

    @Override
    public int hashCode() {
        return order_id.hashCode();
    }
}
