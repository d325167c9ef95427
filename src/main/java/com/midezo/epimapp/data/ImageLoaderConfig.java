package com.midezo.epimapp.data;

import android.content.Context;

import com.c.a.a.a.b.b;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;

import java.io.File;

public class ImageLoaderConfig extends BaseComponent {
    private static d_2 imageLoader;// ImageLoader
    public static File cacheDir;
    private Context context;
	public ImageLoaderConfig(Context context){
		this.context = context;
	}

    public static d_2 getInstance(Context context) {
        cacheDir = com.c.a.c.f.a(BaseActivity.context, "epimapp" + "/" + "imageloader" + "/" + "Cache");
        @SuppressWarnings("deprecation")
		e_2 config = new e_2.a(context)
                .a(3)
                .b(4)
                .a(com.c.a.b.a.g.FIFO)
                .a()
                .a(new com.c.a.a.b.a.b(1024 * 1024 * 30))
                .c(1024 * 1024 * 30)
                .d(13)
                .a(new com.c.a.a.a.a.b(cacheDir))
                .e(1024 * 1024 * 50)
                .g(100)
                .a(new b())
                .a(new com.c.a.b.d.a(context))
                .a(new com.c.a.b.b.a(false))
                .a(c_2.t())
                .b()
                .c();

        imageLoader = d_2.a();
        imageLoader.a(config);
        return imageLoader;
    }
}
