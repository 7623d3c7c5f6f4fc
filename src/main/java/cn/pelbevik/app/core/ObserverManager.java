/*
 * Process-wide registry that maps a name to one listener. callObserver looks the name up and calls
 * that listener directly on the calling thread, passing param and a null object. Registering again
 * under the same name replaces the earlier listener, and calling an unknown name does nothing.
 */
package cn.pelbevik.app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称登记的监听,同步和推送时调用(在调用者的线程上)
 */
public class ObserverManager {

	public interface OnObserverCallListener {
		void onCall(int param, Object obj);
	}

	private static ObserverManager instance = new ObserverManager();

	private Map<String, OnObserverCallListener> listeners = new ConcurrentHashMap<String, OnObserverCallListener>();

	public static ObserverManager getInstance() {
		return instance;
	}

	/** 登记监听,同名的旧监听被替换 */
	public void addObserverCallListener(String name, OnObserverCallListener l) {
		listeners.put(name, l);
	}

	public void removeObserver(String name) {
		listeners.remove(name);
	}

	public void callObserver(String name) {
		// The one-argument form passes param 0.
		callObserver(name, 0);
	}

	public void callObserver(String name, int param) {
		OnObserverCallListener l = listeners.get(name);
		if (l != null) {
			l.onCall(param, null);
		}
	}
}
