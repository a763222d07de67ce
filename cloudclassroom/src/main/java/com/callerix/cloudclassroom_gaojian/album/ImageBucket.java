/*
 * Holds one named album bucket: its image items and a count.
 */
package com.callerix.cloudclassroom_gaojian.album;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
