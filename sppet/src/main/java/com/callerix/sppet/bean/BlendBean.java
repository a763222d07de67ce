/*
 * A reply that adds a numeric version status, a URL string and a datetime string to the common
 * base fields.
 */
package com.callerix.sppet.bean;

public class BlendBean extends BaseBean {

    public int version_status;
    public String update_url;
    public String datetime;

    @Override
    public String toString() {
        return "BlendBean{" +
                "message='" + message + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", status=" + status +
                ", version_status=" + version_status +
                ", completed_count=" + completed_count +
                ", update_url='" + update_url + '\'' +
                ", datetime='" + datetime + '\'' +
                '}';
    }
}
