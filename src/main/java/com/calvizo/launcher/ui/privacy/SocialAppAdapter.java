/*
 * Lists apps as rows showing an icon and a name. On each bind, a new AppIconRenderer draws the
 * icon using the IconConfig that the constructor takes once from the IdGenerator singleton, so
 * nothing is cached between binds. setApps stores the caller's list without copying it or
 * notifying the RecyclerView. The list must be non-null and the view refreshed or attached
 * afterwards, as SocialAppsProtectFragment does by setting the adapter after setApps.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.listener.IconConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;

import java.util.ArrayList;

public class SocialAppAdapter extends RecyclerView.Adapter<SocialAppAdapter.SocialAppHolder> {

    private static final String TAG = SocialAppAdapter.class.getSimpleName();

    private ArrayList<AppInfo> apps;
    private IconConfig imageLoader;
    private final Context context;

    public SocialAppAdapter(Context context) {
        apps = new ArrayList<>();
        this.imageLoader = IdGenerator.getInstance().getIconConfig();
        this.context = context;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public SocialAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SocialAppHolder(View.inflate(context, R.layout.item_protect_social_app, null));
    }

    @Override
    public void onBindViewHolder(SocialAppHolder holder, int position) {
        bindApp(holder, position);
    }

    /**
     * No bounds or empty check is needed here, since RecyclerView only passes positions below
     * getItemCount.
     */
    public void bindApp(SocialAppHolder holder, int position) {

        AppInfo info = apps.get(position);
        AppIconRenderer worker = new AppIconRenderer(info);
        // Rendering runs on the binding thread, for every row each time it is bound or rebound.
        Bitmap image = worker.render(imageLoader);
        holder.iconView.setImageBitmap(image);
        holder.nameView.setText(info.title);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class SocialAppHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;

        public SocialAppHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_social_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_social_app_name);
        }
    }
}
