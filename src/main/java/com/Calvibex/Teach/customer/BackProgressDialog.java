/*
 * A progress dialog whose back key both dismisses the dialog and finishes an attached activity
 * with a slide-out transition.
 */
package com.Calvibex.Teach.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.Calvibex.Teach.R;

public class BackProgressDialog extends ProgressDialog {
	private Activity mActivity;
	private Context mContext;

	public BackProgressDialog(Context context) {
		super(context);
		mContext = context;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onBackPressed() {
		this.dismiss();
		// setActivity must be called before the user can press back, since mActivity is used here
		// without a null check.
		this.mActivity.finish();
		mActivity.overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
}
