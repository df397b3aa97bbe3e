/*
 * Fetches an image for a chat message from a web service and saves it to external storage. One
 * shared instance holds one listener, which must be set before downLoadFile is called, since every
 * callback reports through it. The message content is posted as the image id. The Base64 body of
 * the XML reply is decoded to bytes and written to a new .jpg under the photo folder. The chat's
 * content is then replaced with that file's path before the listener receives the chat.
 */
package com.Calvibex.Teach.utils;

import android.util.Base64;

import com.Calvibex.Teach.entrys.Chat;
import com.Calvibex.Teach.myinterface.OnDownLoadFileListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownLoadFileUtil {
	private OnDownLoadFileListener downLoadFileListener;
	private static DownLoadFileUtil downLoadFileUtil;
	private static final String GETSLMS = "http://api.service.example/Service.asmx/GetImageByID";

	private DownLoadFileUtil() {
	}

	public void setDownLoadFileListener(OnDownLoadFileListener listener) {
		this.downLoadFileListener = listener;
	}

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards. A
	 * later setDownLoadFileListener therefore replaces the listener for every caller.
	 */
	public static DownLoadFileUtil getInstance() {
		if (downLoadFileUtil == null) {
			downLoadFileUtil = new DownLoadFileUtil();
		}
		return downLoadFileUtil;
	}

	/**
	 * 下载文件并通知view
	 * 
	 * @param chat
	 */
	public void downLoadFile(final Chat chat) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("id", chat.getContent());
		httpUtils
				.send(HttpRequest.HttpMethod.POST, GETSLMS, requestParams,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								downLoadFileListener
										.onStartDownload("下载开始");
								super.onStart();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								downLoadFileListener.onDownloadFail("访问服务器失败");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// Strips the XML wrapper by dropping everything through the second
								// '>' and everything from the last '<'. A reply like <?xml
								// ...?><string>QUJD</string> leaves QUJD.
								result = result
										.substring(result.indexOf(">") + 1);
								result = result.substring(result.indexOf(">") + 1);
								result = result.substring(0,
										result.lastIndexOf("<")).trim();
								byte[] bytes = Base64.decode(result,
										Base64.DEFAULT);
								File dirFile = new File(
										"mnt/sdcard/calvibex/img/photo");
								if (!dirFile.exists()) {
									dirFile.mkdirs();
								}
								// A random UUID name means each download writes a new file instead
								// of overwriting an earlier one.
								File pFile = new File(
										"mnt/sdcard/calvibex/img/photo",
										UUID.randomUUID().toString()+".jpg");
								String filename = pFile.getAbsolutePath();
								try {
									FileOutputStream fos = new FileOutputStream(
											pFile);
									fos.write(bytes);
									fos.flush();
									fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									downLoadFileListener.onDownloadFail("保存文件失败");
									return;
								} catch (IOException e) {
									e.printStackTrace();
									downLoadFileListener.onDownloadFail("保存文件失败");
									return;
								}
								// Success is reported only after the file was written in full.
								chat.setContent(filename);
								downLoadFileListener.onDownloadSuccess(chat);
							}
						});
	}
}
