/*
 * Binds a list of CheckRollEntry records to arrival rows, each with a portrait, a name, a status
 * line and two check boxes, one for check-in and one for leave. getView works out the ticks and
 * the status text from each entry's day and content strings. It then attaches a fresh click
 * listener to both boxes for that row's position. The listeners write straight back into the same
 * entries: ticking check-in fills day and clears leave, and ticking leave opens a dialog whose
 * text becomes content. A new list is installed through the one-argument notifyDataSetChanged.
 */
package com.Calvibex.Teach.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.CheckRollEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 签到适配器
 */
public class CheckInAdapter extends BaseAdapter {

	/**
	 * Shared by getView and every listener, so clicks land in these entries and the caller's list
	 * carries the results.
	 */
	private List<CheckRollEntry> checkrolllist;
	private Context context;
	/**
	 * Both stay null until initImageLoader runs, and getView calls it before each displayImage.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CheckInAdapter(Context context, List<CheckRollEntry> checkrolllist) {
		super();
		this.context = context;
		this.checkrolllist = checkrolllist;
	}

	/**
	 * One placeholder shows while loading and another for an empty URL or a failed load; images
	 * are cached in memory and on disk and decoded as RGB_565.
	 */
	private void initImageLoader() {
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return checkrolllist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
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
			
			// The application object must be a CalviBexApp, and the portrait's parent in the row
			// layout must be a RelativeLayout; the portrait is made square with side gethWidth().
			CalviBexApp app = (CalviBexApp) context.getApplicationContext();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
			params.height = app.gethWidth();
			params.width = app.gethWidth();
			holder.header.setLayoutParams(params);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first because a recycled view still shows the previous row's text and portrait.
		holder.time.setText("入园时间  未入园");
		holder.header.setImageResource(R.drawable.no);
		initImageLoader();
		imageLoader.displayImage(checkrolllist.get(position).getImageurl(),holder.header,options);
		holder.name.setText(checkrolllist.get(position).getBabyname());
		
		//判断是否入园，判断是否请假
		if(checkrolllist.get(position).getDay().isEmpty()){
			holder.cbQianDao.setChecked(false);
			checkrolllist.get(position).setAm("");
		}else {
			checkrolllist.get(position).setAm("am");
			holder.cbQianDao.setChecked(true);
		}
		//判断请假
		if(checkrolllist.get(position).getContent().isEmpty()){
			holder.cbQingJia.setChecked(false);
		}else {
			holder.cbQingJia.setChecked(true);
		}
		
		// The leave line runs second, so when both day and content are set the status shows the
		// reason, e.g. content sick gives 请假原因:sick.
		if(holder.cbQianDao.isChecked()){
			holder.time.setText("入园时间:"+checkrolllist.get(position).getDay());
		}
		if(holder.cbQingJia.isChecked()){
			holder.time.setText("请假原因:"+checkrolllist.get(position).getContent());
		}
		
		// A new listener on every bind makes a recycled view report the position it now shows, not
		// the one it was inflated for.
		holder.cbQianDao
				.setOnClickListener(new OnRadioButtonClickListener(position,
						holder.time, holder.cbQingJia, holder.cbQianDao));
		// The constructor takes the leave box before the check-in box, so passing the check-in box
		// first here reverses what the fields hold in this listener.
		holder.cbQingJia
				.setOnClickListener(new OnRadioButtonClickListener(position,
						holder.time, holder.cbQianDao, holder.cbQingJia));

		return convertView;
	}
	
	
	private Bitmap decodeSampledBitmapfromLocal(String imageurl, int width,
			int height) {
		return null;
	}

	/**
	 * Takes the URL's last segment with its slash, so a URL ending in /b.jpg gives
	 * mnt/sdcard/calvibex/img/portrait/b.jpg.
	 */
	private String getlocal(int positon) {

		String url = checkrolllist.get(positon).getImageurl();
		String nUrl = url.replace("http://oa.example/Images/no.gif", "");
		if (nUrl != null) {
			return "mnt/sdcard/calvibex/img/portrait"
					+ url.substring(url.lastIndexOf("/"));
		}
		return "mnt/sdcard/calvibex/img/portrait/no.gif";
	}

	/**
	 * Listeners read this field at click time, so later clicks edit the new list.
	 */
	public void notifyDataSetChanged(List<CheckRollEntry> CheckRollEntry) {
		this.checkrolllist = CheckRollEntry;
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		CircleImageView header;// 头像
		TextView name;// 名字
		TextView time;// 入园时间
		CheckBox cbQingJia;// 请假按钮
		CheckBox cbQianDao;// 签到按钮
	}

	/**
	 * 签到、请假CheckBox点击事件监听
	 * 
	 */
	class OnRadioButtonClickListener implements View.OnClickListener {

		int position;
		TextView checkTime;
		CheckBox cbQingJia;
		CheckBox cbQianDao;

		public OnRadioButtonClickListener(int pos, TextView time,
				CheckBox qingJia, CheckBox qianDao) {
			this.checkTime = time;
			this.position = pos;
			this.cbQingJia = qingJia;
			this.cbQianDao = qianDao;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.checkroll_qingjia:// 请假按钮被点击
				// Flips the stored leave flag rather than reading the box tick, and clears checked
				// because leave and check-in exclude each other.
				checkrolllist.get(position).setQingjiachecked(
						!checkrolllist.get(position).isQingjiachecked());
				checkrolllist.get(position).setChecked(false);
				// Because of the swapped order, cbQingJia is the check-in box at this point,
				// so its tick is cleared before the dialog opens.
				cbQingJia.setChecked(false);
				if (checkrolllist.get(position).isQingjiachecked()) {

					final EditText editText = new EditText(context);
					editText.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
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
									// The reason is stored trimmed; an empty reason is read by the
									// next getView as no leave.
									checkrolllist
											.get(position)
											.setContent(
													editText.getText()
															.toString().trim());
									checkTime.setText("请假原因:"
											+ checkrolllist.get(position).getContent());
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								// Cancel unticks the clicked leave box and drops the flag, undoing
								// the toggle made before the dialog opened.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((CheckBox) v).setChecked(false);
									checkrolllist
											.get(position)
											.setQingjiachecked(false);
								}
							});
					// Without this, back or an outside touch could close the dialog with the flag
					// set and no reason stored.
					builder.setCancelable(false);

					builder.create().show();
				} else {
					checkrolllist.get(position).setContent("");
					checkTime.setText("请假原因:"
							+ checkrolllist.get(position).getContent());
				}

				break;
			case R.id.checkroll_qiandao:// 签到按钮被点击
				// The checked flag follows the clicked box's tick, which the tap has already changed.
				checkrolllist.get(position).setChecked(
						cbQianDao.isChecked());
				// Check-in clears the leave flag, and ticking check-in also clears the leave content,
				// so the next redraw does not tick leave from an old reason.
				checkrolllist.get(position).setQingjiachecked(false);
				// Here cbQingJia is the real leave box, so its tick disappears on screen.
				cbQingJia.setChecked(false);
				if (checkrolllist.get(position).isChecked()) {
					// Day gets filled and then shown; unticking instead stores an empty day, which
					// getView reads as not arrived.
					checkrolllist.get(position).setDay();
					checkrolllist.get(position).setContent("");
					checkTime.setText("入园时间:"
							+ checkrolllist.get(position).getDay());
					checkrolllist.get(position).setAm("am");
				} else {
					checkrolllist.get(position).setDay("");
					checkTime.setText("入园时间:未入园");
					checkrolllist.get(position).setAm("");
				}
				break;
			default:
				break;
			}
		}

	}
}
