package com.calvizo.launcher.fragment.vault;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.media.LauncherMediaActivity;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.vault.SelectionProvider;
import com.calvizo.launcher.vault.VaultMediaAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The vault's picture tab: the vault pictures grouped by source folder, three to a row.
 */
public class VaultPictureFragment extends Fragment implements SelectionProvider {

    private ExpandableListView expandList;
    private VaultMediaAdapter adapter;
    private List<PictureBean> pictures;
    private List<Integer> selectedIds;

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
        // Data set before the view exists is bound here, once the list view is found.
        if (pictures != null) {
            bindAdapter(pictures);
        }
    }

    /**
     * The first call creates the adapter; later calls reuse it and rebuild the groups. Every group
     * is expanded after each bind.
     */
    private void bindAdapter(List<PictureBean> pictures) {
        if (getActivity() != null && expandList != null) {
            if (adapter == null) {
                adapter = new VaultMediaAdapter(getActivity(), pictures);
                adapter.setSelectedIds(this.selectedIds);
                expandList.setGroupIndicator(null);
                expandList.setAdapter(adapter);
                adapter.setSelectionListener((LauncherMediaActivity) getActivity());
            } else {
                adapter.setSelectedIds(this.selectedIds);
                adapter.setMediaList((List) pictures);
                adapter.notifyDataSetChanged();
            }
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandList.expandGroup(i);
            }
        }
    }

    /**
     * Shows the pictures whose vault file exists. The caller's list is left as it is, since it is
     * the cache's own list and is saved again after a delete or an export.
     */
    public void setData(List<PictureBean> pictures, List<Integer> selectedIds) {
        if (pictures != null) {
            List<PictureBean> shown = new ArrayList<>();
            for (PictureBean picture : pictures) {
                if (picture.getTarget().exists()) {
                    shown.add(picture);
                }
            }
            this.pictures = shown;
            this.selectedIds = selectedIds;
            bindAdapter(this.pictures);
        }
    }

    /**
     * True while the picture tab is the pager's current page; the tab adapter gives the current
     * page the user-visible hint. Before the tabs are set up the pictures count as current.
     */
    public boolean isActive() {
        return getUserVisibleHint();
    }

    /**
     * Does nothing until data has been bound.
     */
    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the adapter, which exists only after bindAdapter ran with an attached activity.
     */
    @Override
    public ArrayList<MediaBean> getSelectedMedia() {
        return adapter.getSelectedMedia();
    }

    @Override
    public LinkedList getSelectedGroups() {
        return adapter.getSelectedGroups();
    }
}
