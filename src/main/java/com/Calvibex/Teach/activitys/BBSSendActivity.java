/*
 * Screen for posting a new forum thread. sendnewSpeech checks that the title and content are both
 * filled in. It then POSTs them to AddBBS, along with user, class and company values read from the
 * application object. On success the screen sets result 1 and closes with a slide animation; on
 * failure it only shows a toast and stays open. The back button, the hardware back key and a
 * successful post all close the screen through stopActivity.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 发布论坛帖子
 */
public class BBSSendActivity extends Activity {
	private EditText title ;
	private EditText content ;
	private static final String AddBBS="http://api.example/LBBService.asmx/AddBBS";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs_theme);
		getActionBar().hide();
		// Must run after setContentView, since the EditText lookups need the inflated layout.
		initView();
	}
	
	
	
	private void initView() {
		title=(EditText)findViewById(R.id.bbs_send_title);
		content=(EditText)findViewById(R.id.bbs_send_content);
	}

	public void back(View v){
		stopActivity();
	}
	
	/**
	 * 发布帖子
	 * @param v
	 */
	public void sendnewSpeech (View v){
		// TextUtils.isEmpty treats null or zero-length text as empty, so whitespace-only input
		// passes this check.
		if(!TextUtils.isEmpty(title.getText())&&!TextUtils.isEmpty(content.getText()))
		{
			CalviBexApp app =(CalviBexApp) getApplication() ;
			RequestParams params = new RequestParams();
			params.addBodyParameter("Title", title.getText().toString());
			params.addBodyParameter("Content", content.getText().toString());
			params.addBodyParameter("AuthorID",app.getUid());
			params.addBodyParameter("Author", app.getUname());
			params.addBodyParameter("Addutype", app.getUserflag()+"");
			params.addBodyParameter("ClassID", app.getClassid());
			params.addBodyParameter("ComID", app.getComid());
			params.addBodyParameter("Addip", "");
			// Sends the company id and the password joined by a vertical bar.
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
			HttpUtils utils =new HttpUtils();
			// The request is asynchronous, so sendnewSpeech returns before either callback runs.
			utils.send(HttpRequest.HttpMethod.POST, AddBBS, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					Toast.makeText(getApplicationContext(), "发布主题成功", Toast.LENGTH_SHORT).show();
					// The caller sees result code 1 only after a successful post.
					setResult(1);   //返回结果给上个activity
					stopActivity();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "发表失败，请检查网络", Toast.LENGTH_SHORT).show();
					
				}
			});
		}
		else{
			// The title is checked first, so when both fields are empty only the title message
			// shows and the title takes focus.
			if(TextUtils.isEmpty(title.getText())){
				Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
				title.requestFocus();
			}
			else{
				Toast.makeText(getApplicationContext(), "内容并不能为空", Toast.LENGTH_SHORT).show();
				content.requestFocus();
			}
			
		}
	}

	// 停止当前活动
	private void stopActivity() {
		this.finish();
		// Called right after finish so this slide pair is used as the closing animation.
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity() ;
		}
		// The back key is still passed on to the default handling after the screen has been
		// finished.
		return super.onKeyDown(keyCode, event);
	}

}
