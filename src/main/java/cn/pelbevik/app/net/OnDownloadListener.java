/*
 * Callbacks for a download's start, its progress counts and final code.
 */
package cn.pelbevik.app.net;

public interface OnDownloadListener {
	public void onStart();

	public void onComplete(int code);

	public void onDownload(int already, int total);
}
