/*
 * Shows Order records as rows of price, product name and date. setOrders keeps the caller's list
 * itself, not a copy, so changes to that list show after notifyDataSetChanged, and it must be
 * called before getCount runs. Rows are inflated from parent_item once and their three text views
 * are cached in a holder on the view tag.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.dean.Bean.Order;
import com.nordevan.dean.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private List<Order> orders;
    private Context context;

    public OrderAdapter(Context context) {
        this.context = context;

    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }


    @Override
    public int getCount() {
        return this.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return this.orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder = null;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parent_item, null);
            holder.priceView = (TextView) convertView.findViewById(R.id.parent_item_money);
            holder.productNameView = (TextView) convertView.findViewById(R.id.parent_item_num);
            holder.timeView = (TextView) convertView.findViewById(R.id.class_manage_item_time);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        Log.e("ParentAdapter", this.orders.get(position).getPrice() + "");
        // The price becomes text by string concatenation and is followed by 元, the currency unit
        // shown to the user.
        holder.priceView.setText(this.orders.get(position).getPrice() + "元");
        // The yyyy:MM:dd pattern separates year, month and day with colons rather than dashes.
        holder.timeView.setText(DateFormat.format("yyyy:MM:dd", this.orders.get(position).getUtime()));
        holder.productNameView.setText(this.orders.get(position).getProductName());
        return convertView;
    }
    class OrderViewHolder {
        TextView priceView;
        TextView timeView;
        TextView productNameView;
    }
}
