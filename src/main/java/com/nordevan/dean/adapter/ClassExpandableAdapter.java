/*
 * Expandable list adapter in which each group is a class and its children are the parents stored
 * in childrenMap under the group's position. A group row shows the class name and its parent
 * count. Its arrow opens ClassManageActivity for that class, or shows a toast when the class has
 * no parents. A child row shows avatar, nickname and relation, and its phone icon asks for
 * confirmation before dialling the parent's number. childrenMap must hold a list for every group
 * index, because several methods call size() or get() on it without a check.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Activity.ClassManageActivity;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.R;
import com.nordevan.dean.View.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class ClassExpandableAdapter extends BaseExpandableListAdapter {

    private List<Classes> classes;
    private Context context;
    /**
     * Keyed by group position, not by class id, so its keys must follow the order of classes: 0 to
     * classes.size() - 1.
     */
    private Map<Integer, List<Parent>> childrenMap;
    private LoginData loginData;
    private boolean scrolling;

    public ClassExpandableAdapter(Context context, List<Classes> classes, Map<Integer, List<Parent>> childrenMap, LoginData loginData) {
        this.context = context;
        this.classes = classes;
        this.childrenMap = childrenMap;
        this.loginData = loginData;
    }

    public void setScrolling(boolean scrolling){
        this.scrolling = scrolling;
    }

    @Override
    public int getGroupCount() {
       return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. With hasStableIds returning false, the list does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null){
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_group_item, null);
            holder.arrowView = (ImageView)convertView.findViewById(R.id.home_group_iv);
            holder.iconView = (ImageView)convertView.findViewById(R.id.home_group_icon);
            holder.numView = (TextView)convertView.findViewById(R.id.home_group_num);
            holder.nameView = (TextView)convertView.findViewById(R.id.home_group_name);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupHolder)convertView.getTag();
        }
        // The parent count is shown in brackets, e.g. "(12)". A null class item shows "(0)" and no
        // name.
        if (classes != null && classes.get(groupPosition) != null)
            holder.numView.setText("(" + classes.get(groupPosition).getParentNum() + ")");
        else
            holder.numView.setText("(0)");
        holder.nameView.setText(classes.get(groupPosition) != null ? classes.get(groupPosition).getClassName() : "");
        // A new listener is made on each bind and captures this groupPosition, so a reused row
        // acts for the group it now shows.
        holder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test is on the child list, not on the count shown in the row, so a group
                // with children shows the toast only when its list is empty.
                if (childrenMap.get(groupPosition).size() == 0)
                {
                    Toast.makeText(context, "该班级下无数据", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(context, ClassManageActivity.class);
                    intent.putExtra("groupPosition", groupPosition);
                    // The school comes from the login data given at construction; the class is
                    // identified by its position and name.
                    intent.putExtra("schoolId", loginData.getSchoolId());
                    intent.putExtra("className", classes.get(groupPosition).getClassName());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null){
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_child_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.home_child_name);
            holder.phoneView = (ImageView)convertView.findViewById(R.id.home_child_phone);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.home_child_icon);
            holder.relativesView = (TextView)convertView.findViewById(R.id.home_child_relatives);
            convertView.setTag(holder);
        }
        else
            holder = (ChildHolder)convertView.getTag();
        // New display options are built on each bind; the image loader puts the picture at this
        // URL into the round avatar view.
        ImageLoader.getInstance().displayImage(childrenMap.get(groupPosition).get(childPosition).getPicUrl(), holder.avatarView, createImageOptions());
        holder.nameView.setText(childrenMap.get(groupPosition).get(childPosition).getNick());
        // The relation line joins child name, a fixed connector and relation; for example "Amy"
        // and "mother" give "Amy的mother".
        holder.relativesView.setText(childrenMap.get(groupPosition).get(childPosition).getChildName() + "的" + childrenMap.get(groupPosition).get(childPosition).getRelation());
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a null number is refused; an empty number still reaches the dialog.
                if (childrenMap.get(groupPosition).get(childPosition).getMobile() != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("确认拨打电话吗？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_CALL dials at once without a dialer screen, and
                                    // Android needs the CALL_PHONE permission for it.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    // The number is read again when confirmed, from whatever item
                                    // sits at these positions at that moment.
                                    intent.setData(Uri.parse("tel:" + childrenMap.get(groupPosition).get(childPosition).getMobile()));
                                    context.startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
                else
                    Toast.makeText(context, "电话号码为空", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events.
        return true;
    }

    public DisplayImageOptions createImageOptions(){     // 图片加载配置
        return new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
    class GroupHolder{
        ImageView iconView, arrowView;
        TextView nameView, numView;
    }

    class ChildHolder{
        TextView nameView, relativesView;
        ImageView phoneView;
        CircleImageView avatarView;
    }
}
