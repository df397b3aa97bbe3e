/*
 * Loads portrait images, first from a local folder and otherwise by downloading them in the
 * background. getHeaderFromLocal returns a scaled bitmap only when the given path already exists,
 * and null otherwise. DownHeader fetches a URL and stores it in the portrait folder under the
 * URL's last path segment. It decodes the file scaled to the app's width and shows it only if the
 * target view still belongs to that URL.
 */
package com.Calvibex.Teach.utils;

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
	private static final String TAG = "headerUtil";

	public Bitmap getHeaderFromLocal(Context context, String url) {
		// Creates the portrait folder so later downloads into it can open their output file.
		if (!new File("mnt/sdcard/calvibex/img/portrait").exists()) {
			new File("mnt/sdcard/calvibex/img/portrait").mkdirs();
		}
		Bitmap bitmap = null;
		if (new File(url).exists()) {
			ImageDownUtil imageDownUtil = new ImageDownUtil();
			CalviBexApp app = (CalviBexApp) context.getApplicationContext();
			bitmap = imageDownUtil.decodeSampledBitmapfromLocal(url,
					app.gethWidth(), app.gethWidth());
		}
		return bitmap;

	}

	public class DownHeader extends AsyncTask<String, Integer, Bitmap> {
		private ImageView img;
		private String netUrl;
		private Context context;

		public DownHeader(ImageView im, Context contex) {
			img = im;
			context = contex;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				netUrl = params[0];
				String s = netUrl.substring(netUrl.lastIndexOf("/") + 1);
				String prefix = netUrl.substring(0, netUrl.lastIndexOf("/") + 1);
				// Only the last path segment is encoded, and URLEncoder's '+' for spaces becomes
				// %20. So .../a b.jpg is requested as .../a%20b.jpg, while slashes in the prefix
				// stay as they are.
				String urlstring = prefix
						+ URLEncoder.encode(s, "UTF-8").replaceAll("\\+",
								"%20");
				URL httpurl = new URL(urlstring);
				CalviBexApp app = (CalviBexApp) context
						.getApplicationContext();
				String localUrl = "mnt/sdcard/calvibex/img/portrait"
						+ netUrl.substring(netUrl.lastIndexOf("/"));
				HttpURLConnection connection = (HttpURLConnection) httpurl
						.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0");
				InputStream inputStream = connection.getInputStream();
				OutputStream outputStreamwriter = new FileOutputStream(
						localUrl);
				byte[] buffer = new byte[1024];
				int temp = -1;
				while ((temp = inputStream.read(buffer)) != -1) {
					outputStreamwriter.write(buffer, 0, temp);
				}
				ImageDownUtil downUtil = new ImageDownUtil();
				bitmap = downUtil.decodeSampledBitmapfromLocal(localUrl,
						app.gethWidth(), app.gethWidth());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
						outputStreamwriter);
				outputStreamwriter.close();
				inputStream.close();
				connection.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception is printed and swallowed, leaving null as the result.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The view's tag acts as the owner check: if the view was reused for another URL
			// meanwhile, the late result is dropped.
			if (img.getTag() != null && img.getTag().equals(netUrl)) {
				img.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}

	}

}
