/*
 * Shows classes as groups and their children as rows for marking check-out, and keeps a list of
 * ticked students in the app. Group names come from group, while child data comes from
 * checkrolllist at the same group index. getChildView draws each child from its stored day string
 * and binds a click listener. A tap on the box rewrites that child's day, pm and checked values,
 * updates the row's time text, and adds or removes a Student in studentList, which is then handed
 * to the app. notifyDataSetChanged(list) swaps in new child data and redraws.
 */
package com.Calvibex.Teach.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.Student;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.MultipleClassEntryCheck;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCheckOutAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Indexed by the same group position as group, so the two lists must stay in step; each
     * entry's baby list supplies the children of that group.
     */
    private List<MultipleClassEntryCheck> checkrolllist;
    private ArrayList<String> group;
    private DisplayImageOptions options;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Students ticked in this adapter; addedStudents maps each child's uid to its entry here so
     * that a later tap can find and drop it.
     */
    private List<Student> studentList = new ArrayList<>();
    private Map<String, Student> addedStudents = new HashMap<>();
    private CalviBexApp app;

    public NewCheckOutAdapter(Context context, List<MultipleClassEntryCheck> checkrolllist, ArrayList<String> group) {
        super();
        this.context = context;
        this.checkrolllist = checkrolllist;
        this.group = group;
        app = (CalviBexApp) context.getApplicationContext();

    }

    /**
     * getChildView calls this before every image load, so the loader is fetched and the options
     * are rebuilt each time a row is bound.
     */
    private void initImageLoader() {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)     //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_empty)       //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)      //启用内存缓存
                .cacheOnDisk(true)         //启用外存缓存
                .considerExifParams(true) //启用EXIF和JPEG图像格式
                .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型//
                .build();//构建完成
    }

    /**
     * Returns no child object; getChildView reads its data straight from checkrolllist by
     * position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and sized; a recycled view brings its holder and its
        // already square header along in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_check_out, null);
            holder.header = (CircleImageView) convertView.findViewById(R.id.checkroll_headPortrait);
            holder.name = (TextView) convertView.findViewById(R.id.checkroll_name);
            holder.time = (TextView) convertView.findViewById(R.id.checkroll_time);
            holder.cbQianDao = (CheckBox) convertView.findViewById(R.id.checkroll_qiandao);
            CalviBexApp app = (CalviBexApp) context.getApplicationContext();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
            // The header is made square, with both sides taken from the app's gethWidth value.
            params.height = app.gethWidth();
            params.width = app.gethWidth();
            holder.header.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and image are reset first, because a recycled view still shows the last row it held
        // until the new values arrive.
        holder.time.setText("离园时间  未离园");
        holder.header.setImageResource(R.drawable.consthead);
        initImageLoader();
        imageLoader.displayImage(checkrolllist.get(groupPosition).getBaby().get(childPosition).getImageurl(),
                holder.header, options);
        holder.name.setText(checkrolllist.get(groupPosition).getBaby().get(childPosition).getBabyname());
        // The stored day string alone decides the tick: empty leaves the box unticked and clears
        // pm, anything else ticks it and sets pm to "pm", so a row rebuilt after scrolling keeps
        // the state that onClick set.
        if (checkrolllist.get(groupPosition).getBaby().get(childPosition).getDay().isEmpty()) {
            holder.cbQianDao.setChecked(false);
            checkrolllist.get(groupPosition).getBaby().get(childPosition).setPm("");
        } else {
            holder.cbQianDao.setChecked(true);
            checkrolllist.get(groupPosition).getBaby().get(childPosition).setPm("pm");
        }
        if (holder.cbQianDao.isChecked()) {
            holder.time.setText("离园时间:" + checkrolllist.get(groupPosition).getBaby().get(childPosition).getDay());
        }
        // A new listener is made on every bind, because a recycled box can stand for a different
        // group and child each time.
        holder.cbQianDao.setOnClickListener(new OnRadioButtonClickListener(groupPosition, childPosition, holder.time, holder.cbQianDao));

        return convertView;
    }

    /**
     * Holds the row's positions and views as they were at bind time, and applies a tap to the
     * child data, the shared studentList and the row's time text.
     */
    class OnRadioButtonClickListener implements View.OnClickListener {
        TextView checkTime;
        int groupPosition;
        int childPosition;
        CheckBox cbQianDao;

        public OnRadioButtonClickListener(int groupPosition, int childPosition, TextView time, CheckBox qianDao) {
            super();
            this.checkTime = time;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.cbQianDao = qianDao;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.checkroll_qiandao:
                    // A child has one entry at most: each tap takes the earlier one off, a tick adds a new one.
                    String uid = checkrolllist.get(groupPosition).getBaby().get(childPosition).getUid();
                    // Map.remove returns the earlier Student or null; with null, List.remove finds
                    // nothing because no null is ever added, so a first tick leaves the list as it
                    // was.
                    studentList.remove(addedStudents.remove(uid));
                    if (cbQianDao.isChecked()) {
                        Student s = new Student();
                        s.setBid(checkrolllist.get(groupPosition).getBaby().get(childPosition).getUid());
                        s.setBname(checkrolllist.get(groupPosition).getBaby().get(childPosition).getBabyname());
                        s.setClassid(checkrolllist.get(groupPosition).getClassid());
                        s.setClassname(checkrolllist.get(groupPosition).getClassname());
                        s.setType("pm");
                        studentList.add(s);
                        addedStudents.put(uid, s);
                    }
                    // The app receives the adapter's list after every tap, whether a student was
                    // added or only removed.
                    app.setStudentList(studentList);
                    // The checked flag follows the box's tick, which the tap has already changed.
                    checkrolllist.get(groupPosition).getBaby().get(childPosition).setChecked(cbQianDao.isChecked());
                    if (cbQianDao.isChecked()) {
                        // Stamps the current time as HH:mm:ss, for example 16:05:09, into day;
                        // getChildView then shows it as the leave time and keeps the box ticked.
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        checkrolllist.get(groupPosition).getBaby().get(childPosition).setDay(sdf.format(date));
                        checkTime.setText("离园时间:" + checkrolllist.get(groupPosition).getBaby().get(
                                childPosition).getDay());
                        checkrolllist.get(groupPosition).getBaby().get(childPosition).setPm("pm");
                    } else {
                        // Clearing day makes getChildView draw the row unticked the next time it
                        // is bound.
                        checkrolllist.get(groupPosition).getBaby().get(childPosition).setDay("");
                        checkTime.setText("离园时间:" + "未离园");
                        checkrolllist.get(groupPosition).getBaby().get(childPosition).setPm("");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives the baby count, or 0 when the list is null or empty, or when this group's entry or
        // its baby list is null or empty.
        return checkrolllist != null && checkrolllist.size() > 0 && checkrolllist.get(groupPosition) != null
                && checkrolllist.get(groupPosition).getBaby() != null && checkrolllist.get(groupPosition).getBaby().size
                () > 0 ? checkrolllist.get(groupPosition).getBaby().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_me_contacts_group, null);

        }
        TextView textView = (TextView) convertView.findViewById(R.id.group_text);
        textView.setText(group.get(groupPosition));
        // For a group with children, the header gains the count and the absence figure; for
        // example, group A with 3 babies and getQqcount 1 reads A(3)缺勤人数：1.
        if (checkrolllist != null && checkrolllist.size() > 0 && checkrolllist.get(groupPosition) != null && checkrolllist.get(groupPosition).getBaby() != null && checkrolllist.get(groupPosition).getBaby().size() > 0) {
            textView.append("(" + checkrolllist.get(groupPosition).getBaby().size() + ")" + "缺勤人数：" + checkrolllist.get
                    (groupPosition).getQqcount

                    ());
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids can't be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the child data only; group names, studentList and addedStudents stay as they were.
     */
    public void notifyDataSetChanged(List<MultipleClassEntryCheck> checkrolllist) {
        this.checkrolllist = checkrolllist;
        super.notifyDataSetChanged();
    }

    class ViewHolder {

        CheckBox cbQianDao;
        TextView time;
        CircleImageView header;
        TextView name;
    }


}
