/*
 * Shows a list of stored messages. It binds once to this app's own launcher service, copies all
 * users into a map by id, then asks settingsController for messages. Each message of type 2 that
 * arrives is added to the adapter half a second later. Query and delete progress come back through
 * the callback methods, which post numbered codes to uiHandler, while the show and hide methods
 * switch among the loading overlay, the list and the empty view. Rows are bound and removed
 * through OperationRecordCallback, and swipes reach the adapter through ItemTouchHelper.
 */
package com.calvizo.launcher.ui.message;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.calvizo.framework.ZeroCheck;
import com.calvizo.framework.notification.Message2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.service.ILauncherRemoteService;
import com.calvizo.launcher.ui.message.touch.ItemTouchCallback;
import com.calvizo.launcher.ui.view.EmptyContentView;
import com.calvizo.launcher.ui.view.InfoBarView;
import com.calvizo.launcher.ui.view.OverlayLoadingView;
import com.calvizo.launcher.util.ViewAnimations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class OperationRecordPagerFragment extends MessageBoxBaseFragment implements ServiceConnection, OperationRecordCallback {

    private OverlayLoadingView loadingView;
    private InfoBarView infoBar;
    private RecyclerView contentList;
    private MessageAdapter adapter;
    private EmptyContentView emptyView;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;

    /**
     * Cleared in onActivityCreated and set in onDestroyView; while set, onMessage returns false,
     * bindRecord binds nothing and findContact returns null.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * True after a successful bind request and until an unbind or disconnect. unbindService throws
     * for a connection that isn't bound, so unbindRemoteService checks this first.
     */
    private AtomicBoolean bound = new AtomicBoolean(false);

    /**
     * User records from the service keyed by UserInfo.id, a later entry with the same id replacing
     * an earlier one; written in onServiceConnected and read in findContact, both under the
     * fragment's own monitor.
     */
    private HashMap<Long, UserInfo> operationsById = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.operation_record_pager_view;
    }

    @Override
    protected void initViews(View view) {
        infoBar = (InfoBarView) view.findViewById(R.id.info_bar);
        contentList = (RecyclerView) view.findViewById(R.id.content_list);
        // An anonymous layout manager subclass, so an IndexOutOfBoundsException thrown while
        // laying out children is caught here instead of propagating.
        contentList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    // layout is skipped when the data changed underneath it
                }
            }
        });
        loadingView = (OverlayLoadingView) view.findViewById(R.id.overlay_loading_view);
        // The overlay starts visible, so the fragment shows loading until a show or hide method
        // changes it.
        loadingView.setVisibility(View.VISIBLE);
        emptyView = (EmptyContentView) view.findViewById(R.id.empty_content_view);
        emptyView.setContentText(R.string.no_messages);
        // The empty view shows only its text, with its operation control hidden.
        emptyView.setOperationVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets this fragment as its OperationRecordCallback, and the same adapter goes
        // to ItemTouchCallback as its ItemTouchAdapter, so drags and swipes reach it by adapter
        // position.
        adapter = new MessageAdapter(getContext(), this);
        contentList.setAdapter(adapter);
        ItemTouchCallback touchCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(contentList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        paused.set(false);
        // Only the bind starts here; the user map and the message query are filled in once
        // onServiceConnected runs.
        bindRemoteService(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is refreshed only when the list already holds items; with none it is left as
        // it was.
        if (adapter.getItemCount() > 0) {
            updateToolbarTitle(adapter.getItemCount());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paused is set before unbinding and clearing, so later calls to onMessage, bindRecord and
        // findContact see it.
        paused.set(true);
        unbindRemoteService(getContext());
        adapter.clear();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Marks the connection bound so the finally block below can unbind it; the service is used
        // for one read and then released.
        bound.set(true);
        ILauncherRemoteService service = ILauncherRemoteService.Stub.asInterface(iBinder);
        if (service != null) {
            try {
                // The returned users are copied into a new list, and each is stored under its id
                // while holding the fragment's monitor.
                ArrayList<UserInfo> users = new ArrayList<>(service.getAllUsers());
                if (users != null) {
                    for (UserInfo userInfo : users) {
                        synchronized (this) {
                            operationsById.put(userInfo.id, userInfo);
                        }
                    }
                    // The message query runs after the user map is filled; if settingsController
                    // is null nothing is queried.
                    if (settingsController != null) {
                        settingsController.queryMessages(-1L, 2, 4095, this);
                    }
                }
            } catch (RemoteException ignore) {
                if (settingsController != null) {
                    settingsController.queryMessages(-1L, 2, 4095, this);
                }
            } finally {
                // Unbinds whether the call succeeded or failed; the bound check then makes the
                // unbind in onDestroyView a no-op.
                unbindRemoteService(getContext());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        bound.set(false);
    }

    @Override
    public void onQueryStart() {
        // Posts code 1 so the response to a query starting runs on uiHandler.
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public boolean onMessage(final Message2 message) {
        boolean handled = false;
        // Returns true for any message received while attached and not paused, even when its type
        // is not 2 and nothing is added; otherwise false.
        if (isAdded() && !paused.get()) {
            if (message.type == 2) {
                // The add runs 500 ms later on uiHandler, and the title is set to the count after
                // the insert.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // addItem tells the adapter of the insert itself.
                        adapter.addItem(message);
                        updateToolbarTitle(adapter.getItemCount());
                    }
                }, 500L);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onQueryResult(int result) {
        // ZeroCheck.isZero picks the code: a result it treats as zero posts 2, anything else posts
        // 3.
        if (ZeroCheck.isZero(result)) {
            uiHandler.sendEmptyMessage(2);
        } else {
            uiHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onBegin() {
        uiHandler.sendEmptyMessage(4);
    }

    @Override
    public void onResult(int result) {
        // Same split as onQueryResult, with codes 5 and 6; onBegin posts 4.
        if (ZeroCheck.isZero(result)) {
            uiHandler.sendEmptyMessage(5);
        } else {
            uiHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void bindRecord(OperationRecordView view, final Message2 message) {
        // Nothing is bound while paused, so the row view keeps whatever it showed before.
        if (!paused.get()) {
            Drawable icon = getIcon(message);
            String topText = getTitle(message);
            String bottomText = getSummary(message);
            String timeText = formatTime(message);
            String statusText = loadAppLabel(getActivity(), message);
            // The drawable from loadAppIcon goes first and the one from getIcon fifth, with the
            // app label last as the status text.
            view.bind(loadAppIcon(getActivity(), message), topText, bottomText, timeText, icon, statusText);
            // Flag 0x40 is cleared and 0x80 is set, and the change is persisted. For example, 0x41
            // becomes 0x81.
            if ((message.flags & 0x40) == 64) {
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        message.flags &= ~0x40;
                        message.flags |= 0x80;
                        settingsController.updateMessageFlag(message.id, message.flags);
                    }
                });
            }
        }
    }

    @Override
    public void removeRecord(int position) {
        // The adapter removes the row and returns its message, or null; with null only the title
        // is refreshed and nothing is deleted from storage.
        final Message2 message = adapter.removeItem(position, true);
        onDeleteComplete(adapter.getItemCount(), position);
        if (message != null) {
            // The stored message is deleted by id after its row is gone, through runOnActivity.
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    settingsController.deleteMessage(message.id);
                }
            });
        }
    }

    @Override
    protected void onDeleteAll(MenuItem item) {
        // Does nothing when the list is empty; otherwise the rows go first, then code 10 is
        // posted, then messages are deleted for this boxType with this fragment as the callback.
        if (adapter.getItemCount() > 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            uiHandler.sendEmptyMessage(10);
            settingsController.deleteMessages(-1L, boxType, this);
        }
    }

    @Override
    protected void showLoading() {
        // Each of showLoading, showList and showEmpty leaves exactly one of the overlay, the list
        // and the empty view visible; only showLoading shows the info bar's loading state.
        ViewAnimations.fadeIn(infoBar);
        infoBar.setLoadingState(View.VISIBLE);

        ViewAnimations.fadeIn(loadingView);
        loadingView.setVisibility(View.VISIBLE);

        ViewAnimations.fadeOut(contentList);
        contentList.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void showList() {
        ViewAnimations.slideInFromBottom(infoBar);
        infoBar.setLoadingState(View.GONE);

        ViewAnimations.fadeOut(loadingView);
        loadingView.setVisibility(View.GONE);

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

        ViewAnimations.fadeOut(loadingView);
        loadingView.setVisibility(View.GONE);

        ViewAnimations.fadeIn(emptyView);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showOverlay() {
        ViewAnimations.fadeIn(loadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideOverlay() {
        ViewAnimations.fadeOut(loadingView);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void hideOverlayOnError() {
        // Hides the overlay exactly as hideOverlay does; no error text is shown here.
        ViewAnimations.fadeOut(loadingView);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDeleteComplete(int size, int position) {
        // The adapter has already been told: removeItem notifies the removal, and delete-all
        // calls notifyDataSetChanged.
        updateToolbarTitle(size);
    }

    @Override
    protected UserInfo findContact(long id) {
        // Returns null when the activity is gone or finishing, when paused, or when the id is not
        // in the map.
        UserInfo userInfo = null;
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !paused.get()) {
            synchronized (this) {
                userInfo = operationsById.get(id);
            }
        }
        return userInfo;
    }

    private void bindRemoteService(Context context) {
        // The intent is limited to this app's own package; bound takes bindService's result, so a
        // failed bind leaves it false and no unbind is attempted.
        Intent intent = new Intent("com.calvizo.launcher.action.LAUNCHER_SERVICE");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        intent.setPackage(context.getPackageName());
        // BIND_AUTO_CREATE starts the service if needed, and BIND_NOT_FOREGROUND keeps this
        // binding from raising the service to foreground priority.
        bound.set(context.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND));
    }

    private void unbindRemoteService(Context context) {
        if (bound.get()) {
            context.unbindService(this);
            bound.set(false);
        }
    }
}
