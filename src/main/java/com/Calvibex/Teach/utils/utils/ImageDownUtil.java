/*
 * Loads images for views from a memory cache, a local file or the network, and decodes files at
 * reduced sample sizes. findFile checks the app-wide memory cache by local path, then the file on
 * disk. Otherwise it starts a DownImageSync that saves the download at that path and later sets
 * the ImageView. DownImSync does the same for a TextView's leading drawable and reuses a file
 * already in the photo folder. The app field is assigned only by findFile, and both
 * addBitmapToMemoryCache and DownImageSync read it, so findFile must run on the same instance
 * first.
 */
package com.Calvibex.Teach.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ImageDownUtil {
	private static final String TAG="downImage";
	
	public class DownImageSync extends AsyncTask<String, Integer , Bitmap>{
		/**
		 * 图片的本地保存路径
		 */
		private String url;
		private ImageView img;
		
		public DownImageSync(ImageView iv, String url) {
			this.img = iv;
			this.url = url;

		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream is = null;
			OutputStream os = null;
			HttpURLConnection connection=null;
			Bitmap bitmap=null;
			try {
				/**网络get请求的url*/
				String nurl=params[0];
				String filename=nurl.substring(nurl.lastIndexOf("/")+1);
				String filename2=nurl.substring(0,nurl.lastIndexOf("/")+1);
				String filename1 = URLEncoder.encode(filename, "UTF-8").replaceAll("\\+", "%20");
				String url=filename2+filename1;
				URL httpurl=new URL(url);
				connection=(HttpURLConnection) httpurl.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0"); 
	
				is = connection.getInputStream();
				// this.url is the local save path; the local url variable above shadows it and
				// holds the encoded network address.
				os = new FileOutputStream(this.url);
				byte[] buff = new byte[1024];
				int size = -1;
				while ((size = is.read(buff)) != -1) {
					os.write(buff, 0, size);
				}
				
				bitmap= decodeSampledBitmapfromLocal(this.url, app.gethWidth(), app.gethWidth());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);
				os.close();
				is.close();
				connection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// a partial file would be taken for the image by findFile
				new File(this.url).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {		
			// Sets the result even when it is null, which clears the view after a failed download;
			// unlike DownImSync there is no tag check.
			img.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 已启动的图片下载任务
	 */
	public static ArrayList<DownImageSync> taskCollection;
	
	/**
	 * 程序全局类
	 */
	private CalviBexApp app;
	
	/**
	 * taskCollection is static, so the first instance creates it and all later ones share it;
	 * findFile appends each task it starts, and nothing in this class removes them.
	 */
	public ImageDownUtil() {
		if(taskCollection == null){
			taskCollection = new ArrayList<ImageDownUtil.DownImageSync>();
		}
	}
	
	/**
	 * 根据url从内存或本地获取对应的资源
	 * 若无，则从网络下载
	 * @param context 
	 * @param url
	 * @param imageView
	 * @param netUrl 图片的网络地址
	 * @return
	 */
	public Bitmap findFile(Context context , String url, ImageView imageView, String netUrl){
		// Returns null whenever a download is started; the image then arrives through the
		// ImageView.
		Bitmap bitmap = null;
		app =(CalviBexApp) context.getApplicationContext();
		/**  如果内存中有则直接从内存中取得bitmap */
		if(app.getmMemoryCache().get(url) !=null){
			Toast.makeText(context, "图片在内存"+ app.getmMemoryCache().get(url), Toast.LENGTH_LONG).show();
			bitmap=app.getmMemoryCache().get(url);
		}else if (new File(url).exists()) {
			/**  若本地有图片，则从本地读取*/
			bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(), app.gethWidth());
		}else {
			/** 从网络请求新的图片 */
			DownImageSync downImageSync = new DownImageSync(imageView, url);
			taskCollection.add(downImageSync);
			downImageSync.execute(netUrl);
		}
		return bitmap;
	}

	
	/**
	 * Keeps the first bitmap stored under a key; a later put for the same key is ignored.
	 */
	public void addBitmapToMemoryCache(String key,Bitmap bitmap){
		
		if(app.getmMemoryCache().get(key) == null){
			app.getmMemoryCache().put(key, bitmap);
		}
		
	}
	
	/**
	 * 计算所需要的图片的压缩率
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
		// Returns 1 unless a side exceeds the request; otherwise it rounds the ratio of the
		// shorter side, e.g. 1200x800 with 300x300 requested gives round(800/300)=3.
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		
		if(height > reqHeight || width>reqWidth){
			if(width > height){
				inSampleSize = Math.round((float) height/reqHeight);
			}else{
				inSampleSize = Math.round((float) width/reqWidth);
			}
		}
		
		return inSampleSize;
	}
	
	/**
	 * 对本地图片进行取样解码
	 * @param filename 目标文件名
	 * @param reqWidth 图片的宽度要求
	 * @param reqHeight 图片的高度要求
	 * @return 重新编码后的bitmap对象
	 */
	public Bitmap decodeSampledBitmapfromLocal(String filename,int reqWidth,int reqHeight){
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		// The first pass reads only the dimensions into options, so the sample size can be chosen
		// before any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename,options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(filename,options);
		
	}
	/**
	 * 按取样率解码图片，宽度超过204时重新计算取样率
	 * @param url
	 * @param rate
	 * @return
	 */
	public Bitmap decodeSampleByRate(String url,int rate){
		Bitmap bm;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url,options);
		options.inSampleSize = rate;
		options.inJustDecodeBounds = false;
		// Wide images take a quarter of getSuitableSimpleSize's answer, e.g. width 1000 gives 8
		// and so 2; widths up to 204 decode at full size with default options.
		if( options.outWidth > 204){
			int simpleSize =getSuitableSimpleSize(204, options.outWidth, 1);
			options.inSampleSize = simpleSize/4;
			bm=BitmapFactory.decodeFile(url,options);
		}else{
			bm = BitmapFactory.decodeFile(url);
		}
		return bm;
	}

	
	/**
	 * 对原始的图片求一个合适的缩放后的图片
	 * @param fileName 图片文件的绝对路径
	 * @param maxWith 最大图片的width
	 * @return 合适缩放的Bitmap
	 */
	public Bitmap getSuitableBitmap(String fileName, int maxWith){
		Bitmap bm;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(fileName, options);
		options.inJustDecodeBounds = false;
		
		// Example: maxWith 300 and width 1000 give 4, which decodes about 250 pixels wide; images
		// no wider than maxWith decode at full size.
		if( options.outWidth > maxWith){
			int simpleSize =getSuitableSimpleSize(maxWith, options.outWidth, 1);
			options.inSampleSize = simpleSize;
			bm=BitmapFactory.decodeFile(fileName,options);
		}else{
			bm = BitmapFactory.decodeFile(fileName);
		}
		return bm;
	}

	/**
	 * 获取合适的简单大小：如  4
	 * @param maxWidth 目标bitmap的最大宽度
	 * @param width 原始图片的宽度
	 * @param simpleSize 尝试样本大小： 初始值为：1
	 * @return
	 */
	public int getSuitableSimpleSize(int maxWidth, int width, int simpleSize){
		 // Doubles simpleSize until width/simpleSize is at most maxWidth, e.g. 1000 against 204
		 // tries 1, 2 and 4 and stops at 8 (125); integer division truncates.
		 int newWidth = width / simpleSize;

		if(newWidth > maxWidth){
			return getSuitableSimpleSize(maxWidth, width, simpleSize*2);
		}else{
			return simpleSize;
		}
	}
	
	
	/**
	 * Task that shows a downloaded image as the left drawable of a TextView, scaled to fit
	 * maxWidth.
	 */
	public class DownImSync extends AsyncTask<String, Integer , Bitmap>{

		private TextView text;
		private String imgurl;
		private int requestWidth;

		public DownImSync(TextView view, int maxWidth) {
			text = view;
			requestWidth = maxWidth;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream is = null;
			OutputStream os = null;
			HttpURLConnection connection=null;
			Bitmap bitmap=null;
			try {
				/**网络get请求的url*/
				String nurl=params[0];
				imgurl = nurl;
				String filename=nurl.substring(nurl.lastIndexOf("/")+1);
				String filename2=nurl.substring(0,nurl.lastIndexOf("/")+1);
				String filename1 = URLEncoder.encode(filename, "UTF-8").replaceAll("\\+", "%20");
				String url=filename2+filename1;
				
				File path=new File("mnt/sdcard/calvibex/img/photo");
				if(!path.exists()){
					path.mkdirs();
				}
				// The file keeps the raw, unencoded last segment, so an existing copy skips the
				// download entirely.
				File pfile=new File(path, params[0].substring(params[0].lastIndexOf("/")+1));
				
				/**  如果本地没有图片则下载 */
				if (!pfile.exists()) {
					
					try {
					URL httpurl=new URL(url);
					connection=(HttpURLConnection) httpurl.openConnection();
					connection.setRequestProperty("User-agent", "Mozilla/4.0"); 
					is = connection.getInputStream();
					os = new FileOutputStream(pfile);
					byte[] buff = new byte[1024];
					int size = -1;
					while ((size = is.read(buff)) != -1) {
						os.write(buff, 0, size);
					}
					os.close();
					is.close();
					connection.disconnect();
					} catch (IOException e) {
						// Closing and deleting before rethrowing keeps a partial file from passing
						// the exists check on the next run; the outer catch then yields null.
						try { if (os != null) os.close(); } catch (IOException ignored) {}
						pfile.delete();
						throw e;
					}
				}
				bitmap = getSuitableBitmap(pfile.getAbsolutePath(), requestWidth);
				
			} catch (IOException e) {
				e.printStackTrace();
			}	
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// imgurl, written in doInBackground, is compared with the view's tag, so a TextView
			// reused for another URL keeps its own content.
			if(text.getTag() != null && text.getTag().equals(imgurl)){
				text.setText("");
				Drawable drawable = new BitmapDrawable(result);
				text.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
			}
		}
	}
}
