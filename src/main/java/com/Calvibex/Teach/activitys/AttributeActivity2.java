/*
 * A screen for choosing publishing options before writing a post. The "type" extra picks the mode:
 * 1 is news, 2 is class news, 3 is teaching content and 4 is recipes. Types 1 and 4 load a list of
 * types from the server, and all modes load the teacher's classes. Each list fills a string array
 * that a single-choice dialog later shows, and the user's pick is stored as ID or classid. The
 * comment switch and a visibility choice are also kept, and the start button passes all of these
 * to DetailPublishInfo.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Classes;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.NewsType;
import com.Calvibex.Teach.R;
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
import java.util.List;

/**
 * 发布属性
 */
public class AttributeActivity2 extends Activity implements View.OnClickListener {

	private ImageView back, iv_no, iv_Teacher, iv_Parent,
			iv_Both;
	private RelativeLayout layout_newsType;
	private RelativeLayout popWindow;
	private RelativeLayout layout_classes;
	private RelativeLayout commentLayout;  //评论类型   
	private TextView newsType, classes, startNews, commentType ,tv1,title;
	private LinearLayout ll1, ll2, ll3, ll4;
	private ImageView comment;  //评论开关
	private String[] s1, s2;
	private List<NewsType> typeList;
	private List<Classes> classList;
	private CalviBexApp app;
	private int types;
	private Display display;
	/**
	 * Only the values 1 and 2 are used. The comment switch's onClick handler flips between them,
	 * and the value is sent on as a string.
	 */
	private int CANMOMENT = 1; // 1允许评论 2禁止评论（每次打开从允许开始，和开关图标一致）
	/**
	 * Only the ll1 to ll4 handlers change this, setting "0" to "3"; it starts as "0", matching the
	 * unrestricted option.
	 */
	private String showflag = "0"; // 可见属性 0.无限制1教师可见，2家长可见，3教师家长可见
	/**
	 * These stay null until a server reply or a dialog pick sets them. The start button checks for
	 * null to decide whether the user must choose first.
	 */
	private String classid, ID;
	/**
	 * Only getClasses sets this, to the index of the class matching the app's class name.
	 * initDialog uses it as the preselected item for either list.
	 */
	private int defaultnum = 0 ;   //默认显示班级

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attribute2);
		getActionBar().hide();
		// If the "type" extra is missing, the screen falls back to news mode (1).
		types = getIntent().getIntExtra("type", 1);
		initViews();
		// The class list is requested in every mode, even where the class row is hidden.
		getClasses();  //选择班级
	}

	private void initViews() {
		display = getWindowManager().getDefaultDisplay();
		app = (CalviBexApp) getApplication();
		back = (ImageView) findViewById(R.id.bbback);
		layout_newsType = (RelativeLayout) findViewById(R.id.layout_newsType);
		popWindow = (RelativeLayout) findViewById(R.id.popWindow);
		layout_classes = (RelativeLayout) findViewById(R.id.layout_classes);
		commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
		newsType = (TextView) findViewById(R.id.newsType);
		comment = (ImageView) findViewById(R.id.comment);
		classes = (TextView) findViewById(R.id.classes);
		startNews = (TextView) findViewById(R.id.startNews);
		commentType = (TextView) findViewById(R.id.commentType);
		tv1 = (TextView) findViewById(R.id.textView1);
		title =  (TextView) findViewById(R.id.title);

		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		iv_no = (ImageView) findViewById(R.id.iv_no);
		iv_Teacher = (ImageView) findViewById(R.id.iv_teacher);
		iv_Parent = (ImageView) findViewById(R.id.iv_parent);
		iv_Both = (ImageView) findViewById(R.id.iv_both);
		layout_newsType.setOnClickListener(this);
		popWindow.setOnClickListener(this);
		layout_classes.setOnClickListener(this);
		comment.setOnClickListener(this);
		startNews.setOnClickListener(this);
		newsType.setOnClickListener(this);
		classes.setOnClickListener(this);
		back.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		typeList = new ArrayList<NewsType>();
		classList = new ArrayList<Classes>();
		// Types 1 and 4 pick a type from the server list, and their class row is hidden. Types 2
		// and 3 show a fixed label, and their type row does not respond to clicks.
		if (types == 1)
		{
			layout_classes.setVisibility(View.GONE);
			getNewsType("http://api.example/LBBService.asmx/GetConfig_New");
		} else if (types == 2) {
			newsType.setText("班级新闻");
			layout_newsType.setClickable(false);
		} else if (types == 3) {
			newsType.setText("教学内容");
			layout_newsType.setClickable(false);
		} else if (types == 4) {//食谱设置
			title.setText("食谱设置");
			tv1.setText("食谱类型");
			startNews.setText("开始编辑食谱");
			getNewsType("http://api.example/LBBService.asmx/GetConfig_Book");
			layout_classes.setVisibility(View.GONE);
		}
	}

	private void initDialog(String s[] ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AttributeActivity2.this);
		builder.setSingleChoiceItems(s, defaultnum ,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The array is compared by reference, not by content, to tell which list
						// the dialog was opened for. This works because the callers only ever pass
						// the s1 or s2 field itself.
						if (s == s1) {
							newsType.setText(typeList.get(which).getType());
							ID = typeList.get(which).getID();
						} else {
							classes.setText(classList.get(which).getClassname());
							classid = classList.get(which).getClassid();
						}
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	// 获取类型列表（新闻或食谱）
	private void getNewsType(String url) {
		RequestParams params = new RequestParams();
		// The synnum value is the company id and password joined by "|". getClasses builds it the
		// same way.
		params.addBodyParameter("comid", app.getComid());	
		params.addBodyParameter("synnum", app.getComid() + "|"+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int i = 0;
						String result1 = responseInfo.result;
						String result2 = "";
						// The reply is only parsed if it contains a '[' somewhere. Anything else
						// is ignored quietly.
						if (result1.indexOf("[") != -1) {
							try {
								// The JSON array is cut out of the reply text. For a reply like
								// {"d":[{...}]}, everything between the first '{' and the last '}'
								// is taken, giving "d":[{...}]. Then everything from the first '['
								// onward is kept, giving [{...}].
								result2 = result1.substring(
										result1.indexOf("{") + 1,
										result1.lastIndexOf("}"));
								result2 = result2.substring(result2
										.indexOf("["));
							} catch (Exception e) {
							}
							Gson gson = new Gson();
							Type lt = new TypeToken<List<NewsType>>() {}.getType();
							List<NewsType> list = null;
							try {
								list = gson.fromJson(result2, lt);
								// If the parse throws, list stays null and the method returns
								// before s1 is built. In that case the type row has no entries.
								typeList.addAll(list);
							} catch (Exception e) {
							}
							if (list == null) {
								return;
							}
							s1 = new String[list.size()];
							for (i = 0; i < list.size(); i++) {
								s1[i] = list.get(i).getType().toString();
							}
							// The first type is preselected, so ID is set without opening the
							// dialog.
							if (typeList.size() > 0) {
								newsType.setText(typeList.get(0).getType());
								ID = typeList.get(0).getID();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 获取班级列表
	private void getClasses() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(
				HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetClassByTeacher",
				params, new RequestCallBack<String>() {

					// A failed class request gives no message. s2 stays null and classid stays
					// unset.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						// The same cut-out as in getNewsType, except the '[' check comes after the
						// braces are stripped.
						result = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (result.indexOf("[") != -1) {
							result = result.substring(result.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Classes>>() {}.getType();
							List<Classes> list = null;
							try {
								list = gson.fromJson(result, type);
							} catch (Exception e) {
							}
							if (list == null) {
								return;
							}
							classList.addAll(list);
							s2 = new String[classList.size()];
							for (int i = 0; i < classList.size(); i++) {
								// Each class is stamped with the current user's uid as it is
								// added.
								classList.get(i).setUid(app.getUid());
								s2[i] = classList.get(i).getClassname();
							}
							for (int i = 0; i < classList.size(); i++) {
								// The class whose name equals the app's stored class name becomes
								// the default. If several match, the last one wins. If none match,
								// defaultnum stays 0 and the label is left unchanged, but classid
								// still takes the first class.
								if (app.getClassname().equals(classList.get(i).getClassname()))
								{
									classes.setText(classList.get(i)
											.getClassname());
									defaultnum = i;
								}
							}
							if(classList.size()>0){
								classid = classList.get(defaultnum).getClassid();
							}
						}
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbback:
			// finish() runs before the transition override, so the slide animation is applied to
			// this screen's exit.
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.layout_newsType:
			initDialog(s1);
			break;
		case R.id.comment:
			if (CANMOMENT == 1) {
				comment.setImageResource(R.drawable.close3);
				CANMOMENT = 2;
			} else {
				comment.setImageResource(R.drawable.open3);
				CANMOMENT = 1;
			}
			break;
		case R.id.popWindow:
			// This row only shows or hides the panel holding the four visibility options. It does
			// not change showflag.
			if (commentLayout.getVisibility() == View.GONE)
				commentLayout.setVisibility(View.VISIBLE);
			else
				commentLayout.setVisibility(View.GONE);
			break;
		case R.id.ll1:
			// clearSelect runs first so that only one of the four options ever shows the selected
			// icon. The same pattern is repeated in each branch below.
			clearSelect();
			iv_no.setImageResource(R.drawable.selected);
			showflag = "0";
			commentType.setText("无限制");
			break;
		case R.id.ll2:
			clearSelect();
			iv_Teacher.setImageResource(R.drawable.selected);
			showflag = "1";
			commentType.setText("教师阅读");
			break;
		case R.id.ll3:
			clearSelect();
			iv_Parent.setImageResource(R.drawable.selected);
			showflag = "2";
			commentType.setText("家长阅读");
			break;
		case R.id.ll4:
			clearSelect();
			iv_Both.setImageResource(R.drawable.selected);
			showflag = "3";
			commentType.setText("家长教师阅读");
			break;
		case R.id.layout_classes:
			initDialog(s2);
			break;
		case R.id.startNews: {
			Intent i = new Intent(AttributeActivity2.this,
					DetailPublishInfo.class);// 内容详情
			Bundle b = new Bundle();
			b.putInt("types", types);
			b.putString("comment", String.valueOf(CANMOMENT));
			b.putString("showflag", showflag);
			// Types 1 and 4 need a type ID. Every other type, including any unexpected value,
			// needs a class id. When the value is missing, the "break" leaves the switch, so
			// nothing is launched and this screen stays open.
			if (types == 1||types == 4) {
				if(ID==null){
					Toast.makeText(AttributeActivity2.this, "请选择新闻类型", Toast.LENGTH_SHORT).show();
					break;
				}
				b.putString("typeID", ID);
			} else {
				if(classid==null){
					Toast.makeText(AttributeActivity2.this, "请选择班级", Toast.LENGTH_SHORT).show();
					break;
				}			
				b.putString("classid",classid );
			}
			i.putExtras(b);
			startActivity(i);
			// This screen closes after handing off, so going back from the detail screen skips it.
			finish();
		}
			break;
		default:
			break;
		}
	}

	// 清空选择
	private void clearSelect() {
		iv_no.setImageResource(R.drawable.unselected);
		iv_Teacher.setImageResource(R.drawable.unselected);
		iv_Parent.setImageResource(R.drawable.unselected);
		iv_Both.setImageResource(R.drawable.unselected);
	}
}
