package com.renvirel.android.base;

public class AppConstants {
    /**
     * The shop server. A setting: point it at the server this build talks to.
     */
    public static String baseUrl = "http://127.0.0.1:8080";

    /**
     * The reg tips text, filled from the server by item/get_reg_tips. Empty until then.
     */
    public static String regTips;
}
