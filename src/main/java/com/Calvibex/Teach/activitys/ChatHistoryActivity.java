/*
 * Shows the stored chat history between the signed-in user and one other user, whose id arrives as
 * the "rid" intent extra. Messages are fetched ten per page by a POST request. The first page is
 * appended and the list scrolls to its end, while each pull-down refresh fetches the next page and
 * inserts it above what is shown. Network callbacks edit the shared message list and then post a
 * mode code to the main-thread Handler, which ends the refresh animation, dismisses the progress
 * dialog and moves the list. The adapter picks a right or left row layout by comparing the sender
 * id with the user's own id, and plays voice messages one at a time.
 */
package com.Calvibex.Teach.activitys;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.chatface.FaceConversionUtil;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.ChatHistoryMessage;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.Calvibex.Teach.utils.PushUtil;
import com.Calvibex.Teach.utils.VeDate;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatHistoryActivity extends BaseActivity {

	// 布局视图
	private ListView chatListView;
	private TextView titlename;
	
	// 刷新控件
	private PtrClassicFrameLayout ptrFrame;

	// 留言板块
	private MyAdapter adapter;
	/**
	 * Shared by the adapter, the network callback and the Handler; kept oldest first, so older
	 * pages are inserted at index 0.
	 */
	private List<ChatHistoryMessage> chatHistoryMessages;

	// 个人对象
	private CalviBexApp app;

	// 获取的页码
	private int currentPage = 0;

	private ImageView history;
	private View chat_facelayout;

	// 剪切板
	private ClipboardManager mClipboard = null;

	// 请求回调
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	public static final int CMODE_FAIL = 9;
	public static final int CMODE_FIRST = 6;

	/**
	 * Id of the other party in the conversation, read from the launching Intent; rimg is that
	 * party's avatar URL, looked up once.
	 */
	private String rid;
	private String rimg;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		// initviews must run first: initImageLoader reads app and starts the first request, whose
		// callback fills the list and the adapter created here.
		initviews();
		initImageLoader();
		setptr();
	}

	/**
	 * 初始化各对象
	 */
	private void initviews() {
		chatHistoryMessages = new ArrayList<ChatHistoryMessage>();
		adapter = new MyAdapter();
		app = (CalviBexApp) getApplication();
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.chat_refreshtextframelayout);
		chatListView = (ListView) findViewById(R.id.chat_contentlist);
		history = (ImageView) findViewById(R.id.history);
		chat_facelayout = findViewById(R.id.chat_facelayout);
		titlename = (TextView) findViewById(R.id.titlename);
		history.setVisibility(View.GONE);
		chat_facelayout.setVisibility(View.GONE);
		titlename.setText("历史记录");
		
	}

	/**
	 * 给刷新框架添加参数
	 */
	private void setptr() {
		// Pulling down does not reload the current page; it fetches the next older page, so every
		// refresh grows the list.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getNotices(CMODE_REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list's content can be pulled down, that
				// is, when it is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		// 下拉阻尼系数
		ptrFrame.setResistance(1.7f);
		// 当PULL_TO_REFRESH触发pull刷新的距离与header高度的比
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 当释放后回弹到刷新位置所用的时间
		ptrFrame.setDurationToClose(100);
		// 当刷新后,回拉的时间，比如回拉到刷新中间位置的时候,或者直接回拉到顶部时间
		ptrFrame.setDurationToCloseHeader(500);
		// 下拉刷新 / 释放后直接刷新
		ptrFrame.setPullToRefresh(false);
		// 刷新的时候，是否保持header位置不变
		ptrFrame.setKeepHeaderWhenRefresh(true);
		
		
	}

	/**
	 * 初始化加载图片
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The first request is started here rather than in onCreate, so it runs after rid is known
		// and before the pull-to-refresh handler is attached.
		rid = getIntent().getStringExtra("rid");
		rimg = getImageUrl(rid);
		getNotices(CMODE_FIRST);
	}

	/**
	 * 获取头像地址
	 */
	private String getImageUrl(String uid) {
		// Looks in three places in turn: the user's own profile, then the teacher list, then every
		// class's classmates. It returns the first match, or null when nothing matches, which
		// leaves the image options' placeholder drawables to cover the avatar.
		if (app.getUid().equals(uid)) {
			return app.getImageUrl();
		} else {
			if (app.getTeachers() != null) {
				for (Teacher teacher : app.getTeachers()) {
					if (teacher.getUid().equals(uid)) {
						return teacher.getImageurl();
					}
				}
			}

			if (app.getClasses() != null) {
				if (app.getClasses().size() > 0) {
					for (MultipleClassEntry classes : app.getClasses()) {
						for (Classmate classmate : classes.getClassbaby()) {
							if (classmate.getUid().equals(uid)) {
								return classmate.getImageurl();
							}
						}
					}
				}
			}
		}
		return null;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				dismissProgressDialog();
				// The adapter is attached only once the first page has arrived, and the list jumps
				// to the newest (last) message.
				chatListView.setAdapter(adapter);
				chatListView.setSelection(chatHistoryMessages.size() - 1);
				break;
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				// Keeps the messages the user was looking at in place after older ones are
				// inserted above them. For example, after two full pages size is 20 and
				// currentPage is 2, so the selection is 20 - 10 = 10, which is where the old first
				// row now sits.
				chatListView.setSelection(chatHistoryMessages.size() - (currentPage - 1) * 10);
				break;
			case CMODE_LOADMORE:
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				// Sent when the response holds no "[" at all, which is treated as no further
				// pages.
				Toast.makeText(ChatHistoryActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FAIL:
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				Toast.makeText(ChatHistoryActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		private MediaPlayer player;

		/**
		 * Guards against starting a second recording while one plays; set when playback starts and
		 * cleared only by the completion listener.
		 */
		private boolean isplaying = false;
		private int top;
		private int index;

		@Override
		public int getCount() {
			return chatHistoryMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return chatHistoryMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 设置ems
		 * 
		 * @param testSize
		 * @return
		 */
		private int getMaxEms(float testSize) {
			// Works out a maximum width in ems from the screen width left after reserving 200dp,
			// divided by the current text size in pixels.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);
			Point outSize = new Point();
			display.getSize(outSize);
			int tlength = display.getWidth() - DisplayUtil.dip2px(200, displayMetrics.density);
			int ems = (int) (tlength / testSize);
			// Both branches make the result even: an even quotient gets 2 added and an odd one
			// gets 1. For example, 480 px of room at 40 px per em gives 12, then 14; at 50 px it
			// gives 9, then 10.
			if (ems % 2 == 0) {
				ems += +2;
			} else {
				ems += 1;
			}
			return ems;
		}

		@SuppressLint("UseValueOf")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh on every call and convertView is never reused, so no
			// listener or image state carries over between rows.
			ViewHolder send;
			ViewHolder recieve;
			View view;
			// Messages whose sender id equals the user's own id use the right-side layout; all
			// others use the left-side layout.
			if (chatHistoryMessages.get(position).getSendid().equals(app.getUid())) {
				// 发送
				view = View.inflate(getApplicationContext(), R.layout.layout_chat_item_self, null);
				send = new ViewHolder();
				send.pro = (CircleImageView) view.findViewById(R.id.send_chat_pro);
				send.text = (TextView) view.findViewById(R.id.send_chat_text);
				send.image = (ImageView) view.findViewById(R.id.send_chat_image);
				send.imgUnSend = (ImageView) view.findViewById(R.id.img_un_send);
				// The ems limit is computed from the layout's original text size before the size
				// is changed to 16, so this call must stay ahead of setTextSize.
				send.text.setMaxEms(getMaxEms(send.text.getTextSize()));
				send.text.setTextSize(16);
				send.image.setImageBitmap(null);
				send.pro.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatHistoryActivity.this, MeInformation.class);
						intent.putExtra("rid", app.getUid());
						startActivity(intent);
						overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);

					}
				});

				// For voice messages the content is passed to PushUtil.getDuration to label the
				// bubble, with the speaker icon placed to the right on the user's own side.
				if (chatHistoryMessages.get(position).getType().equals("record")) {
					send.text.setText(PushUtil.getDuration(chatHistoryMessages.get(position).getScontent()) + "''  ");
					Drawable drawableright = getApplication().getResources().getDrawable(R.drawable.one_two_three_four4);
					send.text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
				}
				if (chatHistoryMessages.get(position).getType().equals("image")) {
					RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) send.image.getLayoutParams();
					// Image thumbnails are square and twice the avatar size taken from
					// app.gethWidth.
					imgParams.width = app.gethWidth() * 2;
					imgParams.height = app.gethWidth() * 2;
					send.image.setLayoutParams(imgParams);
					
					imageLoader.displayImage(chatHistoryMessages.get(position).getScontent(), send.image, options);
					
					send.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The content is split on "|" so that one message can carry several
							// image URLs; the viewer opens at the first one.
							startActivity(new Intent(mContext, ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl", chatHistoryMessages.get(position).getScontent().split("\\|"))
									.putExtra("index", 0));
							overridePendingTransition(R.anim.zoomin, 0);
						}
					});
				}
				if (chatHistoryMessages.get(position).getType().equals("text")) {
					SpannableString stringsend = FaceConversionUtil.getInstace().getExpressionString(getApplicationContext(),
							chatHistoryMessages.get(position).getScontent());
					send.text.setText(stringsend);
					send.text.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The clipboard service is fetched on first use and then reused by
							// every row. Returning false leaves the long-press unconsumed.
							if (mClipboard == null) {
								mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							}
							ClipData clip = ClipData.newPlainText("simple text", send.text.getText());
				            mClipboard.setPrimaryClip(clip);
				            Toast.makeText(ChatHistoryActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
					
					
				}

				// Every row gets this listener, but it only acts on voice messages.
				send.text.setOnClickListener(new RecordClick(send.text, position));
				// 自己头像
				LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) send.pro.getLayoutParams();
				paramsR.height = app.gethWidth();
				paramsR.width = app.gethWidth();
				send.pro.setLayoutParams(paramsR);
	
				 imageLoader.displayImage(app.getImageUrl(), send.pro, options);

			} else {
				// 他人
				view = View.inflate(getApplicationContext(), R.layout.layout_chat_item_other, null);
				recieve = new ViewHolder();
				recieve.pro = (CircleImageView) view.findViewById(R.id.other_pro);
				recieve.text = (TextView) view.findViewById(R.id.other_text);
				recieve.rename = (TextView) view.findViewById(R.id.rename);
				recieve.image = (ImageView) view.findViewById(R.id.other_image);
				recieve.rename.setVisibility(View.GONE);

				// Every incoming row shows the same avatar, since all of them come from the single
				// other party rid.
				imageLoader.displayImage(rimg, recieve.pro, options);

				recieve.pro.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatHistoryActivity.this, MeInformation.class);
						// The other party's id and a type of 1 are passed only when rid is set;
						// otherwise the profile screen opens with no extras.
						if (rid != null && !rid.isEmpty()) {
							intent.putExtra("rid", rid);
							intent.putExtra("type", 1);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);

					}
				});
				recieve.text.setMaxEms(getMaxEms(recieve.text.getTextSize()));
				recieve.text.setTextSize(16);
				recieve.text.setOnClickListener(new RecordClick(recieve.text, position));
				if (chatHistoryMessages.get(position).getType().equals("record")) {
					// On the incoming side the duration is padded on the left and the speaker icon
					// sits to the left of the text.
					recieve.text.setText("   " + PushUtil.getDuration(chatHistoryMessages.get(position).getScontent()) + "''");
					Drawable drawableright = getApplication().getResources().getDrawable(R.drawable.one_two_three_four);
					recieve.text.setCompoundDrawablesWithIntrinsicBounds(drawableright, null, null, null);
				}
				if (chatHistoryMessages.get(position).getType().equals("image")) {
					RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) recieve.image.getLayoutParams();
					imgParams.width = app.gethWidth() * 2;
					imgParams.height = app.gethWidth() * 2;
					recieve.image.setLayoutParams(imgParams);
					
					imageLoader.displayImage(chatHistoryMessages.get(position).getScontent(), recieve.image, options);

					recieve.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(mContext, ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl", chatHistoryMessages.get(position).getScontent().split("\\|")).putExtra("index", 0));
							overridePendingTransition(R.anim.zoomin, 0);
						}
					});
				}
				if (chatHistoryMessages.get(position).getType().equals("text")) {
					SpannableString stringsend = FaceConversionUtil.getInstace().getExpressionString(getApplicationContext(),
							chatHistoryMessages.get(position).getScontent());
					recieve.text.setText(stringsend);
					recieve.text.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mClipboard == null) {
								mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							}
							ClipData clip = ClipData.newPlainText("simple text", recieve.text.getText());
				            mClipboard.setPrimaryClip(clip);
				            Toast.makeText(ChatHistoryActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
					
				}

				LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) recieve.pro.getLayoutParams();
				paramsL.height = app.gethWidth();
				paramsL.width = app.gethWidth();
				recieve.pro.setLayoutParams(paramsL);

			}

			TextView timeView = (TextView) view.findViewById(R.id.tv_chat_time_show);
			// Positions 0 and 1 never show a time header. Later rows show one only when more than
			// five minutes (300000 ms) separate them from the previous message.
			if (position > 1) {
				String currentTime = chatHistoryMessages.get(position).getSendtime();
				long offsetTime = VeDate.strToDateLong(currentTime).getTime()
						- VeDate.strToDateLong(chatHistoryMessages.get(position - 1).getSendtime()).getTime();
				if (offsetTime > 60 * 5 * 1000) {
					// Drops the last three characters of the send-time string before showing it.
					timeView.setText(currentTime.substring(0, currentTime.length() - 3));
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.GONE);
				}

			} else {
				timeView.setVisibility(View.GONE);
			}
			return view;

		}

		/**
		 * A new MediaPlayer is made for each playback, and the field keeps only the latest one.
		 */
		private void playRecord(final TextView recordtext, final AnimationDrawable ad, final int position) {

			if (chatHistoryMessages.get(position).getType().equals("record")) {

				final String localUrl = chatHistoryMessages.get(position).getScontent();

				player = new MediaPlayer();

				// The prepare-and-start work is posted to the main-thread Handler, so it runs
				// after this method returns; by then the completion listener set below is already
				// in place.
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {

							player.setDataSource(localUrl);
							player.prepare();
							player.start();
							// If any of the caught exceptions is thrown, this line is skipped and
							// isplaying stays false, so the user can tap again.
							isplaying = true;
							ad.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				ad.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Resets the bubble to its static speaker icon on the correct side and
						// allows the next recording to play.
						isplaying = false;
						ad.stop();
						if (chatHistoryMessages.get(position).getSendid().equals(app.getUid())) {
							Drawable drawableright = getApplication().getResources().getDrawable(R.drawable.one_two_three_four4);
							recordtext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
						} else {
							Drawable drawableright = getApplication().getResources().getDrawable(R.drawable.one_two_three_four);
							recordtext.setCompoundDrawablesWithIntrinsicBounds(drawableright, null, null, null);
						}
						
					}
				});
			}
		}

		/**
		 * 录音播放监听
		 * 
		 * 
		 */
		class RecordClick implements View.OnClickListener {

			private TextView recordtext;
			private int position;

			public RecordClick(int position) {
				this.position = position;
			}

			public RecordClick(TextView text, int pos) {
				this.recordtext = text;
				this.position = pos;
			}

			@Override
			public void onClick(View v) {

				// Swaps in an animated drawable and casts it to AnimationDrawable, so the
				// audio_list resources must remain animation-list drawables.
				if (!isplaying && chatHistoryMessages.get(position).getType().equals("record")) {
					if (chatHistoryMessages.get(position).getSendid().equals(app.getUid())) {
						Drawable drawableright = getApplication().getResources().getDrawable(R.drawable.audio_list_ll);
						recordtext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
						playRecord(recordtext, (AnimationDrawable) drawableright, position);

					} else {
						Drawable drawableright = getApplication().getResources().getDrawable(R.drawable.audio_list_l);
						recordtext.setCompoundDrawablesWithIntrinsicBounds(drawableright, null, null, null);
						playRecord(recordtext, (AnimationDrawable) drawableright, position);

					}

				}

			}

		}

		class ViewHolder {
			TextView text;
			TextView textTime;
			TextView duraton;
			TextView rename;
			ImageView record;
			ImageView image;
			CircleImageView pro;
			ImageView imgUnSend;
		}

	}

	/**
	 * 获取好友留言（首次加载 / 下拉刷新）
	 */
	public void getNotices(final int model) {

		// 请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("num", "10");
		if (model == CMODE_FIRST || model == CMODE_REFRESH) {
			// Only the first load and refreshes advance and send a page number. For example, the
			// first load sends page 1 and the next refresh sends page 2.
			params.addBodyParameter("page", "" + (++currentPage));
		}
		// The credential parameter joins the company id and the password with "|".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

		// The timeout for this request is 30000 ms.
		HttpUtils http = new HttpUtils(30000);
		http.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/GetAllSlms", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				currentPage--;// 这一页没取到，重试时还取这一页
				handler.sendEmptyMessage(CMODE_FAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result.indexOf("[") != -1) {
					try {
						// Takes the text from the first "[" to the last "]", keeping only the JSON
						// array inside whatever wraps the response.
						String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatHistoryMessage>>() {
						}.getType();
						ArrayList<ChatHistoryMessage> chatHistoryActivities = gson.fromJson(json, type);
						// 进行逆转
						Collections.reverse(chatHistoryActivities);
						// 提交数据
						if (model == CMODE_FIRST) {
							chatHistoryMessages.addAll(chatHistoryActivities);
						} else if (model == CMODE_REFRESH) {
							// Older pages go in at the front; the notify here runs on the network
							// callback, and the Handler repositions the list afterwards.
							chatHistoryMessages.addAll(0, chatHistoryActivities);
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
					}

					// Parse errors are swallowed, and the mode code is still sent, so the dialog
					// and refresh header are always closed even when no rows were added.
					handler.sendEmptyMessage(model);
				} else {
					handler.sendEmptyMessage(CMODE_LOADMORE);
				}
			}
		});
	}

}
