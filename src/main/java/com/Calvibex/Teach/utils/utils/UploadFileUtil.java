/*
 * Uploads an image, or caller-supplied content, to a web service as a form POST and relays
 * progress to both a Handler and an OnUploadFileListener. A single shared instance holds the
 * listener, so setListener must run before uploadFile, because every callback calls it. On success
 * the reply is parsed for the uploaded image's URL, which is passed back together with the local
 * path.
 */
package com.Calvibex.Teach.utils.utils;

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

/**
 * 这是用户上传文件的工具类
 *
 */


public class UploadFileUtil {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static UploadFileUtil uploadFileUtil;
    /**
     * Set through setListener; the upload callbacks use it without a null check.
     */
    private OnUploadFileListener listener;

    public static UploadFileUtil getInstance() {
        if (uploadFileUtil == null)
            uploadFileUtil = new UploadFileUtil();
        return uploadFileUtil;

    }

    /**
     * 传入文件路径进行文件上传并实时返回状态
     *
     * @param filename 文件路径
     * @param gettype
     */
    public void uploadFile(String comid, String stuid, String name, final String filename, String synnum, String gettype, final Handler mHandler) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String content;
        // A non-null gettype is sent as the file content itself, skipping the local image
        // encoding.
        if (gettype == null)
            content = getContent(filename);
        else content = gettype;
        // Only the part after the last "/" is sent as the name, so "/a/b.png" sends "b.png", and a
        // path without "/" is sent whole.
        params.addBodyParameter("ImagefileName", filename.substring(filename.lastIndexOf("/") + 1));
        params.addBodyParameter("byteFileStream", content);
        params.addBodyParameter("synnum", synnum);
        http.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/DynamicUpload_File", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The Handler is notified before the listener when the request starts.
                        mHandler.sendEmptyMessage(GroupChatActivity1.IMAGESENDING);
                        listener.onStartUpload("上传开始");
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // Progress goes to the listener as text holding total and current,
                        // separated by ";".
                        listener.onStartUpload("上传中:" + total + ";" + current);
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // IMAGESUCCESS is sent before parsing, so the Handler sees success even
                        // when the listener later gets a parse failure.
                        mHandler.sendEmptyMessage(GroupChatActivity1.IMAGESUCCESS);
                        String result = arg0.result;
                        // The object is taken between the first "[" and the last "]", both
                        // excluded, so "[{...}]" gives "{...}"; with no "]", end is -1 and the
                        // check below rejects it.
                        int start = result.indexOf("[") + 1;
                        int end = result.lastIndexOf("]");
                        if (end < start) {
                            listener.onUploadFail("解析失败");
                            return;
                        }
                        String json = result.substring(start, end);
                        try {
                            JSONObject object = new JSONObject(json);
                            String netpath = object.getString("imageurl");
                            // The listener receives the local path and the server's imageurl,
                            // joined by a comma.
                            listener.onUploadDone(filename + "," + netpath);
                        } catch (JSONException e) {
                            listener.onUploadFail("解析失败");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Only the listener hears of a failed request; the Handler gets no
                        // message.
                        listener.onUploadFail("访问服务器失败");
                    }
                });
    }

    /**
     * Loads the image with decodeSampleByRate at rate 1, re-encodes it as PNG and returns it as
     * Base64; Base64.DEFAULT breaks the output into lines.
     */
    private String getContent(String fileName) {
        ImageDownUtil iu = new ImageDownUtil();
        Bitmap b = iu.decodeSampleByRate(fileName, 1);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String content = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        return content;
    }

    public void setListener(OnUploadFileListener listener) {
        this.listener = listener;
    }

}
