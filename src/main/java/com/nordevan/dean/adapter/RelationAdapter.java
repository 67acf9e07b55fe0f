/*
 * Lists Camera entries with a rotating background, a name and a checkbox tied to each camera's
 * selected flag. setCameras stores the caller's list itself and getCameras returns that same list,
 * so ticks made in the rows are readable through it. Each bind first writes the checkbox from the
 * model with no listener attached, then attaches a listener that writes changes back to the camera
 * at that position.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.R;

import java.util.List;

public class RelationAdapter extends BaseAdapter {

    private Context context;
    private List<Camera> cameras;
    private int[] imageResIds = {R.drawable.img_image1,R.drawable.img_image2,R.drawable.img_image3,R.drawable.img_image4};

    public RelationAdapter(Context context) {
        this.context = context;
    }
    public void setCameras(List<Camera> cameras) {
        this.cameras = cameras;
    }

    public List<Camera> getCameras() {
        return cameras;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelationViewHolder holder = null;
        if (convertView == null) {
            holder = new RelationViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.relation_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.relation_item_name);
            holder.backView = (ImageView) convertView.findViewById(R.id.relation_back);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.relation_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (RelationViewHolder) convertView.getTag();
        }
        // Four images repeat by position: position 5 gives 5 % 4 = 1, so img_image2.
        holder.backView.setImageResource(imageResIds[position%imageResIds.length]);
        // A recycled row still carries the listener of its previous position
        holder.checkBox.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so restoring this camera's state does not write it
        // into the camera the row showed before.
        holder.checkBox.setChecked(this.cameras.get(position).isSelected());
        holder.nameView.setText(this.cameras.get(position).getCameraName());
        // A new listener is built on each bind around the final position, so a toggle updates only
        // the camera the row now shows.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cameras.get(position).setSelected(isChecked);
            }
        });
        return convertView;
    }
    class RelationViewHolder {
        TextView nameView;
        ImageView backView;
        CheckBox checkBox;
    }
}
