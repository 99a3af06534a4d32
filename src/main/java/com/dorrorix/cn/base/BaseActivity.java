package com.dorrorix.cn.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: onCreate hands on to the screen's onCreateView, which sets its layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, so the screen can set its layout and look up its views
		// here.
		onCreateView();
	}

	public abstract void onCreateView();
}
