/*
 * Screen with no layout that launches the system camera to record a clip of at most MAX_SECONDS
 * into a new .mp4 file. It then passes the file to RecordVideoActivity, or deletes it if recording
 * failed, and finishes in either case. The file path is saved across recreation so the camera
 * result can still be matched to it.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.uploadpic.FileUtils;
import com.Calvibex.Teach.utils.SdcardUtil;

import java.io.File;

/**
 * 录视频：交给系统相机录到临时文件夹，录好后打开 RecordVideoActivity（extra path、moviename）去发送；
 * 没录成就直接关闭。
 */
public class VideoRecorderActivity extends BaseActivity {

	private static final int RECORD_VIDEO = 1;
	/** 最长录制秒数 */
	private static final int MAX_SECONDS = 10;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the saved path is restored and the camera is not launched a second time;
		// the pending result still arrives in onActivityResult.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			return;
		}
		// The file name is the current time in milliseconds plus ".mp4", so each recording gets a
		// new file.
		File file = FileUtils.newFile(System.currentTimeMillis() + ".mp4");
		path = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		startActivityForResult(intent, RECORD_VIDEO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECORD_VIDEO) {
			// A zero-length file counts as a failed recording even when the camera returns
			// RESULT_OK.
			if (resultCode == RESULT_OK && new File(path).length() > 0) {
				Intent intent = new Intent(this, RecordVideoActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("moviename", SdcardUtil.fileName(path));
				startActivity(intent);
			} else {
				FileUtils.deleteFile(path);
			}
			// Finishes for any result of this request, whether the video was handed on or deleted.
			finish();
		}
	}
}
