/*
 * Abstract adapter for a list of user accounts. Each row shows the user's name, a role icon,
 * password text and a preview grid of apps, inside a SlideLayout that slides open to reveal a
 * delete menu. A row's preview apps are all apps loaded at construction, minus those the data
 * source returns for that user. Deleting from the slide menu or from a long-press popup goes
 * through a confirmation dialog before onDeleteUser. Plain taps go to onUserClick, and the
 * subclass supplies both methods. A shared listener closes the open row when another row is
 * touched.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.SlideLayout;
import com.calvizo.launcher.account.view.VaultDialog;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;

import java.util.ArrayList;
import java.util.List;

public abstract class UserListAdapter extends BaseAdapter {
    private List<UserInfo> users = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private AppDataSource dataSource;
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * Overwritten by each getView call with that row's apps, so it only holds the row bound most
     * recently.
     */
    private ArrayList<AppInfo> userHiddenApps = new ArrayList<>();
    /**
     * Created on the first long press and reused by every row after that.
     */
    private PopupWindow popupWindow;
    /**
     * The row currently slid open, or null. stateListener sets and clears it.
     */
    private SlideLayout openedLayout;

    private SlideLayout.OnStateChangeListener stateListener = new SlideLayout.OnStateChangeListener() {
        @Override
        public void onOpened(SlideLayout slideLayout) {
            openedLayout = slideLayout;
        }

        @Override
        public void onClosed(SlideLayout slideLayout) {
            if (slideLayout == openedLayout) {
                openedLayout = null;
            }
        }

        @Override
        public void onTouchDown(SlideLayout slideLayout) {
            // Touching a different row slides the open one closed, so two rows are not left open
            // together.
            if (openedLayout != null && slideLayout != openedLayout) {
                openedLayout.slideClose();
            }
        }
    };

    public UserListAdapter(Context context, AppDataSource dataSource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        loadAllApps();
    }

    private void loadAllApps() {
        // Loaded once at construction. Apps added or removed later are not reflected in the rows.
        allApps.addAll(dataSource.getAllApps());
    }

    // Moves the last user of type 1 to the top of the list.
    public void setUsers(List<UserInfo> user) {
        UserInfo mySelf = null;
        for (int i = 0; i < user.size(); i++) {
            UserInfo info = user.get(i);
            if (info.role == 1) {
                mySelf = info;
            }
        }
        if (mySelf != null) {
            // The caller's list is reordered in place and then stored by reference, so the caller
            // sees the moved user too.
            user.remove(mySelf);
            user.add(0, mySelf);
        }
        this.users = user;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 1 of the two declared types, so recycled views are not sorted by
        // which layout they were inflated with.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        final UserInfo user = users.get(position);
        final int type = user.role;
        // Recomputed on every bind, which queries the data source and scans all loaded apps for
        // this user.
        userHiddenApps = getAvailableApps(user);
        if (convertView == null) {
            holder = new ItemViewHolder(context);
            // The layout is chosen only when a new row is inflated. A user with any preview apps
            // gets user_info_item, and one with none gets the no-hide-app layout. A recycled row
            // keeps whichever layout it was created with.
            int infoType = userHiddenApps.size() > 0 ? 0 : 1;
            switch (infoType) {
                case 0:
                    convertView = inflater.inflate(R.layout.user_info_item, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_item_name);
                    holder.passwordView = (TextView) convertView.findViewById(R.id.tv_user_item_pw);
                    holder.passwordLabel = (TextView) convertView.findViewById(R.id.tv_pw);
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_user_item_icon);
                    holder.hiddenAppsList = (GridView) convertView.findViewById(R.id.hide_apps_list);
                    holder.contentView = convertView.findViewById(R.id.tv_item_content);
                    holder.menuView = convertView.findViewById(R.id.tv_item_menu);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.user_info_item_no_hide_app, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_item_name);
                    holder.passwordView = (TextView) convertView.findViewById(R.id.tv_user_item_pw);
                    holder.passwordLabel = (TextView) convertView.findViewById(R.id.tv_pw);
                    holder.hiddenAppsList = (GridView) convertView.findViewById(R.id.hide_apps_list);
                    holder.icon = (ImageView)convertView.findViewById(R.id.iv_user_item_icon);
                    holder.contentView = convertView.findViewById(R.id.tv_item_content);
                    holder.menuView = convertView.findViewById(R.id.tv_item_menu);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.nameView.setText(user.name);
        holder.icon.setImageResource(getTypeIcon(type));
        // A non-empty password is shown under its label. A null or empty one replaces the label
        // with a slide hint and clears the text.
        if (!TextUtils.isEmpty(user.password)) {
            holder.passwordLabel.setText(context.getResources().getString(R.string.password));
            holder.passwordView.setText(user.password);
            holder.passwordView.setTextColor(context.getResources().getColor(R.color.new_text_color));
        } else {
            holder.passwordLabel.setText(context.getResources().getString(R.string.turn_left_slide));
            holder.passwordView.setText("");
        }
        // Guest, myself and public roles get no slide menu.
        if (UserRoles.isGuest(type) || UserRoles.isMyself(type)||UserRoles.isPublic(type)) {
            holder.menuView.setVisibility(View.GONE);
        }else {
            holder.menuView.setVisibility(View.VISIBLE);
        }
        // The row click passes this row's own count.
        final int rowAppCount = userHiddenApps.size();
        holder.bindHiddenApps(userHiddenApps);
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the menu view's direct parent being the SlideLayout.
                SlideLayout parent = (SlideLayout) v.getParent();
                parent.slideClose();
                // Guest and myself rows never reach the delete dialog, even if the menu is tapped.
                if (UserRoles.isGuest(type) || UserRoles.isMyself(type)) {
                    return;
                }

                showDeleteDialog(user, "system_left_delete");
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserClick(user, rowAppCount);
            }
        });

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Guest and myself rows consume the long press without showing the popup.
                if (UserRoles.isGuest(type) || UserRoles.isMyself(type)) {
                    return true;
                }

                if (popupWindow == null) {
                    View view = View.inflate(context, R.layout.user_delete_popview, null);
                    popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                } else {
                    // A popup still showing for another row is dismissed before it is shown again
                    // here.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                TextView delete = (TextView) popupWindow.getContentView().findViewById(R.id.tv_delete);
                // The delete listener is set again on each long press, so it targets this row's
                // user and not the user the popup was first built for.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        showDeleteDialog(user, "system_long_delete");
                    }
                });
                // Offsets are measured from the row's bottom-left corner. A row 600 pixels wide
                // and 100 tall gives x = 240 and y = -220, which lifts the popup 120 pixels above
                // the row's top.
                int x = (v.getWidth() - 120) / 2;
                int y = -v.getHeight() - 120;
                popupWindow.showAsDropDown(v,x,y);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        // Both inflated layouts must have a SlideLayout root for this cast to hold.
        SlideLayout slideLayout = ((SlideLayout) convertView);
        slideLayout.setOnStateChangeListener(stateListener);
        return convertView;
    }

    static class ItemViewHolder {
        TextView nameView;
        TextView passwordView;
        TextView passwordLabel;
        View menuView;
        View contentView;
        ImageView icon;
        /**
         * Each holder owns one preview adapter, refilled on every bind.
         */
        private PreviewIconAdapter hiddenAppsAdapter;
        GridView hiddenAppsList;

        public ItemViewHolder(Context context) {
            this.hiddenAppsAdapter = new PreviewIconAdapter(context);
        }

        /**
         * A row with no apps to preview binds an empty list, clearing the grid.
         */
        public void bindHiddenApps(ArrayList<AppInfo> hiddenApps) {
            hiddenAppsAdapter.setApps(hiddenApps);
            // Setting the adapter again makes the grid rebuild its cells from the new list.
            hiddenAppsList.setAdapter(hiddenAppsAdapter);
        }
    }

    private void showDeleteDialog(final UserInfo user, String type) {
        // The dialog's content views are looked up after show(). Confirm deletes the user before
        // closing the dialog.
        final VaultDialog deleteDialog = new VaultDialog(context);
        deleteDialog.show();
        TextView cancel = (TextView) deleteDialog.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) deleteDialog.findViewById(R.id.tv_confirm);
        TextView info = (TextView) deleteDialog.findViewById(R.id.tv_content);
        info.setText(context.getResources().getString(R.string.whether_sure_to_delete_the_account));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass performs the deletion. Cancel only closes the dialog.
                onDeleteUser(user);
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Returns a new list of every loaded app that is not in the data source's list for this user,
     * matched with AppInfo.equals. With all apps {A, B, C} and {B} for the user, the result is {A,
     * C}.
     */
    public ArrayList<AppInfo> getAvailableApps(UserInfo userInfo) {
        ArrayList<AppInfo> mShowApps = new ArrayList<>();

        ArrayList<AppInfo> mHiddenApps = new ArrayList<>();
        mHiddenApps.addAll(dataSource.getAppsForUser(userInfo));

        for (AppInfo item : allApps) {
            if (!mHiddenApps.contains(item))
                mShowApps.add(item);
        }
        return mShowApps;
    }

    private int getTypeIcon(int type) {
        // Checks run in order and the first match wins. A role that matches none of them keeps the
        // default icon.
        int imgViewId = R.drawable.usertype_icon_other;
        if (UserRoles.isMyself(type)) {
            imgViewId = R.drawable.usertype_icon_myself;
        } else if (UserRoles.isLover(type)) {
            imgViewId = R.drawable.usertype_icon_lover;
        } else if (UserRoles.isFriend(type)) {
            imgViewId = R.drawable.usertype_icon_friend;
        } else if (UserRoles.isColleague(type)) {
            imgViewId = R.drawable.usertype_icon_colleague;
        } else if (UserRoles.isChild(type)) {
            imgViewId = R.drawable.usertype_icon_child;
        } else if (UserRoles.isGuest(type)) {
            imgViewId = R.drawable.usertype_icon_visitor;
        }
        return imgViewId;
    }

    /**
     * hiddenAppCount is the clicked user's own count of apps to preview.
     */
    public abstract void onUserClick(UserInfo user, int hiddenAppCount);

    /**
     * Called only after the user confirms in the delete dialog.
     */
    public abstract void onDeleteUser(UserInfo user);
}
