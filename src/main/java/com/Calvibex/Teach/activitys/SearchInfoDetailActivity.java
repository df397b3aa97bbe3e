/*
 * Shows one questionnaire's questions, each with four radio options, lets the user pick one answer
 * per question, and submits the picks. On creation it reads the "title" and "id" extras and posts
 * a request for the questions. The callback parses the JSON array out of the reply into detailList
 * and sends message 1 to the handler, which either binds the adapter and shows the post button or
 * shows a placeholder image. The adapter writes each radio choice as a letter A to D into the
 * matching list item, so detailList is the state shared by the rows and the submit path. Pressing
 * post runs sortAnswer to build pipe-joined id and answer strings, and only when every question
 * has an answer calls postAnswer, which acts on a status code in the reply.
 */
package com.Calvibex.Teach.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.MyListView;
import com.Calvibex.Teach.entrys.SearchinfoDetail;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchInfoDetailActivity extends BaseActivity {
	private ImageView detailBack;
	private ImageView noContent;
	private TextView detailTitle;
	private MyListView detailListview;
	private Button post;
	private String id;
	private String question;
	private String answer;
	private List<SearchinfoDetail> detailList;
	private CalviBexApp app;
	/**
	 * Recomputed by sortAnswer before every read in the post click handler, so its initial true
	 * value is never what decides a submit.
	 */
	private boolean isAllSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchinfodetail);
		initViews();
	}

	private void initViews() {
		noContent = (ImageView) findViewById(R.id.nocontent);
		detailBack = (ImageView) findViewById(R.id.searchDetailBack);
		detailBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchInfoDetailActivity.this.finish();
				SearchInfoDetailActivity.this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
		post = (Button) findViewById(R.id.post);
		post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must run before the check below, because it sets isAllSelected and the question
				// and answer strings that postAnswer sends.
				sortAnswer();
				if (isAllSelected) {
					postAnswer();
				} else {
					ToastUtil.showText(getApplicationContext(), "还有问题没有回答哦");
				}

			}
		});
		detailTitle = (TextView) findViewById(R.id.searchDetailtitle);
		detailTitle.setText(getIntent().getStringExtra("title"));
		detailListview = (MyListView) findViewById(R.id.searchDetail_listview);
		// Questionnaire id, sent as name_id in both the load and the submit request.
		id = getIntent().getStringExtra("id");
		detailList = new ArrayList<SearchinfoDetail>();
		app = (CalviBexApp) getApplication();
		// Runs after detailList and app are set, because the response callback writes to
		// detailList and the request reads app.
		loadSearchinfoDetail();
	}

	private void loadSearchinfoDetail() {
		// The dialog is closed in the handler's case 1, which both callbacks trigger, so it also
		// closes after a network failure.
		showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("name_id", id);
		// synnum is the comid and password joined by a comma, in the same form used by postAnswer.
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/Service.asmx/GetWjdc", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showText(SearchInfoDetailActivity.this, "网络异常，请检查网络");
				// The list is left unchanged, so on a first load the handler finds it empty and
				// shows the placeholder.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				String detailString = "";
				// The JSON array is embedded between the outermost braces of the response
				try {
					// Example: a reply of <string>{"ds":[{"id":"7"}]}</string> gives
					// "ds":[{"id":"7"}] here and [{"id":"7"}] after the "[" cut below. With no "}"
					// lastIndexOf returns -1, substring throws, and detailString stays empty.
					detailString = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				} catch (Exception e) {

				}
				// Without a "[" no parsing happens and the previous list contents stay in place.
				if (detailString.indexOf("[") != -1) {
					String detail = detailString.substring(detailString.indexOf("["));
					Gson gson = new Gson();
					Type type = new TypeToken<List<SearchinfoDetail>>() {
					}.getType();
					@SuppressWarnings("unchecked")
					ArrayList<SearchinfoDetail> detailList = (ArrayList<SearchinfoDetail>) gson.fromJson(detail, type);
					// Clearing and refilling keeps the same list instance that the adapter and
					// sortAnswer read.
					SearchInfoDetailActivity.this.detailList.clear();
					SearchInfoDetailActivity.this.detailList.addAll(detailList);
				}
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void sortAnswer() {
		// Reset on each call so the flag reflects only the current selections.
		isAllSelected = true;
		StringBuilder s = new StringBuilder();
		StringBuilder a = new StringBuilder();
		for (int i = 0; i < detailList.size(); i++) {
			// Every id is appended whether or not it is answered, so the two strings line up one
			// to one only when isAllSelected stays true. Example: ids 3 and 5 with picks A and B
			// give "3|5" and "A|B".
			s.append(detailList.get(i).getId() + "|");
			if (!TextUtils.isEmpty(detailList.get(i).getSelectedAnswer())) {
				a.append(detailList.get(i).getSelectedAnswer() + "|");
			} else {
				isAllSelected = false;
			}
		}
		// Drops the trailing pipe. An empty list leaves both strings empty.
		if (s.length() != 0) {
			s.deleteCharAt(s.length() - 1);
		}
		if (a.length() != 0) {
			a.deleteCharAt(a.length() - 1);
		}

		question = s.toString();
		answer = a.toString();
	}

	private void postAnswer() {
		// An empty list yields an empty question string, so nothing is sent and no dialog is
		// shown.
		if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
			showProgressDialog(R.string.loading);
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("uid", app.getUid());
			params.addBodyParameter("question", question);
			// Carries the pipe-joined answer letters.
			params.addBodyParameter("faction", answer);
			params.addBodyParameter("name_id", id);
			params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/Service.asmx/InsertWjdcAnswer", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(SearchInfoDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					String status = "";
					// The status code is the text of the element following the XML declaration
					try {
						// Example: <?xml ...?><int>1</int> becomes <int>1</int> after the first
						// ">", and the text between the next ">" and the last "<" is "1".
						String status1 = result.substring(result.indexOf(">") + 1);
						status = status1.substring(status1.indexOf(">") + 1, status1.lastIndexOf("<"));
					} catch (Exception e) {

					}
					// 0 means the server is busy, 1 means success and closes the screen, and 2
					// means the questionnaire was already submitted. Any other value, including
					// the empty string left by a parse failure, only dismisses the dialog.
					if (status.equals("0")) {
						Toast.makeText(SearchInfoDetailActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					} else if (status.equals("1")) {
						Toast.makeText(SearchInfoDetailActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
						SearchInfoDetailActivity.this.finish();
					} else if (status.equals("2")) {
						Toast.makeText(SearchInfoDetailActivity.this, "不能重复提交问卷！", Toast.LENGTH_SHORT).show();
					}
					dismissProgressDialog();
				}
			});
		}
	}

	/**
	 * Both callbacks post message 1 here. Other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (detailList.size() > 0) {
					post.setVisibility(View.VISIBLE);
					noContent.setVisibility(View.GONE);
					// A fresh adapter is bound on each load and reads detailList directly.
					detailListview.setAdapter(new SearchinfoDetailAdapter());
				} else {
					post.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
					noContent.setImageBitmap(readBitMap(SearchInfoDetailActivity.this, R.drawable.nomessage));
				}
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	class SearchinfoDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates and caches the row's views once. Recycled rows reuse the holder stored in
			// the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_searchdetail, null);
				vh = new ViewHolder();
				vh.qName = (TextView) convertView.findViewById(R.id.qName);
				vh.rg = (RadioGroup) convertView.findViewById(R.id.rg);
				vh.answerA = (RadioButton) convertView.findViewById(R.id.a);
				vh.answerB = (RadioButton) convertView.findViewById(R.id.b);
				vh.answerC = (RadioButton) convertView.findViewById(R.id.c);
				vh.answerD = (RadioButton) convertView.findViewById(R.id.d);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			try {
				SearchinfoDetail detail = detailList.get(position);
				vh.qName.setText(detail.getWj_question());
				vh.answerA.setText(detail.getAnswer1());
				vh.answerB.setText(detail.getAnswer2());
				vh.answerC.setText(detail.getAnswer3());
				vh.answerD.setText(detail.getAnswer4());
				// The listener is replaced on every bind, so a recycled row writes to the position
				// it currently shows, captured through the final parameter.
				vh.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Maps the checked button id to a letter. Any other id, such as -1 when
						// the group is cleared, leaves the stored answer unchanged.
						switch (arg1) {
						case R.id.a:
							detailList.get(position).setSelectedAnswer("A");
							break;
						case R.id.b:
							detailList.get(position).setSelectedAnswer("B");
							break;
						case R.id.c:
							detailList.get(position).setSelectedAnswer("C");
							break;
						case R.id.d:
							detailList.get(position).setSelectedAnswer("D");
							break;
						}
					}
				});
			} catch (Exception e) {

			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView qName;
		RadioGroup rg;
		RadioButton answerA;
		RadioButton answerB;
		RadioButton answerC;
		RadioButton answerD;
	}

	/**
	 * Decodes the raw resource with RGB_565, which uses 2 bytes per pixel and no alpha, to keep
	 * the placeholder image small in memory.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
