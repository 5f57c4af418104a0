package com.renvirel.android.bean;

import java.util.List;

/**
 * "detail": {
 * "item_id": "4531006",
 * "des": "Sample delivery time",
 * "content": "HTML"
 * },
 * "item": {},
 * "sku": [],
 * "sku_1": "Sample delivery time",
 * "sku_2": "",
 * "total": "4096",
 * "size": [],
 * "main": {}
 */
public class ItemDataBean {

    /**
     * Product detail reply. detail carries the HTML content, sku and size list the variants, and
     * total arrives as a string.
     */
    public ProduceDetailBean detail;
    public ProductBean item;
    public List<SkuBean> sku;

    public String sku_1;
    public String sku_2;
    public String total;
    public List<SizeBean> size;
    public ProductBean main;
}
