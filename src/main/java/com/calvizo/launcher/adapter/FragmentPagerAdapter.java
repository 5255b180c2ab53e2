/*
 * Pager adapter for framework fragments that keeps each page's fragment in the FragmentManager and
 * finds it again by a tag built from the container id and the item id. instantiateItem and
 * destroyItem only queue attach, add and detach steps on one shared transaction, and finishUpdate
 * commits that transaction and runs it at once. setPrimaryItem moves menu visibility and the
 * user-visible hint to the current page. Subclasses supply pages through getItem.
 */
package com.calvizo.launcher.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private Fragment currentFragment = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }

        long itemId = this.getItemId(position);
        String name = makeTag(container.getId(), itemId);
        // A fragment left over from an earlier detach is reattached instead of being built again
        // by getItem.
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            this.transaction.attach(fragment);
        } else {
            fragment = this.getItem(position);
            this.transaction.add(container.getId(), fragment, makeTag(container.getId(), itemId));
        }

        // Pages that are not current start with their menus hidden and the hint off;
        // setPrimaryItem turns both on for the current page.
        if (fragment != this.currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }
        // Detach, not remove: the view goes away, but the fragment stays in the manager under its
        // tag for reuse.
        this.transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != this.currentFragment) {
            if (this.currentFragment != null) {
                this.currentFragment.setMenuVisibility(false);
                this.currentFragment.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.transaction != null) {
            // Allowing state loss lets the commit go through after the activity has saved its
            // state. Executing at once applies the queued steps before the pager goes on.
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            this.fragmentManager.executePendingTransactions();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * The id becomes part of the tag, so an override must give each page a stable, unique id;
     * position 3 in container 42 gets android:switcher:42:3.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public abstract Fragment getItem(int position);

    private static String makeTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
