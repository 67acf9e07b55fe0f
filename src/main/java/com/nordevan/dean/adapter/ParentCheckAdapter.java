/*
 * Checkable list of parents for managing a class, showing an enabled or disabled label, an avatar,
 * the child name and relation, and a checkbox. setParents copies the given items into the
 * adapter's own list, so later changes to the caller's list do not reach it. The Parent objects
 * are shared, so selection flags set here show on the caller's objects too. Toggling a box stores
 * the flag on the item, then reports the new state and the position to the SelectedListener.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Caller.SelectedListener;
import com.nordevan.dean.R;
import com.nordevan.dean.View.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ParentCheckAdapter extends BaseAdapter {

    private List<Parent> parents;
    private Context context;
    private SelectedListener listener;

    public ParentCheckAdapter(Context context, SelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The first call creates the internal list and later calls clear and refill it. Passing back
     * the list from getParents empties it, because clear runs before addAll on the same object.
     */
    public void setParents(List<Parent> list) {
        if (parents == null) {
            parents = new ArrayList<Parent>();
            parents.addAll(list);
        }
        else {
            parents.clear();
            parents.addAll(list);
        }
    }

    public List<Parent> getParents() {
        // Returns the internal copy, whose items carry the selection flags set by the checkboxes.
        return parents;
    }

    @Override
    public int getCount() {
        return parents.size();
    }

    @Override
    public Object getItem(int position) {
        return parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ParentHolder holder;
        if(convertView == null){
            holder = new ParentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.class_manage_item, null);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.class_manage_item_cb);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.class_mange_item_iv);
            holder.nameView = (TextView)convertView.findViewById(R.id.class_manage_item_name);
            holder.stateView = (TextView)convertView.findViewById(R.id.class_manage_item_state);
            convertView.setTag(holder);
        }
        else
            holder = (ParentHolder)convertView.getTag();
        // Only status 1 gives the enabled label; any other value, such as 0 or 2, gives the
        // disabled label.
        if (parents.get(position).getStatus() == 1)
        {
            holder.stateView.setText("已启用");
        }
        else {
            holder.stateView.setText("已停用");
        }
        // The URL is passed even when null, unlike ExamineAdapter, which sets a default image for
        // that case.
        ImageLoader.getInstance().displayImage(parents.get(position).getPicUrl(), holder.avatarView);
        // The listener of the item this row showed before must not hear the new item's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(parents.get(position).isSelected());
        // For example "Amy" and "mother" give "Amy的mother", joined by a fixed connector.
        holder.nameView.setText(parents.get(position).getChildName() + "的" + parents.get(position).getRelation());
        // Made anew on each bind so the captured position matches the item this row now shows.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is updated before the listener runs, so the select-all check sees it.
                parents.get(position).setSelected(isChecked);
                listener.onSelected(isChecked, position);
            }
        });
        return convertView;
    }
    class ParentHolder{
        TextView nameView, stateView;
        CircleImageView avatarView;
        CheckBox checkBox;
    }
}
