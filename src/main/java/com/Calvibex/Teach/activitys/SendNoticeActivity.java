/*
 * Lets the user write a notice title and body, choose recipients in SendNoticeTypeActivity, and
 * then post the notice over HTTP. onCreate reads the stored "exit" value, builds the views and the
 * progress dialog, limits field lengths, sends an exit message through the shared socket manager
 * on a new thread, and clears the check flags on the class list. send opens the recipient picker
 * for a result. onActivityResult shows the dialog and calls sendSingleNotice. That method's HTTP
 * callback posts a code to handler, which dismisses the dialog, sets this activity's result and
 * finishes.
 */
package com.Calvibex.Teach.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.socket.SocketThreadManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送通知界面
 */
public class SendNoticeActivity extends BaseActivity{

	private EditText title,content;
	private String number;
	private SharedPreferences preferences;
	private CalviBexApp app;
	private Dialog dialog;
	private TextView text;
	private List<MultipleClassEntry> classes;
	/**
	 * Message codes for handler: SendFail on HTTP failure, SendSuccess when the reply flag is "1",
	 * and SendResult when it is "0". Each code also decides the result code returned to the
	 * caller.
	 */
	private static final int SendFail = 0;
	private static final int SendSuccess = 1;
	private static final int SendResult = 2;
	
	/**
	 * Every case acts only while the dialog is showing, so a message arriving after the user has
	 * dismissed it with back is ignored. The same handler is also passed to the socket manager.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SendFail://网络异常
				if(dialog.isShowing()){
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case SendSuccess://成功
				if(dialog.isShowing()){
					dialog.dismiss();
					// Result 2 reports an accepted notice to the caller; result 1 below is used
					// when the server flag is "0".
					SendNoticeActivity.this.setResult(2);
					finish();
				}
				break;
			case SendResult://失败
				if(dialog.isShowing()){
					dialog.dismiss();
					SendNoticeActivity.this.setResult(1);
					finish();
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice_sendnotice);
		preferences=this.getSharedPreferences("Exit", Context.MODE_PRIVATE);
		// "123" is used when nothing is stored under "exit"; the value is appended to the socket
		// exit message below.
		number=preferences.getString("exit", "123");
		initView();
		setTextWatcher();
		this.titleView.setText("发送通知");
		
		/**
		 * 全局退出
		 */
		new Thread(){
			public void run() {
				// The message is built from the app's uid, name and company id plus the stored
				// number, and sent as bytes from this new thread rather than from the main thread.
				String senExit="sid:"+app.getUid()+"sn:"+app.getUname()+"rid:"+110+"rn:"+"服务器"+"c:"+"ex^ittoken:"
						+ "type:"+"exit|"+number+"comid:"+app.getComid();
				SocketThreadManager.sharedInstance().sendMsg(senExit.getBytes(), handler);
			};
		}.start();
		
		//clear models
		if(classes != null && classes.size()>0) {
			for (MultipleClassEntry classEntry : classes)
			{
				classEntry.setIsCheck(false);
				for(Classmate classmate:classEntry.getClassbaby())
				{
					classmate.setIsCheck(false);
				}
			}
		}
	}

	/**
	 * 限制标题和内容的输入长度
	 */
	private void setTextWatcher() {
		title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts the title back to 50 characters: pasting 60 deletes positions 50 to 59 and
				// shows a toast. setTextKeepState refreshes the text while keeping the cursor
				// state.
				if(title.getText().length()>50)
				{
					title.getText().delete(50,title.getText().length());
					title.setTextKeepState(title.getText());
					Toast.makeText(getApplicationContext(), "标题过长", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

        content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// Same rule for the body at 1000 characters.
					if(content.getText().length()>1000)
					{
						content.getText().delete(1000, content.getText().length());
						content.setTextKeepState(content.getText());
						Toast.makeText(getApplicationContext(), "内容过多", Toast.LENGTH_SHORT).show();
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {
		// Both app and classes must be set here, because onCreate uses them after initView
		// returns.
		app=(CalviBexApp) getApplication();
		classes=((CalviBexApp)getApplication()).getClasses();
		if(classes == null){
			classes = new ArrayList<MultipleClassEntry>();
		}
		title=(EditText) findViewById(R.id.sendnotice_title);
		content=(EditText) findViewById(R.id.sendnotice_content);
		// The dialog must exist before onActivityResult can show it.
		initdialog();
		super.initView();
	}

	@Override
	public void send(View v) {
		// A body of only spaces counts as empty and keeps the user on this screen; an empty title
		// is allowed.
		if(TextUtils.isEmpty(content.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
		}
		if(!TextUtils.isEmpty(content.getText().toString().trim())){
			// Request code 1 is not checked on return; onActivityResult looks only at resultCode.
			startActivityForResult(new Intent(SendNoticeActivity.this, SendNoticeTypeActivity.class), 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//resultCode为0表示用户取消通知发送
		if (resultCode != 0) {
			// The picker returns code 2 with the idList and sendTime extras. The dialog is shown
			// before the request so that the handler's isShowing checks pass.
			dialog.show();
			sendSingleNotice(data.getStringExtra("idList"), data.getStringExtra("sendTime"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initdialog(){
		dialog=new Dialog(SendNoticeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v=View.inflate(SendNoticeActivity.this, R.layout.customerdialog_progress, null);
		text=(TextView) v.findViewById(R.id.progressdialog_text);
		dialog.setContentView(v);
		dialog.setCancelable(true);// 设置按钮是否可以按返回键取消,false则不可以取消
		dialog.setCanceledOnTouchOutside(false);// 设置触摸dialog外部不消失"true"触摸消失
		text.setText("通知发送中。。。");
	}
	
	/**
	 * 点对点发送通知
	 */
	private void sendSingleNotice(String idList, String sendTime){
		//老师标题|老师通知
		String newContent = title.getText().toString().trim()+"|["+app.getComName()+"]"+content.getText().toString().trim();
		// Example for scontent: title "Trip", company "Sun" and body "Bring water" give
		// "Trip|[Sun]Bring water".
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", idList);
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("sname", app.getUname());
		params.addBodyParameter("scontent", newContent);
		params.addBodyParameter("sendtime", sendTime);
		params.addBodyParameter("type", "notice");
		// synnum joins the company id and the password with "|".
		params.addBodyParameter("synnum",app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.example/Service.asmx/InsertLms_Notice", 
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Any request failure ends in SendFail, which dismisses the dialog and
						// shows a toast but leaves the screen open.
						handler.sendEmptyMessage(SendFail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						//截取返回结果中第二个标签内的值
						String substring = result.substring(result.indexOf(">", result.indexOf(">")+1)+1);
						String flag = substring.substring(0, substring.indexOf("<"));
						// A flag other than "1" or "0" posts nothing, so the dialog stays up until
						// the user cancels it with back.
						if(flag.equals("1")){
							//发送成功
							handler.sendEmptyMessage(SendSuccess);
						}else if(flag.equals("0")){
							handler.sendEmptyMessage(SendResult);
						}
					}
				});
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
