// Stand-in for the KSYun player SDK (not served by any registry), used so the player screen runs.
// Reads the two values that ResourceDetailPlayerActivity logs from KSYTextureView.getMediaMeta().
package com.ksyun.media.player;

import android.os.Bundle;

public class KSYMediaMeta {
	/** Bundle keys written by the stand-in KSYTextureView. */
	public static final String HTTP_CONNECT_TIME = "http_connect_time";
	public static final String ANALYZE_DNS_TIME = "analyze_dns_time";

	public long mHttpConnectTime;
	public int mAnalyzeDnsTime;

	public static KSYMediaMeta parse(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		KSYMediaMeta meta = new KSYMediaMeta();
		meta.mHttpConnectTime = bundle.getLong(HTTP_CONNECT_TIME, 0);
		meta.mAnalyzeDnsTime = bundle.getInt(ANALYZE_DNS_TIME, 0);
		return meta;
	}
}
