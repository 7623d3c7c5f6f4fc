/*
 * Declares two no-argument callbacks, onStart and onEnd, with no return values.
 */
package cn.pelbevik.app.core;

public interface DataUpdateObersver {
	void onStart();
	void onEnd();
}
