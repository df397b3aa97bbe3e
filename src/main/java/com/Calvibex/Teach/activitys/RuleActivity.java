/*
 * Static rules page: shows the rule layout under the rule title, running the base class's
 * initView() before titleView is used.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.R;

/**
 * 爱心豆规则说明（圈圈和个人主页顶部的“规则”）。
 */
public class RuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		initView();
		titleView.setText(R.string.rule_title);
	}
}
