/*
 * Holds one gallery image's id, path and a selection flag in public fields.
 */
package com.callerix.cloudclassroom_gaojian.tools;

/**
 * 相册中的一张图片
 */
public class ImageItem {
	public String imageId;
	public String imagePath;
	public boolean isSelected;
}
