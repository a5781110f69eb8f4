/*
 * Serves a ViewPager's pages from a fixed list of Fragment instances. Page n is the nth entry of
 * that list.
 */
package com.mc.xianyun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面为给定的 Fragment 列表
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	List<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the existing instance from the list instead of creating a new one. The position
		// must be below getCount.
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

}
