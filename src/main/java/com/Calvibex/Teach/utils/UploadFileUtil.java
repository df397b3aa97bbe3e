/*
 * Uploads one image as a Base64 string in a form field and reports progress, failures and the
 * resulting server URL to the registered OnUploadFileListener, while also posting IMAGESENDING and
 * IMAGESUCCESS codes to a Handler. A single shared instance comes from getInstance, and
 * setListener must be called before uploadFile because every callback uses the listener field
 * directly.
 */
package com.Calvibex.Teach.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.Calvibex.Teach.activitys.GroupChatActivity1;
import com.Calvibex.Teach.myinterface.OnUploadFileListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileUtil {

	private OnUploadFileListener listener;

	private static UploadFileUtil uploadFileUtil;

	public static UploadFileUtil getInstance() {
		if (uploadFileUtil == null) {
			uploadFileUtil = new UploadFileUtil();
		}
		return uploadFileUtil;
	}

	/**
	 * 文件上传
	 * 
	 * @param rid
	 * @param sid
	 * @param sn
	 * @param path
	 *            文件路径
	 * @param synnum
	 * @param gettype
	 *            已编码的文件内容，为null时从path读取
	 * @param mHandler
	 */
	public void uploadFile(String rid, String sid, String sn, final String path,
			final String synnum, String gettype, final Handler mHandler) {
		HttpUtils utils = new HttpUtils();
		String url = "http://school-app.example/AppService.asmx/DynamicUpload_File";
		// The file name sent is the part of path after its last '/', e.g. "/sdcard/a/b.png" gives
		// "b.png", even when pre-encoded content is supplied.
		RequestParams params = new RequestParams();
		String filePath;
		// Null means encode the image at path; otherwise the given string is sent as-is.
		if (gettype == null) {
			filePath = getContent(path);
		} else {
			filePath = gettype;
		}

		// 文件名
		params.addBodyParameter("ImagefileName",
				path.substring(path.lastIndexOf("/") + 1));
		// 上传文件的流
		params.addBodyParameter("byteFileStream", filePath);
		params.addBodyParameter("synnum", synnum);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The handler is told before the listener, and again on success, but never on
				// failure.
				mHandler.sendEmptyMessage(GroupChatActivity1.IMAGESENDING);
				listener.onStartUpload("上传开始");
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				// Progress is reported through onStartUpload as "total;current".
				listener.onStartUpload("上传中:" + total + ";" + current);
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Sent as soon as HTTP succeeds, before the response is parsed, so the handler may
				// see success while the listener gets a parse failure.
				mHandler.sendEmptyMessage(GroupChatActivity1.IMAGESUCCESS);
				String result = responseInfo.result;
				// Keeps what lies between the outer brackets, e.g. [{"imageurl":"u"}] gives
				// {"imageurl":"u"}; with no brackets start is 0 and end is -1, so it fails.
				int start = result.indexOf("[") + 1;
				int end = result.lastIndexOf("]");
				if (end < start) {
					listener.onUploadFail("解析失败");
					return;
				}
				String json = result.substring(start, end);
				try {
					String netpath = new JSONObject(json)
							.getString("imageurl");

					// The listener gets the local path and the server URL joined by a comma.
					listener.onUploadDone(path + "," + netpath);
				} catch (JSONException e) {
					listener.onUploadFail("解析失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onUploadFail("访问服务器失败");
			}
		});
	}

	private String getContent(String path) {

		// The decoded bitmap is re-encoded as PNG, which is lossless, so the quality value 100 has
		// no effect; Base64.DEFAULT inserts line breaks into the encoded text.
		Bitmap bitmap = new ImageDownUtil().decodeSampleByRate(path, 1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String content = new String(Base64.encode(baos.toByteArray(),
				Base64.DEFAULT));
		return content;
	}
	

	public void setListener(OnUploadFileListener listener) {
		this.listener = listener;
	}
}
