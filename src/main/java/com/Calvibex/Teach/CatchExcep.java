/*
 * Application base that runs init as soon as the app is created. It leaves the activity container
 * to a subclass through three abstract methods: add, remove and finish all.
 */
package com.Calvibex.Teach;

import android.app.Activity;
import android.app.Application;

/**
 * Application 基类：启动时安装全局未捕获异常处理器（init），并管理打开的 Activity。
 * 具体实现在 CalviBexApp。
 */
public abstract class CatchExcep extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	/** 设置全局未捕获异常处理器 */
	public abstract void init();

	/** 添加Activity到容器中 */
	public abstract void addActivity(Activity activity);

	/** 从容器中移除Activity */
	public abstract void removeActivity(Activity activity);

	/** 遍历所有Activity并finish */
	public abstract void finishActivity();
}
