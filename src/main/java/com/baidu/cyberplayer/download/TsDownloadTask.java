/*
 * Runnable that downloads one URL to a local path, blocking its thread, and passes success or
 * failure to a ResultCallback.
 */
package com.baidu.cyberplayer.download;

class TsDownloadTask implements Runnable {
	String url;
	String path;
	ResultCallback callback;

	public TsDownloadTask(String ts, String path, ResultCallback cb) {
		this.url = ts;
		this.path = path;
		this.callback = cb;
	}

	public void run() {
		boolean isSuccess = FileDownloader.download(url, path); // just block this thread

		// The callback runs on the same worker thread as the download.
		callback.onResult(isSuccess);
	}

	public static abstract class ResultCallback {
		public abstract void onResult(boolean success);
	}
}
