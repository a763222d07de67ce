/*
 * Plain holder of a bucket name, its image list and a count.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import java.util.List;

/**
 * 图片目录及其图片列表
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
