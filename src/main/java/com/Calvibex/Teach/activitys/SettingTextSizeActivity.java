/*
 * Lets the user pick a chat text size from three radio buttons and stores the pick as an int under
 * "textsize" in the "chatSetting" preferences. On start it reads the saved size and checks the
 * matching button. Each later change writes at once. Leaving through the back key or back(View)
 * hands a size label to the caller as the activity result.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.Calvibex.Teach.R;

public class SettingTextSizeActivity extends Activity {
	private RadioGroup group;
	private RadioButton TextSizeSmale;
	private RadioButton textSizeNormal;
	private RadioButton textSizeBig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_setings_textsize);
		group = (RadioGroup) findViewById(R.id.setting_group);
		textSizeBig = (RadioButton) findViewById(R.id.textsizeBig);
		textSizeNormal = (RadioButton) findViewById(R.id.textsizenormal);
		TextSizeSmale = (RadioButton) findViewById(R.id.textsizelittle);
		//用于第一次进入时根据存在字体显示不同的选中的button
		SharedPreferences preferences = getSharedPreferences("chatSetting",
				Context.MODE_PRIVATE);
		// Defaults to 16 when nothing is saved. Any value other than 12, 16 or 20 hits the default
		// case and leaves no button checked.
		int textSize = preferences.getInt("textsize", 16);
		switch (textSize) {
		case 12:
			TextSizeSmale.setChecked(true);
			break;
		case 16:
			textSizeNormal.setChecked(true);
			break;
		case 20:
			textSizeBig.setChecked(true);
			break;
		default:
			break;
		}
		// The listener is attached after the initial setChecked, so restoring the saved size does
		// not write it back.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Uses the same 12/16/20 values that onCreate matches on, so a saved choice is
				// restored on the next visit.
				switch (checkedId) {
				case R.id.textsizelittle:
					writePreaference(12);
					break;
				case R.id.textsizenormal:
					writePreaference(16);
					break;
				case R.id.textsizeBig:
					writePreaference(20);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void writePreaference(int textsize) {
		SharedPreferences preferences = getSharedPreferences("chatSetting",
				Context.MODE_APPEND);
		Editor edit = preferences.edit();
		edit.putInt("textsize", textsize);
		// commit writes synchronously and returns only after the value is stored.
		edit.commit();
	}
	public void back(View v){
		stopActivity();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through stopActivity, so the result is set before the key is passed
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 关闭界面，向前一个界面返回值
	 */
	private void stopActivity() {
		// The label is put on the intent that started this activity, and that same object is
		// returned as data. With no button checked, no "size" extra is added.
		Intent data = getIntent();
		if(textSizeBig.isChecked()){
			getIntent().putExtra("size", "大");
		}else if(textSizeNormal.isChecked()){
			getIntent().putExtra("size", "中");
		}else if(TextSizeSmale.isChecked()){
			getIntent().putExtra("size", "小");
		}
		setResult(RESULT_OK,data);
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
}
