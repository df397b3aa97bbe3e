/*
 * Shows classes and their classmates in an expandable list so the user can tick notice recipients,
 * then hands their ids back to the caller. The selection lives in the isCheck flags of the
 * MultipleClassEntry and Classmate objects from app.getClasses(). The select-all box, child clicks
 * and group check icons all write those flags and call notifyDataSetChanged, so MyAdapter redraws
 * from them. send gathers uids into readID through getIsCheck and builds a timestamp. If a checked
 * classmate is found, it returns result 2 with idList and sendTime extras and finishes.
 */
package com.Calvibex.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendNoticeTypeActivity extends BaseActivity {

	private ExpandableListView listView;
	private MyAdapter adapter;
	private CalviBexApp app;
	private List<MultipleClassEntry> classes;
	private DisplayImageOptions options;private ImageLoader imageLoader;
	private CheckBox cbAllBox;
	private Context mContext = this;
	/**
	 * Comma-separated uids appended by getIsCheck; sent back as the idList extra.
	 */
	private StringBuffer readID = new StringBuffer();
	/**
	 * Names of the groups drawn as checked, added in getGroupView and emptied when a group icon is
	 * tapped.
	 */
	private List<String> classList = new ArrayList<String>();
	private StringBuffer namebuffer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice_sendnoticetype);
		initView();
		addListener();
	}

	@Override
	protected void initView() {
		app=(CalviBexApp) getApplication();
		classes=app.getClasses();
		imageLoader=ImageLoader.getInstance();
		// The default loader configuration must be set before getChildView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		cbAllBox=(CheckBox) findViewById(R.id.cb_all);
		listView=(ExpandableListView) findViewById(R.id.sendnoticetype_classlist);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		super.initView();
	}
	/** 添加监听 */
	private void addListener() {
		/** 全选反选监听 */
		cbAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Writes the select-all state to every class and every classmate.
				for (MultipleClassEntry classEntry : classes)
				{
					classEntry.setIsCheck(isChecked);
					for(Classmate classmate:classEntry.getClassbaby())
					{
						classmate.setIsCheck(isChecked);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Toggles one classmate, then marks the class as checked only if all of its
				// classmates are. For example, ticking the last unticked of three sets the class
				// flag true, and unticking any one sets it false.
				boolean isCheck =classes.get(groupPosition).getClassbaby().get(childPosition).getIsCheck();
				classes.get(groupPosition).getClassbaby().get(childPosition).setIsCheck(!isCheck);
				boolean classIsCheck = true;
				for(Classmate classmate:classes.get(groupPosition).getClassbaby())
				{
					if(!classmate.getIsCheck())
					{
						classIsCheck = false;
						break;
					}
				}
				classes.get(groupPosition).setIsCheck(classIsCheck);
				adapter.notifyDataSetChanged();
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}
	
	//适配器
	private class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return classes.get(groupPosition).getClassbaby().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition*childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			 ViewHolder holder=null;
			if (convertView == null) {
				convertView=View.inflate(SendNoticeTypeActivity.this.mContext, R.layout.layout_send_notice_contacts_child, null);
				holder=new ViewHolder();
				holder.image=(CircleImageView) convertView.findViewById(R.id.child_pro);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				Display display = SendNoticeTypeActivity.this.getWindowManager().getDefaultDisplay(); 
				display.getMetrics(displayMetrics);
				// The avatar is sized to 45dp in both directions through DisplayUtil.dip2px, using
				// the screen density.
				params.width = DisplayUtil.dip2px(45, displayMetrics.density);
				params.height = DisplayUtil.dip2px(45, displayMetrics.density);
				holder.name=(TextView) convertView.findViewById(R.id.child_name);
				holder.img_check = (ImageView) convertView.findViewById(R.id.child_check);
				// The holder is stored in the tag so recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(classes.get(groupPosition).getClassbaby().get(childPosition).getImageurl(), holder.image, options);
			holder.name.setText(classes.get(groupPosition).getClassbaby().get(childPosition).getBabyname());
			// The checked state is shown through the image's enabled flag.
			holder.img_check.setEnabled(classes.get(groupPosition).getClassbaby().get(childPosition).getIsCheck());
			return convertView;
		}

		class ViewHolder{
			CircleImageView image;
			TextView name;
			ImageView img_check;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for an empty class list or for a group with no classmate list, so the
			// group draws without children.
			if(classes!=null&&classes.size()>0&&classes.get(groupPosition)!=null
					&&classes.get(groupPosition).getClassbaby()!=null&&
					classes.get(groupPosition).getClassbaby().size()>0
					)
			{
			return classes.get(groupPosition).getClassbaby().size();
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return classes.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return classes.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView=View.inflate(mContext, R.layout.layout_send_notice_contacts_group, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.group_text);
			final ImageView img_check = (ImageView) convertView.findViewById(R.id.group_check);
			textView.setText(classes.get(groupPosition).getClassname());
			if(classes!=null&&classes.size()>0&&classes.get(groupPosition)!=null
					&&classes.get(groupPosition).getClassbaby()!=null&&
					classes.get(groupPosition).getClassbaby().size()>0)
			{
				
			}
			// The icon follows the class flag, and each draw of a checked group appends its name
			// to classList.
			if(classes.get(groupPosition).getIsCheck())
			{
				img_check.setImageResource(R.drawable.img_check);
				classList.add(classes.get(groupPosition).getClassname());
			}
			else {
				img_check.setImageResource(R.drawable.img_uncheck);
			}
			// The listener is set on every bind so that a recycled view targets the current
			// groupPosition. A tap flips the class flag, copies it to all classmates, and empties
			// classList before the redraw fills it again.
			img_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isCheck = !classes.get(groupPosition).getIsCheck();
					classes.get(groupPosition).setIsCheck(isCheck);
					for (Classmate classmate : classes.get(groupPosition).getClassbaby())
					{
						classmate.setIsCheck(isCheck);
					}
					classList.clear();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void send(View v) {
		// Builds the time from Calendar fields without zero padding; MONTH counts from 0, hence
		// the +1. For example, hour 9, minute 7, second 3 and millisecond 45 give "9:7:3:45".
		Calendar time = Calendar.getInstance();
		int YY = time.get(Calendar.YEAR);
		int MM = time.get(Calendar.MONTH)+1;
		int DD = time.get(Calendar.DAY_OF_MONTH);
		int HH = time.get(Calendar.HOUR_OF_DAY);
		int mm = time.get(Calendar.MINUTE);
		int SS = time.get(Calendar.SECOND);
		int Mi = time.get(Calendar.MILLISECOND);
		String date = YY+"-"+MM+"-"+DD+" "+HH+":"+mm+":"+SS+":"+Mi;
        // getIsCheck appends "uid," entries, and the trailing comma is removed next.
        getIsCheck();
        if(readID.length() != 0){
            readID.deleteCharAt(readID.length()-1);
        }
		String nameList = getNameList();
		String idList = getIdList();
		// Both lists come only from classmate flags, so an empty result means no classmate is
		// ticked.
		if(TextUtils.isEmpty(nameList) && TextUtils.isEmpty(idList)){
			Toast.makeText(getApplicationContext(), "还没选择要发送的人呀", Toast.LENGTH_SHORT).show();
		}else{
			// Joins classList with commas, dropping the trailing one.
			namebuffer = new StringBuffer();
            for (int i = 0; i < classList.size();i++){
                namebuffer.append(classList.get(i));
                namebuffer.append(",");
            }
            if(namebuffer.length() != 0){
                namebuffer.deleteCharAt(namebuffer.length()-1);
            }
			Intent data = new Intent();
			data.putExtra("idList", readID.toString());
			data.putExtra("sendTime", date);
			// Code 2 is nonzero, so SendNoticeActivity goes on to send. The id extra comes from
			// readID, not from idList.
			SendNoticeTypeActivity.this.setResult(2,data);
			this.finish();
		}
		// The base send runs in both branches, after finish in the success branch.
		super.send(v);
	}
	
	/**
	 * Comma-joins the names of checked classmates across all classes, whatever the class flag.
	 * Checked A and B give "A,B", and none gives "".
	 */
	public String getNameList(){
		StringBuffer buffer = new StringBuffer();
		for (MultipleClassEntry mce : classes){
			for(Classmate c : mce.getClassbaby()){
				if(c.getIsCheck()){
					buffer.append(c.getBabyname());
					buffer.append(",");
				}
			}
		}
		if(buffer.length() != 0){
			buffer.deleteCharAt(buffer.length()-1);
		}
		return buffer.toString();
	}
	
	/**
	 * Same walk as getNameList, but it joins uids instead of names.
	 */
	private String getIdList(){
		StringBuffer buffer = new StringBuffer();
		for (MultipleClassEntry mce : classes){
			for(Classmate c : mce.getClassbaby()){
				if(c.getIsCheck()){
					buffer.append(c.getUid());
					buffer.append(",");
				}
			}
		}
		if(buffer.length() != 0){
			buffer.deleteCharAt(buffer.length()-1);
		}
		return buffer.toString();
	}
	
	/**
	 * For a checked class, appends every classmate's uid. Otherwise it appends only the checked
	 * classmates. Each call adds onto readID without clearing it first.
	 */
	public void getIsCheck(){
		List<Classmate> newclassbaby;
		for (int i = 0;i < classes.size();i++) {
			if(classes.get(i).getIsCheck()){
				newclassbaby = classes.get(i).getClassbaby();
				for (int j = 0;j < newclassbaby.size();j++){
					readID.append(newclassbaby.get(j).getUid()+",");
				}
			}else {
				newclassbaby = classes.get(i).getClassbaby();
				for (int j = 0;j < newclassbaby.size();j++){
					if(newclassbaby.get(j).getIsCheck()){
						readID.append(newclassbaby.get(j).getUid()+",");
					}
				}
			}
		}
		
	}
	
}
