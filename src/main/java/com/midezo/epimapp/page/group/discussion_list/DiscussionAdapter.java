package com.midezo.epimapp.page.group.discussion_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.TalkGroup;

import java.util.List;

/**
 * Backs a ListView of discussion groups, one row per TalkGroup showing the group's name over a
 * fixed discussion icon. Rows are reused through a ViewHolder kept in each view's tag. The list
 * can be swapped with setDiscussionList, after which the caller must call notifyDataSetChanged for
 * the ListView to redraw.
 */
public class DiscussionAdapter extends BaseAdapter {

    private Context context;
    private List<TalkGroup> discussionList;
    /**
     * Holds the holder of the row most recently bound; it is reassigned on every getView call, so
     * it carries no state between rows.
     */
    private ViewHolder viewHolder;


    /**
     * For discussion avatars, the same icon is shown for a missing URI, during loading and on
     * failure. Images are cached in memory and on disk and downsampled by powers of two.
     */
    private DisplayImageOptions option;

    public DiscussionAdapter(Context context, List<TalkGroup> discussionList) {
        this.context = context;
        this.discussionList = discussionList;

        //讨论组头像的显示选项
        option=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_discussion_group)
                .showImageOnLoading(R.mipmap.ic_discussion_group)
                .showImageOnFail(R.mipmap.ic_discussion_group)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2, -1))
                .build();
    }

    @Override
    public int getCount() {
        return discussionList.size();
    }

    public List<TalkGroup> getDiscussionList() {
        return discussionList;
    }

    @Override
    public Object getItem(int i) {
        return discussionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids are not stable when the list is replaced or
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once and stored in the tag; a recycled row gets its holder back from
        // the tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_group_child, null);

            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.vLong = convertView.findViewById(R.id.v_long);


            // The icon background is set only when a row is inflated, which is enough because
            // every row shows the same icon.
            viewHolder.ivLogo.setBackgroundResource(R.mipmap.ic_discussion_group);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the name is rebound per position; a recycled row keeps the icon it was given when
        // it was created.
        viewHolder.tvName.setText(discussionList.get(i).getName());
        return convertView;
    }

    /**
     * Replaces the reference the adapter reads from, with no copy made; getCount and getView use
     * the new list from the next redraw.
     */
    public void setDiscussionList(List<TalkGroup> discussionList) {
        this.discussionList = discussionList;
    }

    private class ViewHolder {
        private ImageView ivLogo;
        private TextView tvName;
        private View vLong;
    }
}
