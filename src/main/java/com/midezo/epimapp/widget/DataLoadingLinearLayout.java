/*
 * Builds a list-loading panel by inflating lin_data_loading into itself and keeping its loading
 * and error sub-layouts. Tapping the error panel goes to LoadingRetryListener, which calls the
 * registered OnLoadingListener and swaps the error panel for the loading panel. Fields are
 * package-private so that listener can reach them.
 */
package com.midezo.epimapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.midezo.epimapp.R;

/**
 * 列表加载view
 */
public class DataLoadingLinearLayout extends LinearLayout {
	private Context context;
	LinearLayout loadingLayout;
	LinearLayout errorLayout;
	OnLoadingListener loadingListener;
	
	public DataLoadingLinearLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DataLoadingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public DataLoadingLinearLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		// With this layout passed as root, the inflated children are attached here and the call
		// returns this layout, so the lookups below search the new children.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lin_data_loading, this);
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
		errorLayout = (LinearLayout) view.findViewById(R.id.ll_error);
		errorLayout.setOnClickListener(new LoadingRetryListener(this));
	}
	
	public OnLoadingListener getOnLoadingListener() {
		return loadingListener;
	}

	public void setOnLoadingListener(OnLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	/**
	 * Called when the error panel is tapped, just before the panel switches to the loading state.
	 */
	public interface OnLoadingListener {
		void onRetry();
	}
	
}
