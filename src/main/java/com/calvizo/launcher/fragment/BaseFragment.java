package com.calvizo.launcher.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.launcher.activity.BaseFragmentActivity;

/**
 * Base of the screens hosted by a BaseFragmentActivity. onCreateView inflates getLayoutId() into
 * rootView, then runs findViews() and initViews(). activity and host are the same hosting
 * activity, set in onAttach before the subclass code runs.
 */
public abstract class BaseFragment extends Fragment {

	protected final String TAG = getClass().getSimpleName();

	protected View rootView;

	protected BaseFragmentActivity activity;

	protected BaseFragmentActivity host;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseFragmentActivity, or this cast throws.
		activity = (BaseFragmentActivity) context;
		host = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		findViews();
		initViews();
		return rootView;
	}

	/**
	 * The layout inflated into rootView; by default the one getLayoutResId names.
	 */
	protected int getLayoutId() {
		return getLayoutResId();
	}

	protected int getLayoutResId() {
		return 0;
	}

	protected void findViews() {
	}

	protected void initViews() {
	}

	public Context getAppContext() {
		return activity.getApplicationContext();
	}

	public Resources getAppResources() {
		return getAppContext().getResources();
	}
}
