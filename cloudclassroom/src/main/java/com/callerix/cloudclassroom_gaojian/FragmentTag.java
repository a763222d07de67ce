package com.callerix.cloudclassroom_gaojian;

/**
 * Fragment的tag常量
 *
 */
public class FragmentTag {

	/**
	 * 加载页面
	 */
	public static final String LOADINGTAG = "LOADINGTAG";
	/**
	 * 错误页面
	 */
	public static final String ERRTAG = "ERRTAG";
}
