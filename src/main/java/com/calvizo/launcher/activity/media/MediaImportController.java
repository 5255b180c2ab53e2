/*
 * Hosts a selection fragment inside a container view and exports the chosen media in the
 * background. The constructor takes the fragment manager from the activity, and the container id
 * and media manager from the MediaContainer. showSelectFragment must run before
 * getSelectedMediaList, because that method reads the fragment stored by showSelectFragment.
 * saveSelectedMedia shows a progress dialog, exports pictures or videos, then hands the count back
 * to the calling activity and finishes it.
 */
package com.calvizo.launcher.activity.media;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.calvizo.framework.media.MediaManager;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.fragment.vault.SelectFragment;
import com.calvizo.launcher.widget.view.TimedProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MediaImportController {
    private Activity activity;
    private MediaManager storage;
    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Cached after the first lookup or creation, so later calls only change the fragment's state
     * and show it.
     */
    private SelectFragment selectFragment;
    private TimedProgressDialog progressDialog;
    private MediaContainer container;

    public MediaImportController(Activity activity, MediaContainer container) {
        this.activity = activity;
        this.container = container;
        fragmentManager = activity.getFragmentManager();
        containerId = container.getContainerId();
        storage = container.getDataManager();
    }

    /**
     * Reuses a fragment already registered under the tag, such as one restored with the activity,
     * before creating a new one. Only a newly created fragment is added to the container; an
     * existing one gets setState and is shown.
     */
    public void showSelectFragment(int containerStateId, int selectId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (selectFragment == null) {
            selectFragment = (SelectFragment) fragmentManager.findFragmentByTag("fragment_select");
            if (selectFragment != null) {
                selectFragment.setType(containerStateId);
            }
        }
        if (selectFragment == null) {
            selectFragment = new SelectFragment();
            selectFragment.setType(containerStateId);
            transaction.add(containerId, selectFragment, "fragment_select");
        } else {
            selectFragment.setState(selectId);
            transaction.show(selectFragment);
        }
        // Allows the commit even after the activity has saved its state; the change may then be
        // lost on restore instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null until the fragment reports ready and has a selection provider.
     */
    public ArrayList<MediaBean> getSelectedMediaList() {
        return selectFragment.isReady() && selectFragment.getSelectionProvider() !=null ?
                selectFragment.getSelectionProvider().getSelectedMedia() :
                null;
    }

    public void saveSelectedMedia(final int action, final ArrayList<MediaBean> mediaList) {
        // Copies the caller's list so the background export works on a fixed set of items even if
        // the original list changes afterwards.
        final ArrayList<MediaBean> selected = new ArrayList<>();
        selected.addAll(mediaList);

        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }
        }, new Callable<Object>() {
            @Override
            public Object call() {
                Integer ret = null;
                // Action 2 exports pictures and 4 exports videos, the same codes MediaTabPresenter
                // passes as select_id. The returned count becomes the size extra.
                if (action == 2) {
                    storage.exportPictures((ArrayList) selected);
                    ret = selected.size();
                } else if (action == 4) {
                    storage.exportVideos((ArrayList) selected);
                    ret = selected.size();
                }
                return ret;
            }
        }, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                dismissProgressDialog();
                // MediaTabPresenter.handleActivityResult does not check the result code, only this
                // size extra, and shows its import toast only when the size is above 0.
                activity.setResult(0, new Intent().putExtra("size", ((Integer) result).intValue()));
                activity.finish();
            }
        });
    }

    private void showProgressDialog() {
        // The dialog is built once with a five-minute timeout and reused until
        // dismissProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = new TimedProgressDialog(activity);
            progressDialog.setTimeoutMinutes(5);
            // Swallow the back key so the dialog can't be cancelled mid-operation
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        // The dialog is created but not shown once the activity is finishing, so it never opens
        // over an activity that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }
}
