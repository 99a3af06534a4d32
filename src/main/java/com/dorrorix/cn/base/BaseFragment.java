package com.dorrorix.cn.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's tabs: the fragment's view is the one initViews builds.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater, container and saved state are not used; the tab builds its whole view in
		// initViews.
		return initViews();
	}

	public abstract View initViews();
}
