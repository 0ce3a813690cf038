/*
 * Handles the result of parsing the downloader's M3U8 playlist, but only while the downloader is
 * still DOWNLOADING: success hands over the segment list and starts segment downloads, and failure
 * moves the downloader to ERROR.
 */
package com.baidu.cyberplayer.download;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class M3u8ParseCallback extends M3U8Parser.ParseCallback {

	final M3u8ParseStarter starter;

	M3u8ParseCallback(M3u8ParseStarter m3u8ParseStarter) {
		starter = m3u8ParseStarter;
	}

	@Override
	public void onParsed(List tsList) {
		if (starter.downloader.status == AbstractDownloadableVideoItem.DownloadStatus.DOWNLOADING) {
			// The parser's list must be an ArrayList or this cast throws, and it is stored before
			// initTsFiles and startTsDownload read it.
			starter.downloader.tsList = (ArrayList) tsList;
			starter.downloader.initTsFiles();
			starter.downloader.m3u8Parsed = true;
			starter.downloader.startTsDownload();
		}
	}

	@Override
	public void onFailed(int errno) {
		if (starter.downloader.status == AbstractDownloadableVideoItem.DownloadStatus.DOWNLOADING) {
			Log.d("HLSVideoDownloader", "Parse failed: error code is " + errno);
			// errno indexes ERROR_REASONS, so it must fall within that array's bounds.
			starter.downloader.errorMessage = "parse M3U8 failed, reason = " + M3U8Parser.ERROR_REASONS[errno];
			starter.downloader.changeStatus(AbstractDownloadableVideoItem.DownloadStatus.ERROR);
		}
	}
}
