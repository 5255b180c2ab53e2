/*
 * Drives a two-tab media vault screen, with a picture fragment and a video fragment shown in a
 * ViewPager, plus the operations on their selections. Work that touches the media manager runs
 * through AsyncTaskMode in three steps: a pre-execute step opens a progress dialog that ignores
 * the back key, the work runs, and a result step dismisses the dialog, reloads fragment data and
 * returns the host to normal edit mode. Results from the picker and user screens arrive in
 * handleActivityResult. Loaded data goes to the host's Handler, as what 1 for both media lists and
 * what 2 for a loaded user. hideSelected and unhideSelected raise the importing and paused flags
 * that loadMediaLists waits on.
 */
package com.calvizo.launcher.activity.media;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.calvizo.framework.media.MediaManager;
import com.calvizo.launcher.R;
import com.calvizo.launcher.adapter.FragmentTabAdapter;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.VideoBean;
import com.calvizo.launcher.vault.VaultDialogFragment;
import com.calvizo.launcher.fragment.vault.VaultPictureFragment;
import com.calvizo.launcher.vault.VaultVideoFragment;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.widget.view.TimedProgressDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaTabPresenter implements TabLayout.OnTabSelectedListener {

    private static final String TAG = MediaTabPresenter.class.getSimpleName();

    private MediaHost mediaHost;

    private final MediaManager storage;
    private final FragmentManager fragmentManager;
    private FragmentTabAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Both fragments are created once in the constructor and live as long as the presenter.
     * setupTabs adds them as tab 0 and tab 1 in that order.
     */
    private final VaultPictureFragment pictureStore;
    private final VaultVideoFragment videoStore;
    private Activity activity;
    private TimedProgressDialog progressDialog;
    private Handler handler;
    /**
     * User whose visibility lists are being edited. It is set from the user picker result or
     * setSelectedUser, and cleared after makeFilesVisible saves.
     */
    private UserInfo selectedUser;

    public MediaTabPresenter(Activity activity, MediaHost mediaHost, Handler handler) {
        this.activity = activity;
        this.mediaHost = mediaHost;
        fragmentManager = activity.getFragmentManager();

        this.handler = handler;

        pictureStore = new VaultPictureFragment();
        videoStore = new VaultVideoFragment();

        this.storage = mediaHost.getDataManager();
    }

    /**
     * The request code and select_id both follow the active tab: 2 for pictures and 4 for videos,
     * the same action codes MediaImportController exports by.
     */
    public void startMediaSelect(int type) {
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        if (pictureStore.isActive()) {
            intent.putExtra("select_id", 2);
            activity.startActivityForResult(intent, 2);
        } else {
            intent.putExtra("select_id", 4);
            activity.startActivityForResult(intent, 4);
        }
    }

    /**
     * The result code is not checked. For codes 2 and 4 only the size extra decides the toast, and
     * the list is reloaded either way.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 2) {
            if (data != null && data.getExtras() != null && data.getExtras().getInt("size") > 0) {
                Toast.makeText(activity,
                        String.format(activity.getString(R.string.success_import), data.getExtras().getInt("size")),
                        Toast.LENGTH_SHORT).show();
            }
            refreshPictures();
        } else if (requestCode == 4) {
            if (data != null && data.getExtras() != null && data.getExtras().getInt("size") > 0) {
                Toast.makeText(activity,
                        String.format(activity.getString(R.string.success_import), data.getExtras().getInt("size")),
                        Toast.LENGTH_SHORT).show();
            }
            refreshVideos();
        } else if (requestCode == 8) {
            if (data != null) {
                // -1 is used when the extra is absent.
                final long userId = data.getLongExtra("select_user", -1);
                // The user lookup is posted through the host, then the handler receives what 2, so
                // getSelectedUser returns the loaded user once that message arrives.
                mediaHost.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        selectedUser = storage.getUser(userId);
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Reloads all videos through the media manager and replaces the video fragment data with no
     * visibility id list, then resets the host to normal mode.
     */
    private void refreshVideos() {
        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
                    @Override
                    public void onPreExecute() {
                        showProgress();
                    }
                }, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return storage.getVideos();
                    }
                }, new ResultCallback<Object>() {
                    @Override
                    public void onResult(Object result) {
                        dismissProgress();
                        videoStore.setData((ArrayList) result, null);
                        mediaHost.setMode(LauncherMediaActivity.EditMode.NORMAL);
                        mediaHost.refreshState();
                    }
                }
        );
    }

    /**
     * Same sequence as refreshVideos, applied to the picture fragment.
     */
    private void refreshPictures() {
        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
                   @Override
                   public void onPreExecute() {
                     showProgress();
                   }
                }, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return storage.getPictures();
                    }
                }, new ResultCallback<Object>() {
                    @Override
                    public void onResult(Object result) {
                        dismissProgress();
                        pictureStore.setData((ArrayList) result, null);
                        mediaHost.setMode(LauncherMediaActivity.EditMode.NORMAL);
                        mediaHost.refreshState();
                    }
                }
        );
    }

    /**
     * Must run before any tab selection, since onTabSelected uses the viewPager set here.
     */
    public void setupTabs() {
        pagerAdapter = new FragmentTabAdapter(fragmentManager);
        pagerAdapter.addFragment(pictureStore, activity.getString(R.string.private_space_picture));
        pagerAdapter.addFragment(videoStore, activity.getString(R.string.private_space_video));
        viewPager = mediaHost.getViewPager();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab t) {
        viewPager.setCurrentItem(t.getPosition());
        // The picture tab is recognised by comparing its title with the picture string, ignoring
        // case; any other tab counts as the video tab.
        if (activity.getString(R.string.private_space_picture).equalsIgnoreCase(t.getText().toString())) {
            mediaHost.refreshState(true);
        } else {
            mediaHost.refreshState(false);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab t) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab t) {
    }

    public void startUserSelect() {
        Intent intent = new Intent(activity, UserDialogActivity.class);
        activity.startActivityForResult(intent, 8);
    }

    public void animateTabSwitchForward(View top, View bottom) {
        // Slides the top view down by the screen height minus its top offset while fading it out
        // over 200 ms. With a 1920 px screen and a top of 300 px, it moves 1620 px and lands at
        // the bottom edge.
        ObjectAnimator.ofPropertyValuesHolder(top,
                PropertyValuesHolder.ofFloat("translationY", 0,
                        AndroidUtils.getScreenHeight(activity) - top.getTop()),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f))
                .setDuration(200)
                .start();

        // The bottom view is made visible first so its slide up from its own height to 0, and its
        // fade-in, can be seen.
        bottom.setVisibility(View.VISIBLE);
        ObjectAnimator.ofPropertyValuesHolder(bottom,
                PropertyValuesHolder.ofFloat("translationY",
                        bottom.getHeight(), 0),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f))
                .setDuration(200)
                .start();
    }

    /**
     * Reverse of animateTabSwitchForward: the top view returns from the bottom to its place and
     * fades in, while the bottom view slides down by its height and fades out. The bottom view is
     * still set visible so its exit animation shows.
     */
    public void animateTabSwitchBackward(View top, View bottom) {
        ObjectAnimator.ofPropertyValuesHolder(top,

                PropertyValuesHolder.ofFloat("translationY",
                        AndroidUtils.getScreenHeight(activity) - top.getTop(), 0),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f))
                .setDuration(200)
                .start();

        bottom.setVisibility(View.VISIBLE);
        ObjectAnimator.ofPropertyValuesHolder(bottom,
                PropertyValuesHolder.ofFloat("translationY", 0,
                        bottom.getHeight()),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f))
                .setDuration(200)
                .start();
    }

    public UserInfo getSelectedUser() {
        return selectedUser;
    }

    /**
     * With a user selected, each fragment also gets that user's picture or video id list; without
     * one it gets null, as after a plain reload.
     */
    public void setPrivateSpaceEnabled(boolean isEnabled) {
        pictureStore.setEditMode(isEnabled);
        videoStore.setEditMode(isEnabled);

        if (selectedUser != null) {
            ArrayList<Integer> pictureIds = storage.getPictureIds(selectedUser.id);
            pictureStore.setData(storage.getPictureList(), pictureIds);

            ArrayList<Integer> videoIds = storage.getVideoIds(selectedUser.id);
            videoStore.setData(storage.getVideoList(), videoIds);
        } else {
            pictureStore.setData(storage.getPictureList(), null);
            videoStore.setData(storage.getVideoList(), null);
        }
    }

    public VaultDialogFragment createSelectionModel() {
        return new VaultDialogFragment();
    }

    public void makeFilesVisible() {
        final ArrayList<Integer> pictureIds = new ArrayList<Integer>();
        final ArrayList<Integer> videoIds = new ArrayList<Integer>();

        final List videoList = videoStore.getSelectedMedia();
        final List pictureList = pictureStore.getSelectedMedia();
        // Only ids are collected, so the background task stores id lists per user rather than
        // media objects.
        for (PictureBean bean : (List<PictureBean>) pictureList) {
            pictureIds.add(bean.getId());
        }

        for (VideoBean bean : (List<VideoBean>) videoList) {
            videoIds.add(bean.getId());
        }

        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
            @Override
            public void onPreExecute() {
                showProgress();
            }
        }, new Callable() {
            @Override
            public Object call() throws Exception {
                // Relies on selectedUser being set, as it is by the user picker result.
                storage.setPictureIds(selectedUser.id, pictureIds);
                storage.setVideoIds(selectedUser.id, videoIds);
                return null;
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The count is read from the selection lists before they are cleared below;
                // clearing first would report 0.
                Toast.makeText(activity,
                        String.format(activity.getString(R.string.private_space_file_visible),
                        videoList.size() + pictureList.size()), Toast.LENGTH_SHORT).show();

                // Clearing the user ends the visibility edit, so the next setPrivateSpaceEnabled
                // passes null id lists.
                selectedUser = null;
                dismissProgress();
                pictureList.clear();;
                videoList.clear();
                mediaHost.setMode(LauncherMediaActivity.EditMode.NORMAL);
                mediaHost.refreshState();
            }
        });

    }

    public void setSelectedUser(UserInfo user) {
        selectedUser = user;
    }

    /**
     * Selected items of the active tab only.
     */
    public ArrayList<MediaBean> getCurrentMedia() {
        return pictureStore.isActive() ?
                pictureStore.getSelectedMedia() :
                videoStore.getSelectedMedia();
    }

    public LinkedList getSelectedMedia() {
        return pictureStore.isActive() ?
                pictureStore.getSelectedGroups() :
                videoStore.getSelectedGroups();
    }

    /**
     * Counts selections on both tabs, unlike getCurrentMedia, which looks only at the active one.
     */
    public int getMediaCount() {
        return pictureStore.getSelectedMedia().size() + videoStore.getSelectedMedia().size();
    }

    public boolean isPrivateSpace() {
        return pictureStore.isActive();
    }

    private void showProgress() {
        // Any existing dialog is dismissed first so at most one is held. A new one is then created
        // only if the activity is not finishing.
        if (progressDialog != null) {
            dismissProgress();
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        progressDialog = new TimedProgressDialog(activity);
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
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideSelected() {
        // The lists returned by the fragments are cleared in the background step once hiding is
        // done.
        final ArrayList selectedPictures = pictureStore.getSelectedMedia();
        final ArrayList selectedVideos = videoStore.getSelectedMedia();

        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
            @Override
            public void onPreExecute() {
                // The importing flag stays true from before the work until after the lists are
                // reloaded, which makes loadMediaLists wait during that span.
                storage.setImporting(true);
                showProgress();
            }
        }, new Callable<Object>() {
            public Object call() {
                storage.hidePictures(selectedPictures);
                storage.hideVideos(selectedVideos);
                selectedPictures.clear();
                selectedVideos.clear();
                return null;
            }
        }, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                dismissProgress();
                pictureStore.setData(storage.getPictureList(), null);
                videoStore.setData(storage.getVideoList(), null);
                mediaHost.setMode(LauncherMediaActivity.EditMode.NORMAL);
                mediaHost.refreshState();
                storage.setImporting(false);
            }
        });
    }

    /**
     * Mirrors hideSelected, but restores the selected items and holds the paused flag instead of
     * the importing flag.
     */
    public void unhideSelected() {
        final ArrayList selectedPictures = pictureStore.getSelectedMedia();
        final ArrayList selectedVideos = videoStore.getSelectedMedia();

        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
            @Override
            public void onPreExecute() {
                storage.setPaused(true);
                showProgress();
            }
        }, new Callable<Object>() {
            public Object call() {
                storage.restorePictures(selectedPictures);
                storage.restoreVideos(selectedVideos);
                selectedPictures.clear();
                selectedVideos.clear();
                return null;
            }
        }, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                dismissProgress();
                pictureStore.setData(storage.getPictureList(), null);
                videoStore.setData(storage.getVideoList(), null);
                mediaHost.setMode(LauncherMediaActivity.EditMode.NORMAL);
                mediaHost.refreshState();
                storage.setPaused(false);
            }
        });
    }

    public void loadMediaLists() {
        AsyncTaskMode.getInstance().executeAsync(new PreExecuteCallback() {
            @Override
            public void onPreExecute() {
               showProgress();
            }
        }, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Wait for any running background operations to finish first
                while (storage.isPaused()) {
                    Thread.sleep(200L);
                }
                while (storage.isImporting()) {
                    Thread.sleep(200L);
                }
                while (storage.isBusy()) {
                    Thread.sleep(200L);
                }

                // Pictures go at index 0 and videos at index 1, the order restoreLists reads them
                // back in.
                ArrayList lists = new ArrayList();
                lists.add(storage.getPictures());
                lists.add(storage.getVideos());
                return lists;
            }
        }, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                dismissProgress();
                Message msg = Message.obtain();
                // what 1 carries this two-list result, the same shape restoreLists accepts.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Takes the two-element list built by loadMediaLists; both fragments get null id lists.
     */
    public void restoreLists(ArrayList lists) {
        pictureStore.setData((ArrayList) lists.get(0), null);
        videoStore.setData((ArrayList) lists.get(1), null);
    }
}
