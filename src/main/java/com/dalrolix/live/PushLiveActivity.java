/*
 * Drives a live-stream push screen around a LivePusher: onCreate builds it over the SurfaceView
 * holder and prepares it, and the start/stop button toggles streaming. Starting posts the user id
 * to a server, takes the stream address from the XML reply and hands it to mHandler as message 1,
 * which starts pushing. Errors from the pusher reach mHandler as negative codes that stop it. The
 * isStart flag is shared by the button, the close handler and mHandler, and decides whether
 * stopPusher is called.
 */
package com.dalrolix.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**推流界面
 */

public class PushLiveActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, LiveStateChangeListener{

    private TextView button01;
    private SurfaceView mSurfaceView;
    private LivePusher livePusher;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set true only by message 1 in mHandler; cleared by a stop click or any other message.
     */
    private boolean isStart;    //是否已经开始直播
    private CalviBexApp app;    //用于获取用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_livepush);
        app = (CalviBexApp) getApplication();
        button01 = (TextView) findViewById(R.id.button_first);
        button01.setOnClickListener(this);
        findViewById(R.id.button_take).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                livePusher.switchCamera();
            }
        });

        findViewById(R.id.closse).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(isStart){
                    livePusher.stopPusher();
                }
                finish();
                overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
            }
        });
        mSurfaceView = (SurfaceView) findViewById(R.id.surface);

        mSurfaceHolder = mSurfaceView.getHolder();

        mSurfaceHolder.addCallback(this);

        // The fourth argument evaluates to 10,240,000; the front camera is used first.
        livePusher = new LivePusher(this, 960, 720, 10*1024*1000, 15,
                Camera.CameraInfo.CAMERA_FACING_FRONT);
        livePusher.setLiveStateChangeListener(this);

        // prepare runs before the surface callbacks fire, since those only log.
        livePusher.prepare( mSurfaceHolder );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, whether or not streaming was ever started.
        livePusher.relase();
    }

    /**
     * On failure nothing happens, so the button keeps its "start" text and isStart stays false.
     */
    private void openSeedingRoom() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", app.getUid());
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                "http://api.service.example/AppService.asmx/OpenSeedingRoom", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String str_url_rawdata = responseInfo.result;//获取xml
                        String tempUrl = "";
                        try {
                            // 跳过xml声明，取根标签内的文本
                            String temp = str_url_rawdata.substring(str_url_rawdata.indexOf(">") + 1);
                            tempUrl = temp.substring(temp.indexOf(">") + 1, temp.lastIndexOf("<"));

                        } catch (Exception e) {

                        }
                        Message msg = Message.obtain();

                        // A reply naming a missing user is only shown as a toast; no message is
                        // sent and streaming does not start.
                        if (tempUrl.contains("用户不存在")) {
                            ToastUtil.showText(getApplicationContext(), tempUrl);
                        } else {
                            msg.what = 1;
                            msg.obj = tempUrl;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity, and
     * UI updates from pusher callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -100:
                    Toast.makeText(PushLiveActivity.this, "视频预览开始失败", Toast.LENGTH_SHORT).show();
                    livePusher.stopPusher();
                    break;
                case -101:
                    Toast.makeText(PushLiveActivity.this, "音频录制失败", Toast.LENGTH_SHORT).show();
                    livePusher.stopPusher();
                    break;
                case -102:
                    Toast.makeText(PushLiveActivity.this, "音频编码器配置失败", Toast.LENGTH_SHORT).show();
                    livePusher.stopPusher();
                    break;
                case -103:
                    Toast.makeText(PushLiveActivity.this, "视频频编码器配置失败", Toast.LENGTH_SHORT).show();
                    livePusher.stopPusher();
                    break;
                case -104:
                    Toast.makeText(PushLiveActivity.this, "流媒体服务器/网络等问题",Toast.LENGTH_SHORT).show();
                    livePusher.stopPusher();
                    break;
                case 1:
                    button01.setText("停止直播");
                    isStart = true;
                    livePusher.startPusher(msg.obj.toString());
                    break;
            }
            // Any code other than 1, including codes not listed above, resets the button and
            // isStart without calling stopPusher for unlisted codes.
            if (msg.what != 1) {
                button01.setText("开始直播");
                isStart = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Stopping is immediate; starting waits for the server reply before isStart changes, so a
        // second click in between sends another request.
        if(isStart){
            button01.setText("开始直播");
            isStart = false;
            livePusher.stopPusher();
        }else{
            openSeedingRoom();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("MAIN: CREATE");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("MAIN: CHANGE");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("MAIN: DESTORY");
    }

    @Override
    public void onErrorPusher(int code) {
        System.out.println("code:" + code);
        // The pusher error code is used directly as the message type, so negative codes select the
        // cases in mHandler.
        mHandler.sendEmptyMessage(code);
    }

    @Override
    public void onStartPusher() {
        Log.d("MainActivity", "开始推流");
    }

    @Override
    public void onStopPusher() {
        Log.d("MainActivity", "结束推流");
    }

}
