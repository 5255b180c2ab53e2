/*
 * Lists the gallery items for the import picker and leaves the ticks in the adapter. On activity
 * creation it hides the host's confirm button and loads the list in the background. When the
 * result arrives it builds the adapter in edit mode, expands every folder, marks itself ready and
 * shows the confirm button. getSelectionProvider returns null until that bind, since the selection
 * getters read the adapter.
 */
package com.calvizo.launcher.fragment.vault;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.calvizo.framework.media.MediaManager;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.media.AsyncTaskMode;
import com.calvizo.launcher.activity.media.MediaContainer;
import com.calvizo.launcher.activity.media.MediaSelectActivity;
import com.calvizo.launcher.activity.media.ResultCallback;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.vault.SelectionProvider;
import com.calvizo.launcher.vault.VaultMediaAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The import picker's list: the gallery items not yet in the vault, grouped by folder, each with
 * its checkbox. type 2 lists pictures and 4 lists videos. The host must be MediaSelectActivity.
 */
public class SelectFragment extends Fragment implements SelectionProvider {

    private ExpandableListView expandList;
    private VaultMediaAdapter adapter;
    private int type;
    private boolean ready;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The state the picker is shown again with; 0 starts with nothing selected.
     */
    public void setState(int state) {
        // Other states, or a call before the list is bound, change nothing.
        if (state == 0 && adapter != null) {
            adapter.getSelectedMedia().clear();
            adapter.getSelectedGroups().clear();
            adapter.notifyDataSetChanged();
            ((MediaSelectActivity) getActivity()).reset();
        }
    }

    /**
     * True once the gallery items are listed.
     */
    public boolean isReady() {
        return ready;
    }

    public SelectionProvider getSelectionProvider() {
        // The fragment itself serves as the provider, since it forwards both selection getters to
        // the adapter.
        return adapter != null ? this : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandList = (ExpandableListView) view.findViewById(R.id.expandlist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The confirm button shows only once there is a list to pick from.
        ((MediaSelectActivity) getActivity()).setConfirmVisible(false);
        // The list is bound later, in the callback, so the fragment stays not ready until the load
        // returns.
        loadMedia();
    }

    /**
     * Reads the gallery off the main thread and lists it when it arrives.
     */
    private void loadMedia() {
        // The host must also implement MediaContainer to supply the media store.
        final MediaManager storage = ((MediaContainer) getActivity()).getDataManager();
        AsyncTaskMode.getInstance().executeAsync(null, new Callable<List<? extends MediaBean>>() {
            @Override
            public List<? extends MediaBean> call() throws Exception {
                // Only type 2 reads pictures; any other type, 4 included, reads videos.
                return type == 2 ? storage.getHiddenPictures() : storage.getHiddenVideos();
            }
        }, new ResultCallback<List<? extends MediaBean>>() {
            @Override
            public void onResult(List<? extends MediaBean> result) {
                // A fragment detached while loading, or a failed load, binds nothing, and the
                // confirm button stays hidden.
                if (getActivity() == null || result == null) {
                    return;
                }
                bindAdapter(result);
            }
        });
    }

    private void bindAdapter(List<? extends MediaBean> media) {
        MediaSelectActivity activity = (MediaSelectActivity) getActivity();
        adapter = new VaultMediaAdapter(activity, media);
        // Edit mode makes the adapter show the checkboxes the picker selects with.
        adapter.setEditMode(true);
        adapter.setSelectionActivity(activity);
        expandList.setGroupIndicator(null);
        expandList.setAdapter(adapter);
        // Every folder is expanded, so all items show at once; an empty result gives no groups.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandList.expandGroup(i);
        }
        // Set before the host is told, so that isReady is already true when the host reacts.
        ready = true;
        activity.setConfirmVisible(true);
        // The same reset that setState uses when it clears the selection.
        activity.reset();
    }

    @Override
    public ArrayList<MediaBean> getSelectedMedia() {
        // Throws while the adapter is null; callers go through getSelectionProvider, which returns
        // null until then.
        return adapter.getSelectedMedia();
    }

    @Override
    public LinkedList getSelectedGroups() {
        return adapter.getSelectedGroups();
    }
}
