/*
 * Shows redeemable goods two per row in a pull-to-refresh list, with a header showing a count
 * fetched by a separate request. onCreate builds the views, starts the count request through
 * getDou, chooses the DbUtils instance and calls startAccessInternet with CMODE_FIRST; each pull
 * calls it again with CMODE_REFRESH. A successful response is cut down to its JSON array, parsed
 * with Gson, copied into the shared shop list, saved to the database and announced to the adapter,
 * then the mode is posted to mHandler, which ends the refresh. MyAdapter turns row i into items 2i
 * and 2i+1, and coming back from the exchange screen with RESULT_OK fetches the count again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Bean;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.Shop;
import com.Calvibex.Teach.ShopEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every network callback, the adapter and mHandler read and write the fields below, so all of them
 * work on the same shop list and views.
 */
public class ShopActivity extends Activity {

	private ListView listview;
	private TextView zannum;
	private RelativeLayout title_shop;
	private ProgressBar progressBar;
	/**
	 * Count text from the first Bean in the getDou response; the header shows it with "个"
	 * appended.
	 */
	private String zancount;
	/**
	 * Backing list for MyAdapter, filled only from parsed responses; each adapter row reads two
	 * entries from it.
	 */
	private List<Shop> shop;
	private ShopEntry mShopEntry;
	private ImageView headview_shop;
	private CalviBexApp app;
	private DbUtils dbUtils;

	 private DisplayImageOptions options;
	    private ImageLoader imageLoader;
	/**
	 * These codes double as the mode argument of startAccessInternet and as the what value handled
	 * by mHandler.
	 */
	public static final int CHECKNET = 5;	
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	protected static final int LOADFAILURE = 9;
	private MyAdapter adapter;
	
	 public PtrClassicFrameLayout ptrFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		app = (CalviBexApp) getApplication();
		listview = (ListView) findViewById(R.id.listview);
		title_shop = (RelativeLayout) findViewById(R.id.title_shop);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ptrFrame = (PtrClassicFrameLayout) this
				.findViewById(R.id.refreshtextframelayout);
		title_shop.setBackgroundResource(R.drawable.topbj);

		ptrFrame.setLastUpdateTimeRelateObject(this);
		
		// The list stays hidden behind the spinner until a request succeeds or fails.
		progressBar.setVisibility(View.VISIBLE);
		listview.setVisibility(View.INVISIBLE);
		adapter = new MyAdapter(this);
		
		LayoutInflater inflater_listview = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater_listview.inflate(
				R.layout.listview_headview, null);
		
		imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The header is added before the adapter is attached (that happens in the first successful
        // response), the order older ListView versions require.
        listview.addHeaderView(headerView);
		zannum = (TextView) headerView.findViewById(R.id.zannum);
		headview_shop = (ImageView) headerView.findViewById(R.id.headview_shop);
		 // The header picture is decoded with readBitMap rather than through the image loader.
		 Bitmap bm = readBitMap(ShopActivity.this, R.drawable.shop_head);
		 headview_shop.setImageBitmap(bm);
		getDou();


		dbUtils = DbUtils.create(getApplicationContext(), getFilesDir()+"/"+app.getUid(),"lbb");
		//初始化数据库操作类
		if (app.db == null) {
			dbUtils = app.createDbUtil();
		}else {
			dbUtils = app.db;
		}
		
		// The adapter reads shop in getCount, so it must be non-null before any data arrives.
		if(shop ==null){
			shop = new ArrayList<Shop>();
		}
		
		startAccessInternet(CMODE_FIRST);
		
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// A pull gives a full reload that replaces the list, the same as the first load
            	// but without attaching the adapter again.
            	startAccessInternet(CMODE_REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // default is checking whether the content scroll view is scrolled to the top or not
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
	}
	// 点击离开
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
	 // 以最省内存的方式读取本地资源的图片
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }
	/**
	 * mode chooses how the parsed goods change the list: CMODE_FIRST replaces them and attaches
	 * the adapter, CMODE_REFRESH only replaces them, and any other mode leaves the list as it is
	 * but still saves and notifies.
	 */
	public void startAccessInternet(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		
		httpUtils
		.send(HttpRequest.HttpMethod.POST,
				"http://app.kindergarten.example/Service.asmx/GetGoods",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							String data = responseInfo.result;
							// Example: "<string>{"goods":[{...}]}</string>" becomes
							// ""goods":[{...}]}</string>" here, ""goods":[{...}]" after the next
							// line, and "[{...}]" once the text before the first '[' is dropped.
							data = data.substring(data.indexOf("{") + 1);
							data = data.substring(0, data.lastIndexOf("}"));
							// When the response has no array, nothing below runs, and that
							// includes the handler message.
							if(data.indexOf("[") != -1){
								data = data.substring(data.indexOf("["));
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<Shop>>() {
								}.getType();
								 ArrayList<Shop> shopinfo = gson.fromJson(data,type);
								 for (Shop shop : shopinfo) {
									// Each item is tagged with the current uid so that getFromDb's
									// uid filter finds it later.
									shop.setUid(app.getUid());
								}
								switch (mode) {
									case CMODE_FIRST:
										{
											shop.clear();
											shop.addAll(shopinfo);
										// The adapter is attached only once, on the first load, so
										// the list first draws when it already has data.
										listview.setAdapter(adapter);
									}
										break;
									case CMODE_REFRESH:
										{
											shop.clear();
											shop.addAll(shopinfo);
								}
										break;
									default:
										break;
								}
								
								try {
									// The whole current list is saved, not only the items just
									// parsed.
									dbUtils.saveAll(shop);
								} catch (DbException e) {
									e.printStackTrace();
								}
								adapter.notifyDataSetChanged();
								progressBar.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								
								// For CMODE_REFRESH the handler also calls refreshComplete, which
								// stops the pull indicator.
								mHandler.sendEmptyMessage(mode);
							}
						} catch (Exception e) {
							// A parse failure still posts the mode, so a refresh that was started
							// is still completed.
							mHandler.sendEmptyMessage(mode);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the spinner goes away and the refresh ends, but shop keeps
						// whatever it held before.
						Toast.makeText(ShopActivity.this,"没拉取到数据！", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						ptrFrame.refreshComplete();
					}
	
				});

	}

	/**
	 * Returns an entry holding the cached rows for the current uid, an empty entry if findAll
	 * gives null, or null when the query throws.
	 */
	protected ShopEntry getFromDb() {
		ShopEntry shopEntry = new ShopEntry();
		try {
			List<Shop> cached = dbUtils.findAll(Selector.from(Shop.class).where(
					WhereBuilder.b("uid", "=", app.getUid()).and("uid", "=", app.getUid())));
			if (cached != null) {
				shopEntry.setShop(cached);
			}
		} catch (DbException e) {
			e.printStackTrace();
			shopEntry = null;
		}
		return shopEntry;
	}

	/**
	 * Makes sure the table exists before saving; a DbException is ignored.
	 */
	protected void saveIntoDb(ShopEntry entry) {
		List<Shop> shop = entry.getShop();
		try {
			dbUtils.createTableIfNotExist(Shop.class);
			dbUtils.saveAll(shop);
		} catch (DbException e) {
		}
	}

	/**
	 * Runs on the thread that created the activity and turns a mode code into the matching UI
	 * step; CHECKNET and LOADFAILURE only show a toast, and LOADFAILURE also ends the refresh.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKNET:
				Toast.makeText(ShopActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case CMODE_FIRST:
				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:
				adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				Toast.makeText(ShopActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				ptrFrame.refreshComplete();
				break;
			}
		}
	};
	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		// 每行显示两个商品
		@Override
		public int getCount() {
			// Two items per row, rounded up: 4 items give 2 rows and 5 items give 3 rows.
			return (shop.size() % 2 == 0) ? shop.size() / 2 : (shop.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated only for a new row; a recycled row gets its holder back from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.shangcheng_item, null);

				holder.goodsimage = (ImageView) convertView
						.findViewById(R.id.goodsimage);
				holder.goodname = (TextView) convertView
						.findViewById(R.id.goodname);
				holder.goodsjifen = (TextView) convertView
						.findViewById(R.id.goodsjifen);
				holder.goodsimage2 = (ImageView) convertView
						.findViewById(R.id.goodsimage2);
				holder.goodname2 = (TextView) convertView
						.findViewById(R.id.goodname2);
				holder.goodsjifen2 = (TextView) convertView
						.findViewById(R.id.goodsjifen2);
				holder.linear_shop1= (LinearLayout) convertView
						.findViewById(R.id.linear_shop1);
				holder.linear_shop2= (LinearLayout) convertView
						.findViewById(R.id.linear_shop2);
				holder.jifen_change = (RelativeLayout) convertView
						.findViewById(R.id.jifen_change);
				holder.jifen_change2 = (RelativeLayout) convertView
						.findViewById(R.id.jifen_change2);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The left cell always shows item 2*position, which always exists because getCount
			// rounds up.
			holder.goodname.setText(shop.get(0+position*2).getS_Name());
			holder.goodsjifen.setText(shop.get(0+position*2).getN_Integral());
			imageLoader.displayImage(shop.get(0+position*2).getS_imageurl(), holder.goodsimage, options);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// With an odd count the last row has only a left item, for example 5 items at position
			// 2: 5 == 2*2+1, so the right cell is hidden instead of reading index 5.
			if((shop.size() % 2 != 0)&&(shop.size()==position*2+1)){
				holder.linear_shop2.setVisibility(View.INVISIBLE);
			} else {
				holder.linear_shop2.setVisibility(View.VISIBLE);
				holder.goodname2.setText(shop.get(1+position*2).getS_Name());
				holder.goodsjifen2.setText(shop.get(1+position*2).getN_Integral());
				imageLoader.displayImage(shop.get(1+position*2).getS_imageurl(), holder.goodsimage2, options);			}
			// Margins are raw pixel values, and the outer sides get 20 against 10 on the side
			// between the cells.
			layoutParams1.setMargins(20, 20, 10, 10);
			layoutParams2.setMargins(10, 20, 20, 10);
			holder.linear_shop1.setLayoutParams(layoutParams1);
			holder.linear_shop2.setLayoutParams(layoutParams2);
			// Listeners are set again on every bind because a recycled view must point at the
			// items of its new position.
			holder.jifen_change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopActivity.this,JiFenChangeActivity.class);
					intent.putExtra("n_id", shop.get(0+position*2).getN_id());
					intent.putExtra("s_Name", shop.get(0+position*2).getS_Name());
					intent.putExtra("n_Integral", shop.get(0+position*2).getN_Integral());
					intent.putExtra("n_Money", shop.get(0+position*2).getN_Money());
					intent.putExtra("s_imageurl", shop.get(0+position*2).getS_imageurl());
					// Request code 1; onActivityResult looks only at the result code.
					startActivityForResult(intent, 1);
				}
			});
			holder.jifen_change2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The right cell sends the same extras for item 2*position+1; its cell is
					// invisible on an odd last row, so it cannot be clicked there.
					Intent intent = new Intent(ShopActivity.this,JiFenChangeActivity.class);
					intent.putExtra("n_id", shop.get(1+position*2).getN_id());
					intent.putExtra("s_Name", shop.get(1+position*2).getS_Name());
					intent.putExtra("n_Integral", shop.get(1+position*2).getN_Integral());
					intent.putExtra("n_Money", shop.get(1+position*2).getN_Money());
					intent.putExtra("s_imageurl", shop.get(1+position*2).getS_imageurl());
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

		/**
		 * Caches the two-cell row's views so findViewById runs only when a row is inflated.
		 */
		class ViewHolder {
			TextView goodname;
			TextView goodsjifen;
			ImageView goodsimage;
			TextView goodname2;
			TextView goodsjifen2;
			ImageView goodsimage2;
			Button close;
			Button close1;
			RelativeLayout jifen_change,jifen_change2;
			LinearLayout linear_shop1,linear_shop2;
		}

	}

	/**
	 * Asks the server for the count shown in the header for the current uid; the lasttime
	 * parameter is always the same fixed string.
	 */
	public void getDou() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String date_now = formatter.format(curDate);
		RequestParams params = new RequestParams();
		params.addBodyParameter("zid", app.getUid());
		params.addBodyParameter("lasttime", "1900-8-15 12:00:00");
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"http://app.kindergarten.example/Service.asmx/GetZanCountById150810",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {

									String data = responseInfo.result;
									// The reply is cut down to its JSON array the same way
									// startAccessInternet does it.
									data = data.substring(data.indexOf("{") + 1);
									data = data.substring(0, data.lastIndexOf("}"));
									if(data.indexOf("[") != -1){
									data = data.substring(data.indexOf("["));
									// Only arrays longer than 9 characters are parsed, so an empty
									// "[]" leaves the header as it is.
									if(data.length()>9){
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<Bean>>() {
									}.getType();
									ArrayList<Bean> bean = gson.fromJson(data,type);
									for (Bean bean2 : bean) {
										bean2.setUid(app.getUid());
									}
										// Only the first Bean's count is shown.
										zancount = bean.get(0).getBeancount();
									        if(zancount.isEmpty()){
												zannum.setText("0个");
									        }else{
									        	zannum.setText(zancount+"个");
									        }
									        }
									}
								} catch (Exception e) {
									// Any exception in parsing or display sets the header to "0个".
									zannum.setText("0个");
								}
							}
			
							// A network failure leaves the header text unchanged.
							@Override
							public void onFailure(HttpException error, String msg) {
							}
			
						});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A successful exchange changes the count, so it is fetched again; the goods list is not
	    // reloaded here.
	    if (resultCode == RESULT_OK) {
	    	getDou();
	    }
	}
}
