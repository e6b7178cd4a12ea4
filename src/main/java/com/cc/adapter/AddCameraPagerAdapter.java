/*
 * Feeds a two-page ViewPager from a fixed fragment array. Its slots begin as new fragments, and
 * instantiateItem replaces each one with the fragment the pager actually uses, so getItem reaches
 * the live pages.
 */
package com.cc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cc.view.fragment.CamFilesFragment;
import com.cc.view.fragment.CamListFragment;

/**
 * The main pager: page 0 the camera list, page 1 the file categories. getItem returns the
 * fragment the pager shows, also when the pager restored it from an earlier instance.
 */
public class AddCameraPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] m_Pages = { new CamListFragment(), new CamFilesFragment() };

	public AddCameraPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return m_Pages[position];
	}

	@Override
	public int getCount() {
		return m_Pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns the fragment the FragmentManager already holds for this position when
		// there is one, and calls getItem only otherwise.
		m_Pages[position] = (Fragment) super.instantiateItem(container, position);
		return m_Pages[position];
	}
}
