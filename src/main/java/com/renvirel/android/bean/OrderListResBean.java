/*
 * Order list response: total, kept as a string, plus the OrderBean list.
 */
package com.renvirel.android.bean;

import java.util.List;

/**
 * "total": "56",
 * "list": []
 */
public class OrderListResBean {

    public String total;
    public List<OrderBean> list;

}
