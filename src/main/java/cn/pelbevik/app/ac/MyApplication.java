/*
 * Holds process-wide state: a static reference to the application, used by getContext and
 * sendBroadcast, and a static list of activities that callers add to and remove from. onCreate
 * resets that list, sets up the image loader again with its default configuration and starts
 * WangcaiService. closeAll finishes every listed activity that is not already finishing.
 */
package cn.pelbevik.app.ac;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.pelbevik.app.service.WangcaiService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序:保存打开的Activity列表,初始化图片加载并启动同步服务
 */
public class MyApplication extends Application {

	private static MyApplication instance = null;
	private static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		activityList.clear();
		// 初始化图片加载
		if (ImageLoader.getInstance().isInited()) {
			// A loader that is already set up is destroyed first, so init always applies the
			// default configuration.
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 启动同步服务
		startService(new Intent(this, WangcaiService.class));
	}

	public static Context getContext() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有activity
	 */
	public static void closeAll() {
		// Loops over a copy and empties the list first, so removeActivity calls made while
		// activities finish cannot disturb the loop.
		List<Activity> list = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 发送广播,bundle作为"data"附加
	 */
	public static void sendBroadcast(String action, Bundle bundle) {
		Intent intent = new Intent(action);
		if (bundle != null) {
			intent.putExtra("data", bundle);
		}
		// Sends through the application instance stored in onCreate, so no Activity is needed.
		instance.sendBroadcast(intent);
	}
}
