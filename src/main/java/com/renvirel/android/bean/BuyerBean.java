/*
 * Plain holder for a buyer's username, phone and email strings.
 */
package com.renvirel.android.bean;

public class BuyerBean {

    public String username;
    public String phone;
    public String email;
}
