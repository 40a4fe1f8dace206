// Stand-in for the KSYun player SDK (not served by any registry), used so the player screen runs.
// Written from the calls of ResourceDetailPlayerActivity only.
package com.ksyun.media.player;

public interface IMediaPlayer {

	int getVideoWidth();

	int getVideoHeight();

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int sarNum, int sarDen);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnLogEventListener {
		void onLogEvent(IMediaPlayer mp, String json);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
