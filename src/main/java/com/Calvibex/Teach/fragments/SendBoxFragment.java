/*
 * Shows the user's sent notices in a pull-to-refresh list, backed by a local database table. Both
 * the first load and each pull post the user's credentials to a notice service and parse the JSON
 * array in the reply. Each notice's content is split into a title and a body. The in-memory list
 * and this user's database rows are then replaced, and a message is posted to the handler, which
 * runs on the main thread. The handler updates the progress area, an empty-state image and the
 * adapter. All network callbacks hand their result back only through that handler.
 */
package com.Calvibex.Teach.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.NoticeItemActivity;
import com.Calvibex.Teach.entrys.NoticeEntry;
import com.Calvibex.Teach.utils.VeDate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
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
import java.util.Date;
import java.util.List;

public class SendBoxFragment extends Fragment implements AdapterView.OnItemClickListener{

	/**
	 * Backing list read directly by the adapter on every call. init replaces it with a new empty
	 * list, so the adapter always sees the current one.
	 */
	private List<NoticeEntry> notices;

	private MyNoticeAdapter adapter;
	private ListView noticelistview;
	private PtrClassicFrameLayout ptrFrame; 																		//刷新控件
	private ProgressBar bar;
	private LinearLayout pblayout;
	private View box;	
	private ImageView text;
	private DbUtils db; 																						//数据库工具

	public static final int CMODE_FIRST=6;																		//进入后加载
	public static final int CMODE_REFRESH=7;																	//主动刷新
	
	/**
	 * Toast flag read by the refresh case of the handler. A value of 1 makes it report isSucess
	 * once and then reset to 0.
	 */
	private int setchange=0;
	private static final int FAIL=3;																	//失败
	private static final int SENDNOTICE=1;																		//发布通知
	/**
	 * Send outcome read only when setchange is 1: 2 selects the success toast, 1 the failure
	 * toast, and any other value shows nothing.
	 */
	private int isSucess=0;
	
/*进度条*/	
	protected ProgressDialog mDialog;
	
	/**
	 * 数据更新handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what is the load mode passed to getDateFromNet, or FAIL. The success modes share
			// their empty and non-empty view handling.
			switch (msg.what) {
			case CMODE_FIRST:																				//获取消息
				// An empty result hides only the spinner and puts a placeholder picture in the
				// progress ImageView. A non-empty result hides the whole progress layout.
				if(notices.size()==0){
					bar.setVisibility(View.GONE);
		    		Bitmap bm=readBitMap(getActivity(),R.drawable.otherpage);
		    		text.setImageBitmap(bm);
				}else{
					pblayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				// Closes the pull header, which setptr keeps open while the request runs.
				ptrFrame.refreshComplete();
				if(notices.size()>0){
					pblayout.setVisibility(View.GONE);
				}else{
					bar.setVisibility(View.GONE);
					Bitmap bm=readBitMap(getActivity(),R.drawable.otherpage);
					text.setImageBitmap(bm);
				}
				
				adapter.notifyDataSetChanged();																					//通知适配器
				dismissProgressDialog();
				if(setchange==1){
					setchange=0;
					if(isSucess==2){
						Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
					}else if(isSucess==1){
						Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case FAIL:																					//加载失败						
				ptrFrame.refreshComplete();
				// The reply can arrive after the fragment has left its activity, so the toast is
				// skipped when getActivity is null.
				if(getActivity()!=null){
					Toast.makeText(getActivity().getApplicationContext(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				pblayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}


		}
	};

	

	/**
	 * 发件箱布局加载
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return View
	 */
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		box=inflater.inflate(R.layout.layout_index_notice2, container,false);
		
		CalviBexApp app=(CalviBexApp) getActivity().getApplication();
		// Reuses the application's shared DbUtils when it exists, so every screen works on the
		// same database.
		if(app.db==null){
			db=app.createDbUtil();
		}else{
			db=app.db;
		}
		
		try {
			// Ensures the table exists before the network callback deletes or saves rows. A
			// failure is only logged.
			db.createTableIfNotExist(NoticeEntry.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// init starts the asynchronous first load, and notices is already set when the adapter is
		// created below.
		init();
		// A kept adapter is reused when the view is rebuilt. Because it reads the notices field,
		// it still sees the new list.
		if(adapter==null){
			adapter = new MyNoticeAdapter();
		}
		Log.i("TAG", "大小"+notices.size());
		noticelistview.setAdapter(adapter);
		
		return box;
	}

	private void init() {
		 noticelistview=(ListView) box.findViewById(R.id.noticelistview);
		 ptrFrame=(PtrClassicFrameLayout) box.findViewById(R.id.notice_ptrlayout);
		 noticelistview.setSelector(this.getResources().getDrawable(R.drawable.bgbt));
		 noticelistview.setOnItemClickListener(this);
		 pblayout=(LinearLayout) box.findViewById(R.id.progress_layout);
		 bar=(ProgressBar) box.findViewById(R.id.progress_bar);
		 text=(ImageView) box.findViewById(R.id.progress_text);
		 setptr();
		 // A fresh empty list makes the first load always take the empty-list branch in
		 // getDateFromNet.
		 notices=new ArrayList<NoticeEntry>();
		 getDateFromNet(CMODE_FIRST);
	}
	
	/**
	 * 读取背景大图
	 * @param context   上下文件
	 * @param resId	 背景图片id
	 * @return Bitmap 位图
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		Bitmap bitmap= null ;
		try {
			BitmapFactory.Options opt= new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory used by the
			// large background.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = null;
			if (context != null && context.getResources() != null ) {
				is = context.getResources().openRawResource(resId);
			}
			// Without a usable context, the stream stays null. Running out of memory is caught,
			// and in that case null is returned.
			bitmap=BitmapFactory.decodeStream(is, null, opt);
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	/**
	 * 下拉刷新
	 * 
	 */
	private void setptr() {
		 ptrFrame.setPtrHandler(new PtrHandler() {

	            @Override
	            public void onRefreshBegin(PtrFrameLayout frame) {
	                getDateFromNet(CMODE_REFRESH);
	            }
	            @Override
	            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	                // Lets a pull begin only when the list content can be pulled down, that is,
	                // when it is scrolled to the top.
	                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	            }
	        });

	        ptrFrame.setLastUpdateTimeRelateObject(this);
	        // The header moves at about 1/1.7 of the finger distance and must be pulled to 1.2
	        // times its height to trigger a refresh.
	        ptrFrame.setResistance(1.7f);
	        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
	        ptrFrame.setDurationToClose(100);
	        ptrFrame.setDurationToCloseHeader(500);
	        // With false, the refresh starts when the finger is released rather than as soon as
	        // the threshold is crossed.
	        ptrFrame.setPullToRefresh(false);
	        ptrFrame.setKeepHeaderWhenRefresh(true); // 刷新时保持头部
	}

	

	


	
	protected void getDateFromNet(final int model) {
		final CalviBexApp app=(CalviBexApp) getActivity().getApplication();
		RequestParams params = new RequestParams(); 																	//联网服务
		params.addBodyParameter("sid", app.getUid());																	// 参数
		// Sends a fixed num of 50 with each request.
		params.addBodyParameter("num", "50"); 
		// Combines comid and password into one value, joined by a pipe.
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		// 50000 ms connection timeout. Callbacks arrive on the main thread, and the code still
		// routes results through the handler.
		HttpUtils utils = new HttpUtils(50000);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://app.notice.example/NoticeService.asmx/GetNoticeBySid", 
				params,
				new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {			//错误
				handler.sendEmptyMessage(FAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
	
				try {															//获取数据

					String result = responseInfo.result;
					// Takes everything from the first "[" to the last "]" inclusive, so a reply of
					// xx[{...}]yy yields [{...}]. A reply without "[" skips parsing.
					if(result.indexOf("[")!=-1){								//判断是否为空
						String value = result.substring(
            			        result.indexOf("["), result.lastIndexOf("]") + 1);
						Type type = new TypeToken<ArrayList<NoticeEntry>>(){}.getType();
	
						Gson gson = new Gson();
						ArrayList<NoticeEntry> list= gson.fromJson(value, type);	//解析json串
						for(NoticeEntry entry:list){
							// Pipe is regex-escaped. "A|B" gives title A and body B. "B" alone
							// gets the default title. Any third or later part is dropped.
							String [] s=entry.getScontent().split("\\|");
							if(s.length<2){
								entry.setTitle("通知");
								entry.setScontent(s[0]);
							}else{
								entry.setTitle(s[0]);
								entry.setScontent(s[1]);
							}
							// Tags each row with the current uid so the per-user delete below
							// matches these rows.
							entry.setUid(app.getUid());
						}
						
						switch (model) {
						case CMODE_FIRST:
							// When no notices are held (always true on the first load),
							// checkReadCount is trivially true and the list is replaced.
							if(notices.size()>0){
								notices.clear();														//清除
								notices.addAll(list);													//添加到集合中
								try {																	//保存数据库
									// Deletes this uid's rows before saving, so the table mirrors
									// the newest list instead of accumulating duplicates.
									db.delete(NoticeEntry.class, WhereBuilder.b("uid", "=", app.getUid()));
									db.saveAll(list);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}else{
								if(checkReadCount(notices, list)){
									notices.clear();														//清除
									notices.addAll(list);													//添加到集合中
									try {																	//保存数据库
										db.delete(NoticeEntry.class, WhereBuilder.b("uid", "=", app.getUid()));
										db.saveAll(list);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
							// Records the resulting count in a shared static field, itema for the
							// first load and itemb for refreshes.
							MyConstant.itema=notices.size();
							break;
						case CMODE_REFRESH:
							if(notices.size()>0){
								notices.clear();														//清除
								notices.addAll(list);													//添加到集合中
								try {																	//保存数据库
									db.delete(NoticeEntry.class, WhereBuilder.b("uid", "=", app.getUid()));
									db.saveAll(list);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}else{
								if(checkReadCount(notices, list)){
									notices.clear();														//清除
									notices.addAll(list);													//添加到集合中
									try {																	//保存数据库
										db.delete(NoticeEntry.class, WhereBuilder.b("uid", "=", app.getUid()));
										db.saveAll(list);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
							MyConstant.itemb=notices.size();
							break;
						}
					}else{
						// No array in a refresh reply clears every NoticeEntry row, not only this
						// uid's. The in-memory list is kept.
						if(model==CMODE_REFRESH){
							try {
								db.deleteAll(NoticeEntry.class);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					// Sent on every path that reaches it, so the handler always clears the
					// progress state for this mode.
					handler.sendEmptyMessage(model);
					
				} catch (Exception e) {
					// Any parse, split or database exception ends the load as FAIL.
					handler.sendEmptyMessage(FAIL);
				}
            }

			
        });

	}
	
	/**
	 * 检测阅读量是否一致
	 * @param old       原有通知的集合
	 * @param refresh   新获取通知的集合
	 * @return	是否一致
	 */
	private boolean checkReadCount(List<NoticeEntry> old,ArrayList<NoticeEntry> refresh){
		// An empty old list skips the loop and returns true.
		boolean value=true;
		for(int i=0;i<old.size();i++){
			// Compares read counts position by position and stops at the first difference: old
			// counts 3 then 5 against new counts 3 then 6 return false at index 1.
			if(!old.get(i).getLbbnum().equals(refresh.get(i).getLbbnum())){
				value=false;
				break;
			}
		}
		return value;
	}
	
	/**
	 * 发件箱适配器
	 *
	 */
	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as id, since notices carry no separate numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, which avoids repeated findViewById
			// calls while scrolling.
			if (convertView == null) {
				convertView = View.inflate(getActivity().getApplicationContext(),
						R.layout.layout_index_notice_group,
						null);
				holder = new ViewHolder();
				holder.noticeauthor = (TextView) convertView
						.findViewById(R.id.notice_author);						//发布人							
				holder.noticetitle = (TextView) convertView
						.findViewById(R.id.notice_title);						//通知标题			
				holder.noticecontent = (TextView) convertView
						.findViewById(R.id.notice_content);						//通知内容
				holder.noticescan = (TextView) convertView
						.findViewById(R.id.notice_scan);						//阅读量
				holder.noticetime=(TextView)convertView
						.findViewById(R.id.notice_time);						//发布时间
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
				holder.noticeauthor.setText("发布人  "
						+ notices.get(position)
								.getSendname());
				holder.noticetitle.setText("通知："
						+ notices.get(position).getTitle());
				holder.noticecontent.setText(notices.get(position)
						.getScontent());
				holder.noticescan.setText("阅读  "+notices.get(position)
						.getLbbnum()+"次");
				String date=notices.get(position).getSendtime().trim();			//设置发布时间
				// Slashes become dashes before parsing, so 2015/3/7 reaches VeDate as 2015-3-7.
				if(date.contains("/")){
					date=date.replace("/", "-");
				}
				Date time=VeDate.strToDateLong(date);
				String datestring=VeDate.dateToStrLong(time);
				String str[]=datestring.split(" ");
				String day[]=str[0].split("-");
				// Keeps characters 2 and 3 of the first dash field, so a leading 2015 becomes 15.
				// The date and time are shown on two lines.
				day[0]=day[0].substring(2,4);
				holder.noticetime.setText(day[0]+"-"+day[1]+"-"+day[2]+"\n"+str[1]);

			return convertView;
		}

		/**
		 * 
		 *	ListItem属性
		 */
		class ViewHolder {
			TextView noticeauthor;
			TextView noticetitle;
			TextView noticecontent;
			TextView noticescan;
			TextView noticetime;

		}

	}

/**
	 * 显示加载进度圈
	 * 
	 * @param startTextResId 加载字符串Id
	 */
	public void showProgressDialog(int startTextResId) {
		try {
			// The layout is set after show(). Any failure here, including a missing dialog, is
			// silently ignored.
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e) {
		}
	}

	/**
	 *  显示发送成功或是失败
	 */
	public void setProgressDialogSuccess(int successTextResId) {
		// Has an effect only while the dialog is showing. It swaps the spinner for the checkmark
		// and replaces the text.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	/**
	 * 隐藏进度提示框
	 */
	public void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		Intent intent=new Intent(getActivity(),NoticeItemActivity.class);
		
		// Passes the tapped entry itself. putExtra accepts it, so NoticeEntry is Serializable or
		// Parcelable.
		intent.putExtra("notice", (NoticeEntry)parent.getAdapter().getItem(position));
		startActivity(intent);
		
	}

}
