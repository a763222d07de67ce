/*
 * Fields shared by the server reply beans in this package, which inherit them.
 */
package com.callerix.sppet.bean;

public class BaseBean {
    public String message;

    public String timestamp;

    public int status;

    public int completed_count;

}
