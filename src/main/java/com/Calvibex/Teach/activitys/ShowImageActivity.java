/*
 * Full-screen image viewer that pages through the "photoUrl" string array with a ViewPager,
 * starting at the "index" extra, and shows a "current/total" counter. Each page is a new ImageView
 * loaded through the shared ImageLoader. Tapping any image finishes the activity.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Teach.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏看图：extra photoUrl（网址或本地路径）和 index（先看第几张），左右滑动翻页，点一下关闭。
 */
public class ShowImageActivity extends Activity {

	private String[] photoUrl;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		getActionBar().hide();
		photoUrl = getIntent().getStringArrayExtra("photoUrl");
		// A missing extra becomes an empty array, so getCount and showIndex never see null.
		if (photoUrl == null) {
			photoUrl = new String[0];
		}
		indexText = (TextView) findViewById(R.id.image_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photoUrl.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ShowImageActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String url = photoUrl[position];
				ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The counter is set directly because onPageSelected is not guaranteed to fire for the
		// starting page, for example index 0, which is already the current item.
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// The counter is one-based: position 2 of 5 images shows "3/5".
		indexText.setText((position + 1) + "/" + photoUrl.length);
	}
}
