/*
 * The signed-in user's profile as strings. AccountSettingsFragment stores it in UserSession.user
 * and fills its form from these fields.
 */
package com.renvirel.android.bean;

public class UserBean {


    /**
     * "zip_code": "",
     * "first_name": "",
     * "last_name": "",
     * "tel": "",
     * "company": "",
     * "audited": "1",
     * "group_id": "1",
     * "address": ""
     */

    public String zip_code;
    public String first_name;
    public String last_name;
    public String tel;
    public String company;
    public String audited;
    /**
     * Not in the sample above, but read to fill the email field and lock it.
     */
    public String email_address;
    public String group_id;
    public String address;
}
