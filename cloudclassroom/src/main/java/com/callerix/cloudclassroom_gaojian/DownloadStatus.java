package com.callerix.cloudclassroom_gaojian;

/**
 * 类型描述：下载状态 : 0.没有下载 1.等待任务 2.初始化任务 3.正在下载 4.暂停下载 5.下载完成 6.等待и暂停 7.正在и暂停
 *
 *
 */
public class DownloadStatus {
	/**
	 * 没有下载
	 */
	public static final int NO_DOWNLOAD = 0;
	/**
	 * 等待任务
	 */
	public static final int WAIT = 1;
	/**
	 * 初始化任务 
	 */
	public static final int INIT = 2;
	/**
	 * 正在下载
	 */
	public static final int DOWNLOADING = 3;
	/**
	 * 暂停下载
	 */
	public static final int PAUSE = 4;
	/**
	 * 下载完成
	 */
	public static final int DOWNLOAD_COMPLETE = 5;
	/**
	 * 等待и暂停
	 */
	public static final int WAIT_PAUSE = 6;
	/**
	 * 正在и暂停
	 */
	public static final int PAUSE_WAIT= 7;
}
