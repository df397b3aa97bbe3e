/*
 * Application object that starts the app's libraries and holds the logged-in user's state for the
 * life of the process. onCreate records itself in the static instance, sizes a bitmap LruCache at
 * an eighth of the heap, configures the image loader, creates the socket manager on a background
 * thread, checks the network, sets up the chat and red packet SDKs, and starts IMService. The user
 * fields and the class and teacher lists are plain get/set state, and setTeachers and setClasses
 * also raise loaded flags. Registered activities are finished by finishActivity, which then kills
 * the process.
 */
package com.Calvibex.Teach;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.LruCache;

import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.LeaderDirectoriesEntry;
import com.Calvibex.Teach.entrys.LeaderDirectoriesEntryDB;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.MultipleClassEntryCheck;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.exception.UncatchExceptionHandler;
import com.Calvibex.Teach.hyphenate.chatuidemo.DemoHelper;
import com.Calvibex.Teach.socket.NetManager;
import com.Calvibex.Teach.socket.SocketThreadManager;
import com.easemob.redpacketsdk.RedPacket;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.x;

public class CalviBexApp extends CatchExcep {
	public static final String GetVersion = "http://api.example/Service.asmx/GetVersion";
	/**
	 * Set in onCreate, so it is null until the application object has been created.
	 */
	public static CalviBexApp instance;
	/**
	 * This class only ever clears isConnet, in onCreate when no network is connected; it never
	 * sets it back to true.
	 */
	public static boolean isConnet = true, ischeckverson = true,
			isnofi = false, ispop = false, changeindext = false;
	public static String zhaostudent = "";

	public static int dynamicnum = 0, newdynamicnum = 0;

	public static boolean isFirstLogin;
	public static final String PATH = "mnt/sdcard/calvibex/img/portrait",
			PHOTOPATH = "mnt/sdcard/calvibex/img/photo",
			RECORDPATH = "mnt/sdcard/calvibex/record";
	private List<Student> studentList;
	private ArrayList<MultipleClassEntry> classes;
	private ArrayList<MultipleClassEntryCheck> checkClasses, checkClasses2;
	private int userflag;
	private String Uid, Uname, sex, comid, classid, password, synnum, popedom,
			ComName, imageUrl, photoPath, classname;
	private LruCache<String, Bitmap> mMemoryCache;
	private boolean outlain, outService, outService2;
	public static String loginsign = "";
	/**
	 * Activities registered through addActivity; finishActivity finishes each non-null one still
	 * in the list.
	 */
	private ArrayList<Activity> list = new ArrayList<Activity>();
	private ArrayList<Teacher> teachers;
	public static Context s_context;
	private int hWidth;
	public static int SOCKET_PORT2 = 3588;
	public static String SOCKET_SERVER = "203.0.113.10";
	public static Map<String, Bitmap> piclist = new HashMap<String, Bitmap>();
	public static int where = 0;
	public boolean initTeacherDate = false, initClassesDate = false;

	public static boolean gifRunning = true;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before onCreate, so classes in the secondary dex files can load when
		// onCreate starts the libraries.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		x.Ext.setDebug(false); // 是否输出debug日志
		instance = this;
		// 使用Bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// 科大讯飞语音开放平台
		SpeechUtility.createUtility(CalviBexApp.this, "appid=YOUR_IFLYTEK_APP_ID");

		// maxMemory() is in bytes, and dividing by 8 before the int cast keeps the result in range
		// for heaps up to 16 GiB. Example: a 256 MiB heap gives a budget of 33,554,432 bytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		s_context = getApplicationContext();
		// Use 1/8th of the available memory for this memory cache, measured in bytes.

		mMemoryCache = new LruCache<String, Bitmap>(maxMemory) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Returns bytes to match the byte budget above; without this override each entry
				// would count as 1, and the cache would hold that many bitmaps instead.
				return bitmap.getByteCount();

			}
		};
		// 初始化图片加载器
		initImageLoader(getApplicationContext());
		NetManager manager = NetManager.instance();
		// The socket manager is created off the main thread and nothing waits for it, so it may
		// still be starting when onCreate returns.
		new Thread() {
			public void run() {
				SocketThreadManager.sharedInstance();
			}
		}.start();
		// The network check below needs this init call to have been made with the application
		// context.
		manager.init(getApplicationContext());
		if (!manager.isNetworkConnected()) {
			isConnet = false;
		}
		// 初始化环信
		initEaseChat();

		// 启动乐贝后台服务IM
		startIMService();

		// 初始化IM的配置
		ImageLoaderUtil.initImageLoaderConfig(getApplicationContext());

		// 在后台通过这个监听，查看捕捉到的异常
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID_2", true);
	}


	/**
	 * Started with an explicit class intent, so only IMService is started.
	 */
	private void startIMService() {
		Intent intent = new Intent();
		intent.setClass(this, IMService.class);
		this.startService(intent);
	}

	public static CalviBexApp getInstance() {
		return instance;
	}

	// 乐贝接入环信
	private void initEaseChat() {
		// The chat helper and the red packet SDK both get this application object as their
		// context.
		DemoHelper.getInstance().init(CalviBexApp.this);
		// 初始化红包SDK，开启日志输出开关
		RedPacket.getInstance().initContext(CalviBexApp.this);
		RedPacket.getInstance().setDebugMode(true);
	}

	/**
	 * Returns early unless the current process name equals the package name, so the chat SDK is
	 * set up only in the main process and in no other process of the app.
	 */
	private void initEaseChat_bak() {
		EMOptions options = new EMOptions();
		options.setAcceptInvitationAlways(false);
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase(getApplicationContext()
						.getPackageName())) {
			return;
		}
		EMClient.getInstance().init(getApplicationContext(), options);
		EMClient.getInstance().setDebugMode(true);
		EaseUI.getInstance().init(getApplicationContext(), options);

		EaseUI easeUi = EaseUI.getInstance();
		easeUi.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {
				EaseUser user = new EaseUser(username);
				String name = "";
				String imageUrl = "";
				if (name.isEmpty()) {
					try {
						Teacher tea = CalviBexApp.this.db.findFirst(Selector
								.from(Teacher.class)
								.where("uid", "=", username));
						name = tea.getTruename();
						imageUrl = tea.getImageurl();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (name.isEmpty()) {
					try {
						Classmate cla = CalviBexApp.this.db.findFirst(Selector
								.from(Classmate.class)
								.where("uid", "=", username));
						name = cla.getBabyname();
						imageUrl = cla.getImageurl();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Example: username "t100" with no Teacher or Classmate row keeps name empty, so
				// the nickname becomes "t100" and the avatar stays empty.
				name = name.isEmpty() ? username : name;
				user.setNickname(name);
				user.setAvatar(imageUrl);
				return user;
			}
		});
	}

	/**
	 * Scans the running app processes for the given pid and returns that process's name, or null
	 * when no entry matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public boolean isOutlain() {
		return outlain;
	}

	public void setOutlain(boolean outlain) {
		this.outlain = outlain;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getPopedom() {
		return popedom;
	}

	public void setPopedom(String popedom) {
		this.popedom = popedom;
	}

	public String getComName() {
		return ComName;
	}

	public void setComName(String comName) {
		ComName = comName;
	}

	public boolean isOutService() {
		return outService;
	}

	public void setOutService(boolean outService) {
		this.outService = outService;
	}

	/** 设置全局未捕获异常处理器 */
	@Override
	public void init() {
		// Every thread's uncaught exceptions go to this handler from now on, unless a thread sets
		// its own handler.
		UncatchExceptionHandler catchExcep = new UncatchExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);

	}

	/** 从容器中移除Activity */
	@Override
	public void removeActivity(Activity activity) {
		list.remove(activity);
	}

	/** 添加Activity到容器中 */
	@Override
	public void addActivity(Activity activity) {
		list.add(activity);
	}

	@Override
	/** 遍历所有Activity并finish */
	public void finishActivity() {
		// The database is closed before the activities finish; killProcess then ends the whole
		// process, so no code after it runs.
		closeDbUtil();
		for (Activity activity : list) {
			if (activity != null)
				activity.finish();
		}
		// 将整个程序所有运行的东西全部都结束掉
		// 从操作系统中结束掉当前程序的进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 图片加载，初始化
	public static void initImageLoader(Context context) {
		// ImageLoaderConfiguration也提供了一个builder内部类来来构建这个配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 降低线程的优先级保证UI线程不受太大影响
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				// 将保存的时候的URI名称用MD5 加密
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).
				diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(
						QueueProcessingType.LIFO).writeDebugLogs() // Remove for
																	// releaseapp
				.build();
		// 全局初始化
		ImageLoader.getInstance().init(config);
	}

	/** 数据库工具类 */
	public DbUtils db;

	public DbUtils createDbUtil() {

		// Uses s_context, so it needs onCreate to have run first; the database name is fixed, so
		// every call opens the same database file.
		db = DbUtils.create(s_context, "lbb");
		return db;
	}

	public void closeDbUtil() {
		if (db != null) {
			db.close();
			// Clearing the field makes a second closeDbUtil call do nothing.
			db = null;
		}
	}

	public ArrayList<MultipleClassEntryCheck> getCheckClasses2() {
		return checkClasses2;
	}

	public void setCheckClasses2(
			ArrayList<MultipleClassEntryCheck> checkClasses2) {
		this.checkClasses2 = checkClasses2;
	}

	public ArrayList<MultipleClassEntryCheck> getCheckClasses() {
		return checkClasses;
	}

	public void setCheckClasses(
			ArrayList<MultipleClassEntryCheck> checkClasses) {
		this.checkClasses = checkClasses;
	}

	public String getSynnum() {
		return synnum;
	}

	public void setSynnum(String synnum) {
		this.synnum = synnum;
	}

	public ArrayList<Teacher> getTeachers() {
		return teachers;
	}

	public void setTeachers(ArrayList<Teacher> teachers) {
		this.teachers = teachers;
		// The flag goes true even when the list passed is null or empty, and this class never sets
		// it back to false.
		initTeacherDate = true;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ArrayList<MultipleClassEntry> getClasses() {
		return classes;
	}

	public void setClasses(ArrayList<MultipleClassEntry> classmates) {
		this.classes = classmates;
		// Same rule as initTeacherDate: any call sets the flag, whatever the list holds.
		initClassesDate = true;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getUname() {
		return Uname;
	}

	public void setUname(String uname) {
		Uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public int getUserflag() {
		return userflag;
	}

	public void setUserflag(int userflag) {
		this.userflag = userflag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns the shared cache itself, so entries put through it count against the one byte budget
	 * set in onCreate.
	 */
	public LruCache<String, Bitmap> getmMemoryCache() {
		return mMemoryCache;
	}

	public boolean isOutService2() {
		return outService2;
	}

	public void setOutService2(boolean outService2) {
		this.outService2 = outService2;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	private void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int gethWidth() {
		return hWidth;
	}

	public void sethWidth(int hWidth) {
		this.hWidth = hWidth;
	}

	public List<Student> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<Student> studentList) {
		this.studentList = studentList;
	}

	public List<LeaderDirectoriesEntry> LeaderDirectories = new ArrayList<LeaderDirectoriesEntry>();
	/**
	 * CopyOnWriteArrayList lets one thread iterate over a snapshot while another adds;
	 * LeaderDirectories above is a plain ArrayList with no such guarantee.
	 */
	public CopyOnWriteArrayList<LeaderDirectoriesEntryDB> LeaderDirectoriesDB = new CopyOnWriteArrayList<LeaderDirectoriesEntryDB>();

}
