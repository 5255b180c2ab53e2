/*
 * Shows messages of type 1 in a list and keeps the toolbar count in step with it. After
 * onActivityCreated starts a query, the query callbacks post handler codes that switch between the
 * loading, list and empty views, and each accepted message is added after a short delay. Rows are
 * filled through bindMessage, which also clears bit 64 and sets bit 128 in storage for messages
 * that carry bit 64. Removing a row or deleting all changes the adapter first and the stored
 * messages afterwards. Without notification listener access the empty view prompts for it, and a
 * receiver and a settings watcher clear the prompt once access appears.
 */
package com.calvizo.launcher.ui.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.calvizo.framework.ZeroCheck;
import com.calvizo.framework.accessibility.SettingsWatcher;
import com.calvizo.framework.broadcast.NotificationServiceListener;
import com.calvizo.framework.broadcast.NotificationServiceReceiver;
import com.calvizo.framework.notification.Message2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.account.util.PermissionSecondEditionGuide;
import com.calvizo.launcher.ui.message.touch.ItemTouchCallback;
import com.calvizo.launcher.ui.view.EmptyContentView;
import com.calvizo.launcher.ui.view.InfoBarView;
import com.calvizo.launcher.ui.view.OverlayLoadingView;
import com.calvizo.launcher.util.ViewAnimations;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationFragment extends MessageBoxBaseFragment
        implements SettingsWatcher.Callback, NotificationServiceListener, MessageListener {
    private OverlayLoadingView loadingOverlay;
    private InfoBarView infoBar;
    private RecyclerView contentList;
    private EmptyContentView emptyView;
    private NotificationServiceReceiver notificationReceiver;
    private SettingsWatcher settingsWatcher;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private AppMessageAdapter adapter;
    /**
     * Cleared in onActivityCreated and set in onDestroyView. While it is set, onMessage rejects incoming messages and
     * bindMessage leaves rows unfilled.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    @Override
    protected int getLayoutId() {
        return R.layout.app_message_pager_view;
    }

    @Override
    protected void initViews(View v) {
        infoBar = (InfoBarView) v.findViewById(R.id.info_bar);
        contentList = (RecyclerView) v.findViewById(R.id.content_list);
        // Swallows an IndexOutOfBoundsException thrown while laying out children, so that layout
        // pass is abandoned instead of crashing the page.
        contentList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
        });

        loadingOverlay = (OverlayLoadingView) v.findViewById(R.id.overlay_loading_view);
        // The overlay starts visible so the page shows loading before the first handler code
        // arrives.
        loadingOverlay.setVisibility(View.VISIBLE);

        emptyView = (EmptyContentView) v.findViewById(R.id.empty_content_view);
        emptyView.setContentText(R.string.no_messages);

        final Context context = getContext();
        // Without notification listener access, the receiver is registered so service broadcasts
        // can reach onServiceConnected. The empty view then shows a prompt with a button that
        // starts the permission guide. The watcher tells onFinished once the user grants the access.
        if (!isNotificationAccessGranted(context)) {
            registerNotificationServiceReceiver();
            settingsWatcher = new SettingsWatcher(context, "enabled_notification_listeners", this);
            settingsWatcher.start();
            emptyView.setContentText(R.string.check_further_information);
            emptyView.setOperationVisibility(View.VISIBLE);
            emptyView.setOperationListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionSecondEditionGuide permissionEditor
                            = new PermissionSecondEditionGuide(getActivity());
                    permissionEditor.requestPermission();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, after initViews has found contentList in onCreateView, and
        // this fragment acts as its MessageListener.
        adapter = new AppMessageAdapter(getContext(), this);
        contentList.setAdapter(adapter);

        // The helper hands its gesture events to the adapter through ItemTouchCallback.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(contentList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super.onActivityCreated fetches settingsController from the host activity, so the query must come after
        // it.
        super.onActivityCreated(savedInstanceState);
        // Reopens the gate that onDestroyView closed, so a page whose view is recreated accepts
        // messages again before the new query runs.
        paused.set(false);
        settingsController.queryMessages(-1, 1, 4095, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list leaves the toolbar title unchanged rather than resetting it.
        if (adapter.getItemCount() > 0) {
            updateToolbarTitle(adapter.getItemCount());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further inserts and binds before the list is emptied. unregisterNotificationServiceReceiver does
        // nothing if the receiver was never registered.
        paused.set(true);
        // clear sends no notification; the view is going away, so nothing needs to redraw.
        adapter.clear();
        unregisterNotificationServiceReceiver();
        if (settingsWatcher != null) {
            settingsWatcher.stop();
            settingsWatcher = null;
        }
    }

    @Override
    public void onQueryStart() {
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Returns true whenever the page is attached and not paused, even for messages of other types
     * that it ignores; false tells the caller the message was not taken.
     */
    @Override
    public boolean onMessage(final Message2 message) {
        if (isAdded() && !paused.get()) {
            if (message.type == 1) {
                // Inserting 500 ms later on the main handler keeps the adapter change and the
                // toolbar update on the UI thread.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // addItem tells the adapter of the insert itself.
                        adapter.addItem(message);
                        updateToolbarTitle(adapter.getItemCount());
                    }
                }, 500);

            }
            return true;
        }
        return false;
    }

    @Override
    public void onQueryResult(int e) {
        // Code 2 shows the list and code 3 the empty view, both run on the main thread through
        // uiHandler.
        if (ZeroCheck.isZero(e)) {
            uiHandler.sendEmptyMessage(2);
        } else {
            uiHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onBegin() {
        // Called for requests that got this fragment as their ResultCallback, such as
        // deleteMessages in onDeleteAll; code 4 shows the overlay.
        uiHandler.sendEmptyMessage(4);
    }

    @Override
    public void onResult(int e) {
        // A zero result hides the overlay with code 5; anything else uses code 6.
        if (ZeroCheck.isZero(e)) {
            uiHandler.sendEmptyMessage(5);
        } else {
            uiHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void bindMessage(AppMessageView itemView, Message2 message) {
        if (!paused.get()) {
            itemView.setContent(getIcon(message), getTitle(message),
                    getSummary(message), formatTime(message));
            // Only messages carrying bit 64 queue an update, and the task clears that bit on the
            // same object, so once it has run a later rebind of the row does not queue it again.
            if ((message.flags & 64) == 64) {
                runOnActivity(new UnreadUpdateTask(message));
            }
        }
    }

    @Override
    public void removeNotification(final int pos) {
        // Removes and notifies first, then updates the title with the new count; the stored copy
        // is deleted afterwards, and that step is dropped if the activity is finishing.
        Message2 message = adapter.removeItem(pos, true);
        onDeleteComplete(adapter.getItemCount(), pos);
        // ArrayList.remove returns whatever was stored, so null appears only if a null message had
        // been added.
        if (message != null) {
            runOnActivity(new DeleteTask(message));
        }
    }

    @Override
    protected void onDeleteAll(MenuItem item) {
        // An empty list skips everything, including the storage request.
        if (adapter.getItemCount() > 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            // sendEmptyMessage leaves arg1 and arg2 at zero, so code 10 calls onDeleteComplete(0,
            // 0) and the toolbar falls back to the plain title.
            uiHandler.sendEmptyMessage(10);
            // This fragment is the ResultCallback for the request.
            settingsController.deleteMessages(-1, boxType, this);
        }
    }

    /**
     * Left empty; among these callbacks the page reacts only to onFinished and onServiceConnected.
     */
    @Override
    public void onReady() {

    }

    @Override
    public void onGranted(int e) {

    }

    @Override
    public void onDenied(int e) {

    }

    @Override
    public void onFinished() {
        // The prompt is reset only while the empty view is showing; the list view has no prompt to
        // clear.
        if (isNotificationAccessGranted(getContext()) && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setContentText(R.string.no_messages);
            emptyView.setOperationVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceConnected() {
        // Same reset as onFinished but calls isListenerEnabled directly, with no API level test;
        // the receiver that leads here is only registered on API 18 and later when access is
        // missing.
        if (isListenerEnabled(getContext()) && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setContentText(R.string.no_messages);
            emptyView.setOperationVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceDestroyed() {

    }

    @Override
    protected void showLoading() {
        // showLoading, showList and showEmpty each set all four views explicitly, so the page ends
        // in one state whatever the previous one was.
        ViewAnimations.fadeIn(infoBar);
        infoBar.setLoadingState(View.VISIBLE);

        ViewAnimations.fadeIn(loadingOverlay);
        loadingOverlay.setVisibility(View.VISIBLE);

        ViewAnimations.fadeOut(contentList);
        contentList.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void showList() {
        ViewAnimations.slideInFromBottom(infoBar);
        infoBar.setLoadingState(View.GONE);

        ViewAnimations.fadeOut(loadingOverlay);
        loadingOverlay.setVisibility(View.GONE);

        ViewAnimations.fadeIn(contentList);
        contentList.setVisibility(View.VISIBLE);

        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void showEmpty() {
        ViewAnimations.slideInFromBottom(infoBar);
        infoBar.setLoadingState(View.GONE);

        ViewAnimations.fadeOut(contentList);
        contentList.setVisibility(View.GONE);

        ViewAnimations.fadeOut(loadingOverlay);
        loadingOverlay.setVisibility(View.GONE);

        ViewAnimations.fadeIn(emptyView);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showOverlay() {
        ViewAnimations.fadeIn(loadingOverlay);
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideOverlay() {
        ViewAnimations.fadeOut(loadingOverlay);
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void hideOverlayOnError() {
        ViewAnimations.fadeOut(loadingOverlay);
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void onDeleteComplete(int count, int pos) {
        // The adapter has already been told: removeItem notifies the removal, and delete-all
        // calls notifyDataSetChanged.
        updateToolbarTitle(count);
    }

    private boolean isNotificationAccessGranted(Context context) {
        // Below API 18 there is no notification listener service, so access counts as granted and
        // no prompt, receiver or watcher is set up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? isListenerEnabled(context)
                : true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean isListenerEnabled(Context context) {
        return LauncherDefaultUtils.hasNotificationListenerPermission(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void registerNotificationServiceReceiver() {
        // Kept in a field so unregisterNotificationServiceReceiver can tell whether it was
        // registered and remove the same instance.
        notificationReceiver = new NotificationServiceReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calvizo.launcher.action.NOTIFICATION_SERVICE_CREATE");
        filter.addAction("com.calvizo.launcher.action.NOTIFICATION_SERVICE_CONNECTED");
        filter.addAction("com.calvizo.launcher.action.NOTIFICATION_SERVICE_DESTROY");
        filter.addCategory("com.calvizo.launcher.category.NOTIFICATION_SERVICE");
        // Registered on the host activity; unregisterNotificationServiceReceiver removes it from the same activity.
        getActivity().registerReceiver(notificationReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unregisterNotificationServiceReceiver() {
        if (notificationReceiver != null) {
            getActivity().unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    /**
     * Bound to one Message2 whose flags it changes in place.
     */
    private class UnreadUpdateTask implements Runnable {

        private Message2 message;

        public UnreadUpdateTask(Message2 message) {

            this.message = message;
        }

        @Override
        public void run() {
            // bindMessage queues this only when bit 64 is set, and this clears it. Bit 128 is
            // then set and the combined flags are stored. Example: 0x41 becomes 0x81.
            message.flags &= ~64;
            message.flags |= 128;
            settingsController.updateMessageFlag(message.id, message.flags);
        }
    }

    /**
     * Runs after the row is already gone from the adapter; only the stored message is deleted
     * here, by id.
     */
    private class DeleteTask implements Runnable {

        private Message2 message;

        public DeleteTask(Message2 message) {
            this.message = message;
        }

        @Override
        public void run() {
            settingsController.deleteMessage(message.id);
        }
    }
}
