package com.midezo.epimapp.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps at most one toast on screen: show cancels the one still flagged as showing before making
 * the next.
 */
public class ToastUtil {
    private Context context;

    private static ToastUtil instance;

    private Toast toast;

    private boolean  showing= false;

    public  ToastUtil(Context context){
        this.context = context;
    }

    /**
     * The application context of the first call's context is kept for every later call;
     * contexts passed later are ignored.
     */
    public static ToastUtil getInstance(Context context){
        if(instance == null){
            instance = new ToastUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void show(String s){
        if(showing){
            toast.cancel();
            showing=false;
        }
        toast = Toast.makeText(context,s,Toast.LENGTH_SHORT);
        toast.show();
        showing=true;
    }
}
