/*
 * Binds an expandable list in which each group is one class and each child is one of its children.
 * Each child row shows an avatar, a name, and either an arrival time or a leave reason, with a
 * check-in box and a leave box. getChildView draws each row from the child's model fields, and a
 * click listener made for each row edits those same fields and the row text. Each tick also keeps
 * one Student entry per child in studentList, indexed by id in addedStudents, and hands the list
 * to the application object. group and checkrolllist are read by the same index, so they must stay
 * aligned.
 */
package com.Calvibex.Teach.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.Student;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.ClassmateKaoqin;
import com.Calvibex.Teach.entrys.MultipleClassEntryCheck;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCheckInAdapter extends BaseExpandableListAdapter {

	/**
	 * Per-class data, read at the same index as group; notifyDataSetChanged(List) replaces it.
	 */
	private List<MultipleClassEntryCheck> checkrolllist;
	private Context context;
	private ArrayList<String> group;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CalviBexApp app;
	/**
	 * Entries built from clicks, at most one per child, passed to app after each click.
	 */
	private List<Student> studentList=new ArrayList<Student>();
	/**
	 * Maps a child's uid to the Student now held in studentList for it, so a later click can find
	 * and drop that exact object.
	 */
	private Map<String, Student> addedStudents=new HashMap<String, Student>();

	public NewCheckInAdapter(Context context,
			List<MultipleClassEntryCheck> checkrolllist,ArrayList<String> group) {
		super();
		this.context = context;
		this.checkrolllist = checkrolllist;
		this.group = group;
		app=(CalviBexApp) context.getApplicationContext();
	}

	/**
	 * Fills imageLoader and options, so it must run before displayImage in getChildView, which
	 * calls it on every bind.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.ic_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.ic_empty)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
	}

	
	public Object getChild(int groupPosition, int childPosition){
		return null;
	}

	
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Rows are recycled, so every widget state is set again on each call and fresh listeners carry
	 * the current positions.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_check_in, null);
			holder.header = (CircleImageView) convertView
					.findViewById(R.id.checkroll_headPortrait);
			holder.name = (TextView) convertView
					.findViewById(R.id.checkroll_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.checkroll_time);
			holder.cbQingJia = (CheckBox) convertView
					.findViewById(R.id.checkroll_qingjia);
			holder.cbQianDao = (CheckBox) convertView
					.findViewById(R.id.checkroll_qiandao);
			
			// Makes the avatar a square whose sides are app.gethWidth(), once per inflated view.
			CalviBexApp app = (CalviBexApp) context.getApplicationContext();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
			params.height=app.gethWidth();
			params.width=app.gethWidth();
			holder.header.setLayoutParams(params);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Defaults are set first so a recycled row never keeps the previous child's text or image;
		// displayImage then loads the child's image with the fallbacks in options.
		holder.time.setText("入园时间  未入园");
		holder.header.setImageResource(R.drawable.consthead);
		initImageLoader();
		imageLoader.displayImage(checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getImageurl(), holder.header, options);
		holder.name.setText(checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getBabyname());

		// The model decides the boxes: a non-empty day means checked in, and the am marker is set
		// to match.
		if (checkrolllist.get(groupPosition).getBaby().get(childPosition)
				.getDay().isEmpty()) {
			holder.cbQianDao.setChecked(false);
			checkrolllist.get(groupPosition).getBaby().get(childPosition)
					.setAm("");
		} else {
			checkrolllist.get(groupPosition).getBaby().get(childPosition)
					.setAm("am");
			holder.cbQianDao.setChecked(true);
		}
		if (checkrolllist.get(groupPosition).getBaby().get(childPosition)
				.getContent().isEmpty()) {
			holder.cbQingJia.setChecked(false);
		} else {
			holder.cbQingJia.setChecked(true);
		}

		// When both day and content are set, the leave reason is shown because it is written last.
		if (holder.cbQianDao.isChecked()) {
			holder.time.setText("入园时间:"
					+ checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getDay());
		}
		if (holder.cbQingJia.isChecked()) {
			holder.time.setText("请假原因:"
					+ checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getContent());
		}
		
		// Both boxes get the same listener class; onClick tells them apart by view id.
		holder.cbQianDao
				.setOnClickListener(new OnRadioButtonClickListener(groupPosition, childPosition,
						holder.time, holder.cbQingJia,holder.cbQianDao));

		holder.cbQingJia
				.setOnClickListener(new OnRadioButtonClickListener(groupPosition, childPosition,
						holder.time, holder.cbQingJia,holder.cbQianDao));
		return convertView;
	}

	
	/**
	 * Returns zero when the list is null or empty, or when this group's entry or its child list is
	 * null or empty; otherwise the child list's size.
	 */
	public int getChildrenCount(int groupPosition) {
		return checkrolllist != null
				&& checkrolllist.size() > 0
				&& checkrolllist.get(groupPosition) != null
				&& checkrolllist.get(groupPosition).getBaby() != null
				&& checkrolllist.get(groupPosition).getBaby().size() > 0 ? checkrolllist
				.get(groupPosition).getBaby().size() : 0;
	}

	
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	
	/**
	 * The count comes from group, not from checkrolllist.
	 */
	public int getGroupCount() {
		return group.size();
	}

	
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_me_contacts_group, null);
		}

		TextView tvgroup = (TextView) convertView.findViewById(R.id.group_text);
		tvgroup.setText(group.get(groupPosition));
		// Only a group with children gets a suffix: its child count in parentheses, then its
		// getQqcount() value.
		if (checkrolllist != null
				&& checkrolllist.size() > 0
				&& checkrolllist.get(groupPosition) != null
				&& checkrolllist.get(groupPosition).getBaby() != null
				&& checkrolllist.get(groupPosition).getBaby().size() > 0) {
			tvgroup.append("(" + checkrolllist.get(groupPosition).getBaby().size()
					+ ")缺勤人数："+checkrolllist.get(groupPosition).getQqcount());
		}
		return convertView;
	}

	
	public boolean hasStableIds() {
		return false;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds one row's views in that row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CircleImageView header;
		TextView name;
		TextView time;
		CheckBox cbQingJia;
		CheckBox cbQianDao;
	}

	/**
	 * Handles a click on either box of one row. A CheckBox has already flipped its checked state
	 * when onClick runs, so isChecked() gives the new value.
	 */
	class OnRadioButtonClickListener implements View.OnClickListener {
		TextView checkTime;
		int groupPosition;
		int childPosition;
		CheckBox cbQianDao;
		CheckBox cbQingJia;
		/**
		 * The two CheckBox arguments are stored by parameter position; both bind sites pass the
		 * leave box first and the check-in box second.
		 */
		public OnRadioButtonClickListener(int groupPosition, int childPosition,
				TextView time,CheckBox cbQingJia,CheckBox cbQianDao) {
			this.checkTime = time;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.cbQingJia=cbQingJia;
			this.cbQianDao=cbQianDao;
		}

		@Override
		public void onClick(final View v) {
			try {
				switch (v.getId()) {
				case R.id.checkroll_qingjia:

					// A new Student is built on each click from the child's and its class's ids
					// and names; its type is always am.
					final Student student=new Student();
					student.setBid(checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getUid());//宝贝id
					student.setBname(checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getBabyname());//宝贝姓名
					student.setClassid(checkrolllist.get(groupPosition).getClassid());//班级id
					student.setClassname(checkrolllist.get(groupPosition).getClassname());//班级名
					student.setType("am");
					
					// The leave flag is toggled in the model rather than read from the box.
					checkrolllist.get(groupPosition).getBaby()
					.get(childPosition).setQingjiachecked(!checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).isQingjiachecked());
					// Taking leave clears the checked-in flag and arrival time in the model and
					// unchecks the check-in box.
					checkrolllist.get(groupPosition).getBaby()
					.get(childPosition).setChecked(false);
					checkrolllist.get(groupPosition).getBaby()
					.get(childPosition).setDay("");
					cbQianDao.setChecked(false);
				
					if (checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).isQingjiachecked()) {
						// The dialog does not block, so the code after show() runs at once and the
						// Student is already in studentList before either button is pressed. OK
						// later writes the trimmed reason into the model, the row text and that
						// same Student object.
						final EditText editText=new EditText(context);
						editText.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						editText.setTextSize(18);
						editText.setHint("请填写请假原因");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("请假原因");
						builder.setView(editText);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										checkrolllist.get(groupPosition).getBaby()
												.get(childPosition).setContent(editText.getText().toString().trim());
										
										// The text is rebuilt from the model after the write, so
										// an empty input shows the label with no reason.
										checkTime.setText("请假原因:"
												+ checkrolllist.get(groupPosition)
														.getBaby().get(childPosition)
														.getContent());
										student.setContent(editText.getText().toString().trim());
										
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										((CheckBox)v).setChecked(false);
										checkrolllist.get(groupPosition)
												.getBaby().get(childPosition)
												.setQingjiachecked(false);
										studentList.remove(student);
									}
								});
						// Both back and outside taps are disabled, so the state is always settled
						// by one of the two buttons. Cancel rolls the leave flag back and takes the entry off the list.
						builder.setCancelable(false);
						builder.create().show();

					} else {
						
						// Unticking leave clears the reason, so the label is shown with nothing
						// after it.
						checkrolllist.get(groupPosition)
								.getBaby().get(childPosition)
								.setContent("");
						
						checkTime.setText("请假原因:"
								+ checkrolllist.get(groupPosition).getBaby()
										.get(childPosition).getContent());
					}
					
					// A child has one entry at most: each click takes the earlier one (check-in or
					// leave) off, and ticking leave adds the new one.
					studentList.remove(addedStudents.remove(student.getBid()));
					// Example: a checked-in child with uid u1 holds s1 in both collections;
					// ticking leave removes s1 and adds the new Student s2, giving list [s2] and
					// map {u1: s2}. With no earlier entry the map's remove returns null and
					// nothing leaves the list.
					if (checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).isQingjiachecked()) {
						studentList.add(student);
						addedStudents.put(student.getBid(), student);
					}
					// app gets the adapter's studentList after every leave click, ticked or not.
					app.setStudentList(studentList);
					break;

				case R.id.checkroll_qiandao:
					Student student1=new Student();
					student1.setBid(checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getUid());//宝贝id
					student1.setBname(checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getBabyname());//宝贝姓名
					student1.setClassid(checkrolllist.get(groupPosition).getClassid());//班级id
					student1.setClassname(checkrolllist.get(groupPosition).getClassname());//班级名
					student1.setType("am");
					// As with leave, the child's earlier entry is taken off and only a tick
					// adds a fresh one.
					studentList.remove(addedStudents.remove(student1.getBid()));
					// cbQianDao is the clicked box here, so this reads the state the click has
					// just set.
					if (cbQianDao.isChecked()) {
						studentList.add(student1);
						addedStudents.put(student1.getBid(), student1);
					}
					app.setStudentList(studentList);
					// Ticking or unticking check-in always clears leave state in the model and on
					// the row.
					checkrolllist.get(groupPosition).getBaby()
					.get(childPosition).setQingjiachecked(false);
					checkrolllist.get(groupPosition).getBaby()
					.get(childPosition).setContent("");
					cbQingJia.setChecked(false);
					
					if (cbQianDao.isChecked()) {
						
						checkrolllist.get(groupPosition).getBaby()
								.get(childPosition).setChecked(cbQianDao.isChecked());
						// Example: a tick at 8:05:09 stores day 08:05:09 and shows it after the
						// arrival label; getChildView later reads that non-empty day as checked
						// in.
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"HH:mm:ss");
						checkrolllist.get(groupPosition).getBaby()
								.get(childPosition).setDay(sdf.format(date));
						checkTime.setText("入园时间:"
								+ checkrolllist.get(groupPosition).getBaby()
										.get(childPosition).getDay());
						checkrolllist.get(groupPosition).getBaby()
						.get(childPosition).setAm("am");
						
					} else {
						
						// An empty day is what getChildView reads as not checked in.
						checkrolllist.get(groupPosition).getBaby()
								.get(childPosition).setDay("");
						checkTime.setText("入园时间:未入园");
						checkrolllist.get(groupPosition).getBaby()
						.get(childPosition).setAm("");
					}
					break;
				}
			} catch (Exception e) {
			}

		}
		
	}

	/**
	 * Swaps in a new data list and redraws; group is not replaced, so the new list must match it
	 * by index.
	 */
	public void notifyDataSetChanged(List<MultipleClassEntryCheck> checkrolllist) {
		this.checkrolllist = checkrolllist;
		super.notifyDataSetChanged();
	}

}
