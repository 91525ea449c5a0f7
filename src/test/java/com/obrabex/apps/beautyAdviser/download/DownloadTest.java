package com.obrabex.apps.beautyAdviser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;

import com.obrabex.apps.beautyAdviser.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.FullerDownloadManager.class)
public class DownloadTest {

	/** The host's DownloadManager, whose query answers the queued request's columns. */
	@Implements(DownloadManager.class)
	public static class FullerDownloadManager extends ShadowDownloadManager {
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID,
					DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_LOCAL_URI,
					DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_STATUS});
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				DownloadManager.Request queued = getRequest(id);
				if (queued == null) {
					continue;
				}
				ShadowRequest request = Shadow.extract(queued);
				cursor.addRow(new Object[] {id, request.getDestination().getPath(),
						request.getDestination().toString(), request.getTitle(),
						DownloadManager.STATUS_SUCCESSFUL});
			}
			return cursor;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

	private long download() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Page.exec(Page.launch(), "Downloader", "Download",
				"[{\"url\":\"http://apps.example/shop.apk\",\"pkgName\":\"com.example.shop\",\"desc\":\"Shop\"}]");
		assertEquals(1, shadowOf(manager).getRequestCount());
		String kept = PreferenceUtil.getPreference(app).getAll().keySet().iterator().next();
		return Long.parseLong(kept.substring("download_id_".length()));
	}

	private void broadcast(String action, long id) {
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(action).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadQueuesTheApkOnExternalStorage() throws Exception {
		long id = download();

		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
		assertEquals("com.example.shop.apk", request.getTitle());
		assertEquals("Shop", request.getDescription());
		File expected = new File(Environment.getExternalStorageDirectory(), "Download/com.example.shop.apk");
		assertEquals(expected.getPath(), request.getDestination().getPath());
	}

	@Test
	public void finishedDownloadOpensTheInstallerOnlyForItsOwnId() throws Exception {
		long id = download();

		broadcast(DownloadManager.ACTION_NOTIFICATION_CLICKED, id);
		assertNull(shadowOf(app).getNextStartedActivity());
		broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE, id + 1);
		assertNull(shadowOf(app).getNextStartedActivity());

		broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE, id);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/com.example.shop.apk");
		assertEquals("file://" + apk.getPath(), installer.getData().toString());
		assertFalse(PreferenceUtil.getPreference(app).contains("download_id_" + id));
	}

	@Test
	public void cancelledDownloadOpensNothing() throws Exception {
		long id = download();
		manager.remove(id);

		broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE, id);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
