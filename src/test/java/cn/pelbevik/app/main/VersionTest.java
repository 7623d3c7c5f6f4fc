/*
 * Drives the version screen against the stub server. Each test edits the seeded appVersion record,
 * signs in, opens VersionInfoActivity and clicks the first row of layout_add, then waits for the
 * outcome. verCode 1 ends in the up-to-date toast, 2 in a DownloadDialog whose confirm button
 * leads to an install intent, and 0 with must set to 1 in an uninstall alert.
 */
package cn.pelbevik.app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.ProtocolActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.VersionInfoActivity;
import cn.pelbevik.app.constats.AppConstants;
import cn.pelbevik.app.dialog.DownloadDialog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Version page, user agreement and the update check. */
public class VersionTest extends AppTestBase {

	/**
	 * The record is edited before sign-in and before the click that starts the check, with verName
	 * fixed at 2.0; e.g. checkUpdate(2, 0) offers a newer, optional version. Callers must wait for
	 * a toast or dialog rather than assert at once.
	 */
	private VersionInfoActivity checkUpdate(int verCode, int must) throws Exception {
		JSONObject ver = server.db.getJSONObject("appVersion");
		ver.put("verCode", verCode).put("must", must).put("verName", "2.0");
		signIn("13800000001");
		VersionInfoActivity ac = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		((LinearLayout) ac.findViewById(R.id.layout_add)).getChildAt(0).performClick();
		return ac;
	}

	@Test
	public void versionNameProtocolAndCurrentVersion() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a phone without a mobile radio
		VersionInfoActivity ac = checkUpdate(1, 0);
		assertEquals("1.0", ((TextView) ac.findViewById(R.id.tv_verDesc)).getText().toString());
		// The toast only appears after the server replies, so it is polled instead of read once.
		waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		ac.findViewById(R.id.tv_protocol).performClick();
		Intent next = shadowOf(ac).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
		ProtocolActivity prot = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
		// Only a length over 20 is required, so any loaded agreement text passes without pinning
		// its wording.
		assertTrue(((TextView) prot.findViewById(R.id.tv_protocol)).getText().length() > 20);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		final VersionInfoActivity ac = checkUpdate(2, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_enter).performClick();
		// The dialog closing marks the finished download; only then is the install intent expected
		// to be recorded.
		waitUntil(() -> !dialog.isShowing());
		Intent install = shadowOf(ac).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The path comes from the intent's data URI, and canonical paths are compared so relative
		// segments in APP_DOWNLOAD_TMP_PATH do not break the match.
		File file = new File(install.getData().getPath());
		assertEquals(new File(AppConstants.APP_DOWNLOAD_TMP_PATH).getCanonicalPath(),
				file.getParentFile().getCanonicalPath());
		// the seed's placeholder package, from the stub's file host
		assertArrayEquals(getClass().getResourceAsStream("/update.apk").readAllBytes(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void olderOnlineVersionAsksToUninstall() throws Exception {
		// A lower verCode with must set to 1 makes the older online version mandatory, which is
		// answered with an alert instead of a download.
		checkUpdate(0, 1);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本不可用，请卸载当前版本，并到各大应用商店或官网下载最新版本",
				shadowOf(dialog).getMessage().toString());
	}
}
