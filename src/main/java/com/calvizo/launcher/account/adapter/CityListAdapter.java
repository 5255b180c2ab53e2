/*
 * Shows cities by name in a list backed by ArrayAdapter's own item storage. Each row's text view
 * is reused through a holder kept in the row's tag.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.weather.CityData;

public class CityListAdapter extends ArrayAdapter<CityData> {
    private final Context context;
    public CityListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder viewHolder;
        if (convertView == null){
            convertView = View.inflate(context,R.layout.item_weather_search_city,null);
            viewHolder  = new CityViewHolder();
            viewHolder.cityName = ((TextView) convertView.findViewById(R.id.tv_item_city));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = ((CityViewHolder) convertView.getTag());
        }
        viewHolder.cityName.setText(getItem(position).name);
        // The CityData itself is stored on the text view, so a click handler given that view can
        // recover the city without knowing its position.
        viewHolder.cityName.setTag(getItem(position));
        return convertView;
    }

    static final class CityViewHolder{
        TextView cityName;
    }
}
