/*
 * Adapter for a grid of square thumbnails, one per entry in urls. When a thumbnail URL exists for
 * a position, it starts a MyTask with both URLs and this adapter as listener, and onGetListener
 * later loads whichever URL it is handed. Otherwise the full URL loads directly. With showImage
 * set, tapping a cell opens ShowImageActivity on the whole urls array at that position.
 */
package com.Calvibex.Teach.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.ShowImageActivity;
import com.Calvibex.Teach.entrys.MyTask;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 动态、报修等列表里的九宫格图片：有小图（slUrls）先看小图在不在，在就显示小图，否则显示原图；
 * showImage 为 true 时点图全屏看原图。
 */
public class GridImageAdapter extends BaseAdapter implements OnGetUrlResultListener {

	private Context context;
	private String[] urls, slUrls;
	private ImageLoader imageLoader;
	private Activity activity;
	private boolean showImage;

	public GridImageAdapter(Context context, String[] urls, String[] slUrls, ImageLoader imageLoader, Activity activity, boolean showImage) {
		this.context = context;
		this.urls = urls;
		this.slUrls = slUrls;
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.showImage = showImage;
	}

	@Override
	public int getCount() {
		// A null urls array gives an empty grid.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// Each cell is a square a quarter of the screen width; a 1080 px wide screen gives
			// 270×270 cells.
			int size = context.getResources().getDisplayMetrics().widthPixels / 4;
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Only new views get the placeholder; a recycled view keeps its old image until the
			// new load replaces it.
			image.setImageResource(R.drawable.ic_default);
		}
		// slUrls may be null, shorter than urls, or contain null entries; any such position falls
		// back to loading the full image.
		if (slUrls != null && position < slUrls.length && slUrls[position] != null) {
			new MyTask(this, image, urls[position], slUrls[position]).execute(slUrls[position]);
		} else {
			imageLoader.displayImage(urls[position], image);
		}
		// showImage is fixed for the adapter, so a recycled view either already has this kind of
		// listener or never gets one.
		if (showImage) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("photoUrl", urls).putExtra("index", position);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.zoomin, 0);
				}
			});
		}
		return image;
	}

	@Override
	public void onGetListener(Boolean flag, ImageView v, String viewTag) {
		// Loads the URL chosen by MyTask into the view it was started for; the flag is not
		// checked.
		imageLoader.displayImage(viewTag, v);
	}
}
