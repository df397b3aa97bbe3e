/*
 * Shows a teacher's monthly leave table. getGroup loads the teacher's classes and posts a result
 * code to mHandler. On CMODE_FIRST the handler binds the class scroller and calls jixu, which
 * builds one LeaveFragment per month for the chosen class and shows the current month. The month
 * buttons step curMonth within 1..12, and tapping a class rebuilds the fragments for that class.
 * Switching to roll call opens CheckRollActivity1 and finishes, and the back key opens
 * TableActivity.
 */
package com.Calvibex.Teach.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Groups;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyHorizontalScrollView;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.fragments.LeaveFragment;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaveActivity extends Activity {
	private ImageView roll_call;
	private ImageView leave;
	/**
	 * True while the leave tab is active; roll acts only when true and leave only when false.
	 */
	private boolean changeState = true;
	
	private LinearLayout qiehuan;
	private Button done;
	private TextView class_name;
	private RelativeLayout info;
	
	private MyHorizontalScrollView horezontal_scroll;
	
	private CircleImageView portrit;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView name;
	
	/**
	 * Shared by the adapter, the fragment arguments and the click bounds check; getGroup refills
	 * it in place so the adapter keeps the same list.
	 */
	private List<Groups> groups;
	private TextView tv_month;
	private String[] months;
	/**
	 * 1-based month, so the label is months[curMonth - 1] and the fragment is frgList.get(curMonth
	 * - 1).
	 */
	private int curMonth;
	private List<Fragment> frgList;
	
	private FragmentManager manager;
	
	/**
	 * The month shown before the last change, used only to pick the slide direction; it starts at
	 * 0, so the first selection slides in from the right.
	 */
	private int oldMonth;
	
	/**
	 * -1 means no class was tapped, and setMonthSelection then uses the first group.
	 */
	private int selectedPos = -1;
	
	private HorizontalScrollViewAdapter mAdapter;
	private CalviBexApp app;
	/**
	 * 当打开班级信息时
	 */
	public static final int CMODE_FIRST = 6;
	/**
	 * 当加载更多班级信息时
	 */
	public static final int CMODE_LOADMORE = 8;
	protected static final int LOADFAILURE=9;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				// 添加数据到列表
				if(groups!=null&&groups.size()!=0){
					horezontal_scroll.initDatas(mAdapter);
					jixu();
				}
				break;
			// Sent when the class response contains no '[' array.
			case CMODE_LOADMORE:
				// 加载更多
				Toast.makeText(LeaveActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			case LOADFAILURE:
				Toast.makeText(LeaveActivity.this,"加载失败，请检查网络",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@SuppressLint("ResourceAsColor") 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave);
		app=(CalviBexApp) getApplication();
		manager = getFragmentManager();
		
		done = (Button) findViewById(R.id.done);
		class_name = (TextView) findViewById(R.id.class_name);
		info = (RelativeLayout) findViewById(R.id.info);
		info.setBackgroundResource(R.drawable.babymain_02);
		done.setVisibility(View.INVISIBLE);
		
		qiehuan = (LinearLayout) findViewById(R.id.qiehuan);
		
		roll_call = (ImageView) findViewById(R.id.roll_call);
		leave = (ImageView) findViewById(R.id.leave);
		
		if(groups==null){
			groups=new ArrayList<Groups>();
		}
		horezontal_scroll = (MyHorizontalScrollView) findViewById(R.id.horezontal_scroll); 
		mAdapter = new HorizontalScrollViewAdapter();
		// The list is still empty here, so binding waits for CMODE_FIRST.
		if(groups!=null&&groups.size()!=0){
			horezontal_scroll.initDatas(mAdapter);
		}
		
		qiehuan.setVisibility(View.VISIBLE);
		leave.setBackgroundResource(R.drawable.leave_press);
		roll_call.setBackgroundResource(R.drawable.roll_call);
		
		// initView must run before the image load and month label below use imageLoader and
		// tv_month, and initMonth must set months and curMonth first.
		initView();
		initMonth();
		frgList = new ArrayList<Fragment>();
		portrit=(CircleImageView) findViewById(R.id.top_portrait);
		name=(TextView) findViewById(R.id.top_name);
		name.setText(app.getClassname()+"  "+app.getUname());
		ViewGroup.LayoutParams params=portrit.getLayoutParams();
		DisplayMetrics displayMetrics=new DisplayMetrics();
		Display display=getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Sets the portrait to 100 dp in both directions, converted with the screen density.
		params.width=DisplayUtil.dip2px(100,displayMetrics.density);
		params.height=DisplayUtil.dip2px(100,displayMetrics.density);
		portrit.setLayoutParams(params);
		portrit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LeaveActivity.this, MeInformation.class));
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		imageLoader.displayImage(app.getImageUrl(), portrit, options);
		tv_month.setText(months[curMonth - 1]);
		// The request is asynchronous, so no leave fragment exists until the class list arrives.
		getGroup();
	}
	/**
	 * 回退键
	 * @param v
	 */
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	/**
	 * 班级选择器
	 */
	public void jixu(){
		// A position of -1 selects the first class for the current month.
		setMonthSelection(curMonth,-1);
		horezontal_scroll.setOnItemClickListener(new MyHorizontalScrollView.MyOnItemClickListener() {

			@Override
			public void onClick(View view, int pos) {
				// Ignores taps on positions that have no group.
				if(pos<groups.size())
					setMonthSelection(curMonth,pos);
			}
		});
	}

	/**
	 * 设置水平滚动条
	 */
	public void getGroup() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/GetClassByTeacher", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						String resultrec = result
								.substring(
										result.indexOf("{") + 1,
										result.lastIndexOf("}"));
						if (resultrec.indexOf("[") != -1) {
							String end = resultrec.substring(resultrec
									.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Groups>>() {}.getType();
							ArrayList<Groups> list = gson.fromJson(end, type);
							// Clears and refills the same list so the adapter sees the new data;
							// the handler then does the view work.
							groups.clear();
							groups.addAll(list);
							mHandler.sendEmptyMessage(CMODE_FIRST);
						} else {
							mHandler.sendEmptyMessage(CMODE_LOADMORE);
						}
					}
				});
	}
	/**
	 * 点击切换点名
	 * @param view
	 */
	public void roll(View view){
		// Highlights roll call, opens CheckRollActivity1 and finishes this activity.
		if(changeState){
		leave.setBackgroundResource(R.drawable.leave);
		roll_call.setBackgroundResource(R.drawable.roll_callpress);
		Intent intent = new Intent(this, CheckRollActivity1.class);
		startActivity(intent);
		changeState = false;
		finish();
		}
	}
	/**
	 * 点击切换请假
	 * @param view
	 */
	public void leave(View view){
		if(!changeState){
		leave.setBackgroundResource(R.drawable.leave_press);
		roll_call.setBackgroundResource(R.drawable.roll_call);
		changeState = true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		initImageLoader();
		tv_month = (TextView) findViewById(R.id.tv_month);
	}

	private void initMonth() {
		months = getResources().getStringArray(R.array.months);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		curMonth = month + 1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("monthSelect", curMonth);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds one fragment per entry in months, each carrying its 1-based month and the chosen
	 * class, then adds and shows only the fragment for index.
	 */
	private void setMonthSelection(int index,int pos) {
		try {
			curMonth = index;
			selectedPos = pos;

			FragmentTransaction transaction = manager.beginTransaction();

			// Removes the fragments from the previous build before the list is cleared.
			if (frgList.size() > 0) {
				for (int i = 0; i < months.length; i++) {
					if (frgList != null) {
						transaction.remove(frgList.get(i));
					}
				}
			}
			frgList.clear();

			for (int i = 0; i < months.length; i++) {
				LeaveFragment qingjiaFragment = new LeaveFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("month", i + 1);
				// With no groups loaded, the bundles carry only the month and the class title is
				// left unchanged.
				if(groups.size()>0){
					if(pos<0){
						bundle.putString("classname", groups.get(0).getClassname());
						bundle.putString("classid", groups.get(0).getClassid());
						class_name.setText(groups.get(0).getClassname()+"请假表");
					}else{
						class_name.setText(groups.get(pos).getClassname()+"请假表");
						bundle.putString("classname", groups.get(pos).getClassname());
						bundle.putString("classid", groups.get(pos).getClassid());
					}
				}
				qingjiaFragment.setArguments(bundle);
				frgList.add(qingjiaFragment);
			}

			// Moving from month 4 to month 5 slides the new page in from the right; going back or
			// staying the same slides it from the left.
			if (curMonth > oldMonth) {
				transaction.setCustomAnimations(R.animator.slide_in_right,
						R.animator.slide_out_left);
			} else {
				transaction.setCustomAnimations(R.animator.slide_in_left,
						R.animator.slide_out_right);
			}

			for (int i = 0; i < months.length; i++) {
				if (frgList != null) {
					transaction.remove(frgList.get(i));
				}
			}

			// Fragments are stored 0-based, so index 3 (March) is frgList.get(2).
			transaction.add(R.id.fragContent, frgList.get(index - 1));
			transaction.show(frgList.get(index - 1));

			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	public void click(View v) {
		// Records the month before the change so setMonthSelection can choose the animation
		// direction.
		oldMonth = curMonth;
		switch (v.getId()) {
		case R.id.monthForward:// 前一个月
			// monthForward steps back one month and stops at 1; monthBack steps forward and stops
			// at 12, and a blocked step does nothing.
			if (curMonth > 1) {
				curMonth--;
				tv_month.setText(months[curMonth - 1]);
				setMonthSelection(curMonth,selectedPos);
			}
			break;
		case R.id.monthBack:// 后一个月
			if (curMonth < 12) {
				curMonth++;
				tv_month.setText(months[curMonth - 1]);
				setMonthSelection(curMonth,selectedPos);
			}
			break;
		}
	}


	private void initImageLoader() {
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back opens TableActivity and returns true, so the default back handling is skipped;
        // other keys go to the superclass.
        boolean flag = false; 
	    if (keyCode == KeyEvent.KEYCODE_BACK) {    
	    	 Intent intent = new Intent();
	   	     intent.setClass(LeaveActivity.this,TableActivity.class);
	   	     startActivity(intent);
	   	     flag = true;
	    }else {
	    	flag = super.onKeyDown(keyCode, event);
    	} 
     return flag;   
}
	/**
	 * Adapter over groups that MyHorizontalScrollView receives through initDatas; it has one cell
	 * per class showing the class name.
	 */
	public class HorizontalScrollViewAdapter {
		public int getCount() {
			return groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		private LayoutInflater mInflater;

		/**
		 * Reuses convertView when one is given and keeps the label in a ViewHolder tag to avoid
		 * repeated findViewById calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(getApplicationContext());
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontalscroll,
						parent, false);
				viewHolder.class_zu = (TextView) convertView
						.findViewById(R.id.class_zu);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Guards against a position past the end of the list; the view is then returned
			// without text.
			if(groups.size()>position){
				viewHolder.class_zu.setText(groups.get(position).getClassname());
				viewHolder.class_zu.setBackgroundResource(R.drawable.classback);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView class_zu;
		}
	}
}
