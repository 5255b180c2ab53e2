/*
 * Inflates a layout once, stores itself as the root view's tag and caches child lookups by id, so
 * a reused view skips repeated findViewById calls. Most setters return the holder so calls can be
 * chained.
 */
package com.calvizo.launcher.account.view2;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {

    private View rootView;
    private SparseArray<View> views;

    private ViewHolder(Context ctx, int layoutId, int parentId) {
        rootView = View.inflate(ctx, layoutId, null);
        rootView.setTag(this);
        views = new SparseArray<View>();
    }

    /**
     * A null view creates a new holder. Otherwise the view must be a root created by this class,
     * because its tag is cast back to ViewHolder.
     */
    public static ViewHolder obtain(Context ctx, View view, int layoutId, int parentId) {
        if (view == null) {
            return new ViewHolder(ctx, layoutId, parentId);
        } else {
            return (ViewHolder) view.getTag();
        }
    }

    public <T extends View> T findView(int id) {
        View v = views.get(id);
        // A found view is cached by id. The cast to T is unchecked, so a wrong type only fails
        // where the caller assigns the result.
        if (v == null) {
            v = rootView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    public View getRootView() {
        return rootView;
    }

    public ViewHolder setViewText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public ViewHolder setViewOnClickListener(int id, View.OnClickListener l) {
        View v = findView(id);
        v.setOnClickListener(l);
        return this;
    }

    public ViewHolder setViewTag(int id, Object tag) {
        View v = findView(id);
        v.setTag(tag);
        return this;
    }

    public void setViewVisibility(int id, int visibility) {
        View v = findView(id);
        v.setVisibility(visibility);
    }

}
