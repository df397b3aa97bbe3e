/*
 * Holds one album: its name, its image list and a count starting at zero.
 */
package com.Calvibex.Teach.uploadpic;

import java.util.List;

/**
 * 一个相册的对象
 */
public class ImageBucket {
  public int count = 0;
  //相册名字
  public String bucketName;
  //相册中的图片列表
  public List<ImageItem> imageList;
}
