/*
 * Shows a paged list of entries fetched from a web service, with pull-to-refresh and load-more on
 * scroll. init(int) posts a page request. Its callback parses the JSON array out of the response
 * text, updates the shared childHappies list and sends a message whose code is the request mode.
 * mHandler then rebinds or notifies the adapter, or shows the empty image. currentPage and
 * isscroll are shared between the scroll listener and the callbacks, and MyAdapter lays out each
 * entry's images in a grid or in one of several fixed layouts chosen by image count.
 */
package com.Calvibex.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.ChildHappy;
import com.Calvibex.Teach.entrys.MyTask;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own scroll listener so that reaching the end of the list can start load-more, and as
 * the OnGetUrlResultListener handed to MyTask and GridImageAdapter.
 */
public class ChildHappyListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, OnGetUrlResultListener {

	
	private ListView childhappylv;
	private Button childhappybt;
	/**
	 * Backing data for MyAdapter and the item-click handler. It is replaced on first load and
	 * refresh, appended to on load-more, and only modified inside the request callback.
	 */
	private List<ChildHappy> childHappies = new ArrayList<ChildHappy>();
	private MyAdapter adapter;
	private CalviBexApp app;
	private ImageView nomessage;
	/**
	 * CHECKNET and LOADFAILURE share mHandler with the three CMODE values, which onSuccess sends
	 * directly as message codes, so all five must stay distinct.
	 */
	public static final int CHECKNET=5;
	protected static final int LOADFAILURE=0x09;
	/**
	 * Set by onScroll when the last adapter row, footer included, is visible, and read when
	 * scrolling stops.
	 */
	boolean isBottom;
	/**
	 * Cleared when a load-more starts; onScrollStateChanged starts another only while it is true.
	 */
	private boolean isscroll=true;//是否允许加载更多
	/**
	 * 1-based page sent to the service. It is reset to 1 for first load and refresh, bumped for
	 * load-more, and stepped back when that page fails or comes back with no items.
	 */
	private int currentPage = 1;
	public static final int CMODE_REFRESH = 0x07;
	public static final int CMODE_LOADMORE = 0x08;
	public static final int CMODE_FIRST = 0x06;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public PtrClassicFrameLayout ptrFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_happy_list);
		app = (CalviBexApp) getApplication();
		adapter = new MyAdapter(this);
		init();
	}
	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel instead of four for ARGB_8888, with
	 * purgeable and shareable input, so the empty-state image costs less memory.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
	

 
	private void init() {
		imageLoader = ImageLoader.getInstance();
		// Shared options for every image load in the rows: a placeholder while loading, for an
		// empty URI and on failure, caching in memory and on disk, and RGB_565 decoding.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		childhappybt = (Button) findViewById(R.id.childhappybt);
		childhappylv = (ListView) findViewById(R.id.childhappylv);
		nomessage = (ImageView) findViewById(R.id.nomessage);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		ptrFrame.setLastUpdateTimeRelateObject(this);

		// Starts the first page request. Its result arrives asynchronously, and the adapter is
		// only attached in mHandler once data exists.
		init(CMODE_FIRST);// 首次进入刷新消息界面
	
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				init(CMODE_REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// A pull is allowed only when the list content is scrolled to its top, using the
				// library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// The footer is added here, before mHandler first calls setAdapter, because older Android
		// versions require addFooterView before setAdapter. Passing false makes it unselectable,
		// so item clicks arrive only for real rows.
		childhappylv.addFooterView(setfooterView(), null, false);// 加载更多时显示的底部文字
		childhappylv.setOnScrollListener(this);
		childhappylv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ChildHappyListActivity.this, ChildHappyItemActivity.class);
				// position maps straight onto childHappies because there is no header view and the
				// footer cannot be clicked.
				intent.putExtra("itemid", childHappies.get(position).getId());
				startActivity(intent);
			}});
	}
	/**
	 * Requests one page of eight entries. mode is one of the CMODE values and picks both the page
	 * number and how the callback merges the results: load-more asks for currentPage + 1, and the
	 * other modes restart at page 1.
	 */
	public void init(final int mode){
		RequestParams params = new RequestParams();
		params.addBodyParameter("num", "8");
		params.addBodyParameter("uid", app.getUid());
		if (mode == CMODE_LOADMORE) {
			currentPage++;
		} else {
			currentPage = 1;
		}
		params.addBodyParameter("page", currentPage + "");
		params.addBodyParameter("type","大班");
		// 10*60*1000 = 600000 milliseconds, passed as this client's timeout.
		HttpUtils http = new HttpUtils(10*60*1000);
		http.send(HttpRequest.HttpMethod.POST, "http://app.kindergarten.example/LBBService.asmx/GetTeacherLe", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed request ends any pull-to-refresh animation. For load-more it
						// also steps currentPage back, so the same page is requested next time.
						ptrFrame.refreshComplete();
						if (mode == CMODE_LOADMORE) {
							currentPage--;
						}
						isscroll=true;
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result=arg0.result;
						// The body is text wrapped around a JSON payload. The code keeps what lies
						// between the first '{' and the last '}', then takes everything from the
						// first '[' to the end; for example {"d":[{...}]} gives "d":[{...}] and
						// then [{...}].
						String substring3 = result.substring(
								result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if(substring3.indexOf("[")!=-1){
						String list = substring3.substring(substring3
								.indexOf("["));
						// A list text of nine characters or fewer is handled as carrying no
						// entries. First load and refresh show the empty image, while load-more
						// undoes its page step and shows the no-more-data toast.
						if(list.length()<=9){
							if(mode == CMODE_FIRST || mode == CMODE_REFRESH){
								mHandler.sendEmptyMessage(LOADFAILURE);
							}else if(mode== CMODE_LOADMORE){
								currentPage--;
								mHandler.sendEmptyMessage(CHECKNET);
							}
							isscroll=true;
						}else{
								// Gson parses into ChildHappy objects through a TypeToken, because
								// the generic element type would otherwise be erased.
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ChildHappy>>() {
								}.getType();
								ArrayList<ChildHappy> childlist = gson.fromJson(list,
										type);
								// First load and refresh replace the list, while load-more appends
								// the page to what is already shown.
								switch (mode) {
								case CMODE_FIRST:
									childHappies.clear();
									childHappies.addAll(childlist);
									break;
								case CMODE_REFRESH:
									childHappies.clear();
									childHappies.addAll(childlist);
									break;
								case CMODE_LOADMORE:
									//当加载更多时不用清空
									childHappies.addAll(childlist);
									break;
								default:
									break;
								}
								// The mode itself is the message code, so mHandler picks the
								// matching UI update.
								mHandler.sendEmptyMessage(mode);
								isscroll=true;
							}
						}else{
							// With no '[' in the payload the UI outcome matches an empty list.
							if(mode == CMODE_FIRST || mode == CMODE_REFRESH){
								mHandler.sendEmptyMessage(LOADFAILURE);
							}else if(mode== CMODE_LOADMORE){
								mHandler.sendEmptyMessage(CHECKNET);
							}
						}
					}});};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 8 rows plus the footer, totalItemCount is 9, so isBottom becomes true once
		// firstVisibleItem + visibleItemCount reaches 9, which means the footer is on screen.
		isBottom= (firstVisibleItem+visibleItemCount==totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more starts only when scrolling has stopped, the end is visible, the rows fill the
		// list and no load-more is in flight. isscroll is cleared before the request and the
		// footer text is shown.
		if(scrollState==SCROLL_STATE_IDLE && isBottom && isFullScreen() && isscroll){
			isscroll=false;
			footerTextView.setVisibility(View.VISIBLE);
			footerTextView.setText("加载中······");
			init(CMODE_LOADMORE);
		}
	}

	/**
	 * 列表项总高度是否不小于ListView的高度
	 */
	private boolean isFullScreen() {
		// Sums the heights of the currently attached child views, footer included, and compares
		// the total with the list's height. A short first page that does not fill the screen
		// therefore never triggers load-more.
		int allItemHeight = 0;
		for (int i = 0; i < childhappylv.getChildCount(); i++) {
			allItemHeight += childhappylv.getChildAt(i).getHeight();
		}
		return (allItemHeight >= childhappylv.getHeight()) ? true : false;
	}


	/**
	 * Created on the thread that constructs the activity, so its messages are handled on the main
	 * thread, where views may be touched. First load and refresh call setAdapter, which rebinds
	 * the list and returns it to the top; load-more only notifies, so the scroll position is kept.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				nomessage.setVisibility(View.GONE);
				childhappylv.setAdapter(adapter);
				ptrFrame.refreshComplete();
				break;
			case CMODE_REFRESH:
				nomessage.setVisibility(View.GONE);
				ptrFrame.refreshComplete();
				childhappylv.setAdapter(adapter);
				break;
			case CMODE_LOADMORE:
				ptrFrame.refreshComplete();
				nomessage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			// Only shows a toast; the footer text and the list are left as they are.
			case CHECKNET:
				Toast.makeText(ChildHappyListActivity.this, "没有更多数据了",  Toast.LENGTH_SHORT).show();
				break;
			case LOADFAILURE:
				// Shows the empty-state image decoded by readBitMap; childHappies is not cleared
				// here.
				nomessage.setVisibility(View.VISIBLE);
				Bitmap is = readBitMap(ChildHappyListActivity.this, R.drawable.nomessage);
				nomessage.setImageBitmap(is);
				ptrFrame.refreshComplete();
				break;
			default:
				break;
			}

		}
	};
	 /**
	  * Routes every fixed-layout image through the same cached display options.
	  */
	 private void imageloder(String loderurl,ImageView imageView){
		 imageLoader.displayImage(loderurl, imageView, options);
	 }
	 /**
	  * Builds a second image URL by prefixing the last path segment with "sl": "a/b/c.jpg" splits
	  * into [a, b, c.jpg] and becomes "a/b/slc.jpg". replaceAll reads the segment as a regular
	  * expression and changes every match in the URL.
	  */
	 private String doslurl(String dourl){
			String [] newurl=dourl.split("/");
			return dourl.replaceAll(newurl[newurl.length-1], "sl"+newurl[newurl.length-1]);
		}
	/**
	 * Reads childHappies directly, so a notifyDataSetChanged after the list changes is all
	 * load-more needs.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return childHappies != null ? childHappies.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return childHappies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are looked up once per inflated row and then reused through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.childhappyitems, null);
				viewHolder.childhappyiv1 = (ImageView) convertView
						.findViewById(R.id.childhappyiv1);
				viewHolder.childhappyiv2 = (ImageView) convertView
						.findViewById(R.id.childhappyiv2);
				viewHolder.childhappyiv3 = (ImageView) convertView
						.findViewById(R.id.childhappyiv3);

				viewHolder.childhappyiv4 = (ImageView) convertView
						.findViewById(R.id.childhappyiv4);
				viewHolder.childhappyiv5 = (ImageView) convertView
						.findViewById(R.id.childhappyiv5);
				viewHolder.childhappyiv6 = (ImageView) convertView
						.findViewById(R.id.childhappyiv6);

				viewHolder.childhappyiv7 = (ImageView) convertView
						.findViewById(R.id.childhappyiv7);
				viewHolder.childhappyiv8 = (ImageView) convertView
						.findViewById(R.id.childhappyiv8);
				viewHolder.childhappyiv9 = (ImageView) convertView
						.findViewById(R.id.childhappyiv9);
				viewHolder.childhappyiv10 = (ImageView) convertView
						.findViewById(R.id.childhappyiv10);
				viewHolder.childhappyiv11 = (ImageView) convertView
						.findViewById(R.id.childhappyiv11);

				viewHolder.childhappyiv12 = (ImageView) convertView
						.findViewById(R.id.childhappyiv12);
				viewHolder.childhappyiv13 = (ImageView) convertView
						.findViewById(R.id.childhappyiv13);
				viewHolder.childhappyiv14 = (ImageView) convertView
						.findViewById(R.id.childhappyiv14);
				viewHolder.childhappyiv15 = (ImageView) convertView
						.findViewById(R.id.childhappyiv15);
				viewHolder.childhappyiv16 = (ImageView) convertView
						.findViewById(R.id.childhappyiv16);
				viewHolder.childhappyiv17 = (ImageView) convertView
						.findViewById(R.id.childhappyiv17);
				viewHolder.childhappyiv18 = (ImageView) convertView
						.findViewById(R.id.childhappyiv18);
				viewHolder.image = (HeightFixGridView) convertView
						.findViewById(R.id.childhappygv);
				viewHolder.imagethree = (LinearLayout) convertView
						.findViewById(R.id.imagethree);
				viewHolder.imagefive = (LinearLayout) convertView
						.findViewById(R.id.imagefive);
				viewHolder.imageeight = (LinearLayout) convertView
						.findViewById(R.id.imageeight);
				viewHolder.imageseven = (LinearLayout) convertView
						.findViewById(R.id.imageseven);
				viewHolder.childhappytv = (TextView) convertView
						.findViewById(R.id.childhappytv);
				viewHolder.childhappybean = (TextView) convertView
						.findViewById(R.id.childhappybean);

				viewHolder.dynamic_portrite = (CircleImageView) convertView
						.findViewById(R.id.dynamic_portrite);
				viewHolder.happytv_title = (TextView) convertView
						.findViewById(R.id.happytv_title);
				viewHolder.happylike = (TextView) convertView
						.findViewById(R.id.happylike);
				viewHolder.happyread = (TextView) convertView
						.findViewById(R.id.happyread);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

				// The portrait is loaded by MyTask, which gets both the original URL and the "sl"
				// variant from doslurl.
				String slurl=doslurl(childHappies.get(position).getImageurl());
				MyTask task = new MyTask(ChildHappyListActivity.this,viewHolder.dynamic_portrite, childHappies.get(position).getImageurl(),slurl);
				task.execute(slurl);

			viewHolder.childhappytv.setText(childHappies.get(position).getUname());
				String strs ="查看高清图需爱心豆:"+childHappies.get(position).getLovebean()+"个";  
				 
			    SpannableStringBuilder stylesss = new SpannableStringBuilder(strs);   
			    // The prefix before the count is ten characters long, so indices 10 to 12 colour
			    // the first two characters after it: with a bean count of 5 that is "5个", with 20
			    // it is "20".
			    stylesss.setSpan(new ForegroundColorSpan(Color.parseColor("#F88101")), 10, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			    viewHolder.childhappybean.setText(stylesss);  
			
			viewHolder.happytv_title.setText(childHappies.get(position).getTitle());
			viewHolder.happylike.setText("  "+childHappies.get(position).getZan());
			viewHolder.happyread.setText("阅读  "+childHappies.get(position).getDowncount());
			// Both image fields are '|'-separated lists, and removing "amp;" turns an escaped
			// "&amp;" back into "&" before splitting. The full-size list drives the layout choice
			// and the grid, while the small list fills the fixed layouts, so for counts 3, 5, 7
			// and 8 happyslimage needs at least as many entries as happyimage.
			final String [] happyimage=childHappies.get(position).getImgurl().replaceAll("amp;", "").split("\\|");
			 final String [] happyslimage=childHappies.get(position).getSlimgurl().replaceAll("amp;", "").split("\\|");

				// Every layout is hidden first, because a recycled row keeps whatever visibility
				// its previous item set.
				viewHolder.imagethree.setVisibility(View.GONE);
				viewHolder.imagefive.setVisibility(View.GONE);
				viewHolder.imageeight.setVisibility(View.GONE);
				viewHolder.imageseven.setVisibility(View.GONE);
				viewHolder.image.setVisibility(View.GONE);
				// Counts 1, 2, 4, 6 and 9 use the grid with 1, 2, 2, 3 and 3 columns, and counts
				// 3, 5, 7 and 8 use fixed image rows. Any other count shows no images. An empty
				// field still splits into one element, so it gets the one-column grid.
				switch (happyimage.length) {
				
				case 1:
					viewHolder.image.setVisibility(View.VISIBLE);
					viewHolder.image.setNumColumns(1);
					GridImageAdapter adapter =new GridImageAdapter(ChildHappyListActivity.this, happyimage, null, imageLoader, ChildHappyListActivity.this, false);
					viewHolder.image.setAdapter(adapter);
					break;
				case 2:
					viewHolder.image.setVisibility(View.VISIBLE);
					viewHolder.image.setNumColumns(2);
					GridImageAdapter adapter3 =new GridImageAdapter(ChildHappyListActivity.this, happyimage, null, imageLoader, ChildHappyListActivity.this, false);
					viewHolder.image.setAdapter(adapter3);
				
					break;
				case 3:
					viewHolder.imagethree.setVisibility(View.VISIBLE);
					imageloder(happyslimage[0],viewHolder.childhappyiv1);
					imageloder(happyslimage[1],viewHolder.childhappyiv2);
					imageloder(happyslimage[2],viewHolder.childhappyiv3);
					
					break;
				case 4:
					viewHolder.image.setVisibility(View.VISIBLE);
					viewHolder.image.setNumColumns(2);
					 GridImageAdapter adapter2 =new GridImageAdapter(ChildHappyListActivity.this, happyimage, null, imageLoader, ChildHappyListActivity.this, false);
					viewHolder.image.setAdapter(adapter2);
					break;
				// Five images fill childhappyiv4, 5, 9, 10 and 11, skipping childhappyiv6 to 8,
				// which case 8 fills when it also shows imageeight.
				case 5:
					viewHolder.imagefive.setVisibility(View.VISIBLE);
					 imageloder(happyslimage[0],viewHolder.childhappyiv4);
					 imageloder(happyslimage[1],viewHolder.childhappyiv5);
					 imageloder(happyslimage[2],viewHolder.childhappyiv9);
					 imageloder(happyslimage[3],viewHolder.childhappyiv10);
					 imageloder(happyslimage[4],viewHolder.childhappyiv11);
					
					break;
				case 6:
					viewHolder.image.setVisibility(View.VISIBLE);
					viewHolder.image.setNumColumns(3);
					GridImageAdapter adapter6 =new GridImageAdapter(ChildHappyListActivity.this, happyimage, null, imageLoader, ChildHappyListActivity.this, false);
					viewHolder.image.setAdapter(adapter6);
					break;
				case 7:
					viewHolder.imageseven.setVisibility(View.VISIBLE);
					 imageloder(happyslimage[0],viewHolder.childhappyiv12);
					 imageloder(happyslimage[1],viewHolder.childhappyiv13);
					 imageloder(happyslimage[2],viewHolder.childhappyiv14);
					 imageloder(happyslimage[3],viewHolder.childhappyiv15);
					 imageloder(happyslimage[4],viewHolder.childhappyiv16);
					 imageloder(happyslimage[5],viewHolder.childhappyiv17);
					 imageloder(happyslimage[6],viewHolder.childhappyiv18);
					break;
				// Eight images reuse the five-image layout's views together with the imageeight
				// row, filling childhappyiv4 through childhappyiv11 in order.
				case 8:
					viewHolder.imagefive.setVisibility(View.VISIBLE);
					viewHolder.imageeight.setVisibility(View.VISIBLE);
					imageloder(happyslimage[0],viewHolder.childhappyiv4);
					imageloder(happyslimage[1],viewHolder.childhappyiv5);
					imageloder(happyslimage[2],viewHolder.childhappyiv6);
					imageloder(happyslimage[3],viewHolder.childhappyiv7);
					imageloder(happyslimage[4],viewHolder.childhappyiv8);
					imageloder(happyslimage[5],viewHolder.childhappyiv9);
					imageloder(happyslimage[6],viewHolder.childhappyiv10);
					imageloder(happyslimage[7],viewHolder.childhappyiv11);
					
					break;
				case 9:
					viewHolder.image.setVisibility(View.VISIBLE);
					viewHolder.image.setNumColumns(3);
					GridImageAdapter adapter9 =new GridImageAdapter(ChildHappyListActivity.this, happyimage, null, imageLoader, ChildHappyListActivity.this, false);
					viewHolder.image.setAdapter(adapter9);
					break;
				default:
					break;
				}
			


			return convertView;
		}

		/**
		 * Caches every view a row may use across all layouts, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			CircleImageView dynamic_portrite;
			TextView childhappytv, happylike, happyread, happytv_title,childhappybean;
			LinearLayout imagethree, imagefive, imageeight, imageseven;
			ImageView childhappyiv1, childhappyiv2, childhappyiv3;
			ImageView childhappyiv4, childhappyiv5, childhappyiv6;
			ImageView childhappyiv7, childhappyiv8, childhappyiv9;
			ImageView childhappyiv10, childhappyiv11, childhappyiv12;
			ImageView childhappyiv13, childhappyiv14, childhappyiv15;
			ImageView childhappyiv16, childhappyiv17, childhappyiv18;
			HeightFixGridView image;
		}
	}

	@Override
	public void onGetListener(Boolean result, ImageView imageview, String imageurl) {
		imageLoader.displayImage(imageurl, imageview, options);
		
	}



}
