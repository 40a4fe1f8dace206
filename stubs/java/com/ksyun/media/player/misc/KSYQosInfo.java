// Stand-in for the KSYun player SDK (not served by any registry), used so the player screen runs.
// The stand-in player buffers nothing, so both lengths stay 0.
package com.ksyun.media.player.misc;

public class KSYQosInfo {
	public int videoBufferTimeLength;
	public int audioBufferTimeLength;
}
