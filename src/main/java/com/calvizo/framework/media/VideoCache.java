/*
 * Does for videos what the picture cache does for pictures. It holds a list loaded from the
 * repository, passes it to the repository's export, delete and import calls, and saves it back
 * with saveVideoCache after each call. The list is created lazily on the first reload and reused
 * afterwards, and per-user id lists pass straight through to the repository.
 */
package com.calvizo.framework.media;

import android.content.Context;

import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.launcher.data.VideoBean;
import com.calvizo.launcher.util.AndroidUtils;

import java.io.IOException;
import java.util.ArrayList;

public class VideoCache extends BaseService {

	private MediaRepository store;
	/**
	 * Null until reloadVideos first runs, and dispose leaves it in place.
	 */
	private ArrayList<VideoBean> videos;

	public VideoCache(Context context, MediaRepository store) {
		super(context);
		this.videos = null;
		this.store = store;
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public ArrayList<VideoBean> reloadVideos() {
		// The first call allocates the list, and later calls clear and refill the same one, so
		// references returned earlier follow the change.
		if (this.videos == null) {
			this.videos = new ArrayList<VideoBean>();
		} else {
			this.videos.clear();
		}
		this.videos.addAll(this.store.loadVideoCache());
		return this.videos;
	}

	private void saveVideos() throws IOException {
		this.store.saveVideoCache(this.videos);
	}

	/**
	 * Returns null after printing the stack trace when reading fails.
	 */
	public ArrayList<Integer> getVideoIds(long userId) {
		try {
			return this.store.loadUserVideos(userId);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setVideoIds(long userId, ArrayList<Integer> ids) {
		try {
			this.store.saveUserVideos(userId, ids);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<VideoBean> getHiddenVideos() {
		return this.store.getVideos();
	}

	public void addVideos(ArrayList<VideoBean> items) {

		if (!AndroidUtils.isEmpty(items)) {

			try {
				reloadVideos();
				this.store.exportVideos(items, this.videos);
				saveVideos();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void hideVideos(ArrayList<VideoBean> items) {
		// Unlike export and restore, no emptiness check guards this call and the list is not
		// reloaded, so it uses whatever reloadVideos last produced.
		try {
			this.store.deleteVideos(items, this.videos);
			saveVideos();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void restoreVideos(ArrayList<VideoBean> items) {

		if (!AndroidUtils.isEmpty(items)) {

			try {
				this.store.importVideos(items, this.videos);
				saveVideos();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<VideoBean> getVideos() {
		return reloadVideos();
	}
}
