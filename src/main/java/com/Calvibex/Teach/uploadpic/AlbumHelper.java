/*
 * Builds photo albums from the device's external images. Thumbnails are read first into an
 * id-to-path map, then each image row is grouped by bucket id into an ImageBucket with its path
 * and thumbnail. The result is cached in the singleton until init sees a different context or a
 * caller asks for a refresh. A LinkedHashMap keeps albums in first-seen order, and because rows
 * arrive newest first, each album starts with its most recently modified image.
 */
package com.Calvibex.Teach.uploadpic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统图库（MediaStore）读出全部图片，按所在文件夹分成相册。
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private Context context;
	private ContentResolver cr;
	// 图片id -> 缩略图路径
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	// 文件夹id -> 相册
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 换了应用上下文时重新读取图库 */
	public void init(Context context) {
		// Compares by reference, so passing the same context again keeps the cache.
		if (this.context != context) {
			this.context = context;
			cr = context.getContentResolver();
			hasBuildImagesBucketList = false;
		}
	}

	/** 读取缩略图 */
	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			// If several thumbnails share one image id, the last row read wins.
			thumbnailList.put(cur.getString(0), cur.getString(1));
		}
		cur.close();
	}

	/** 读取图片并按文件夹分组 */
	private void buildImagesBucketList() {
		getThumbnail();
		bucketList.clear();
		String[] columns = { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(1);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = cur.getString(3);
				// Null when the image has no thumbnail row; the adapters in this package then fall
				// back to imagePath.
				item.thumbnailPath = thumbnailList.get(id);
				bucket.imageList.add(item);
				// count always equals imageList size, since each row adds one item and one count.
				bucket.count++;
			}
			cur.close();
		}
		// Set even when the query returned null, so the empty result is cached as no albums.
		hasBuildImagesBucketList = true;
	}

	/** refresh 为 true 时重新读取，否则用上次的结果 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list each time, so callers may change it without touching the cache; the
		// buckets inside are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
