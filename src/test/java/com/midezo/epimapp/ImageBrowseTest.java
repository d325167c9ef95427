/*
 * Robolectric tests for the full-size image viewer. Each test builds an Intent that carries a list
 * of image URLs under "image", and optionally a "currentPosition", then starts
 * BrowseMaxImageActivity. Assertions go through the activity's ViewPager and
 * BrowseImagePagerAdapter. waitImage polls a page's fragment until its ImageView holds a drawable,
 * which is taken as the sign that the image has loaded.
 */
package com.midezo.epimapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.midezo.epimapp.page.browse_max_image.BrowseMaxImageActivity;
import com.midezo.epimapp.page.browse_max_image.adapter.BrowseImagePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Image browsing (jobs.md §11): the full-size viewer pages through the images it is given.
 */
public class ImageBrowseTest extends AppTestCase {

    /**
     * Both conditions are re-read on every poll. getView() stays null until the page's fragment
     * has created its view, so the null check must come first or findViewById would throw.
     */
    private static void waitImage(final BrowseImagePagerAdapter adapter, final int page) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItem(page).getView() != null
                        && ((ImageView) adapter.getItem(page).getView().findViewById(R.id.giv_max_image)).getDrawable() != null;
            }
        });
    }

    @Test
    public void viewerStartsAtTheGivenImageAndPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseMaxImageActivity.class);
        intent.putExtra("image", new ArrayList<>(Arrays.asList(BASE + "/img/photo/first.png", BASE + "/img/photo/second.png")));
        // Index 1 is the second URL, so the pager must open on the last page. The test then pages
        // back to index 0.
        intent.putExtra("currentPosition", 1);
        BrowseMaxImageActivity viewer = launch(intent);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_max_image);
        BrowseImagePagerAdapter adapter = (BrowseImagePagerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        waitImage(adapter, 1);
        pager.setCurrentItem(0);
        waitImage(adapter, 0);
    }

    @Test
    public void recreatedViewerShowsItsImageAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseMaxImageActivity.class);
        intent.putExtra("image", new ArrayList<>(Arrays.asList(BASE + "/img/photo/first.png")));
        BrowseMaxImageActivity viewer = Robolectric.buildActivity(BrowseMaxImageActivity.class, intent).setup().recreate().get();
        // FragmentPagerAdapter tags each fragment as "android:switcher:<pager id>:<position>".
        // Looking up that tag finds the fragment restored by recreate() rather than one the
        // adapter would build again.
        final Fragment shown = viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_max_image + ":0");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) shown.getView().findViewById(R.id.giv_max_image)).getDrawable() != null;
            }
        });
    }
}
