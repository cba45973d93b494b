package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Stack;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThreadDownloaderTest {
	@Test
	public void queuedThreadsEndAsCommentsJsonAndClearCacheEmptiesIt() throws Exception {
		StandIns.start();
		Context context = RuntimeEnvironment.getApplication();
		ThreadDownloader downloader = new ThreadDownloader(context);
		downloader.DownloadThread("a01", context, null);
		downloader.DownloadThread("g01", context, null);
		drain(downloader);

		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		assertEquals("Which phone should I buy?", first(new File(dir, "a01"), 0).getString("title"));
		assertEquals("Tabs or spaces?", first(new File(dir, "g01"), 0).getString("title"));
		assertEquals("Tabs.", first(new File(dir, "g01"), 1).getString("body"));

		downloader.clearCache();
		assertEquals(0, dir.listFiles().length);
	}

	@Test
	public void anErrorAnswerOrADownloadCutShortLeavesNoFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// e01 has an error answer, c01 a body that ends before its length
			boolean error = ex.getRequestURI().getPath().contains("e01");
			ex.sendResponseHeaders(error ? 404 : 200, error ? 2 : 99);
			ex.getResponseBody().write("[]".getBytes());
			ex.close();
		});
		server.start();
		String url = RedditAPI.baseUrl;
		RedditAPI.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		Context context = RuntimeEnvironment.getApplication();
		ThreadDownloader downloader = new ThreadDownloader(context);
		downloader.DownloadThread("e01", context, null);
		downloader.DownloadThread("c01", context, null);
		drain(downloader);
		RedditAPI.baseUrl = url;
		server.stop(0);

		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		assertFalse(new File(dir, "e01").exists());
		assertFalse(new File(dir, "c01").exists());
	}

	@Test
	public void anIdQueuedJustAfterTheLoaderFindsTheQueueEmptyIsDownloaded() throws Exception {
		StandIns.start();
		Context context = RuntimeEnvironment.getApplication();
		ThreadDownloader downloader = new ThreadDownloader(context);
		SwitchAfterCheck queue = new SwitchAfterCheck(downloader, 1, () -> downloader.DownloadThread("a01", context, null));
		downloader.loaderThread.start();
		queue.awaitStep();
		drain(downloader);
		assertTrue(downloader.isEmpty());
	}

	@Test
	public void aStopJustAfterTheLoaderFindsAnIdLeavesTheLoaderWaiting() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ThreadDownloader downloader = new ThreadDownloader(context);
		SwitchAfterCheck queue = new SwitchAfterCheck(downloader, 2, downloader::stop);
		downloader.DownloadThread("a01", context, null);
		queue.awaitStep();
		downloader.loaderThread.join(1000);
		assertTrue(downloader.loaderThread.isAlive());
		downloader.stopThread();
	}

	/** The loader's queue: just after the loader's at-th size check, step runs on another thread. */
	@SuppressWarnings("serial")
	static class SwitchAfterCheck extends Stack<Object> {
		final Thread loader;
		final Thread stepper;
		int at;

		SwitchAfterCheck(ThreadDownloader downloader, int at, Runnable step) {
			loader = downloader.loaderThread;
			stepper = new Thread(step);
			this.at = at;
			ReflectionHelpers.setField(downloader.threadsQueue, "threadsToDownload", this);
		}

		void awaitStep() throws InterruptedException {
			for (int i = 0; i < 500 && stepper.getState() != Thread.State.TERMINATED; i++) {
				Thread.sleep(10);
			}
		}

		@Override
		public int size() {
			int n = super.size();
			if (Thread.currentThread() == loader && --at == 0) {
				stepper.start();
				try {
					// a step that needs the queue's lock gets it once the loader lets it go
					stepper.join(500);
				} catch (InterruptedException e) {
				}
			}
			return n;
		}
	}

	/** Waits for the queue to empty, then ends the loader, which ends after the download in hand. */
	private static void drain(ThreadDownloader downloader) throws InterruptedException {
		for (int i = 0; i < 20 && !downloader.isEmpty(); i++) {
			StandIns.settle();
		}
		downloader.stopThread();
		downloader.loaderThread.join(10000);
	}

	/** The first thing's data in the file's listing at index (0 the thread, 1 its comments). */
	private static JSONObject first(File f, int index) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(f.toPath()))).getJSONObject(index).getJSONObject("data")
				.getJSONArray("children").getJSONObject(0).getJSONObject("data");
	}
}
