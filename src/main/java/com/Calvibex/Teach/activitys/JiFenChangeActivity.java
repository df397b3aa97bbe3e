/*
 * Lets the user redeem a product for beans by entering a name, address and phone number. onCreate
 * fills the product fields from the launching Intent through init, starts getDou to fetch the
 * user's bean balance in the background, and shows the product image and name. The submit listener
 * checks the network, the balance against the price, and each input before submitMessage posts the
 * order. A reply of "1" sets RESULT_OK and closes the screen. The price (sBeanCount) and the
 * balance (mBeanCount) are fields shared between init, getDou and the click handler.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Bean;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JiFenChangeActivity extends Activity{
	
	private EditText change_name,change_adress,change_call;
	private ImageView change_submit;
	/**
	 * Each field starts as "" but init overwrites the product ones with Intent extras, which are
	 * null when an extra is absent.
	 */
	private String name="",address="",phone="",cid="",cname="",count="",money="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ji_fen_change);
		change_name=(EditText) findViewById(R.id.change_name);
		change_adress=(EditText)findViewById(R.id.change_adress);
		change_call=(EditText) findViewById(R.id.change_call);
		change_submit=(ImageView) findViewById(R.id.change_submit);
		shopimage=(ImageView) findViewById(R.id.shopimage);
		shoptext=(TextView) findViewById(R.id.shoptext);
		// Must be assigned before getDou, which reads the uid, comid and password from it.
		app=(CalviBexApp) getApplication();
		// init has to run before the displayImage call because it creates imageLoader and options
		// and reads shopurl.
		init();
		getDou();
		imageLoader.displayImage(shopurl, shopimage, options);
		shoptext.setText("产品简介："+cname);
		change_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isNetworkAvailable(JiFenChangeActivity.this)){
					// mBeanCount stays 0 until getDou's reply arrives, so a tap before then on any
					// product costing more than 0 is refused as insufficient.
					if(mBeanCount<sBeanCount){
						Toast.makeText(JiFenChangeActivity.this, "您的爱心豆不足，请充值！", Toast.LENGTH_SHORT).show();
					}else{
						if(TextUtils.isEmpty(change_name.getText())){
							Toast.makeText(JiFenChangeActivity.this,"用户名不能为空！", Toast.LENGTH_SHORT).show();
						}else{
							if(TextUtils.isEmpty(change_adress.getText())){
								Toast.makeText(JiFenChangeActivity.this, "地址不能为空！", Toast.LENGTH_SHORT).show();
							}else{
								// Name and address only need to be non-blank, while the phone must
								// match the pattern in isMobileNO; values are copied into the
								// fields only once all checks pass.
								if(isMobileNO(change_call.getText().toString())){
									name=change_name.getText().toString();
									address=change_adress.getText().toString();
									phone=change_call.getText().toString();
									submitMessage();
								}else{
									Toast.makeText(JiFenChangeActivity.this, "号码格式不正确！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}else{
					Toast.makeText(JiFenChangeActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private CalviBexApp app;
	public void back(View v){
		stopActivity();
	}
	/**
	 * Both exit paths share this, so the screen always leaves with the same slide animation.
	 */
	public void stopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	/**
	 *  判断号码是否正确
	 * @param mobiles
	 * @return
	 */
	public  boolean isMobileNO(String mobiles){
		String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。 
		// matches() tests the whole string, so "13812345678" passes, while "12812345678" (second
		// digit 2) and a 10-digit number fail.
		if (TextUtils.isEmpty(mobiles)) return false; 
		else return mobiles.matches(telRegex);
	}
	/**
	 * 提交信息
	 */
	public void submitMessage(){
		// Disabled so repeated taps cannot send duplicate orders; both callbacks enable it again.
		change_submit.setEnabled(false);
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", name);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("address", address);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("cname", cname);
		params.addBodyParameter("count", count);
		params.addBodyParameter("money", money);
		// The account id and password are joined with "|" into one parameter, the same way getDou
		// builds it.
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/SaveIntegrall", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				change_submit.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				change_submit.setEnabled(true);
				// Any flag other than "1", including an unparsable reply, counts as failure and
				// keeps the screen open.
				if (!"1".equals(RepiarSubmitActivity.flag(arg0.result))) {
					Toast.makeText(JiFenChangeActivity.this, "兑换失败！",Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(JiFenChangeActivity.this, "兑换成功！",Toast.LENGTH_SHORT).show();
				// The result is set before stopActivity finishes the screen, so the caller
				// receives RESULT_OK.
				setResult(Activity.RESULT_OK);
				stopActivity();
			}
		});
	}
	private TextView shoptext;
	private ImageView shopimage;
	private String shopurl="";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public void init(){
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent=getIntent();
		cid=intent.getStringExtra("n_id");
		cname=intent.getStringExtra("s_Name");
		count=intent.getStringExtra("n_Integral");
		money=intent.getStringExtra("n_Money");
		shopurl=intent.getStringExtra("s_imageurl");
		// The price comes from the n_Integral extra; a missing or non-numeric value makes parseInt
		// throw, which stops onCreate.
		sBeanCount=Integer.parseInt(count);
	}
	
	/**
	 * sBeanCount is the product's price in beans and mBeanCount the user's balance, both compared
	 * in the submit handler.
	 */
	private int sBeanCount,mBeanCount;
	public void getDou(){
		/*
		 * 获取系统时间
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String lastTime = formatter.format(curDate);
		RequestParams params=new RequestParams();
		params.addBodyParameter("zid", app.getUid());
		params.addBodyParameter("lasttime", lastTime);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/GetZanCountById150810", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result= arg0.result;
				// Keeps only the text between the first "{" and the last "}", so "x{ab[1]}y"
				// becomes "ab[1]".
				String resultrec=result.substring(result.indexOf("{")+1,result.lastIndexOf("}"));
				if(resultrec.indexOf("[")!=-1){
					String end=resultrec.substring(resultrec.indexOf("["));
					// A JSON array of nine characters or fewer, such as "[]", is treated as no
					// data and leaves mBeanCount unchanged.
					if(end.length()>9){
						Gson gson=new Gson();
						Type type = new TypeToken<ArrayList<Bean>>() {}.getType(); 
						ArrayList<Bean> list = gson.fromJson(end, type);
						for (Bean bean : list) {
							bean.setUid(app.getUid());
						}
						// Only the first record's beancount is used; a blank value means 0, and
						// otherwise it is trimmed before parsing.
						if(list.get(0).getBeancount().isEmpty()){
							mBeanCount=0;
						}else{
							mBeanCount=Integer.parseInt(list.get(0).getBeancount().trim());
						}
					}
			}
		 }

			// A failed request leaves mBeanCount at 0, so every purchase with a price above 0 is
			// refused.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	/**
	 * 网络判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Reports online as soon as any network reports CONNECTED; no services or an empty
			// list give false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;
	}
}
