/*
 * A reply that adds user_status, sync_fail, year and theme to the base fields; theme starts as
 * null.
 */
package com.callerix.sppet.bean;

public class UserStatusBean extends BaseBean{

    public int user_status;
    public int sync_fail;

	public String year;
    
    /** 主题，以颜色命名，例: "red" */
	public  String theme=null;
	
	 
 }
