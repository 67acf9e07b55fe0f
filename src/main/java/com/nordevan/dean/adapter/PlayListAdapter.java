/*
 * Lists Camera entries by name, each over one of four background images picked by position.
 * setCameras copies the given cameras into the adapter's own list, creating it on the first call
 * and clearing and refilling it afterwards; it must run before getCount is called. getView
 * inflates play_item only for a new row and keeps the name and image views in a holder on the tag.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter {
    private Context context;
    private String tag = "PlayListAdapter";
    private List<Camera>cameras;
    /**
     * Backgrounds repeat every four rows: positions 0, 4 and 8 all use img_image1.
     */
    private int[] imageResIds = {R.drawable.img_image1,R.drawable.img_image2,R.drawable.img_image3,R.drawable.img_image4};

    public PlayListAdapter(Context context) {
        this.context = context;

    }

    public void setCameras(List<Camera> cameras) {
        Log.e(tag, "赋值");
        if (this.cameras == null) {
            this.cameras = new ArrayList<>();
            this.cameras.addAll(cameras);
        } else {
            this.cameras.clear();
            this.cameras.addAll(cameras);
        }
    }

    @Override
    public int getCount() {
        return this.cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayListViewHolder holder = null;
        if (convertView == null) {
            holder = new PlayListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.play_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.play_list_name);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.play_item_back);
            convertView.setTag(holder);
        } else {
            holder = (PlayListViewHolder) convertView.getTag();
        }
        // A position at or past the list size binds nothing, so the row keeps whatever name and
        // image it last showed.
        if (this.cameras.size() > position) {
            // Position 6 gives 6 % 4 = 2, so img_image3.
            holder.backgroundView.setImageResource(this.imageResIds[position%this.imageResIds.length]);
            holder.nameView.setText(this.cameras.get(position).getCameraName());

        }

        return convertView;
    }

    class PlayListViewHolder {
        TextView nameView;
        ImageView backgroundView;
    }
}
