/*
 * Sets up process-wide state when the app starts. onCreate stores the instance for getInstance,
 * then requests settings through SystemSettingNet, replacing setting on success and logging the
 * message on either failure callback. Screens add themselves with addActivity so that exit can
 * finish them all at once.
 */
package com.pelvalin.store;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.pelvalin.store.model.SystemSetting;
import com.pelvalin.store.net.SystemSettingNet;

import java.util.LinkedList;
import java.util.List;

/**
 * The app: keeps the open screens for exit() and the settings that the server sends at start.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private final List<Activity> activityList = new LinkedList<>();
	/**
	 * A default SystemSetting until a successful reply replaces it; failures leave it unchanged.
	 */
	public SystemSetting setting = new SystemSetting();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SystemSettingNet net = new SystemSettingNet();
		net.onSetSystemSettingListener(new SystemSettingNet.onGetSystemSettingListener() {
			@Override
			public void onSystemFail(int messageType, String message) {
				Log.e("setting", message);
			}

			@Override
			public void onSystemSettingSuccess(SystemSetting systemSetting) {
				setting = systemSetting;
			}

			@Override
			public void onSystemSettinglFail(int messageType, String message) {
				Log.e("setting", message);
			}
		});
		net.GetSystemSetting();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every added screen. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing drops the finished screens, so a second exit does not finish them again.
		activityList.clear();
	}
}
