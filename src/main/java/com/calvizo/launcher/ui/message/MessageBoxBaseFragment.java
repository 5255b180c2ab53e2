/*
 * Shared base for the message box pages. It wires a main-thread Handler whose codes call the
 * subclass's loading, list, empty and overlay hooks, and it builds the options menu that deletes
 * all entries or toggles notifications for this box. It also turns a Message2 into the icon,
 * title, summary and time a row shows: box type 2 reads a contact through findContact, while other
 * types read the installed app named by packageName. settingsController comes from the hosting
 * MessageBoxActivity in onActivityCreated, so the menu and anything else using it need that step
 * first. Helpers that touch resources return null once the activity is gone or finishing.
 */
package com.calvizo.launcher.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.framework.notification.Message2;
import com.calvizo.framework.notification.MessageCallback;
import com.calvizo.framework.notification.ResultCallback;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.MessageBoxActivity;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class MessageBoxBaseFragment extends Fragment implements MessageCallback, ResultCallback {
    protected final String tag = getClass().getSimpleName();
    /**
     * Runs on the main looper so the show and hide hooks can touch views whichever thread posts
     * the code. Codes 4 and 7 show the overlay, 5 and 8 hide it, 6 and 9 hide it on error, and 10
     * passes arg1 as the count and arg2 as the position to onDeleteComplete.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    showLoading();
                    break;
                }
                case 2: {
                    showList();
                    break;
                }
                case 3: {
                    showEmpty();
                    break;
                }
                case 4: {
                    showOverlay();
                    break;
                }
                case 5: {
                    hideOverlay();
                    break;
                }
                case 6: {
                    hideOverlayOnError();
                    break;
                }
                case 7: {
                    showOverlay();
                    break;
                }
                case 8: {
                    hideOverlay();
                    break;
                }
                case 9: {
                    hideOverlayOnError();
                    break;
                }
                case 10: {
                    onDeleteComplete(msg.arg1, msg.arg2);
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    };
    /**
     * Set through setType; 2 selects contact-based rows, any other value app-based rows.
     */
    protected int boxType;
    protected AsyncMessageManager settingsController;

    /**
     * Returns this so it can be chained onto the constructor, as the pager adapter does.
     */
    public MessageBoxBaseFragment setType(int type) {
        boxType = type;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every code the handler understands, so no queued state change runs against views
        // that no longer exist.
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(6);
        uiHandler.removeMessages(7);
        uiHandler.removeMessages(8);
        uiHandler.removeMessages(9);
        uiHandler.removeMessages(10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MessageBoxActivity, or this cast throws ClassCastException.
        settingsController = ((MessageBoxActivity) getActivity()).getTaskQueue();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_options_message_box, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu can be prepared before onActivityCreated has set settingsController; in that case the switch
        // item stays as inflated.
        if (settingsController == null) {
            return;
        }

        MenuItem item = menu.findItem(R.id.menu_item_notification_switch);
        if (item != null) {
            // The item offers the opposite of the current state: while notifications are enabled
            // it shows the do-not-disturb entry, otherwise the allow entry.
            if (settingsController.isNotificationEnabled(boxType)) {
                item.setTitle(R.string.do_not_disturb);
                item.setIcon(getResources().getDrawable(R.drawable.messagebox_icon_donotdisturb));
            } else {
                item.setTitle(R.string.allow_notification);
                item.setIcon(getResources().getDrawable(R.drawable.messagebox_icon_allow_notification));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_delete_all: {
                onDeleteAll(item);
                break;
            }
            case R.id.menu_item_notification_switch: {
                // Flips the current setting; each branch also rewrites the item's title and icon
                // to match the new state.
                if (settingsController.isNotificationEnabled(boxType)) {
                    disableDoNotDisturb(item);
                } else {
                    enableDoNotDisturb(item);
                }
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;

    }

    /**
     * When the fragment is detached or the activity is finishing, the runnable is dropped without
     * running, so callers cannot count on it executing.
     */
    public void runOnActivity(Runnable runnable) {
        MessageBoxActivity activity = (MessageBoxActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnAppThread(runnable);
        }
    }

    public void updateToolbarTitle(int count) {
        MessageBoxActivity activity = (MessageBoxActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            Toolbar toolbar = activity.getToolbar();
            // Example: a count of 3 gives the message_box string followed by (3); zero or less
            // shows the string alone.
            if (count > 0) {
                toolbar.setTitle(getResources().getString(R.string.message_box)
                        + "(" + count + ")");
            } else {
                toolbar.setTitle(getResources().getString(R.string.message_box));
            }
            // Takes a text appearance style, not a size: the style carries tool_bar_title_size.
            toolbar.setTitleTextAppearance(activity, R.style.MessageBoxToolbarTitle);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    /**
     * Returns null when detached or finishing, and also when the chosen loader finds nothing.
     */
    protected Drawable getIcon(Message2 message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // box type 2 holds the operation records
            return boxType == 2
                    ? getRelationIcon(message)
                    : loadAppIcon(activity, message);
        }
        return null;
    }

    protected String getTitle(Message2 message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            return boxType == 2
                    ? getRelationName(message)
                    : loadAppLabel(activity, message);
        }
        return null;
    }

    protected String getSummary(Message2 message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // For box type 2 the text comes from the status flags; for app messages an empty
            // content falls back to the real-time string.
            return boxType == 2
                    ? getStatusText(message)
                    : (TextUtils.isEmpty(message.content)
                    ? activity.getString(R.string.message_box_real_time)
                    : message.content);
        }
        return null;
    }

    /**
     * The flag groups are tested in a fixed order and the first match wins, so flags 0x201 read as
     * installed even though 0x200 is set. Flags with none of these bits give null.
     */
    private String getStatusText(Message2 message) {
        if ((message.flags & 3) > 0) {
            return getResources().getString(R.string.had_installed);
        } else if ((message.flags & 0xc) > 0) {
            return getResources().getString(R.string.had_uninstalled);
        } else if ((message.flags & 0x200) > 0) {
            return getResources().getString(R.string.block_startup);
        } else if ((message.flags & 0x30) > 0) {
            return getResources().getString(R.string.had_used);
        }
        return null;
    }

    /**
     * Messages from the current day show 24-hour hours and minutes, for example 09:05. Any other
     * day shows a two-digit month and day separated by a space, with no year.
     */
    protected String formatTime(Message2 message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Calendar now = Calendar.getInstance(
                    activity.getResources().getConfiguration().locale);
            // Both calendars and the SimpleDateFormat instances below use the default time zone,
            // so the comparison and the output agree on where a day starts.
            now.setTime(new Date());

            Calendar time = Calendar.getInstance(
                    activity.getResources().getConfiguration().locale);
            time.setTimeInMillis(message.time);

            String formatDate;
            // Year, month and day are compared in turn because the same day of the month in
            // another month or year must not count as today.
            if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                formatDate = new SimpleDateFormat("MM dd").format(time.getTime());
            } else if (time.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
                formatDate = new SimpleDateFormat("MM dd").format(time.getTime());
            } else if (time.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {
                formatDate = new SimpleDateFormat("MM dd").format(time.getTime());
            } else {
                formatDate = new SimpleDateFormat("HH:mm").format(time.getTime());
            }
            return formatDate;
        }
        return null;
    }

    /**
     * An unknown package makes getApplicationIcon throw NameNotFoundException, which is caught so
     * the row gets a null icon instead.
     */
    protected Drawable loadAppIcon(Context context, Message2 message) {
        PackageManager pm = context.getPackageManager();

        Drawable icon = null;
        try {
            icon = pm.getApplicationIcon(message.packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    /**
     * Gives null when the package is not installed or its label is empty, so callers must handle a
     * missing title.
     */
    protected String loadAppLabel(Context context, Message2 message) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        String label = null;
        try {
            packageInfo = pm.getPackageInfo(message.packageName, 0);
            if (packageInfo != null) {
                CharSequence labelString = packageInfo.applicationInfo.loadLabel(pm);
                if (!TextUtils.isEmpty(labelString)) {
                    label = labelString.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return label;
    }

    /**
     * Role checks run in a fixed order, so a role matching several predicates gets the first
     * drawable listed, and a role matching none still gets the other icon. Returns null when
     * findContact finds no user, which with the base findContact is every time.
     */
    protected Drawable getRelationIcon(Message2 message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            UserInfo user = findContact(message.contactId);
            if (user != null) {
                int r = user.role;
                return UserRoles.isChild(r)
                        ? getResources().getDrawable(R.drawable.messagebox_icon_child) :
                        (UserRoles.isColleague(r)
                                ? getResources().getDrawable(R.drawable.messagebox_icon_colleague) :
                                (UserRoles.isFriend(r)
                                        ? getResources().getDrawable(R.drawable.messagebox_icon_friend) :
                                        (UserRoles.isGuest(r)
                                                ? getResources().getDrawable(R.drawable.messagebox_icon_guest) :
                                                (UserRoles.isLover(r)
                                                        ? getResources().getDrawable(R.drawable.messagebox_icon_lover)
                                                        : (UserRoles.isOther(r)
                                                        ? getResources().getDrawable(R.drawable.messagebox_icon_other)
                                                        : getResources().getDrawable(R.drawable.messagebox_icon_other))))));
            }
        }
        return null;
    }

    /**
     * Null unless a subclass's findContact returns a user.
     */
    protected String getRelationName(Message2 message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            UserInfo user = findContact(message.contactId);
            if (user != null) {
                return user.name;
            }
        }
        return null;
    }

    /**
     * The base lookup finds nobody, so contact-based rows get a null icon and title unless a
     * subclass overrides this.
     */
    protected UserInfo findContact(long id) {
        return null;
    }

    /**
     * Called from the handler for code 10 with the remaining count and the removed position.
     */
    protected abstract void onDeleteComplete(int count, int position);

    /**
     * This hook and the ones below are called by uiHandler on the main thread, and each must set
     * the page's views for its state.
     */
    protected abstract void showLoading();

    protected abstract void showList();

    protected abstract void showEmpty();

    protected abstract void showOverlay();

    protected abstract void hideOverlay();

    protected abstract void hideOverlayOnError();

    /**
     * Does nothing here; the delete-all menu entry only acts in subclasses that override it.
     */
    protected void onDeleteAll(MenuItem item) {
    }

    /**
     * Turns notifications on for this box, then sets the item to the do-not-disturb entry that
     * onPrepareOptionsMenu shows for the enabled state.
     */
    protected void enableDoNotDisturb(MenuItem item) {
        settingsController.enableNotification(boxType);
        item.setTitle(R.string.do_not_disturb);
        item.setIcon(getResources().getDrawable(R.drawable.messagebox_icon_donotdisturb));
    }

    /**
     * Mirror of enableDoNotDisturb: turns notifications off and sets the item to the allow entry.
     */
    protected void disableDoNotDisturb(MenuItem item) {
        settingsController.disableNotification(boxType);
        item.setTitle(R.string.allow_notification);
        item.setIcon(getResources().getDrawable(R.drawable.messagebox_icon_allow_notification));
    }
}
