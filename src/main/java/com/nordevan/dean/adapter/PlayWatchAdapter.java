/*
 * Shows Parent entries as rows of a round avatar, a name and a time text. The list comes in
 * through the constructor and is held by reference, so it must be non-null and additions to it
 * appear after notifyDataSetChanged. Rows are inflated from play_watch_item only when no recycled
 * view is given, with their three views cached in a holder on the tag.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.R;
import com.nordevan.dean.View.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlayWatchAdapter extends BaseAdapter {
    private Context context;
    private List<Parent> parents;

    public PlayWatchAdapter(Context context, List<Parent> parents) {
        this.context = context;
        this.parents = parents;
    }

    @Override
    public int getCount() {
        return this.parents.size();
    }

    @Override
    public Object getItem(int position) {
        return this.parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayWatchViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.play_watch_item, null);
            holder = new PlayWatchViewHolder();
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.play_watch_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.play_watch_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.play_watch_time);
            convertView.setTag(holder);
        } else {
            holder = (PlayWatchViewHolder) convertView.getTag();
        }
        // The avatar URL from getParentPic is loaded into the cached CircleImageView by the
        // universal-image-loader singleton, which needs ImageLoader.init with a configuration
        // before displayImage can run.
        ImageLoader.getInstance().displayImage(this.parents.get(position).getParentPic(),holder.iconView);
        holder.nameView.setText(this.parents.get(position).getParentName());
        holder.timeView.setText(this.parents.get(position).getTime());
        return convertView;
    }
    class PlayWatchViewHolder {
        CircleImageView iconView;
        TextView nameView;
        TextView timeView;
    }
}
