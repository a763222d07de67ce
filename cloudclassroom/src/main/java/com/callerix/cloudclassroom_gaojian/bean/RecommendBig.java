/*
 * Holds one banner. type is an int, so the codes listed above are compared as numbers. Every other
 * field is text, including category, which is held as a String alongside category_name.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A banner of the home page: type 1 course, 2 subject, 3 web link. */
public class RecommendBig {
    private int type;
    /**
     * A String for every type, so any numeric id it carries is kept as text.
     */
    private String param;
    private String url;
    private String logo2_phone;
    private String category;
    private String category_name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo2_phone() {
        return logo2_phone;
    }

    public void setLogo2_phone(String logo2_phone) {
        this.logo2_phone = logo2_phone;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
