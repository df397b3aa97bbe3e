/*
 * Lists the available questionnaires and opens one for answering. onCreate wires the back button
 * and row clicks, then posts a request with type "2" and the company credentials. The callback
 * extracts the JSON array from the reply into searchInfoList and sends message 1 to the handler,
 * which binds the adapter or shows a placeholder. Tapping a row starts SearchInfoDetailActivity
 * with the row's name as "title" and its id as "id", which that screen reads to load its
 * questions. searchInfoList is shared by the callback, the adapter and the click listener.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.SearchInfo;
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

public class SearchInfoListActivity extends Activity {
	private ListView searchInfo_listview;
	private List<SearchInfo> searchInfoList;
	private Button done;
	private ImageView back;
	private ImageView noContent;
	private TextView toptitle;
	/**
	 * Sent unchanged as the "type" body parameter of the list request.
	 */
	private String type = "2";
	private String title;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchinfoactivity);
		toptitle = (TextView) findViewById(R.id.searchtitle);
		back = (ImageView) findViewById(R.id.searchBack);
		noContent = (ImageView) findViewById(R.id.noContent);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchInfoListActivity.this.finish();
				SearchInfoListActivity.this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
		searchInfo_listview = (ListView) findViewById(R.id.searchInfo_listview);
		searchInfo_listview.setSelector(R.drawable.bgbt_white);
		searchInfo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(SearchInfoListActivity.this, SearchInfoDetailActivity.class);
				// The row position indexes searchInfoList directly. This holds because the adapter
				// is built over that same list.
				intent.putExtra("title", searchInfoList.get(position).getName());
				// The detail screen sends this value as name_id in its own requests.
				intent.putExtra("id", searchInfoList.get(position).getId());
				startActivity(intent);
				SearchInfoListActivity.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		toptitle.setText("问卷调查");
		app = (CalviBexApp) getApplication();
		searchInfoList = new ArrayList<SearchInfo>();
		// Called after searchInfoList is created, because the response callback clears and fills
		// it.
		loadSearchInfo();
	}

	private void loadSearchInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type);
		params.addBodyParameter("comid", app.getComid());
		// Same comid-comma-password form as in the detail screen's requests.
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/Service.asmx/GetWjdc_Name_Parent", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// No handler message is sent on failure, so neither the adapter nor the
				// placeholder is shown.
				ToastUtil.showText(SearchInfoListActivity.this, "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				String searchInfoString = "";
				// The JSON array is embedded between the outermost braces of the response
				try {
					// Takes the text between the first "{" and the last "}". If the reply has no
					// "}", substring throws and the string stays empty.
					searchInfoString = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				} catch (Exception e) {

				}
				// Without a "[" the list is left as it was. Message 1 is still sent, so an empty
				// list ends up showing the placeholder.
				if (searchInfoString.indexOf("[") != -1) {
					String searchInfo = searchInfoString.substring(searchInfoString.indexOf("["));
					Gson gson = new Gson();
					Type type = new TypeToken<List<SearchInfo>>() {
					}.getType();
					@SuppressWarnings("unchecked")
					ArrayList<SearchInfo> searchInfo2 = (ArrayList<SearchInfo>) gson.fromJson(searchInfo, type);
					// Refills the same list instance that the adapter and the click listener read.
					searchInfoList.clear();
					searchInfoList.addAll(searchInfo2);
				}
				handler.sendEmptyMessage(1);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only a non-empty list gets an adapter. Otherwise the placeholder image is
				// decoded and shown.
				if (searchInfoList.size() > 0) {
					noContent.setVisibility(View.GONE);
					searchInfo_listview.setAdapter(new SearchInfoAdapter());
				} else {
					noContent.setVisibility(View.VISIBLE);
					noContent.setImageBitmap(readBitMap(SearchInfoListActivity.this, R.drawable.nomessage));
				}

				break;

			default:
				break;
			}
		}
	};

	class SearchInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_searchinfo, null);
				vh = new ViewHolder();
				vh.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Two line breaks put a blank line between the questionnaire name and its add time in
			// the single text view.
			vh.info.setText(searchInfoList.get(position).getName() + "\n\n" + searchInfoList.get(position).getAddtime());
			return convertView;
		}

	}

	class ViewHolder {
		TextView info;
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
