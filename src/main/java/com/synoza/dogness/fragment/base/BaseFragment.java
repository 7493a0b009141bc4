package com.synoza.dogness.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.tsz.afinal.FinalActivity;

/**
 * Base of the app's fragments: the subclass builds its view in onCreateView(), the @ViewInject
 * fields are injected into it, then initData() runs. onVisible()/onInvisible() follow the
 * user-visible hint that the pager gives, once the view exists (a child is visible only while its
 * parent fragment is; the parent refreshes its shown child itself).
 */
public abstract class BaseFragment extends Fragment {

	private boolean isPrepared;

	protected abstract View onCreateView();

	protected abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = onCreateView();
		FinalActivity.initInjectedView(this, view);
		initData();
		isPrepared = true;
		if (getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())) {
			onVisible();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isPrepared = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isPrepared) {
			return;
		}
		if (isVisibleToUser && (getParentFragment() == null || getParentFragment().getUserVisibleHint())) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	protected void onVisible() {
	}

	protected void onInvisible() {
	}
}
