/*
 * Pager adapter over a list of fragments owned by the caller: page i is fragments.get(i) and the
 * page count is the list size. The list reference is kept as given, so it must not be null.
 */
package com.Calvibex.Teach.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的页面适配器：每页一个Fragment。
 */
public class MAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
