/*
 * Full-screen image browser that turns the "image" URL list extra into one ImageFragment per URL.
 * It pages them in a ViewPager through BrowseImagePagerAdapter and opens at "currentPosition".
 */
package com.midezo.epimapp.page.browse_max_image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.midezo.epimapp.R;
import com.midezo.epimapp.page.browse_max_image.adapter.BrowseImagePagerAdapter;
import com.midezo.epimapp.page.browse_max_image.fragment.ImageFragment;
import com.midezo.flsdk.android.BaseFragmentActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览大图：extra "image"为图片地址列表，"currentPosition"为先显示的位置
 */
@ContentView(R.layout.activity_browse_max_image)
public class BrowseMaxImageActivity extends BaseFragmentActivity {

    @Widget(R.id.vp_max_image)
    private ViewPager vpMaxImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: without it this list is null and the loop below throws.
        ArrayList<String> images = getIntent().getStringArrayListExtra("image");
        List<Fragment> imageFragments = new ArrayList<>();
        for (String image : images) {
            imageFragments.add(new ImageFragment(image));
        }
        vpMaxImage.setAdapter(new BrowseImagePagerAdapter(getSupportFragmentManager(), imageFragments));
        // The position defaults to 0, and ViewPager clamps an out-of-range index to the valid
        // pages.
        vpMaxImage.setCurrentItem(getIntent().getIntExtra("currentPosition", 0));
    }
}
