package com.callerix.cloudclassroom_gaojian;

/**
 * 课程类型常量类
 *
 */
public class CourseType {
	/**
	 * 单视频课程
	 */
	public static final int SINGLEVIDEO = 1;
	/**
	 * PDF培训
	 */
	public static final int PDFCOURSE = 2;
	/**
	 * 建卡类培训
	 */
	public static final int STUDYCOURSE = 3;
	/**
	 * 委办课程(html)
	 */
	public static final int WEBCOURSE = 5;
	/**
	 * 单视频+分段课程
	 */
	public static final int SINGLEANDSPLIT = 6;
}
