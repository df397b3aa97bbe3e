/*
 * Plays the video named by the VIDEO_PATH intent extra, showing a loading dialog from before
 * playback starts until the player reports it is prepared, and closes the screen when playback
 * completes.
 */
package com.Calvibex.Teach.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.MyVideo;
import com.Calvibex.Teach.R;

public class PlayVideoActivity extends BaseActivity {

    private MyVideo vView = null;
    protected static final int RESULT_CODE = 2;// 返回码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        showProgressDialog(R.string.loading);
        String video_path = getIntent().getStringExtra("VIDEO_PATH");
        // A value with a pipe keeps only the text between the first and second pipe, so "a|b|c"
        // plays "b"; it must have text after the first pipe, because "a|" splits to one element
        // and index 1 throws.
        if (video_path != null && video_path.contains("|")) {
            video_path = video_path.split("\\|")[1];
        }

        vView = (MyVideo) findViewById(R.id.video);
        vView.setVideoPath(video_path);
        vView.start();

        // Playback has no loop or replay, so reaching the end closes the activity.
        vView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        vView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                dismissProgressDialog();
            }
        });
    }

}
