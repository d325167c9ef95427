/*
 * Handles taps on a DataLoadingLinearLayout's error panel.
 */
package com.midezo.epimapp.widget;

import android.view.View;

class LoadingRetryListener implements View.OnClickListener {
	final DataLoadingLinearLayout owner;
	
	LoadingRetryListener(DataLoadingLinearLayout owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		// With no listener set, a tap does nothing and the error panel stays visible.
		if (owner.loadingListener == null) {
			return;
		}
		owner.loadingListener.onRetry();
		// onRetry runs first; only then do the panels switch to loading.
		owner.errorLayout.setVisibility(View.GONE);
		owner.loadingLayout.setVisibility(View.VISIBLE);
	}

}
