/*
 * Shows search results of Parent entries: the child's avatar, the child's name and a relatives
 * line, both text lines with the current keyword highlighted, plus a phone icon that asks before
 * calling the entry's mobile number. setKeyword and setParents come before binding; setParents
 * copies into the adapter's own list, which getParents returns. Each bind also sets the entry's
 * class name from ClassLookup by its class id.
 */
package com.nordevan.dean.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.R;
import com.nordevan.dean.View.CircleImageView;
import com.nordevan.dean.service.ClassLookup;
import com.nordevan.dean.util.HighlightHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SeekAdapter extends BaseAdapter {

    private Context context;
    private List<Parent> parents;
    private String keyword;

    public SeekAdapter(Context context) {
        this.context = context;
    }
    /**
     * The keyword is read only when a row binds, so a change shows on rows bound afterwards, such
     * as after notifyDataSetChanged.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    /**
     * Returns the adapter's own copy, not the list given to setParents; it is null before the
     * first setParents call.
     */
    public List<Parent> getParents() {
        return parents;
    }

    public void setParents(List<Parent> parents) {
        if (this.parents == null) {
            this.parents = new ArrayList<>();
            this.parents.addAll(parents);
        } else {
            this.parents.clear();
            this.parents.addAll(parents);
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SeekViewHolder holder = null;
        if (convertView == null) {
            holder = new SeekViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.seek_item,null);
            holder.phoneView = (ImageView) convertView.findViewById(R.id.seek_phone);
            holder.relativesView = (TextView) convertView.findViewById(R.id.seek_item_relatives);
            holder.nameView  = (TextView) convertView.findViewById(R.id.seek_item_name);
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.seek_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (SeekViewHolder) convertView.getTag();
        }
        // Writes the looked-up class name into the Parent object on every bind, so the shared
        // model objects change, not only the view.
        this.parents.get(position).setClassName(ClassLookup.getInstance().getClassName(this.parents.get(position).getClassId()));
        // A fresh listener is attached on each bind so the click refers to this row's position
        // rather than the one a recycled view held.
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a null mobile shows the empty-number toast; any other value, even an empty
                // string, reaches the confirmation dialog.
                if (SeekAdapter.this.parents.get(position).getMobile() != null) {
                    new AlertDialog.Builder(context).setTitle("确认拨打电话吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL places the call without the dialer's own confirmation
                            // and needs the CALL_PHONE permission, granted at runtime from API 23;
                            // without it startActivity throws SecurityException.
                            Intent intent=new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + SeekAdapter.this.parents.get(position).getMobile()));
                            context.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                } else {
                    Toast.makeText(context, "电话号码为空", Toast.LENGTH_SHORT).show();
                }


            }
        });
        ImageLoader.getInstance().displayImage(this.parents.get(position).getPicUrl(), holder.iconView);
        holder.nameView.setText(HighlightHelper.getInstance().highlight(context,keyword,parents.get(position).getChildName()));
        // The relatives line is built as child name, 的, then relation, so child X with relation Y
        // gives "X的Y", and the keyword is highlighted across the whole string.
        holder.relativesView.setText(HighlightHelper.getInstance().highlight(context, keyword, (parents.get(position).getChildName() + "的" + parents.get(position).getRelation())));

        return convertView;
    }

    class SeekViewHolder {
        TextView relativesView;
        TextView nameView;
        CircleImageView iconView;
        ImageView phoneView;
    }


}
