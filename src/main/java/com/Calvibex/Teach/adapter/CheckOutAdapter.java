/*
 * Binds CheckRollEntry records to departure rows, each with a portrait, a name, a status line and
 * one check-out box. getView ticks the box and shows the time when an entry's day is non-empty,
 * and keeps pm in step as either empty or pm. Each bind attaches a listener for that row's
 * position, and the listener writes the tick back into the same entry by filling or clearing day
 * and pm. A new list is installed through the one-argument notifyDataSetChanged.
 */
package com.Calvibex.Teach.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
 * 离园签到适配器
 */
public class CheckOutAdapter extends BaseAdapter {

	/**
	 * Shared with the listeners, whose clicks write into these entries.
	 */
	private List<CheckRollEntry> checkrolllist;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CheckOutAdapter(Context context, List<CheckRollEntry> checkrolllist) {
		super();
		this.context = context;
		this.checkrolllist = checkrolllist;
	}
	/**
	 * Runs on every getView call; imageLoader and options stay null until the first call.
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
			convertView = View.inflate(context, R.layout.item_check_out, null);
			holder.header = (CircleImageView) convertView
					.findViewById(R.id.checkroll_headPortrait);
			holder.name = (TextView) convertView
					.findViewById(R.id.checkroll_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.checkroll_time);
			holder.cbQianDao = (CheckBox) convertView
					.findViewById(R.id.checkroll_qiandao);
			
			CalviBexApp app = (CalviBexApp) context.getApplicationContext();
			// Makes the portrait square at gethWidth(); the cast needs a RelativeLayout parent,
			// and the application object must be a CalviBexApp.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
			params.height = app.gethWidth();
			params.width = app.gethWidth();
			holder.header.setLayoutParams(params);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset first because a recycled row still holds the last entry's text and portrait.
		holder.time.setText("离园时间  未离园");
		holder.header.setImageResource(R.drawable.no);
		initImageLoader();
		imageLoader.displayImage(checkrolllist.get(position).getImageurl(),holder.header,options);
		holder.name.setText(checkrolllist.get(position).getBabyname());
		// A non-empty day means the child has already left, so a stored day gives a ticked box, pm
		// set to pm and the time shown.
		if (checkrolllist.get(position).getDay().isEmpty()) {
			holder.cbQianDao.setChecked(false);
			checkrolllist.get(position).setPm("");
		}else {
			holder.cbQianDao.setChecked(true);
			checkrolllist.get(position).setPm("pm");
		}

		if (holder.cbQianDao.isChecked()) {
			holder.time.setText("离园时间:" + checkrolllist.get(position).getDay());
		}
		// A fresh listener per bind ties a recycled view to the position it now displays.
		holder.cbQianDao
				.setOnClickListener(new OnRadioButtonClickListener(position,
						holder.time, holder.cbQianDao));

		return convertView;
	}
	
	/**
	 * Appends the URL's last segment, slash included, so a URL ending in /a.png gives
	 * mnt/sdcard/calvibex/img/portrait/a.png; a null URL gives the no.gif path, and a URL with no
	 * slash makes substring throw.
	 */
	private String getlocal(int positon) {

		String url = checkrolllist.get(positon).getImageurl();
		if (url != null) {
			return "mnt/sdcard/calvibex/img/portrait"
					+ url.substring(url.lastIndexOf("/"));
		}
		return "mnt/sdcard/calvibex/img/portrait/no.gif";
	}

	/**
	 * Swaps the list before refreshing; listeners index the field at click time, so they follow
	 * the new list.
	 */
	public void notifyDataSetChanged(List<CheckRollEntry> CheckRollEntry) {
		this.checkrolllist = CheckRollEntry;
		super.notifyDataSetChanged();
	}

	/**
	 * 签到中适配器中的ViewHolder
	 * 
	 */
	class ViewHolder {

		CircleImageView header;// 头像
		TextView name;// 名字
		TextView time;// 离园时间
		CheckBox cbQianDao;// 签到按钮

	}

	/**
	 * CheckBox点击事件监听
	 * 
	 */
	class OnRadioButtonClickListener implements View.OnClickListener {

		int position;
		TextView checkTime;
		CheckBox cbQianDao;

		public OnRadioButtonClickListener(int pos, TextView time,
				CheckBox qianDao) {
			this.checkTime = time;
			this.position = pos;
			this.cbQianDao = qianDao;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkroll_qiandao:// 签到按钮被点击
				// The checked flag follows the box's tick, which the tap itself has already
				// changed.
				checkrolllist.get(position).setChecked(
						cbQianDao.isChecked());
				// A tick fills day and shows it; an untick clears day, which getView later reads
				// as not left.
				if (checkrolllist.get(position).isChecked()) {
					checkrolllist.get(position).setDay();// 保存签到当前时间
					checkTime.setText("离园时间:"
							+ checkrolllist.get(position).getDay());
					checkrolllist.get(position).setPm("pm");
				} else {
					checkrolllist.get(position).setDay("");
					checkTime.setText("离园时间:未离园");
					checkrolllist.get(position).setPm("");
				}
				break;
			default:
				break;
			}
		}

	}
}
