/*
 * Shows the day's attendance roll for the teacher's classes in two tabs, arrival ("am") and
 * departure ("pm"), and uploads the marks the teacher sets. Each tab's list is fetched by POST on
 * first use, parsed from the JSON array in the response, and cached in mInCheckrolllist or
 * mOutCheckrolllist; an adapter is bound only if that tab is still selected when the response
 * arrives. send() posts every not-yet-uploaded entry that is marked present or on leave, one
 * request each, and the callbacks report back through the main-thread handler, which updates the
 * progress dialog and refreshes the list. The state value is read from preferences in initView and
 * written back on every pause.
 */
package com.Calvibex.Teach.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.CheckInAdapter;
import com.Calvibex.Teach.adapter.CheckOutAdapter;
import com.Calvibex.Teach.entrys.CheckRollEntry;
import com.Calvibex.Teach.entrys.ClassmateKaoqin;
import com.Calvibex.Teach.entrys.MultipleClassEntryCheck;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考勤点名
 */
public class CheckRollActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private ListView lvCheckRoll;
	private RadioGroup rgGroup;
	private CheckInAdapter checkInAdapter;
	private CheckOutAdapter checkOutAdapter;
	private RadioButton rbInButton;
	private RadioButton rbOutButton;
	/**
	 * Set only in onCreate, where it takes mInCheckrolllist; that is still null on a new instance,
	 * so the first "am" fetch always runs.
	 */
	private List<CheckRollEntry> checkrolllist;
	/**
	 * Arrival list cache; null means not loaded yet, and switching to the tab while it is null
	 * triggers a fetch.
	 */
	private List<CheckRollEntry> mInCheckrolllist;
	private List<CheckRollEntry> mOutCheckrolllist;
	private Dialog progressDialog;
	private TextView tip;
	private ProgressBar customerdialog_pb;
	/**
	 * Number of entries eligible for upload in the current send(); reset with the two counters
	 * below at the start of each send.
	 */
	private int uploadCount = 0;
	private int uploadSuccessCount = 0;
	private int uploadFailCount = 0;
	/**
	 * What codes for handler; worker threads and HTTP callbacks post these instead of touching the
	 * dialog directly.
	 */
	private static final int UPLOADSUCCESS = 1; // 上传成功
	private static final int UPLOADFAIL = 2; // 上传失败
	private static final int UPLOADDOWN = 3; // 上传完成
	/**
	 * Read with default 1 in initView and saved in onPause; no other code in this class changes
	 * it.
	 */
	private int state; // 入园/离园状态，保存在偏好设置中
	private static final String GetBabyKaoQinByDay0917 = "http://app.kindergarten.example/KidService.asmx/GetBabyKaoQinByDay0917";
	private static final String GetBabyKaoQinByDay1 = "http://app.kindergarten.example/KidService.asmx/GetBabyKaoQinByDay1";
	private static final String InsertBabyKaoQin = "http://app.kindergarten.example/KidService.asmx/InsertBabyKaoQin1";
	private static final String InsertBabyLeave = "http://app.kindergarten.example/KidService.asmx/InsertBabyLeave1";
	private Context mContext = this;
	private CalviBexApp app;
	private LinearLayout qiehuan;
	private ImageView roll_call,leave; 
	private LinearLayout bar;
	private boolean changeState = false;  // false为点名，true为请假
	private ArrayList<String> group;
	private ArrayList<ClassmateKaoqin> classmates;
	/**
	 * Starts empty so the loops in onCreate run zero times when the application holds no check
	 * classes.
	 */
	private ArrayList<MultipleClassEntryCheck> classes = new ArrayList<MultipleClassEntryCheck>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_checkroll);
		qiehuan = (LinearLayout) findViewById(R.id.qiehuan);
		roll_call = (ImageView) findViewById(R.id.roll_call);
		leave = (ImageView) findViewById(R.id.leave);
		bar = (LinearLayout) findViewById(R.id.progressBar);
		qiehuan.setVisibility(View.VISIBLE);
		app = (CalviBexApp) getApplication();
		group = new ArrayList<String>();
		// Flattens the babies of every class into classmates and collects each class name into
		// group.
		if (app.getCheckClasses() != null) {
			classmates = new ArrayList<ClassmateKaoqin>();
			for (MultipleClassEntryCheck multipleClassEntry : app.getCheckClasses()) {
				for (ClassmateKaoqin classmate : multipleClassEntry.getBaby()) {
					classmates.add(classmate);
				}
			}
			classes = app.getCheckClasses();
		} else {
			classmates = new ArrayList<ClassmateKaoqin>();
		}
		for (MultipleClassEntryCheck classEntry : classes) {
			group.add(classEntry.getClassname());
			if (!classEntry.getBaby().isEmpty()) {
				Log.i("TAG", classEntry.getBaby().get(0).getBabyname() + "班级米坛子" + classEntry.getClassname());
			}
		}
		for (int i=0; i<classes.size(); i++) {
			if (!classes.get(i).getBaby().isEmpty()) {
				Log.i("TAG", classes.get(i).getBaby().get(0).getBabyname());
			}
		}
		// Must run before the branch below, because it looks up lvCheckRoll, which that branch
		// uses.
		initView();
		rbInButton = (RadioButton) findViewById(R.id.rb_in);
		rbOutButton = (RadioButton) findViewById(R.id.rb_out);
		checkrolllist = null;
		checkrolllist = mInCheckrolllist;
		// Because the cache is null on a fresh start, this takes the else path: the list is hidden
		// behind the progress bar until the "am" fetch answers.
		if(checkrolllist !=null){
		    lvCheckRoll.setAdapter(checkInAdapter);
            checkInAdapter.notifyDataSetChanged();
		}else{
		    lvCheckRoll.setVisibility(View.GONE);
		    bar.setVisibility(View.VISIBLE);
		    getChechRoll("am");
		}
		
	}
	public void roll(View view) {
		// Only acts in leave mode; it restores the roll-call icons and returns to roll-call mode.
		if (changeState) { 
			leave.setBackgroundResource(R.drawable.leave);
			roll_call.setBackgroundResource(R.drawable.roll_callpress);
			changeState = false;
		}
	}
	
	
	public void leave(View view) {
		// Opens LeaveActivity and finishes this screen, so the true value of changeState lasts
		// only until the finish.
		if (!changeState) {
			leave.setBackgroundResource(R.drawable.leave_press);
			roll_call.setBackgroundResource(R.drawable.roll_call);
			Intent intent = new Intent(this,LeaveActivity.class);
			startActivity(intent);
			changeState = true;
			finish();
		}
	}

	/**
     * 保存状态
     */
    private void writepreference() {
        // Stores state under key "state" in the "CheckRoll" preferences file that initView reads;
        // commit writes synchronously.
        SharedPreferences preferences =CheckRollActivity.this.getSharedPreferences("CheckRoll", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("state", state);
        editor.commit();
    }
	
	@Override
	protected void onResume() {
		// On the first resume after onCreate both caches are still null, so nothing is bound here;
		// binding happens in the fetch callbacks. Later resumes create an adapter only if the list
		// is loaded and none exists.
		if (rbInButton.isChecked() && mInCheckrolllist != null) {
			if (checkInAdapter == null) {
				checkInAdapter = new CheckInAdapter(mContext, mInCheckrolllist);
				lvCheckRoll.setAdapter(checkInAdapter);
			}
		} else if (rbOutButton.isChecked() && mOutCheckrolllist != null) {
			if (checkOutAdapter == null) {
				checkOutAdapter = new CheckOutAdapter(mContext, mOutCheckrolllist);
				lvCheckRoll.setAdapter(checkOutAdapter);
			}
		}

		lvCheckRoll.setOnItemClickListener(this);

		super.onResume();
	}

	@Override
	protected void initView() {
		lvCheckRoll = (ListView) findViewById(R.id.listview);
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);
		rgGroup.setOnCheckedChangeListener(this);
		SharedPreferences sharedPreferences = CheckRollActivity.this.getSharedPreferences("CheckRoll", Context.MODE_PRIVATE);
		// Falls back to 1 when nothing has been saved yet.
		state = sharedPreferences.getInt("state", 1);
		super.initView();
	}

	@Override
	public void send(View v) {
		// The selected tab decides both the list to upload and the request type sent for present
		// entries.
		boolean amIn = false;
		boolean pmOut = false;
		List<CheckRollEntry> checkrolllist = null;
		if (rbInButton.isChecked()) {
			checkrolllist = mInCheckrolllist;
			amIn = true;
		} else {
			checkrolllist = mOutCheckrolllist;
			pmOut = true;
		}

		uploadCount = 0;
		uploadSuccessCount = 0;
		uploadFailCount = 0;

		progressDialog = new Dialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setCancelable(false);
		// Back cannot dismiss the dialog, but a touch outside it can.
		progressDialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(this, R.layout.customerdialogcheckroll, null);
		tip = (TextView) view.findViewById(R.id.customerdialog_tv);
		customerdialog_pb = (ProgressBar) view.findViewById(R.id.customerdialog_pb);
		progressDialog.setContentView(view);
		progressDialog.show();
		failList.clear();

		if (checkrolllist != null) {
			for (int i = 0; i < checkrolllist.size(); i++) {
				// Eligible means not yet uploaded and marked present or on leave. Example: three
				// entries, one already uploaded, one checked, one unmarked, gives uploadCount 1.
				if (!checkrolllist.get(i).isUploadCheckIn() && (checkrolllist.get(i).isChecked() || checkrolllist.get(i).isQingjiachecked())) {
					uploadCount++;
				}
			}
		}
		if (uploadCount == 0) {
			tip.setText("没有上传数据或者已提交过数据");
			// With nothing to send, the tip stays up for one second and then UPLOADDOWN closes the
			// dialog on the main thread.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
						handler.sendEmptyMessage(UPLOADDOWN);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}.start();

		}
		try {

			if (checkrolllist != null) {
				for (int i = 0; i < checkrolllist.size(); i++) {

					if (!checkrolllist.get(i).isUploadCheckIn()) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date curDate = new Date(System.currentTimeMillis());
						// Today's date as yyyy-MM-dd is used below as both start and end time, so
						// a leave covers only today.
						String str = formatter.format(curDate);
						RequestParams params = new RequestParams();
						params.addBodyParameter("bid", checkrolllist.get(i).getUid());
						params.addBodyParameter("bname", checkrolllist.get(i).getBabyname());
						params.addBodyParameter("comid", app.getComid());
						// The sync token is the company id and password joined by "|".
						params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
						if (checkrolllist.get(i).isChecked()) {
							params.addBodyParameter("classid", checkrolllist.get(i).getClassid());
							params.addBodyParameter("classname", checkrolllist.get(i).getClassname());
							
							String am = checkrolllist.get(i).getAm();
							String pm = checkrolllist.get(i).getPm();
							// The type field is added only when the entry carries the matching am
							// or pm value; otherwise the request goes without it.
							if (amIn && am != null) {
								params.addBodyParameter("type", "am");
								tip.setText("入园数据提交中······");
							}
							if (pmOut && pm != null) {
								params.addBodyParameter("type", "pm");
								tip.setText("离园数据提交中······");
							}
							// The index i lets the callback flag the same entry as uploaded or
							// failed.
							sendKaoQing(i, params, InsertBabyKaoQin);
						}

						// The same params object is reused, so when both flags are set the leave
						// request also carries the fields added for the roll-call request.
						if (checkrolllist.get(i).isQingjiachecked()) {
							params.addBodyParameter("content", checkrolllist.get(i).getContent());
							params.addBodyParameter("classid", checkrolllist.get(i).getClassid());
							params.addBodyParameter("starttime", str);
							params.addBodyParameter("endtime", str);
							sendKaoQing(i, params, InsertBabyLeave);
						}

					}

				}
			}

		} catch (Exception e) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Uses the list of the active tab, so position matches the rows currently shown.
		List<CheckRollEntry> checkrolllist = null;
		if (rbInButton.isChecked()) {
			checkrolllist = mInCheckrolllist;
		} else {
			checkrolllist = mOutCheckrolllist;
		}
		Intent intent = new Intent();
		intent.setClass(this, AttendanceActivity.class);
		intent.putExtra("name", checkrolllist.get(position).getBabyname());
		intent.putExtra("id", checkrolllist.get(position).getUid());
		intent.putExtra("url", checkrolllist.get(position).getImageurl());
		// AttendanceActivity receives the tapped baby's name, uid and image URL.
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		List<CheckRollEntry> checkrolllist = null;
		// RadioGroup calls this after the new button is checked, so this picks the list of the
		// newly selected tab.
		if (rbInButton.isChecked()) {
			checkrolllist = mInCheckrolllist;
		} else {
			checkrolllist = mOutCheckrolllist;
		}
		switch (checkedId) {
		case R.id.rb_in:
		    // The progress bar shows first and is replaced by the list only if the tab's data is
		    // already cached; otherwise the fetch callback swaps them back.
		    lvCheckRoll.setVisibility(View.GONE);
		    bar.setVisibility(View.VISIBLE);
			if (checkrolllist != null) {
			    lvCheckRoll.setVisibility(View.VISIBLE);
			    bar.setVisibility(View.GONE);
				lvCheckRoll.setAdapter(checkInAdapter);
			}else{
			    getChechRoll("am");
			}
			
			break;
		case R.id.rb_out:
		    lvCheckRoll.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
			if (checkrolllist != null) {
			    lvCheckRoll.setVisibility(View.VISIBLE);
	            bar.setVisibility(View.GONE);
				lvCheckRoll.setAdapter(checkOutAdapter);
			}else{
			    getChechRoll("pm");
			}
			
			break;
		}
	}

	/**
	 * 提交考勤信息
	 */
    private void sendKaoQing(final int position, RequestParams params, String url) {

		List<CheckRollEntry> checkrolllist = null;
		if (rbInButton.isChecked()) {
			checkrolllist = mInCheckrolllist;
		} else {
			checkrolllist = mOutCheckrolllist;
		}

		HttpUtils utils = new HttpUtils();
		// Captures the list chosen when the request starts, so a tab switch during the upload
		// still flags the right entry at position.
		final List<CheckRollEntry> checkrolllist1 = checkrolllist;

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {

				uploadFailCount++;
				// Leaving the flag false makes the entry eligible again on the next send().
				checkrolllist1.get(position).setUploadCheckIn(false);
				handler.sendEmptyMessage(UPLOADFAIL);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				uploadSuccessCount++;
				// Marking it uploaded means later sends skip this entry.
				checkrolllist1.get(position).setUploadCheckIn(true);

				handler.sendEmptyMessage(UPLOADSUCCESS);
			}
		});
	}

	/**
	 * Shows either a completion message or the failed names, then after one second posts
	 * UPLOADDOWN to close the dialog and refresh the list.
	 */
	private void uploadDown() {
		if (failList.size() <= 0) {
			tip.setText("数据上传完成");
		} else {
			String filename = getFailname();

			tip.setText(filename);
		}
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(UPLOADDOWN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	private String getFailname() {
		// Joins the names with commas, removes the last character, then adds the retry hint.
		// Example: ["A","B"] becomes "…：A,B。请您检查网络后重新提交数据".
		StringBuffer failname = new StringBuffer("上传失败的宝宝数据：");
		for (int i = 0; i < failList.size(); i++) {
			failname.append(failList.get(i) + ",");
		}
		failname.deleteCharAt(failname.length() - 1);
		failname.append("。请您检查网络后重新提交数据");
		return failname.toString();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper and
	 * may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each successful request posts this message, so each success resets the tip and
			// schedules its own dismissal two seconds later.
			case UPLOADSUCCESS:
				tip.setText("数据上传完成");
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
							progressDialog.dismiss();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}.start();
				break;
			// Hides the spinner and leaves the failure text in the still-open dialog.
			case UPLOADFAIL:

				String filename = getFailname();
				customerdialog_pb.setVisibility(View.GONE);
				tip.setText(filename);
				break;
			// Closes the dialog and redraws the active tab so newly uploaded flags show.
			case UPLOADDOWN:

				progressDialog.dismiss();
				if (rbInButton.isChecked()) {
					if (checkInAdapter != null) {
						checkInAdapter.notifyDataSetChanged();
					}
				} else if (checkOutAdapter != null) {
					checkOutAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Names shown by getFailname; emptied at the start of each send().
	 */
	private ArrayList<String> failList = new ArrayList<String>();

	/**
	 * 获取考勤列表
	 */
	public void getChechRoll(final String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("type", type);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

		if (type.equals("am")) {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, GetBabyKaoQinByDay1, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException e, String s) {
					// On failure the list is shown again, still empty if never loaded, and the
					// cache stays null so the next tab switch retries.
					lvCheckRoll.setVisibility(View.VISIBLE);
					bar.setVisibility(View.GONE);
					Toast.makeText(mContext, "获取考勤数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				    lvCheckRoll.setVisibility(View.VISIBLE);
	                bar.setVisibility(View.GONE);
					String request = responseInfo.result;
					List<CheckRollEntry> checkRollEntryList;
					// The response may wrap the array in other text, so the JSON is cut from the
					// first "[" to the last "]"; for example "<string>[{…}]</string>" yields
					// "[{…}]". Without a "[" nothing is cached.
					if (request.indexOf("[") != -1) {
						String json = request.substring(request.indexOf("["), request.lastIndexOf("]") + 1);
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CheckRollEntry>>() {
						}.getType();
						checkRollEntryList = gson.fromJson(json, type);
						mInCheckrolllist = checkRollEntryList;
						// The list is always cached, but an adapter is bound only if the arrival
						// tab is still selected; otherwise onCheckedChanged binds it later.
						if(rbInButton.isChecked()){
	                          if (checkInAdapter == null) {
	                              checkInAdapter = new CheckInAdapter(mContext, mInCheckrolllist);
	                              lvCheckRoll.setAdapter(checkInAdapter);
	                          } else {
	                              // Passes the new list to the existing adapter instead of
	                              // creating another.
	                              checkInAdapter.notifyDataSetChanged(mInCheckrolllist);
	                          }
	                      }
						
					}
				}
			});
		}

		if (type.equals("pm")) {

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, GetBabyKaoQinByDay1, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException e, String s) {
					lvCheckRoll.setVisibility(View.VISIBLE);
					bar.setVisibility(View.GONE);
					Toast.makeText(mContext, "获取考勤数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				    lvCheckRoll.setVisibility(View.VISIBLE);
	                bar.setVisibility(View.GONE);
					String request = responseInfo.result;
					List<CheckRollEntry> checkRollEntryList;
					if (request.indexOf("[") != -1) {
						String json = request.substring(request.indexOf("["), request.lastIndexOf("]") + 1);
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CheckRollEntry>>() {
						}.getType();
						checkRollEntryList = gson.fromJson(json, type);
						// Departure counterpart of the arrival branch: the list is always cached
						// here and bound only while the departure tab is selected.
						mOutCheckrolllist = checkRollEntryList;

						if (rbOutButton.isChecked()) {
							if (checkOutAdapter == null) {
								checkOutAdapter = new CheckOutAdapter(mContext, mOutCheckrolllist);
								lvCheckRoll.setAdapter(checkOutAdapter);
							} else {
								checkOutAdapter.notifyDataSetChanged(mOutCheckrolllist);
							}
						}

					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
	    // Saves state every time the screen leaves the foreground, before the superclass pause
	    // runs.
	    writepreference();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
