/*
 * Feeds an ExpandableListView with category headers and the group chats listed under each. It uses
 * two parallel lists: header i in groupList owns the chats in childList.get(i), so both lists must
 * have the same length and order. Header and child rows are inflated once and then recycled
 * through view holders stored as view tags. The activity fills both lists, and the adapter only
 * reads them by position.
 */
package com.midezo.epimapp.page.group.group_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.GroupChat;

import java.util.List;

public class GroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Holds header titles. Position i must line up with childList.get(i), or getChildrenCount and
     * getChild will index the wrong category.
     */
    private List<String> groupList;
    private List<List<GroupChat>> childList;
    /**
     * Holds only the most recently bound holder and is overwritten on every getGroupView call. It
     * is not per-row state.
     */
    private GroupViewHolder groupViewHolder;
    private ChildViewHolder childViewHolder;
    /**
     * Round group icon for empty, loading and failed images, with memory and disk caching,
     * power-of-two downsampling and a rounded displayer.
     */
    private DisplayImageOptions option;

    public GroupAdapter(Context context, List<String> groupList, List<List<GroupChat>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_group_round)
                .showImageOnLoading(R.mipmap.ic_group_round)
                .showImageOnFail(R.mipmap.ic_group_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2, -1))
                .build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both indices must be in range for the current lists, otherwise List.get throws.
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so the same chat gets a different id once filtering moves it.
        return childPosition;
    }

    public List<List<GroupChat>> getChildList() {
        // Returns the adapter's own list reference, so changes to it show up in the adapter
        // directly.
        return childList;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // A null convertView means nothing can be recycled, so the row is inflated and its
        // looked-up views are cached in a holder tag. Otherwise the cached holder is reused
        // without further findViewById calls.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_child, null);
            childViewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            childViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            childViewHolder.vLong = convertView.findViewById(R.id.v_long);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Only the chat name is written into the row on each bind. For example, childList [[A, B]]
        // with groupPosition 0 and childPosition 1 shows B's name.
        childViewHolder.tvName.setText(childList.get(groupPosition).get(childPosition).getName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, with childList [[A, B], [C]], group 0 reports 2 children and group 1
        // reports 1.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public List<String> getGroupList() {
        return groupList;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // This uses the same recycle-or-inflate pattern as getChildView, with only the title view
        // cached.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.tvTitle.setText(groupList.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setChildList(List<List<GroupChat>> childList) {
        // Only swaps the reference and triggers no redraw here. The activity sets a fresh adapter
        // afterwards to show the change.
        this.childList = childList;
    }

    public void setGroupList(List<String> groupList) {
        this.groupList = groupList;
    }

    private class GroupViewHolder {
        private TextView tvTitle;
    }

    private class ChildViewHolder {
        private ImageView ivLogo;
        private TextView tvName;
        private View vLong;
    }
}
