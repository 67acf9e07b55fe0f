/*
 * Checkable list of parents awaiting review. Each row shows the class name from ClassLookup, an
 * avatar, the child name joined with the relation, and a checkbox. The selected state lives on
 * each Parent: toggling a box writes it there, then reports the new state and the row position to
 * the SelectedListener. setParents must be called before the list first asks for a count, since
 * getCount reads parents directly.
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
import com.nordevan.dean.service.ClassLookup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExamineAdapter extends BaseAdapter {

    private Context context;
    private List<Parent> parents;
    private SelectedListener listener;

    public ExamineAdapter(Context context, SelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so the caller and getParents see the same Parent objects and
     * their selection flags.
     */
    public void setParents(List<Parent> parents) {
        this.parents = parents;
    }

    public List<Parent> getParents() {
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
        ExamineHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.examine_list_item, null);
            holder = new ExamineHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.examine_item_cb);
            holder.nameView = (TextView)convertView.findViewById(R.id.examine_item_name);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.examine_item_iv);
            holder.classView = (TextView)convertView.findViewById(R.id.examine_item_class);
            convertView.setTag(holder);
        }
        else
            holder = (ExamineHolder)convertView.getTag();

        // The class text is the lookup's name for the parent's class id, or empty without one.
        if (ClassLookup.getInstance().getClassName(parents.get(position).getClassId()) != null)
            holder.classView.setText(ClassLookup.getInstance().getClassName(parents.get(position).getClassId()));
        else
            holder.classView.setText("");
        // The listener of the item this row showed before must not hear the new item's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(parents.get(position).isSelected());
        // The avatar is loaded only for a non-null URL; otherwise the layout's default shows.
        if (parents.get(position).getPicUrl() != null)
            ImageLoader.getInstance().displayImage(parents.get(position).getPicUrl(), holder.avatarView);
        else
            holder.avatarView.setImageResource(R.drawable.img_avatar);
        // Child name and relation are joined with no separator; for example "Amy" and "mother"
        // give "Amymother".
        holder.nameView.setText(parents.get(position).getChildName() + parents.get(position).getRelation());
        // A fresh listener on each bind captures this position, so a reused row reports for the
        // item it now shows.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored before the listener runs, so the listener reads the updated
                // state from getParents.
                parents.get(position).setSelected(isChecked);
                listener.onSelected(isChecked, position);
            }
        });
        return convertView;
    }
    class ExamineHolder{
        TextView nameView, classView;
        CircleImageView avatarView;
        CheckBox checkBox;
    }
}
