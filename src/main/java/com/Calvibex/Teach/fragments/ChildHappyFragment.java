/*
 * Shows a paged, pull-to-refresh list of posts fetched by POST requests, lets the user filter the
 * posts by type, like or unlike a post, and open a post after a server check. Network callbacks
 * fill the shared lists childHappies and happyTypes, then post a message to mHandler, whose cases
 * update the list, footer, empty image or dialog. init(int) does all list loading: first load and
 * refresh reset to page 1 and replace the list, while load-more, started from
 * onScrollStateChanged, appends the next page. The type filter chosen in the dialog is kept in
 * typeBuffer and sent with every later list request. The views must be found by init() before any
 * request callback touches them.
 */
package com.Calvibex.Teach.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.ChildHappyItemActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.ChildHappy;
import com.Calvibex.Teach.entrys.HappyType;
import com.Calvibex.Teach.sendspeech.PublishedActivity;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChildHappyFragment extends Fragment implements OnScrollListener{
	private View childhappy;
	/**
	 * Rows shown by MyAdapter; replaced on first load and refresh, appended on load-more.
	 */
	private List<ChildHappy> childHappies = new ArrayList<ChildHappy>();
	/**
	 * Types shown in the filter dialog; each entry's isBoolean flag records whether the user
	 * selected it.
	 */
	private List<HappyType> happyTypes = new ArrayList<HappyType>();
	private CalviBexApp app;
	/**
	 * Page number sent with the next list request; load-more raises it before sending and lowers
	 * it again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Set by onScroll when the last visible row, the footer included, is the last row of the list.
	 */
	boolean isBottom;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Stays null until the user confirms the type dialog; after that it holds the chosen names
	 * joined by commas and is sent as the "type" parameter.
	 */
	private StringBuffer typeBuffer;
	private TextView tv_search;
	private Button childhappybt;
	private TextView footerTextView;
	private ListView childhappylv;
	private ImageView nomessage;
	private PtrClassicFrameLayout ptrFrame
	;
	private MyAdapter adapter;
	/**
	 * Gate for load-more: it is cleared when a load-more starts and set again only after a request
	 * returns rows or a load-more fails, so one stop at the bottom never starts two overlapping
	 * requests.
	 */
	private boolean isscroll=true;
	protected static final int CHECKNET=5;//没有更多数据
	protected static final int CMODE_FIRST = 6;// 第一次加载
	protected static final int CMODE_REFRESH = 7;// 刷新
	protected static final int CMODE_LOADMORE = 8;// 加载更多
	protected static final int LOADFAILURE = 9;// 加载数据失败
	/**
	 * Posted after the type list arrives; the handler then opens the type selection dialog.
	 */
	protected static final int LOADFAILURETYPE = 16;
	/**
	 * Posted by checkLook once the server has answered; the handler reads checklooknum and the
	 * "position" extra.
	 */
	protected static final int LOOKNUM = 17;
	//点赞、取消赞的连接
	public static final String InserBabyZan="http://app.school-service.example/AppService.asmx/InserBabyZan0804";
	public static final String DelBabyZan="http://app.school-service.example/AppService.asmx/DelBabyZan1";
	private int checklooknum=-1;//查看结果：3是爱心豆不足，0是服务器出错
	/**
	 * Binds childHappies to rows whose image area depends on how many images a post has.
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
		@SuppressLint("InlinedApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.childhappyitems, null);
				holder.childhappyiv1 = (ImageView) convertView.findViewById(R.id.childhappyiv1);
				holder.childhappyiv2 = (ImageView) convertView.findViewById(R.id.childhappyiv2);
				holder.childhappyiv3 = (ImageView) convertView.findViewById(R.id.childhappyiv3);
				holder.childhappyiv4 = (ImageView) convertView.findViewById(R.id.childhappyiv4);
				holder.childhappyiv5 = (ImageView) convertView.findViewById(R.id.childhappyiv5);
				holder.childhappyiv6 = (ImageView) convertView.findViewById(R.id.childhappyiv6);
				holder.childhappyiv7 = (ImageView) convertView.findViewById(R.id.childhappyiv7);
				holder.childhappyiv8 = (ImageView) convertView.findViewById(R.id.childhappyiv8);
				holder.childhappyiv9 = (ImageView) convertView.findViewById(R.id.childhappyiv9);
				holder.childhappyiv10= (ImageView) convertView.findViewById(R.id.childhappyiv10);
				holder.childhappyiv11 = (ImageView) convertView.findViewById(R.id.childhappyiv11);
				holder.childhappyiv12 = (ImageView) convertView.findViewById(R.id.childhappyiv12);
				holder.childhappyiv13 = (ImageView) convertView.findViewById(R.id.childhappyiv13);
				holder.childhappyiv14 = (ImageView) convertView.findViewById(R.id.childhappyiv14);
				holder.childhappyiv15 = (ImageView) convertView.findViewById(R.id.childhappyiv15);
				holder.childhappyiv16 = (ImageView) convertView.findViewById(R.id.childhappyiv16);
				holder.childhappyiv17 = (ImageView) convertView.findViewById(R.id.childhappyiv17);
				holder.childhappyiv18 = (ImageView) convertView.findViewById(R.id.childhappyiv18);
				holder.image=(HeightFixGridView) convertView.findViewById(R.id.childhappygv);
				holder.imagethree=(LinearLayout) convertView.findViewById(R.id.imagethree);
				holder.imagefive=(LinearLayout) convertView.findViewById(R.id.imagefive);
				holder.imageeight=(LinearLayout) convertView.findViewById(R.id.imageeight);
				holder.imageseven=(LinearLayout) convertView.findViewById(R.id.imageseven);
				holder.childhappytv=(TextView) convertView.findViewById(R.id.childhappytv);
				holder.childhappybean=(TextView) convertView.findViewById(R.id.childhappybean);
				holder.dynamic_portrite=(CircleImageView) convertView.findViewById(R.id.dynamic_portrite);
				holder.happytv_title=(TextView) convertView.findViewById(R.id.happytv_title);
				holder.happylike=(TextView) convertView.findViewById(R.id.happylike);
				holder.happyread=(TextView) convertView.findViewById(R.id.happyread);
				holder.happylike= (TextView) convertView.findViewById(R.id.happylike);
				holder.happybottom=(LinearLayout) convertView.findViewById(R.id.happybottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Type tags: at most the first four comma-separated names, skipping empty pieces such
			// as the first piece of ",A"; removeAllViews runs first because a recycled row still
			// holds the tags of the post it showed before.
			String[] typetextview=childHappies.get(position).getType().split(",");
			holder.happybottom.removeAllViews();
			for(int i=0;i<(typetextview.length>4?4:typetextview.length);i++){
				if(typetextview[i].isEmpty()){
					continue;
				}
				TextView typetext = new TextView(getActivity());
				typetext.setText(typetextview[i]);
				typetext.setTextSize(16);
				typetext.setBackgroundColor(Color.parseColor("#41A7A7"));
				typetext.setTextColor(Color.WHITE);
				typetext.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  
		          LayoutParams.WRAP_CONTENT);   
				params.setMargins(10, 10, 10, 10);	
				typetext.setLayoutParams(params);
				typetext.setPadding(20, 10, 20, 10);	
				holder.happybottom.addView(typetext);
			}
			// A new listener is bound on every call so the like button acts on the post now at
			// this position, not on the one the recycled row held before.
			holder.happylike.setOnClickListener(new ChildHappyClickListener(position, holder.happylike));
			imageLoader.displayImage(childHappies.get(position).getImageurl(),
					holder.dynamic_portrite,options);
			holder.childhappytv.setText(childHappies.get(position).getUname());
			// The prefix before the count is ten characters long, so the span from 10 to 12
			// colours the two characters right after it: both digits of a count like 25, or a
			// one-digit count plus the trailing unit character.
			String strs="查看高清图需爱心豆:"+childHappies.get(position).getLovebean()+"个";
			SpannableStringBuilder   style=new  SpannableStringBuilder(strs);  
				style.setSpan(new  ForegroundColorSpan(Color.parseColor("#F88101")),10,12,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				holder.childhappybean.setText(style);
			holder.happytv_title.setText(childHappies.get(position).getTitle());
			holder.happylike.setText("  "+childHappies.get(position).getZan());
			holder.happyread.setText("阅读  "+childHappies.get(position).getDowncount());
			// Stripping "amp;" turns "&amp;" in the URLs into "&". The full-size list only picks
			// the layout, while the thumbnails at the same indexes are what get loaded, so the
			// thumbnail list needs at least as many entries.
			String[] happyimage=childHappies.get(position).getImgurl().replaceAll("amp;", "").split("\\|");
			String[] happyslimage=childHappies.get(position).getSlimgurl().replaceAll("amp;", "").split("\\|");
			// Every container is hidden first so a recycled row does not keep its previous post's
			// layout; a count above 9 matches no case and shows no images, and an empty imgurl
			// still splits into one element and takes case 1.
			holder.imagethree.setVisibility(View.GONE);
			holder.imagefive.setVisibility(View.GONE);
			holder.imageeight.setVisibility(View.GONE);
			holder.imageseven.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			// The grid is made non-clickable and disabled so it does not handle presses of its
			// own.
			holder.image.setClickable(false);
			holder.image.setPressed(false);
			holder.image.setEnabled(false);
			// Counts 1, 2, 4, 6 and 9 use the grid with 1, 2, 2, 3 and 3 columns; counts 3, 5, 7
			// and 8 fill fixed image rows instead.
			switch(happyimage.length){
			case 1:
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setNumColumns(1);
				GridImageAdapter adapter=new GridImageAdapter(getActivity(), happyslimage,null, imageLoader,getActivity(),false);
				holder.image.setAdapter(adapter);
				break;
			case 2:
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setNumColumns(2);
				GridImageAdapter adapter1=new GridImageAdapter(getActivity(), happyslimage,null, imageLoader, getActivity(),false);
				holder.image.setAdapter(adapter1);
				break;
			case 3:
				holder.imagethree.setVisibility(View.VISIBLE);
				imageloder(happyslimage[0], holder.childhappyiv1);
				imageloder(happyslimage[1], holder.childhappyiv2);
				imageloder(happyslimage[2], holder.childhappyiv3);
				break;
			case 4:
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setNumColumns(2);
				GridImageAdapter adapter2=new GridImageAdapter(getActivity(), happyslimage,null, imageLoader, getActivity(),false);
				holder.image.setAdapter(adapter2);
				break;
			case 5:
				// Skips iv6 to iv8, which case 8 adds when it also shows imageeight.
				holder.imagefive.setVisibility(View.VISIBLE);
				imageloder(happyslimage[0], holder.childhappyiv4);
				imageloder(happyslimage[1], holder.childhappyiv5);
				imageloder(happyslimage[2], holder.childhappyiv9);
				imageloder(happyslimage[3], holder.childhappyiv10);
				imageloder(happyslimage[4], holder.childhappyiv11);
				break;
			case 6:
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setNumColumns(3);
				GridImageAdapter adapter3=new GridImageAdapter(getActivity(), happyslimage, null,imageLoader, getActivity(),false);
				holder.image.setAdapter(adapter3);
				break;
			case 7:
				holder.imageseven.setVisibility(View.VISIBLE);
				imageloder(happyslimage[0], holder.childhappyiv12);
				imageloder(happyslimage[1], holder.childhappyiv13);
				imageloder(happyslimage[2], holder.childhappyiv14);
				imageloder(happyslimage[3], holder.childhappyiv15);
				imageloder(happyslimage[4], holder.childhappyiv16);
				imageloder(happyslimage[5], holder.childhappyiv17);
				imageloder(happyslimage[6], holder.childhappyiv18);
				break;
			case 8:
				// Eight images reuse the five-image views plus iv6 to iv8, so both imagefive and
				// imageeight must be visible.
				holder.imagefive.setVisibility(View.VISIBLE);
				holder.imageeight.setVisibility(View.VISIBLE);
				imageloder(happyslimage[0], holder.childhappyiv4);
				imageloder(happyslimage[1], holder.childhappyiv5);
				imageloder(happyslimage[2], holder.childhappyiv6);
				imageloder(happyslimage[3], holder.childhappyiv7);
				imageloder(happyslimage[4], holder.childhappyiv8);
				imageloder(happyslimage[5], holder.childhappyiv9);
				imageloder(happyslimage[6], holder.childhappyiv10);
				imageloder(happyslimage[7], holder.childhappyiv11);
				break;
			case 9:
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setNumColumns(3);
				GridImageAdapter adapter4=new GridImageAdapter(getActivity(), happyslimage, null,imageLoader,getActivity(),false);
				holder.image.setAdapter(adapter4);
				break;
			}
			return convertView;
		}
		/**
		 * Caches the row's views in the tag so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			ImageView   childhappyiv1,childhappyiv2,childhappyiv3,childhappyiv4,childhappyiv5,
			childhappyiv6,childhappyiv7,childhappyiv8,childhappyiv9,childhappyiv10,childhappyiv11,
			childhappyiv12,childhappyiv13,childhappyiv14,childhappyiv15,childhappyiv16,childhappyiv17,childhappyiv18;
			HeightFixGridView  image;
			LinearLayout imagethree,imagefive,imageeight,imageseven;
			TextView childhappytv,childhappybean,happytv_title,happylike,happyread;
			LinearLayout happybottom;
			CircleImageView dynamic_portrite;
		}
	}
	
	/**
	 * Created with the default constructor, it runs messages on the looper of the thread that
	 * creates the fragment; every UI change after a request goes through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
						
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECKNET:
				Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FIRST:
				// The first load attaches the adapter only now, once rows exist; later loads just
				// notify it.
				nomessage.setVisibility(View.GONE);
				childhappylv.setAdapter(adapter);
				break;
			case CMODE_REFRESH:
				// Ends the pull-to-refresh animation started through the PtrHandler.
				ptrFrame.refreshComplete();
				nomessage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:
				nomessage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				ptrFrame.refreshComplete();
				nomessage.setVisibility(View.VISIBLE);
	            Bitmap bm=readBitMap(getActivity(), R.drawable.nomessage);
				nomessage.setImageBitmap(bm);
				break;		
			// A message with what 200 reloads page 1 as a refresh.
			case 200:
				init(CMODE_REFRESH);
		        break;
			case LOADFAILURETYPE:
				showDialogCode();
				break;
			case LOOKNUM:
				Intent intent=new Intent(getActivity(),ChildHappyItemActivity.class);
		        
		        // 1 opens the post; 2 opens it with startActivityForResult and request code 0; any
		        // other value, including -1, does nothing.
		        if(checklooknum==1){
		        	Bundle bundle=new Bundle();
		        	bundle.putSerializable("childhappy",(Serializable) childHappies.get(msg.getData().getInt("position")));
		        	intent.putExtras(bundle);
		        	startActivity(intent);
		        	}else if(checklooknum==2){
		        		Bundle bundle=new Bundle();
			        	bundle.putSerializable("childhappy",(Serializable) childHappies.get(msg.getData().getInt("position")));
			        	intent.putExtras(bundle);
		        		startActivityForResult(intent,0);
		        		}else if(checklooknum==3){
		        			ToastUtil.showText(getActivity(), "您的爱心豆不足，无法观看高清图片");
		        			}else if(checklooknum==0){
		        				ToastUtil.showText(getActivity(), "服务器犯困了，我去叫醒她");
		        				};
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Order matters here: the adapter must exist before init(), because init() starts the first
	 * load, whose CMODE_FIRST message attaches it. init() also finds tv_search and childhappybt
	 * before their listeners are set.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		childhappy = inflater.inflate(R.layout.activity_child_happy_list,
				container, false);
		
		TableActivity activity=(TableActivity) getActivity();
		// Hands mHandler to the host through chandler; the cast requires the fragment to be hosted
		// by TableActivity.
		activity.chandler(mHandler);
		app = (CalviBexApp) getActivity().getApplication();
		adapter = new MyAdapter(getActivity());
		init();
		tv_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inittype();
			}
		});
		childhappybt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent uintent=new Intent(getActivity(),PublishedActivity.class);
				uintent.putExtra("where","childhappy");
				// Opens the publish screen with "where" set to "childhappy" and request code 0,
				// sliding it in from the right.
				startActivityForResult(uintent, 0);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				   CalviBexApp.ispop = false;	
			}
		});
		return childhappy;
	}

	/**
	 * Prepares image loading, finds the views, wires pull-to-refresh and item taps, and starts the
	 * first load.
	 */
	private void init() {
		imageLoader =ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory for the list
		// images.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)//正在加载时显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty)//加载地址为空时显示的图片
		.showImageOnFail(R.drawable.ic_empty)//加载失败时显示的图片
		.cacheInMemory(true)//是否缓存在内存中
		.cacheOnDisk(true)//是否缓存在硬盘上
		.considerExifParams(true)//考虑图片的EXIF信息
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		childhappybt = (Button) childhappy.findViewById(R.id.childhappybt);
		tv_search=(TextView) childhappy.findViewById(R.id.tv_search);
		childhappylv = (ListView) childhappy.findViewById(R.id.content_view);
		nomessage= (ImageView) childhappy.findViewById(R.id.nomessage);
		childhappylv.setOnScrollListener(this);
		// The footer is added before any adapter is set, because on older Android versions
		// addFooterView after setAdapter throws.
		View layout = setsellerfooterView();
		childhappylv.addFooterView(layout);	
		/**
		 * 刷新
		 */
				
		ptrFrame
		 = (PtrClassicFrameLayout) childhappy.findViewById(R.id.refreshtextframelayout);
		ptrFrame
		.setPtrHandler(new PtrHandler() {
							
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pulling down reloads page 1 with the current type filter.
				init(CMODE_REFRESH);
			}
							
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
								View content, View header) {
				// A refresh can start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(
									frame, content, header);
			}
							
		});	
		init(CMODE_FIRST);
		childhappylv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {				
				// Positions at or past the list size belong to the footer row, which is not a
				// post.
				if (position >= childHappies.size()) {
					return;
				}
				checkLook(position);
			}
		});
		
	}
    /**
     * Asks the server whether the user may view the post at position, sending the post id, the
     * user id and the post's bean cost, and hands the answer to mHandler as LOOKNUM.
     */
    private void checkLook(final int position) {
    	    // Reset so a result from an earlier tap is never read again; a failed request leaves
    	    // it at -1 and posts nothing.
    	    checklooknum=-1;
			HttpUtils utils=new HttpUtils(5000);
			RequestParams params1=new RequestParams();
			params1.addBodyParameter("id", childHappies.get(position).getId());
			params1.addBodyParameter("uid", app.getUid());
			params1.addBodyParameter("lovebean", childHappies.get(position).getLovebean());
			utils.send(HttpMethod.POST, "http://app.school-service.example/AppService.asmx/DownTeacherLe",params1,
					new RequestCallBack<String>(){

						@Override
						public void onFailure(HttpException arg0, String arg1) {
								ToastUtil.showText(getActivity(), "服务器犯困了，我去叫醒她");
							       };
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result=arg0.result;
						    // The answer is the text between the second '>' and the next '<': for
						    // "<?xml ...?><string>3</string>" that is "3". A non-numeric answer
						    // makes parseInt throw.
						    String s1=result.substring(result.indexOf(">", (result.indexOf(">")+1))+1);
							String flag=s1.substring(0, s1.indexOf("<"));
							checklooknum=Integer.parseInt(flag);
							
							// position travels in the message bundle so the handler opens the same
							// post that was tapped.
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							message.setData(bundle);
							message.what=LOOKNUM;
							mHandler.sendMessage(message);
						}
					
					});
		}

	/**
	 * Decodes a drawable resource as RGB_565; it is used for the empty-list image.
	 */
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
	 * Loads one page of 8 posts for the current type filter; mode chooses the page and whether the
	 * rows replace or extend childHappies.
	 */
	public void init(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("num", "8");
		params.addBodyParameter("uid", app.getUid());
		if (mode == CMODE_FIRST || mode == CMODE_REFRESH) {
			currentPage = 1;
			params.addBodyParameter("page", "" + 1);
		}
		// Example: after page 3, load-more sends page 4; if that fails currentPage drops back to
		// 3, so the next try asks for page 4 again.
		if (mode == CMODE_LOADMORE) {
			currentPage++;
			params.addBodyParameter("page", "" + currentPage);
		}
		// Without a chosen filter the type parameter is sent empty.
		if(typeBuffer==null){
			params.addBodyParameter("type", "" );
		}else{
			params.addBodyParameter("type", "" +typeBuffer);
		}
		HttpUtils utils = new HttpUtils(15000);
		utils.send(HttpMethod.POST, "http://app.school-service.example/AppService.asmx/GetTeacherLe", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Runs for every mode, so a failed refresh also stops the pull animation.
						ptrFrame
						 .refreshComplete();
						if (mode == CMODE_LOADMORE) {
							currentPage--;
							isscroll = true;
							footerTextView.setText("无法加载，请检查网络");
						} else {
							Toast.makeText(getActivity(), "无法加载，请检查网络", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result;
						// The JSON sits between the response's first '{' and last '}'; from there,
						// the array starting at the first '[' is parsed.
						String s1 = result.substring(
								result.indexOf("{") + 1,result.lastIndexOf("}"));
						if (s1.indexOf("[") != -1) {

							String json = s1.substring(s1.indexOf("["));
							// An array text of 9 characters or fewer is ignored: no rows change
							// and no message is posted.
							if (json.length() > 9) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ChildHappy>>() {
								}.getType();
								ArrayList<ChildHappy> list = gson.fromJson(
										json, type);
								switch (mode) {
								case CMODE_FIRST:
									childHappies.clear();
									childHappies.addAll(list);
									break;
								case CMODE_REFRESH:
									childHappies.clear();
									childHappies.addAll(list);
									break;
								case CMODE_LOADMORE:
									childHappies.addAll(list);
									break;
								}
								// Reopens load-more once rows have arrived, then posts the mode
								// itself as the message code, since the mode values double as
								// handler cases.
								isscroll=true;
								mHandler.sendEmptyMessage(mode);

							}
						} else {
							// No array means no data: first load and refresh show the empty image,
							// while load-more shows the end text and a toast. isscroll stays false
							// after that, so scrolling loads nothing more until another request
							// returns rows.
							if (mode == CMODE_FIRST||mode == CMODE_REFRESH) {
								mHandler.sendEmptyMessage(LOADFAILURE);
							} else if (mode == CMODE_LOADMORE) {
								footerTextView.setText("没有更多了");
								mHandler.sendEmptyMessage(CHECKNET);
							}
						}

					}

				});
	}
	/**
	 * Shows loderurl in imageView with the shared options, so the loading, empty and failure
	 * placeholders apply.
	 */
	private void imageloder(String loderurl,ImageView imageView){
		imageLoader.displayImage(loderurl,imageView,options);//displayImage加载并显示图片，其中包含了线程的控制
	}
	 /**
	  * Opens the type filter dialog over happyTypes; confirming stores the selection and reloads
	  * from page 1.
	  */
	 private void showDialogCode() {
		 DisplayMetrics dm = new DisplayMetrics();
		 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int screenWidth = dm.widthPixels;
		final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is replaced with the custom layout.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.chidlhappytype);
		GridView gv=(GridView) myDialog.getWindow().findViewById(R.id.gv);
		TextView shure=(TextView) myDialog.getWindow().findViewById(R.id.shure);
	    TextView  no=(TextView) myDialog.getWindow().findViewById(R.id.no);
	     LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gv.getLayoutParams(); //取控件gv当前的布局参数
	     // The grid becomes square: on a 1080-pixel-wide screen it is 980 by 980.
	     linearParams.height = screenWidth-100;// 控件的高设成屏幕宽减100
	     linearParams.width = screenWidth-100;// 控件的宽设成屏幕宽减100

	     gv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件gv
		MyGridAdapter adapter=new MyGridAdapter();
		gv.setAdapter(adapter);
		shure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selected names are joined with a trailing comma, e.g. "A,B,", which is cut to
				// "A,B" below; an empty selection keeps the old filter and leaves the dialog open.
				StringBuffer choice=new StringBuffer();
				for(int i=0;i<happyTypes.size();i++){
					if(happyTypes.get(i).getIsBoolean()!=null&&happyTypes.get(i).getIsBoolean()){
						choice.append(happyTypes.get(i).getName()+",");
					}
				}
				if (choice.toString().isEmpty()) {
					Toast.makeText(getActivity(), "类型不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				typeBuffer=choice;
				if(typeBuffer!=null){
					typeBuffer.deleteCharAt(typeBuffer.length()-1);
				}
				tv_search.setText(""+ typeBuffer);
				// Applying a filter restarts at page 1 through CMODE_FIRST, which attaches the
				// adapter again.
				init(CMODE_FIRST);
				if(myDialog.isShowing()){
					myDialog.dismiss();
				}
				
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myDialog.isShowing()) {
					myDialog.dismiss();
				}
			}
		});
	 }
	/**
	 * Binds happyTypes to toggle cells in the dialog grid; getItem and getItemId return fixed
	 * values, so only getView matters.
	 */
	class MyGridAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return happyTypes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null ){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.horizontalscroll, null);
				holder.class_zu = (TextView) convertView.findViewById(R.id.class_zu);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Cells start in the unselected style on every bind, whatever isBoolean holds.
			if(happyTypes.size()>position){
				holder.class_zu.setText(happyTypes.get(position).getName());
				holder.class_zu.setTextColor(getActivity().getResources().getColor(R.color.black));
				holder.class_zu.setBackgroundResource(R.drawable.happytype);
			}
			
				holder.class_zu.setOnClickListener(new OnClickListener() {
					// The toggle state lives in each listener and starts as unselected, so the
					// first tap always marks the type selected and writes true to isBoolean; a
					// second tap writes false.
					Boolean ischeckBoolean = true;

					@Override

					public void onClick(View v) {
						if (ischeckBoolean) {
							                             
							holder.class_zu.setTextColor(getActivity().getResources().getColor(R.color.white));
							holder.class_zu.setBackgroundResource(R.drawable.hayyptypepress);
							ischeckBoolean = false;
							happyTypes.get(position).setIsBoolean(true);
							
						} else {
							holder.class_zu.setTextColor(getActivity().getResources().getColor(R.color.black));
							holder.class_zu.setBackgroundResource(R.drawable.happytype);
							ischeckBoolean = true;
							happyTypes.get(position).setIsBoolean(false);
						}
					}
				});
				
				return convertView;
			}
		
			
			 class ViewHolder {
				TextView class_zu;
			}
		
	}
	/**
	 * Fetches the type list, replaces happyTypes and posts LOADFAILURETYPE to open the dialog; a
	 * failure shows nothing, and a response without an array posts CHECKNET.
	 */
	public void inittype(){
		RequestParams params = new RequestParams();
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpMethod.POST, "http://app.school-service.example/AppService.asmx/GetTeacherLeType",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result;
						String s1 = result.substring(
								result.indexOf("{") + 1,result.lastIndexOf("}"));
						if (s1.indexOf("[") != -1) {

							String json = s1.substring(s1.indexOf("["));
							if (json.length() > 9) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<HappyType>>() {
								}.getType();
								ArrayList<HappyType> list = gson.fromJson(
										json, type);
									happyTypes.clear();
									happyTypes.addAll(list);
								
								mHandler.sendEmptyMessage(LOADFAILURETYPE);

							}
						} else {
								mHandler.sendEmptyMessage(CHECKNET);
							
						}

					}

				});
	}
	/**
	 * 点赞加载网络数据
	 */
	private void Zan(final boolean iszan,String id, String zid, String uid,
			String uname, final int position, final TextView tView) {
		// Adds or removes a like on post id, picking the endpoint from iszan; the caller passes
		// the post author's uid as zid. On success it shows a toast and reloads page 1, so the
		// count and like state come back from the server.
		String s;
		if (iszan) {
			s = InserBabyZan;
		} else {
			s = DelBabyZan;
		}
		HttpUtils utils = new HttpUtils(10000);
		// Sets this HttpUtils' cache expiry to 5000 ms.
		utils.configCurrentHttpCacheExpiry(5000);
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("id", id);
		params1.addBodyParameter("zid", zid);
		params1.addBodyParameter("uid", uid);
		params1.addBodyParameter("uname", uname);
		// Type "6" and synnum, which joins the app's comid and password with a comma, go with
		// every like request.
		params1.addBodyParameter("type", "6");
		params1.addBodyParameter("synnum", app.getComid() + ","
				+ app.getPassword());
		utils.send(HttpMethod.POST, s, params1,
		          new RequestCallBack<String>() {

		              @Override
		              public void onFailure(HttpException arg0, String arg1) {
		            	  ToastUtil.showText(getActivity(), "失败了！");
		              }

		              @Override
		              public void onSuccess(ResponseInfo<String> arg0) {
		                  try {

		                	  ToastUtil.showText(getActivity(), iszan?"点赞成功":"取消赞成功");
		                	  init(CMODE_REFRESH);
		                      
		                  } catch (Exception e) {
		                  }
		              }
		          });
	
	}
	
	/**
	 * Inflates the footer row and keeps its text view in footerTextView for load-more status
	 * messages.
	 */
	private View setsellerfooterView() {

		View layout = View.inflate(getActivity(),
				R.layout.footer_view, null);
		footerTextView = (TextView) layout
				.findViewById(R.id.footer_text);
		return layout;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so the bottom is reached when the footer row is
		// visible.
		isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
	}

	/**
	 * Bound per row; position fixes which post the tap likes or unlikes.
	 */
	class ChildHappyClickListener implements View.OnClickListener {

		int position;
		TextView tView;

		public ChildHappyClickListener(int pos, TextView tv) {
			position = pos;
			tView = tv;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.happylike:
				// A zan state of "1" sends an unlike and "0" sends a like; any other value does
				// nothing.
				if (childHappies.get(position).getZan_state()
						.equals("1")) {
					Zan(false, childHappies.get(position).getId(), //id用的是帖子id
							childHappies.get(position).getUid(), app.getUid(),
							app.getUname(), position, tView);

				} else if (childHappies.get(position)
						.getZan_state().equals("0")) {
					Zan(true, childHappies.get(position).getId(), //id用的是帖子id
							childHappies.get(position).getUid(), app.getUid(),
							app.getUname(), position, tView);
				}
				break;
			}
		};
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more also requires that no earlier load-more is still in flight.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isBottom&&isscroll) {// 当滚动到底部，并且滚动停止时
			isscroll=false;
			footerTextView.setVisibility(View.VISIBLE);
			footerTextView.setText("加载中······");
			init(CMODE_LOADMORE);

		}
	}
}
