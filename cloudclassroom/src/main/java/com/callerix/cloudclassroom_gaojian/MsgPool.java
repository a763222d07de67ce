/*
 * Integer codes meant for Android Handler messages, compared by value only. Declaration order does
 * not follow the numbers (7, 6 and 5 appear in that order), so check every existing value before
 * adding a code, to avoid a clash.
 */
package com.callerix.cloudclassroom_gaojian;

/*
 * 自定义回调消息
 */
public class MsgPool {
	public final static int PROGRESS_CHANGED = 0; // 进度改变时

	public final static int HOT_INFO_ROLL = 1;// 热点信息滚动

	public final static int HIDE_CONTROLLERVIEW = 2;// 隐藏控制面板

	public final static int TIMING = 3;// 计时

	public final static int SINGLETIME = 4;// 视频长度时间显示
	public final static int ISFROMUSER = 7;// 是否来自用户操作
	public final static int SHOW_SIZE = 6;// 显示文件大小
	public final static int HIDE_SINGLETIME = 5;// 隐藏视频长度时间
	public final static int HIDEN_PDF_PAGE = 10;// 隐藏PDF页数
	public final static int STUDY_PROGRESS = 11;// 设置进度条
	public final static int UPDATE_XML_COMPLETE = 12;// 更新XML完成
	public final static int UPDATE_XML_ERR = 13;// 更新XML出错
	

}
