/*
 * Supplies the two message box pages to a ViewPager: position 0 is the operation record page
 * created with box type 2, and position 1 is the notification page with type 1. titles, types and
 * fragments are indexed by the same position, and getCount matches their length.
 */
package com.calvizo.launcher.ui.message;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvizo.launcher.R;

import java.lang.ref.WeakReference;

public class MessageBoxPagerAdapter extends FragmentPagerAdapter {
    private final CharSequence[] titles;
    private final int[] types;
    /**
     * Weak references let a page fragment be collected; getItem builds a fresh one when the slot
     * is empty or cleared.
     */
    @SuppressWarnings("unchecked")
    private final WeakReference<Fragment>[] fragments;

    @SuppressWarnings("unchecked")
    public MessageBoxPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        titles = new CharSequence[]{
                context.getString(R.string.operation_record),
                context.getString(R.string.notification)};
        types = new int[]{
                2,
                1
        };
        fragments = new WeakReference[2];

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(final int position) {
        if (fragments[position] == null || fragments[position].get() == null) {
            if (position == 0) {
                fragments[position] = new WeakReference<Fragment>(
                        new OperationRecordPagerFragment().setType(types[position]));
            } else if (position == 1) {
                fragments[position] = new WeakReference<Fragment>(
                        new NotificationFragment().setType(types[position]));
            }
        }
        return fragments[position].get();
    }

    @Override
    public int getCount() {
        // Fixed at two to match the arrays.
        return 2;
    }
}
