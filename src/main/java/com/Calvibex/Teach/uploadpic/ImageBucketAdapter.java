/*
 * Adapts a list of ImageBucket albums for a list view, showing each album's name, image count and
 * a cover loaded by Universal Image Loader. Rows are recycled through a Holder stored as the view
 * tag.
 */
package com.Calvibex.Teach.uploadpic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Teach.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表：封面、相册名和图片张数。
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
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
		private TextView name;
		private TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText("" + bucket.count);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// The first item is the cover, which with AlbumHelper's newest-first ordering is the
			// album's latest image.
			ImageItem cover = bucket.imageList.get(0);
			// Uses the thumbnail when one exists, otherwise the full image.
			String path = cover.thumbnailPath != null ? cover.thumbnailPath : cover.imagePath;
			ImageLoader.getInstance().displayImage("file://" + path, holder.iv);
		} else {
			// Clears the image so a recycled row does not keep another album's cover.
			holder.iv.setImageBitmap(null);
		}
		return convertView;
	}
}
