/*
 * Shows a list of videos, grouped and expanded, through VaultMediaAdapter. setData may arrive
 * before or after the view exists: if before, onActivityCreated binds the stored list; if after,
 * bindAdapter runs at once when an activity is attached. The first bind creates the adapter and
 * registers the host, which must be a LauncherMediaActivity, as selection listener. Later binds
 * reuse the same adapter with the new list and preselected ids. Edit mode and selection queries
 * pass straight through to the adapter.
 */
package com.calvizo.launcher.vault;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.media.LauncherMediaActivity;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.VideoBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VaultVideoFragment extends Fragment implements SelectionProvider {

    private ExpandableListView expandList;
    private boolean hidden = false;
    private VaultMediaAdapter adapter;
    private List<VideoBean> videos;
    private VaultController controller;
    private List<Integer> selectedIds;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebuilt on every attach, with this fragment as the provider.
        controller = new VaultController(getActivity(), asProvider());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_layout, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandList = (ExpandableListView) view.findViewById(R.id.expandlist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers data that arrived through setData before the view existed.
        if (videos != null) {
            bindAdapter(videos);
        }
    }

    private void bindAdapter(List<VideoBean> videos) {
        // Without an activity nothing is bound; the list stays in videos for onActivityCreated.
        if (getActivity() != null) {
            if (adapter == null) {
                adapter = new VaultMediaAdapter(getActivity(), videos);
                adapter.setSelectedIds(this.selectedIds);
                // Removes the default group indicator; the adapter draws its own arrow in each
                // header.
                expandList.setGroupIndicator(null);
                expandList.setAdapter(adapter);
                // Casts the host, so it must be a LauncherMediaActivity.
                setActivity((LauncherMediaActivity) this.getActivity());
            } else {
                adapter.setSelectedIds(this.selectedIds);
                // Raw cast, because the adapter takes List<MediaBean> while this holds
                // List<VideoBean>.
                adapter.setMediaList((List) videos);
                adapter.notifyDataSetChanged();
            }
            // Expands every group after each bind, including groups added by a new list.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandList.expandGroup(i);
            }
        }
    }

    public void setData(List<VideoBean> videos,List<Integer> selectedIds) {
        if (videos != null) {
            // Works on a copy, dropping items whose target file no longer exists. The caller's
            // list is the cache's own and is saved again after a delete or an export, so it is
            // left as it is.
            videos = new ArrayList<>(videos);
            List<VideoBean> deleteVideos = new ArrayList<>();
            deleteVideos.addAll(videos);
            // Iterates a second copy so removing from videos does not throw
            // ConcurrentModificationException.
            for (VideoBean deleteVideo : deleteVideos) {
                if (!deleteVideo.getTarget().exists()) {
                    videos.remove(deleteVideo);
                }
            }
            this.videos = videos;
            this.selectedIds = selectedIds;
            bindAdapter(this.videos);
        }
    }

    public SelectionProvider asProvider() {
        return this;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    public void setEditMode(boolean editMode){
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires the adapter to exist; called only from the first bind.
     */
    public void setActivity(LauncherMediaActivity activity) {
        adapter.setSelectionListener(activity);
    }

    /**
     * Requires a bound adapter; before the first bind, adapter is null.
     */
    public ArrayList<MediaBean> getSelectedMedia() {
        return adapter.getSelectedMedia();
    }

    public LinkedList getSelectedGroups() {
        return adapter.getSelectedGroups();
    }
}
