/*
 * Fixes the onCreate order for subclasses: set the content view from getLayoutId, then call
 * registerDestroyReceiver, setupAdapter and bindListeners, each supplied by the subclass.
 */
package com.calvizo.launcher.activity;

import android.os.Bundle;

import com.calvizo.framework.activity.BaseActivity;

public abstract class SingleLayoutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		registerDestroyReceiver();

		setupAdapter();

		bindListeners();
	}

	protected abstract int getLayoutId();

	protected abstract void registerDestroyReceiver();

	protected abstract void setupAdapter();

	protected abstract void bindListeners();
}
