/*
 * Shows the device's image folders in a grid and hands the chosen folder's images to
 * ImageGridActivity. The caller's where, title and photoAlubmId extras are read in onCreate and
 * passed on unchanged, and where picks the request code used to start the grid screen. When that
 * screen returns the matching result code, this activity passes the same result and data back to
 * its own caller and closes, so the whole picking flow unwinds in one step.
 */
package com.Calvibex.Teach.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.R;

import java.io.Serializable;
import java.util.List;

/**
 * 这个类主要是用来进行显示包含图片的文件夹
 */
public class BucketPicActivity extends BaseActivity {
	// 显示相册列表的控件
	GridView gridView;
	// gridView的adapter
	ImageBucketAdapter adapter;
	// 用来导入图片列表的类
	AlbumHelper helper;
	// 装载数据的list
	List<ImageBucket> dataList;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private String where;
	private String title;
	private String photoAlubmId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		helper = AlbumHelper.getHelper();
		// The shared helper must be initialised before initData queries it for buckets.
		helper.init(getApplicationContext());
		where = getIntent().getStringExtra("where");
		title = getIntent().getStringExtra("title");
		photoAlubmId = getIntent().getStringExtra("photoAlubmId");
		// initData must run before initView because the adapter is built from dataList.
		initData();
		initView();
		doneBt.setVisibility(View.GONE);
		titleView.setText("相册");
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		dataList = helper.getImagesBucketList(false);
	}

	/**
	 * 初始化view视图
	 */
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		
		adapter = new ImageBucketAdapter(BucketPicActivity.this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				/**
				 * 根据选择的相册得到相片列表
				 */
				Intent intent = new Intent(BucketPicActivity.this,
						ImageGridActivity.class);
				// position indexes dataList directly because the adapter was built on the same
				// list; the image list travels as a Serializable extra.
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				intent.putExtra("where", where);
				intent.putExtra("title", title);
				intent.putExtra("photoAlubmId", photoAlubmId);
				// Only the two known where values start the grid screen; any other value does
				// nothing on click.
				if(where.equals("uploadphoto")){
					startActivityForResult(intent, UPLOADPHOTOFROMABLUM);
				}
				if(where.equals("publishspeech")){
					startActivityForResult(intent, SELECTPHOTOFROMABLUM);
				}
			}
		});
		super.initView();
	}
	
	
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data){
		switch (requestCode) {
		case SELECTPHOTOFROMABLUM:
			// Any other result code, including a cancel, leaves this activity open on the folder
			// list.
			if(resultCode == SELECTPHOTOFROMABLUM_RESULTCODE){
				setResult(resultCode, data);
				finish();
			}
			break;
		case UPLOADPHOTOFROMABLUM:
			if(resultCode == UPLOADPHOTOFROMABLUM_RESULTCODE){
				setResult(resultCode, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
