/*
 * Shows a recipe browser: a horizontal gallery of recipe titles above a WebView showing the
 * selected recipe. On creation, loadData posts the company id and credentials to fetch the recipe
 * list, fills titleList from the JSON array in the reply and refreshes the adapter. Each gallery
 * selection calls getWebUrl, which posts that recipe's nid, pulls a URL out of the XML-wrapped
 * reply and loads it into the WebView. titleList is the shared state: the adapter reads it, and
 * getWebUrl indexes it by gallery position. The progress layout is shown or hidden by the
 * WebView's load progress.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.Food;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//食谱界面
public class FoodActivity extends Activity {

	private Gallery gallery;
	private WebView webFood;
	private GalleryAdapter adapter;
	/**
	 * Starts empty and only grows, through addAll in loadData; gallery positions index straight
	 * into it.
	 */
	private List<Food> titleList;
	private CalviBexApp app;
	private LinearLayout pro;
	/**
	 * Receives nid plus synnum and replies with the recipe page URL wrapped in XML.
	 */
	private String DETAILURL="http://api.example/Service.asmx/GetComBookByNid";//获取特定食谱内容
	private String FoodURl="http://api.example/Service.asmx/GetComBook";//获取食谱事列
	private TextView tv_pro;
	private ProgressBar pro1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food);
		gallery = (Gallery) findViewById(R.id.gallery);
		webFood = (WebView) findViewById(R.id.webFood);
		pro = (LinearLayout) findViewById(R.id.pro);
		tv_pro = (TextView) findViewById(R.id.tv_pro);
		pro1 = (ProgressBar) findViewById(R.id.pro1);

		// Provides the company id and password that go into every request's synnum value.
		app = (CalviBexApp) getApplication();
		titleList = new ArrayList<Food>();
		
		loadData();//加载食谱

		adapter = new GalleryAdapter();
		gallery.setAdapter(adapter);

		initWebView();//初始化webview
		gallery.setPadding(10, 0, 10, 0);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Each selection starts a new request; the page whose reply arrives last is the
				// one loaded.
				getWebUrl(position);//通过nid获取食谱url
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	
	    CalviBexApp app = (CalviBexApp) getApplication();    
        // Registers with the application; onDestroy removes this entry again.
        app.addActivity(this);    
	}
	
	private void getWebUrl(int position) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", titleList.get(position).getNid());
		// synnum is the company id and password joined by a comma, the same value loadData sends.
		params.addBodyParameter("synnum", app.getComid()+","+app.getPassword());
		Log.i("---------", "-------nidnid"+titleList.get(position).getNid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, DETAILURL, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(getApplicationContext(),"网络异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String text = responseInfo.result;
						System.out.println("aaaaaaaa"+text.toString());
						// 跳过XML声明，取根节点中的url
						text=text.substring(text.indexOf(">")+1);
						// Stops when no '<' follows the next '>', so no URL can be cut out,
						// including when no '<' is left at all.
						if (text.lastIndexOf("<") < text.indexOf(">")+1) {
							return;
						}
						String url=text.substring(text.indexOf(">")+1, text.lastIndexOf("<"));
						
						Log.i("---------", "---------ssss2222"+url);
						webFood.loadUrl(url);
					}
				});
	}

	private void initWebView() {
		WebSettings webSettings = webFood.getSettings();
		webSettings.setJavaScriptEnabled(true);//设置允许脚本执行
		webSettings.setDefaultTextEncodingName("utf-8");//编码
		webFood.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows pro while a page loads and hides it once progress reaches 100.
				if (newProgress >= 100) {
					// 进度条隐藏
					pro.setVisibility(View.GONE);
				} else {
					pro.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void loadData() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid()+","+app.getPassword());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, FoodURl, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(getApplicationContext(),"网络异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String Data = responseInfo.result;
						String str="";
						// If the reply has no '{' or no '}', substring throws and the catch leaves
						// str empty, which leads to the no-recipes branch.
						try {
							// For <string>{"data":[{...}]}</string>, str becomes "data":[{...}]
							// with the outer braces removed.
							str = Data.substring(Data.indexOf("{") + 1,Data.lastIndexOf("}"));
						} catch (Exception e) {
						}
						if(str.indexOf("[")!=-1){
							
							// Takes everything from the first '[' onward, so Gson parses the
							// recipe array as List<Food>.
							String Food=str.substring(str.indexOf("["));
							
							Gson gson = new Gson();
							Type type = new TypeToken<List<Food>>() {
							}.getType();
							List<Food> list= gson.fromJson(Food, type);
							titleList.addAll(list);
							adapter.notifyDataSetChanged();
							
							if (!titleList.isEmpty()) {
								// Loads the first recipe right away, so the WebView has content
								// before any selection.
								getWebUrl(0);
							}
							
				                    
						}else{
							// No array in the reply: replaces the spinner with a no-recipes
							// message.
							pro1.setVisibility(View.GONE);
							tv_pro.setText("暂无食谱内容");
						}
						
					}
				});
		
	}
	/**
	 * Only foodBack is handled: it finishes the activity with a slide-right exit animation. Other
	 * ids do nothing.
	 */
	public void click(View v) {

		switch (v.getId()) {
		case R.id.foodBack:
			finish();
			this.overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;

		default:
			break;
		}
	}
	
	class GalleryAdapter extends BaseAdapter {

		private int selectItem;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		@Override
		public int getCount() {
			// Reads titleList live, so notifyDataSetChanged after addAll is enough to show new
			// titles.
			return titleList.size();
		}

		@Override
		public Object getItem(int position) {
			return titleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, which works because titleList is only appended to.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// Inflates a row only when no recycled view is given; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				// item 的 的根布局
				convertView = getLayoutInflater().inflate(R.layout.item_food,null);

				vh = new ViewHolder();

				vh.food_item = (LinearLayout) convertView.findViewById(R.id.food_item);
				vh.tv_title = (TextView) convertView.findViewById(R.id.title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(titleList.get(position).getTitle());
			vh.tv_time.setText(titleList.get(position).getAddTime());

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		LinearLayout food_item;
		TextView tv_title;
		TextView tv_time;
	}
	@Override
	protected void onDestroy() {    
	    super.onDestroy();    
	        
	    CalviBexApp app = (CalviBexApp) getApplication();    
        // Undoes the addActivity call made in onCreate.
        app.removeActivity(this);    
	}
}
