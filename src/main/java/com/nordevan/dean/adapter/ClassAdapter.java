/*
 * List adapter over a fixed list of classes. Rows are reused through a holder kept in the view
 * tag. Each row shows the class name's first character as an icon, the full name, and a fixed
 * label followed by the camera count.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.R;

import java.util.List;

public class ClassAdapter extends BaseAdapter{

    private List<Classes> classes;
    private Context context;

    public ClassAdapter(Context context, List<Classes> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassItemHolder holder;
        if(convertView == null){
            holder = new ClassItemHolder();
            // Rows are inflated with no parent, so layout parameters from the row's root are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.class_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.class_item_name);
            holder.iconView = (TextView)convertView.findViewById(R.id.class_item_icon);
            holder.numberView = (TextView)convertView.findViewById(R.id.class_item_number);
            convertView.setTag(holder);
        }
        else
            holder = (ClassItemHolder)convertView.getTag();
        // The icon text is the name's first character; for example "Sunflower" gives "S". An empty
        // or null name throws here.
        holder.iconView.setText(classes.get(position).getClassName().substring(0, 1));
        holder.nameView.setText(classes.get(position).getClassName());
        // The count is joined straight onto the label with no space; for example 3 gives the label
        // immediately followed by "3".
        holder.numberView.setText("摄像头" + classes.get(position).getSxtNum());
        return convertView;
    }
    class ClassItemHolder{
        TextView iconView, nameView, numberView;
    }
}
