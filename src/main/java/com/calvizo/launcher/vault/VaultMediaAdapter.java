/*
 * Groups media items by the name of each source file's parent folder and feeds them to an
 * ExpandableListView: one header per folder, with child rows of up to three thumbnails each.
 * Selection is kept in selectedMedia (items) and selectedGroups (group positions stored as
 * strings). In edit mode a thumbnail click toggles one item and a header checkbox toggles a whole
 * group. Both paths end in selectionCallback, which rechecks whether the group is fully selected,
 * repaints its header checkbox and forwards the event to the outside listener. Ids passed to
 * setSelectedIds count as selected during binding and before each toggle, until the first
 * selection change clears them. Outside edit mode, a click on a photo opens a preview of all
 * items.
 */
package com.calvizo.launcher.vault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.media.MediaManager;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.media.LauncherMediaActivity;
import com.calvizo.launcher.activity.media.MediaSelectActivity;
import com.calvizo.launcher.activity.media.PhotoPickerPreviewActivity;
import com.calvizo.launcher.adapter.OnMediaSelectedListener;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.VideoBean;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.LogUtils;
import com.calvizo.launcher.util.TimeFormatter;
import com.calvizo.launcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VaultMediaAdapter extends BaseExpandableListAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Folder names indexed by group position; filled in the same loop as groupedMedia, so index i
     * in both refers to the same group.
     */
    private ArrayList<String> groupNames = new ArrayList<String>();
    private Context context;
    /**
     * Group position to its items, with keys 0..n-1 assigned in groupMedia.
     */
    private HashMap<Integer, List<MediaBean>> groupedMedia = new HashMap<Integer, List<MediaBean>>();
    /**
     * Items currently checked; getSelectedMedia hands out this same list, so callers see and share
     * its live contents.
     */
    private ArrayList<MediaBean> selectedMedia = new ArrayList<MediaBean>();
    private boolean editMode;
    private OnMediaSelectedListener selectionListener;
    /**
     * Group positions written as decimal strings, e.g. "2", so contains and remove match by String
     * equality.
     */
    private LinkedList<String> selectedGroups = new LinkedList<>();
    /**
     * Folder name to items; rebuilt from mediaList on each regroup and used to derive positions.
     */
    private HashMap<String, ArrayList<MediaBean>> mediaByGroup = new HashMap<>();
    /**
     * Group position to the header checkbox view currently bound to it, kept so selectionCallback
     * can repaint a header without rebinding it; raw SparseArray, so reads need a cast.
     */
    private SparseArray groupCheckBoxes = new SparseArray();
    /**
     * Shared tail of item and group toggles: syncs the group's header state with selectedMedia,
     * then notifies the outside listener.
     */
    private OnMediaSelectedListener selectionCallback = new OnMediaSelectedListener() {
        @Override
        public void onMediaSelected(int groupPosition, MediaBean mediaBean) {
            List<MediaBean> list = groupedMedia.get(groupPosition);
            ImageView groupBox = (ImageView) groupCheckBoxes.get(groupPosition);
            // Example: group 1 holds A and B, and selectedMedia is {A, B, C}; containsAll is true,
            // so header 1 shows checked and "1" joins selectedGroups. Deselecting B sends it down
            // the else branch instead.
            if (selectedMedia.containsAll(list)) {
                // Null when no header view is currently bound to this position; selectedGroups
                // still records the state for the next getGroupView.
                if (groupBox != null) {
                    groupBox.setImageResource(R.drawable.privatespace_checkbox_select);
                }
                if (!selectedGroups.contains(String.valueOf(groupPosition))) {
                    selectedGroups.add(String.valueOf(groupPosition));
                }
            } else {
                if (groupBox != null) {
                    groupBox.setImageResource(R.drawable.privatespace_checkbox_unselect);
                }
                selectedGroups.remove(String.valueOf(groupPosition));
            }

            if (selectionListener != null) {
                selectionListener.onMediaSelected(groupPosition, mediaBean);
            }

            // Clearing after the first change stops preselected ids from forcing items back to
            // checked when rows rebind. The list cleared is the very object passed to
            // setSelectedIds.
            if(selectedIds != null){
                selectedIds.clear();
            }
        }
    };

    /**
     * Every item, concatenated group by group; passed to the preview and scanned by
     * keepSelectedIds.
     */
    private ArrayList<MediaBean> allMedia = new ArrayList<>();
    private List<? extends MediaBean> mediaList;
    /**
     * Taken from the host; context must be a BaseActivity, or the cast in the constructor throws
     * ClassCastException.
     */
    private final MediaManager imageLoader;
    /**
     * True when hosted by MediaSelectActivity; it switches thumbnails from target paths to source
     * paths and is passed on to the preview.
     */
    private final boolean pickMode;

    public VaultMediaAdapter(Context context, List<? extends MediaBean> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
        groupMedia();
        imageLoader = ((BaseActivity) context).getDataManager();
        pickMode = context instanceof MediaSelectActivity;
    }

    /**
     * Two passes: first, items are bucketed by folder name in mediaList order; second, buckets get
     * consecutive positions. The second pass walks a HashMap, so group order follows its iteration
     * order, not input order, and may differ after a rebuild.
     */
    void groupMedia() {
        mediaByGroup.clear();
        groupNames.clear();
        groupedMedia.clear();
        allMedia.clear();
        for (int i = 0; i < mediaList.size(); i++) {
            MediaBean video = mediaList.get(i);
            // Only the folder's name counts, so /a/Camera/x.mp4 and /b/Camera/y.mp4 both land in
            // group "Camera".
            String category = video.getSource().getParentFile().getName();
            if (!mediaByGroup.containsKey(category)) {
                // A bucket is created together with its first item, so no group is ever empty.
                ArrayList<MediaBean> group = new ArrayList<>();
                group.add(video);
                mediaByGroup.put(category, group);
            } else {
                mediaByGroup.get(category).add(video);
            }
        }
        int index = 0;
        for (Map.Entry<String, ArrayList<MediaBean>> pyEntry : mediaByGroup.entrySet()) {
            String category = pyEntry.getKey();
            groupNames.add(category);
            ArrayList<MediaBean> group = pyEntry.getValue();
            groupedMedia.put(index, group);
            allMedia.addAll(group);
            index++;
        }
    }

    /**
     * Regroups without refreshing the list; the caller must call notifyDataSetChanged, as
     * VaultVideoFragment does.
     */
    public void setMediaList(List<MediaBean> videos) {
        this.mediaList = videos;
        groupMedia();
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    // Each child row shows up to three items.
    @Override
    public int getChildrenCount(int groupPosition) {
        // Rounds up the row count: 7 items give (7-1)/3+1 = 3 rows holding 3, 3 and 1; 3 items
        // give 2/3+1 = 1 row.
        return (groupedMedia.get(groupPosition).size() - 1) / 3 + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the string form of the row's first item only.
        return groupedMedia.get(groupPosition).get(childPosition * 3).toString();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Row index within its group, so the same id repeats in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vault_group_item, null);
            holder = new GroupViewHolder();
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.expand_arrow);
            holder.titleView = (TextView) convertView.findViewById(R.id.photo_category);
            holder.groupCheckBox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // A recycled header may still be registered under the position it showed before;
        // unregistering it keeps selectionCallback from repainting a view that now shows another
        // group.
        int oldIndex = groupCheckBoxes.indexOfValue(holder.groupCheckBox);
        if (oldIndex >= 0) {
            groupCheckBoxes.removeAt(oldIndex);
        }
        groupCheckBoxes.put(groupPosition, holder.groupCheckBox);
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.selectpicture_icon_arrow_up);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.selectpicture_icon_arrow_left);
        }
        if (editMode) {
            ViewUtils.show(holder.groupCheckBox);
            final GroupViewHolder finalHolder = holder;
            // Reinstalled on every bind so the listener captures the position this view now shows.
            holder.groupCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox view's tag records the last action. A group not in
                    // selectedGroups is selected by the click; otherwise it is deselected.
                    keepSelectedIds();
                    if (!selectedGroups.contains(String.valueOf(groupPosition))) {
                        v.setTag(false);
                        // selectGroup adds every item of the group and refreshes the list, so
                        // child rows rebind with checked marks.
                        selectGroup(groupPosition);
                        finalHolder.groupCheckBox.setImageResource(R.drawable.privatespace_checkbox_select);
                        if (!selectedGroups.contains(String.valueOf(groupPosition))) {
                            selectedGroups.add(String.valueOf(groupPosition));
                        }
                    } else {
                        if (selectedGroups.contains(String.valueOf(groupPosition))) {
                            selectedGroups.remove(String.valueOf(groupPosition));
                        }
                        v.setTag(true);
                        deselectGroup(groupPosition);
                        finalHolder.groupCheckBox.setImageResource(R.drawable.privatespace_checkbox_unselect);
                    }
                    // Passes a null item because a whole group changed; the callback recomputes
                    // the header and tells the listener.
                    selectionCallback.onMediaSelected(groupPosition, null);
                }
            });
            // The image is derived from selectedGroups: a group not in it shows unselected.
            if (!selectedGroups.contains(String.valueOf(groupPosition))) {
                holder.groupCheckBox.setImageResource(R.drawable.privatespace_checkbox_unselect);
            } else {
                if (selectedGroups.contains(String.valueOf(groupPosition))) {
                    holder.groupCheckBox.setImageResource(R.drawable.privatespace_checkbox_select);
                } else {
                    holder.groupCheckBox.setImageResource(R.drawable.privatespace_checkbox_unselect);
                }
            }

        } else {
            // Outside edit mode the header has no checkbox, so group toggling is unavailable.
            ViewUtils.hide(holder.groupCheckBox);
        }
        holder.titleView.setText(groupNames.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes each of the group's items from selectedMedia; an unknown position leaves selection
     * unchanged but still refreshes.
     */
    private void deselectGroup(int groupPosition) {
        List<MediaBean> list = groupedMedia.get(groupPosition);
        if (list != null) {
            for (MediaBean mediaBean : list) {
                if(selectedMedia.contains(mediaBean)){
                    selectedMedia.remove(mediaBean);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the group's items that are not yet selected, so selectedMedia never holds duplicates
     * from this path.
     */
    private void selectGroup(int groupPosition) {
        List<MediaBean> list = groupedMedia.get(groupPosition);
        if (list != null) {
            for (MediaBean mediaBean : list) {
                if (!selectedMedia.contains(mediaBean)) {
                    selectedMedia.add(mediaBean);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the same field as setSelectionActivity; whichever is called last wins.
     */
    public void setSelectionListener(OnMediaSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Does not refresh on its own; the caller must call notifyDataSetChanged for checkboxes to
     * appear or hide.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSelectionActivity(MediaSelectActivity activity) {
        selectionListener = activity;
    }

    public ArrayList<MediaBean> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Raw list holding group positions as strings.
     */
    public LinkedList getSelectedGroups() {
        return this.selectedGroups;
    }


    /**
     * Row r shows items 3r, 3r+1 and 3r+2 of its group. Example: a group of 5, row 1 shows items 3
     * and 4, and item3 stays null.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vault_grid, null);
            holder = new ChildViewHolder();
            holder.checkBox1 = (ImageView) convertView.findViewById(R.id.id_item_select1);
            holder.checkBox2 = (ImageView) convertView.findViewById(R.id.id_item_select2);
            holder.checkBox3 = (ImageView) convertView.findViewById(R.id.id_item_select3);
            holder.container1 = (RelativeLayout) convertView.findViewById(R.id.card_view1);
            holder.container2 = (RelativeLayout) convertView.findViewById(R.id.card_view2);
            holder.container3 = (RelativeLayout) convertView.findViewById(R.id.card_view3);
            holder.duration1 = (TextView) convertView.findViewById(R.id.video_time1);
            holder.duration2 = (TextView) convertView.findViewById(R.id.video_time2);
            holder.duration3 = (TextView) convertView.findViewById(R.id.video_time3);
            holder.thumbnail1 = (ImageView) convertView.findViewById(R.id.id_item_image1);
            holder.thumbnail2 = (ImageView) convertView.findViewById(R.id.id_item_image2);
            holder.thumbnail3 = (ImageView) convertView.findViewById(R.id.id_item_image3);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        List<MediaBean> list = groupedMedia.get(groupPosition);
        MediaBean item1 = list.get(childPosition * 3);
        // Target path is used for thumbnails outside pick mode; the source path in the next line
        // is used in pick mode.
        String path1 = item1.getTarget().getAbsolutePath();
        String path11 = item1.getSource().getAbsolutePath();

        String path2 = null;
        String path22 = null;
        MediaBean item2 = null;
        if (list.size() > childPosition * 3 + 1) {
            item2 = list.get(childPosition * 3 + 1);
            path2 = item2.getTarget().getAbsolutePath();
            path22 = item2.getSource().getAbsolutePath();
        }

        String path3 = null;
        String path33 = null;
        MediaBean item3 = null;
        if (list.size() > childPosition * 3 + 2) {
            item3 = list.get(childPosition * 3 + 2);
            path3 = item3.getTarget().getAbsolutePath();
            path33 = item3.getSource().getAbsolutePath();
        }

        // Tags are rewritten on every bind so a recycled row's clicks refer to the items it now
        // shows.
        bindItemTags(groupPosition, holder, item1, item2, item3);
        bindThumbnails(holder, item1, item2, item3, path1, path2, path3, path11, path22, path33);

        LogUtils.debugWithTag("VaultBaseExpandListAdap", "editStatus :" + editMode);
        // Checkboxes show in edit mode, and always when the host is not a LauncherMediaActivity.
        if (editMode || !(context instanceof LauncherMediaActivity)) {
            holder.checkBox1.setVisibility(View.VISIBLE);
            holder.checkBox2.setVisibility(View.VISIBLE);
            holder.checkBox3.setVisibility(View.VISIBLE);
            // An item counts as checked if it is already selected or its id is preselected;
            // binding also adds such an item to selectedMedia, so the two stay in step for visible
            // rows.
            if (selectedMedia.contains(item1) || isSelectedId(item1)) {
                if (!selectedMedia.contains(item1)) {
                    selectedMedia.add(item1);
                }
                holder.checkBox1.setImageResource(R.drawable.privatespace_icon_choose);
            } else {
                if (selectedMedia.contains(item1)) {
                    selectedMedia.remove(item1);
                }
                holder.checkBox1.setImageResource(R.drawable.privatespace_icon_choose_no);
            }
            // Empty slots skip this; their containers are made INVISIBLE in bindThumbnails.
            if (item2 != null) {
                if (selectedMedia.contains(item2) || isSelectedId(item2)) {
                    if (!selectedMedia.contains(item2)) {
                        selectedMedia.add(item2);
                    }
                    holder.checkBox2.setImageResource(R.drawable.privatespace_icon_choose);
                } else {
                    if (selectedMedia.contains(item2)) {
                        selectedMedia.remove(item2);
                    }
                    holder.checkBox2.setImageResource(R.drawable.privatespace_icon_choose_no);
                }
            }
            if (item3 != null) {
                if (selectedMedia.contains(item3) || isSelectedId(item3)) {
                    if (!selectedMedia.contains(item3)) {
                        selectedMedia.add(item3);
                    }
                    holder.checkBox3.setImageResource(R.drawable.privatespace_icon_choose);
                } else {
                    if (selectedMedia.contains(item3)) {
                        selectedMedia.remove(item3);
                    }
                    holder.checkBox3.setImageResource(R.drawable.privatespace_icon_choose_no);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same size whether or not
            // checkboxes show.
            holder.checkBox1.setVisibility(View.INVISIBLE);
            holder.checkBox2.setVisibility(View.INVISIBLE);
            holder.checkBox3.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Tags set in bindItemTags: the item, its checkbox view and the group position.
        MediaBean bean = (MediaBean) v.getTag(R.id.tag_first);
        ImageView iv_select = (ImageView) v.getTag(R.id.tag_second);
        int position = (int) v.getTag(R.id.tag_thrid);
        if (editMode) {
            // Pulls in preselected items before the toggle, since the callback below clears the id
            // list.
            keepSelectedIds();
            if (selectedMedia.contains(bean)) {
                iv_select.setImageResource(R.drawable.privatespace_icon_choose_no);
                selectedMedia.remove(bean);
            } else {
                iv_select.setImageResource(R.drawable.privatespace_icon_choose);
                selectedMedia.add(bean);
            }
            // Passes the group position from the tag so the callback rechecks that group's header.
            selectionCallback.onMediaSelected(position, bean);
        } else {
            // Outside edit mode only photos react; a click on a video does nothing here.
            if (bean.isPhoto()) {
                openPreview(bean);
            }

        }
    }


    /**
     * The preview receives all media in group order. Request code 1 returns to the host activity,
     * and context must be an Activity; it is not the picture import's code 2, so coming back from
     * a preview reloads nothing.
     */
    private void openPreview(MediaBean bean) {
        // The full list in group order goes to the preview, with pickMode passed along.
        Intent intent = PhotoPickerPreviewActivity.createIntent(context,
                allMedia, bean, pickMode);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Opens a photo preview only in edit mode, where a plain click toggles selection. Returning
     * true once a preview opens consumes the event, so the click does not run on release.
     */
    @Override
    public boolean onLongClick(View v) {
        if (editMode) {
            MediaBean bean = (MediaBean) v.getTag(R.id.tag_first);
            ImageView iv_select = (ImageView) v.getTag(R.id.tag_second);
            int position = (int) v.getTag(R.id.tag_thrid);
            if (bean.isPhoto()) {
                openPreview(bean);
                return true;
            }
        }
        // Returning false lets the normal click handle the press.
        return false;
    }

    /**
     * Header subviews found once and stored as the view's tag.
     */
    private class GroupViewHolder {
        ImageView arrowIcon, groupCheckBox;
        TextView titleView;
    }

    /**
     * The three slots of a child row; each slot has a thumbnail, container, checkbox and duration
     * label.
     */
    private class ChildViewHolder {
        ImageView thumbnail1, thumbnail2, thumbnail3;
        RelativeLayout container1, container2, container3;
        ImageView checkBox1, checkBox2, checkBox3;
        TextView duration1, duration2, duration3;
    }

    /**
     * Makes each thumbnail carry its item, its checkbox and the group position, and routes its
     * clicks and long clicks to this adapter. Item2 and item3 may be null for a short last row.
     */
    void bindItemTags(int groupPosition, ChildViewHolder holder, MediaBean item1, MediaBean item2, MediaBean item3) {
        holder.thumbnail1.setTag(R.id.tag_first, item1);
        holder.thumbnail1.setTag(R.id.tag_second, holder.checkBox1);
        holder.thumbnail1.setTag(R.id.tag_thrid, groupPosition);

        holder.thumbnail2.setTag(R.id.tag_first, item2);
        holder.thumbnail2.setTag(R.id.tag_second, holder.checkBox2);
        holder.thumbnail2.setTag(R.id.tag_thrid, groupPosition);

        holder.thumbnail3.setTag(R.id.tag_first, item3);
        holder.thumbnail3.setTag(R.id.tag_second, holder.checkBox3);
        holder.thumbnail3.setTag(R.id.tag_thrid, groupPosition);

        holder.thumbnail1.setOnClickListener(this);
        holder.thumbnail2.setOnClickListener(this);
        holder.thumbnail3.setOnClickListener(this);

        holder.thumbnail1.setOnLongClickListener(this);
        holder.thumbnail2.setOnLongClickListener(this);
        holder.thumbnail3.setOnLongClickListener(this);
    }

    /**
     * Picks one of four paths: picture or video, taken from item1 alone, crossed with pick mode.
     * Pick mode loads source paths (path11, path22, path33), otherwise target paths (path1, path2,
     * path3). The last loadImage argument is false for pictures and true for videos, each with its
     * own placeholder drawable.
     */
    void bindThumbnails(ChildViewHolder holder, MediaBean item1, MediaBean item2, MediaBean item3,
                        String path1, String path2, String path3, String path11, String path22, String path33) {
        if (item1 instanceof PictureBean) {
            if (!pickMode) {
                imageLoader.loadImage(holder.thumbnail1,
                        path1, context.getResources().getDrawable(R.drawable.default_picture_image), false);
                if (item2 != null) {
                    holder.container2.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail2,
                            path2, context.getResources().getDrawable(R.drawable.default_picture_image), false);
                } else {
                    // A missing second item hides its container but keeps its space, so the row
                    // keeps a three-column grid.
                    holder.container2.setVisibility(View.INVISIBLE);
                }
                if (item3 != null) {
                    holder.container3.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail3,
                            path3, context.getResources().getDrawable(R.drawable.default_picture_image), false);
                } else {
                    holder.container3.setVisibility(View.INVISIBLE);
                }
            } else {
                imageLoader.loadImage(holder.thumbnail1,
                        path11, context.getResources().getDrawable(R.drawable.default_picture_image), false);
                if (item2 != null) {
                    holder.container2.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail2,
                            path22, context.getResources().getDrawable(R.drawable.default_picture_image), false);
                } else {
                    holder.container2.setVisibility(View.INVISIBLE);
                }
                if (item3 != null) {
                    holder.container3.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail3,
                            path33, context.getResources().getDrawable(R.drawable.default_picture_image), false);
                } else {
                    holder.container3.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (pickMode) {
                imageLoader.loadImage(holder.thumbnail1,
                        path11, context.getResources().getDrawable(R.drawable.default_video_image), true);
                ViewUtils.show(holder.duration1);
                // The duration is divided by 1000 before formatting, so 95000 is passed as 95.
                holder.duration1.setText(TimeFormatter.formatDuration("HH:mm:ss", ((VideoBean) item1).getDuration() / 1000L));
                if (item2 != null) {
                    holder.container2.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail2,
                            path22, context.getResources().getDrawable(R.drawable.default_video_image), true);
                    ViewUtils.show(holder.duration2);
                    holder.duration2.setText(TimeFormatter.formatDuration("HH:mm:ss", ((VideoBean) item2).getDuration() / 1000L));
                } else {
                    holder.container2.setVisibility(View.INVISIBLE);
                }
                if (item3 != null) {
                    holder.container3.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail3,
                            path33, context.getResources().getDrawable(R.drawable.default_video_image), true);
                    ViewUtils.show(holder.duration3);
                    holder.duration3.setText(TimeFormatter.formatDuration("HH:mm:ss", ((VideoBean) item3).getDuration() / 1000L));
                } else {
                    holder.container3.setVisibility(View.INVISIBLE);
                }
            } else {
                imageLoader.loadImage(holder.thumbnail1,
                        path1, context.getResources().getDrawable(R.drawable.default_video_image), true);
                ViewUtils.show(holder.duration1);
                holder.duration1.setText(TimeFormatter.formatDuration("HH:mm:ss", ((VideoBean) item1).getDuration() / 1000L));
                if (item2 != null) {
                    holder.container2.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail2,
                            path2, context.getResources().getDrawable(R.drawable.default_video_image), true);
                    ViewUtils.show(holder.duration2);
                    holder.duration2.setText(TimeFormatter.formatDuration("HH:mm:ss", ((VideoBean) item2).getDuration() / 1000L));
                } else {
                    holder.container2.setVisibility(View.INVISIBLE);
                }
                if (item3 != null) {
                    holder.container3.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(holder.thumbnail3,
                            path3, context.getResources().getDrawable(R.drawable.default_video_image), true);
                    ViewUtils.show(holder.duration3);
                    holder.duration3.setText(TimeFormatter.formatDuration("HH:mm:ss", ((VideoBean) item3).getDuration() / 1000L));
                } else {
                    holder.container3.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Ids to treat as selected; stored by reference from setSelectedIds and cleared by
     * selectionCallback.
     */
    private List<Integer> selectedIds;

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Walks every item, not only bound rows, so preselected items in collapsed or unseen rows also
     * enter selectedMedia.
     */
    private void keepSelectedIds() {
        for (MediaBean media : allMedia) {
            if (isSelectedId(media) && !selectedMedia.contains(media)) {
                selectedMedia.add(media);
            }
        }
    }

    /**
     * Linear scan comparing getId() with each id; when AndroidUtils.isEmpty reports the list
     * empty, no item matches.
     */
    private boolean isSelectedId(MediaBean media) {
        if (!AndroidUtils.isEmpty(this.selectedIds)) {
            for (int id : this.selectedIds) {
                if (media.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
