/*
 * Shows one leave or trip application and works in one of two ways, chosen by the intent extras
 * "type" and "title". In create mode it loads departments with their members from a web service,
 * lets the user pick a department, one or more recipients and a start and end date, and posts a
 * new application. In the viewing and approving modes it fills the form from the passed Myaprove
 * record and fetches that record's recipients and opinions; in pending-approval mode it posts an
 * approve or reject, optionally forwarding to chosen people. Three fields tie the popup adapter,
 * the item clicks and the submit paths together: myaprove (departments), chooseitem (index of the
 * chosen department) and spinnerlist (indices of the chosen people). Network results reach the UI
 * through mHandler, or finish the activity directly.
 */
package com.Calvibex.Teach.activitys;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.AproveDepartmentEntry;
import com.Calvibex.Teach.entrys.AproveName;
import com.Calvibex.Teach.entrys.Intro;
import com.Calvibex.Teach.entrys.Myaprove;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One instance handles taps on the form fields and taps on rows in the popup ListView; the row
 * handler relies on listtype, which the most recently built NumbersAdapter sets.
 */
public class VariousApplyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 查询成功 */
	public static final int CMODE_SUCESS = 6;
	/** 获取审批意见成功 */
	public static final int CMODE_MESSAGE = 7;
	/** 没有更多数据 */
	public static final int CMODE_NULL = 8;

	/**
	 * aprove_reason1 and aprove_opinion1 are free-text inputs. The other four get input type NULL
	 * in initListener, so they act only as tap targets that open selection popups.
	 */
	private EditText aprove_peaple, aprove_section, aprove_reason1,
			aprove_opinion1, aprove_xiafa, aprove_jieshou;
	private TextView aprove_agree, aprove_unagree, varioustitle, aprove_name,
			aprove_timestart, aprove_timeend, aprove_alltime, aprove_reason2,
			classframe2, peapleframe2, aprove_opinion2, aprove_qianshou;
	private RelativeLayout classframe1, peapleframe1;
	private LinearLayout ll_kstime, ll_jstime, ll_opinion, button_qianshou,
			xiafamark, xiafa_department, xiafa_people, qianshou_visibi;
	private PopupWindow popupWindow;
	private CalviBexApp app;
	private NumbersAdapter adapter;
	/**
	 * ontouch is the field the current popup drops down from. xiafa1 and xiafa2 are the department
	 * field and the people field that onItemClick writes into, picked by mode.
	 */
	private EditText ontouch, xiafa1, xiafa2;
	/** 页面类型 0 创建 1 我的申请 2 待我审批 3 经我审批 4 审批管理 */
	private int variousType, variousTitleType;
	/** chooseitem 选中部门下标; texttiem 1 开始时间 2 结束时间; listtype 1 部门 2 人员 */
	private int chooseitem = -1, texttiem = -1, texttiemtouch = -1,
			listtype;
	/**
	 * Last date formatted as yyyy-MM-dd, first by initData and then by each accepted pick in the
	 * date dialog.
	 */
	private String setTime = null;
	/** 申请类型 */
	private String title = "", intro = "", s_classid = "", kstime = "",
			jstime = "", tsnum = "", rname = "";

	private List<Intro> myIntro = new ArrayList<Intro>();// 请假记录详情
	/**
	 * month is 0-based as Calendar returns it; these three seed the DatePickerDialog's initial
	 * selection.
	 */
	private int year, month, day;// 创建请假传递时间
	/**
	 * Kept in step with the text of aprove_qianshou by the button_qianshou toggle; submission
	 * logic reads the text, not this flag.
	 */
	private Boolean isxiafa = false;// 部门是否接收 false不接收
	/**
	 * Holds row indices into myaprove.get(chooseitem).getName(), not user ids; they become uids
	 * only when a submit builds idbuffer, so they must be cleared whenever the department changes.
	 */
	private List<Integer> spinnerlist = new ArrayList<Integer>();
	// 请假详情
	private Myaprove myaproves;
	/**
	 * Replaced wholesale by getDate's success callback; until then it is empty and the department
	 * popup shows the placeholder text.
	 */
	private ArrayList<AproveDepartmentEntry> myaprove = new ArrayList<AproveDepartmentEntry>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_various_apply);
		app = (CalviBexApp) getApplication();
		// initView must run first because it reads the intent extras (variousType, myaproves) that
		// getOpinion and setMode depend on.
		initView();
		// 非创建模式时,获取审批意见与接收人
		if (variousType != 0) {
			getOpinion();
		}
		// initData writes today's date into both date fields; in the viewing modes setMode runs
		// afterwards and overwrites them with the record's stored dates.
		initData();
		initListener();
		setMode();
		// The department list is requested in every mode, since pending approval also needs it to
		// pick forward recipients.
		getDate();
	}

	@Override
	public void initView() {
		// 流程详情
		aprove_agree = (TextView) findViewById(R.id.aprove_agree);
		aprove_unagree = (TextView) findViewById(R.id.aprove_unagree);
		varioustitle = (TextView) findViewById(R.id.varioustitle);
		aprove_name = (TextView) findViewById(R.id.aprove_name);
		aprove_timestart = (TextView) findViewById(R.id.aprove_timestart);
		aprove_timeend = (TextView) findViewById(R.id.aprove_timeend);
		aprove_alltime = (TextView) findViewById(R.id.aprove_alltime);
		aprove_peaple = (EditText) findViewById(R.id.aprove_peaple);
		aprove_section = (EditText) findViewById(R.id.aprove_section);
		aprove_reason1 = (EditText) findViewById(R.id.aprove_reason1);
		aprove_reason2 = (TextView) findViewById(R.id.aprove_reason2);
		classframe1 = (RelativeLayout) findViewById(R.id.classframe1);
		ll_opinion = (LinearLayout) findViewById(R.id.ll_opinion);
		aprove_opinion1 = (EditText) findViewById(R.id.aprove_opinion1);
		aprove_opinion2 = (TextView) findViewById(R.id.aprove_opinion2);
		classframe2 = (TextView) findViewById(R.id.classframe2);
		peapleframe1 = (RelativeLayout) findViewById(R.id.peapleframe1);
		peapleframe2 = (TextView) findViewById(R.id.peapleframe2);
		ll_kstime = (LinearLayout) findViewById(R.id.ll_kstime);
		ll_jstime = (LinearLayout) findViewById(R.id.ll_jstime);
		button_qianshou = (LinearLayout) findViewById(R.id.button_qianshou);
		xiafamark = (LinearLayout) findViewById(R.id.xiafamark);
		xiafa_department = (LinearLayout) findViewById(R.id.xiafa_department);
		xiafa_people = (LinearLayout) findViewById(R.id.xiafa_people);
		qianshou_visibi = (LinearLayout) findViewById(R.id.qianshou_visibi);
		aprove_qianshou = (TextView) findViewById(R.id.aprove_qianshou);
		aprove_xiafa = (EditText) findViewById(R.id.aprove_xiafa);
		aprove_jieshou = (EditText) findViewById(R.id.aprove_jieshou);

		// Both default to -1 when the extra is absent; a type of -1 takes the non-create branch
		// below.
		variousType = getIntent().getIntExtra("type", -1);
		variousTitleType = getIntent().getIntExtra("title", -1);
		myaproves = (Myaprove) getIntent().getSerializableExtra("myaproves");
		// 0 创建 其他为查看/审批
		if (variousType != 0) {
			aprove_reason1.setVisibility(View.GONE);
			aprove_reason2.setVisibility(View.VISIBLE);
			classframe1.setVisibility(View.GONE);
			classframe2.setVisibility(View.VISIBLE);
			peapleframe1.setVisibility(View.GONE);
			peapleframe2.setVisibility(View.VISIBLE);
			// 待我审批
			if (variousType == 2) {
				qianshou_visibi.setVisibility(View.VISIBLE);

			}
		} else {
			aprove_reason1.setVisibility(View.VISIBLE);
			aprove_reason2.setVisibility(View.GONE);
			classframe1.setVisibility(View.VISIBLE);
			classframe2.setVisibility(View.GONE);
			peapleframe1.setVisibility(View.VISIBLE);
			peapleframe2.setVisibility(View.GONE);
		}

	}

	public void initListener() {
		aprove_section.setOnClickListener(this);
		aprove_peaple.setOnClickListener(this);
		aprove_agree.setOnClickListener(this);
		aprove_unagree.setOnClickListener(this);
		button_qianshou.setOnClickListener(this);
		xiafa_department.setOnClickListener(this);
		xiafa_people.setOnClickListener(this);
		aprove_xiafa.setOnClickListener(this);
		aprove_jieshou.setOnClickListener(this);
		// Only create mode can open the date picker, so stored dates stay read-only in the other
		// modes.
		if (variousType == 0) {
			ll_kstime.setOnClickListener(this);
			ll_jstime.setOnClickListener(this);
		}

		// TYPE_NULL keeps the soft keyboard from opening, so a tap on these fields only reaches
		// onClick and the popup.
		aprove_section.setInputType(InputType.TYPE_NULL);
		aprove_peaple.setInputType(InputType.TYPE_NULL);
		aprove_xiafa.setInputType(InputType.TYPE_NULL);
		aprove_jieshou.setInputType(InputType.TYPE_NULL);

	}

	/**
	 * 点选实现效果
	 * 
	 * @param poptype 1 部门 2 人员 3 下发部门 4 接收人员
	 */
	private void showSelectNumberDialog(int poptype) {
		// Types 1 and 3 share the department adapter and types 2 and 4 share the people adapter;
		// they differ only in the anchor field. Building the adapter also sets listtype, which
		// tells onItemClick whether a tapped row is a department or a person.
		if (poptype == 1) {
			ontouch = aprove_section;
			// 部门列表
			adapter = new NumbersAdapter(1);
		} else if (poptype == 2) {
			ontouch = aprove_peaple;
			// 部门人员列表
			adapter = new NumbersAdapter(2);
		} else if (poptype == 3) {
			ontouch = aprove_xiafa;
			// 部门列表
			adapter = new NumbersAdapter(1);
		} else {
			ontouch = aprove_jieshou;
			// 部门人员列表
			adapter = new NumbersAdapter(2);
		}
		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setOnItemClickListener(this);
		// For departments an empty list shows a 50-px placeholder TextView instead of the list.
		// For people the size test reads the chosen department's name list, so chooseitem must
		// already be set, which onClick checks before calling types 2 and 4.
		if (myaprove != null) {
			if (poptype == 1 || poptype == 3) {
				if (myaprove.size() == 0) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
					tv.setGravity(Gravity.CENTER);
					tv.setText("\u6682\u65e0\u6570\u636e");
					lv.setVisibility(View.GONE);
					popupWindow = new PopupWindow(tv, ontouch.getWidth() - 4, 50);
				} else {
					lv.setAdapter(adapter);
					// The popup is 4 px narrower than its anchor; the x offset of 2 in
					// showAsDropDown centres it under the field.
					popupWindow = new PopupWindow(lv, ontouch.getWidth() - 4, 200);
				}
			} else {
				if (myaprove.get(chooseitem).getName().size() == 0) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
					tv.setGravity(Gravity.CENTER);
					tv.setText("\u6682\u65e0\u6570\u636e");
					lv.setVisibility(View.GONE);
					popupWindow = new PopupWindow(tv, ontouch.getWidth() - 4, 50);
				} else {
					lv.setAdapter(adapter);
					popupWindow = new PopupWindow(lv, ontouch.getWidth() - 4, 200);
				}
			}
		}
		// A background drawable together with outside-touchable lets a tap outside dismiss the
		// popup; focusable lets the list take the touches.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(ontouch, 2, -5);
	}

	/**
	 * 根据模式 设置界面
	 */
	public void setMode() {
		// Besides the header, this picks the title string that updateMessage sends; a value
		// outside 0 to 4 leaves title empty.
		switch (variousTitleType) {
		case 0: // 事假
			varioustitle.setText("\u4e8b\u5047\u7533\u8bf7");
			title = "\u4e8b\u5047\u7533\u8bf7";
			break;
		case 1: // 年假
			varioustitle.setText("\u5e74\u5047\u7533\u8bf7");
			title = "\u5e74\u5047\u7533\u8bf7";
			break;
		case 2: // 病假
			varioustitle.setText("\u75c5\u5047\u7533\u8bf7");
			title = "\u75c5\u5047\u7533\u8bf7";
			break;
		case 3:// 出差
			varioustitle.setText("\u51fa\u5dee\u7533\u8bf7");
			title = "\u51fa\u5dee\u7533\u8bf7";
			break;
		case 4:// 其他
			varioustitle.setText("\u5176\u4ed6\u7533\u8bf7");
			title = "\u5176\u4ed6\u7533\u8bf7";
			break;

		default:
			break;
		}

		// The header set here overrides the title-type header for the viewing modes. The label
		// given to aprove_agree is later compared in onClick to choose between the create path and
		// the approval path.
		if (variousType == 0) {
			// 创建
			aprove_agree.setVisibility(View.VISIBLE);
			aprove_agree.setText("\u63d0\u4ea4\u7533\u8bf7");
			aprove_name.setText(app.getUname());
		} else if (variousType == 1 || variousType == 3 || variousType == 4) {
			// 我的申请/经我审批/审批管理
			if (variousType == 1) {
				varioustitle.setText("\u6211\u7684\u7533\u8bf7");
			} else if (variousType == 3) {
				varioustitle.setText("\u7ecf\u6211\u5ba1\u6279");
			} else {
				varioustitle.setText("\u5ba1\u6279\u7ba1\u7406");
			}
			// Read-only modes show only the read-only opinion text; pending approval (type 2)
			// hides that one and keeps the editable aprove_opinion1.
			ll_opinion.setVisibility(View.VISIBLE);
			aprove_opinion1.setVisibility(View.GONE);
			if (myaproves != null) {
				aprove_name.setText(myaproves.getS_name());
				classframe2.setText(myaproves.getClassname());
				aprove_timestart.setText(myaproves.getKstime());
				aprove_timeend.setText(myaproves.getJstime());
				// The day count is shown with a unit suffix appended; the create path strips that
				// suffix again before sending.
				aprove_alltime.setText(myaproves.getTsnum() + "\u5929");
				aprove_reason2.setText(myaproves.getIntro());
			}

		} else if (variousType == 2) {
			// 待我审批
			varioustitle.setText("\u5f85\u6211\u5ba1\u6279");
			aprove_agree.setVisibility(View.VISIBLE);
			aprove_agree.setText("\u63d0\u4ea4\u5ba1\u6279");
			ll_opinion.setVisibility(View.VISIBLE);
			aprove_opinion2.setVisibility(View.GONE);
			if (myaproves != null) {
				aprove_name.setText(myaproves.getS_name());
				classframe2.setText(myaproves.getClassname());
				aprove_timestart.setText(myaproves.getKstime());
				aprove_timeend.setText(myaproves.getJstime());
				aprove_alltime.setText(myaproves.getTsnum() + "\u5929");
				aprove_reason2.setText(myaproves.getIntro());
			}
		}

	}

	/**
	 * 获取部门信息
	 */
	public void getDate() {
		// synnum here joins comid and password with "|", while the two submit calls join them with
		// ",".
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/GetDepartment",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The reply wraps JSON in other text, so the slice runs from the first "["
						// to the last "]" inclusive, e.g. "<string>[{...}]</string>" becomes
						// "[{...}]". A reply without "[" is reported as CMODE_NULL.
						if (result.indexOf("[") != -1) {
							String json = result.substring(result
									.indexOf("["), result.lastIndexOf("]")
									+ 1);
							// 解析的操作
							Gson gson = new Gson();
							Type lt = new TypeToken<List<AproveDepartmentEntry>>() {
							}.getType();
							ArrayList<AproveDepartmentEntry> departs = gson
									.fromJson(json, lt);
							// Copies each department's classid and classname onto its people, so
							// every AproveName entry carries its own department.
							for (AproveDepartmentEntry aproveDepartmentEntry : departs) {
								for (AproveName name : aproveDepartmentEntry
										.getName()) {
									name.setClassid(aproveDepartmentEntry
											.getClassid());
									name.setClassname(aproveDepartmentEntry
											.getClassname());
								}

							}
							myaprove = departs;
							// The handler does nothing for CMODE_SUCESS; popups read myaprove
							// directly the next time a field is tapped.
							mHandler.sendEmptyMessage(CMODE_SUCESS);
						} else {
							mHandler.sendEmptyMessage(CMODE_NULL);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取审批人及审批意见
	 */
	public void getOpinion() {
		// With no record passed, nid is sent as an empty string.
		String mynid = "";
		if (myaproves != null) {
			mynid = myaproves.getNid();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("nid", mynid);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		// 10-second connection timeout.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetSqspRname", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A reply without "[" leaves myIntro and the UI unchanged and sends no
						// message.
						if (result.indexOf("[") != -1) {
							String json = result.substring(result
									.indexOf("["), result.lastIndexOf("]")
									+ 1);
							// 解析的操作
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Intro>>() {
							}.getType();
							ArrayList<Intro> list = gson.fromJson(json,
									type);
							// The list is refilled in place, so the handler sees the new entries
							// through the same myIntro reference.
							myIntro.clear();
							myIntro.addAll(list);

							mHandler.sendEmptyMessage(CMODE_MESSAGE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 提交审批
	 * @param idbuffer 转发接收人id
	 * @param stateid 2 通过 3 不通过
	 */
	public void startAprove(String idbuffer, String stateid) {
		// Whether to forward depends on the toggle's current label: when forwarding is on, zf is
		// "1" and the recipients' names are sent; otherwise zf is "0" and rname is empty.
		String zf, rname;
		if (aprove_qianshou.getText().toString().endsWith("\u662f")) {
			zf = "1";
			rname = aprove_jieshou.getText().toString();
		} else {
			zf = "0";
			rname = "";
		}

		// 10-second timeout, and GET responses are cached for at most 5 seconds.
		HttpUtils utils = new HttpUtils(1000 * 10);
		utils.configCurrentHttpCacheExpiry(1000 * 5);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("nid", myaproves.getNid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("zf", zf);
		params.addBodyParameter("qsintro", "" + aprove_opinion1.getText());
		params.addBodyParameter("ruid", idbuffer);
		params.addBodyParameter("rname", rname);
		params.addBodyParameter("stateid", stateid);
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());

		utils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/UpdateDMySqsp", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(VariousApplyActivity.this, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The flag is the text between the second '>' and the next '<'. For
						// example "<?xml ...?><string>1</string>" gives s1 "1</string>" and flag
						// "1".
						String s1 = result.substring(result.indexOf(">",
								result.indexOf(">") + 1) + 1);
						String flag = s1.substring(0, s1.indexOf("<"));
						// Any flag other than "1" or "0" gives the user no feedback.
						if (flag.equals("1")) {
							ToastUtil.showText(VariousApplyActivity.this, "\u5ba1\u6279\u6210\u529f\uff01");
							// Result code 2 reaches the launching activity's onActivityResult
							// before the slide-out transition plays.
							setResult(2);
							finish();
							overridePendingTransition(
									R.anim.base_slide_left_in,
									R.anim.base_slide_right_out);

						} else if (flag.equals("0")) {
							ToastUtil.showText(VariousApplyActivity.this, "\u5ba1\u6279\u5931\u8d25\uff01");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aprove_section:
			showSelectNumberDialog(1);
			break;
		case R.id.aprove_peaple:
			// 控制部门是否选择
			if (chooseitem == -1) {
				Toast.makeText(VariousApplyActivity.this, "\u8bf7\u5148\u9009\u62e9\u90e8\u95e8", Toast.LENGTH_SHORT).show();
			} else {
				showSelectNumberDialog(2);
			}
			break;
		case R.id.ll_kstime:
			// 请假开始时间
			texttiem = 1;
			setTime();
			break;
		case R.id.ll_jstime:
			// 请假结束时间
			texttiemtouch = 2;
			texttiem = 2;
			setTime();
			break;
		case R.id.button_qianshou:
			// 是否转发
			if (isxiafa) {
				aprove_qianshou.setText("\u5426");
				isxiafa = false;
				xiafamark.setVisibility(View.GONE);
			} else {
				aprove_qianshou.setText("\u662f");
				isxiafa = true;
				xiafamark.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.aprove_xiafa:
			// 下发部门选择
			showSelectNumberDialog(3);
			break;
		case R.id.aprove_jieshou:
			// 下发人员选择
			// 控制部门是否选择
			if (chooseitem == -1) {
				Toast.makeText(VariousApplyActivity.this, "\u8bf7\u5148\u9009\u62e9\u90e8\u95e8", Toast.LENGTH_SHORT).show();
			} else {
				showSelectNumberDialog(4);
			}
			break;
		case R.id.aprove_agree:
			// 提交申请
			if (aprove_agree.getText().equals("\u63d0\u4ea4\u7533\u8bf7")) {
				intro = "" + aprove_reason1.getText();
				kstime = "" + aprove_timestart.getText();
				jstime = "" + aprove_timeend.getText();
				// Removes the unit suffix so tsnum is a plain integer string for parseInt and the
				// request.
				tsnum = aprove_alltime.getText().toString().replaceAll("\u5929", "");
				rname = "" + aprove_peaple.getText();
				StringBuffer idbuffer = new StringBuffer();
				// 遍历数组,得到接收人id
				for (int i = 0; i < spinnerlist.size(); i++) {
					idbuffer.append(myaprove.get(chooseitem).getName()
							.get(spinnerlist.get(i)).getUid()
							+ ",");
				}
				if (idbuffer.length() > 0) {
					idbuffer.deleteCharAt(idbuffer.length() - 1);
				}
				// The checks run in order, and the first one that fails shows a toast and nothing
				// is sent.
				if (intro.isEmpty()) {
					// 判断是否输入了理由
					Toast.makeText(VariousApplyActivity.this, "\u8bf7\u5047\u4e8b\u7531\u4e0d\u80fd\u4e3a\u7a7a",
							Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(tsnum) < 0) {
					Toast.makeText(VariousApplyActivity.this, "\u8bf7\u5047\u5929\u6570\u5fc5\u987b\u5927\u4e8e0",
							Toast.LENGTH_SHORT).show();
				} else if (rname.isEmpty()) {
					// 判断是否选择了接收人
					Toast.makeText(VariousApplyActivity.this, "\u63a5\u6536\u4eba\u4e0d\u80fd\u4e3a\u7a7a",
							Toast.LENGTH_SHORT).show();
				} else if (idbuffer.toString().isEmpty()) {
					// 判断是否有接收人id
					Toast.makeText(VariousApplyActivity.this, "\u63a5\u6536\u4ebaid\u4e3a\u7a7a",
							Toast.LENGTH_SHORT).show();
				} else {
					updateMessage(idbuffer);
				}

			} else if (aprove_agree.getText().equals("\u63d0\u4ea4\u5ba1\u6279")) {
				// 提交审批
				if (aprove_opinion1.getText().toString().isEmpty()) {
					// 判断是否输入了审批意见
					Toast.makeText(VariousApplyActivity.this, "\u5ba1\u6279\u610f\u89c1\u4e0d\u80fd\u4e3a\u7a7a",
							Toast.LENGTH_SHORT).show();

				} else if (aprove_qianshou.getText().toString().endsWith("\u662f")) {
					if (aprove_jieshou.getText().toString().isEmpty()) {
						// 判断是否选择了接收人
						Toast.makeText(VariousApplyActivity.this, "\u63a5\u6536\u4eba\u4e0d\u80fd\u4e3a\u7a7a",
								Toast.LENGTH_SHORT).show();
					} else {
						StringBuffer idbuffer = new StringBuffer();
						// 遍历数组,得到接收人id
						for (int i = 0; i < spinnerlist.size(); i++) {
							idbuffer.append(myaprove.get(chooseitem).getName()
									.get(spinnerlist.get(i)).getUid()
									+ ",");
						}
						if (idbuffer.length() > 0) {
							idbuffer.deleteCharAt(idbuffer.length() - 1);
						}
						startAprove(idbuffer + "", "2");
					}

				} else {
					// Approval without forwarding sends an empty ruid.
					startAprove("", "2");
				}

			}
			break;
		case R.id.aprove_unagree:
			// 审核不通过
			if (aprove_opinion1.getText().toString().isEmpty()) {
				// 判断是否输入了审批意见
				Toast.makeText(VariousApplyActivity.this, "\u5ba1\u6279\u610f\u89c1\u4e0d\u80fd\u4e3a\u7a7a",
						Toast.LENGTH_SHORT).show();
			} else {
				// A reject always sends empty recipient ids, but startAprove still takes zf and
				// rname from the forward toggle.
				startAprove("", "3");
			}

			break;
		}

	}

	/**
	 * 上传数据
	 * 用户id UID 
	 * 申请标题（事假/病假等）TITLE 
	 * 批假事由 INTRO 
	 * 班级id S_CLASSID 
	 * 开始时间格式  KSTIME 
	 * 结束时间格式 JSTIME 
	 **/
	public void updateMessage(StringBuffer idbuffer) {
		// Sends the values captured in onClick (intro, kstime, jstime, tsnum, rname) together with
		// title from setMode and s_classid from onItemClick; stateid "1" marks a new application.
		HttpUtils utils = new HttpUtils(1000 * 10);
		utils.configCurrentHttpCacheExpiry(1000 * 5);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());// uid
		params.addBodyParameter("uname", app.getUname()); // 用户名
		params.addBodyParameter("title", title);// 请假
		params.addBodyParameter("intro", intro); // 理由
		params.addBodyParameter("s_classid", s_classid);// 班级
		params.addBodyParameter("kstime", kstime);//开始时间
		params.addBodyParameter("jstime", jstime);//结束时间
		params.addBodyParameter("tsnum", tsnum);// 天数
		params.addBodyParameter("stateid", "1");// 状态id
		params.addBodyParameter("comid", app.getComid());// 公司id
		params.addBodyParameter("url", "");// 填空
		// 接受人
		params.addBodyParameter("rid", idbuffer + "");// uid
		params.addBodyParameter("rname", rname); // 接收人名字
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());

		utils.send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/InsertSqsp",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(VariousApplyActivity.this, "\u5931\u8d25\u4e86\uff01");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The reply is parsed the same way as in startAprove: flag is the text
						// between the second '>' and the next '<'.
						String s1 = result.substring(result.indexOf(">",
								result.indexOf(">") + 1) + 1);
						String flag = s1.substring(0, s1.indexOf("<"));
						if (flag.equals("1")) {
							ToastUtil.showText(VariousApplyActivity.this, "\u63d0\u4ea4\u6210\u529f\uff01");
							// No result code is set here, unlike a successful approval.
							finish();
							overridePendingTransition(
									R.anim.base_slide_left_in,
									R.anim.base_slide_right_out);

						} else if (flag.equals("0")) {
							ToastUtil.showText(VariousApplyActivity.this, "\u63d0\u4ea4\u5931\u8d25\uff01");
						}
					}
				});
	}

	/**
	 * 获取当前时间
	 */
	public void initData() {
		// Month and day are zero-padded to two digits; Calendar's month is 0-based, so month index
		// 2 and day 5 give "03" and "05", joined as year-03-05.
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		year = d.get(Calendar.YEAR);
		month = d.get(Calendar.MONTH);// 获得月份，注意此处month是从0开始
		day = d.get(Calendar.DATE);
		String Tday, Tmonth;
		if (month + 1 < 10) {
			Tmonth = "0" + (month + 1);
		} else {
			Tmonth = "" + (month + 1);
		}
		;

		if (day < 10) {
			Tday = "0" + day;
		} else {
			Tday = "" + day;
		}
		;

		setTime = Integer.toString(year) + "-"
				+ Tmonth
				+ "-"
				+ Tday;
		// 设置编辑框默认显示的时间
		aprove_timestart.setText(setTime);
		aprove_timeend.setText(setTime);
	}

	// 时间（编辑框）点击事件
	public void setTime() {
		// The listener is null, so the selection is read only in the positive button handler; the
		// dialog starts at the stored year, month and day.
		final DatePickerDialog dlg = new DatePickerDialog(
				VariousApplyActivity.this, null, year, month, day);// DatePickerDialog,参数：上下文
																	// 解释：年
																	// 月 日
		// 设置对话框属性
		dlg.setCancelable(true);// 能否点击屏幕其他区域取消对话框
		dlg.setCanceledOnTouchOutside(true);// 点击屏幕其他区域是否终止对话框
		// 设置按钮
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "\u786e\u5b9a",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 获取选择的时间
						// 获得日期选择
						DatePicker datePicker = dlg.getDatePicker();
						// This local year shadows the field, so only month and day are written
						// back below.
						int year = datePicker.getYear();
						int monthOfYear = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();

						Calendar c = Calendar.getInstance();
						int yearnow = c.get(Calendar.YEAR);
						int monthnow = c.get(Calendar.MONTH);
						int daynow = c.get(Calendar.DATE);
						String Tday, Tmonth, Tdaynow, Tmonthnow;
						if (monthOfYear + 1 < 10) {
							Tmonth = "0" + (monthOfYear + 1);
						} else {
							Tmonth = "" + (monthOfYear + 1);
						}
						;
						if (monthnow + 1 < 10) {
							Tmonthnow = "0" + (monthnow + 1);
						} else {
							Tmonthnow = "" + (monthnow + 1);
						}
						;

						if (dayOfMonth < 10) {
							Tday = "0" + dayOfMonth;
						} else {
							Tday = "" + dayOfMonth;
						}
						;

						if (daynow < 10) {
							Tdaynow = "0" + daynow;
						} else {
							Tdaynow = "" + daynow;
						}
						;
						// Both dates become yyyyMMdd integers so one integer comparison orders
						// them; month index 0 and day 9 give the digits year followed by "0109".
						int a = Integer.parseInt("" + year + "" + Tmonth	+ Tday);
						int b = Integer.parseInt("" + yearnow + "" + Tmonthnow	+ Tdaynow);
						// Only today or a later date is accepted.
						if (a >= b) {
							month = monthOfYear;
							day = dayOfMonth;

							// 规范时间
							setTime = Integer.toString(year) + "-"
									+ Tmonth
									+ "-"
									+ Tday;
							// Builds the pair of dates as it would be, with the new value
							// replacing the side being edited, for the ordering check.
							String firsttime = ""
									+ aprove_timestart.getText(), secondtime = ""
									+ aprove_timeend.getText();
							if (texttiem == 1) {
								firsttime = setTime;
							} else {
								secondtime = setTime;
							}
							// 为初始状态,直接赋值
							if (texttiemtouch == -1) {
								if (texttiem == 1) {
									aprove_timestart.setText(setTime);
								} else {
									aprove_timeend.setText(setTime);
								}

							} else {
								if (Integer.parseInt(firsttime.replaceAll("-", "")) < Integer
										.parseInt(secondtime.replaceAll("-", ""))) {
									if (texttiem == 1) {
										aprove_timestart.setText(setTime);
									} else {
										aprove_timeend.setText(setTime);
									}
								} else {
									Toast.makeText(VariousApplyActivity.this, "\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e\u8d77\u59cb\u65f6\u95f4",
											Toast.LENGTH_LONG).show();
								}
							}

						} else {
							Toast.makeText(VariousApplyActivity.this, "\u8f93\u5165\u7684\u65f6\u95f4\u4e0d\u80fd\u5c0f\u4e8e\u5f53\u524d\u65f6\u95f4",
									Toast.LENGTH_LONG).show();
						}
						// 自动计算时间差
						long sa = dateParseToSeconds("" + aprove_timestart.getText());
						long sb = dateParseToSeconds("" + aprove_timeend.getText());
						aprove_alltime.setText((sb - sa) / 86400000 + "\u5929");
					}
				});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dlg.show();// 显示对话框

	}

	// 根据时间日期 返回对应的毫秒数
	public Long dateParseToSeconds(String date) {
		// Returns epoch milliseconds from Date.getTime, or null when the text does not parse as
		// yyyy-MM-dd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Long l = null;
		try {
			Date d = format.parse(date);
			l = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * 声明一个handler来跟进信息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_SUCESS:
				break;
			case CMODE_MESSAGE:
				// Only the viewing modes (1, 3, 4) and pending approval (2) act on the fetched
				// opinions.
				if (variousType == 1 || variousType == 3 || variousType == 4 || variousType == 2) {
					// 非待我审批时显示审批意见
					if (variousType != 2) {
						if (myIntro != null && myIntro.size() > 0) {
							int oldnum = -1;
							StringBuffer peopleintro = new StringBuffer();
							// Builds one "name:opinion" line per entry with a non-empty opinion;
							// oldnum only places a newline before every line except the first.
							for (int i = 0; i < myIntro.size(); i++) {
								if (!myIntro.get(i).getQs_intro().isEmpty()) {
									if (oldnum != -1) {
										peopleintro.append("\n");
									}
									oldnum++;
									peopleintro.append(myIntro.get(i).getR_name()
											+ ":" + myIntro.get(i).getQs_intro());
								}
							}
							// When no entry has an opinion, only the placeholder text is shown.
							if (peopleintro.toString().isEmpty()) {
								aprove_opinion2.setText(peopleintro + "\u6682\u65e0\u5ba1\u6279");
							} else {
								aprove_opinion2.setText("" + peopleintro);
							}

						}
					}
					
					// 接收人
					if (myIntro != null && myIntro.size() > 0) {
						// Lists every recipient by name, comma-joined, including those without an
						// opinion; this runs in pending approval too.
						StringBuffer jiepeople = new StringBuffer();
						for (int i = 0; i < myIntro.size(); i++) {
							jiepeople.append(myIntro.get(i).getR_name()+",");
						}
						if(jiepeople.length() != 0){
							jiepeople.deleteCharAt(jiepeople.length()-1);
							peapleframe2.setText("" + jiepeople);
						}
					}
				}
				break;
			case CMODE_NULL:
				// Sent by getDate when the reply had no "[".
				Toast.makeText(VariousApplyActivity.this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Serves both popups. The constructor writes the activity's listtype rather than a field of
	 * its own, so the most recently built adapter also decides how onItemClick reads a tap. Type 1
	 * lists departments; any other type lists the people of department chooseitem.
	 */
	class NumbersAdapter extends BaseAdapter {
		public NumbersAdapter(int mylisttype) {
			listtype = mylisttype;
		}

		@Override
		public int getCount() {
			return listtype == 1 ? myaprove.size() : myaprove.get(chooseitem)
					.getName().size();
		}

		@Override
		public Object getItem(int position) {
			return listtype == 1 ? myaprove.get(position) : myaprove.get(
					chooseitem).getName().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NumberViewHolder mHolder = null;
			// Row views are inflated once and reused; the holder stored with setTag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(VariousApplyActivity.this)
						.inflate(R.layout.item_spinner_numbers, null);
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				mHolder.ib_delete = (RelativeLayout) convertView.findViewById(
						R.id.ib_delete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			if (listtype == 1) {
				// 部门名称
				mHolder.tvNumber.setText(myaprove.get(position).getClassname());
			} else {
				// Shows the delete control on rows whose index is already in spinnerlist.
				for (int i = 0; i < spinnerlist.size(); i++) {
					if (spinnerlist.get(i) == position) {
						mHolder.ib_delete.setVisibility(View.VISIBLE);
					}
				}
				mHolder.tvNumber.setText(myaprove.get(chooseitem).getName()
						.get(position).getTruename());
				// Removing a person drops its index from spinnerlist and rebuilds the field text
				// from the remaining indices. The target field is aprove_jieshou in pending
				// approval and aprove_peaple otherwise; an empty selection clears it.
				mHolder.ib_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuffer namebuffer = new StringBuffer();
						// 移除选中的下标
						int i;
						for (i = 0; i < spinnerlist.size(); i++) {
							if (spinnerlist.get(i) == position) {
								spinnerlist.remove(i);
							}
						}
						if(spinnerlist.size() == 0){
							if (variousType == 2) {
								aprove_jieshou.setText("");
							} else {
								aprove_peaple.setText("");
							}
						}else{
							// 拿到数组下标 生成名字数组
							for (i = 0; i < spinnerlist.size(); i++) {
								namebuffer.append(myaprove.get(chooseitem).getName()
										.get(spinnerlist.get(i)).getTruename()
										+ ",");
							}
							if (namebuffer.length() != 0) {
								namebuffer.deleteCharAt(namebuffer.length() - 1);
								if (variousType == 2) {
									aprove_jieshou.setText("" + namebuffer);
								} else {
									aprove_peaple.setText("" + namebuffer);
								}
							}
						}
						popupWindow.dismiss();
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's name text and delete control.
	 */
	public class NumberViewHolder {
		public TextView tvNumber;
		public RelativeLayout ib_delete;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Pending approval writes into the forward fields; every other mode writes into the create
		// form's department and recipient fields.
		if (variousType == 2) {
			xiafa1 = aprove_xiafa;
			xiafa2 = aprove_jieshou;
		} else {
			xiafa1 = aprove_section;
			xiafa2 = aprove_peaple;
		}
		// Picking a department records its classid and index, then clears the people field and
		// spinnerlist, because the old indices point into another department's list.
		if (listtype == 1) {
			s_classid = myaprove.get(position).getClassid();
			// 记录选中的部门
			chooseitem = position;
			String number = myaprove.get(position).getClassname();
			xiafa1.setText(number);
			// 清空原本元素
			xiafa2.setText("");
			spinnerlist.clear();
		} else if (listtype == 2) {
			// istoast becomes true only when the loop reaches the last entry without a match; with
			// spinnerlist [1, 3], tapping row 3 shows the duplicate toast, while tapping row 2
			// adds it and appends ",name" to the field.
			if (spinnerlist.size() != 0) {
				Boolean istoast = false;
				// 遍历数组是否重复
				for (int i = 0; i < spinnerlist.size(); i++) {
					if (spinnerlist.get(i) == position) {
						// 重复提示一遍
						Toast.makeText(VariousApplyActivity.this, "\u4e0d\u53ef\u91cd\u590d\u6dfb\u52a0",
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						// 遍历到最后仍未重复时才添加
						if (i == spinnerlist.size() - 1 && spinnerlist.get(i) != position) {
							istoast = true;
						}
					}
				}
				if (istoast) {
					spinnerlist.add(position);
					if (TextUtils.isEmpty(xiafa2.getText())) {
						xiafa2.setText(myaprove.get(chooseitem).getName()
								.get(position).getTruename());
					} else {
						xiafa2.setText(xiafa2.getText()
								+ ","
								+ myaprove.get(chooseitem).getName()
										.get(position).getTruename());
					}

				}
			} else {
				// The first selection is added without the duplicate scan.
				spinnerlist.add(position);
				if (TextUtils.isEmpty(xiafa2.getText())) {
					xiafa2.setText(myaprove.get(chooseitem).getName()
							.get(position).getTruename());
				} else {
					xiafa2.setText(xiafa2.getText()
							+ ","
							+ myaprove.get(chooseitem).getName()
									.get(position).getTruename());
				}
			}

		}
		// The popup closes after any row tap, whether the tap was accepted or not.
		popupWindow.dismiss();
	}

}
