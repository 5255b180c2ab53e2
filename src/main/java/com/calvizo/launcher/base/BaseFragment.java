package com.calvizo.launcher.base;

/**
 * The settings screens' name for the launcher's fragment base; everything is in
 * com.calvizo.launcher.fragment.BaseFragment.
 */
public abstract class BaseFragment extends com.calvizo.launcher.fragment.BaseFragment {
}
