/*
 * ListView adapter that shows each ActionItem's title as one row, reusing recycled row views.
 */
package com.midezo.epimapp.page.child_app_html.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.model.ActionItem;

import java.util.List;

/**
 * 子应用菜单列表适配器，每行显示菜单标题
 */
public class MenuListAdapter extends BaseAdapter {

	private Context context;
	private List<ActionItem> menuItemList;

	/**
	 * The list is held by reference and not copied.
	 */
	public MenuListAdapter(Context context, List<ActionItem> menuItemList) {
		this.context = context;
		this.menuItemList = menuItemList;
	}

	@Override
	public int getCount() {
		return menuItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the row layout's root layout parameters are
			// ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_list, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_menu_title);
		// Only the title is shown; the id from getItemId is the row position.
		tvTitle.setText(menuItemList.get(position).getTitle());
		return convertView;
	}

	/**
	 * This replaces the list without refreshing, so callers must call notifyDataSetChanged for the
	 * change to show.
	 */
	public void setMenuItemList(List<ActionItem> menuItemList) {
		this.menuItemList = menuItemList;
	}
}
