/*
 * Builds one thumbnail per entry of the wallpaper array and returns the tapped one. Each thumbnail
 * keeps its drawable resource id as its tag, so onClick can read back the choice without a
 * separate list. When a password was given the choice is also stored through FingerprintHelper
 * before the result is set and the picker closes.
 */
package com.calvizo.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;

/**
 * The wallpaper picker (action SET_WALLPAPER). It lists the launcher's wallpapers; the one tapped
 * is kept for the space whose password came in "wallpaper_target_user_password", and is returned
 * with result code 1211 under the key of the role from "wallpaper_to_set_role".
 */
public class WallpaperCropActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_WALLPAPER_CHOSEN = 1211;

    private int role;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_crop);
        Intent intent = getIntent();
        // Without the extra, the role defaults to 0, so the result is then keyed "0".
        role = intent.getIntExtra("wallpaper_to_set_role", 0);
        // Null when the caller sent no password; onClick then only returns the choice and stores
        // nothing.
        password = intent.getStringExtra("wallpaper_target_user_password");

        LinearLayout list = (LinearLayout) findViewById(R.id.wallpaper_list);
        int width = getResources().getDimensionPixelSize(R.dimen.home_wallpaper_thumb_width);
        int margin = getResources().getDimensionPixelSize(R.dimen.home_wallpaper_thumb_margin);
        // The TypedArray must be recycled, so the loop runs inside try and recycle sits in
        // finally.
        TypedArray wallpapers = getResources().obtainTypedArray(R.array.home_wallpapers);
        try {
            for (int i = 0; i < wallpapers.length(); i++) {
                // An entry that is not a resource reference yields 0 here.
                int resId = wallpapers.getResourceId(i, 0);
                ImageView thumb = new ImageView(this);
                thumb.setImageResource(resId);
                thumb.setScaleType(ImageView.ScaleType.FIT_XY);
                // Boxed to Integer; onClick casts it back, so every view given this listener must
                // carry an Integer tag.
                thumb.setTag(resId);
                thumb.setOnClickListener(this);
                // Fixed thumbnail width, with the height filling the list's row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(margin, margin, margin, margin);
                list.addView(thumb, lp);
            }
        } finally {
            wallpapers.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        int resId = (Integer) v.getTag();
        if (password != null) {
            new FingerprintHelper().setWallpaper(this, password, resId);
        }
        Intent data = new Intent();
        // The extra's key is the role as text: role 1 puts the resource id under "1".
        data.putExtra(String.valueOf(role), resId);
        setResult(RESULT_WALLPAPER_CHOSEN, data);
        // Closing here hands the result back to the caller straight after one tap.
        finish();
    }
}
