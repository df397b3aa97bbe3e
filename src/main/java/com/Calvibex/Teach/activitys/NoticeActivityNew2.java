/*
 * Shows a two-page swipeable screen, a receive box and a send box, switched either by swiping the
 * ViewPager or by tapping the two tab labels above it. Both paths end in setTabSelection, which
 * restyles the tabs and moves the pager, so the tab look always follows the current page. Tapping
 * a tab also shows or hides the history icon, which opens a monthly notice list.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.MAdapter;
import com.Calvibex.Teach.fragments.ReceiveBoxFragment;
import com.Calvibex.Teach.fragments.SendBoxFragment;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivityNew2 extends FragmentActivity implements ViewPager.OnPageChangeListener{
	
	private List<Fragment> list;
	private ViewPager vp;
	private TextView chat;
	private TextView contact;
	private ImageView history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_noticebox);
		vp=(ViewPager) findViewById(R.id.vp);
		chat=(TextView) findViewById(R.id.chat);
		contact=(TextView) findViewById(R.id.contact1);
		history=(ImageView) findViewById(R.id.history);
		// The fragment list must exist before the adapter is built; its order fixes page 0 as the
		// receive box and page 1 as the send box.
		initfragment();
		MAdapter adapter=new MAdapter(getSupportFragmentManager(), list);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		
		chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The history icon is shown only for the first tab and hidden for the second.
				history.setVisibility(View.VISIBLE);
				setTabSelection(0);
			}
		});
		contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				history.setVisibility(View.GONE);
				setTabSelection(1);
			}
		});
	}

	/**
	 * Index 0 highlights chat and shows page 0, index 1 highlights contact and shows page 1; any
	 * other index changes nothing.
	 */
	private void setTabSelection(int index) {
		switch (index) {
		case 0:
			/** 改变Tab按钮状态 **/
			chat.setBackgroundResource(R.drawable.chatwhite);
			chat.setTextColor(getResources().getColor(R.color.newblue));
			contact.setBackgroundResource(R.drawable.contactblue);
			contact.setTextColor(getResources().getColor(R.color.white));
			vp.setCurrentItem(0);
			break;
		case 1:

			chat.setBackgroundResource(R.drawable.chatblue);
			chat.setTextColor(getResources().getColor(R.color.white));
			contact.setBackgroundResource(R.drawable.contactwhite);
			contact.setTextColor(getResources().getColor(R.color.newblue));
			vp.setCurrentItem(1);
			break;
		}
	}
	
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	
	/**
	 * Opens the monthly notice list with noticetype 1, using the slide animations in the reverse
	 * pair from back.
	 */
	public void history(View v){
		Intent intent=new Intent(getApplicationContext(), MonthNoticeActivity.class);
		intent.putExtra("noticetype", 1);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_out, R.anim.base_slide_left_in);
	}
	
	public void initfragment(){
		list=new ArrayList<Fragment>();
		list.add(new ReceiveBoxFragment());
		list.add(new SendBoxFragment());
		
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}


	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			setTabSelection(0);
			break;

		case 1:
			setTabSelection(1);
			break;
		}
	}
}
