/*
 * Keeps the ss value of an order item response as one string.
 */
package com.renvirel.android.bean;

/**
 * {"item":[],"ss":{"num_ss":"4","price_money":"2876.00","price_pay":"2876.00","yunfei":"20.00","price_total":"2896.00"}}
 */
public class OrderItemDetailBean {
    public String ss;
}
