/*
 * Offers a new app version and downloads it. OK disables itself and downloads the package into a
 * fixed temp file. Progress and completion are posted to the main looper through a Handler. On
 * success the dialog closes and the package installer is opened for the file; on failure a message
 * is shown and OK is enabled again so the user can retry.
 */
package cn.pelbevik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.constats.AppConstants;
import cn.pelbevik.app.model.info.VersionInfo;
import cn.pelbevik.app.net.NetHttp;
import cn.pelbevik.app.net.OnDownloadListener;

import java.io.File;

/**
 * 版本更新窗口:下载新版本安装包并启动安装
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {

	private VersionInfo mInfo;
	private ProgressBar mProgress;
	private TextView mTextProgress;
	private Button mBtnEnter;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadDialog(Context context, int theme, VersionInfo info) {
		super(context, theme);
		mInfo = info;
		setContentView(R.layout.dialog_download);
		((TextView) findViewById(R.id.tv_msg)).setText(info.getVerName() + "\n" + info.getDesc());
		mProgress = (ProgressBar) findViewById(R.id.pb_download);
		mTextProgress = (TextView) findViewById(R.id.tv_progress);
		mBtnEnter = (Button) findViewById(R.id.btn_enter);
		mBtnEnter.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		// 强制更新时不能取消
		if (info.getMust() == 1) {
			cancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			dismiss();
		} else if (v.getId() == R.id.btn_enter) {
			// Disabled so repeated taps cannot start parallel downloads into the same file. It is
			// enabled again only after a failure.
			mBtnEnter.setEnabled(false);
			download();
		}
	}

	private void download() {
		// Creates the temp folder if needed before the file path inside it is used.
		new File(AppConstants.APP_DOWNLOAD_TMP_PATH).mkdirs();
		final File file = new File(AppConstants.APP_DOWNLOAD_TMP_PATH, "update.apk");
		mProgress.setVisibility(View.VISIBLE);
		NetHttp.net.down(mInfo.getPack(), file.getPath(), new OnDownloadListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onDownload(final int already, final int total) {
				// Download callbacks update views, so their work is posted to the main looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setMax(total);
						mProgress.setProgress(already);
						// The percentage uses long math. For example, 30000000 of 60000000 gives
						// 50%, even though 30000000*100 would overflow an int. A total of 0 shows
						// no text instead of dividing by zero.
						mTextProgress.setText(total > 0 ? (already * 100L / total) + "%" : "");
					}
				});
			}

			@Override
			public void onComplete(final int code) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Code 0 means the download succeeded.
						if (code == 0) {
							dismiss();
							install(file);
						} else {
							mTextProgress.setText(getContext().getString(R.string.main_download_fail));
							mBtnEnter.setEnabled(true);
						}
					}
				});
			}
		});
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the dialog's context does not have to be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
