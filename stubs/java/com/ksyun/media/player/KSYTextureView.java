// Stand-in for the KSYun player SDK (not served by any registry), used so the player screen runs.
// Written from the calls of ResourceDetailPlayerActivity only. It decodes and shows nothing (a
// black view): preparing or reloading only checks over HTTP that the play URL can be opened, and
// then reports to the listeners on the main thread as a player would.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.player.misc.KSYQosInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class KSYTextureView extends View implements IMediaPlayer {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;
	/** what of onError: the source could not be opened. */
	private static final int MEDIA_ERROR_UNKNOWN = 1;
	/** what of onInfo: reload succeeded. */
	private static final int MEDIA_INFO_RELOADED = 50001;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private OnPreparedListener mOnPreparedListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnLogEventListener mOnLogEventListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	private View mMediaController;
	private volatile String mDataSource;
	private long mHttpConnectTime;
	/** Set by release(): nothing is reported afterwards. */
	private volatile boolean mReleased = false;
	/** Moved on by reset() and release(), so that answers to earlier opens are dropped. */
	private volatile int mGeneration = 0;

	public KSYTextureView(Context context) {
		this(context, null);
	}

	public KSYTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap on the video shows the media controller, or hides it when it is shown.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mMediaController != null) {
				mMediaController
						.setVisibility(mMediaController.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
			}
			performClick();
		}
		return true;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnLogEventListener(OnLogEventListener listener) {
		mOnLogEventListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		setKeepScreenOn(screenOn);
	}

	public void setBufferTimeMax(float seconds) {
		// Nothing is buffered.
	}

	public void setTimeout(int prepareTimeout, int readTimeout) {
		// The open check uses its own short timeouts (CONNECT_TIMEOUT, READ_TIMEOUT).
	}

	public void setMediaController(View controller) {
		mMediaController = controller;
	}

	public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
		// Nothing is decoded.
	}

	public void setVideoScalingMode(int mode) {
		// Nothing is drawn.
	}

	public void setDataSource(String path) throws IOException {
		mDataSource = path;
	}

	/** Opens the data source in the background; reports onPrepared or onError on the main thread. */
	public void prepareAsync() {
		open(mDataSource, false);
	}

	/** Opens url in the background; reports onInfo(50001, 0) or onError on the main thread. */
	public void reload(String url, boolean flushBuffer, KSYMediaPlayer.KSYReloadMode mode) {
		mDataSource = url;
		open(url, true);
	}

	public void reset() {
		mGeneration++;
		mDataSource = null;
		mHttpConnectTime = 0;
	}

	public void start() {
		// Nothing to play.
	}

	public void pause() {
		// Nothing to play.
	}

	public void release() {
		mReleased = true;
		mGeneration++;
		mMainHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	public String getServerAddress() {
		if (mDataSource == null) {
			return null;
		}
		return Uri.parse(mDataSource).getHost();
	}

	public Bundle getMediaMeta() {
		Bundle bundle = new Bundle();
		bundle.putLong(KSYMediaMeta.HTTP_CONNECT_TIME, mHttpConnectTime);
		bundle.putInt(KSYMediaMeta.ANALYZE_DNS_TIME, 0);
		return bundle;
	}

	public String getVersion() {
		return "stand-in";
	}

	public long getDecodedDataSize() {
		return 0;
	}

	public KSYQosInfo getStreamQosInfo() {
		return new KSYQosInfo();
	}

	public float getVideoOutputFramesPerSecond() {
		return 0;
	}

	private void open(final String url, final boolean reload) {
		if (mReleased) {
			return;
		}
		final int generation = mGeneration;
		Thread thread = new Thread("KSYTextureView-open") {
			@Override
			public void run() {
				long begin = SystemClock.elapsedRealtime();
				final int code = openUrl(url);
				final long connectTime = SystemClock.elapsedRealtime() - begin;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mReleased || generation != mGeneration) {
							return;
						}
						if (code >= 200 && code < 300) {
							mHttpConnectTime = connectTime;
							if (reload) {
								if (mOnInfoListener != null) {
									mOnInfoListener.onInfo(KSYTextureView.this,
											MEDIA_INFO_RELOADED, 0);
								}
							} else if (mOnPreparedListener != null) {
								mOnPreparedListener.onPrepared(KSYTextureView.this);
							}
						} else if (mOnErrorListener != null) {
							mOnErrorListener.onError(KSYTextureView.this,
									MEDIA_ERROR_UNKNOWN, code);
						}
					}
				});
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** GETs url and returns the HTTP status, or -1 when there is no answer. Reads no body. */
	private static int openUrl(String url) {
		if (url == null || url.isEmpty()) {
			return -1;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			return conn.getResponseCode();
		} catch (Exception e) {
			// Unreachable host, timeout, or a URL that is not http(s).
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
