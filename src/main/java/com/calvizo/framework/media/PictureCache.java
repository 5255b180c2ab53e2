/*
 * Keeps one in-memory list of pictures loaded from the MediaRepository and passes it to the
 * repository's export, delete and import calls, then writes it back with savePictureCache after
 * each call. The list is shared: reloadPictures and getPictures return it directly, and every
 * reload clears and refills it in place. Per-user id lists go straight through to the repository.
 */
package com.calvizo.framework.media;

import android.content.Context;
import android.util.Log;

import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.util.AndroidUtils;

import java.io.IOException;
import java.util.ArrayList;

public class PictureCache extends BaseService {

	private final MediaRepository store;
	/**
	 * Created once and never replaced, so callers holding it see it emptied on dispose and on
	 * every reload.
	 */
	private final ArrayList<PictureBean> pictures;

	public PictureCache(Context context, MediaRepository store) {
		super(context);
		this.store = store;
		this.pictures = new ArrayList<PictureBean>();
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void dispose() {

		super.dispose();
		this.pictures.clear();
	}

	public ArrayList<PictureBean> reloadPictures() {
		this.pictures.clear();
		this.pictures.addAll(this.store.loadPictureCache());
		return this.pictures;
	}

	public ArrayList<PictureBean> getHiddenPictures() {
		return this.store.getPictures();
	}

	public void addPictures(ArrayList<PictureBean> items) {

		if (!AndroidUtils.isEmpty(items)) {

			try {
				// Reloads first so the export works against the repository's current contents
				// rather than a stale list.
				reloadPictures();
				this.store.exportPictures(items, this.pictures);
				savePictures();
			} catch (Exception e1) {
				Log.w(this.tag, e1.getMessage());
			}
		}
	}

	public void hidePictures(ArrayList<PictureBean> items) {

		if (!AndroidUtils.isEmpty(items)) {

			try {
				// Uses the list as it stands, without reloading first.
				this.store.deletePictures(items, this.pictures);
				savePictures();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void restorePictures(ArrayList<PictureBean> items) {

		if (!AndroidUtils.isEmpty(items)) {

			try {
				this.store.importPictures(items, this.pictures);
				savePictures();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	void savePictures() throws IOException {
		this.store.savePictureCache(this.pictures);
	}

	/**
	 * Returns null after logging when reading fails with IOException or ClassNotFoundException.
	 */
	public ArrayList<Integer> getPictureIds(long userId) {
		try {
			return this.store.loadUserPictures(userId);
		} catch (IOException ex) {
			Log.w(this.tag, ex.getMessage());
		} catch (ClassNotFoundException ex) {
			Log.w(this.tag, ex.getMessage());
		}
		return null;
	}

	public void setPictureIds(long userId, ArrayList<Integer> ids) {
		try {
			this.store.saveUserPictures(userId, ids);
		} catch (IOException ex) {
			Log.w(this.tag, ex.getMessage());
		}
	}

	public ArrayList<PictureBean> getPictures() {
		return reloadPictures();
	}
}
