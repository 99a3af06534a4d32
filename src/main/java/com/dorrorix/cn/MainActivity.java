/*
 * Replaces the window's content with a new Fragment04 on creation; the activity sets no layout of
 * its own.
 */
package com.dorrorix.cn;

import com.dorrorix.cn.base.BaseActivity;
import com.dorrorix.cn.fragment.tag4.Fragment04;

/**
 * The start: shows the tab Fragment04.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void onCreateView() {
		getFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment04()).commit();
	}
}
