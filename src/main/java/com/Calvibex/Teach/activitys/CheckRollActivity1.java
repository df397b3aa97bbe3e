/*
 * Shows pupils' arrival and departure attendance, grouped by class, and uploads pending records.
 * The two class lists come from the application object: a one-second timer reloads them and posts
 * UPLOAING, and the handler then builds both adapters over the shared group-name list and stops
 * the timer once arrival data exists. The radio group chooses which adapter the list shows, and
 * tapping a child opens an attendance screen for that pupil. The submit button posts each pending
 * Student from the application; every HTTP callback posts a message whose handler case updates the
 * dialog and rewrites the application's pending list.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.Student;
import com.Calvibex.Teach.adapter.NewCheckInAdapter;
import com.Calvibex.Teach.adapter.NewCheckOutAdapter;
import com.Calvibex.Teach.customer.PinnedHeaderExpandableListView;
import com.Calvibex.Teach.entrys.ClassmateKaoqin;
import com.Calvibex.Teach.entrys.MultipleClassEntryCheck;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckRollActivity1 extends Activity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ExpandableListView.OnChildClickListener {
	/**
	 * Students whose POST failed, appended in onFailure and never cleared here, so it can still
	 * hold failures from an earlier submit.
	 */
	private List<Student> faillist = new ArrayList<Student>();
	/**
	 * Message codes for the handler: success and fail come from HTTP callbacks, UPLOADDOWN from
	 * the delay thread in send, UPLOAING from the timer task.
	 */
	private static final int UPLOADSUCCESS = 0x0001;
	private static final int UPLOADFAIL = 0x0002;

	private static final int UPLOADDOWN = 0x0003;
	private List<Student> studentList;
	private static final int UPLOAING = 0x0011;

	/**
	 * send picks the leave endpoint for a Student with non-null content and the attendance
	 * endpoint otherwise.
	 */
	private static final String InsertBabyKaoQin = "http://service.example/LBBService.asmx/InsertBabyKaoQin1",
			InsertBabyLeave = "http://service.example/LBBService.asmx/InsertBabyLeave1";

	private PinnedHeaderExpandableListView lvCheckRoll;// 分组列表View
	private RadioGroup rgGroup;// 切换组
	private NewCheckInAdapter checkInAdapter;// 入园适配器对象
	private RadioButton rbInButton, rbOutButton;// 入园、离园切换按钮
	private NewCheckOutAdapter checkOutAdapter;// 离园适配器对象

	private Context mContext = this;
	private CalviBexApp app;

	private ImageView roll_call, leave;
	/**
	 * Set to true by leave() and checked by roll(), so each handler only acts from the opposite
	 * state.
	 */
	private boolean changeState = false;
	private LinearLayout qiehuan;
	private Dialog progressDialog;
	private Timer chatTimer;
	private TextView tip;
	private ProgressBar customerdialog_pb;
	private LinearLayout bar;// 进度条布局

	private ArrayList<String> failList = new ArrayList<String>();

	// 定时读取考勤数据的任务
	private TimerTask PullOutLineRecordTask;
	/** 入园数据 */
	private ArrayList<MultipleClassEntryCheck> inClasses = new ArrayList<MultipleClassEntryCheck>();
	/** 离园数据 */
	private ArrayList<MultipleClassEntryCheck> outClasses = new ArrayList<MultipleClassEntryCheck>();
	/** 所有班级数据 */
	private ArrayList<ClassmateKaoqin> classmates;
	/** 分组显示的班级名称 */
	private ArrayList<String> group;

	/**
	 * Read from preferences in initView with default 1 and written back in onPause.
	 */
	private int state;
	/** 入园、离园数据集合 */
	private List<MultipleClassEntryCheck> checkrolllist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_checkroll);
		qiehuan = (LinearLayout) findViewById(R.id.qiehuan);
		roll_call = (ImageView) findViewById(R.id.roll_call);
		leave = (ImageView) findViewById(R.id.leave);
		bar = (LinearLayout) findViewById(R.id.checkprogressBar);
		qiehuan.setVisibility(View.VISIBLE);
		app = (CalviBexApp) getApplication();
		group = new ArrayList<String>();
		initView();
		bar.setVisibility(View.VISIBLE);
		lvCheckRoll.setVisibility(View.GONE);
		setDate();
		lvCheckRoll.setOnChildClickListener(this);
		// The checked-change listener set in initView reads these buttons, so they are looked up
		// before the user can change the radio group.
		rbInButton=(RadioButton) findViewById(R.id.rb_in);
		rbOutButton=(RadioButton) findViewById(R.id.rb_out);
		checkrolllist = null;
		// Points at the list inClasses holds now; setDate may later reassign inClasses, and only
		// the UPLOAING case repoints this field.
		checkrolllist = inClasses;
		chatTimer = new Timer();
		// The task runs on the timer thread, so it only reloads the data and leaves all view work
		// to the handler through UPLOAING.
		PullOutLineRecordTask = new TimerTask() {
			@Override
			public void run() {
				setDate();
				handler.sendEmptyMessage(UPLOAING);
			}
		};
		// First run after 1 s, then every 1 s until the handler cancels the timer once arrival
		// data is non-empty.
		chatTimer.schedule(PullOutLineRecordTask, 1000, 1000);
	}

	// 读取入园、离园数据
	public void setDate() {
		if (app.getCheckClasses() != null) {
			classmates = new ArrayList<ClassmateKaoqin>();
			for (MultipleClassEntryCheck multipleClassEntry : app
					.getCheckClasses()) {
				// Sorting happens in place on the application's own lists, which the adapters also
				// hold.
				sortList(multipleClassEntry.getBaby());
			}

			for (MultipleClassEntryCheck multipleClassEntry : app
					.getCheckClasses()) {
				for (ClassmateKaoqin classmate : multipleClassEntry.getBaby()) {
					classmates.add(classmate);
				}
			}
			inClasses = app.getCheckClasses();
		} else {
			classmates = new ArrayList<ClassmateKaoqin>();
		}
		if (app.getCheckClasses2() != null) {
			classmates = new ArrayList<ClassmateKaoqin>();
			for (MultipleClassEntryCheck multipleClassEntry : app
					.getCheckClasses2()) {
				sortList(multipleClassEntry.getBaby());
			}
			for (MultipleClassEntryCheck multipleClassEntry : app
					.getCheckClasses2()) {
				for (ClassmateKaoqin classmate : multipleClassEntry.getBaby()) {
					classmates.add(classmate);
				}
			}
			outClasses = app.getCheckClasses2();
		} else {
			classmates = new ArrayList<ClassmateKaoqin>();
		}
	}

	// 点击布局切换
	public void roll(View view) {
		if (changeState == true) {
			leave.setBackgroundResource(R.drawable.leave);
			roll_call.setBackgroundResource(R.drawable.roll_callpress);
			// 将布局变回开始布局
			changeState = false;
		}
	}

	public void leave(View view) {
		if (changeState == false) {
			leave.setBackgroundResource(R.drawable.leave_press);
			roll_call.setBackgroundResource(R.drawable.roll_call);
			Intent intent = new Intent(CheckRollActivity1.this,
					LeaveActivity.class);
			startActivity(intent);
			changeState = true;
			finish();
		}
	}

	/**
	 * Stores state under "state" in the "CheckRoll" preferences, the same key initView reads.
	 */
	private void writepreference() {
		SharedPreferences preferences = getSharedPreferences("CheckRoll",
				MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("state", state);
		editor.commit();
	}

	/**
	 * Builds an adapter only when none exists yet, so adapters created by the handler are kept. On
	 * the first resume, group may still be empty.
	 */
	@Override
	protected void onResume() {
		if (rbInButton.isChecked() && inClasses != null) {
			if (checkInAdapter == null) {
				checkInAdapter = new NewCheckInAdapter(mContext, inClasses,
						group);
				lvCheckRoll.setAdapter(checkInAdapter);
			}
		} else if (rbOutButton.isChecked() && outClasses != null) {
			if (checkOutAdapter == null) {
				checkOutAdapter = new NewCheckOutAdapter(mContext, outClasses,
						group);
				lvCheckRoll.setAdapter(checkOutAdapter);
			}
		}
		lvCheckRoll.setOnItemClickListener(this);
		super.onResume();
	}

	protected void initView() {
		lvCheckRoll = (PinnedHeaderExpandableListView) findViewById(R.id.listview);
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);
		rgGroup.setOnCheckedChangeListener(this);
		SharedPreferences preferences = getSharedPreferences("CheckRoll",
				MODE_PRIVATE);
		state = preferences.getInt("state", 1);
	}

	/***
	 * 点击提交更新内容
	 */
	public void send(View v) {
		try {
			List<MultipleClassEntryCheck> checkrolllist;
			if (rbInButton.isChecked()) {
				checkrolllist = inClasses;
			} else if (rbOutButton.isChecked()) {
				checkrolllist = outClasses;
			}
			progressDialog = new Dialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setCancelable(false);// 设置返回键不可取消
			progressDialog.setCanceledOnTouchOutside(true);
			View view = View.inflate(this, R.layout.customerdialogcheckroll,
					null);
			tip = (TextView) view.findViewById(R.id.customerdialog_tv);
			customerdialog_pb = (ProgressBar) view
					.findViewById(R.id.customerdialog_pb);
			progressDialog.setContentView(view);
			progressDialog.show();
			studentList = app.getStudentList();
			if (studentList != null && studentList.size() != 0) {
				// Requests complete in any order, and each posts its own handler message, so the
				// dialog text shows whichever callback arrived last.
				for (int i = 0; i < studentList.size(); i++) {
					// 返回时间格式 ： 2012-10-03
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					// 获取当前系统时间
					java.util.Date curDate = new Date(System.currentTimeMillis());
					// The current date formatted as yyyy-MM-dd, for example 2012-10-03, is used as
					// both start and end of a leave record.
					String str = formatter.format(curDate);
					RequestParams params = new RequestParams();
					params.addBodyParameter("bid", studentList.get(i).getBid());
					params.addBodyParameter("bname", studentList.get(i)
							.getBname());
					params.addBodyParameter("comid", app.getComid());
					// synnum is comid and password joined by "|".
					params.addBodyParameter("synnum", app.getComid() + "|"
							+ app.getPassword());
					params.addBodyParameter("classid", studentList.get(i)
							.getClassid());
					String type = studentList.get(i).getType();
					// 判断请假信息
					if (studentList.get(i).getContent() != null) {
						params.addBodyParameter("content", studentList.get(i)
								.getContent());
						params.addBodyParameter("starttime", str);
						params.addBodyParameter("endtime", str);
						// 执行请假信息提交
						sendKaoQing(studentList.get(i), params, InsertBabyLeave);
					} else {
						params.addBodyParameter("classname", studentList.get(i)
								.getClassname());
						// "am" labels arrival and "pm" departure; any other type sends no type
						// parameter and leaves the tip text unchanged.
						if (type.equals("am")) {
							params.addBodyParameter("type", "am");
							tip.setText("入园数据提交中······");
						}
						if (type.equals("pm")) {
							params.addBodyParameter("type", "pm");
							tip.setText("离园数据提交中······");
						}
						// 执行打卡信息提交
						sendKaoQing(studentList.get(i), params,
								InsertBabyKaoQin);
					}
				}
			} else {
				// With nothing pending, the message stays up for 1 s and then UPLOADDOWN closes
				// the dialog.
				tip.setText("没有上传数据或者已提交过数据");
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
							handler.sendEmptyMessage(UPLOADDOWN);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<MultipleClassEntryCheck> checkrolllist;
		if (rbInButton.isChecked()) {
			checkrolllist = inClasses;
		} else {
			checkrolllist = outClasses;
		}
	}

	public void back(View v) {
		stopActivity1();
	}

	/**
	 * Finishes with a slide-out animation rather than the default transition.
	 */
	private void stopActivity1() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/**
	 * Hides the list behind the progress bar, then shows it again with the chosen adapter only if
	 * some class has a non-empty pupil list. Both cases test inClasses to decide this.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		List<MultipleClassEntryCheck> checkrolllist;
		if (rbInButton.isChecked()) {
			checkrolllist = inClasses;
		} else {
			checkrolllist = outClasses;
		}

		switch (checkedId) {
		case R.id.rb_in: {
			boolean isShow = false;
			lvCheckRoll.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
			if (inClasses != null) {
				for (int i = 0; i < inClasses.size(); i++) {
					if (!(inClasses.get(i) == null
							|| inClasses.get(i).getBaby() == null || inClasses
							.get(i).getBaby().size() == 0)) {
						isShow = true;
						break;
					}
				}
			}
			if (isShow == true) {
				lvCheckRoll.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				lvCheckRoll.setAdapter(checkInAdapter);
			}

			break;
		}
		case R.id.rb_out: {
			boolean isShow = false;
			lvCheckRoll.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
			if (inClasses != null) {
				for (int i = 0; i < inClasses.size(); i++) {
					if (!(inClasses.get(i) == null
							|| inClasses.get(i).getBaby() == null || inClasses
							.get(i).getBaby().size() == 0)) {
						isShow = true;
						break;
					}
				}
			}
			if (isShow == true) {
				lvCheckRoll.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				lvCheckRoll.setAdapter(checkOutAdapter);
			}

			break;
		}

		default:
			break;
		}

	}

	/**
	 * Created on the main thread in the field initializer, so its cases can update views posted
	 * from timer, worker and callback threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clearing studentList and storing it back in the application means a later submit
			// finds nothing pending and takes the empty branch of send.
			case UPLOADSUCCESS:
				tip.setText("数据上传完成");
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
							// The dialog stays for 2 s so the completion text can be read.
							progressDialog.dismiss();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				studentList.clear();
				app.setStudentList(studentList);
				break;
			case UPLOADFAIL:
				// Lists the failed names and makes faillist the new pending list, so the next
				// submit resends only those students.
				String filename = getFailname();
				customerdialog_pb.setVisibility(View.GONE);
				tip.setText(filename);
				studentList.clear();
				studentList.addAll(faillist);
				app.setStudentList(studentList);
				break;
			// Closes the dialog and refreshes the arrival adapter only.
			case UPLOADDOWN:
				progressDialog.dismiss();
				checkInAdapter.notifyDataSetChanged();
				break;
			// Does nothing until arrival data is non-empty. Then it appends every class name to
			// group, so two classes add two names, and builds both adapters over that same group
			// list. After showing the matching adapter, it stops the timer so this setup runs
			// once.
			case UPLOAING:
				if (inClasses != null && inClasses.size() > 0) {
					for (MultipleClassEntryCheck classEntry : inClasses) {
						group.add(classEntry.getClassname());
					}
					checkrolllist = inClasses;
					checkInAdapter = new NewCheckInAdapter(
							CheckRollActivity1.this, inClasses, group);
					checkOutAdapter = new NewCheckOutAdapter(
							CheckRollActivity1.this, outClasses, group);
					bar.setVisibility(View.GONE);
					lvCheckRoll.setVisibility(View.VISIBLE);

					if (rbInButton.isChecked()) {// 更新数据
						lvCheckRoll.setAdapter(checkInAdapter);
					} else if (rbOutButton.isChecked()) {
						lvCheckRoll.setAdapter(checkOutAdapter);
					}

					// Cancelling both the timer and the task stops further UPLOAING posts.
					if (chatTimer != null) {
						chatTimer.cancel();
						chatTimer = null;
					}
					if (PullOutLineRecordTask != null) {
						PullOutLineRecordTask.cancel();
						PullOutLineRecordTask = null;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The student is captured as final so onFailure can record exactly which one failed.
	 */
	private void sendKaoQing(final Student student, RequestParams Params,
			String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, Params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						faillist.add(student);
						handler.sendEmptyMessage(UPLOADFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						handler.sendEmptyMessage(UPLOADSUCCESS);

					}
				});
	}

	/**
	 * Builds the prefix, then "A,B," for failures A and B; deleting the last character gives "A,B"
	 * before the retry hint. It is reached only after onFailure has added at least one student.
	 */
	private String getFailname() {
		StringBuffer failname = new StringBuffer();
		failname.append("上传失败的宝宝数据：");
		for (int i = 0; i < faillist.size(); i++) {
			failname.append(faillist.get(i).getBname() + ",");
		}
		failname.deleteCharAt(failname.length() - 1);
		failname.append(".请您检查网络后重新提交数据");
		return failname.toString();
	}

	public void getChechRoll(String jsonCheckRoll) {
	}

	@Override
	protected void onPause() {
		writepreference();
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer if it is still running, so the task stops posting after the activity
		// is gone.
		super.onDestroy();
		if (chatTimer != null) {
			chatTimer.cancel();
			chatTimer = null;
		}

	}

	/**
	 * Resolves the pupil from the list behind the visible adapter and passes its name, uid and
	 * image url to AttendanceActivity. Returning false leaves the click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		List<MultipleClassEntryCheck> checkrolllist;
		if (rbInButton.isChecked()) {
			checkrolllist = inClasses;
		} else {
			checkrolllist = outClasses;
		}

		Intent intent = new Intent();
		intent.setClass(this, AttendanceActivity.class);
		intent.putExtra("name", checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getBabyname());
		intent.putExtra("id", checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getUid());
		intent.putExtra("url", checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getImageurl());
		startActivity(intent);

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens TableActivity and consumes the key without finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(CheckRollActivity1.this, TableActivity.class);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 没有考勤日期的宝宝排在前面
	 */
	private void sortList(List<ClassmateKaoqin> list) {
		Collections.sort(list, new Comparator<ClassmateKaoqin>() {
			@Override
			public int compare(ClassmateKaoqin t1, ClassmateKaoqin t2) {
				if (TextUtils.isEmpty(t1.getDay())
						&& !TextUtils.isEmpty(t2.getDay())) {
					return -1;
				} else if (!TextUtils.isEmpty(t1.getDay())
						&& TextUtils.isEmpty(t2.getDay())) {
					return 1;
				}
				return 0;
			}
		});
	}

}
