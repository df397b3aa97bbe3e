/*
 * Shows one album's images in a grid and toggles selection on tap, keeping three things in step:
 * isSelected on the item, a running selectTotal and a map keyed by image path. At the limit, a tap
 * on an unselected image sends message 0 to the given Handler instead of selecting it. Each change
 * in count is reported through the optional TextCallback.
 */
package com.Calvibex.Teach.uploadpic;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calvibex.Teach.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册里的图片：点击选中或取消，最多选9张；map 里存选中图片的路径。
 */
public class ImageGridAdapter extends BaseAdapter {

	/** 选中张数变化时回调 */
	public static interface TextCallback {
		public void onListen(int count);
	}

	private static final int MAX = 9;
	private TextCallback textcallback = null;
	private Activity act;
	public List<ImageItem> dataList;
	/**
	 * Key and value are both the full image path, so removing by path undoes a selection.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private Handler mHandler;
	/**
	 * setSelectTotal lets a caller start above 0; with 3 set, only 6 more taps can select before
	 * the limit.
	 */
	private int selectTotal = 0;

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public void setSelectTotal(int selectTotal) {
		this.selectTotal = selectTotal;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance().displayImage("file://" + path, holder.iv);
		// Selection lives on the item, not the view, so a recycled view shows the right mark for
		// its new position.
		holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		// The listener is replaced on each bind, so it always refers to this position's item and
		// holder.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					selectTotal--;
					map.remove(item.imagePath);
				} else if (selectTotal < MAX) {
					item.isSelected = true;
					selectTotal++;
					map.put(item.imagePath, item.imagePath);
				} else {
					// 第10张：提示最多只能选9张
					mHandler.sendEmptyMessage(0);
					return;
				}
				// Updates only the tapped row's mark, so the whole grid need not be redrawn.
				holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				if (textcallback != null) {
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}
}
