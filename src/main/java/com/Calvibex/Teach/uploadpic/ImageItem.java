/*
 * Serializable record of one image's id, thumbnail path and full path, plus a selection flag that
 * starts false.
 */
package com.Calvibex.Teach.uploadpic;

import java.io.Serializable;

public class ImageItem implements Serializable {
//图片的id
public String imageId;
//图片的缩略图
public String thumbnailPath;
//图片的路径
public String imagePath;

public boolean isSelected = false;

}
