/*
 * Robolectric tests that drive FragmentTabAdapter through a real ViewPager inside a started
 * Activity, with three PageFragment tabs. setUp gives the pager a generated id and a parent,
 * registers the fragments with their titles and attaches the adapter. It then calls layout, which
 * drains the main looper so pending fragment transactions commit, and measures and lays out the
 * pager at 480 by 800 pixels. Tests switch pages with setCurrentItem without animation and call
 * layout again before checking. shown tells whether a fragment's view is currently a child of the
 * pager.
 */
package com.calvizo.launcher.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabAdapterTest {

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each page needs some view that the pager can hold as a child, and a plain TextView
            // is enough.
            return new TextView(inflater.getContext());
        }
    }

    private ViewPager pager;
    private FragmentTabAdapter adapter;
    /**
     * Array index equals tab position, so pages[i] is the fragment the adapter serves at position
     * i.
     */
    private final Fragment[] pages = {new PageFragment(), new PageFragment(), new PageFragment()};

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPager(activity);
        // The pager needs an id before the adapter adds fragments to it; the id also becomes part
        // of the fragment tag checked in the second test.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        adapter = new FragmentTabAdapter(activity.getFragmentManager());
        adapter.addFragment(pages[0], "Pictures");
        adapter.addFragment(pages[1], "Videos");
        adapter.addFragment(pages[2], "Other");
        pager.setAdapter(adapter);
        layout();
    }

    private void layout() {
        // Fragment commits are posted, so idling the looper first makes the added or detached
        // fragments real before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
    }

    private boolean shown(Fragment fragment) {
        // All four conditions are required, so a detached fragment or one whose view sits outside
        // the pager does not count as shown.
        return fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null
                && fragment.getView().getParent() == pager;
    }

    /** The tabs show their fragments; the current one is the user-visible one, and a switch moves it. */
    @Test
    public void showsAndSwitchesTabs() {
        assertEquals(3, adapter.getCount());
        assertEquals("Videos", adapter.getPageTitle(1));
        // With ViewPager's default offscreen limit of one page, position 0 keeps pages 0 and 1 in
        // the pager.
        assertTrue(shown(pages[0]));
        assertTrue(shown(pages[1]));
        assertTrue(pages[0].getUserVisibleHint());
        assertFalse(pages[1].getUserVisibleHint());

        pager.setCurrentItem(1, false);
        layout();

        // At position 1 the reach covers pages 0 to 2, so page 2 has now been added.
        assertTrue(shown(pages[2]));
        assertTrue(pages[1].getUserVisibleHint());
        assertFalse(pages[0].getUserVisibleHint());
    }

    /** A page out of reach is detached, not removed, and the same instance comes back when it is needed again. */
    @Test
    public void pagesOutOfReachAreDetachedAndReattached() {
        pager.setCurrentItem(2, false);
        layout();
        // At position 2, page 0 is two positions away, beyond the one-page reach.
        assertTrue(pages[0].isDetached());
        // The tag is built from the pager id and the position, for example
        // "android:switcher:<id>:0".
        assertSame(pages[0], pages[0].getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0"));

        pager.setCurrentItem(0, false);
        layout();
        assertTrue(shown(pages[0]));
        assertTrue(pages[0].getUserVisibleHint());
    }
}
