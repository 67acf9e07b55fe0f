/*
 * List adapter for a pop-up of classes, each with a name and a checkbox. A tap on a box does not
 * change the item; it only reports the opposite of the item's stored flag, with the position, to
 * the SelectedListener. The box is set from the stored flag at every bind, so a tap's visible
 * toggle lasts until the row is redrawn unless the item's flag is changed.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.Caller.SelectedListener;
import com.nordevan.dean.R;

import java.util.List;

public class OperationPopAdapter extends BaseAdapter{

    private List<OperationPop> operations;
    private Context context;
    private SelectedListener listener;

    public OperationPopAdapter(Context context, SelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the caller's list itself; getCount reads it without a check, so this must run before
     * the list is shown.
     */
    public void setOperations(List<OperationPop> operations) {
        this.operations = operations;
    }

    public List<OperationPop> getOperations() {
        return operations;
    }

    @Override
    public int getCount() {
        return operations.size();
    }

    @Override
    public Object getItem(int position) {
        return operations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassSelectHolder holder;
        if(convertView == null){
            holder = new ClassSelectHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.class_list_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.class_list_item_name);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.class_list_item_select);
            convertView.setTag(holder);
        } else
            holder = (ClassSelectHolder)convertView.getTag();
        holder.nameView.setText(operations.get(position).getClassName());
        // setChecked does not fire a click listener, so unlike the checked-change adapters no
        // listener needs removing first.
        holder.checkBox.setChecked(operations.get(position).isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported state is the flag flipped; for example a stored false reports true
                // for this position.
                listener.onSelected(!operations.get(position).isSelected(), position);
            }
        });
        return convertView;
    }
    class ClassSelectHolder{
        TextView nameView;
        CheckBox checkBox;
    }
}
