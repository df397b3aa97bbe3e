/*
 * Runs as a background Android service that keeps a socket session alive, receives pushed chat and
 * notice messages, stores them locally and tells the UI about them. A broadcast receiver on the
 * "BC" action reads each raw socket response, detects a repeated login elsewhere, or parses an
 * incoming message into a record that goes to the database and to an in-memory per-sender map.
 * Timers send a heartbeat every 10 seconds, pull notices every 30 seconds and pull dynamics every
 * 10 minutes. The same Handler is passed to PushUtil and SocketThreadManager, and its switch turns
 * the codes it receives into app-wide broadcasts, mostly only while the app's process is in the
 * foreground.
 */
package com.Calvibex.Teach.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.ChatActivity;
import com.Calvibex.Teach.activitys.LoginActivity;
import com.Calvibex.Teach.activitys.NoticeActivity;
import com.Calvibex.Teach.activitys.WelcomeActivity;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.socket.NetManager;
import com.Calvibex.Teach.socket.SocketThreadManager;
import com.Calvibex.Teach.utils.PushUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundServices extends Service {
    /**
     * Two notification kinds; createInform uses them to pick which activity the notification
     * opens.
     */
    private static final int NOTIFY_CHAT = 0x1001;
    private static final int NOTIFY_NOTICE = 0x1002;
    private Timer heartTimer;
    private Timer pullNoticeTimer;
    private Timer pullDynamicTimer;
    /**
     * Codes read by the handler's switch in msg.what; the public ones are also visible to other
     * classes.
     */
    private static final int PULLEND = 0x1011;
    public static final int PULLSUCCESS = 0x1012;
    public static final int OUTLAIN = 0x1013;
    public static final int DYNAMICNUM = 0x1018;

    public static final int PULLNOTHING = 0x1014;
    public static final int PULLNOTICESUCCESS = 0x1015;
    public static final int PULLNOTICENOTHING = 0x1016;
    public static final int RECIEVENOTICE = 0x1017;
    private static final int RECIEVENEWMESSAGE = 0x1010;
    /**
     * Counts socket responses without "sid:" that are not filtered out; the logout dialog needs at
     * least two of them.
     */
    private int count;
    // 0文本 1图片 2.语音
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMG = 1;

    private static final int TYPE_RECORD = 2;
    private DbUtils db;

    /**
     * Messages received while running, grouped by sender rid; each new message is appended to its
     * sender's list.
     */
    private HashMap<String, ArrayList<OutlineRecord>> outlist;
    // 获取最后一条消息离线数据
    private  String lastInfo;
    /**
     * Kept as a field so stopActivity can dismiss the dialog that showDialog created.
     */
    private Dialog dialog;
    private SharedPreferences preferences;
    /**
     * Copied from CalviBexApp.loginsign in onCreate; it goes into the heartbeat and is used to
     * ignore that heartbeat's own exit echo.
     */
    private String number;

    /**
     * Static application context, set in onCreate; the handler uses it for the package name in
     * foreground checks.
     */
    public static Context context;
    CalviBexApp app;
    /**
     * Built without an explicit Looper, so it runs on the thread that creates the service (the
     * main thread), and its broadcasts go out from there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
            case PULLEND:
                if (!isTopActivity(context.getPackageName())) {}
                break;

            // Expects the message data to hold a "chats" parcelable list of records; the rid list
            // built from it is used below to check whether the open chat's sender is among them.
            case PULLSUCCESS:
                Bundle b = msg.getData();
                ArrayList<OutlineRecord> outs = b.getParcelableArrayList("chats");
                ArrayList<String> list = new ArrayList<String>();
                for (OutlineRecord o : outs) {
                    if (list.size() == 0) {
                        list.add(o.getRId());
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (!o.getRId().equals(list.get(i))) {
                            list.add(o.getRId());
                            break;
                        }
                    }
                }
                // In the background only the summary text is updated from the last record; the
                // empty catch covers an empty list, where get(-1) throws.
                if (!isTopActivity(context.getPackageName())) {
                    try {
                        setLastInfo(outs.get(outs.size() - 1));
                    } catch (Exception e) {
                    }
                } else {
                    // When ChatActivity is on top, records from its current rid are filtered out
                    // and broadcast to it directly; any other sender only triggers the generic
                    // new-message broadcast.
                    if (ChatActivity.isTopActivity) {
                        if (list.contains(ChatActivity.rid)) {
                            ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
                            for (OutlineRecord outlineRecord : outs) {
                                if (outlineRecord.getRId().equals(ChatActivity.rid)) {
                                    chats.add(outlineRecord);
                                }
                            }
                            intent = new Intent();
                            intent.setAction("GetNewMessageFromBackground");
                            intent.putParcelableArrayListExtra("chats", chats);
                            sendBroadcast(intent);
                        } else {
                            intent = new Intent();
                            intent.setAction("youhavenewmessage");
                            sendBroadcast(intent);
                        }
                    }
                }
                break;

            // Notice pulls, dynamics, pushed messages and pushed notices all become broadcasts;
            // apart from dynamics, each is sent only while the app process is in the foreground.
            case PULLNOTICESUCCESS:
                if (isTopActivity(context.getPackageName())) {
                    intent = new Intent();
                    intent.setAction("youhavenewmessage");
                    sendBroadcast(intent);
                }

                break;
            case DYNAMICNUM:
                Intent i = new Intent();
                i.setAction("youhavenewdynamic");
                sendBroadcast(i);
                break;

            case RECIEVENEWMESSAGE:
                if (isTopActivity(context.getPackageName())) {
                    intent = new Intent();
                    intent.setAction("youhavenewmessage");
                    sendBroadcast(intent);
                }

                break;
            case RECIEVENOTICE:
                if (isTopActivity(context.getPackageName())) {
                    intent = new Intent();
                    intent.setAction("youhavenewmessage");
                    sendBroadcast(intent);
                }

                break;
            }
        }
    };
    /**
     * Interprets each raw response string sent under the "BC" action, carried in the "response"
     * extra.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getStringExtra("response");
            if (s.equals("send: ok")) {

            } else {
                // Responses without "sid:" are control replies. Exit echoes for this login's
                // number, empty text, a bare "exit:" and anything containing "random" are ignored.
                if (s.indexOf("sid:") == -1) {
                    if (s.contains("exit:" + number) || s.equals("") || s.equals("exit:") || s.contains("random")) {

                    } else {
                        count++;
                        // For example, two unfiltered replies that both contain the user's uid
                        // show the forced-logout dialog on the second one and reset the counter; a
                        // reply without the uid only raises the count.
                        if (count >= 2 && s.contains(app.getUid())) {
                            showDialog();
                            count = 0;
                        }
                    }
                } else {
                    // The sender id is the text between the 4-character "sid:" prefix and "sn:".
                    // Messages from the rid that is open in the foreground ChatActivity are
                    // skipped here.
                    if (s.substring(4, s.indexOf("sn:")).equals(ChatActivity.rid) && ChatActivity.isTopActivity) {

                    } else {
                        getRecieveMessage(s);
                    }
                }
            }
        }
    };

    /**
     * Parses a pushed message of the form sid:…sn:…sc:…st:…type:…[rm:…], builds a received
     * OutlineRecord, and either hands it to recieveNotice or stores it as a chat.
     */
    private void getRecieveMessage(String s) {
        final OutlineRecord chat = new OutlineRecord();
        chat.set_id("" + System.currentTimeMillis());
        // Example: "sid:12sn:T1sc:hi^pst:xtype:textrm:ab" gives rid "12", name "T1", content
        // "hi^p", type "text" and token "ab".
        chat.setRId(s.substring(4, s.indexOf("sn:")));
        chat.setRName(s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
        String content = s.substring(s.indexOf("sc:") + 3, s.indexOf("st:"));
        try {
            // Text after the first "^" becomes the image url; with the example above, content
            // "hi^p" is split into content "hi" and imgurl "p".
            if (content.contains("^")) {
                if (content.length() > content.indexOf("^")) {
                    chat.setContent(content.substring(0, content.indexOf("^")));
                    chat.setImgurl(content.substring(content.indexOf("^") + 1));
                }
            } else {
                chat.setContent(content);
                chat.setImgurl("");
            }
        } catch (Exception e) {

        }
        chat.setTime(System.currentTimeMillis());
        String type;
        // Without "rm:" the type runs to the end of the string; with it, the type stops just
        // before "rm:".
        if (s.contains("rm:")) {
            type = s.substring(s.indexOf("type:") + 5, s.indexOf("rm:"));
        } else {
            type = s.substring(s.indexOf("type:") + 5);
        }

        CalviBexApp temp = (CalviBexApp) getApplication();
        // Both the sender and owner ids of the stored record are set to the current user's uid, so
        // locally saved records are tied to the logged-in account.
        if (temp.getUid() != null ) {
            chat.setSId(temp.getUid());
            chat.setUid(temp.getUid());

        }
        chat.setSendOrRecieve(1);
        chat.setFlag(0);
        if (type.equals("text")) {
            chat.setType(TYPE_TEXT);
        }
        if (type.equals("record")) {
            chat.setType(TYPE_RECORD);
            // For voice records the stored content is rewritten as "duration,content", e.g.
            // duration 5 with content "a.amr" becomes "5,a.amr".
            int duration = PushUtil.getDuration(chat.getContent());
            chat.setContent(duration + "," + chat.getContent());
        }
        if (type.equals("image")) {
            chat.setType(TYPE_IMG);
        }
        String jiaohu = null;
        if (s.contains("rm:")) {
            jiaohu = s.substring(s.indexOf("rm:") + 3);
        }
        if (type.equals("notice")) {
            // 收到通知消息
            recieveNotice(chat, jiaohu);
        } else {
            // Appends to the sender's existing list, or starts a new one-element list for a first
            // message from that rid.
            if (outlist.get(chat.getRId()) != null) {
                outlist.get(chat.getRId()).add(chat);
            } else {
                ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
                chats.add(chat);
                outlist.put(chat.getRId(), chats);
            }
            if (chat.getType() == TYPE_IMG) {
                lastInfo = "图片";
            }
            if (chat.getType() == TYPE_RECORD) {
                lastInfo = "语音信息";
            }
            if (chat.getType() == TYPE_TEXT) {
                lastInfo = chat.getContent();
            }
            try {
                
                // The acknowledgement through getOrNo is inside the same try, so a DbException on
                // save means no acknowledgement is sent. RECIEVENEWMESSAGE is still posted.
                db.save(chat);
                String chatjiaohu = null;
                if (s.contains("rm:")) {
                    chatjiaohu = s.substring(s.indexOf("rm:") + 3);
                }
                getOrNo(chatjiaohu, s.substring(4, s.indexOf("sn:")),
                        s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
            } catch (DbException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(RECIEVENEWMESSAGE);
            // 收到聊天消息

        }
    }

    /**
     * Sends a reply to the sender over the shared socket. It carries the received rm token as its
     * content and is marked with the literal 1; recieveNotice sends the same shape marked with 2.
     */
    public void getOrNo(String jiaohu, String rid, String rn) {
        String senjiaohu = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:"
                + rid + "rn:" + rn + "c:" + jiaohu + "token:type:ran^dom"
                + 1 + "comid:" + 5;
        SocketThreadManager.sharedInstance().sendMsg(senjiaohu.getBytes(), handler);
    }

    /**
     * 收到通知消息
     * 
     * @param chat
     */
    private void recieveNotice(OutlineRecord chat, String jiaohu) {
        // Copies the parsed chat fields into a ChatKeng marked unread and typed "notice", then
        // saves it.
        lastInfo = "通知";
        // 把数据保存到本地数据库
        ChatKeng notice = new ChatKeng();
        notice.setId(System.currentTimeMillis() + "");
        notice.setSendid(chat.getRId());
        notice.setSendname(chat.getRName());
        notice.setSendtime(chat.getTime() + "");
        notice.setScontent(chat.getContent());
        notice.setType("notice");
        notice.setReadFlag(0);
        notice.setUid(app.getUid());
        notice.setImageurl(chat.getImgurl());
        // The reply goes out only when the message carried an "rm:" token.
        if (jiaohu != null) {
            String senjiaohu = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:"
                    + chat.getRId() + "rn:" + chat.getRName() + "c:" + jiaohu + "token:type:ran^dom"
                    + 2 + "comid:" + 5;
            SocketThreadManager.sharedInstance().sendMsg(senjiaohu.getBytes(), handler);
        }
        try {
            db.save(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A notice without an "rm:" token is saved but raises no UI broadcast.
        if (!TextUtils.isEmpty(jiaohu)) {
            handler.sendEmptyMessage(RECIEVENOTICE);
        }
    }

    /**
     * Sets up shared prefs, the database, socket initialisation on a worker thread, the "BC"
     * receiver and the pull timers. onDestroy cancels all three timers, so pullOutLine must have
     * run here first.
     */
    @Override
    public void onCreate() {
        heartTimer = new Timer();
        preferences = this.getSharedPreferences("Exit", MODE_PRIVATE);
        app = (CalviBexApp) getApplication();
        if (app.db == null) {
            db = app.createDbUtil();
        }
        db = app.db;
        // NetManager and SocketThreadManager are initialised off the main thread, so any network
        // work they do at startup does not block service creation.
        new Thread() {
            public void run() {
                NetManager.instance().init(
                        BackgroundServices.this.getApplicationContext());
                SocketThreadManager.sharedInstance();
                super.run();
            };
        }.start();
        // 注册广播
        IntentFilter requestFilter = new IntentFilter();
        requestFilter.addAction("BC");
        registerReceiver(receiver, requestFilter);
        context = getApplicationContext();
        // 创建离线消息暂存仓库
        outlist = new HashMap<String, ArrayList<OutlineRecord>>();
        // 建表并启动定时拉取通知和动态
        pullOutLine();
        // Read after the receiver is registered, so number is null until this line runs.
        number = CalviBexApp.loginsign;
        super.onCreate();
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 下次不自动登录
    private void unLogin() {
        // Clears the saved password and auto-login flag; commit writes synchronously before the
        // login screen is started.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(
                "LoginActivity", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("pwd", "");
        edit.putBoolean("autoLoginSuccess", false);
        edit.commit();
    }

    // 显示警告框
    private void showDialog() {
        // Uses the application context, so the system-alert window type is what lets the dialog
        // appear outside any activity.
        AlertDialog.Builder diaologBuilder = new AlertDialog.Builder(getApplicationContext());
        diaologBuilder.setTitle("提醒：");
        diaologBuilder.setMessage("您的帐号在其他机器登录，已被迫下线!");
        diaologBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unLogin();
                stopActivity();
            }
        });
        dialog = diaologBuilder.create();
        // 将dialog设置为系统dialog，确保在任意界面都可以显示
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    // 停止所有的Actvity
    private void stopActivity() {
        // Clears the cached teachers and classes, opens LoginActivity in a new task (required when
        // starting from a service context), then broadcasts "unlogin" for open activities to react
        // to.
        dialog.dismiss();
        CalviBexApp app = (CalviBexApp) getApplication();
        app.setTeachers(null);
        app.setClasses(null);
        Intent back = new Intent(BackgroundServices.this, LoginActivity.class);
        back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(back);
        // 清空所有Activity
        Intent intent = new Intent("unlogin");
        sendBroadcast(intent);
    }

    /**
     * Each start with a known uid and name schedules another heartbeat task on the same
     * heartTimer, so repeated starts add further repeating tasks.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (app.getUid() != null) {
            if (app.getUname() != null) {
                new Thread() {
                    public void run() {
                        sendHeartPackage();
                        super.run();
                    }

                }.start();
            }

        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    /**
     * Builds a notification with no rid or name, so a chat notification falls back to
     * WelcomeActivity.
     */
    public void createInform(int type) {
        createInform(null, null, type);
    }

    /**
     * Chat notifications open the sender's ChatActivity only when this is not the first login and
     * both rid and name are given; notice notifications open NoticeActivity.
     */
    @SuppressLint("NewApi")
    public void createInform(String rid, String rn, int inform) {
        Intent intent = new Intent();
        if (inform == NOTIFY_CHAT) {
            if (!CalviBexApp.isFirstLogin) {
                if (rid != null && rn != null) {
                    intent.setClass(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("rid", rid);
                    intent.putExtra("rn", rn);
                } else {
                    intent.setClass(getApplicationContext(), WelcomeActivity.class);
                }
            } else {
                intent.setClass(getApplicationContext(), WelcomeActivity.class);
            }
        }
        if (inform == NOTIFY_NOTICE) {
            intent.setClass(getApplicationContext(), NoticeActivity.class);
        }

        if (inform == NOTIFY_NOTICE) {
            intent.setClass(getApplicationContext(), NoticeActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                Notification.FLAG_INSISTENT);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentInfo("补充内容");
        builder.setContentText("主内容区");
        builder.setContentTitle("新消息");
        builder.setSmallIcon(R.drawable.push);
        builder.setTicker("新消息");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Sound and vibration default to on unless the "settings" prefs turn "issound" or
        // "isshake" off.
        SharedPreferences perferences = getSharedPreferences("settings", MODE_PRIVATE);
        if (perferences.getBoolean("issound", true)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (perferences.getBoolean("isshake", true)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        notification.icon = R.drawable.ic_launcher;
        if (inform == NOTIFY_CHAT) {
            notification.tickerText = "一条新消息";
        }
        if (inform == NOTIFY_NOTICE) {
            notification.tickerText = "您收到一条通知";
        }
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Cancels every timer; pullNoticeTimer and pullDynamicTimer exist only once pullOutLine has
     * run in onCreate.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        heartTimer.cancel();
        pullNoticeTimer.cancel();
        pullDynamicTimer.cancel();
        super.onDestroy();
    }

    /**
     * Makes sure both tables exist before any saves, then starts the polling timers, which read
     * credentials from the app object on every run.
     */
    private void pullOutLine() {
        try {
            db.createTableIfNotExist(OutlineRecord.class);
            db.createTableIfNotExist(ChatKeng.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        pullNoticeTimer = new Timer();
        TimerTask PullNoticeTask = new TimerTask() {

            @Override
            public void run() {
                // The sync value is "comid|password", rebuilt on each tick so later credential
                // changes are picked up.
                String synnum = app.getComid() + "|"
                        + app.getPassword();
                PushUtil.getNotices(app.getComid(), app.getUid(), app.getClassid(), handler, db, app, synnum);
                PushUtil.getCardNotices(app.getComid(), app.getUid(), app.getClassid(), handler, db, app, synnum);
            }
        };
        // First pull after 1 second, then every 30 seconds; notices and card notices share one
        // timer.
        pullNoticeTimer.schedule(PullNoticeTask, 1000, 30 * 1000);

        pullDynamicTimer = new Timer();
        TimerTask PullDynamicTask = new TimerTask() {

            @Override
            public void run() {

                String synnum = app.getComid() + "|"
                        + app.getPassword();
                PushUtil.getDynamic(app.getUid(), handler, synnum);
            }
        };

        // Dynamics are pulled after 1 second, then every 600,000 ms (10 minutes).
        pullDynamicTimer.schedule(PullDynamicTask, 1 * 1000, 60 * 10 * 1000);
    }

    // 发送心跳包
    private void sendHeartPackage() {
        // The heartbeat is addressed to rid 110 and carries this login's number after "exit|"; the
        // receiver ignores the matching "exit:"+number reply.
        TimerTask sendHeartTask = new TimerTask() {

            @Override
            public void run() {
                String login = "sid:" + app.getUid() + "sn:"
                        + app.getUname()
                        + "rid:110rn:服务器c:ex^ittoken:type:exit|" + number + "comid:" + app.getComid();
                SocketThreadManager.sharedInstance().sendMsg(login.getBytes(), handler);
            }
        };

        // Runs after 1 second and then every 10 seconds, on the timer's own thread rather than the
        // main thread.
        heartTimer.schedule(sendHeartTask, 1000, 10 * 1000);
    }

    // 动态获得聊天条目最后一条信息
    private void setLastInfo(final OutlineRecord record) {
        // Types outside the three known values leave lastInfo unchanged.
        switch (record.getType()) {
        case TYPE_TEXT:
            lastInfo = record.getContent();
            break;
        case TYPE_IMG:
            lastInfo = "图片";
            break;
        case TYPE_RECORD:
            lastInfo = "录音";
            break;
        }
    }

    // 判断桌面和应用程序是否处于交互状态
    // true表示处于顶端
    private boolean isTopActivity(String packageName) {
        // Returns true only when some running process named after the package has foreground
        // importance; an empty process list gives false.
        boolean isTopActivity = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list.size() == 0)
            return isTopActivity;
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                isTopActivity = true;
                break;
            }
        }
        return isTopActivity;
    }
}
