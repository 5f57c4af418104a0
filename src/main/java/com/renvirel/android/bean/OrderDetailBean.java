/*
 * Holds an order's contact and delivery fields as strings: first and last name, phone, address,
 * contact, zip code and the owning order_id.
 */
package com.renvirel.android.bean;

/**
 * "first_name": "",
 * "last_name": "",
 * "phone": "",
 * "order_id": "1553434034",
 * "address": "",
 * "zip_code": ""
 */
public class OrderDetailBean {

    public String first_name;
    public String last_name;
    public String phone;
    public String order_id;
    public String address;
    public String contact;
    public String zip_code;
}
