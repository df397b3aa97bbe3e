/*
 * Downloads avatar images into the calvibex/img/portrait folder and decodes them at the app's
 * configured width for display. DownHeader is an inner class, so it needs a HeaderUtil instance.
 * It writes into the folder without creating it, relying on getHeaderFromLocal or the FileUtils
 * portrait path builders having made it. getHeaderFromLocal reads a saved file back by its local
 * path.
 */
package com.Calvibex.Teach.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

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

public class HeaderUtil {

	private static final String TAG="headerUtil";

	public class DownHeader extends AsyncTask<String, Integer , Bitmap>{

		private ImageView img;
		private String netUrl;
		private Context context;

		public DownHeader(ImageView iv,Context context) {
			this.img=iv;
			this.context=context;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream is = null;
			OutputStream os = null;
			HttpURLConnection connection=null;
			Bitmap bitmap=null;
			try {
				netUrl=params[0];
				// 只对文件名部分进行URL编码
				String filename=netUrl.substring(netUrl.lastIndexOf("/")+1);
				String filename2=netUrl.substring(0,netUrl.lastIndexOf("/")+1);
				String filename1 = URLEncoder.encode(filename, "UTF-8").replaceAll("\\+", "%20");
				String url=filename2+filename1;
				URL httpurl=new URL(url);
				CalviBexApp app =(CalviBexApp) context.getApplicationContext();
				String localUrl="mnt/sdcard/calvibex/img/portrait"+netUrl.substring(netUrl.lastIndexOf("/"));

				connection=(HttpURLConnection) httpurl.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0"); 
				is = connection.getInputStream();
				os = new FileOutputStream(localUrl);
				byte[] buff = new byte[1024];
				int size = -1;
				while ((size = is.read(buff)) != -1) {
					os.write(buff, 0, size);
				}
				ImageDownUtil imageDownUtil = new ImageDownUtil();
				bitmap= imageDownUtil.decodeSampledBitmapfromLocal(localUrl, app.gethWidth(), app.gethWidth());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);
				os.close();
				is.close();
				connection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// 只在ImageView仍对应该地址时显示
			if(img.getTag()!= null && img.getTag().equals(netUrl)){
				img.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Takes a local path, returns null when no file exists there, and creates the portrait folder
	 * as a side effect.
	 */
	public Bitmap getHeaderFromLocal(Context context, String url) {
		CalviBexApp app;
		Bitmap bitmap=null;
		File path=new File("mnt/sdcard/calvibex/img/portrait");
		if(!path.exists()){
			path.mkdirs();
		}
		if(new File(url).exists()){
			ImageDownUtil imageDownUtil = new ImageDownUtil();
			app=(CalviBexApp) context.getApplicationContext();
			// Width and height targets are both the app's width value.
			bitmap= imageDownUtil.decodeSampledBitmapfromLocal(url, app.gethWidth(), app.gethWidth());
		}
		return bitmap;
	}
}
