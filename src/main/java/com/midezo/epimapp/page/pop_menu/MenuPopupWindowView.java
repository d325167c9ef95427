/*
 * Drop-down menu shown below an anchor view. showMenu builds the PopupWindow once and reuses it on
 * later calls. When the window is dismissed, the onDismiss callback hides the given transparent
 * overlay; the scan row closes the menu and opens MainActivity's scan page.
 */
package com.midezo.epimapp.page.pop_menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.midezo.epimapp.R;
import com.midezo.epimapp.page.main.MainActivity;

/**
 * 首页标题的下拉菜单，显示在view下方；关闭时隐藏透明背景
 */
public class MenuPopupWindowView implements PopupWindow.OnDismissListener {
	private PopupWindow popupWindow;
	private View popView;
	private View view;
	private View transparentView;
	private Context context;

	public MenuPopupWindowView(Context context, View view, View transparentView) {
		this.context = context;
		this.view = view;
		this.transparentView = transparentView;
	}

	@Override
	public void onDismiss() {
		transparentView.setVisibility(View.GONE);
	}

	public void showMenu() {
		// The popup and its click listener are created only on the first call.
		if (popupWindow == null) {
			popView = LayoutInflater.from(context).inflate(R.layout.view_main_menu_pop, null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Being focusable and outside-touchable lets a back press or a tap outside close the
			// window, and each dismissal reaches onDismiss.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// 要为popWindow设置一个背景才有效
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(this);

			// 扫一扫
			popView.findViewById(R.id.ll_scan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is dismissed first, so the overlay is hidden before the scan page
					// opens.
					popupWindow.dismiss();
					((MainActivity) context).jumpToScanPage();
				}
			});
		}
		// Each call shows the same window again under the anchor view.
		popupWindow.showAsDropDown(view);
	}
}
