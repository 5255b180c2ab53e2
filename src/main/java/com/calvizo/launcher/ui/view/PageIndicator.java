/*
 * Shows a row of page markers. All markers stay in the markers list, but only a window of at most
 * maxVisible around the active page is attached as child views. Every change, whether adding,
 * removing or setting the active marker, goes through updateMarkers. It recomputes the window,
 * removes children that fell out of it, inserts children that came into it in list order, and
 * switches each marker between its active and inactive look. The LayoutTransition animates those
 * child additions and removals unless the caller passes animate false.
 */
package com.calvizo.launcher.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout {
    /**
     * Pair of drawable resource ids for a marker's current and default look; the no-argument form
     * uses the standard indicator icons.
     */
    public static class MarkerIcons {
        int currentIcon;
        int defaultIcon;

        public MarkerIcons() {
            currentIcon = R.drawable.ic_pageindicator_current;
            defaultIcon = R.drawable.ic_pageindicator_default;
        }

        public MarkerIcons(int currentIconResId, int defaultIconResId) {
            currentIcon = currentIconResId;
            defaultIcon = defaultIconResId;
        }
    }
    private LayoutInflater inflater;
    /** The list of markers indicating all the pages */
    private ArrayList<PageIndicatorMarker> markers;
    /** The index of the active marker, set through setActiveMarker() */
    private int activeIndex;
    /** The visible range of this indicator {start index (included), end index (excluded)} */
    private int visibleRange[] = new int[2];
    /** The maximum number of markers can be displayed for this container */
    private int maxVisible;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        markers = new ArrayList<>();
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.PageIndicator, defStyle, 0);
        // Maximum visible markers, read from the first styled attribute; 15 when it is unset.
        maxVisible = a.getInteger(0, 15);
        visibleRange[0] = 0;
        visibleRange[1] = 0;

        inflater = LayoutInflater.from(context);

        a.recycle();

        // getLayoutTransition() is null unless a LayoutTransition is set, for example by
        // animateLayoutChanges in XML. This constructor and the enable/disable helpers depend on
        // one being present.
        getLayoutTransition().setDuration(175);
    }

    private void enableTransitions() {
        LayoutTransition transition = getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
    }

    private void disableTransitions() {
        LayoutTransition transition = getLayoutTransition();
        transition.disableTransitionType(LayoutTransition.APPEARING);
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
    }

    public void updateMarkers(int newActiveIndex, boolean animate) {
        // A negative index only logs a stack trace; the clamping below still yields a window
        // starting at 0.
        if(newActiveIndex < 0) {
            new Throwable().printStackTrace();
        }
        int numVisiblePages = Math.min(markers.size(), maxVisible);
        int visibleSurroundingPages = numVisiblePages / 2;
        float halfVisible = (float)numVisiblePages / 2f;

        // The window is centered on the active index and cut at the list end, then its start is
        // recomputed from the end so it always holds numVisiblePages markers. Example: with 20
        // markers, maxVisible 15 and active 18, start is 11, end is min(20, 26) = 20, and start
        // moves back to 5, giving 5..19. With 4 markers and active 3, start is 1, end is 4, and
        // start becomes 0.
        int startIndex = Math.max(0, newActiveIndex - visibleSurroundingPages);
        int endIndex = Math.min(markers.size(), startIndex + maxVisible);
        startIndex = endIndex - Math.min(markers.size(), numVisiblePages);
        int activeIndexInContainer = (endIndex - startIndex) / 2 + startIndex;
        if(endIndex == markers.size()) {
        }
        // True when the window moved. It is passed as the immediate flag of showActive and
        // showInactive, so markers snap when the window shifts and fade when it stays put.
        boolean shouldAnimate = (visibleRange[0] != startIndex) || (visibleRange[1] != endIndex);
        // With animate false, layout transitions are switched off around the child changes and
        // switched back on afterward.
        if(!animate) {
            disableTransitions();
        }
        // 1. delete markers outside the visible range
        for(int i = getChildCount() - 1; i >= 0; i--) {
            // The loop runs backwards so that removing a child does not shift the ones still to
            // visit. A child whose marker was dropped from the list gets index -1, so it is
            // removed as well.
            PageIndicatorMarker marker = (PageIndicatorMarker) getChildAt(i);
            int index = markers.indexOf(marker);
            if(index < startIndex || index >= endIndex) {
                removeView(marker);
            }
        }
        // 2. add markers within the visible range
        for(int i = 0; i < markers.size(); i++) {
            PageIndicatorMarker marker = markers.get(i);
            if(startIndex <= i && i < endIndex) {
                if(indexOfChild(marker) < 0) {
                    // Inserting at i - startIndex keeps the child order equal to the marker order
                    // within the window.
                    addView(marker, i - startIndex);
                }
                if(i == newActiveIndex) {
                    marker.showActive(shouldAnimate);
                } else {
                    marker.showInactive(shouldAnimate);
                }

            } else {
                // these makers has been removed
                marker.showInactive(true);
            }
        }
        if(!animate) {
            enableTransitions();
        }

        // Remembered so the next call can tell whether the window moved.
        visibleRange[0] = startIndex;
        visibleRange[1] = endIndex;
    }

    public void addMarker(int index, MarkerIcons markerIcons, boolean animate) {
        // The index is clamped to 0..size, so Integer.MAX_VALUE appends. The marker is inflated
        // with this view as parent for its layout params but is not attached; updateMarkers adds
        // it only if it falls inside the window.
        index = Math.max(0, Math.min(index, markers.size()));
        PageIndicatorMarker marker = (PageIndicatorMarker) inflater.inflate(R.layout.page_indicator_marker, this, false);
        marker.setDrawables(markerIcons.currentIcon, markerIcons.defaultIcon);
        markers.add(index, marker);
        updateMarkers(activeIndex, animate);
    }

    public void addMarkers(ArrayList<MarkerIcons> markerIconsList, boolean animate) {
        for(int i = 0; i < markerIconsList.size(); i++) {
            addMarker(Integer.MAX_VALUE, markerIconsList.get(i), animate);
        }
    }

    /**
     * Changes a marker's icons in place without touching the window. The index is not clamped, so
     * an out-of-range index throws from ArrayList.get.
     */
    public void bindMarker(int index, MarkerIcons markerIcons) {
        PageIndicatorMarker marker = markers.get(index);
        marker.setDrawables(markerIcons.currentIcon, markerIcons.defaultIcon);
    }

    /**
     * Does nothing when the list is empty; otherwise the index is clamped to the last valid one.
     */
    public void removeMarker(int index, boolean animate) {
        if(markers.size() > 0) {
            index = Math.max(0, Math.min(markers.size() - 1, index));
            markers.remove(index);
            updateMarkers(activeIndex, animate);
        }
    }

    public void removeAllMarkers(boolean animate) {
        // Removes markers from the end one at a time, running updateMarkers after each removal.
        while(markers.size() > 0) {
            removeMarker(Integer.MAX_VALUE, animate);
        }
    }

    /**
     * Always updates with animate false, so changing the active page never runs layout
     * transitions.
     */
    public void setActiveMarker(int index) {
        activeIndex = index;
        updateMarkers(activeIndex, false);
    }
}
