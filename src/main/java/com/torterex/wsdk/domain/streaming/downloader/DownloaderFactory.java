/*
 * Picks the downloader for a camera stream: UDP mode gets a datagram reader bound to the port of a
 * udp URI, port 8554 by default, and any other mode gets an HLS downloader that polls the camera's
 * playlist over HTTP.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import android.net.Uri;

import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;

public class DownloaderFactory {

	public static IDownloader createNetworkDownloader(boolean udp, String ip, OnPlaybackReadyListener listener) {
		// camera has to have one of the following:
		// - UDP server playing, or
		// - HLS server

		if (udp) {
			return new UdpDownloader(new NetworkDatagramReader(createUdpUri(ip)), ip, listener);
		} else {
			return new HlsDownloader(ip, listener);
		}

	}

	static Uri createUdpUri(String ip) {
		return createUdpUri(ip, 8554);
	}

	static Uri createUdpUri(String ip, int port) {
		return new Uri.Builder().scheme("udp").encodedAuthority(ip + ":" + port).path("/").build();
	}
}
