/*
 * Shows a list of AppItem entries, each as a name next to its icon, and lets the caller replace
 * the whole list at once.
 */
package com.google.android.apps.live_case.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.AppItem;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppItem> {

    public static class ViewHolder {
        public TextView title;
        public ImageView thumbnail;
    }

    public AppListAdapter(Context context, List<AppItem> items) {
        // The base layout passed here is not used for rows, because getView inflates its own item
        // layout.
        super(context, android.R.layout.simple_list_item_1, items);
    }

    /**
     * Replaces the contents; null leaves the adapter empty instead of failing.
     */
    public void setApps(List<AppItem> items) {
        clear();
        if (items != null) {
            addAll(items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem app = getItem(position);

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its looked-up views are
        // cached in the tag so that reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.application_choice_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(app.getName());
        holder.thumbnail.setImageDrawable(app.getIcon());
        return convertView;
    }
}
