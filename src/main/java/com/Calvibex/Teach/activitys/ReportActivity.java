/*
 * Lets the user pick one of four report reasons, then passes the chosen text on to
 * ReportNextActivity. The reason buttons sit in a sliding drawer that opens on create. Picking a
 * reason sets the shared reason and flag fields and moves the selected icon to that button. Half a
 * second later a background thread asks the UI-thread handler to close the drawer. The next-step
 * button only acts once the drawer is closed and a reason has been picked.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.uploadpic.Bimp;

public class ReportActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,SlidingDrawer.OnDrawerOpenListener,SlidingDrawer.OnDrawerCloseListener{

	private RadioButton firstReasonButton, secondReasonButton,
			thirdReasonButton, fourthReasonButton;
	private RadioGroup report_radio;
	/**
	 * Holds the text of the checked reason button and is sent as the "reportreason" extra; it
	 * stays empty until the first selection.
	 */
	private String reportreason = "";
	private Button next_step;
	private SlidingDrawer mSlidingDrawer;
	/**
	 * Set true on the first selection and never reset, so it gates the next step.
	 */
	private Boolean ischeck = false;
	private TextView handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		initViews();
		// Opens the drawer straight away so the reasons are shown first.
		mSlidingDrawer.animateOpen();
	}

	private void initViews() {
		report_radio = (RadioGroup) findViewById(R.id.report_radio);
		handle = (TextView) findViewById(R.id.handle);
		firstReasonButton = (RadioButton) findViewById(R.id.a);
		secondReasonButton = (RadioButton) findViewById(R.id.b);
		thirdReasonButton = (RadioButton) findViewById(R.id.c);
		fourthReasonButton = (RadioButton) findViewById(R.id.d);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(this);
		report_radio.setOnCheckedChangeListener(this);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// Clicks are ignored while the drawer is open, even when a reason is already chosen.
			if (!mSlidingDrawer.isOpened()) {
				if (ischeck) {
					Intent intent = new Intent(ReportActivity.this,
							ReportNextActivity.class);
					intent.putExtra("reportreason", reportreason);
					startActivity(intent);
				} else {
					Toast.makeText(ReportActivity.this, "您还没有选择举报原因", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field of the activity, so it runs messages on the UI thread; only message 1,
	 * which closes the drawer, is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mSlidingDrawer.animateClose();
				break;
			}
		}
	};

	// Waits briefly, then asks the handler to close the drawer on the UI thread
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				// The 500 ms pause keeps the drawer open briefly after a choice before it slides
				// shut.
				Thread.sleep(500);
				Message message= new Message();
				message.what = 1;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A close is only scheduled while the drawer is open, so changing the reason after it has
		// closed starts no thread.
		if (mSlidingDrawer.isOpened()) {
			new Thread(new MyThread()).start();
		}
		ischeck = true;
		// Resetting all four icons first leaves exactly one marked: going from a to c clears every
		// icon, then the switch marks c.
		clearButton();
		Resources res = getResources();
		Drawable btnDrawable = res.getDrawable(R.drawable.selected);
		btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
				btnDrawable.getMinimumHeight());

		switch (checkedId) {

		case R.id.a:
			reportreason = firstReasonButton.getText().toString();
			firstReasonButton.setCompoundDrawables(null, null, btnDrawable,
					null);
			break;
		case R.id.b:
			reportreason = secondReasonButton.getText().toString();
			secondReasonButton
					.setCompoundDrawables(null, null, btnDrawable, null);
			break;
		case R.id.c:
			reportreason = thirdReasonButton.getText().toString();
			thirdReasonButton.setCompoundDrawables(null, null, btnDrawable,
					null);
			break;
		case R.id.d:
			reportreason = fourthReasonButton.getText().toString();
			fourthReasonButton.setCompoundDrawables(null, null, btnDrawable,
					null);
			break;
		default:
			break;
		}
	}

	private void clearButton() {
		Resources res = getResources();
		// One Drawable is shared by all four buttons; setCompoundDrawables needs bounds, so they
		// are set to the drawable's minimum size.
		Drawable btnDrawable = res.getDrawable(R.drawable.unselected);
		btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
				btnDrawable.getMinimumHeight());
		firstReasonButton.setCompoundDrawables(null, null, btnDrawable, null);
		secondReasonButton.setCompoundDrawables(null, null, btnDrawable, null);
		thirdReasonButton.setCompoundDrawables(null, null, btnDrawable, null);
		fourthReasonButton.setCompoundDrawables(null, null, btnDrawable, null);
	}

	@Override
	public void onDrawerClosed() {
		handle.setAlpha(1);
	}

	@Override
	public void onDrawerOpened() {
		// The handle is hidden while the drawer is open and shown again when it closes.
		handle.setAlpha(0);
	}

	@Override
	protected void onDestroy() {
		// Clears Bimp.drr before the activity is destroyed.
		Bimp.drr.clear();
		super.onDestroy();
	}
}
