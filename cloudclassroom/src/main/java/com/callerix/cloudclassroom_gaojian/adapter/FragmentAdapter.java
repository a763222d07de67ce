/*
 * Serves a fixed list of fragments to a view pager by index. It adds a getItemPosition overload
 * that first pushes enrolment state and the current outline position into a DirectoryFragment or
 * EvaluateFragmentOne.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callerix.cloudclassroom_gaojian.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.EvaluateFragmentOne;

import java.util.List;

/**
 * 课程详情的四个页面；getItemPosition(fragment, ...) 让目录或评价页按参数刷新
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	/**
	 * 目录页：是否已参加、当前章节和小节；评价页：groupPosition 为 -30 时加载下一页评价
	 */
	public int getItemPosition(Fragment fragment, boolean isUserHave, int groupPosition, int childPosition) {
		if (fragment instanceof DirectoryFragment) {
			((DirectoryFragment) fragment).updateDate(isUserHave, groupPosition, childPosition);
		} else if (fragment instanceof EvaluateFragmentOne) {
			((EvaluateFragmentOne) fragment).updateDate(isUserHave, groupPosition, childPosition);
		}
		// The answer comes from the base one-argument getItemPosition; fragments of any other type
		// pass through with no update.
		return getItemPosition(fragment);
	}
}
