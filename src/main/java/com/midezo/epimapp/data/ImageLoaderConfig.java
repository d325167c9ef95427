/*
 * Builds a Universal Image Loader configuration and installs it into the library's process-wide
 * ImageLoader singleton, which is then returned. Each call to getInstance rebuilds the
 * configuration and reassigns the shared cacheDir field, so cacheDir holds a value only after a
 * call.
 */
package com.midezo.epimapp.data;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;

import java.io.File;

public class ImageLoaderConfig extends BaseComponent {
    private static ImageLoader imageLoader;// ImageLoader
    public static File cacheDir;
    private Context context;
	public ImageLoaderConfig(Context context){
		this.context = context;
	}

    public static ImageLoader getInstance(Context context) {
        // The disk cache goes in an app-owned directory made from these path segments. It is
        // resolved with the context held by BaseActivity, not with the parameter.
        cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(BaseActivity.context, "epimapp" + "/" + "imageloader" + "/" + "Cache");
        // Three download threads at a lowered priority take tasks first in, first out. Memory
        // keeps one size per image in a 30 MB LRU cache, and disk files are named by hash code.
        @SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(4)
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(1024 * 1024 * 30))
                .memoryCacheSize(1024 * 1024 * 30)
                .memoryCacheSizePercentage(13)
                .discCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .discCacheSize(1024 * 1024 * 50)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        imageLoader = ImageLoader.getInstance();
        // Universal Image Loader keeps the first configuration it receives; init on a loader that
        // is already initialized leaves it unchanged.
        imageLoader.init(config);
        return imageLoader;
    }
}
