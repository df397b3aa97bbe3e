/*
 * Shows a grid of album images passed in through the intent, lets the user pick some, and then
 * either uploads them or hands their paths back to the caller, depending on the "where" extra. The
 * adapter's map holds the selection. On upload the chosen paths are copied into picurls and sent
 * one at a time on a worker thread. Each successful post starts the next image. Results come back
 * to the UI thread through mHandler, which updates the progress dialog, clears the selection and
 * finishes the activity with a result code.
 */
package com.Calvibex.Teach.uploadpic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.services.UpLoadImageService;
import com.Calvibex.Teach.utils.FileSizeUtil;
import com.Calvibex.Teach.utils.ImageCompressUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class ImageGridActivity extends BaseActivity {

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	Button bt;
	/**
	 * Paths queued for upload, indexed by sendCount; filled only when the done button is pressed
	 * in "uploadphoto" mode.
	 */
	private ArrayList<String> picurls = new ArrayList<String>();
	
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final int UPLOADSUCCESSANDDISMISSDIALOG = 17;
	public static final int UPLOADSUCCESS = 16;
	public static final int UPLOADFAIL = 18;
	private Dialog dialog;
	private ProgressBar bar;
	private TextView tip;
	private String where;
	private String title;
	private String photoAlubmId;
	private String lastman;
	/**
	 * Receives messages from the adapter and the upload threads so that views are only touched on
	 * the main thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 shows the nine-photo limit toast.
			case 0 : 
				Toast.makeText(ImageGridActivity.this, "最多只能选9张相片", Toast.LENGTH_SHORT).show();
				break;
			case UPLOADSUCCESS:
				bar.setVisibility(View.INVISIBLE);
				tip.setText("上传完成");
				picurls.clear();
				// Waits one second so "upload complete" stays visible before the dialog is
				// dismissed and the activity finishes.
				new Thread(){
					public void run() {
						try {
							sleep(1000);
							mHandler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			case UPLOADSUCCESSANDDISMISSDIALOG:
				try{
					dialog.dismiss();
				}catch(Exception e){
					
				}
				clearSelect();
				adapter.notifyDataSetChanged();
				setResult(UPLOADPHOTOFROMABLUM_RESULTCODE, null);
				finish();
				break;
			case UPLOADFAIL:
				// Resets the index so a later attempt starts again from the first image.
				sendCount = 0;
				dialog.dismiss();
				Toast.makeText(ImageGridActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		where = getIntent().getStringExtra("where");
		title = getIntent().getStringExtra("title");
		photoAlubmId = getIntent().getStringExtra("photoAlubmId");
		lastman = getIntent().getStringExtra("lastman");
		// The image list is read before initView, because initView hands it to the adapter.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		Intent upLoadImageService = new Intent(UpLoadImageService.class.getName());
		upLoadImageService.putExtra("title", title);
		upLoadImageService.putExtra("photoAlubmId", photoAlubmId);
		upLoadImageService.putExtra("lastman", lastman);
		initView();
		titleView.setText("相册");
		doneBt.setVisibility(View.GONE);
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			/**
			 * 点击完成按钮
			 */
			@Override
			public void onClick(View v) {
				// "uploadphoto" sends the selection to the server, while "publishspeech" only
				// returns the paths in Bimp.drr; an empty selection does nothing in either mode.
				if(where.equals("uploadphoto")){
					if((adapter.map.size()>0)){
						picurls.clear();
						//map队列中存放的是路径
						for (Map.Entry<String, String> entry : adapter.map.entrySet()) {
							picurls.add(entry.getValue());
						}
						
						bar.setVisibility(View.VISIBLE);
						tip.setText("数据上传中");
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);
						uploadInBackground();
					}
				}
				if(where.equals("publishspeech")){
					if(adapter.map.size()>0){
						setdrr();
						setResult(SELECTPHOTOFROMABLUM_RESULTCODE, null);
						finish();
					}
				}
			}
		});
	}
	
	
	/**
	 * Appends each selected path to the shared Bimp.drr list for the caller to read after this
	 * activity finishes.
	 */
	protected void setdrr() {
		for (Map.Entry<String, String> entry : adapter.map.entrySet()) {
			Bimp.drr.add(entry.getValue());
		}
	}

	/**
	 * 初始化view视图
	 */
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this,dataList,mHandler);
		dialog = new Dialog(this);
		// The dialog starts non-cancelable; the upload branch later allows cancel on outside touch
		// once it is shown.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("数据上传");
		View dialogView = View.inflate(ImageGridActivity.this, R.layout.customerdialogcheckroll, null);
		bar = (ProgressBar) dialogView.findViewById(R.id.customerdialog_pb);
		tip = (TextView) dialogView.findViewById(R.id.customerdialog_tv);
		dialog.setContentView(dialogView);
		gridView.setAdapter(adapter);
		// Keeps the done button's label in step with the adapter's selection count, e.g. "完成(3)".
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				bt.setText("完成" + "(" + count + ")");
			}
		});

		
		super.initView();
	}
	
	/**
	 * Unmarks each selected item by matching its map key against imagePath, then resets the count,
	 * the map and Bimp.drr so the grid shows nothing selected.
	 */
	private void clearSelect(){
		 for (Map.Entry<String, String> items : adapter.map.entrySet()) {
			for (ImageItem imageItem : adapter.dataList) {
				if(imageItem.imagePath.equals(items.getKey())){
					imageItem.isSelected = false;
					break;
				}
			}
		}
		adapter.setSelectTotal(0);
		adapter.map.clear();
		Bimp.drr.clear();
		
	}

	/**
	 * Returns the text after the last "/", e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg", or null when i
	 * is past the end of picurls.
	 */
	private String getfile(int i){
		String filename = null;
		if(picurls.size() > i){
			filename = picurls.get(i).substring(picurls.get(i).lastIndexOf("/") + 1);
		}
		return filename;
	}
	
	
	private StringBuffer bytefileStream; 
	private int sendCount = 0;
	/**
	 * Reads image i as Base64 text. When FileSizeUtil reports more than 1.0 for unit code 3, it
	 * first compresses the image with a limit of 512.0 into the app files directory, e.g. filesDir
	 * + "/imagecompress" + "a.jpg", and reads that copy instead.
	 */
	private String getbytefileStream(int i) throws IOException {
		bytefileStream = new StringBuffer();
		boolean isCompress = false;
		if(picurls.size() > i){
			if(FileSizeUtil.getFileOrFilesSize(picurls.get(i), 3) > 1.0){
				double maxSize = 512.0;
				ImageCompressUtils imageCompressUtils = new ImageCompressUtils();
				imageCompressUtils.setFilename(getFilesDir() + "/imagecompress" + getfile(i));
				imageCompressUtils.compressImage(picurls.get(i), maxSize, false);
				isCompress = true;
			}
			
		}
		try {
			InputStream is = null;
			if(isCompress){
				is = new FileInputStream(getFilesDir() + "/imagecompress" + getfile(i));
			}else{
				is = new FileInputStream(picurls.get(i));
			
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024*4];
			int n;
			while((n = is.read(b))!=-1){
				baos.write(b, 0, n);
			}
			// Base64.DEFAULT inserts line breaks into the encoded text.
			b = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
			String s = new String(b);
			bytefileStream.append(s);
			is.close();
			baos.close();
		} catch(Exception e){
			// Wrapping both exceptions and OutOfMemoryError in IOException lets uploadInBackground
			// treat every read problem as one upload failure.
			throw new IOException(e);
		} catch (OutOfMemoryError e) {
			throw new IOException(e);
		}
		return bytefileStream.toString();
	}
	
	/** 在子线程里读出第sendCount张图片再上传，读不出来按上传失败处理 */
	private void uploadInBackground() {
		new Thread(){
			public void run() {
				try {
					uploadImage(getfile(sendCount),getbytefileStream(sendCount));
				} catch (IOException e) {
					mHandler.sendEmptyMessage(UPLOADFAIL);
				}
			};
		}.start();
	}

	/**
	 * Posts one image together with the class, company, album and user fields taken from the
	 * application object. synnum joins comid and the stored password with "|".
	 */
	private void uploadImage(String ImagefileName,String bytefileStream){
		try{
			CalviBexApp calviBexApp = (CalviBexApp) getApplication();
			String url = "http://app2016.school.example/AppService.asmx/FileUploadImage";
			RequestParams params = new RequestParams(url);
			params.addBodyParameter("ImagefileName",ImagefileName);
			params.addBodyParameter("byteFileStream", bytefileStream);
			params.addBodyParameter("classid",calviBexApp.getClassid());
			params.addBodyParameter("comid",calviBexApp.getComid());
			params.addBodyParameter("title",title);
			params.addBodyParameter("type", photoAlubmId);
			params.addBodyParameter("lastman", calviBexApp.getUname());
			String synnum = calviBexApp.getComid() + "|" + calviBexApp.getPassword();
			params.addBodyParameter("synnum", synnum);
			
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String arg0) {
					// Uploads are chained rather than parallel. With three paths, successes at
					// index 0 and 1 advance sendCount, and success at index 2 (size - 1) resets it
					// and reports completion.
					if(sendCount == picurls.size() - 1){
						sendCount = 0;
						mHandler.sendEmptyMessage(UPLOADSUCCESS);
					}else{
						sendCount ++;
						ImageGridActivity.this.bytefileStream = null;
						uploadInBackground();
					}
				}
				
				@Override
				public void onFinished() {
					
				}
				
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					// Any failed post stops the chain, so later images are not sent.
					mHandler.sendEmptyMessage(UPLOADFAIL);
				}
				
				@Override
				public void onCancelled(CancelledException arg0) {
					
				}
			});
		}catch(Exception e){
			
		}catch(OutOfMemoryError e){
			
		}
	}
	
	
	@Override
	protected void onPause() {
		// In upload mode, pausing empties the shared Bimp.drr list.
		if(where.equals("uploadphoto")){
			if(Bimp.drr!=null){
				Bimp.drr.clear();
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
