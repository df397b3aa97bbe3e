/*
 * A bound service that uploads a list of image files one at a time, each sent as a Base64 string
 * in a form POST. The binder call stores the path array and sends the entry at sendCount. Each
 * successful response either moves on to the next index or, after the last one, resets the counter
 * and hands off to mHandler, which broadcasts "uploadSuccess" and stops the service. Title, album
 * id and lastman are read only in onStartCommand and go with every image, so they stay null unless
 * the service was started with those extras. Any read or network failure resets the counter, drops
 * the list and stops the service.
 */
package com.Calvibex.Teach.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.utils.FileSizeUtil;
import com.Calvibex.Teach.utils.ImageCompressUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpLoadImageService extends Service {
	private String title;
	private String photoAlubmId;
	private String lastman;
	private String[] imgs;
	/**
	 * Message code for the all-uploaded step; it is the only what value handleMessage acts on.
	 */
	private static final int UPLOADSUCCESSFINISH = 256;

	private final IRemoteInterface.Stub mBinder = new IRemoteInterface.Stub() {
		@Override
		public void uploadImage(String[] uploadlist) throws RemoteException {

			// sendCount is not reset here, so the run starts from its current value, which is 0
			// after any earlier finish or failure.
			imgs = uploadlist;
			try {
				UpLoadImageService.this.uploadImage(getfile(sendCount), getbytefileStream(sendCount));
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}

		}
	};

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the service, so the
	 * finish step runs there through the message queue.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPLOADSUCCESSFINISH:
				imgs = null;

				sendBroadcast(new Intent("uploadSuccess"));
				stopSelf();

				break;
			}

		};

	};

	public UpLoadImageService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			title = intent.getStringExtra("title");
			photoAlubmId = intent.getStringExtra("photoAlubmId");
			lastman = intent.getStringExtra("lastman");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private String getfile(int count) {
		
		// Keeps only the file name after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
		// A path with no slash is returned whole, because lastIndexOf gives -1.
		return imgs[count].substring(imgs[count].lastIndexOf("/")+1);

	}

	private String getbytefileStream(int count) throws IOException {
		StringBuffer bytefileStream = new StringBuffer();
		boolean ifImageCompressue = false;
		// When FileSizeUtil reports more than 1 in unit 3, a compressed copy is written to the
		// app's files directory and read instead of the original.
		if (FileSizeUtil.getFileOrFilesSize(imgs[count], 3) > 1) {
			ImageCompressUtils h = new ImageCompressUtils();
			// The copy is named "imagecompress" plus the file name, so two images with the same
			// name in different folders share one copy path.
			h.setFilename(getFilesDir() + "/imagecompress" + getfile(count));
			h.compressImage(imgs[count], 1024, false);
			ifImageCompressue = true;
		}

		InputStream inStream;
		if (ifImageCompressue) {
			inStream = new FileInputStream(getFilesDir() + "/imagecompress"
					+ getfile(count));
		} else {
			inStream = new FileInputStream(imgs[count]);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int n = 0;
		// Reads the whole file into memory in 4 KB chunks before encoding.
		while ((n = inStream.read(buffer)) != -1) {
			baos.write(buffer, 0, n);
		}
		// Base64.DEFAULT breaks the output into lines, so the string that is sent contains
		// newlines.
		byte[] encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);

		String encodedImage = new String(encode);
		bytefileStream.append(encodedImage);
		inStream.close();
		baos.close();
		return bytefileStream.toString();
	}

	private void uploadImage(String pic, String bytefileStream) {
		final CalviBexApp app = (CalviBexApp) getApplication();
		String url = "https://app.example/Service.asmx/FileUploadImage";

		RequestParams params = new RequestParams();
		params.addBodyParameter("ImagefileName", pic);
		params.addBodyParameter("byteFileStream", bytefileStream);
		// Popedom "1" or "2" sends "leader" plus comid as classid, e.g. comid "12" gives
		// "leader12". Any other value sends the user's class id.
		if (app.getPopedom().equals("1")) {
			params.addBodyParameter("classid", "leader" + app.getComid());
		} else if (app.getPopedom().equals("2")) {
			params.addBodyParameter("classid", "leader" + app.getComid());
		} else {
			params.addBodyParameter("classid", app.getClassid());
		}
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("title", title);
		params.addBodyParameter("type", photoAlubmId);
		params.addBodyParameter("lastman", lastman);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						uploadFailed();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// Each upload starts the next one from its own success callback. With 3
						// images, success at index 0 sends 1, success at 1 sends 2, and success at
						// 2 resets to 0 and finishes.
						if (sendCount == imgs.length - 1) {

							sendCount = 0;
							mHandler.sendEmptyMessage(UPLOADSUCCESSFINISH);
						} else {
							sendCount++;
							try {
								uploadImage(getfile(sendCount),
										getbytefileStream(sendCount));
							} catch (IOException e) {
								e.printStackTrace();
								uploadFailed();
							}
						}
					}
				});

	}

	/**
	 * Index of the image now in flight, shared by the binder call and the HTTP callbacks.
	 */
	private int sendCount = 0;

	private void uploadFailed() {
		// Resetting the counter lets a later binder call start again from the first image.
		sendCount = 0;
		imgs = null;
		stopSelf();
	}
}
