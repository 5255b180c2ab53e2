package com.calvizo.framework.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.media.MediaManager;
import com.calvizo.framework.protection.ScanListener;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.HttpUtils;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.VideoBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service 11: carries out the privacy check's protections (hiding apps from the guest space,
 * moving pictures and videos into the vault), records what has been protected, loads the media
 * thumbnails of the privacy screens, and counts the feedback prompts.
 */
public class PrivacyManager extends BaseService {

    private static final int KEY_APPS = 1;
    private static final int KEY_MEDIA = 48;

    private final ServiceManager services;

    private final PrivacyConfigStore configStore;

    private final MediaManager mediaManager;

    private final FeedbackCounter feedbackCounter;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorService executor;

    /**
     * Read from the feedback_server_url setting, e.g. "http://127.0.0.1:8766".
     */
    String feedbackServerUrl;

    public PrivacyManager(Context context, ServiceManager services) {
        super(context);
        this.services = services;
        this.configStore = new PrivacyConfigStore(context);
        this.mediaManager = new MediaManager(context);
        this.feedbackCounter = new FeedbackCounter(services.getPreferences(true));
        this.feedbackServerUrl = context.getString(R.string.feedback_server_url);
    }

    @Override
    public void initialize() {
        super.initialize();
        executor = Executors.newSingleThreadExecutor();
        mediaManager.initialize();
    }

    @Override
    public void dispose() {
        executor.shutdown();
        mediaManager.dispose();
        super.dispose();
    }

    public PrivacyConfigStore getConfigStore() {
        return configStore;
    }

    /**
     * Runs the request on the service's worker thread: every kind of item is protected and
     * recorded, and the listener is told on the main thread when it starts and how many items
     * failed, if the request still wants its result.
     */
    public <T> void runRequest(final MediaTaskHandler<T> handler, final PrivacyScanListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProtectStarted();
                    }
                });
                final int remaining = protect(handler.getHandledItems());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler.isEnabled()) {
                            listener.onCountChanged(remaining);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks for the risks on the service's worker thread: the privacy apps (filter group 99) that
     * the guest space still shows, and, with the storage permission, the pictures and videos still
     * in the gallery. What is found goes to ProtectionRegistry on the main thread, then the
     * listener, if any, is told how many were found.
     */
    public void scan(final ScanListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> apps = new ArrayList<>();
                final ArrayList<MediaBean> medias = new ArrayList<>();
                try {
                    apps.addAll(findExposedApps());
                    if (PermissionHelper.hasStoragePermission(context)) {
                        medias.addAll(mediaManager.getHiddenPictures());
                        medias.addAll(mediaManager.getHiddenVideos());
                    }
                } catch (RuntimeException e) {
                    Log.w(tag, "scan failed", e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProtectionRegistry.setFound(KEY_APPS, apps);
                        ProtectionRegistry.setFound(KEY_MEDIA, medias);
                        if (listener != null) {
                            listener.onCountChanged(apps.size() + medias.size());
                            listener.onScanComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * The privacy apps (filter group 99) that the guest space still shows. This launcher, which
     * every filter leaves out, is not one to hide.
     */
    public ArrayList<AppInfo> findExposedApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        AppDataSource dataSource = (AppDataSource) services.getService(3);
        ArrayList<AppInfo> hidden = dataSource.getHiddenApps(getGuestSpace(false));
        for (AppInfo app : dataSource.getDefaultHiddenApps(99)) {
            if ((hidden == null || !hidden.contains(app)) && !context.getPackageName().equals(app.packageName)) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Protects the items and returns how many of them could not be protected.
     */
    private <T> int protect(HashMap<Integer, ArrayList<T>> items) {
        int remaining = 0;
        if (items == null) {
            return remaining;
        }
        for (Map.Entry<Integer, ArrayList<T>> entry : items.entrySet()) {
            int key = entry.getKey();
            ArrayList<T> list = entry.getValue() != null ? entry.getValue() : new ArrayList<T>();
            try {
                if (key == KEY_APPS) {
                    hideApps(list);
                } else if (key == KEY_MEDIA) {
                    hideMedia(list);
                }
                if (key > 0) {
                    configStore.recordProtection(key, System.currentTimeMillis());
                }
            } catch (RuntimeException e) {
                Log.w(tag, "protection " + key + " failed", e);
                remaining += Math.max(1, list.size());
            }
        }
        return remaining;
    }

    /**
     * The apps are hidden from the guest space.
     */
    private void hideApps(ArrayList<?> apps) {
        AppDataSource dataSource = (AppDataSource) services.getService(3);
        UserInfo guest = getGuestSpace(true);
        ArrayList<AppInfo> hidden = new ArrayList<>();
        ArrayList<AppInfo> current = dataSource.getHiddenApps(guest);
        if (current != null) {
            hidden.addAll(current);
        }
        for (Object app : apps) {
            if (!hidden.contains(app)) {
                hidden.add((AppInfo) app);
            }
        }
        dataSource.setHiddenApps(guest, hidden);
    }

    /**
     * The space the apps are hidden from, as the hide-apps page picks it: the public space (role
     * 9) if there is one, else the guest (role 0), made if asked and there is none yet.
     */
    private UserInfo getGuestSpace(boolean create) {
        UserManager2 userManager = (UserManager2) services.getService(2);
        UserInfo guest = userManager.getUserByRole(9);
        if (guest == null) {
            guest = userManager.getUserByRole(0);
        }
        if (guest == null && create) {
            guest = userManager.getGuestUser();
        }
        return guest;
    }

    /**
     * The pictures and videos go into the vault.
     */
    private void hideMedia(ArrayList<?> medias) {
        ArrayList<PictureBean> pictures = new ArrayList<>();
        ArrayList<VideoBean> videos = new ArrayList<>();
        for (Object media : medias) {
            if (media instanceof PictureBean) {
                pictures.add((PictureBean) media);
            } else if (media instanceof VideoBean) {
                videos.add((VideoBean) media);
            }
        }
        // export moves them into the vault (hide* would drop them from the vault's own lists).
        if (!pictures.isEmpty()) {
            mediaManager.exportPictures(pictures);
        }
        if (!videos.isEmpty()) {
            mediaManager.exportVideos(videos);
        }
    }

    public void loadImage(ImageView view, String path, Drawable placeholder, boolean isVideo) {
        mediaManager.loadImage(view, path, placeholder, isVideo);
    }

    /**
     * Another user is in front now.
     */
    public void onUserChanged(UserInfo user) {
        if (user != null) {
            Log.d(tag, "user changed: " + user.id);
        }
    }

    /**
     * A user got an app: the apps are no longer all protected.
     */
    public void onAppRemoved(AppInfo app) {
        if (app != null) {
            configStore.clearProtection(KEY_APPS);
        }
    }

    /**
     * An app changed: the apps are no longer all protected.
     */
    public void onAppUpdated(AppInfo app) {
        if (app != null) {
            configStore.clearProtection(KEY_APPS);
        }
    }

    public FeedbackCounter getFeedbackCounter() {
        return feedbackCounter;
    }

    /**
     * Sends the user's feedback, with the address to answer, to the feedback server. It blocks, so
     * it runs off the UI thread; a failure is only printed (HttpUtils).
     */
    public void sendFeedback(String email, String advice) {
        HttpUtils.get(feedbackServerUrl + "/feedback?email=" + encode(email)
                + "&advice=" + encode(advice));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * How often the feedback prompt has been considered; it starts at 1.
     */
    public static class FeedbackCounter {

        private static final String KEY_COUNT = "feedback_prompt_count";

        private final SharedPreferences prefs;

        FeedbackCounter(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getCount() {
            return prefs.getInt(KEY_COUNT, 1);
        }

        public void increment() {
            prefs.edit().putInt(KEY_COUNT, getCount() + 1).apply();
        }
    }
}
