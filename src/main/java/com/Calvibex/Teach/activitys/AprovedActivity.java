/*
 * Lists five TextView entries, and each one opens WorkAproveActivity with an int extra named
 * "type" that tells it which entry was picked. All five share one click handler, which only
 * changes the number it sends.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.R;

public class AprovedActivity extends BaseActivity implements View.OnClickListener{
	private TextView workaprove,myaprove,changeaprove,passaprove,aprovehandle;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aproved);
		
		getActionBar().hide();
		
		workaprove = (TextView) findViewById(R.id.workaprove);
		myaprove = (TextView) findViewById(R.id.myaprove);
		changeaprove = (TextView) findViewById(R.id.changeaprove);
		passaprove = (TextView) findViewById(R.id.passaprove);
		aprovehandle = (TextView) findViewById(R.id.aprovehandle);
		
		workaprove.setOnClickListener(this);
		myaprove.setOnClickListener(this);
		changeaprove.setOnClickListener(this);
		passaprove.setOnClickListener(this);
		aprovehandle.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The Intent is built before the switch, so a click from any other view creates it but
		// starts nothing.
		Intent intent = new Intent(AprovedActivity.this, WorkAproveActivity.class);
		switch(v.getId()){
		// The type values run from 0 to 4, in the same order the entries are bound in onCreate.
		case R.id.workaprove://日常工作审批
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.myaprove://我的审批
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.changeaprove://调休审批
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.passaprove://通过审批
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.aprovehandle://审批交接
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		}
	}
}
