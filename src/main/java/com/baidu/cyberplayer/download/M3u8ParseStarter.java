/*
 * Runnable that parses the downloader's URL with a parser given saveDir/fileName, and reports to a
 * callback bound to this starter.
 */
package com.baidu.cyberplayer.download;

class M3u8ParseStarter implements Runnable {

	final HLSVideoDownloader downloader;

	M3u8ParseStarter(HLSVideoDownloader dVar) {
		downloader = dVar;
	}

	@Override
	public void run() {
		M3u8ParseCallback callback = new M3u8ParseCallback(this);
		M3U8Parser m3U8Parser = new M3U8Parser(downloader.context, downloader.saveDir + "/" + downloader.fileName);
		m3U8Parser.parse(downloader.url, callback);
	}
}
