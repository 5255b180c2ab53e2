/*
 * Supplies a short row of app icons for a preview grid, capped at seven apps. Each icon is
 * rendered with the shared icon settings and scaled to a fixed square size taken from resources.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.IconConfig;
import com.calvizo.launcher.listener.IdGenerator;

import java.util.ArrayList;
import java.util.List;

public class PreviewIconAdapter extends BaseAdapter {
    private List<AppInfo> apps = new ArrayList<>();
    private Context context;
    private IconConfig iconConfig = IdGenerator.getInstance().getIconConfig();

    public PreviewIconAdapter(Context context){
        this.context = context;
    }

    public void setApps(List<AppInfo> apps){
        // A list of more than seven apps keeps only the first seven: ten apps give indices 0 to 6,
        // and five apps stay as they are. The cap is a subList view backed by the caller's list,
        // so changing that list's size afterwards invalidates the view.
        this.apps = apps.size() > 7 ? apps.subList(0,7) : apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (apps == null)
            return convertView;
        IconHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_app_icon,null);
            holder = new IconHolder();
            holder.icon = ((ImageView) convertView.findViewById(R.id.icon_item_app));
            convertView.setTag(holder);
        }else {
            holder = (IconHolder) convertView.getTag();
        }
        AppInfo appInfo = apps.get(position);
        AppIconRenderer appIconRenderer = new AppIconRenderer(appInfo);
        Bitmap iconBitmap = appIconRenderer.render(iconConfig);
        Bitmap bitmap = scaleIcon(iconBitmap);
        holder.icon.setImageBitmap(bitmap);

        return convertView;
    }

    static final class IconHolder{
        ImageView icon;
    }

    private Bitmap scaleIcon(Bitmap bitmap){
        // getDimension returns pixels as a float and the cast truncates, so 40.5 becomes 40. The
        // icon is scaled to that square with filtering, whatever its original aspect ratio.
        int size = (int) this.context.getResources().getDimension(R.dimen.preview_app_icon_size);
        return Bitmap.createScaledBitmap(bitmap,size,size,true);
    }

}
