/*
 * Manages a user's pictures and videos by moving files between a hidden location and a visible one
 * and keeping a MediaRepository in step. The class owns that repository and a picture cache and a
 * video cache built on it, and forwards list, export, hide and restore calls to them. syncUser
 * reads the cached lists and decides per item, from the user's role and saved id lists, which way
 * each file moves. User records come from binding to a launcher service in the app's own package
 * and waiting on a latch for the binder callback, and they are cached in usersById under lock.
 * initialize starts the store before the caches and dispose stops them in reverse order.
 */
package com.calvizo.framework.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import com.calvizo.framework.lifecycle.Lifecycle;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.data.VideoBean;
import com.calvizo.launcher.service.ILauncherRemoteService;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.FileUtils;
import com.calvizo.launcher.util.LogUtils;
import com.calvizo.launcher.util.PriorityThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaManager implements Lifecycle {

	private static final String TAG = MediaManager.class.getSimpleName();

	private final Context context;
	private final MediaRepository store;
	private final PictureCache pictures;
	private final VideoCache videos;
	/**
	 * Users fetched from the launcher service, keyed by id. It is only read or written inside
	 * synchronized(lock), including from the binder callback in getUser, which runs on a different
	 * thread from the caller.
	 */
	private final HashMap<Long, UserInfo> usersById;
	private final Object lock;
	/**
	 * True while syncUser runs, as reported by isBusy. paused and importing are only stored and
	 * reported here, and nothing in this class reads them to change its behaviour.
	 */
	private final AtomicBoolean busy;
	private final AtomicBoolean paused;
	private final AtomicBoolean importing;
	private final PriorityThreadPool imageLoader;

	public MediaManager(Context context) {
		this.context = context;
		this.store = new MediaRepository(context);
		this.pictures = new PictureCache(context, this.store);
		this.videos = new VideoCache(context, this.store);
		this.usersById = new HashMap<Long, UserInfo>();
		this.lock = new Object();
		this.busy = new AtomicBoolean(false);
		this.paused = new AtomicBoolean(false);
		this.importing = new AtomicBoolean(false);
		// Three worker threads with QueueOrder.LIFO. loadImage and loadImageRes both hand their
		// requests to this pool.
		this.imageLoader = new PriorityThreadPool(3, PriorityThreadPool.QueueOrder.LIFO);
	}

	@Override
	public void initialize() {
		this.store.initialize();
		this.pictures.initialize();
		this.videos.initialize();
	}

	@Override
	public void dispose() {
		// Dependents are stopped before the store they were built on, in the reverse of the
		// initialize order.
		this.videos.dispose();
		this.pictures.dispose();
		this.store.dispose();
		synchronized (this.lock) {
			this.usersById.clear();
		}
	}

	@Override
	public boolean isInitialized() {
		return this.store.isInitialized() && this.pictures.isInitialized()
				&& this.videos.isInitialized();
	}

	public ArrayList<PictureBean> getPictures() {
		// Reloads from the store on every call and returns the picture cache's own list, which the
		// next reload clears and refills.
		return this.pictures.reloadPictures();
	}

	public ArrayList<Integer> getPictureIds(long userId) {
		return this.pictures.getPictureIds(userId);
	}

	public void setPictureIds(long userId, ArrayList<Integer> ids) {
		this.pictures.setPictureIds(userId, ids);
	}

	public ArrayList<PictureBean> getHiddenPictures() {
		return this.pictures.getHiddenPictures();
	}

	public ArrayList<VideoBean> getVideos() {
		return this.videos.reloadVideos();
	}

	public ArrayList<Integer> getVideoIds(long userId) {
		return this.videos.getVideoIds(userId);
	}

	public void setVideoIds(long userId, ArrayList<Integer> ids) {
		this.videos.setVideoIds(userId, ids);
	}

	public ArrayList<VideoBean> getHiddenVideos() {
		return this.videos.getHiddenVideos();
	}

	/**
	 * Looking up the user may bind to the launcher service and wait up to 30 seconds. If no user
	 * is found, nothing is moved and busy is simply cleared again.
	 */
	public void syncUser(long userId) {

		this.busy.set(true);

		boolean success;
		UserInfo user = getUser(userId);

		if (user != null) {

			// The loop works on a copy because the cache hands back its shared list, and any
			// reload during the loop would clear and refill it.
			ArrayList<PictureBean> pictures = new ArrayList<PictureBean>(
					this.pictures.getPictures());
			ArrayList<VideoBean> videos = new ArrayList<VideoBean>(
					this.videos.getVideos());

			// Full-access users get every cached item moved from getHiddenTarget to getTarget and
			// recorded in the store.
			if (UserRoles.hasFullAccess(user.role)) {

				if (!AndroidUtils.isEmpty(pictures)) {
					for (PictureBean p : pictures) {
						success = false;
						// The move is tried first and the copy only if the move fails. The store
						// records the item only when one of them succeeded, so a file that could
						// not be placed stays unrecorded.
						success = success
								|| FileUtils
										.moveFile(p.getHiddenTarget(), p.getTarget());
						if (!success) {
							success = success
									|| FileUtils.copyFile(
											p.getHiddenTarget(), p.getTarget());
						}
						if (success) {
							this.store.addPicture(p.getTarget(), p.getTitle(),
									p.getDisplayName(), p.getMimeType(),
									p.getSize());
						}
					}
				}
				if (!AndroidUtils.isEmpty(videos)) {
					for (VideoBean v : videos) {
						success = false;
						success = success
								|| FileUtils
										.moveFile(v.getHiddenTarget(), v.getTarget());
						if (!success) {
							success = success
									|| FileUtils.copyFile(
											v.getHiddenTarget(), v.getTarget());
						}
						if (success) {
							this.store.addVideo(v.getTarget(), v.getDuration(),
									v.getTitle(), v.getAlbum(), v.getArtist(),
									v.getDisplayName(), v.getMimeType(),
									v.getSize());
						}
					}
				}

			} else {

				// Other users keep only the pictures whose ids are in their saved list. Everything
				// else is moved back to getHiddenTarget and removed from the store.
				ArrayList<Integer> oldPictures = getPictureIds(user.id);

				if (!AndroidUtils.isEmpty(pictures)) {
					for (PictureBean p : pictures) {
						// For example, with saved ids [4, 9], a picture with id 9 is made visible
						// and added to the store. A picture with id 5 is moved to its hidden
						// target and removed from the store by its visible path.
						if (containsMediaId(oldPictures, p)) {
							success = false;
							success = success
									|| FileUtils.moveFile(
											p.getHiddenTarget(), p.getTarget());
							if (!success) {
								success = success
										|| FileUtils.copyFile(
												p.getHiddenTarget(), p.getTarget());
							}
							if (success) {
								this.store.addPicture(p.getTarget(),
										p.getTitle(), p.getDisplayName(),
										p.getMimeType(), p.getSize());
							}
						} else {
							success = false;
							// This goes the opposite way, from getTarget to getHiddenTarget, again
							// with a copy as the fallback.
							success = success
									|| FileUtils.moveFile(
											p.getTarget(), p.getHiddenTarget());
							if (!success) {
								success = success
										|| FileUtils.copyFile(
												p.getTarget(), p.getHiddenTarget());
							}
							if (success) {
								this.store.removePicture(p.getTarget());
							}
						}
					}
				}

				// Videos take the same way: listed ones are moved to getTarget and recorded in the
				// store, unlisted ones are moved back to getHiddenTarget.
				ArrayList<Integer> oldVideos = getVideoIds(user.id);

				if (!AndroidUtils.isEmpty(videos)) {
					for (VideoBean v : videos) {
						// Videos follow the same id-list rule as pictures, with each video's own
						// getId checked against oldVideos.
						if (containsMediaId(oldVideos, v)) {
							success = false;
							success = success
									|| FileUtils.moveFile(
											v.getHiddenTarget(), v.getTarget());
							if (!success) {
								success = success
										|| FileUtils.copyFile(
												v.getHiddenTarget(), v.getTarget());
							}
							if (success) {
								this.store.addVideo(v.getTarget(), v.getDuration(),
										v.getTitle(), v.getAlbum(), v.getArtist(),
										v.getDisplayName(), v.getMimeType(),
										v.getSize());
							}
						} else {
							success = false;
							success = success
									|| FileUtils.moveFile(
											v.getTarget(), v.getHiddenTarget());
							if (!success) {
								success = success
										|| FileUtils.copyFile(
												v.getTarget(), v.getHiddenTarget());
							}
							if (success) {
								this.store.removeVideo(v.getTarget());
							}
						}
					}
				}
			}

		}

		this.busy.set(false);
	}

	/**
	 * Scans the whole list without stopping early and returns true if any entry equals the item's
	 * id. For [3, 7, 7] and id 7 it returns true, and for an empty list it returns false.
	 */
	private boolean containsMediaId(List<Integer> oldTargets, MediaBean item) {
		boolean found = false;
		for (int i : oldTargets) {
			found = (item.getId() == i) || found;
		}
		return found;
	}

	public boolean isBusy() {
		return this.busy.get();
	}

	public boolean isPaused() {
		return this.paused.get();
	}

	public void setPaused(boolean value) {
		this.paused.set(value);
	}

	public boolean isImporting() {
		return this.importing.get();
	}

	public void setImporting(boolean value) {
		this.importing.set(value);
	}

	/**
	 * Binds, waits at most 30 seconds for onServiceConnected to copy the users into the list, then
	 * unbinds. After a timeout or a RemoteException the result holds whatever was collected,
	 * possibly nothing. Other binding errors are swallowed, and the list is still returned.
	 */
	public ArrayList<UserInfo> getAllUsers() {
		final ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		ServiceConnection conn = null;
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			conn = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName cname, IBinder binder) {
					ILauncherRemoteService service = ILauncherRemoteService.Stub
							.asInterface(binder);
					if (service != null) {
						try {
							users.addAll(service.getAllUsers());
						} catch (RemoteException ex) {
							Log.w(TAG, ex.getMessage());
						}
					}
					// The latch is counted down even when the service is null or the call fails,
					// so the waiting thread is not held for the full timeout.
					latch.countDown();
				}

				@Override
				public void onServiceDisconnected(ComponentName cname) {
				}
			};
			bindLauncherService(this.context, conn);
			// The result of await is ignored, so a timeout is handled the same way as a completed
			// fetch.
			latch.await(30, TimeUnit.SECONDS);
			unbindLauncherService(this.context, conn);
		} catch (InterruptedException ex) {
			Log.w(TAG, ex.getMessage());
			unbindLauncherService(this.context, conn);
		} catch (Throwable ex) {
			// binding failures are ignored
		}
		return users;
	}

	/**
	 * A cached hit returns without binding. On a miss, every user the service reports is cached,
	 * so later lookups for any of those ids hit the cache. It returns null when the id is not
	 * among them or the fetch failed.
	 */
	public UserInfo getUser(final long userId) {
		synchronized (this.lock) {
			if (this.usersById.containsKey(userId)) {
				return this.usersById.get(userId);
			}
		}
		ServiceConnection conn = null;
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			conn = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName cname, IBinder binder) {
					ILauncherRemoteService service = ILauncherRemoteService.Stub
							.asInterface(binder);
					if (service != null) {
						try {
							List<UserInfo> all = service.getAllUsers();
							if (all != null) {
								for (UserInfo u : all) {
									// Each put takes the lock on its own, and a later entry with
									// the same id overwrites an earlier one.
									synchronized (MediaManager.this.lock) {
										MediaManager.this.usersById.put(u.id, u);
									}
								}
							}
						} catch (RemoteException ex) {
							Log.w(TAG, ex.getMessage());
						}
					}
					latch.countDown();
				}

				@Override
				public void onServiceDisconnected(ComponentName cname) {
				}
			};
			bindLauncherService(this.context, conn);
			latch.await(30, TimeUnit.SECONDS);
			unbindLauncherService(this.context, conn);
		} catch (InterruptedException ex) {
			Log.w(TAG, ex.getMessage());
			unbindLauncherService(this.context, conn);
		} catch (Throwable ex) {
			// binding failures fall back to the cached users
		}
		// The map is read again under lock because the callback thread may have written it.
		synchronized (this.lock) {
			return this.usersById.get(userId);
		}
	}

	public void exportPictures(ArrayList<PictureBean> items) {
		LogUtils.debugWithTag(TAG,"exportPhotoInVault :"+
				 android.os.Process.myPid());
		this.pictures.addPictures(items);
	}

	public void hidePictures(ArrayList<PictureBean> items) {
		this.pictures.hidePictures(items);
	}

	public void restorePictures(ArrayList<PictureBean> items) {
		this.pictures.restorePictures(items);
	}

	public void exportVideos(ArrayList<VideoBean> items) {
		this.videos.addVideos(items);
	}

	public void hideVideos(ArrayList<VideoBean> items) {
		this.videos.hideVideos(items);
	}

	public void restoreVideos(ArrayList<VideoBean> items) {
		this.videos.restoreVideos(items);
	}

	/**
	 * Returns the cache's shared list after a reload, so a holder sees its contents change on the
	 * next reload.
	 */
	public List<PictureBean> getPictureList() {
		return this.pictures.getPictures();
	}

	public List<VideoBean> getVideoList() {
		return this.videos.getVideos();
	}

	private void bindLauncherService(Context context, ServiceConnection conn) {
		// setPackage pins the intent to this app's own package, so only a service in this package
		// with this action and category resolves. BIND_AUTO_CREATE starts the service if it is not
		// running. BIND_NOT_FOREGROUND keeps the binding from raising the service to foreground
		// scheduling priority.
		Intent intent = new Intent("com.calvizo.launcher.action.LAUNCHER_SERVICE");
		intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
		intent.setPackage(context.getPackageName());
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE
				| Context.BIND_NOT_FOREGROUND);
	}

	private void unbindLauncherService(Context context,
			ServiceConnection conn) {
		context.unbindService(conn);
	}

	public void loadImage(ImageView view, String path, Drawable placeholder,
			boolean scale) {
		this.imageLoader.displayImage(view, path, placeholder, scale);
	}

	public void loadImageRes(ImageView view, String path, int placeholderId,
			boolean scale) {
		// The placeholder is resolved through the view's own context resources before the request
		// is queued.
		Drawable placeholder = view.getContext().getResources()
				.getDrawable(placeholderId);
		this.imageLoader.displayImage(view, path, placeholder, scale);
	}
}
