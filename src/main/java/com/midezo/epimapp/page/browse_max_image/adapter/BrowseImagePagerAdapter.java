/*
 * Backs a ViewPager of full-size image pages with a caller-supplied list of fragments; the page
 * count and each page lookup read that list directly.
 */
package com.midezo.epimapp.page.browse_max_image.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 获取图片pager(最大视图)适配器
 */
public class BrowseImagePagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference as passed in; replacing it through setImageFragments makes no call that
     * refreshes the pager.
     */
    private List<Fragment> imageFragments;

    public BrowseImagePagerAdapter(FragmentManager fm, List<Fragment> imageFragments) {
        super(fm);
        this.imageFragments = imageFragments;
    }

    @Override
    public int getCount() {
        return imageFragments.size();
    }

    public List<Fragment> getImageFragments() {
        return imageFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie in 0..size-1, or List.get throws IndexOutOfBoundsException.
        return imageFragments.get(position);
    }

    public void setImageFragments(List<Fragment> imageFragments) {
        this.imageFragments = imageFragments;
    }
}
