package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadDownloaderTest {
	@Test
	public void queuedThreadsEndAsCommentsJsonAndClearCacheEmptiesIt() throws Exception {
		StandIns.start();
		Context context = RuntimeEnvironment.getApplication();
		ThreadDownloader downloader = new ThreadDownloader(context);
		downloader.DownloadThread("a01", context, null);
		downloader.DownloadThread("g01", context, null);
		for (int i = 0; i < 20 && !downloader.isEmpty(); i++) {
			StandIns.settle();
		}
		// The loader ends after the download in hand.
		downloader.stopThread();
		downloader.photoLoaderThread.join(10000);

		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		assertEquals("Which phone should I buy?", first(new File(dir, "a01"), 0).getString("title"));
		assertEquals("Tabs or spaces?", first(new File(dir, "g01"), 0).getString("title"));
		assertEquals("Tabs.", first(new File(dir, "g01"), 1).getString("body"));

		downloader.clearCache();
		assertEquals(0, dir.listFiles().length);
	}

	/** The first thing's data in the file's listing at index (0 the thread, 1 its comments). */
	private static JSONObject first(File f, int index) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(f.toPath()))).getJSONObject(index).getJSONObject("data")
				.getJSONArray("children").getJSONObject(0).getJSONObject("data");
	}
}
