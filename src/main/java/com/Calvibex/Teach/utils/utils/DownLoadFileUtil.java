/*
 * Fetches an image by ID from a web service, writes the Base64 payload to a uniquely named JPEG in
 * the photo folder, and reports progress through one listener. The shared instance from
 * getInstance holds that listener. setDownLoadFileListener must be called before downLoadFile,
 * because every callback calls the listener without a null check. A later set also redirects the
 * callbacks of downloads still running.
 */
package com.Calvibex.Teach.utils.utils;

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

/**
 * 根据图片ID下载图片并保存到本地
 */
public class DownLoadFileUtil {

	private static final String GETSLMS = "http://app2016.school-service.example/LBBService.asmx/GetImageByID";
	private static DownLoadFileUtil downLoadFileUtil;
	private OnDownLoadFileListener downLoadFileListener;

	private DownLoadFileUtil() {
	}
	public void setDownLoadFileListener(OnDownLoadFileListener downLoadFileListener) {
		this.downLoadFileListener = downLoadFileListener;
	}
	/**
	 * 获取单例对象
	 */
	public static DownLoadFileUtil getInstance() {
		if (downLoadFileUtil == null) {
			downLoadFileUtil = new DownLoadFileUtil();
		}
		return downLoadFileUtil;
	}

	/**
	* 下载图片，完成后把本地路径写回chat的内容
	* @param chat
	*/
	public void downLoadFile(final Chat chat) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// On entry the chat content holds the image ID; on success it is replaced by the saved
		// file path.
		params.addBodyParameter("id", chat.getContent());
		httpUtils.send(HttpRequest.HttpMethod.POST, GETSLMS, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				downLoadFileListener.onStartDownload("下载开始");
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String netBack = responseInfo.result;
				// 去掉返回XML的前两个标签和结尾标签，取出base64图片数据
				String imgNet = netBack.substring(netBack.indexOf(">")+1);
				// Example: for <?xml?><string>DATA</string>, the cut above and this one leave
				// DATA</string>, and the next cut trims that to DATA.
				imgNet = imgNet.substring(imgNet.indexOf(">")+1);
				imgNet = imgNet.substring(0, imgNet.lastIndexOf("<")).trim();
				byte[] data = Base64.decode(imgNet, Base64.DEFAULT);  
				File path = new File("mnt/sdcard/calvibex/img/photo");
				if(!path.exists()){
					path.mkdirs();
				}
				// The random UUID name gives each download its own file, so repeated downloads of
				// one ID keep separate copies.
				File pfile = new File("mnt/sdcard/calvibex/img/photo", UUID.randomUUID().toString()+".jpg");
				String filename=pfile.getAbsolutePath();
			    FileOutputStream out;
				try {
					out = new FileOutputStream(pfile);
					out.write(data);
					out.flush();
					out.close();	
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					downLoadFileListener.onDownloadFail("保存图片失败");
					return;
				} catch (IOException e) {
					e.printStackTrace();
					downLoadFileListener.onDownloadFail("保存图片失败");
					return;
				}
			    // Success is reported with the path only after the file was written.
			    chat.setContent(filename);			
			    downLoadFileListener.onDownloadSuccess(chat);		
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or server errors end here, and the chat is left unchanged.
				downLoadFileListener.onDownloadFail("访问服务器失败");
			}
		});

	}

	
}
