/*
 * Renders the sections built by GroupMemberActivity: groupList supplies the heading text and
 * childList supplies the members under each heading. Group and child positions are used directly
 * as indices into both lists. Child rows show the member's name and a portrait loaded through
 * ImageLoaderConfig with one shared set of display options. Both lists are held by reference, so
 * they must keep matching lengths for as long as the list is shown.
 */
package com.midezo.epimapp.page.group.group_member;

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
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.UserProfile;

import java.util.List;

public class GroupMemberAdapter extends BaseExpandableListAdapter{

    private Context context;

    private List<String> groupList;

    private List<List<UserProfile>> childList;

    /**
     * This holder field is scratch state: each getGroupView call overwrites it with the holder of
     * the row being bound, so it carries nothing from one call to the next.
     */
    private GroupViewHolder groupViewHolder;

    /**
     * This field is overwritten on every getChildView call in the same way, so it is only
     * meaningful within a single bind.
     */
    private ChildViewHolder childViewHolder;

    private DisplayImageOptions option;

    public GroupMemberAdapter(Context context,List<String> groupList,List<List<UserProfile>> childList){

        this.context = context;

        this.groupList = groupList;

        this.childList = childList;

        // The same round head placeholder is shown for an empty URI, while loading and on failure,
        // so a row never shows a blank portrait. Images are cached in memory and on disk, and they
        // are decoded at a power-of-two fraction of their size; for example, a large source shown
        // in a small view may decode at one quarter.
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2, -1))
                .build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions: child ids restart at 0 in each group, and group ids equal group
        // indices.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

        // A newly inflated row is tagged with its holder, so a recycled convertView can skip the
        // findViewById lookups.
        if (convertView == null) {

            childViewHolder = new ChildViewHolder();

            // With a null parent, the row's root layout parameters from XML are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member_child,null);

            childViewHolder.ivLogo  = (ImageView) convertView.findViewById(R.id.iv_logo);

            childViewHolder.tvName  = (TextView) convertView.findViewById(R.id.tv_name);

            childViewHolder.vLong   = convertView.findViewById(R.id.v_long);

            convertView.setTag(childViewHolder);

        } else {

            childViewHolder = (ChildViewHolder)convertView.getTag();
        }

        childViewHolder.tvName.setText(childList.get(groupPosition).get(childPosition).getName());

        // Runs on every bind, recycled rows included, so a reused ImageView is pointed at the
        // current member's portrait rather than keeping the previous one.
        ImageLoaderConfig.getInstance(context).displayImage(childList.get(groupPosition).get(childPosition).getPortraitUri(),childViewHolder.ivLogo, option);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Indexes childList by groupPosition, which is valid only because GroupMemberActivity
        // appends one child list per heading.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

        if(convertView == null){

            groupViewHolder = new GroupViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);

            groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(groupViewHolder);

        }else{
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

        // Children must report selectable for the list to enable their rows, which is what lets
        // GroupMemberActivity.onChildClick receive taps.
        return true;
    }

    private class GroupViewHolder{

        private TextView tvTitle;
    }

    private class ChildViewHolder{

        private ImageView ivLogo;

        private TextView tvName;

        private View vLong;
    }
}
