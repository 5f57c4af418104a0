package com.renvirel.android.bean;

import java.util.List;

public class CategoryBean {

    /**
     * "cname": "ALL",
     * "level": "1",
     * "sort": "0",
     * "pid": "0",
     * "name": "ALL",
     * "cid": "0"
     */
    public String cname;
    public String level;
    public String sort;
    public String pid;
    public String name;
    public String cid;

    /**
     * Filled on the client by buildCategoryTree in MainFragment. Null means no children, and the
     * menu treats such an entry as a leaf.
     */
    public List<CategoryBean> children;

}
