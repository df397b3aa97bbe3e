/*
 * Adds attendance state to a baby: clock time, leave reason, morning and afternoon values, and two
 * check flags.
 */
package com.Calvibex.Teach.entrys;

/**
 * 考勤名单里的宝宝（GetBabyKaoQinByDay0917 的 baby 里的一行：uid、babyname、imageurl 和下面两项）。
 * day 为空表示今天还没入园/离园，否则是打卡时间；content 为空表示没请假，否则是请假原因。
 * am、pm、checked、qingjiachecked 只在本地点名时用。
 */
public class ClassmateKaoqin extends Classmate {

	/**
	 * Starts as an empty string rather than null, so an emptiness check works on a record whose
	 * day was never set. Calling setDay(null) removes that guarantee.
	 */
	private String day = "";
	/**
	 * Same default as day: empty means no leave until a reason is set.
	 */
	private String content = "";
	private String am;
	private String pm;
	private boolean checked;
	private boolean qingjiachecked;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAm() {
		return am;
	}

	public void setAm(String am) {
		this.am = am;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isQingjiachecked() {
		return qingjiachecked;
	}

	public void setQingjiachecked(boolean qingjiachecked) {
		this.qingjiachecked = qingjiachecked;
	}
}
