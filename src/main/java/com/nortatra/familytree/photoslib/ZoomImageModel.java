/*
 * Holds small and large image paths plus a Rect for one zoomable image.
 */
package com.nortatra.familytree.photoslib;

import android.graphics.Rect;

/**
 * 类描述：图片双击缩放模型
 */
public class ZoomImageModel {

	/**小图的路径*/
	public String smallImagePath;

	/**大图的路径*/
	public String bigImagePath;

	public Rect rect;

}
