/*
 * Maps image names and the photo, teacher and classmate entries to files on device storage, saves
 * and reads JPEG bitmaps, and builds local and remote path arrays for lists of entries. The save,
 * read, exists, size and delete methods resolve names against getStorageDirectory. That folder is
 * chosen again on every call from the current external-storage state, so the same name can point
 * to two folders over time. The local-path builders use fixed folders under calvibex/img instead,
 * and they create those folders as a side effect. Their portrait paths match the files HeaderUtil
 * writes and reads.
 */
package com.Calvibex.Teach.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.PhotoDetail;
import com.Calvibex.Teach.entrys.Teacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	private static String mSdRootPath = Environment.getExternalStorageDirectory().getPath();
	/** 应用内部缓存目录 */
	private static String mDataRootPath = null;
	private final static String FOLDER_NAME = "/AndroidImage";
	private static  String mCacheDir;//缓存图片的文件夹

	/**
	 * Each construction overwrites the shared internal cache root with this context's cache dir,
	 * while mCacheDir is filled only by the first instance.
	 */
	public FileUtils(Context context) {		
		mDataRootPath = context.getCacheDir().getPath();
		if (mCacheDir == null) {
			mCacheDir = getDiskCacheDir(context, "photo").getAbsolutePath();
		}
	}

	private String getStorageDirectory() {
		return Environment.getExternalStorageState().
				equals(android.os.Environment.MEDIA_MOUNTED) ?
						mSdRootPath + FOLDER_NAME : mDataRootPath + FOLDER_NAME;
	}

	/**保存本地*/
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		// mkdir below creates only the last level, so the chosen root must already exist.
		String path = getStorageDirectory();
		File folderFile = new File(path);
		if (!folderFile.exists()) {
			folderFile.mkdir();
		}
		File file = new File(path + File.separator + fileName);
		file.createNewFile();
		// Opening the stream truncates an existing file of the same name, so a save replaces the
		// earlier image; createNewFile has no effect in that case.
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.flush();
		fos.close();
	}

	public Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(getStorageDirectory() + File.separator + fileName);
	}

	public boolean isFileExists(String fileName) {
		return new File(getStorageDirectory() + File.separator + fileName).exists();
	}

	public long getFileSize(String fileName) {
		return new File(getStorageDirectory() + File.separator + fileName).length();
	}

	public void deleteFile() {
		File dirFile = new File(getStorageDirectory());
		if(! dirFile.exists()){
			return;
		}
		// Only direct children are removed; a non-empty subfolder survives, and then the final
		// delete of the folder also fails without notice.
		if (dirFile.isDirectory()) {
			String[] children = dirFile.list();
			for (int i = 0; i < children.length; i++) {
				new File(dirFile, children[i]).delete();
			}
		}
		dirFile.delete();
	}
	public String[] getPicNetUrl(List<PhotoDetail> imgu){
		String[] picUrl=new String[imgu.size()];	
		for (int i = 0; i < picUrl.length; i++) {
			picUrl[i]=imgu.get(i).getPhotourl().trim();
		}
		return picUrl;
	}
	public String[] getPicNetSlUrl(List<PhotoDetail> imgu){
		String[] picUrl=new String[imgu.size()];	
		for (int i = 0; i < picUrl.length; i++) {
			// An entry without a thumbnail URL leaves a null slot, so indexes still line up with
			// the input list.
			if(imgu.get(i).getSlphotourl() !=null){
				picUrl[i]=imgu.get(i).getSlphotourl().trim();						
			}
		}
		return picUrl;
	}
	/**图片的本地路径*/
	public String[] getPicUrl(List<PhotoDetail> imgu){
		return getPicUrl(imgu, null);
	}
	
	/**图片的本地路径*/
	public String[] getPicUrl(List<PhotoDetail> imgu, String albumName){
		String[] picUrl=new String[imgu.size()];	
		// The album name is appended directly to the folder name, with no separator.
		File path=new File("mnt/sdcard/calvibex/img/photo" +albumName);
		if(!path.exists()){
			path.mkdirs();
		}
		for (int i = 0; i < picUrl.length; i++) {
			
			// Keeps only the last URL segment and strips 照片, e.g. a URL ending in /照片1.jpg maps to
			// 1.jpg in this folder.
			picUrl[i]=imgu.get(i).getPhotourl().substring(imgu.get(i).getPhotourl().lastIndexOf("/")+1).replace("照片", "");
			File pfile=new File(path, picUrl[i]);
			picUrl[i]=pfile.getAbsolutePath();			
		}
		return picUrl;
	}
	/**老师头像的本地路径*/
	public String[] getTecLocPicUrl(ArrayList<Teacher>  imgu){
		String[] picUrl=new String[imgu.size()];	
		File path=new File("mnt/sdcard/calvibex/img/portrait");
		if(!path.exists()){
			path.mkdirs();
		}
		for (int i = 0; i < picUrl.length; i++) {
			
			
			// Same naming as DownHeader's local path, so these paths point at the files it saves.
			picUrl[i]=imgu.get(i).getImageurl().substring(imgu.get(i).getImageurl().lastIndexOf("/")+1);
			File pfile=new File(path, picUrl[i]);
			picUrl[i]=pfile.getAbsolutePath();			
		}
		return picUrl;
	}
	/**同学头像的本地路径*/
	public String[] getClaLocPicUrl(ArrayList<Classmate>  imgu){
		String[] picUrl=new String[imgu.size()];	
		File path=new File("mnt/sdcard/calvibex/img/portrait");
		if(!path.exists()){
			path.mkdirs();
		}
		for (int i = 0; i < picUrl.length; i++) {
			
			
			picUrl[i]=imgu.get(i).getImageurl().substring(imgu.get(i).getImageurl().lastIndexOf("/")+1);
			File pfile=new File(path, picUrl[i]);
			picUrl[i]=pfile.getAbsolutePath();			
		}
		return picUrl;
	}
	
	/**
	 * 获取内部外部存储缓存目录
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath = null;
		if (context != null) {
			try {
				if(context.getExternalCacheDir() != null ){
					// The external cache is used when storage is mounted or built in, otherwise
					// the internal cache; any exception thrown here is ignored.
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())||!Environment.isExternalStorageRemovable()){
						cachePath = context.getExternalCacheDir().getPath();
					}else{
						cachePath = context.getCacheDir().getPath();
					}					
				}
			} catch (Exception e) {
			}
		}
		return new File(cachePath + File.separator + uniqueName);
	}
}
