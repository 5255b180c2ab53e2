/*
 * Feeds a grid of app tiles. Each tile shows an app's title, a rendered icon, and a check mark
 * whose selected state follows membership in a selection list. The owner passes both the app list
 * and the selection list through setData. Only the references are stored, so later changes the
 * owner makes to either list appear on the next redraw.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.IconConfig;
import com.calvizo.launcher.listener.IdGenerator;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps = new ArrayList<>();
    private IconConfig iconConfig = IdGenerator.getInstance().getIconConfig();
    /**
     * Null until setData runs. getView calls contains on it, so setData must come before the grid
     * first draws.
     */
    private ArrayList<AppInfo> selectedApps;

    public AppGridAdapter(Context context){
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null){
            // Inflated without a parent, so layout attributes on the item's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview,null);
            holder = new ItemHolder();
            holder.name= (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_app_item_check);
            convertView.setTag(holder);
        }else {
            holder = (ItemHolder) convertView.getTag();
        }
        AppInfo info = apps.get(position);
        holder.name.setText(info.title);
        // A new renderer draws the icon on every bind, including for recycled tiles, using the
        // shared icon settings.
        AppIconRenderer renderer = new AppIconRenderer(info);
        holder.icon.setImageBitmap(renderer.render(iconConfig));
        if (selectedApps.contains(info)){
            holder.check.setSelected(true);
        }else{
            holder.check.setSelected(false);
        }
        return convertView;
    }

    public void setData(List<AppInfo> apps, ArrayList<AppInfo> selectedApps){
        this.apps = apps;
        this.selectedApps = selectedApps;
    }


    class ItemHolder{
        TextView name;
        ImageView icon;
        ImageView check;
    }
}
