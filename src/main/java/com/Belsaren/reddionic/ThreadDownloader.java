package com.Belsaren.reddionic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Queues reddit thread ids and downloads each one's comments JSON, on a single background thread,
 * into a file named by the id in the cache directory.
 */
public class ThreadDownloader {

	private File cacheDir;

	@SuppressLint("NewApi")
	public ThreadDownloader(Context context){
		// Runs just below normal priority so downloads give way to the UI thread.
		loaderThread.setPriority(Thread.NORM_PRIORITY-1);
		this.cacheDir = context.getExternalCacheDir();
		// fall back to internal storage when there is no external cache dir
		if (cacheDir == null)
			cacheDir = context.getCacheDir();

		// The directory must exist before Download opens a FileOutputStream in it.
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public void DownloadThread(String threadID, Context context, Activity activity) {
		queueThread(threadID, activity);

	}
	ThreadsQueue threadsQueue= new ThreadsQueue();

	private void queueThread(String threadId, Activity activity) {
		ThreadToDownload p=new ThreadToDownload(threadId, activity);
		synchronized(threadsQueue.threadsToDownload){
			threadsQueue.threadsToDownload.push(p);
			// Wakes the loader if it is blocked in wait() on this same stack.
			threadsQueue.threadsToDownload.notifyAll();
		}

		// start thread if it's not started yet
		if(loaderThread.getState()==Thread.State.NEW)
			loaderThread.start();
	}

	private class ThreadToDownload {
		public String thread_id;
		public Activity activity;
		public ImageView imageView;
		public ThreadToDownload(String threadId, Activity activity) {
			thread_id = threadId;
			this.activity = activity;
		}
	}

	// stores list of threads to download
	class ThreadsQueue{
		/**
		 * A Stack, so the most recently queued thread is downloaded first.
		 */
		private Stack<ThreadToDownload> threadsToDownload=new Stack<ThreadToDownload>();
	}

	static HashMap<String, String> cache = new HashMap<String, String>();  

	ThreadsLoader loaderThread = new ThreadsLoader(); 

	class ThreadsLoader extends Thread {
		public void run() {
			try {
				while (true) {
					//thread waits until there are threads in the
					// queue to be retrieved
					synchronized (threadsQueue.threadsToDownload) {
						if (threadsQueue.threadsToDownload.size() == 0)
							threadsQueue.threadsToDownload.wait();
					}

					// when we have threads to be loaded
					if (threadsQueue.threadsToDownload.size() != 0) {
						ThreadToDownload threadToLoad;
						// Pop under the same lock that push uses, so the two never interleave.
						synchronized (threadsQueue.threadsToDownload) {
							// stop() may have emptied the queue since the check above
							if (threadsQueue.threadsToDownload.size() == 0)
								continue;
							//gets last thread added to the queue
							threadToLoad = threadsQueue.threadsToDownload.pop();
							Log.e("pop",threadToLoad.thread_id);
						}

						//download the thread's comments into the cache dir
						Download(threadToLoad.thread_id);
					}
					// interrupted() also clears the flag. An interrupt during wait() ends the loop
					// through InterruptedException instead.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				//allow thread to exit
			}
		}
	}

	private static InputStream fetch(String urlString) throws MalformedURLException, IOException {
		HttpGet request = new HttpGet(urlString);
		Log.e("urlString", urlString);
		Log.e("request", request.toString());
		HttpResponse response = RedditAPI.mClient.execute(request);
		response.getFirstHeader("Content-Length");
		return response.getEntity().getContent();
	}

	@SuppressWarnings("resource")
	private String Download(String threadID) {
		InputStream is = null;
		String result = null;
		// The file name is the thread id, so a repeat download overwrites the earlier file.
		File f = new File(cacheDir, threadID);
		try {
			HttpGet request = new HttpGet(RedditAPI.baseUrl + "/comments/"+threadID+".json");

			HttpResponse response= RedditAPI.mClient.execute(request);
			response.getFirstHeader("Content-Length");
			is = response.getEntity().getContent();
			// an error answer is not the thread's comments, so nothing is cached
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return result;
			OutputStream os = new FileOutputStream(f);
			try {
				Utils.CopyStream(is, os);
			} catch (IOException e) {
				// cut short: the part written is removed; a download that fails before writing
				// leaves an earlier copy in place
				f.delete();
				throw e;
			} finally {
				os.close();
			}
		}catch (MalformedURLException e) {
			// download failed, nothing is cached
		} catch (IOException e) {
			// download failed, nothing is cached
		}
		finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				Log.w("dd", "Error closing stream.");
			}
		}
		// result is never assigned, so callers always get null. The data is only in the file.
		return result;
	}
	
	public void stopThread() {
		loaderThread.interrupt();
	}
	
	public boolean isEmpty() {
		return threadsQueue.threadsToDownload.size() == 0;
	}
	
	public void stop() {
		// Drops pending ids only. The loader thread keeps running and waits for new work.
		threadsQueue.threadsToDownload.clear();
	}
	
	public void clearCache() {
		cache.clear();
		// Deletes every file in cacheDir, not only the ones written by Download.
		File[] files = cacheDir.listFiles();
		// null when the directory can't be read, e.g. external storage unmounted
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
