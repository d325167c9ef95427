/*
 * Draws letter headers and contact rows for an expandable list from two index-matched lists:
 * group.get(i) is a header and child.get(i) holds its contacts. Each row shows a round avatar
 * loaded through the image loader, the name, and an English name in brackets when there is one.
 * When isCreated is true, it also shows a selection icon chosen from selectedMap by the contact's
 * openId. The lists are held by reference, and setGroup and setChild only swap them, so callers
 * call notifyDataSetChanged themselves.
 */
package com.midezo.epimapp.page.main.fragment.contact.adapter;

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
import com.midezo.epimapp.model.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyContactAdapter extends BaseExpandableListAdapter {

    private List<String> group;
    private List<List<Contact>> child;
    private Context context;
    private Boolean isCreated = false;//是否显示选择状态
    /**
     * Maps openId as text to a state: "1" shows the on icon, "0" or no entry the off icon, and "2"
     * the ic_is_selected icon.
     */
    private Map<String, String> selectedMap;
    private DisplayImageOptions imageOptions;

    public MyContactAdapter(Context context, List<String> group, List<List<Contact>> child) {
        this.context = context;
        this.group = group;
        this.child = child;
        init();
    }

    /**
     * Builds the default selection map once, marking "0" for each contact present at construction.
     * Contacts added later have no entry, which getChildView also draws as off. It also builds the
     * avatar options: one placeholder for empty, loading and failed images, with memory and disk
     * caching.
     */
    private void init() {
        selectedMap = new HashMap<>();
        for (int i = 0; i < child.size(); i++) {
            List<Contact> list = child.get(i);
            for (int j = 0; j < list.size(); j++) {
                selectedMap.put(list.get(j).getOpenId() + "", "0");
            }
        }
        RoundedDisplayer roundedDisplayer = new RoundedDisplayer(context, 2, -1);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(roundedDisplayer)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    public List<List<Contact>> getChild() {
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are positions within the group, not values taken from the contact.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // Inflates a row only when no recycled view is given, and caches its view lookups in the
        // tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.ivHeadImage = (ImageView) convertView.findViewById(R.id.img);
            childViewHolder.tvName = (TextView) convertView.findViewById(R.id.item_name);
            childViewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            childViewHolder.tvEnglishName = (TextView) convertView.findViewById(R.id.tv_english_name);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        List<Contact> list = child.get(groupPosition);

        if (isCreated) {
            childViewHolder.ivSelected.setVisibility(View.VISIBLE);

            // The null check comes first, since a contact without an entry would otherwise make
            // equals throw.
            if (selectedMap.get(list.get(childPosition).getOpenId() + "") == null) {

                childViewHolder.ivSelected.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_selected_off));

            } else if (selectedMap.get(list.get(childPosition).getOpenId() + "").equals("1")) {

                childViewHolder.ivSelected.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_selected_on));

            } else if (selectedMap.get(list.get(childPosition).getOpenId() + "").equals("0")) {

                childViewHolder.ivSelected.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_selected_off));

            } else if (selectedMap.get(list.get(childPosition).getOpenId() + "").equals("2")) {

                childViewHolder.ivSelected.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_is_selected));
            }
        } else {

            childViewHolder.ivSelected.setVisibility(View.GONE);
        }

        Contact contact = child.get(groupPosition).get(childPosition);
        ImageLoaderConfig.getInstance(context).displayImage(contact.getHeaderImage(), childViewHolder.ivHeadImage, imageOptions);
        childViewHolder.tvName.setText(contact.getName());
        // Cleared before the conditional set because rows are recycled, so a previous contact's
        // English name would otherwise remain.
        childViewHolder.tvEnglishName.setText("");
        if (!contact.getEnglishName().equals("")) {
            childViewHolder.tvEnglishName.setText("( " + contact.getEnglishName() + " )");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    public List<String> getGroup() {
        return group;
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Same recycling as the child rows; the header only shows the group string.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_group, null);
            viewHolder = new ViewHolder();
            viewHolder.tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvGroup.setText(group.get(groupPosition));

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

    /**
     * Replaces the list reference only, with no refresh of the view.
     */
    public void setChild(List<List<Contact>> child) {
        this.child = child;
    }

    public void setGroup(List<String> group) {
        this.group = group;
    }

    public void setIsCreated(Boolean isCreated) {
        this.isCreated = isCreated;
    }

    /**
     * Replaces the whole map; rows are redrawn from it only after the caller notifies the adapter.
     */
    public void setSelectedMap(Map<String, String> selectedMap) {
        this.selectedMap = selectedMap;
    }

    class ChildViewHolder {
        TextView tvEnglishName;
        ImageView ivHeadImage;
        TextView tvName;
        ImageView ivSelected;

    }

    class ViewHolder {
        TextView tvGroup;
    }

}
