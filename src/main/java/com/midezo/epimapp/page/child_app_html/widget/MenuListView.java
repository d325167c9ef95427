/*
 * Shows a list of ActionItems as a drop-down popup under the anchor view. The first showMenu call
 * builds the popup, adapter and click handling once; later calls reuse them and only rebind the
 * current list. Call setMenuItemList before showMenu. Tapping an item hands it to the hosting
 * ChildAppHtmlActivity and closes the popup. Closing it hides the optional transparent overlay.
 */
package com.midezo.epimapp.page.child_app_html.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.midezo.epimapp.R;
import com.midezo.epimapp.model.ActionItem;
import com.midezo.epimapp.page.child_app_html.ChildAppHtmlActivity;

import java.util.List;

public class MenuListView implements PopupWindow.OnDismissListener  {
	protected PopupWindow popupWindow;
	private ListView lvMenu;
	protected View popView;
	private MenuListAdapter menuListAdapter;
	private View view;
	/**
	 * Optional overlay that is hidden on dismiss; it stays null with the two-argument constructor,
	 * so onDismiss then does nothing.
	 */
	private View transparentView;
	Context context;

	List<ActionItem> menuItemList;

	public MenuListView(Context context, View view) {
		this.view = view;
		this.context = context;
	}
	public MenuListView(Context context, View view, View transparentView) {
		this.view = view;
		this.context = context;
		this.transparentView = transparentView;
	}

	public List<ActionItem> getMenuItemList() {
		return menuItemList;
	}

	@Override
	public void onDismiss() {

		if(transparentView != null) transparentView.setVisibility(View.GONE);
	}

	public void setMenuItemList(List<ActionItem> menuItemList) {
		this.menuItemList = menuItemList;
	}

	public void showMenu(){

		// A null popup means this is the first call, so the views and adapter are created here;
		// the else branch assumes they already exist.
		if (popupWindow == null) {
			popView = LayoutInflater.from(context).inflate(R.layout.view_app_menu_pop, null);
			lvMenu = (ListView) popView.findViewById(R.id.lv_menu);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();

			// 要为popWindow设置一个背景才有效
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(view);


			//添加pop窗口关闭事件
			popupWindow.setOnDismissListener(this);

			menuListAdapter = new MenuListAdapter(context, menuItemList);

			lvMenu.setAdapter(menuListAdapter);
			lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// The context is cast to ChildAppHtmlActivity, so this menu only works when it was
				// built with that activity; position indexes the same menuItemList that the
				// adapter was given.
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					((ChildAppHtmlActivity)context).onClickMenu(menuItemList.get(position));
					popupWindow.dismiss();
				}
			});
		} else {
			popupWindow.showAsDropDown(view);
			// The list is passed again because setMenuItemList may have swapped in a new list
			// since the adapter was created.
			menuListAdapter.setMenuItemList(menuItemList);
			menuListAdapter.notifyDataSetChanged();
		}
	}

}
