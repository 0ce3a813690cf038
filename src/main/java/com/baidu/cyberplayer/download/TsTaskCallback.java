/*
 * Reacts to each finished segment download: success advances currentTsIndex, updates progress and
 * chains the next download reusing this callback, while failure records the index and pauses.
 */
package com.baidu.cyberplayer.download;

import android.util.Log;

class TsTaskCallback extends TsDownloadTask.ResultCallback {

	final HLSVideoDownloader downloader;

	TsTaskCallback(HLSVideoDownloader dVar) {
		downloader = dVar;
	}

	@Override
	public void onResult(boolean success) {

		Log.d("HLSVideoDownloader", "TSTask isSuccess=" + success);
		if (success) { // 本次下载成功
			// A PAUSED downloader is left untouched, so a download that finishes after pausing
			// neither advances the index nor starts another.
			if (downloader.status != AbstractDownloadableVideoItem.DownloadStatus.PAUSED) {
				downloader.currentTsIndex++;
				downloader.updateProgress();
				downloader.downloadNextTs(this);
			}
		} else {
			// 本次下载未结束，暂停当前下载状态
			if (downloader.status != AbstractDownloadableVideoItem.DownloadStatus.PAUSED) {
				// currentTsIndex was not incremented, so it still names the failed segment.
				String msg = "save the " + downloader.currentTsIndex + "th ts file - interrupted";
				downloader.errorMessage = msg;
				downloader.changeStatus(AbstractDownloadableVideoItem.DownloadStatus.PAUSED);
			}
		}
	}
}
