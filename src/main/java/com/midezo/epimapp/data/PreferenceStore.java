/*
 * Wraps one private SharedPreferences file for reading and writing int, long, boolean and string
 * values. Each save writes a single key and commits it synchronously.
 */
package com.midezo.epimapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;

public class PreferenceStore extends BaseComponent {
	@Config("share_preferences.data_file_name")
	private String dataFileName;

	private SharedPreferences sharedPreferences;

	/**
	 * The file name comes from dataFileName, the field tied to a config key, so it must already
	 * hold its value when this constructor runs.
	 */
	public PreferenceStore() {
		this.sharedPreferences = BaseActivity.context
				.getSharedPreferences(dataFileName,Context.MODE_PRIVATE);
	}

	public Boolean getBoolean(String key, boolean value) {
		return sharedPreferences.getBoolean(key, value);
	}

	/**
	 * A missing key reads as 0 here and in getLong, and as an empty string in getString. A key
	 * stored under another type throws ClassCastException.
	 */
	public int getInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	public Long getLong(String key) {
		return sharedPreferences.getLong(key, 0);
	}

	public String getString(String key) {
		return sharedPreferences.getString(key, "");
	}

	public void save(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void save(String key, Boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * commit blocks until the value is written, and its success result is ignored. A null Long or
	 * Boolean throws NullPointerException on unboxing.
	 */
	public void save(String key, Long value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void save(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
