/*
 * Fragment counterpart of BaseActivity's progress dialog. onCreateView builds a cancelable dialog
 * on the host activity and then returns the superclass's default view. The show, success and
 * dismiss methods work on that dialog just as in BaseActivity, so they need onCreateView to have
 * run first.
 */
package com.Calvibex.Teach;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseFragment extends Fragment
{

	public BaseFragment()
	{
	}

	/**
	 * Passes straight to Fragment.startActivity, with no slide transition as BaseActivity adds.
	 */
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Each onCreateView call replaces mDialog with a new dialog; a subclass that overrides
		// onCreateView without calling super leaves mDialog null, and the later dialog calls then
		// fail.
		initViews();
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	/** Progress Dialog **/
	protected ProgressDialog mDialog;

	private void initViews()
	{
		// Progress Dialog
		mDialog = new ProgressDialog(getActivity(), R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showProgressDialog(int startTextResId)
	{
		try
		{
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e)
		{
		}
	}

	public void showProgressDialog(String startTextResId)
	{
		// Failures while showing or setting the text are swallowed, as in the int overload.
		try
		{
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e)
		{
		}
	}

	public void setProgressDialogSuccess(int successTextResId)
	{

		if (mDialog.isShowing())
		{
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	public void dismissProgressDialog()
	{
		// Guarded so that calling it when nothing is showing does nothing.
		if (mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}
}
