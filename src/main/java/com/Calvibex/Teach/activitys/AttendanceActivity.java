/*
 * Shows one person's attendance rate and leave entries for a chosen year and month, using the id,
 * name and portrait url passed in the launching intent. A list header holds the portrait, year and
 * month spinners, a query button and a field where the user types the expected number of days. The
 * query button sends two independent POST requests for the selected month. The first fills the
 * fetched day count and recomputes the rate, and the second replaces the leave entries that the
 * adapter shows.
 */
package com.Calvibex.Teach.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.utils.ImageDownUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Serves as its own click, text-change and focus listener; all three are attached only to views in
 * the list header.
 */
public class AttendanceActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
	
	/**
	 * Endpoint returning the single record for the month whose ry field is shown as the day count.
	 */
	private final static String GetBabyKaoQinBybid = "http://app.service.example/LBBService.asmx/GetBabyKaoQinBybid";
	/**
	 * Endpoint returning the array of leave entries for the month.
	 */
	private final static String GetBabyLeaveBybid = "http://app.service.example/LBBService.asmx/GetBabyLeaveBybid";
	private CalviBexApp app;
	private String uid;
	private String name;
	private String url;
	private ListView listview;
	private View headview;
	private Spinner yearSpinner;
	private Spinner monthSpinner;
	private TextView queryBt;
	private TextView whoandwhenatt;
	private TextView whoandwhenafl;
	private EditText sTAttendanceView;
	private TextView tAttendanceView;
	private TextView aRateView;
	private Kqinfo kqinfo;
	private ArrayList<QingJia> qingjialist;
	private AskforAdapter adapter;
	private String[] arrayYear;
	private String[] arrayMonth;
	/**
	 * Stays 0 until the hint toast has been shown once, then stays at 1 for the life of this
	 * activity.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_checkroll_attendance);
		getActionBar().hide();
		app = (CalviBexApp) getApplication();
		// uid is sent as the "bid" parameter of both requests; name labels the title, header and
		// tables; url locates the portrait.
		uid = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		// initView ends by calling super.initView(), which runs before titleView and doneBt are
		// used on the next lines.
		initView();
		titleView.setText(name + "的出勤表");
		doneBt.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.askfor);
		// The header is inflated without a parent and added to the list, so it scrolls together
		// with the leave rows.
		headview = View.inflate(getApplication(), R.layout.layout_index_checkroll_attendance_listviewhead, null);
		TextView nameTv = (TextView) headview.findViewById(R.id.top_name);
		RelativeLayout beanview = (RelativeLayout) headview.findViewById(R.id.relative_bean);
		beanview.setVisibility(View.GONE);
		whoandwhenatt = (TextView) headview.findViewById(R.id.attendance_whoandwhenatttext);
		whoandwhenafl = (TextView) headview.findViewById(R.id.attendance_whoandwhenafltext);
		nameTv.setText(app.getComName() + name);
		setheader();
		yearSpinner = (Spinner) headview.findViewById(R.id.yearspinner);
		arrayYear = getResources().getStringArray(R.array.year);
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this, R.layout.spinnertextviewtop, arrayYear);
		sAdapter.setDropDownViewResource(R.layout.spinnertextviewitem);
		yearSpinner.setAdapter(sAdapter);
		monthSpinner = (Spinner) headview.findViewById(R.id.monthspinner);
		arrayMonth = getResources().getStringArray(R.array.month);
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, R.layout.spinnertextviewtop, arrayMonth);
		monthAdapter.setDropDownViewResource(R.layout.spinnertextviewitem);
		monthSpinner.setAdapter(monthAdapter);
		queryBt = (TextView) headview.findViewById(R.id.attendance_query);
		queryBt.setOnClickListener(this);
		sTAttendanceView = (EditText) headview.findViewById(R.id.stattendance);
		sTAttendanceView.setOnFocusChangeListener(this);
		sTAttendanceView.addTextChangedListener(this);
		tAttendanceView = (TextView) headview.findViewById(R.id.tattendance);
		aRateView = (TextView) headview.findViewById(R.id.arate);
		qingjialist = new ArrayList<AttendanceActivity.QingJia>();		
		// The header is added here, before onResume sets the adapter; older Android versions
		// reject a header added after an adapter is set.
		listview.addHeaderView(headview);
		super.initView();
	}

	/**
	 * Makes the portrait square, using the width value from the application for both sides, and
	 * sets a bitmap only when the utility returns one.
	 */
	private void setheader() {
		CircleImageView imageview = (CircleImageView) headview.findViewById(R.id.top_portrait);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		params.width = app.gethWidth();
		params.height = app.gethWidth();
		imageview.setLayoutParams(params);
		ImageDownUtil imageDownUtil = new ImageDownUtil();
		Bitmap image = imageDownUtil.findFile(getApplication(),getlocal(), imageview, url);
		if (image != null) {
			imageview.setImageBitmap(image);
		}
	}

	/**
	 * Derives the local file path from the url's last segment, including its slash: a url ending
	 * in "/b.jpg" gives "mnt/sdcard/calvibex/img/portrait/b.jpg". A null url maps to a fixed
	 * no.gif path.
	 */
	private String getlocal() {
		if (url != null) 
			return "mnt/sdcard/calvibex/img/portrait"+url.substring(url.lastIndexOf("/"));
		else
			return "mnt/sdcard/calvibex/img/portrait/no.gif";
	}
	
	protected void onResume() {
		// One adapter is kept across resumes; it reads qingjialist directly, so it never needs
		// rebuilding.
		if (adapter == null) {			
			adapter = new AskforAdapter();
		}
		listview.setAdapter(adapter);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendance_query:
			// Both requests run asynchronously and independently, so their callbacks may arrive in
			// either order.
			quaryAttendance();
			getQingjiaList();
			break;

		default:
			break;
		}
	}

	private void quaryAttendance() {
		// Selected positions index the same arrays that filled the spinners, so they always stay
		// in range.
		String year = arrayYear[yearSpinner.getSelectedItemPosition()];
		String month = arrayMonth[monthSpinner.getSelectedItemPosition()];
		// spinner labels end with a unit character, which is cut off
		String n = name + month.substring(0, month.length()-1);
		whoandwhenatt.setText(n + "出勤表");
		whoandwhenafl.setText(n + "请假表");
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", uid);
		// With labels whose last character is a unit, a year label of 2015 plus unit and a month
		// label of 3 plus unit give "2015-3".
		params.addBodyParameter("yearmonth", year.substring(0, year.length()-1) + "-" + month.substring(0, month.length()-1));
		// Credentials are sent as company id and password joined by "|".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GetBabyKaoQinBybid, params, new RequestCallBack<String>() {

			// On failure nothing changes, so the views keep whatever the last successful query
			// showed.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Only the text strictly between the first "[" and the last "]" is parsed, as one
				// object; a body such as [{"ry":"20"}] yields {"ry":"20"}. A body with no "[" is
				// ignored.
				if (result.indexOf("[") != -1) {
					result = result.substring(result.indexOf("[") + 1, result.lastIndexOf("]"));
					Gson gson = new Gson();
					kqinfo = gson.fromJson(result, Kqinfo.class);
					tAttendanceView.setText(kqinfo.getRy());
					// Calls the text watcher by hand so that a day count typed earlier is used
					// with the newly fetched count.
					afterTextChanged(sTAttendanceView.getText());
				}
			}
		});
	}
	
	private void getQingjiaList() {
		String year = arrayYear[yearSpinner.getSelectedItemPosition()];
		String month = arrayMonth[monthSpinner.getSelectedItemPosition()];
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", uid);
		// Same year-month value as the other request, sent under the key "mouth".
		params.addBodyParameter("mouth", year.substring(0, year.length()-1) + "-" + month.substring(0, month.length()-1));
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GetBabyLeaveBybid, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result.indexOf("[") != -1) {
					// Here the brackets are kept so Gson parses an array; the TypeToken supplies
					// the element type that a generic list loses at runtime.
					result = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<QingJia>>() {}.getType();
					ArrayList<QingJia> list = gson.fromJson(result, type);
					// The contents are swapped inside the same list object the adapter reads, and
					// then the adapter is told to redraw.
					qingjialist.clear();
					qingjialist.addAll(list);
					list.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
    /**
     * Integer percentage with truncation: typed 22 and fetched 18 give 1800 / 22 = 81, so "81%". A
     * typed value of 0 returns an empty string and avoids dividing by zero.
     */
    private String calculatingAttendance(int sTAttendance, int tAttendance) {
		if (sTAttendance == 0) {
			return "";
		}
		int i = tAttendance * 100 / sTAttendance;    	
		return i + "%";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputes only when both the typed and fetched texts are non-empty; both are parsed
		// with new Integer, so they must be decimal integers.
		if (!TextUtils.isEmpty(s)) {
			if (!TextUtils.isEmpty(tAttendanceView.getText())) {
				// The typed value is the divisor and the fetched ry count is the numerator.
				String rate = calculatingAttendance(new Integer(s.toString()), new Integer(tAttendanceView.getText().toString()));
				aRateView.setText(rate);
			}
		}
	}
	
	/**
	 * Gson fills these fields by matching JSON keys to the field names.
	 */
	class Kqinfo {
		String id;
		String classname;
		String bid;
		String bname;
		String ry;
		String ly;
		
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getClassname() {
			return classname;
		}
		public void setClassname(String classname) {
			this.classname = classname;
		}
		public String getBid() {
			return bid;
		}
		public void setBid(String bid) {
			this.bid = bid;
		}
		public String getBname() {
			return bname;
		}
		public void setBname(String bname) {
			this.bname = bname;
		}
		public String getRy() {
			return ry;
		}
		public void setRy(String ry) {
			this.ry = ry;
		}
		public String getLy() {
			return ly;
		}
		public void setLy(String ly) {
			this.ly = ly;
		}
		
	}
	
	/**
	 * Each leave entry carries every record field plus a time, a company id and a text.
	 */
	class QingJia extends Kqinfo {
		String addtime;
		String comid;		
		String content;
		
		public String getComid() {
			return comid;
		}
		public void setComid(String comid) {
			this.comid = comid;
		}		
		public String getAddtime() {
			// Keeps only the text before the first space, so "D T" becomes "D".
			return addtime.substring(0, addtime.indexOf(" "));
		}
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
	}

	/**
	 * The ListView passes data positions to getView with the header excluded, so position indexes
	 * qingjialist directly. Every call inflates a new row.
	 */
	class AskforAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return qingjialist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplication(), R.layout.layout_index_checkroll_attendance_listviewitem, null);
			TextView qingjiatimetv = (TextView) view.findViewById(R.id.qingjiashijian);
			qingjiatimetv.setText(qingjialist.get(position).getAddtime());
			TextView contenttv = (TextView) view.findViewById(R.id.askforreasontextview);
			contenttv.setText(qingjialist.get(position).getContent());
			return view;
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The hint toast appears only the first time the typed-count field gains focus, because i
		// is then set to 1.
		if (v.getId() == R.id.stattendance && hasFocus) {
			if (i == 0) {
				Toast.makeText(this, "输入应到天数，点击键盘中的完成按钮后计算出出勤率", Toast.LENGTH_SHORT).show();
				i++;
			}
		}
	}
}
