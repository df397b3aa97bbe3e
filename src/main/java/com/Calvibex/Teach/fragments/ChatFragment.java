/*
 * Builds and shows the current user's conversation list from the local xUtils database, with a
 * pinned notice row at index 0 and a card-notice row at index 1. onResume and the broadcast
 * receiver run the same rebuild: getHistory merges stored offline records into ChatHistory rows,
 * sortHistorys orders them newest first, then getNotice and getCardNotice insert the two pinned
 * rows, and the adapter is set again. All of these steps share the historys list, the outHistories
 * list and the two unread counters that ChatAdapter reads when binding rows. getCardNotice must
 * run after getNotice, because it inserts at index 1. A tap opens the notice list, the card-notice
 * list or ChatActivity, depending on the row type.
 */
package com.Calvibex.Teach.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.CardNoticeActivityNew;
import com.Calvibex.Teach.activitys.ChatActivity;
import com.Calvibex.Teach.activitys.NoticeActivityNew;
import com.Calvibex.Teach.chatface.FaceConversionUtil;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.db.ContactsListDB;
import com.Calvibex.Teach.entrys.ChatCardKeng;
import com.Calvibex.Teach.entrys.ChatHistory;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.utils.Timeutil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Created once in onResume and reused; it reads historys directly, so reassigning that list is
	 * enough for the next setAdapter call to show new data.
	 */
	private ChatAdapter adapter;
	private View chatLayout;
	
	private ListView chatListView;
	private DbUtils db;
	/**
	 * Rows shown by the list: the pinned notice rows at the top, followed by chat rows sorted by
	 * last time; rebuilt by each refresh.
	 */
	private List<ChatHistory> historys;
	/**
	 * Offline records for the current uid; null when there are none, and the adapter checks for
	 * null before using it to show unread badges.
	 */
	private List<OutlineRecord> outHistories;
	private ArrayList<ChatKeng> notices = null;
	private ArrayList<ChatCardKeng> cardnotices = null;
	
	private CalviBexApp app;
	
	/**
	 * Set by getNotice and getCardNotice and read by the adapter for the badge on the two pinned
	 * rows.
	 */
	private int unReadNoticeCount = 0;
	private int unReadCardNoticeCount = 0;
	

	// //////////获取头像用
	private ImageLoader imageLoader;
	private String rimg;
	@SuppressWarnings("deprecation")
	private DisplayImageOptions options;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated before initView, because initView looks up the list view inside
		// it.
		chatLayout = inflater.inflate(R.layout.layout_chathistorylist, container, false);
		initView();
		initImageLoader();
		// Falls back to creating the database helper when the application has none yet.
		if (app.db == null)
			db = app.createDbUtil();
		else
			db = app.db;
		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// The receiver is registered here and unregistered in onDestroyView, so it lives exactly
		// as long as this view; any of the three actions triggers a full list rebuild.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BC");
		intentFilter.addAction("youhavenewmessage");
		intentFilter.addAction("GetNewMessageFromBackground");
		getActivity().registerReceiver(receiver, intentFilter);
		
		createSwipeMenu();
		
		return chatLayout;
	}
		
	
	@Override
	public void onResume() {
		
		//消息
		initDB();
		
		// Keeps a single adapter across resumes; only the data under it is rebuilt.
		if(adapter == null){
			adapter = new ChatAdapter();
		}
		// Order matters: chat rows are sorted before the pinned notice rows are inserted, so those
		// rows stay at positions 0 and 1 whatever their time.
		getHistory();
		sortHistorys();
		//通告
		getNotice();
		//刷卡通告
		getCardNotice();
		
		// Setting the adapter again makes the list redraw from the rebuilt historys list.
		chatListView.setAdapter(adapter);
		
		chatListView.setOnItemClickListener(this);
		
		super.onResume();
	}
	
	/**
	 * 数据库检查
	 */
	private void initDB(){
		// Makes sure the ChatHistory table exists before getHistory queries it on every resume.
		if(app.db == null){
			app.createDbUtil();
		}
		db = app.db;
		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			Log.e("ChatFragment",e.getMessage());
			e.printStackTrace();
		}
	}
	  

	private void initView() {
		chatListView = (ListView) chatLayout.findViewById(R.id.chat_list);
		// Also caches the application object and loads face data, which the adapter needs for
		// emoji conversion of text rows.
		chatListView.setSelector(R.drawable.bgbt);
		app = (CalviBexApp) getActivity().getApplication();
		FaceConversionUtil.getInstace().getFileText(getActivity());
		
		//删除消息
		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int position,
					long arg3) {
				
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("是否删除该聊天内容");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//在这里在数据库中删除对应名字的对话
							if(position>1){
								// Positions 0 and 1 hold the notice and card-notice rows, so only
								// chat rows from position 2 on are deleted; the pinned rows show a
								// toast instead.
								try {
									db.delete(historys.get(position));
									// Removes the stored offline records for that contact and
									// current user whose q_id is null, so getHistory will not
									// recreate the row on the next rebuild.
									db.delete(OutlineRecord.class, WhereBuilder.b("rId", "=", historys.get(position).getRid()).and("uid", "=", app.getUid()).and("q_id", "is", null));
									historys.remove(position);
									adapter.notifyDataSetChanged();
								} catch (DbException e) {
									Log.e("ChatFragment", e.getMessage());
									e.printStackTrace();
								}
								// Rebuilds the whole list in the same order as onResume, so the
								// pinned rows come back at positions 0 and 1.
								getHistory();
								sortHistorys();
								getNotice();
								getCardNotice();
								
								chatListView.setAdapter(adapter);
							}else{
								Toast.makeText(getActivity(), "该模块不可删除", Toast.LENGTH_SHORT).show();
							}
							
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}catch(Exception e){
					
				}
				
				
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
	}
	
	
	/**
	 * Counts the stored offline records for one contact id and uses that count as the unread badge
	 * number; it returns 0 when the query fails.
	 */
	public int getUnReadMsg(String rid){
		
		if(app.db == null)
			app.createDbUtil();
		DbUtils dbUtils = app.db;
		int num = 0;
		try {
			dbUtils.createTableIfNotExist(OutlineRecord.class);
			dbUtils.createTableIfNotExist(ChatKeng.class);
			// The filter is on rId alone, with no uid condition.
			num = (int)dbUtils.count(Selector.from(OutlineRecord.class).where("rId","=",rid));
		} catch (DbException e) {
			num= 0;
			e.printStackTrace();
		}
		return num;
	}
	
	
	/**
	 * 收到新消息广播时刷新列表
	 */
	
	BroadcastReceiver receiver = new BroadcastReceiver(){
		// Runs the same four rebuild steps as onResume; the null check covers broadcasts that
		// arrive before the list view exists.
		@Override
		public void onReceive(Context context, Intent intent) {
			getHistory();
			sortHistorys();
			getNotice();
			getCardNotice();
			try{
				// Exceptions while resetting the adapter are swallowed, so a late broadcast does
				// not crash the fragment.
				if(chatListView != null){
					chatListView.setAdapter(adapter);
				}
			}catch(Exception e){
				
			}
		}
	};
	
	

	/**
	 * Loads the current user's ChatHistory rows, then folds each offline record into them: it
	 * updates the row whose rid matches, or saves and appends a new row. Results are written back
	 * to the database as well as kept in historys.
	 */
	private void getHistory() {
		try {
			db.createTableIfNotExist(OutlineRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			// findFirst is used as an existence check; when no row exists, historys becomes an
			// empty list rather than null.
			if (db.findFirst(Selector.from(ChatHistory.class).where("uid","=",app.getUid())) != null){
				historys = db.findAll(Selector.from(ChatHistory.class).where("uid", "=",app.getUid()));
				if(historys.size()!=0){
					sortHistorys();
				}
			} else {
				historys = new ArrayList<ChatHistory>();
			}
		} catch (DbException e) {
			Log.e("ChatFragment",e.getMessage());
			e.printStackTrace();
		}
		
		// 离线记录
		outHistories = null;
		// outHistories is reset first, so it stays null when the user has no offline records.
		OutlineRecord or = null;
		try {
			or = db.findFirst(Selector.from(OutlineRecord.class).where("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (or != null) {
			try {
				outHistories = db.findAll(Selector.from(OutlineRecord.class).where("uid", "=", app.getUid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Example: historys holds rids A and B, and the records are B and C. B matches at j=1
			// and updates that row. C finds no match up to j=1, the last index, so a new C row is
			// appended; the loop then reaches it at j=2, matches it and runs the update branch
			// before breaking.
			for (int i = 0; i < outHistories.size(); i++) {
				for (int j = 0; j < historys.size(); j++) {
					if (outHistories.get(i).getRId().equals(historys.get(j).getRid())){
						ChatHistory orchat = historys.get(j);
						orchat.setImgurl(getImageUrl(outHistories.get(i).getRId()));
						orchat.setLastContent(outHistories.get(i).getContent());
						orchat.setType(outHistories.get(i).getType());
						orchat.setLastTime(outHistories.get(i).getTime());
						orchat.setUid(app.getUid());
						try {
							db.update(orchat);
						} catch (DbException e) {
							e.printStackTrace();
						}
						break;
					}else if(j==historys.size() - 1){
						ChatHistory orchat = new ChatHistory();
						orchat.setImgurl(getImageUrl(outHistories.get(i).getRId()));
						orchat.setLastContent(outHistories.get(i).getContent());
						orchat.setType(outHistories.get(i).getType());
						orchat.setLastTime(outHistories.get(i).getTime());
						orchat.setRid(outHistories.get(i).getRId());
						orchat.setRname(outHistories.get(i).getRName());
						orchat.setUid(app.getUid());
						try {
							db.save(orchat);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Appending grows historys during the inner loop, so the next record also
						// compares against this new row.
						historys.add(orchat);
					}
				}
				// With an empty historys the inner loop never runs, so this creates the first row;
				// later records then compare against it.
				if (historys.size() == 0) {
					ChatHistory orchat = new ChatHistory();
					orchat.setImgurl(getImageUrl(outHistories.get(i).getRId()));
					orchat.setLastContent(outHistories.get(i).getContent());
					orchat.setType(outHistories.get(i).getType());
					orchat.setLastTime(outHistories.get(i).getTime());
					orchat.setRid(outHistories.get(i).getRId());
					orchat.setRname(outHistories.get(i).getRName());
					orchat.setUid(app.getUid());
					try {
						db.save(orchat);
					} catch (DbException e) {
						e.printStackTrace();
					}
					historys.add(orchat);
				}
			}
		}
	}
	
	private void sortHistorys(){
		
		// Sorts newest first by comparing rhs to lhs on the time parsed by dateParseToSeconds.
		Collections.sort(historys, new Comparator<ChatHistory>() {
			
			@Override
			public int compare(ChatHistory lhs, ChatHistory rhs) {
				// 按时间倒序
				return dateParseToSeconds(rhs.getLastTime()).compareTo(dateParseToSeconds(lhs.getLastTime()));
			}
		});
	}
	
	/**
	 * Rebuilds the pinned notice row at index 0. Its name and text come from the newest ChatKeng
	 * record, and its time is the newest sendtime; when there are no notices it shows a
	 * placeholder row.
	 */
	private void getNotice(){
		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		notices = new ArrayList<ChatKeng>();
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		int noticeCount = 0;
		try {
			// orderBy with true sorts sendtime descending, so element 0 is the newest notice.
			List<ChatKeng> tmp = db.findAll(Selector.from(ChatKeng.class).where("uid", "=",app.getUid()).orderBy("sendtime",true));
			notices.addAll(tmp);
			noticeCount = (int)db.count(Selector.from(ChatKeng.class).where("uid","=",app.getUid()).orderBy("sendtime",true));
			unReadNoticeCount = (int) db.count(Selector.from(ChatKeng.class).where("readFlag","=",0).and("uid","=",app.getUid()).orderBy("sendtime",true));
		} catch (DbException e1) {
			Log.e("ChatFragment",e1.getMessage());
			e1.printStackTrace();
		}
		String[] s = {""};
		if(notices.size()!=0){
			// The content is split on the pipe; for example, "Title|Body" gives the name "Title"
			// and the text "Body", while text without a pipe gives an empty name and the whole
			// text.
			s = notices.get(0).getScontent().split("\\|");
		}
		// 生成一条消息并提示
		if(historys.size()>0 && historys.get(0).getType()==3){
			// Drops an earlier notice row at the front so that repeated rebuilds on the same list
			// do not stack up notice rows.
			historys.remove(0);
		}
		// The unread and read-only branches build the same row; the unread count only matters to
		// the adapter, which shows it as a badge.
		if (unReadNoticeCount != 0) {
			ChatHistory nll = new ChatHistory();
			nll.setType(3);
			if(s.length>1){
				nll.setRname(s[0]);
				nll.setLastContent(s[1]);
			}else{
				nll.setRname("");
				nll.setLastContent(s[0]);
			}
			
			
			try {
				ChatKeng ckk =  db.findFirst(Selector.from(ChatKeng.class).where("uid", "=", app.getUid()).orderBy("sendtime", true));
				if(ckk!=null){
					nll.setLastTime(ckk.getSendtime());
				}
			} catch (Exception e) {
			}
			// Inserted after sorting, so the notice row always heads the list.
			historys.add(0, nll);
		}else if(noticeCount != 0){
			ChatHistory nll = new ChatHistory();
			nll.setType(3);
			if(s.length>1){
				nll.setRname(s[0]);
				nll.setLastContent(s[1]);
			}else{
				nll.setRname("");
				nll.setLastContent(s[0]);
			}
			
			try {
				ChatKeng ckk =  db.findFirst(Selector.from(ChatKeng.class).where("uid", "=", app.getUid()).orderBy("sendtime", true));
				if(ckk!=null){
					nll.setLastTime(ckk.getSendtime());
				}
			} catch (DbException e) {
			}
			historys.add(0, nll);
		}else{
			// With no notices at all, a fixed placeholder row with no time is inserted, so
			// position 0 is still a notice row.
			ChatHistory nll = new ChatHistory();
			nll.setType(3);
			nll.setRname("通知助手");
			nll.setLastContent("你未收到任何通知，点击查看通知列表");
			historys.add(0, nll);
		}
		
	}
	
	
	/**
	 * 获取刷卡通知
	 */
	private void getCardNotice(){
		// Mirrors getNotice for ChatCardKeng records, but puts its row at index 1, just after the
		// notice row.
		try {
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		cardnotices = new ArrayList<ChatCardKeng>();
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		int noticeCount = 0;
		try {
			List<ChatCardKeng> tmp = db.findAll(Selector.from(ChatCardKeng.class).where("uid", "=",app.getUid()).orderBy("sendtime",true));
			cardnotices.addAll(tmp);
			noticeCount = (int)db.count(Selector.from(ChatCardKeng.class).where("uid","=",app.getUid()).orderBy("sendtime",true));
			unReadCardNoticeCount = (int)db.count(Selector.from(ChatCardKeng.class).where("readFlag","=",0).and("uid","=",app.getUid()).orderBy("sendtime",true));
		} catch (DbException e1) {
			Log.e("ChatFragment",e1.getMessage());
			e1.printStackTrace();
		}
		String[] s = {""};
		if(cardnotices.size()!=0){
			s = cardnotices.get(0).getScontent().split("\\|");
		}
		// 生成一条消息并提示
		if(historys.size()>0 && historys.get(0).getType()==4){
			// Removes a card-notice row only if it sits at the front.
			historys.remove(0);
		}
		if (unReadCardNoticeCount != 0) {
			ChatHistory nll = new ChatHistory();
			nll.setType(4);
			if(s.length>1){
				nll.setRname(s[0]);
				nll.setLastContent(s[1]);
			}else{
				nll.setRname("");
				nll.setLastContent(s[0]);
			}
			
			
			try {
				ChatCardKeng ckk =  db.findFirst(Selector.from(ChatCardKeng.class).where("uid", "=", app.getUid()).orderBy("sendtime", true));
				if(ckk!=null){
					nll.setLastTime(ckk.getSendtime());
				}
			} catch (Exception e) {
			}
			// add(1, ...) needs at least one row; getNotice always inserts one at index 0 first,
			// so this method must run after it.
			historys.add(1, nll);
		}else if(noticeCount != 0){
			ChatHistory nll = new ChatHistory();
			nll.setType(4);
			if(s.length>1){
				nll.setRname(s[0]);
				nll.setLastContent(s[1]);
			}else{
				nll.setRname("");
				nll.setLastContent(s[0]);
			}
			
			try {
				ChatCardKeng ckk =  db.findFirst(Selector.from(ChatCardKeng.class).where("uid", "=", app.getUid()).orderBy("sendtime", true));
				if(ckk!=null){
					nll.setLastTime(ckk.getSendtime());
				}
			} catch (DbException e) {
			}
			historys.add(1, nll);
		}else{
			ChatHistory nll = new ChatHistory();
			nll.setType(4);
			nll.setRname("接送助手");
			nll.setLastContent("点击查看刷卡通知列表");
			historys.add(1, nll);
		}
		
	}

	/**
	 * Binds each ChatHistory row by its type: 0 text with emoji, 1 picture, 2 voice, 3 notice, 4
	 * card notice.
	 */
	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their views kept in a ViewHolder; the avatar is sized to
			// app.gethWidth() only at inflation, and recycled views keep that size.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),R.layout.layout_chatlist_listitem, null);
				holder = new ViewHolder();
				holder.pro = (CircleImageView) convertView.findViewById(R.id.chatlist_pro);
				holder.name = (TextView) convertView.findViewById(R.id.chatlits_name);
				holder.lc = (TextView) convertView.findViewById(R.id.chatlist_lastinfo);
				holder.lt = (TextView) convertView.findViewById(R.id.chatlist_lt);
				holder.xiaodian = (TextView) convertView.findViewById(R.id.chatlist_littlecurcle);
				RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)holder.pro.getLayoutParams();
				prams.height = app.gethWidth();
				prams.width = app.gethWidth();
				holder.pro.setLayoutParams(prams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(historys.get(position).getRname());
			if (historys.get(position).getLastTime() != null) {
				holder.lt.setText(Timeutil.parseTime(historys.get(position).getLastTime()));
			}
			// The badge is hidden first because views are recycled; each row type below shows it
			// again only when it has a count.
			holder.xiaodian.setVisibility(View.GONE);
			
			// 消息源到底是什么
			if (historys.get(position).getType() == 0) {
				// Text rows turn face codes in the last content into image spans.
				SpannableString stringsend = FaceConversionUtil.getInstace()
						.getExpressionString(getActivity(),
								historys.get(position).getLastContent());
				holder.lc.setText(stringsend);
			}
			if (historys.get(position).getType() == 1) {
				holder.lc.setText("图片");
			}
			if (historys.get(position).getType() == 2) {
				holder.lc.setText("语音");
			}
			// OutOfMemoryError during image binding is caught so the row still returns a view.
			try{
				if(historys.get(position).getType() == 3){
					holder.pro.setImageResource(R.drawable.chattongzhi);
					holder.lc.setText(historys.get(position).getLastContent());
					
					if(unReadNoticeCount!=0){
						holder.xiaodian.setVisibility(View.VISIBLE);
					}
					
					holder.xiaodian.setText(unReadNoticeCount+"");
				}
				
				if(historys.get(position).getType() == 4){
					holder.pro.setImageResource(R.drawable.cardnotice);
					holder.lc.setText(historys.get(position).getLastContent());
					
					if(unReadCardNoticeCount!=0){
						holder.xiaodian.setVisibility(View.VISIBLE);
					}
					
					holder.xiaodian.setText(unReadCardNoticeCount+"");
				}
				
				// Chat rows show a badge only if the contact has offline records; the number comes
				// from getUnReadMsg, which runs a database count on each bind.
				if(historys.get(position).getType() != 3 && historys.get(position).getType() != 4){
					if (outHistories != null) {
						for (OutlineRecord or : outHistories) {
							if (or.getRId().equals(historys.get(position).getRid())) {
								holder.xiaodian.setVisibility(View.VISIBLE);
								holder.xiaodian.setText(getUnReadMsg(or.getRId()) + "");
								break;
							}
						}
					}
				}
				
				// Avatars for chat rows come from in-memory app data through getImageUrl1, which
				// can be null; the options then show the empty-URI image.
				if(historys.get(position).getType() != 3 && historys.get(position).getType() != 4){
					rimg = getImageUrl1(historys.get(position).getRid());
					imageLoader.displayImage(rimg, holder.pro, options);
				}
			}catch(OutOfMemoryError ome){
				
			}
			return convertView;
		}

		/**
		 * Holds the row's child views so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView name;
			CircleImageView pro;
			TextView lc;
			TextView lt;
			TextView xiaodian;
		}
	}

	
	/**
	 * 把日期转为毫秒
	 */
	public Long dateParseToSeconds(String str_time){
		// Parses a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds; it returns null when the
		// text does not match that pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long time = null;
		try {
			time = sdf.parse(str_time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return time;
	}
	
	/**
	 * 获取头像信息
	 */
	
	private String getImageUrl(String rid) {
		// Looks up the avatar URL in the contacts database by the current uid and contact id; it
		// is used when rows are built from offline records.
		ContactsListDB cl = new ContactsListDB(getActivity());
		return cl.getImgurlByRid(app.getUid(), rid);
	}
	
	/**
	 * 初始化universal配置
	 */
	private void initImageLoader(){
		//ImageLoader 配置
		imageLoader = ImageLoader.getInstance();
		// Sets up the global ImageLoader with its default configuration; the options show
		// placeholders while loading, on a missing URI or on failure, cache in memory and on disk,
		// and decode as RGB_565 to use two bytes per pixel.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		//imageloader初始化
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.no)
		.showImageOnFail(R.drawable.no)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		 .bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * The row type decides the target: type 3 opens the notice list, type 4 opens the card-notice
	 * list, and any other type opens ChatActivity with the contact's rid and name as the extras
	 * "rid" and "rn".
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		if(historys.get(arg2).getType() == 3){
			// 跳转到通知列表界面
			Intent intent = new Intent(getActivity(),NoticeActivityNew.class);
			startActivity(intent);
			
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			
		}else if(historys.get(arg2).getType() == 4){
			// 打开刷卡通知
			Intent intent = new Intent(getActivity(),CardNoticeActivityNew.class);
			startActivity(intent);
			
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}else{
			// Each branch uses the same slide-in transition after starting its activity.
			chatListView.setSelection(arg2);
			Intent intent2 = new Intent(getActivity(), ChatActivity.class);
			intent2.putExtra("rid", historys.get(arg2).getRid());
			intent2.putExtra("rn", historys.get(arg2).getRname());
			
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with registerReceiver in onCreateView, since the view and its receiver are
		// recreated together.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
	

	/**
	 * Builds a swipe menu with a single red delete item 90 dp wide with a delete icon.
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.
						rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				//set item icon
				deleteItem.setIcon(R.drawable.ic_delete);
				
				// add to menu
				menu.addMenuItem(deleteItem);
			}

		};
		return creator;
	}
	
	/**
	 * Converts dp to pixels with the screen density; for example, at density 2.0, 90 dp becomes
	 * 180 px.
	 */
	private int dp2px(int dp) {
		
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}


	/**
	 * Only calls through to the superclass.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Finds an avatar URL in memory: the user's own image, then teachers, then classmates of every
	 * class, returning the first uid match and null when none matches.
	 */
	private String getImageUrl1(String uid) {
		String s = null;
		if (app.getUid().equals(uid)) {
			return app.getImageUrl();
		} else {
			if (app.getTeachers() != null) {
				for (Teacher lpt : app.getTeachers()) {
					if (lpt.getUid().equals(uid)) {
						return lpt.getImageurl();
					}
				}
			}
			if ((app.getClasses()!= null) && (app.getClasses().size() > 0)) {
				
				for (MultipleClassEntry lpc : app.getClasses()) {
					for (Classmate lb : lpc.getClassbaby()) {
						if (lb.getUid().equals(uid)) {
							s = lb.getImageurl();
							return s;
						}
					}
				}
			}
		}
		return s;
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager through reflection, so
            // a later attach builds a new one instead of reusing one tied to the old activity; a
            // missing field or an access failure is ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }
}
