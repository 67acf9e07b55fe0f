/*
 * Feeds OperationPop items to a list view as rows showing a class name, styled by each item's
 * selected flag. setOperationPops copies the given items into the adapter's own ArrayList, so
 * adding to or removing from the caller's list later does not affect the adapter; the setter has
 * to run before getCount is called. getView inflates operation_pop_item only when no recycled view
 * is offered, caches its three child views in a holder kept as the view's tag, and restyles the
 * row on every call.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.R;

import java.util.ArrayList;
import java.util.List;

public class OperationPopAdapter2 extends BaseAdapter {
    private Context context;
    private List<OperationPop> operationPops;

    public OperationPopAdapter2(Context context) {
        this.context = context;
    }
    /**
     * The first call creates the backing list and later calls clear and refill that same instance.
     * It does not call notifyDataSetChanged, so a list already on screen redraws only when that is
     * called.
     */
    public void setOperationPops(List<OperationPop> operationPops) {
        if (this.operationPops == null) {
            this.operationPops = new ArrayList<>();
            this.operationPops.addAll(operationPops);
        } else {
            this.operationPops.clear();
            this.operationPops.addAll(operationPops);
        }
    }
    @Override
    public int getCount() {
        return this.operationPops.size();
    }

    @Override
    public Object getItem(int position) {
        return this.operationPops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OperationPopViewHolder holder = null;
        if (convertView == null) {
            holder = new OperationPopViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.operation_pop_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.operation_pop_item_class);
            holder.selectedIconView = (ImageView) convertView.findViewById(R.id.operation_pop_item_selected);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.operation_pop_item_rl);
            convertView.setTag(holder);
        } else {
            holder = (OperationPopViewHolder) convertView.getTag();
        }
        holder.nameView.setText(this.operationPops.get(position).getClassName());
        // Both branches set colour, icon visibility and background, since a recycled row may still
        // carry the other state's styling.
        if (this.operationPops.get(position).isSelected()) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.selectedIconView.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.operation_pop_share));
        } else {
            holder.selectedIconView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.C38cabe));
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.operation_pop));
        }
        return convertView;
    }
    class OperationPopViewHolder {
        TextView nameView;
        ImageView selectedIconView;
        RelativeLayout itemLayout;
    }
}
