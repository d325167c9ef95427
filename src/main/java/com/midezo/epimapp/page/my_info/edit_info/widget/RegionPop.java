/*
 * Full-screen popup with two linked wheels that pick a province and then one of its cities, read
 * from RegionManager. Setup must run in order: views are inflated, wheel listeners attached, then
 * data loaded and both ids seeded from the first province and its first city. Turning the province
 * wheel reloads the city wheel and resets it to the first city; turning the city wheel updates
 * cityId. Confirm writes "provinceId,cityId" and a display string into the owning MyInfoActivity,
 * and every click dismisses the popup.
 */
package com.midezo.epimapp.page.my_info.edit_info.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.model.City;
import com.midezo.epimapp.model.Province;
import com.midezo.epimapp.page.my_info.myinfo.MyInfoActivity;
import com.midezo.epimapp.widget.region_select_wheel.WheelView;
import com.midezo.epimapp.widget.region_select_wheel.adapters.ArrayWheelAdapter;
import com.midezo.epimapp.widget.region_select_wheel.OnWheelChangedListener;
import com.midezo.flsdk.core.ComponentEngine;

import java.util.List;

public class RegionPop extends PopupWindow implements View.OnClickListener,OnWheelChangedListener{

	private Activity context;
	/** 父布局View **/
	private View menuView;
	private ViewFlipper viewFipper;

	private WheelView provice;
	private WheelView city;
	/** 记录选中的省份ID **/
	private String provinceId;
	/** 记录选中的市 ID**/
	private String cityId;
	
	private RegionManager regionManager;
	
	/**
	 * Provinces in wheel order, so a wheel index is also an index into this list.
	 */
	private List<Province> provinceList;
	/**
	 * Cities of the province currently on the wheel, replaced on each province change.
	 */
	private List<City> cityList;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public RegionPop(Activity context) {
		super(context);
		this.context = context;
		setUpViews();
		setUpListener();
		setUpData();
	}

	private void setUpData() {
		// Also creates regionManager, which every later lookup needs, so this call must come
		// first.
		initProvinceDatas();
		provinceList = regionManager.findAllProvinces();
		// Assumes at least one province and one city; an empty list throws
		// IndexOutOfBoundsException here.
		provinceId = provinceList.get(0).getId() + "";
		cityId = regionManager.findAllCities(provinceId).get(0).getId() + "";
		String[] provinceArray = new String[provinceList.size()];
		for (int i = 0; i <provinceList.size(); i++) {
			provinceArray[i] = provinceList.get(i).getName(); 
		}
		provice.setViewAdapter(new ArrayWheelAdapter<String>(context, provinceArray));
		provice.setVisibleItems(13);
		city.setVisibleItems(13);
		// updateCities fills the city wheel for the current province and sets both ids from the
		// wheel positions.
		updateCities();
		updateAreas();
	}

	private void setUpListener() {
		provice.addChangingListener(this);
		city.addChangingListener(this);
	}

	private void setUpViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.view_region_pop, null);
		
		viewFipper = new ViewFlipper(context);
		viewFipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		provice = (WheelView) menuView.findViewById(R.id.wv_province);
		city = (WheelView) menuView.findViewById(R.id.wv_city);
		
		LinearLayout bgBlack = (LinearLayout) menuView.findViewById(R.id.bg_black);
		LinearLayout comfirm = (LinearLayout) menuView.findViewById(R.id.ll_confirm);
		
		bgBlack.setOnClickListener(this);
		comfirm.setOnClickListener(this);
		viewFipper.addView(menuView);
		// 100*60*1000 ms is 6,000,000 ms, that is 100 minutes between flips.
		viewFipper.setFlipInterval(100*60*1000);
		setContentView(viewFipper);
		// Filling the screen lets taps on the bg_black area outside the wheels reach the dismiss
		// handler.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		update();
	}
	
	/**
	 * 根据当前的市，记录选中的市ID
	 */
	private void updateAreas() {
		int pCurrent = city.getCurrentItem();
		// Throws if the chosen province has no cities, since index 0 is read from an empty list.
		cityId = cityList.get(pCurrent).getId() + "";
	}


	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = provice.getCurrentItem();
		provinceId = provinceList.get(pCurrent).getId() + "";
		// Example: moving the wheel to index 2 sets provinceId from provinceList.get(2) and loads
		// that province's cities.
		cityList = regionManager.findAllCities(provinceList.get(pCurrent).getId() + "");
		String[] cityNameArray = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			cityNameArray[i] = cityList.get(i).getName();
		}
		if (cityNameArray == null) {
			cityNameArray = new String[]{""};
		}
		city.setViewAdapter(new ArrayWheelAdapter<String>(context, cityNameArray));  
		// Resetting to the first city keeps the city index valid for the new, possibly shorter
		// list.
		city.setCurrentItem(0);
		updateAreas();
	}
	

	/**
	 * 初始化省份和市的数据
	 */
	protected void initProvinceDatas() {
		regionManager = ComponentEngine.getInstance(RegionManager.class);
		provinceList = regionManager.findAllProvinces();
		cityList = regionManager.findAllCities(provinceList.get(0).getId() + "");
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by reference, since both share this one listener.
		if (wheel == provice) {
			updateCities();
		} else if (wheel == city) {
			updateAreas();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bg_black:
			dismiss();
			break;
			
		case R.id.ll_confirm:
			// The cast assumes the popup was built with a MyInfoActivity; any other Activity
			// throws ClassCastException here.
			MyInfoActivity activity = (MyInfoActivity) context;
			// Example: province id 3 and city id 17 store "3,17", and the shown text joins the two
			// names with two spaces.
			activity.addressId = provinceId + "," + cityId;
			activity.setAddress(regionManager.findProvince(provinceId).getName() + "  " + regionManager.findCity(cityId).getName());

			break;
		}
		// Runs after both cases, so confirm also closes the popup; bg_black reaches dismiss twice.
		dismiss();
	}
	
	//显示
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The given gravity and offsets are ignored; the popup always opens anchored at the bottom
		// with no offset.
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		viewFipper.startFlipping();
	}

	
}
