package com.midezo.epimapp.page.browse_max_image.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 获取图片pager(最大视图)适配器
 */
public class BrowseImagePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> imageListViews;

    public BrowseImagePagerAdapter(FragmentManager fm, List<Fragment> listView) {
        super(fm);
        this.imageListViews = listView;
    }

    @Override
    public int getCount() {
        return imageListViews.size();
    }

    public List<Fragment> getImageListViews() {
        return imageListViews;
    }

    @Override
    public Fragment getItem(int position) {
        return imageListViews.get(position);
    }

    public void setImageListViews(List<Fragment> imageListViews) {
        this.imageListViews = imageListViews;
    }
}
