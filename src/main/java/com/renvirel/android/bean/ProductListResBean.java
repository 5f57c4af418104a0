/*
 * Product list response: a string total, the CategoryBean cat and the ProductBean list.
 */
package com.renvirel.android.bean;

import java.util.List;

/**
 * "total": "4097",
 * "cat": {},
 * "list": []
 */
public class ProductListResBean {

    public String total;
    public CategoryBean cat;
    public List<ProductBean> list;
}
