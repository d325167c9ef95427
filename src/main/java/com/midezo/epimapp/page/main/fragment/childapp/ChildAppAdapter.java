/*
 * Binds a list of AppInfo entries to cells that each show a logo image and a name. The constructor
 * builds one set of display options that every cell shares: a fallback icon for an empty URI,
 * while loading and on failure, plus memory and disk caching. getView passes each logo URL to the
 * shared ImageLoaderConfig loader with those options. The adapter keeps the list by reference, so
 * a caller swaps it with setChildAppList and must then call notifyDataSetChanged before the grid
 * redraws.
 */
package com.midezo.epimapp.page.main.fragment.childapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.model.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChildAppAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> childAppList;
    private DisplayImageOptions option;
    /**
     * Holds whichever holder getView used last; each call reassigns it, so it carries no state
     * from one cell to the next.
     */
    private ViewHolder viewHolder;

    public ChildAppAdapter(Context context, List<AppInfo> childAppList) {
        this.context = context;
        this.childAppList = childAppList;
        // Logos are downsampled by powers of two to fit their view and decoded at four bytes per
        // pixel (ARGB_8888).
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_app)
                .showImageOnLoading(R.mipmap.ic_app)
                .showImageOnFail(R.mipmap.ic_app)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public List<AppInfo> getChildAppList() {
        return childAppList;
    }

    public void setChildAppList(List<AppInfo> childAppList) {
        this.childAppList = childAppList;
    }

    @Override
    public int getCount() {
        return childAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return childAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same app only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_app, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            // Storing the holder as the tag lets a recycled view skip both findViewById lookups on
            // later calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Fills the cell only when position falls inside the current list; otherwise the view is
        // returned as inflated or as recycled, unchanged.
        if (childAppList.size() > position) {

            ImageLoaderConfig.getInstance(context).displayImage(
                    childAppList.get(position).getLogo(), viewHolder.ivLogo, option);

            viewHolder.tvName.setText(childAppList.get(position).getName());
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView ivLogo;
        private TextView tvName;
    }

}
