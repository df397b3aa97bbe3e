/*
 * Finds and decodes images at reduced size, looking in the app's memory cache, then on local
 * storage, then downloading. findFile sets the app field that addBitmapToMemoryCache reads, so it
 * must run first on the same instance. Decoding reads only the bounds, picks a sample size, then
 * decodes, and several helpers pick that size in different ways. DownImageSync writes to a given
 * local path and sets an ImageView. DownImSync caches by file name in the photo folder and puts
 * the image as a TextView's left drawable.
 */
package com.Calvibex.Teach.utils;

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
	private static final String TAG = "downImage";
	private CalviBexApp app;
	/**
	 * Static and shared by all instances: the first constructor call creates it, and findFile
	 * appends each task it starts.
	 */
	public static ArrayList<DownImageSync> taskCollection;

	public ImageDownUtil() {
		if (taskCollection == null) {
			taskCollection = new ArrayList<DownImageSync>();
		}
	}

	/**
	 * Returns a bitmap at once when one is cached under url or a file exists at url. Otherwise it
	 * starts a download into url and returns null, leaving the task to set imageView when it
	 * finishes.
	 */
	public Bitmap findFile(Context context, String url, ImageView imageView,
			String netUrl) {
		Bitmap bitmap = null;
		app = (CalviBexApp) context.getApplicationContext();
		if (app.getmMemoryCache().get(url) != null) {
			Toast.makeText(context,
					"图片在内存" + String.valueOf(app.getmMemoryCache().get(url)),
					Toast.LENGTH_LONG).show();
			bitmap = app.getmMemoryCache().get(url);
		} else if (new File(url).exists()) {
			bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(),
					app.gethWidth());
		} else {
			DownImageSync downImageSync = new DownImageSync(imageView, url);
			taskCollection.add(downImageSync);
			downImageSync.execute(netUrl);
		}
		return bitmap;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (app.getmMemoryCache().get(key) == null) {
			app.getmMemoryCache().put(key, bitmap);
		}

	}

	/**
	 * 计算采样率
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Samples by the shorter side. For a 2000x1000 image and a 500x500 request, width is
		// larger, so height gives round(1000/500) = 2. An image within both bounds stays at 1.
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 从本地读图片
	 */
	public Bitmap decodeSampledBitmapfromLocal(String filename, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels, and the
		// sample size is computed from these.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	public class DownImageSync extends AsyncTask<String, Integer, Bitmap> {
		private ImageView img;
		private String url;

		public DownImageSync(ImageView im, String s) {
			img = im;
			url = s;
		}

		/**
		 * params[0] is the network URL, while the url field is the local file that receives the
		 * bytes and is then decoded.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String s = params[0];
				s = s.substring(s.lastIndexOf("/") + 1);
				String prefix = params[0].substring(0,
						params[0].lastIndexOf("/") + 1);
				String urlstring = prefix
						+ URLEncoder.encode(s, "UTF-8").replaceAll("\\+",
								"%20");
				URL httpurl = new URL(urlstring);

				HttpURLConnection connection = (HttpURLConnection) httpurl
						.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0");
				InputStream inputStream = connection.getInputStream();
				OutputStream outputStreamwriter = new FileOutputStream(url);
				byte[] buffer = new byte[1024];
				int temp = -1;
				while ((temp = inputStream.read(buffer)) != -1) {
					outputStreamwriter.write(buffer, 0, temp);
				}
				bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(),
						app.gethWidth());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
						outputStreamwriter);
				outputStreamwriter.close();
				inputStream.close();
				connection.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// a partial file would be taken for the image by findFile
				new File(url).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// No tag check is made here; the result, null after a failure, is set on the view as
			// given.
			img.setImageBitmap(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * 按比例缩放从本地读图片然后返回
	 */
	public Bitmap decodeSampleByRate(String filename, int rate) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = rate;
		options.inJustDecodeBounds = false;
		// Images wider than 204 pixels are sampled by a quarter of getSuitableSimpleSize, so 1000
		// wide gives 8 / 4 = 2. Narrower ones are decoded at full size.
		int maxWidth = 204;
		if (options.outWidth > maxWidth) {
			int r = getSuitableSimpleSize(maxWidth, options.outWidth, 1) / 4;
			options.inSampleSize = r;
			return BitmapFactory.decodeFile(filename, options);
		}
		return BitmapFactory.decodeFile(filename);
	}

	public Bitmap getSuitableBitmap(String fileName, int maxWith) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inJustDecodeBounds = false;
		// Only images wider than maxWith are sampled; 800 wide with maxWith 300 gives 4, decoding
		// at 200.
		if (options.outWidth > maxWith) {

			int r = getSuitableSimpleSize(maxWith, options.outWidth, 1);
			options.inSampleSize = r;
			return BitmapFactory.decodeFile(fileName, options);
		} else {
			return BitmapFactory.decodeFile(fileName);

		}
	}

	/**
	 * Doubles simpleSize until width / simpleSize is at most maxWidth, so the result is a power of
	 * two times the start. Width 1000 with max 204 goes 1, 2, 4, 8, ending at a width of 125.
	 */
	public int getSuitableSimpleSize(int maxWidth, int width, int simpleSize) {
		int w = width / simpleSize;
		if (w > maxWidth) {
			return getSuitableSimpleSize(maxWidth, width, simpleSize * 2);
		}
		return simpleSize;
	}

	public class DownImSync extends AsyncTask<String, Integer, Bitmap> {
		private TextView text;
		private String imgurl;
		private int requestWidth;

		public DownImSync(TextView v, int width) {
			text = v;
			requestWidth = width;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String s = params[0];
				// Kept for the tag check in onPostExecute, which compares against the original,
				// unencoded URL.
				imgurl = s;
				s = s.substring(s.lastIndexOf("/") + 1);
				String prefix = params[0].substring(0,
						params[0].lastIndexOf("/") + 1);
				String urlstring = prefix
						+ URLEncoder.encode(s, "UTF-8").replaceAll("\\+",
								"%20");
				File dir = new File("mnt/sdcard/calvibex/img/photo");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A file that already exists is reused without downloading; a failed run removes
				// its partial file.
				File pFile = new File(dir, params[0].substring(params[0]
						.lastIndexOf("/") + 1));
				if (!pFile.exists()) {
					URL httpurl = new URL(urlstring);

					HttpURLConnection connection = (HttpURLConnection) httpurl
							.openConnection();
					connection.setRequestProperty("User-agent", "Mozilla/4.0");
					InputStream inputStream = null;
					OutputStream outputStreamwriter = null;
					// Set only after the stream is closed; nulling outputStreamwriter keeps the
					// finally block from closing it a second time.
					boolean done = false;
					try {
						inputStream = connection.getInputStream();
						outputStreamwriter = new FileOutputStream(pFile);
						byte[] buffer = new byte[1024];
						int temp = -1;
						while ((temp = inputStream.read(buffer)) != -1) {
							outputStreamwriter.write(buffer, 0, temp);
						}
						outputStreamwriter.close();
						outputStreamwriter = null;
						done = true;
					} finally {
						if (outputStreamwriter != null) {
							try {
								outputStreamwriter.close();
							} catch (IOException e) {
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
						connection.disconnect();
						if (!done) {
							pFile.delete();
						}
					}

				}
				// Reached both after a fresh download and for a reused file; requestWidth caps the
				// decoded width.
				bitmap = getSuitableBitmap(pFile.getAbsolutePath(),
						requestWidth);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The drawable replaces the text only if the view's tag still equals this URL, so a
			// view reused for another item is left alone.
			if (text.getTag() != null && text.getTag().equals(imgurl)) {
				text.setText("");
				Drawable drawable = new BitmapDrawable(result);
				text.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
			}
		}

	}

}
