/*
 * Shows one image from an address in a gesture-enabled view, as one page of the full-size image
 * browser. The address travels in the fragment's argument bundle under the key imageUrl, so it
 * comes back when the system re-creates the fragment. onCreateView inflates the layout, init reads
 * the address, builds the loader options and finds the view, and showImage hands all three to the
 * shared image loader.
 */
package com.midezo.epimapp.page.browse_max_image.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.widget.GestureImageView.GestureImageView;
import com.midezo.flsdk.android.ContentView;

@ContentView(R.layout.item_browse_image)
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {

    private String imageUrl;
    private GestureImageView givMaxImage;

    private DisplayImageOptions imageOptions;

    /**
     * Used by the system when it restores the fragment; the address comes back with the arguments.
     */
    public ImageFragment() {
    }

    public ImageFragment(String imgUrl) {
        Bundle args = new Bundle();
        // This key must match the one init reads back; a mismatch leaves imageUrl null.
        args.putString("imageUrl", imgUrl);
        setArguments(args);
    }

    private void init(View view) {
        imageUrl = getArguments().getString("imageUrl");
        // Images are cached in memory and on disk, stretched to fill the target view exactly, and
        // decoded at four bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        givMaxImage = (GestureImageView) view
                .findViewById(R.id.giv_max_image);
    }

    /**
     * 初始化显示图片
     */
    private void showImage() {
        ImageLoaderConfig.getInstance(getActivity()).displayImage(imageUrl, givMaxImage, imageOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_browse_image, container, false);
        // init must run before showImage, which uses the address, view and options that init sets.
        init(view);
        showImage();
        return view;
    }

}
