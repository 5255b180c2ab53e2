/*
 * The middle section of the top bar. It inflates a layout with a title container, a title text
 * view and a search input field. Taps on the search field pass through a listener field that is
 * read at click time. Editor actions, such as the keyboard's action key, go straight to a listener
 * installed on the `EditText` itself. The other methods read or change the title's and the search
 * field's text, hint, colour and visibility. Callers usually show either the title or the search
 * field, toggling each one independently.
 */
package com.calvizo.launcher.widget.view.topbarview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class TopBarMiddleView extends FrameLayout {

    private LinearLayout titleContainer;
    private TextView titleView;
    private EditText searchInput;

    private View.OnClickListener searchClickListener;
    private View.OnClickListener gifImageClickListener;

    public TopBarMiddleView(Context context) {
        super(context);
        initView(context);
    }

    public TopBarMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopBarMiddleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public TopBarMiddleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // The layout must be attached before the `findViewById` lookups; the ids must name views
        // of the cast types, or the cast throws `ClassCastException`.
        inflate(context, R.layout.topbar_middle_view, this);
        titleContainer = (LinearLayout) findViewById(R.id.ll_topbar_title);
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        searchInput = (EditText) findViewById(R.id.et_topbar_searchInput);
        bindClickListeners();
    }

    private void bindClickListeners() {
        // The wrapper calls whatever `searchClickListener` holds when the tap happens; if it is
        // still null, the tap does nothing here.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchClickListener != null) {
                    searchClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Hides or shows the container and the title together, so showing it also undoes any separate
     * change to the title view's visibility.
     */
    public void setTopBarTitleVisible(boolean visible) {
        if (visible) {
            titleContainer.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        } else {
            titleContainer.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
    }

    public void setSearchVisible(boolean visible) {
        if (visible) {
            searchInput.setVisibility(VISIBLE);
        } else {
            searchInput.setVisibility(GONE);
        }
    }

    /**
     * Converts the current text, which may be styled, to a plain `String`.
     */
    public String getTopBarTitle() {
        return titleView.getText().toString();
    }

    public void setTopBarTitle(String title) {
        titleView.setText(title);
    }

    public void setTopBarTitle(int resourceId) {
        titleView.setText(resourceId);
    }

    public void setTopBarTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSearchText(String text) {
        searchInput.setText(text);
    }

    public void setSearchText(int resId) {
        searchInput.setText(resId);
    }

    /**
     * `hint` is a string resource id, not the hint text itself.
     */
    public void setSearchHint(int hint) {
        searchInput.setHint(hint);
    }

    public String getSearchText() {
        return searchInput.getText().toString();
    }

    /**
     * Gives callers direct access for things the wrappers do not cover, such as focus or text
     * watchers.
     */
    public EditText getSearchView() {
        return searchInput;
    }

    public void setOnGifImageViewClickListener(View.OnClickListener listener) {
        gifImageClickListener = listener;
    }

    public void setOnSearchEditTextClickListener(View.OnClickListener listener) {
        searchClickListener = listener;
    }

    /**
     * Installs the listener directly on the search field, replacing any earlier one; its return
     * value decides whether the action counts as handled.
     */
    public void setOnEditActionListener(TextView.OnEditorActionListener listener) {
        searchInput.setOnEditorActionListener(listener);
    }
}
