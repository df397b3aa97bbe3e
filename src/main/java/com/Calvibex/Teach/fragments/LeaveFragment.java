/*
 * Shows one class's leave requests for a month in a pull-to-refresh list with a text footer.
 * onCreateView reads the month and classid arguments, builds the month text and loads with
 * CMODE_FIRST. Pulling down reloads with CMODE_REFRESH, and stopping the scroll at the bottom of a
 * list that fills the screen loads with CMODE_LOADMORE. startload posts the same parameters in
 * every mode, parses the JSON array in the reply into qiangJia with Gson and posts the mode to the
 * handler, which ends the matching progress indicator. A failed request posts 0 unless it was a
 * load-more, which only changes the footer text.
 */
package com.Calvibex.Teach.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.Qingjia;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class LeaveFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * These load modes double as handler message codes and stay clear of 0, which the handler
	 * treats as a failed load.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	private PtrClassicFrameLayout ptrFrameLayout;
	private View v;
	private ListView jiaListView;
	private List<Qingjia> qiangJia;
	private ListAdapter adapter;
	private String qingJiaUrl = "http://service.example/LBBService.asmx/GetBabyLeaveByTeacher";
	/**
	 * The month sent to the server, as the year, a dash and a two-digit month.
	 */
	private String monthText;
	private int month;
	private String classid;
	private CalviBexApp app;
	private LinearLayout progressBar;
	/**
	 * Written by onScroll and read by onScrollStateChanged; the footer counts as an item here.
	 */
	private boolean isbottom;
	// 增加一个Footerview
	private TextView footerTextView;
	private LinearLayout linerLayout;

	/**
	 * FIRST hides the spinner, REFRESH closes the pull header, LOADMORE only redraws, and 0 resets
	 * both indicators and shows a network error toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				ptrFrameLayout.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:
				adapter.notifyDataSetChanged();
				break;
			case 0:
				progressBar.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				ToastUtil.showText(getActivity(), "加载数据失败，请检查网络");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_leaves, null);
		app = ((CalviBexApp) getActivity().getApplication());
		ptrFrameLayout = (PtrClassicFrameLayout) v
				.findViewById(R.id.refreshlayout);
		jiaListView = (ListView) v.findViewById(R.id.qingJialistview);
		progressBar = (LinearLayout) v.findViewById(R.id.jiapb);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView after an adapter is set.
		linerLayout = setfooterView();
		Bundle bundle = getArguments();
		// Callers must supply month and classid in the arguments.
		month = bundle.getInt("month");
		classid = bundle.getString("classid");
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);

		Pattern pattern = Pattern.compile("[1-9]");
		// Pads single-digit months, so month 3 gives "-03" and month 11 gives "-11".
		if (pattern.matcher(month + "") != null) {
			if (month > 9) {
				monthText = year + "-" + month;
			} else {
				monthText = year + "-0" + month;
			}
		} else {
			monthText = year + "-" + month;
		}
		qiangJia = new ArrayList<Qingjia>();
		adapter = new ListAdapter();
		jiaListView.addFooterView(linerLayout);
		jiaListView.setAdapter(adapter);
		setptr();
		startload(CMODE_FIRST);
		return v;
	}

	private void setptr() {
		ptrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// The pull header's last-update time is recorded against the hosting activity.
		ptrFrameLayout.setLastUpdateTimeRelateObject(getActivity());
	}

	private void startload(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("mouth", monthText);
		params.addBodyParameter("classid", classid);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, qingJiaUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						// Drops everything up to the first '{' and from the last '}', then keeps
						// from the first '['; a reply wrapping {"rows":[{"a":1}]} becomes
						// [{"a":1}].
						result = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (result.indexOf("[") != -1) {
							result = result.substring(result.indexOf("["));
							System.out.println(result);
							Gson gson = new Gson();
							Type listType = new TypeToken<List<Qingjia>>() {
							}.getType();// 获取列表类型
							ArrayList<Qingjia> dataList = gson.fromJson(result,
									listType);// 通过Gson解析json
							// FIRST and LOADMORE append to the list, while REFRESH replaces it
							// with the new page.
							if (mode == CMODE_FIRST) {
								qiangJia.addAll(dataList);
							} else if (mode == CMODE_REFRESH) {
								qiangJia.clear();
								qiangJia.addAll(dataList);
							} else if (mode == CMODE_LOADMORE) {
								qiangJia.addAll(dataList);
							}
							adapter.notifyDataSetChanged();
						} else {
							// No '[' means the reply carried no list, so load-more reports that
							// nothing is left.
							if (mode == CMODE_LOADMORE) {
								footerTextView.setText("没有更多了");
							}

						}
						// Sent even when no array was found, so the spinner or pull header still
						// closes.
						handler.sendEmptyMessage(mode);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed load-more keeps the current rows and shows the error in the
						// footer instead of a toast.
						if (mode == CMODE_LOADMORE) {
							footerTextView.setText("无法加载，请检查网络");
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				});
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qiangJia.size();
		}

		@Override
		public Object getItem(int position) {
			return qiangJia.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_leave, null);
				vh = new ViewHolder();
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Qingjia mQingjia = qiangJia.get(position);
			vh.tv_title.setText(mQingjia.getBname() + "请假");
			String starttime = mQingjia.getStarttime();
			// Keeps only the text before the first space, so a "day time" value shows just its day
			// part.
			starttime = starttime.substring(0, starttime.indexOf(" "));
			vh.tv_time.setText("时间：" + starttime);

			vh.tv_content.setText(qiangJia.get(position).getContent());
			// Even and odd rows alternate between the blue and yellow icons.
			if (position % 2 == 0) {
				vh.imageView1.setImageResource(R.drawable.leaveblue);
			} else {
				vh.imageView1.setImageResource(R.drawable.leaveyellow);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView1;
			TextView tv_title;
			TextView tv_time;
			TextView tv_content;
		}
	}

	// 在列表最下面加一个FooterView
	private LinearLayout setfooterView() {
		// Builds a centred row holding footerTextView; it starts empty and later shows load-more
		// messages.
		LinearLayout middle = new LinearLayout(getActivity());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		middle.setLayoutParams(lp);
		middle.setGravity(Gravity.CENTER);
		footerTextView = new TextView(getActivity());
		footerTextView.setText("");
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.BLACK);
		middle.addView(footerTextView);
		return middle;
	}

	/**
	 * Sums the heights of the visible rows; load-more runs only when they reach the list's own
	 * height, so a short list never triggers it.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < jiaListView.getChildCount(); i++) {
			allItemHeight += jiaListView.getChildAt(i).getHeight();
		}
		return allItemHeight >= jiaListView.getHeight() ? true : false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible item is the last one in the list, footer included.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			isbottom = true;
		} else {
			isbottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll state of 0 is the idle state, so loading starts only once scrolling stops at
		// the bottom.
		if (scrollState == 0 && isbottom) {
			if (isFullScreen()) {
				footerTextView.setVisibility(View.VISIBLE);
				startload(CMODE_LOADMORE);
			}
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子Fragment管理器
		try {
			// Sets the framework Fragment's private mChildFragmentManager field to null by
			// reflection; if the field is missing or not writable, the exception is ignored and
			// nothing changes.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	
	}
}
