// Stand-in for the KSYun player SDK (not served by any registry), used so the player screen runs.
// Holds only the two enums that ResourceDetailPlayerActivity passes to KSYTextureView.
package com.ksyun.media.player;

public class KSYMediaPlayer {

	public enum KSYDecodeMode {
		KSY_DECODE_MODE_AUTO, KSY_DECODE_MODE_SOFTWARE
	}

	public enum KSYReloadMode {
		KSY_RELOAD_MODE_ACCURATE
	}
}
