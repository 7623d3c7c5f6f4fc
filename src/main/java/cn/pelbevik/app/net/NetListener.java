/*
 * Callback that receives the result of one request, success or failure.
 */
package cn.pelbevik.app.net;

public interface NetListener {
	public void onResult(NetBaseResult result);
}
