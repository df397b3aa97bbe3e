/*
 * Shows a paged list of stored daily meal plans (breakfast, lunch and dinner) and lets the user
 * edit or delete each entry through remote POST calls. loadData fetches pages into foodList, and
 * FoodAdapter renders that list; each row's edit button copies the item into shared fields and
 * opens a popup, whose confirm button sends UpdateSmsRecipe. The delete button opens a
 * confirmation dialog that calls DelSmsRecipe. Network callbacks never touch the list directly but
 * post message codes to the handler, which mutates foodList and refreshes the adapter.
 * Pull-to-refresh reloads page 1, while scrolling to the bottom appends the next page.
 */
package com.Calvibex.Teach.activitys;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CustomDialog;
import com.Calvibex.Teach.entrys.Food2;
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

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询宝宝的食谱
 * 
 */
public class FoodActivity2 extends BaseActivity implements OnScrollListener {

	private ImageView back;;
	/**
	 * Load modes passed to loadData; FIRST_LOAD and REFRESH both reset paging to page 1, while
	 * LOADMORE advances it.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;

	private LinearLayout pl;
	private TextView tx;
	private ProgressBar bar;
	private Bitmap bm;
	private ListView foodlist;
	private PtrClassicFrameLayout ptrFrame;
	private TextView footerTextView;
	/**
	 * Set by onScroll when the last row is visible and read by onScrollStateChanged to decide
	 * whether to load more.
	 */
	boolean isBottom;
	/**
	 * One-based page number of the last requested page; onFailure steps it back after a failed
	 * LOADMORE so a retry asks for the same page.
	 */
	private int page = 1;

	private CalviBexApp app;
	private FoodAdapter adapter;
	/**
	 * Backing list of FoodAdapter; it is created once in initViews and only cleared or appended to
	 * afterwards, so the adapter always sees the same instance.
	 */
	private List<Food2> foodList;

	private View v;
	private PopupWindow popWindow;
	private EditText edit_breakfast;
	private EditText edit_lunch;
	private EditText edit_dinner;
	private Button posButton;
	private Button negButton;
	Animation enterAnimation;
	Animation exitAnimation;
	/**
	 * Shared edit state: the row's edit button fills id, date and the three contents, posButton
	 * overwrites the contents from the popup, and UpdateSmsRecipe and handler case 2 read them.
	 */
	private String id = "";
	private String content = "";
	private String content2 = "";
	private String content3 = "";
	private String date = "";

	/**
	 * Message codes: 1 removes the item whose id is in msg.obj, 2 applies the edited contents to
	 * the item matching id, 6 finishes a load and toggles the empty placeholder.
	 */
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj carries the deleted item's id as sent by DelSmsRecipe's success callback.
			case 1:
				for (int i = 0; i < foodList.size(); i++) {
					if (foodList.get(i).getId()
							.equals(msg.obj.toString())) {
						foodList.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:
				for (int i = 0; i < foodList.size(); i++) {
					if (foodList.get(i).getId().equals(id)) {
						// Skips the copy when breakfast is empty; UpdateSmsRecipe also refuses to
						// send an empty breakfast.
						if (!content.equals("")) {
							foodList.get(i).setContent(content);
							foodList.get(i).setContent2(content2);
							foodList.get(i).setContent3(content3);
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;

			// Sent after every successful load response, even when no list was parsed, so the
			// pull-to-refresh header always closes.
			case 6:
				if (foodList.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					InputStream is = getResources().openRawResource(
							R.raw.nomessage);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// Decodes at half width and height, so a 400x400 image becomes 200x200 with a
					// quarter of the pixels; the bitmap is kept in bm so onDestroy can recycle it.
					options.inSampleSize = 2;
					bm = BitmapFactory.decodeStream(is, null, options);
					final BitmapDrawable bd = new BitmapDrawable(getResources(),
							bm);
					pl.setBackgroundDrawable(bd);
					tx.setText("");
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food2);
		initViews();
	}

	/**
	 * Binds views, installs the pull-to-refresh handler and scroll listener, and builds the list
	 * footer and edit popup once; data loading starts later in onResume.
	 */
	private void initViews() {
		app = (CalviBexApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.food_pl);
		bar = (ProgressBar) findViewById(R.id.food_pb);
		tx = (TextView) findViewById(R.id.food_tx);
		foodlist = (ListView) findViewById(R.id.foodlistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.food_ptrlayout);

		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});

		setptr();

		foodlist.setOnScrollListener(this);
		foodList = new ArrayList<Food2>();

		// Registers with the application's activity list; onDestroy removes it again.
		app.addActivity(this);
		// The footer must be added before the adapter is set in onResume, since ListView wraps the
		// adapter to include footers at that point.
		LinearLayout layout = setfooterView1();
		foodlist.addFooterView(layout);

		initPopWindow();

	}

	/**
	 * Builds the edit popup once and reuses it for every row; the row's edit button refills its
	 * fields before showing it.
	 */
	private void initPopWindow() {

		v = View.inflate(this, R.layout.pop_detail,
				null);
		// The last argument makes the popup focusable so its EditTexts can receive keyboard input.
		popWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		edit_breakfast = (EditText) v
				.findViewById(R.id.edit_breakfast);
		edit_lunch = (EditText) v
				.findViewById(R.id.edit_lunch);
		edit_dinner = (EditText) v
				.findViewById(R.id.edit_dinner);
		posButton = (Button) v.findViewById(R.id.posButton);
		negButton = (Button) v.findViewById(R.id.negButton);

		// Resizes the popup when the soft keyboard opens so the buttons stay reachable.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		posButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the edited texts into the shared fields before dismissing, so
				// UpdateSmsRecipe sends what the user typed rather than the original row values.
				content = edit_breakfast.getText().toString();
				content2 = edit_lunch.getText().toString();
				content3 = edit_dinner.getText().toString();
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				UpdateSmsRecipe();

			}
		});

		negButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}

			}
		});

	}

	/**
	 * Asks for confirmation and only calls DelSmsRecipe with the captured id when the positive
	 * button is pressed.
	 */
	private void initCusomerDialog(final String id) {
		CustomDialog customDialog = new CustomDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您确定要删除这条食谱吗？")
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DelSmsRecipe(id);
							}
						}).create();
		customDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is created once but reattached and the first page reloaded on every resume,
		// so returning to the screen always shows fresh data from page 1.
		if (adapter == null)
			adapter = new FoodAdapter();
		foodlist.setAdapter(adapter);
		loadData(FIRST_LOAD);
	}

	/**
	 * Configures pull-to-refresh: a pull is allowed only when the list is scrolled to the top, and
	 * releasing past 1.2 times the header height triggers loadData(REFRESH).
	 */
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);

		// With pull-to-refresh off, the refresh starts on release rather than as soon as the
		// threshold is crossed.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * Builds the centered footer text that onScrollStateChanged makes visible while a further page
	 * loads; it starts hidden.
	 */
	private LinearLayout setfooterView1() {
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(14);
		layout.addView(footerTextView);
		return layout;
	}

	/**
	 * Posts page, page size 10, comid and a synnum made of comid and password joined by a comma,
	 * then parses a JSON array out of the text response.
	 */
	private void loadData(final int mode) {

		RequestParams params = new RequestParams();
		if (mode == FIRST_LOAD || mode == REFRESH) {
			page = 1;
		}
		// Incremented before the request so the request carries the next page; a failure undoes
		// this.
		if (mode == LOADMORE) {
			page++;
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("num", "10");
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum",app.getComid() + "," + app.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://api.kinderapp.example/LBBService.asmx/GetSmsRecipe", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						ToastUtil.showText(FoodActivity2.this, "网络异常，请检查网络");
						ptrFrame.refreshComplete();
						if (mode == LOADMORE) {
							page--;
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						String s1 = "";
						// Takes the text between the first '{' and the last '}'; for a body like
						// <string>{"d":[{...}]}</string> s1 becomes "d":[{...}]. Without braces
						// lastIndexOf returns -1, substring throws, and s1 stays empty.
						try {
							s1 = result.substring(result.indexOf("{") + 1,
									result.lastIndexOf("}"));
						} catch (Exception e) {

						}

						// From the first '[' onward is treated as the JSON array of Food2; in the
						// example above that is [{...}].
						if (s1.indexOf("[") != -1) {
							String json = s1.substring(s1.indexOf("["));
							Gson gson = new Gson();
							Type listType = new TypeToken<List<Food2>>() {
							}.getType();
							ArrayList<Food2> list = gson.fromJson(json, listType);
							if (mode == FIRST_LOAD) {
								foodList.clear();
								foodList.addAll(list);
							}
							// A refresh that returns an empty list keeps the current items instead
							// of clearing the screen.
							if (mode == REFRESH) {
								if (list.size() > 0) {
									foodList.clear();
									foodList.addAll(list);
								}
							}
							if (mode == LOADMORE) {
								foodList.addAll(list);
							}

						} else {

							// A response without an array on LOADMORE means no further pages, so
							// the footer text changes to say so.
							if (mode == LOADMORE) {
								footerTextView.setText("没有更多了");
							}

						}

						handler.sendEmptyMessage(6);

					}
				});

	}

	/**
	 * Posts the id with synnum; the response is parsed as XML-wrapped text and only a body value
	 * of "1" counts as success.
	 */
	private void DelSmsRecipe(String id) {
		this.showProgressDialog(R.string.deleteing);

		RequestParams params = new RequestParams();

		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid() + ","+ app.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://api.kinderapp.example/LBBService.asmx/DelSmsRecipe", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						Toast.makeText(FoodActivity2.this, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						String s1 = "";
						String s2 = "";
						try {
							// For a body like <?xml ...?><int>1</int>, s1 drops everything through
							// the first '>' giving <int>1</int>, and s2 takes the text between its
							// next '>' and the last '<', giving "1".
							s1 = result.substring(result.indexOf(">") + 1);
							s2 = s1.substring(s1.indexOf(">") + 1, s1.lastIndexOf("<"));

						} catch (Exception e) {

						}

						// Any parse failure leaves s2 empty, which is reported as a failed
						// deletion.
						if (!(s2.equals("1"))) {
							Toast.makeText(FoodActivity2.this, "删除失败，请稍后重试",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(FoodActivity2.this, "删除成功！",
									Toast.LENGTH_SHORT).show();
							Message msg = Message.obtain();
							msg.what = 1;
							// The row is removed from foodList only after the server confirms,
							// through handler case 1.
							msg.obj = id;
							handler.sendMessage(msg);
						}
						dismissProgressDialog();
					}
				});

	}

	/**
	 * Sends the shared id, date and three contents set by the edit popup; an empty breakfast is
	 * rejected locally without any request.
	 */
	private void UpdateSmsRecipe() {
		this.showProgressDialog(R.string.modify);
		if (content.equals("")) {
			dismissProgressDialog();
			ToastUtil.showText(getApplicationContext(), "还没有填写内容哦!");
		} else {
			RequestParams params = new RequestParams();

			params.addBodyParameter("id", id);
			params.addBodyParameter("date", date);
			params.addBodyParameter("content", content);
			params.addBodyParameter("content2", content2);
			params.addBodyParameter("content3", content3);
			params.addBodyParameter("uname", app.getUname());
			params.addBodyParameter("synnum", app.getComid() + ","+ app.getPassword());

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://api.kinderapp.example/LBBService.asmx/UpdateSmsRecipe",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String arg1) {
							Toast.makeText(FoodActivity2.this, "网络异常，请稍后重试",
									Toast.LENGTH_SHORT).show();
							dismissProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							String s1 = "";
							String s2 = "";
							try {
								// Same XML text parsing as DelSmsRecipe: the value between the
								// second '>' and the last '<' must equal "1".
								s1 = result.substring(result.indexOf(">") + 1);
								s2 = s1.substring(s1.indexOf(">") + 1, s1.lastIndexOf("<"));

							} catch (Exception e) {

							}

							if (!(s2.equals("1"))) {
								Toast.makeText(FoodActivity2.this, "修改失败，请稍后重试",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(FoodActivity2.this, "修改成功！",
										Toast.LENGTH_SHORT).show();
								// Case 2 copies the shared contents into the item with the
								// matching id, so the list updates without a reload.
								handler.sendEmptyMessage(2);
							}
							dismissProgressDialog();
						}
					});

		}
	}

	/**
	 * Renders foodList rows; getItemId returns the position, so ids change when rows are removed.
	 */
	class FoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return foodList.size();
		}

		@Override
		public Object getItem(int position) {
			return foodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled views keep their ViewHolder in the tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_food2, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.foodedit = (TextView) convertView
						.findViewById(R.id.foodedit);
				holder.fooddelete = (TextView) convertView
						.findViewById(R.id.fooddelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shows only the part of howdate before the first space, followed by the weekday; for
			// "A B" it shows "A" plus the week value.
			holder.date.setText(foodList.get(position).getHowdate().split(" ")[0] + " " + foodList.get(position).getWeek());
			holder.content.setText("早餐："
					+ foodList.get(position).getContent()+"   午餐："
			+ foodList.get(position).getContent2()+"   晚餐："
			+ foodList.get(position).getContent3());

			// Listeners are reassigned on every bind because recycled views may now show a
			// different position.
			holder.foodedit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Captures the row into the shared edit fields and puts the cursor at the end
					// of each text before showing the popup centered over the screen's root
					// layout.
					id = foodList.get(position).getId();
					date = foodList.get(position).getHowdate();
					content = foodList.get(position).getContent();
					content2 = foodList.get(position).getContent2();
					content3 = foodList.get(position).getContent3();
					edit_breakfast.setText(content);
					edit_breakfast.setSelection(content.length());
					edit_lunch.setText(content2);
					edit_lunch.setSelection(content2.length());
					edit_dinner.setText(content3);
					edit_dinner.setSelection(content3.length());
					popWindow.showAtLocation((View) findViewById(R.id.ll_food2),Gravity.CENTER, 0, 0);
					v.setAnimation(enterAnimation);
					enterAnimation.start();
				}
			});

			holder.fooddelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					initCusomerDialog(foodList.get(position).getId());
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView date;
			TextView content;
			TextView foodedit;
			TextView fooddelete;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops at the bottom and the rows fill the list;
		// a short list that fits on screen never triggers load-more.
		if (SCROLL_STATE_IDLE == scrollState && isBottom && isFullScreen()) {// 显示底部提示，并且加载更多数据
			footerTextView.setVisibility(View.VISIBLE);
			loadData(LOADMORE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this becomes true once the footer row is in view.
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
	}

	/**
	 * Sums the heights of the visible child views; for three 200px rows in a 1000px list the total
	 * is 600, which is less, so it returns false.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < foodlist.getChildCount(); i++) {
			allItemHeight += foodlist.getChildAt(i).getHeight();
		}
		if (allItemHeight < foodlist.getHeight()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null) {
			bm.recycle();// 回收bitmap空间
		}
		// Drops pending handler messages so no late network result updates the list after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		app.removeActivity(this);
		app = null;
	}

}
