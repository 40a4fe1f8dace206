/*
 * Whenever a subclass becomes visible, either by resuming while not hidden or by being unhidden,
 * it registers itself as the selected fragment with a host activity that implements
 * BackHandledInterface; any other host is left alone.
 */
package com.ralravia.lingzi.activity;

import android.support.v4.app.Fragment;

/** 显示中的Fragment先处理返回键 */
public abstract class BackHandledFragment extends Fragment {

	protected abstract boolean onBackPressed();

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			select();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			select();
		}
	}

	private void select() {
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}
