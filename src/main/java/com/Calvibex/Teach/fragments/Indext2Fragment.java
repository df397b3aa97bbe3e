/*
 * Builds a teacher's home screen with a grid of feature tiles, a header name and a round avatar.
 * onCreateView binds the views and then decides the last tile from the static
 * CalviBexApp.zhaostudent flag. When that flag is still empty, it asks the server through
 * checkenroll. A flag of "1" or "0" posts SendSuccess or SendFail to the handler, which rebuilds
 * the label list and attaches the adapter. The adapter pairs each label with the drawable at the
 * same index of images, and onItemClick maps the same positions to activities, so labels, images
 * and click cases must keep one order.
 */
package com.Calvibex.Teach.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.AllergyActivity;
import com.Calvibex.Teach.activitys.AprovedActivity;
import com.Calvibex.Teach.activitys.CheckRollActivity1;
import com.Calvibex.Teach.activitys.ClassNewsActivity;
import com.Calvibex.Teach.activitys.ClassPhotos;
import com.Calvibex.Teach.activitys.FoodActivity2;
import com.Calvibex.Teach.activitys.ParkNewsActivity;
import com.Calvibex.Teach.activitys.PublishInfoActivity;
import com.Calvibex.Teach.activitys.RepiarActivity;
import com.Calvibex.Teach.activitys.SearchInfoListActivity;
import com.Calvibex.Teach.activitys.TeachPlanActivity;
import com.Calvibex.Teach.activitys.ZhaoStudentActivity;
import com.Calvibex.Teach.customer.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Indext2Fragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Created once but only attached inside the handler, so the grid shows nothing until a
	 * SendSuccess or SendFail message is handled.
	 */
	private MyAdapter adapter = new MyAdapter();
	private GridView photoslist;
	/**
	 * Tile labels, read by MyAdapter and rebuilt by the handler; index i must match images[i] and
	 * case i in onItemClick.
	 */
	private List<String> photos = new ArrayList<String>();
	// 顶部栏显示的名称
	private TextView top_name;
	// 页面根布局
	private View contactslayout;
	/**
	 * Twelve drawables indexed by grid position; the last one is used only when the twelfth label
	 * is non-empty.
	 */
	private int[] images = new int[] { R.drawable.newattribate,
			R.drawable.newfood, R.drawable.newaprove, R.drawable.newrepiar,
			R.drawable.newcheck, R.drawable.newclassnews,
			R.drawable.newparknews, R.drawable.newteachplan,
			R.drawable.newclassphoto, R.drawable.newallery,
			R.drawable.newsearch, R.drawable.newreciurtstudent };
	// application
	private CalviBexApp app;

	/**
	 * Message codes for the handler; SendFail leaves the twelfth tile blank and SendSuccess gives
	 * it its enrollment label.
	 */
	private static final int SendFail = 0;
	private static final int SendSuccess = 1;

	/**
	 * Clearing first keeps the list at exactly twelve labels even when more than one message
	 * arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			photos.clear();
			photos.add("信息发布");
			photos.add("食谱");
			photos.add("申请审批");
			photos.add("设备报修");
			photos.add("幼儿考勤");
			photos.add("园所新闻");
			photos.add("班级新闻");
			photos.add("教学内容");
			photos.add("班级照片");
			photos.add("过敏源");
			photos.add("问卷调查");
			switch (msg.what) {
			case SendFail:
				// An empty label makes getView show the nome placeholder instead of images[11].
				photos.add("");
				break;
			case SendSuccess:
				photos.add("园所招生");
				break;

			}
			// Re-setting the adapter makes the grid read the freshly rebuilt list.
			photoslist.setAdapter(adapter);
		};
	};

	private CircleImageView syimage;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contactslayout = inflater.inflate(R.layout.kengdieshouye, container,
				false);
		app = (CalviBexApp) getActivity().getApplication();
		initview();
		initImageLoader();
		// 判断招生是否开启
		if (CalviBexApp.zhaostudent.isEmpty()) {
			// Empty means no answer has been cached yet; checkenroll stores the server's flag so
			// later views skip the request.
			checkenroll();
		} else if (CalviBexApp.zhaostudent.equals("1")) {
			handler.sendEmptyMessage(SendSuccess);
		} else if (CalviBexApp.zhaostudent.equals("0")) {
			handler.sendEmptyMessage(SendFail);
		}
		//赋值
		top_name.setText(app.getUname());
		imageLoader.displayImage(app.getImageUrl(), syimage, options);
		return contactslayout;
	}
	
	
	

	// 初始化图片加载
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Shows ic_default while loading and ic_empty for a missing or failed URL, caches in
		// memory and on disk, and decodes as RGB_565 at 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}	

	public void initview() {
		photoslist = (GridView) contactslayout.findViewById(R.id.classphoto_listview);
		syimage = (CircleImageView) contactslayout.findViewById(R.id.syimage);
		top_name = (TextView) contactslayout.findViewById(R.id.top_name);
		// The fragment itself handles tile clicks in onItemClick.
		photoslist.setOnItemClickListener(this);
	}
	

	// 判断招生是否开启
	private void checkenroll() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// synnum is the company id and password joined by "|".
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils
				.send(
						HttpRequest.HttpMethod.POST,
						"http://service.example/LBBService.asmx/CheckEnroll",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.i("TAG", "招生接口拉取失败");
								// The flag is not stored here, so the next onCreateView asks the
								// server again.
								handler.sendEmptyMessage(SendFail);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// The flag is the text between the second '>' and the next '<';
								// for a reply of an XML declaration followed by a string element
								// holding "1", the first '>' ends the declaration, the second ends
								// the opening tag, and "1" is read.
								int start = result.indexOf(">");// 匹配第一个>的位置
										start = result.indexOf(">", start + 1);
								// 截取之后的字符
								String distext = result
										.substring(start + 1);
								int endtag = distext.indexOf("<");
								String flag = distext.substring(0, endtag);
								// Any value is cached, but only "1" or "0" posts a message; any
								// other value leaves the grid without an adapter.
								CalviBexApp.zhaostudent = flag;
								if (flag.equals("1")) {
									handler.sendEmptyMessage(SendSuccess);
								} else if (flag.equals("0")) {
									handler.sendEmptyMessage(SendFail);
								}
							}

						});

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the list, so it is 0 until the handler fills it and 12 afterwards.
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.sygridviewitem, null);
				holder.tvname = (TextView) convertView
						.findViewById(R.id.tvname);
				holder.titleimage = (ImageView) convertView
						.findViewById(R.id.titleimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvname.setText(photos.get(position));
			// Only the twelfth label can be empty, when enrollment is reported closed.
			if (photos.get(position).isEmpty()) {
				holder.titleimage.setImageResource(R.drawable.nome);
			} else {
				holder.titleimage.setImageResource(images[position]);
			}
			return convertView;
		}

		class ViewHolder {
			// 标题图片
			ImageView titleimage;
			// 标题
			TextView tvname;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the label order built by the handler.
		switch (position) {
		case 0:
			startActivity(new Intent(getActivity()
					.getApplicationContext(),
					PublishInfoActivity.class));
			PageEffect();
			break;
		case 1:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), FoodActivity2.class));
			PageEffect();
			break;
		case 2:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), AprovedActivity.class));
			PageEffect();
			break;
		case 3:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), RepiarActivity.class));
			PageEffect();
			break;
		case 4:
			startActivity(new Intent(getActivity()
					.getApplicationContext(),
					CheckRollActivity1.class));
			PageEffect();
			break;
		case 5:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), ParkNewsActivity.class));
			PageEffect();
			break;
		case 6:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), ClassNewsActivity.class));
			PageEffect();
			break;
		case 7:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), TeachPlanActivity.class));
			PageEffect();
			break;

		case 8:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), ClassPhotos.class));
			PageEffect();
			break;
		case 9:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), AllergyActivity.class));
			PageEffect();
			break;
		case 10:
			startActivity(new Intent(getActivity()
					.getApplicationContext(), SearchInfoListActivity.class));
			break;
		case 11:
			// 招生没开时这一格是空的
			if (!CalviBexApp.zhaostudent.equals("1")) {
				break;
			}
			startActivity(new Intent(getActivity()
					.getApplicationContext(), ZhaoStudentActivity.class));
			PageEffect();
			break;
		}
	}

	public void PageEffect() {
		// Must run right after startActivity to replace that launch's default transition.
		getActivity().overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}
}
