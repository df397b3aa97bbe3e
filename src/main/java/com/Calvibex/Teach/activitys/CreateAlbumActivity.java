/*
 * Lets a user name a new photo album, pick one of their classes and post the album to a web
 * service. onCreate wires the views, then getGroup fetches the user's classes into the shared
 * groups list. Every network callback only posts a message code to handler, which shows toasts,
 * fills the horizontal class picker or finishes the activity. The picker must be populated
 * (CMODE_FIRST) before jixu attaches its click listener, and classid is set only through that
 * listener before createNewAlbum sends it.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Groups;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyHorizontalScrollView1;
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

public class CreateAlbumActivity extends Activity {

	private EditText etAlbumName;
	/**
	 * Endpoint that createNewAlbum posts the album fields to.
	 */
	private static final String InsertPhotoAlbum = "http://app.example/LBBService.asmx/InsertPhotoAlbum";
	private CalviBexApp app;
	protected static final int INSERTALBUMSUCCESS = 1;
	protected static final int INSERTALBUMFAIL = 2;
	protected static final int LOADFAILURE = 3;
	protected static final int CMODE_FIRST = 4;
	protected static final int CMODE_LOADMORE = 5;
	private Button btnOK;
	private TextView tvUploadName;
	/**
	 * Read-only display of the chosen class; its text is also what createNewAlbum checks for
	 * emptiness.
	 */
	private EditText et_classname;//选择班级
	private LayoutInflater mInflater;
	/**
	 * Shared by the picker adapter, the picker click listener and getGroup, which replaces its
	 * contents.
	 */
	private List<Groups> groups;//班组信息集合
	private MyHorizontalScrollView1 horezontal_scroll;
	private HorizontalScrollViewAdapter mAdapter;
	/**
	 * Assigned only when a picker item is tapped, then sent as the class parameter of the create
	 * request.
	 */
	private String classid;//班组id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album);
		initViews();
		getGroup();
	}

	public void initViews() {
		app = (CalviBexApp) getApplication();
		btnOK = (Button) findViewById(R.id.done);
		etAlbumName = (EditText) findViewById(R.id.et_albumname);
		et_classname = (EditText) findViewById(R.id.et_classname);
		horezontal_scroll=(MyHorizontalScrollView1) findViewById(R.id.horezontal_scroll);
		mAdapter = new HorizontalScrollViewAdapter();
		tvUploadName = (TextView) findViewById(R.id.tv_uploadname);
		// Ensures the list exists before getGroup's callback clears and refills it.
		if (groups == null) {
			groups = new ArrayList<Groups>();
		}
		tvUploadName.setText("上传人："+app.getUname());
		// With TYPE_NULL no keyboard appears, so the class cannot be typed; a tap only reveals the
		// picker.
		et_classname.setInputType(InputType.TYPE_NULL);
		et_classname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				horezontal_scroll.setVisibility(View.VISIBLE);
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createNewAlbum(etAlbumName.getText().toString().trim(),
						et_classname.getText().toString().trim());
			}
		});
	}
      //设置班级选择监听
	public void jixu() {
		horezontal_scroll.setOnItemClickListener(new MyHorizontalScrollView1.MyOnItemClickListener1() {
			@Override
			public void onClick(View view, int pos) {
				// Ignores taps whose position falls outside the current list.
				if (pos<groups.size()) {
					et_classname.setText(groups.get(pos).getClassname());
					classid=groups.get(pos).getClassid();
					horezontal_scroll.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Network callbacks only post a message code here; all UI work for each outcome happens in
	 * this switch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INSERTALBUMSUCCESS:
				Toast.makeText(getApplicationContext(), "相册创建成功", Toast.LENGTH_SHORT).show();
				// The result is set before finishing so the launching activity receives RESULT_OK.
				setResult(RESULT_OK);
				stopActivity();
				break;

			case INSERTALBUMFAIL:
				Toast.makeText(getApplicationContext(), "相册创建失败,请检查网络", Toast.LENGTH_SHORT).show();
				etAlbumName.setText("");
				break;
			case LOADFAILURE:
				Toast.makeText(getApplicationContext(), "获取班级失败,请检查网络",
						Toast.LENGTH_SHORT).show();
				break;

			case CMODE_FIRST:
				// An empty or missing list leaves the picker unbound and without a click listener.
				if (groups != null && groups.size() != 0) {
					horezontal_scroll.initDatas(mAdapter);
					jixu();
				}
				break;
			case CMODE_LOADMORE:
				// Sent by getGroup when the trimmed response contains no '[' at all, i.e. no class
				// array.
				Toast.makeText(getApplicationContext(), "班级为空", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

			}
	};

	private void createNewAlbum(String title, String classname) {
		// Class is checked before title, so with both blank only the class message appears.
		if (classname.equals("")) {
			Toast.makeText(getApplicationContext(), "班级不能为空", Toast.LENGTH_SHORT).show();
		} else if (title.equals("")) {
			Toast.makeText(getApplicationContext(), "相册名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("classid", classid);
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("title", title);
			params.addBodyParameter("addman", app.getUname());
			// synnum joins comid and password with "|"; getGroup builds it the same way.
			params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, InsertPhotoAlbum, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							handler.sendEmptyMessage(INSERTALBUMFAIL);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Any HTTP success counts as created; the response body is not
							// inspected.
							handler.sendEmptyMessage(INSERTALBUMSUCCESS);
						}
					});
		}
	}

	public void back(View v) {
		stopActivity();
	}

	private void stopActivity() {
		finish();
		// Called right after finish so these slide animations replace the default exit transition.
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
//获取班级信息
	public void getGroup() {			
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/GetClassByTeacher", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						// Keeps the text between the first '{' and the last '}'; e.g.
						// {"d":[{"classid":"1"}]} becomes "d":[{"classid":"1"}].
						res = res.substring(res.indexOf("{") + 1,
								res.lastIndexOf("}"));
						if (res.indexOf("[") != -1) {
							// From the first '[' to the end, giving [{"classid":"1"}] in the
							// example above, which Gson parses as a list of Groups.
							String groupInfo = res.substring(res.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Groups>>() {
							}.getType();
							ArrayList<Groups> tmp = gson.fromJson(groupInfo, type);
							// Clearing first keeps a repeated load from duplicating classes.
							groups.clear();
							groups.addAll(tmp);
							handler.sendEmptyMessage(CMODE_FIRST);
						} else
							handler.sendEmptyMessage(CMODE_LOADMORE);
					}
				});

	}
//班级适配器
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

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Re-fetches the inflater on every call and stores it in the activity field.
			mInflater = LayoutInflater.from(getApplicationContext());
			// Recycled views keep their ViewHolder in the tag, so findViewById runs only on first
			// inflation.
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
			// Positions past the end of the list return the view without setting its text.
			if (groups.size()>position) {
				viewHolder.class_zu.setText(groups.get(position).getClassname());
				viewHolder.class_zu.setBackgroundResource(R.drawable.classback);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView class_zu;// 班级
		}
	}

}
