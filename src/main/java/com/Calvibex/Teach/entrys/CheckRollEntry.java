/*
 * Adds the class id, the class name and an upload flag to a ClassmateKaoqin record.
 */
package com.Calvibex.Teach.entrys;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 旧版点名（CheckRollActivity，GetBabyKaoQinByDay1）的一行：一个宝宝和他的班级。
 * uploadCheckIn 记下这一行是否已经上传过。
 */
public class CheckRollEntry extends ClassmateKaoqin {

	private String classid;
	private String classname;
	private boolean uploadCheckIn;

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public boolean isUploadCheckIn() {
		return uploadCheckIn;
	}

	public void setUploadCheckIn(boolean uploadCheckIn) {
		this.uploadCheckIn = uploadCheckIn;
	}

	/** 记下现在的时间（时:分:秒）为打卡时间 */
	public void setDay() {
		// Writes only hours, minutes and seconds on a 24-hour clock, e.g. "08:05:30", into the
		// inherited day field. It replaces any earlier value, and the field is no longer empty
		// afterwards.
		setDay(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
}
