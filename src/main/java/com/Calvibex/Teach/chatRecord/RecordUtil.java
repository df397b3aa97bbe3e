/*
 * Records microphone audio to an AAC file, uploads it Base64-encoded, and fetches and saves
 * recordings sent back by the server, reporting each step to a caller's Handler. startReco opens
 * the file, then a background thread captures and encodes until stopReco clears the shared flag.
 * The thread measures the file with getDuration and passes it to setContent, which encodes it for
 * uploadByXutil. The handler gets what 7 when capture starts, 8 when a take is cancelled or too
 * short, 3 with path,duration,url after upload, and 4 with the saved file from downloadByXutil.
 * content carries the growing result string between these steps.
 */
package com.Calvibex.Teach.chatRecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.Calvibex.Teach.CalviBexApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sinaapp.bashell.VoAACEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音、上传和下载工具类
 */

public class RecordUtil {

    /**
     * Directory that both new recordings and downloads are written to; file names are random UUIDs
     * ending in .aac.
     */
    private static final String PATH = "/sdcard/MyVoiceForder/Record/";
    private static final int SAMPLERATE = 8000;
    /**
     * Built up across one recording: first the path, then path,duration, then path,duration,url;
     * uploadByXutil reads the path back out of it.
     */
    private String content;
    /**
     * Static, so a single flag is shared by every instance; startReco sets it and stopReco clears
     * it to end the capture loop.
     */
    private static boolean isRecording = false;
    /**
     * Set only by startReco; uploadByXutil and downloadByXutil read the application from it, so
     * startReco must have run on this instance first.
     */
    private Context mContext;

    /**
     * 停止录音
     */
    public void stopReco() {
        isRecording = false;
    }

    /**
     * 开始录制
     *
     * @param sid   发送者id
     * @param sName 发送者名字
     */
    public void startReco(final String rid, final String sid, final String sName, final Handler handler, final Context
            context) throws Exception {
        mContext = context;
        isRecording = true;
        final String mFileName = PATH + UUID.randomUUID().toString() + ".aac";//生成一个随机文件名
        content = mFileName;
        // The stream is opened on the caller's thread, so a missing directory shows up as an
        // exception from startReco before any thread starts.
        final FileOutputStream fos = new FileOutputStream(mFileName);
        new Thread(new Runnable() {

            @Override
            public void run() {

                if (isRecording) {
                    VoAACEncoder enc = new VoAACEncoder();
                    enc.Init(SAMPLERATE, 16000, (short) 1, (short) 1);
                    int bufferSize = AudioRecord.getMinBufferSize(SAMPLERATE, AudioFormat
                                    .CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    if (bufferSize < 2048) {
                        bufferSize = 2018;
                    }
                    AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE,
                            AudioFormat
                                    .CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    recorder.startRecording();
                    byte[] buffer = new byte[2048];
                    // A stopReco call between the thread starting and this check cancels the take:
                    // everything is released, the file is deleted, and what 8 is sent instead of
                    // 7.
                    if (!isRecording) {
                        recorder.stop();
                        recorder.release();
                        enc.Uninit();
                        new File(mFileName).delete();
                        handler.sendEmptyMessage(8);
                        return;
                    }
                    handler.sendEmptyMessage(7);

                    while (isRecording) {
                        // Each pass reads up to 2048 bytes of 16-bit mono PCM; the encoder's
                        // output is written only when the read returned data.
                        int bufferReader = recorder.read(buffer, 0, 2048);
                        byte[] encoded = enc.Enc(buffer);
                        if (bufferReader > 0) {
                            try {
                                fos.write(encoded);
                            } catch (IOException e) {
                            }

                        }
                    }
                    recorder.stop();
                    recorder.release();
                    enc.Uninit();
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                    int duration = getDuration(mFileName);//获取音频文件的时长，单位为：秒
                    // A take shorter than one second gets 0 from getDuration, so it is deleted
                    // with what 8 and nothing is uploaded.
                    if (duration <= 0) {//时长小于等于0提示录音时间太短
                        handler.sendEmptyMessage(8);
                        new File(mFileName).delete();//删除录音文件
                        return;
                    }
                    // content now reads, for example, /sdcard/MyVoiceForder/Record/<uuid>.aac,3.
                    content += "," + duration;
                    setContent(mFileName, rid, sid, sName, handler);//上传录音文件到服务器
                } else {
                    handler.sendEmptyMessage(8);
                }

            }
        }).start();
        return;
    }

    /**
     * 上传文件到服务器
     *
     * @param sid   发送者的id
     * @param sName 发送者的名字
     */
    private void setContent(String filename, String rid, String sid, String sName, Handler handler) {
        // Reads the whole file into memory and Base64-encodes it; DEFAULT mode breaks lines every
        // 76 characters. Any exception is only printed, and then no upload happens.
        try {
            File recordFile = new File(filename);//加载录音文件
            FileInputStream fis = new FileInputStream(recordFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            String uploadBuffer = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            baos.close();
            fis.close();
            uploadByXutil(uploadBuffer, rid, sid, sName, handler);//发送文件到服务器

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件到服务器
     *
     * @param uploadBuffer 文件的二进制流
     */
    private void uploadByXutil(String uploadBuffer, final String rid, final String sid, final String sName, final
    Handler handler) {
        CalviBexApp app = (CalviBexApp) mContext.getApplicationContext();

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String filename[] = content.split(",");
        // The name sent is the recording's UUID, taken from the first field of content between the
        // last slash and the last dot, with .mp3 appended.
        String netfilename = filename[0].substring(filename[0].lastIndexOf("/") + 1, filename[0].lastIndexOf("."));
        params.addBodyParameter("ImagefileName", netfilename + ".mp3");//添加文件名称
        params.addBodyParameter("byteFileStream", uploadBuffer);//文件的二进制流
        // synnum joins the app's comid and password with a bar.
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/Service.asmx/UploadImage", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String res = responseInfo.result;
                        // Only a reply containing [ is handled: the text between the first [ and
                        // the last ] is parsed as one JSON object, its imageurl is appended to
                        // content, and content goes to the handler as what 3; any other reply
                        // sends nothing.
                        if (res.indexOf("[") != -1) {
                            //即录音信息上传成功
                            res = res.substring(res.indexOf("[") + 1, res.lastIndexOf("]"));
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                String neturl = jsonObject.getString("imageurl");
                                content += "," + neturl;

                                Message msg = new Message();
                                msg.obj = content;
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });

    }


    /**
     * 从服务器下载音频文件
     *
     * @param rString 网络路径和位置，以逗号分隔
     */
    public void downloadByXutil(String rString, final Handler handler) {
        CalviBexApp app = (CalviBexApp) mContext.getApplicationContext();

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // rString is url,position; the url is both the request target and the id parameter, and
        // position must parse as an integer for arg1.
        String[] ss = rString.split(",");
        final String position = ss[1];
        final String netUrl = ss[0];
        params.addBodyParameter("id", ss[0]);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());


        httpUtils.send(HttpRequest.HttpMethod.POST, ss[0], params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String res = responseInfo.result;
                        // Peels off an XML wrapper: for <?xml ...?><string ...>DATA</string>, the
                        // two cuts drop everything through the second >, and the last cut drops
                        // </string>, leaving DATA to trim.
                        res = res.substring(res.indexOf(">") + 1);
                        res = res.substring(res.indexOf(">") + 1);
                        res = res.substring(0, res.lastIndexOf("<")).trim();

                        byte[] result = null;
                        try {
                            result = Base64.decode(res, Base64.DEFAULT);
                            // Saved under a fresh UUID name, so repeated downloads of one url give
                            // separate files.
                            File file = new File("/sdcard/MyVoiceForder/Record/",
                                    UUID.randomUUID().toString() + ".aac");
                            String filename = file.getAbsolutePath();
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(result);
                            fos.flush();
                            fos.close();
                            int duration = getDuration(filename);//获取音频文件的时长，单位为：秒
                            Message msg = new Message();
                            // obj follows the upload result format, localpath,duration,url, and
                            // arg1 carries the position back to the caller.
                            msg.obj = filename + "," + duration + "," + netUrl;
                            msg.arg1 = new Integer(position);
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }


                });

    }

    /**
     * 获得音频文件的时长，单位为秒
     */
    public int getDuration(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        // Exceptions from setDataSource or prepare are only printed; the player is still asked for
        // its duration afterwards.
        try {
            mediaPlayer.setDataSource(filePath);

            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        int ret = mediaPlayer.getDuration();
        mediaPlayer.release();
        // ret / 1000 is integer division done before round, so 4999 ms gives 4 and anything under
        // 1000 ms gives 0.
        ret = Math.round(ret / 1000);
        return ret;
    }
}
