package com.renvirel.android.bean;

/**
 * "item_id": "4531006",
 * "des": "Sample delivery time",
 * "content": "HTML"
 */
public class ProduceDetailBean {

    public String item_id;
    public String des;
    /**
     * content carries HTML markup for the product description.
     */
    public String content;
}
