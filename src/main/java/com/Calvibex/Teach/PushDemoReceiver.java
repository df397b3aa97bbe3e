/*
 * Handles push broadcasts. For the action carrying a byte payload, the text is appended to the
 * shared static buffer. It is then either parsed as a JSON array of messages or, if it is plain
 * text, turned into a notification when another package's task is on top. Each parsed message
 * becomes an OutlineRecord: it is saved through the application's DbUtils when the app is on top,
 * and otherwise it raises a notification and the array body is appended to outline.txt. onReceive
 * must run first, since it sets the context, database, managers and file stream that the helpers
 * use.
 */
package com.Calvibex.Teach;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.Calvibex.Teach.activitys.WelcomeActivity;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传消息处理接收器，在onReceive方法中处理透传消息。
 */

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * 保存收到的透传数据
	 */
	public static StringBuilder payloadData = new StringBuilder();
	private CalviBexApp app;
	private Context mContext;
	private DbUtils db;
	private ActivityManager manager;
	private NotificationManager mNotificationManager;
	/**
	 * Opened once per receiver instance in append mode; saveToRom closes the stream after each
	 * write.
	 */
	File file;
	FileOutputStream fos;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// 获得全局的app
		app = (CalviBexApp) context.getApplicationContext();
		// Ensures the application's DbUtils has been created before it is copied into db for
		// parseJson.
		if(app.db==null)
			app.createDbUtil();
		db = app.db;
		// file is null only on a fresh instance; if opening the stream fails, fos stays null.
		if (file == null) {
			file = new File(context.getFilesDir(), "outline.txt");
			try {
				fos = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// 获取透传数据
		Bundle bundle = intent.getExtras();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// bundle is read without a null check, so the intent must carry extras with an int action.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "receiver payload : " + data);

				payloadData.append(data);
				payloadData.append("\n");
				// JSON 数组格式的消息
				if (data.startsWith("[")) {
					parseJson(data);
					break;
				}
				// Plain-text payloads raise a notification only when another package is on top;
				// while the app is in front, nothing more is done with them.
				if (!isTopActivity())
					setMood(context, data);

			}
			break;
		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setMood(Context c, String s) {
			// Tapping the notification opens WelcomeActivity with the touchuan extra set to 1.
			Intent i = new Intent();
			i.setClass(c, WelcomeActivity.class);
			 i.putExtra("touchuan", 1);
			Notification.Builder builder = new Notification.Builder(c);
			builder.setContentInfo("补充内容");
			builder.setContentText("主内容区");
			builder.setContentTitle("新消息");
			builder.setSmallIcon(R.drawable.push);
			builder.setTicker("新消息");
			builder.setAutoCancel(true);
			builder.setWhen(System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(c,
					0, i, 4);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			// The current time cast to int gives each notification its own id, so a new one does
			// not replace an earlier one unless both fall in the same millisecond.
			mNotificationManager.notify((int) System.currentTimeMillis(),
					notification);
	}
	
    /**
     * 判断当前的activity是不是位于顶层
     * @return
     */
    private boolean isTopActivity() {
        // Looks only at the most recent running task and compares the package of its top activity;
        // an empty list counts as not on top.
        List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
        if(tasksInfo.size() > 0){
        	return "com.Calvibex.Teach".equals(tasksInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }
	
	private void parseJson(String s) {
		// sid:发送者id; st:时间; sn:发送者名称; sc:消息内容;
		// imgurl:图片路径; group:组id; type（text, image, record）
		try {
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				OutlineRecord nn = new OutlineRecord();
				// 主键(time)
				nn.set_id(""+System.currentTimeMillis()+i);
				// 消息标志
				nn.setFlag(0);
				// 消息的内容
				nn.setContent(object.getString("sc"));
				// getString throws JSONException when a key is missing, which ends the whole loop,
				// so every message needs sc, imgurl, group, type, sid, st and sn.
				nn.setImgurl(object.getString("imgurl"));
				// 组id
				nn.setQ_id(object.getString("group"));
				// 消息的类型
				if (object.getString("type").equals("text"))
					nn.setType(0);
				// A type other than text, record or image leaves setType uncalled.
				if (object.getString("type").equals("record"))
					nn.setType(2);
				if (object.getString("type").equals("image"))
					nn.setType(1);
				// 接受模式
				nn.setSendOrRecieve(1);
				// 发送者的id（sid）
				nn.setSId(object.getString("sid"));
				// 接受者的id
				nn.setRId(null);
				// 时间
				nn.setTime(object.getString("st"));
				// 创建者
				nn.setRName(object.getString("sn"));
				// 所在用户id（本机）
				nn.setUid(app.getUid());
				try {
					// 如果应用位于前台则直接存库，否则通知并写入离线文件
					if (isTopActivity()) {
							db.save(nn);
					} else {
						setMood(mContext, nn.getContent());
						// Strips the outer brackets and adds a comma, so [{a},{b}] is stored as
						// "{a},{b},"; the whole array is written once for each message in it.
						String s2 = s.substring(1, s.length()-1)+",";
						saveToRom(mContext, s2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after every message, whether or not saving succeeded.
				Intent in = new Intent("com.example.lebaobeiapp.services.AC");
				mContext.sendBroadcast(in);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the string's bytes in the platform default charset, flushes, then closes the shared
	 * stream.
	 */
	private void saveToRom(Context context, String data) {
					try {
						fos.write(data.getBytes());
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	}

}
