/*
 * Grid adapter for the group settings screen that shows at most four member cells, each with a
 * name and a rounded portrait loaded through ImageLoaderConfig. When isAdd is set, the last
 * visible cell is drawn as an invite icon, whether or not that entry is a placeholder. The list is
 * held by reference, so callers that change or swap it must refresh the grid themselves.
 */
package com.midezo.epimapp.page.group.group_setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.midezo.epimapp.R;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.UserProfile;

import java.util.List;

public class GroupSettingAdapter extends BaseAdapter {

    /**
     * Holder of the cell currently being bound; it is reassigned on every getView call and is only
     * meaningful inside it.
     */
    private ViewHolder viewHolder;
    private Context context;
    private List<UserProfile> memberList;
    private DisplayImageOptions option;
    private boolean isAdd;

    public  GroupSettingAdapter(Context context,List<UserProfile> memberList,boolean isAdd){
        this.context = context;
        this.memberList = memberList;
        this.isAdd = isAdd;
        // The round head image stands in for empty, loading and failed URIs, and decoded portraits
        // are cached in memory and on disk.
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context,2,-1))
                .build();
    }

    @Override
    public int getCount() {
        // Caps the grid at four cells: a list of 6 yields 4, and a list of 3 yields 3.
        return    memberList.size() <= 4 ? memberList.size() : 4;
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView ==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member,null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getCount()-1 is the last visible index, so with isAdd and 6 members, position 3 shows
        // the invite icon even though memberList holds a real member there.
        if(isAdd&&position==getCount()-1){
            viewHolder.tvName.setVisibility(View.INVISIBLE);
            // A recycled member cell may still hold a portrait or a pending load for it.
            ImageLoaderConfig.getInstance(context).cancelDisplayTask(viewHolder.ivLogo);
            viewHolder.ivLogo.setImageDrawable(null);
            viewHolder.ivLogo.setBackgroundResource(0);
            viewHolder.ivLogo.setBackgroundResource(R.mipmap.ic_add_member);
        }else {
            viewHolder.tvName.setVisibility(View.VISIBLE);
            // Clearing the background removes an invite icon left on a recycled cell before the
            // portrait is shown.
            viewHolder.ivLogo.setBackgroundResource(0);
            viewHolder.tvName.setText(memberList.get(position).getName());
            ImageLoaderConfig.getInstance(context).displayImage(memberList.get(position).getPortraitUri(),viewHolder.ivLogo,option);
        }
        return convertView;
    }
    private class ViewHolder{
        private ImageView ivLogo;
        private TextView tvName;
    }

    public List<UserProfile> getMemberList() {
        return memberList;
    }

    public boolean isAdd() { return isAdd; }

    /**
     * Changing the flag alone does not redraw cells; the grid picks it up on the next getView
     * call.
     */
    public void setIsAdd(boolean isAdd) { this.isAdd = isAdd; }

    /**
     * Only swaps the reference; the grid shows the change after notifyDataSetChanged or a new
     * setAdapter call.
     */
    public void setMemberList(List<UserProfile> memberList) {
        this.memberList = memberList;
    }
}
