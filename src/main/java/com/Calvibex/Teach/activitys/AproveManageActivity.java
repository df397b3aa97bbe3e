/*
 * Shows two AproveManageFragment pages, built with 1 and 2, in a ViewPager, with two buttons
 * serving as its tab strip. Page changes from swipes (onPageSelected) and from onClick all go
 * through setTabSelection, which highlights one button and sets the pager's current item. The
 * adapter reads the activity's list field, so initData must fill that list before setAdapter.
 */
package com.Calvibex.Teach.activitys;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.Calvibex.Teach.R;
import com.Calvibex.Teach.fragments.AproveManageFragment;

import java.util.ArrayList;
import java.util.List;

public class AproveManageActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, ActionBar.TabListener {
	private Button isaprove, unaprove;
	private ViewPager vp;
	private List<Fragment> list;
	private MAdapter newAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aprove_manage);

		// The action bar is hidden; the two buttons in the layout stand in for tabs.
		getActionBar().hide();
		isaprove = (Button) findViewById(R.id.isaprove);
		unaprove = (Button) findViewById(R.id.unaprove);
		vp = (ViewPager) findViewById(R.id.vp);
		initData();
	}

	private void initData() {
		list = new ArrayList<Fragment>();
		// Position 0 holds the fragment built with 1 and position 1 the one built with 2, matching
		// the indexes setTabSelection pairs with isaprove and unaprove.
		list.add(new AproveManageFragment(1));
		list.add(new AproveManageFragment(2));

		newAdapter = new MAdapter(getSupportFragmentManager());
		vp.setAdapter(newAdapter);
		// Every swipe now calls onPageSelected, which keeps the button highlight in step with the
		// page.
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.isaprove:
			setTabSelection(0);
			break;
		case R.id.unaprove:
			setTabSelection(1);
			break;
		case R.id.aprovemanageBack:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * An index other than 0 or 1 changes nothing; setting the item already shown does not fire
	 * onPageSelected again, so this call does not loop.
	 */
	private void setTabSelection(int index) {
		switch (index) {
		case 0:
			// 选中已审批tab，修改按钮为按下状态
			isaprove.setBackgroundResource(R.drawable.chatsetting_check);
			unaprove.setBackgroundResource(R.drawable.chatsetting_normal);
			vp.setCurrentItem(0);
			break;
		case 1:
			// 选中未审批tab，修改按钮为按下状态
			isaprove.setBackgroundResource(R.drawable.chatsetting_normal);
			unaprove.setBackgroundResource(R.drawable.chatsetting_check);
			vp.setCurrentItem(1);
			break;

		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		vp.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		setTabSelection(position);

	}

	private class MAdapter extends FragmentPagerAdapter {

		public MAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 until initData has created the list.
			return list != null ? list.size() : 0;
		}
	}

}
