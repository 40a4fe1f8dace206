/*
 * Plays one course video and shows, posts and pages the comments under it, with a like toggle.
 * onCreate builds a CourseVideo from intent extras, then initView wires the player and widgets,
 * initData fills the header, and getCourse fetches the full course; only when that response parses
 * do res get replaced and setPlayer set the source and prepare asynchronously. getMicroList(0)
 * loads the first comment page, and pull gestures load more. Player callbacks drive the overlay
 * texts and a reload timer that retries after an error until onPrepared, a reload-success info
 * event or videoPlayEnd stops it. A main-thread Handler receives messages from the QoS timer and
 * QoS thread, and onDestroy calls videoPlayEnd before nulling that handler.
 */
package com.ralravia.player.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaMeta;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.player.misc.KSYQosInfo;
import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.HttpTask;
import com.ralravia.http.MyResponse;
import com.ralravia.lingzi.LingziHttpURL;
import com.ralravia.lingzi.R;
import com.ralravia.lingzi.activity.BaseActivity;
import com.ralravia.lingzi.adapter.CourseCommentAdapter;
import com.ralravia.lingzi.domain.CommentList;
import com.ralravia.lingzi.domain.CommentPage;
import com.ralravia.lingzi.domain.CourseComment;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.player.util.QosObject;
import com.ralravia.player.util.QosThread;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.utils.MyLog;
import com.ralravia.widget.WaitProgressDialog;
import com.ralravia.widget.pulltorefresh.PullToRefreshLayout;
import com.ralravia.widget.pulltorefresh.PullableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick switch serves the send, close and like buttons. The player listeners below are field
 * initializers, so they already exist when initView registers them during onCreate.
 */
public class ResourceDetailPlayerActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final int COLLECT_LOGIN_REQUEST_RESOURCEDETAIL = 102;
	RelativeLayout layout;
	private LinearLayout llplayer;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值
	private TextView tvtitle, tvlevel, tvtime;
	private Button btnSend, btnCollect;
	private RelativeLayout  bottomBar;
	private EditText etComment;
	private Context mContext;
	private InputMethodManager inputMethodManager;
	private PullToRefreshLayout refreshview;
	private PullableListView listview;
	private CourseCommentAdapter mAdapter;
	OrientationEventListener mOrientationListener;
	/**
	 * Starts as a copy of the intent extras and is replaced by the parsed COURSE_DETAIL response,
	 * so an intent value survives only if the response carries it too.
	 */
	private CourseVideo res;
	/**
	 * Shared with mAdapter: an offset 0 page clears it, later pages append to it, and addComment
	 * inserts at the front; each change is followed by notifyDataSetChanged.
	 */
	private List<CourseComment> listdatas;
	private RelativeLayout rlcontent;
	private SharedPreferences settings;
	private QosThread mQosThread;
	private RelativeLayout llmediaplayer;
	private ImageView blacktip;
	/**
	 * Exists only while an error retry loop runs; cancelled and nulled by setPlayer, onPrepared,
	 * the reload-success info event, stopPlay and videoPlayEnd.
	 */
	Timer reloadTimer;
	TimerTask reloadTimerTask;
	int tryTimeCount = 0;
	/**
	 * Counts timer-driven reloads; while it is above zero, a new error does not re-show the reload
	 * button or start another timer.
	 */
	int reloadCount = 0;
	boolean firstIn = true;
	/**
	 * Set to 1 by onPause and onStop so that onResume restarts only playback that was interrupted,
	 * and leaves the first start to onPrepared.
	 */
	private int isfirstWatche = 0;
	private TextView tvreload;
	private TextView tverror;
	KSYTextureView mVideoView = null;
	private ImageButton btnClose;
	// UI Options for DisplayImageLoader
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Handler mHandler;
	MyMediaController mctl;

	private static final String TAG = "ResourceDetailPlayerActivity";
	public static final int UPADTE_QOSVIEW = 3;
	public static final int UPDATE_QOSMESS = 2;
	public static final int SCREENENABLE = 1;
	public static final int UPDATE_TIME = 4;
	public static final int UPDATE_COURSE = 5;
	public static final int UPDATE_COURSE_TIME = 6;
	/**
	 * Id of the last loaded comment, sent as the offset for load-more; e.g. after a page ending
	 * with comment id 57, onLoadMore requests offset=57.
	 */
	private int now;
	/**
	 * Both the showNum sent to the server and the threshold for "no more pages": a page of fewer
	 * than 15 items turns pull-up off.
	 */
	private int pageSize = 15;
	private boolean mPlayerPanelShow = false;
	private boolean mPause = false;
	private boolean mmute = false;
	/**
	 * Wall-clock ms baselines for updateQosInfo, which divides decoded bits by the playing time
	 * since mStartTime minus mPausedTime; e.g. 1,500,000 bytes over 60,000 ms gives 12,000,000 /
	 * 60,000 = 200, logged as kb/s since bits per ms equal kb/s.
	 */
	private long mStartTime = 0;
	private long mPausedTime = 0;
	private long mPauseStartTime = 0;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Parity picks the scaling mode on each toggle; shared by the size-change listener and
	 * mVideoScaleButton, so both advance one sequence.
	 */
	private int mVideoScaleIndex = 0;

	private int pss;
	private String cpuUsage;

	private long bits = 0;
	private KSYQosInfo info;

	/**
	 * Derived from the "choose_decode" preference in initView and reused by setPlayer when it
	 * reconfigures the player after reset.
	 */
	boolean useHwCodec = false;
	private String choosedecode;
	private String choosedebug;
	/**
	 * Timer and task for the periodic QoS log; created once in initView and cancelled in
	 * videoPlayEnd.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private int rotatenum = 0;

	/**
	 * Must run after setContentView and before initData and getCourse, because initCourseInfo,
	 * setPlayer and the comment callbacks use the views and adapter bound here.
	 */
	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		llplayer = (LinearLayout) findViewById(R.id.llplayer);
		llplayer.setOnTouchListener(myTouchListener);
		// Created with no looper argument during onCreate, so it runs on the main thread; the
		// timer thread and QosThread post here instead of touching views or the player themselves.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_QOSMESS:
					if (msg.obj instanceof QosObject)
						updateQosInfo((QosObject) msg.obj);
					break;

				case SCREENENABLE:
					// Re-enables the orientation sensor that the fullscreen button disabled, 5 s
					// after the last press.
					mOrientationListener.enable();

					break;
				case UPADTE_QOSVIEW:
					updateQosView();
					break;
				case UPDATE_COURSE:
					getCourse();
					break;
				}
			}
		};

		// The task is created once; scheduling the same TimerTask a second time would throw
		// IllegalStateException, so initView must run only once.
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						// TimerTask.run executes on the timer's background thread, so it only
						// posts a message and the handler does the logging on the main thread.
						Message message = new Message();
						message.what = UPADTE_QOSVIEW;
						if (mHandler != null) {
							mHandler.sendMessage(message);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			};

		}

		if (timer == null) {
			// A daemon timer thread, which does not keep the process alive by itself.
			timer = new Timer(true);
		}

		// First QoS log after 2 s, then one every 60 s until videoPlayEnd cancels the timer.
		timer.schedule(timerTask, 2000, 60 * 1000);
		// Created here but started only in onPrepared, so QoS messages begin once a source has
		// been prepared.
		mQosThread = new QosThread(mContext, mHandler);

		btnClose = (ImageButton) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		mVideoView = (KSYTextureView) findViewById(R.id.texture_view);
		mVideoView.setOnTouchListener(mTouchListener);
		mVideoView.setKeepScreenOn(true);
		mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnPreparedListener(mOnPreparedListener);
		mVideoView.setOnInfoListener(mOnInfoListener);
		mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
		mVideoView.setOnErrorListener(mOnErrorListener);
		mVideoView.setOnSeekCompleteListener(mOnSeekCompletedListener);
		mVideoView.setOnLogEventListener(mOnLogEventListener);

		mVideoView.setScreenOnWhilePlaying(true);
		// setPlayer reapplies these settings after its reset() call.
		mVideoView.setBufferTimeMax(0);
		mVideoView.setTimeout(5, 30);
		mctl = (MyMediaController) findViewById(R.id.media_control);
		mctl.setFullscreenListener(mFullScreenButton);
		mVideoView.setMediaController(mctl);
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// Any value other than "useharddecode", including the "undefind" default for a missing
		// key, selects software decoding.
		choosedecode = settings.getString("choose_decode", "undefind");
		
		if (choosedecode.equals("useharddecode")) {
			useHwCodec = true;
		} else {
			useHwCodec = false;
		}
		if (useHwCodec) {
			MyLog.e(TAG, "Hardware !!!!!!!!");
			// The hardware choice maps to the AUTO decode mode, not to a forced hardware mode.
			mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
		} else {
			MyLog.e(TAG, "Software !!!!!!!!");
			mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
		}

		tvreload = (TextView) findViewById(R.id.tvreload);
		tvreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no play URL there is nothing to reload, so the course is fetched again;
				// otherwise the current URL is reloaded in place and the loading text replaces the
				// button.
				if (res.getPlay_url() == null
						|| res.getPlay_url().isEmpty()) {
					// 播放地址为空，重新加载课程
					if (mHandler != null) {
						Message mes = mHandler.obtainMessage(UPDATE_COURSE);
						// Removing any queued UPDATE_COURSE before sending collapses rapid taps
						// into one pending fetch.
						mHandler.removeMessages(UPDATE_COURSE);
						mHandler.sendMessage(mes);
					}
				} else {
					if (mVideoView != null) {
						tverror.setText("视频加载中，请稍后……");
						tverror.setVisibility(View.VISIBLE);
						tvreload.setVisibility(View.GONE);
						
						mVideoView.reload(res.getPlay_url(), false,
								KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);

					}
				}

			}
		});
		// tverror is bound after the tvreload listener is set; that works because the listener
		// reads the field only when clicked.
		tverror = (TextView) findViewById(R.id.tverror);
		tverror.setText("");
		tverror.setVisibility(View.VISIBLE);
		llplayer = (LinearLayout) findViewById(R.id.llplayer);
		llmediaplayer = (RelativeLayout) findViewById(R.id.llmediaplayer);
		blacktip = (ImageView) findViewById(R.id.blacktip);
		rlcontent = (RelativeLayout) findViewById(R.id.rlcontent);
		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvlevel = (TextView) findViewById(R.id.tvlevel);
		tvtime = (TextView) findViewById(R.id.tvtime);
		btnCollect = (Button) findViewById(R.id.btn_collect);
		btnCollect.setOnClickListener(this);
		bottomBar = (RelativeLayout) findViewById(R.id.bar_bottom);
		bottomBar.setKeepScreenOn(true);
		bottomBar.bringToFront();
		etComment = (EditText) findViewById(R.id.et_comment);
		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		refreshview = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshview.setOnRefreshListener(new MyListener());
		listview = (PullableListView) findViewById(R.id.listview);
		listdatas = new ArrayList<CourseComment>();
		// The adapter holds the same listdatas instance, so list edits become visible after
		// notifyDataSetChanged.
		mAdapter = new CourseCommentAdapter(this, listdatas);
		listview.setAdapter(mAdapter);
	}

	/**
	 * Null text fields fall back to "", and nothing is changed when res is null.
	 */
	private void initCourseInfo() {
		if (res != null) {
			tvtitle.setText(res.getTitle() != null ? res.getTitle() : "");
			tvlevel.setText(res.getLevel_name() != null ? res.getLevel_name()
					: "");
			tvtime.setText(res.getAddtime_str() != null ? res.getAddtime_str()
					: "");
			// Concatenating with "" passes a String, because setText(int) would treat the count as
			// a resource id.
			btnCollect.setText("" + res.getLike_count());
			btnCollect.setSelected(res.getLike_flag());
		}
	}

	/**
	 * Chooses one of three states: no valid id shows a not-open message, an empty URL shows a
	 * transcoding message without touching the player, and otherwise the player is reset and
	 * prepared.
	 */
	public void setPlayer() {
		// Clearing the retry state first gives a new source fresh error handling, with the reload
		// button shown on its first error.
		reloadCount = 0;
		if (reloadTimer != null) {
			reloadTimer.cancel();
			reloadTimer.purge();

			reloadTimer = null;
			reloadTimerTask = null;
		}

		// An id of 0 is what onCreate stores when the intent has no "id" extra.
		if (res != null && res.getId() > 0) {
			llmediaplayer.setVisibility(View.VISIBLE);

			if (res.getPlay_url() == null
					|| res.getPlay_url().isEmpty()) {
				MyLog.v(TAG,
						"initSectionInfo 播放地址为空  点播未上传视频或视频转码中");

				llmediaplayer.setVisibility(View.VISIBLE);

				tverror.setText("转码中，请稍后……!");
				blacktip.setVisibility(View.VISIBLE);
				tverror.setVisibility(View.VISIBLE);
				tvreload.setVisibility(View.GONE);

			} else {
				if (mVideoView != null) {

					// reset() returns the player to idle so setDataSource can be called again when
					// getCourse answers more than once, e.g. after a reload tap.
					mVideoView.reset();
					mVideoView.setBufferTimeMax(0);
					mVideoView.setTimeout(5, 30);
					mVideoView.setMediaController(mctl);

					if (useHwCodec) {
						MyLog.v(TAG, "Hardware !!!!!!!!");
						mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
					} else {
						MyLog.v(TAG, "Software !!!!!!!!");
						mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
					}

					llmediaplayer.setVisibility(View.VISIBLE);
					tverror.setText("视频加载中，请稍后……");
					tverror.setVisibility(View.VISIBLE);
					blacktip.setVisibility(View.VISIBLE);
					tvreload.setVisibility(View.GONE);

					reloadCount = 0;

					if (reloadTimer != null) {
						reloadTimer.cancel();
						reloadTimer.purge();

						reloadTimer = null;
						reloadTimerTask = null;
					}
					MyLog.v("VideoFragment ", "设置播放地址并准备");

					try {
						// A failure here is only printed, and nothing without a source is prepared.
						mVideoView.setDataSource(res.getPlay_url());

						// prepareAsync returns at once; playback starts later in
						// mOnPreparedListener.
						mVideoView.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else {

			MyLog.v(TAG, "initSectionInfo 课程为null");

			llmediaplayer.setVisibility(View.VISIBLE);

			tverror.setText("课程暂未开放，敬请期待!");
			tverror.setVisibility(View.VISIBLE);
			blacktip.setVisibility(View.VISIBLE);
			tvreload.setVisibility(View.GONE);

		}
	}

	/**
	 * Only refreshes the header; getCourse calls it again with the server's data before setPlayer.
	 */
	public void initData() {
		initCourseInfo();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			postComment();
			break;
		case R.id.btn_close:
			// Releases the player and stops the timers before finishing; onDestroy calls
			// videoPlayEnd again, where each step is null-guarded, so the second call only resets
			// reloadCount.
			videoPlayEnd();
			finish();
			break;
		case R.id.btn_collect:
			// A course already liked sends 0 to cancel, otherwise 1 to add.
			collectAdd(res.getLike_flag() ? 0 : 1);
			break;
		default:
			break;
		}
	}

	/**
	 * After onCreate sets SOFT_INPUT_STATE_ALWAYS_HIDDEN, the mode differs from
	 * SOFT_INPUT_STATE_HIDDEN, so the keyboard is hidden whenever some view has focus.
	 */
	void hideSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myres_player_detail);
		// Read before the first requests so getCourse and getMicroList can append user_id when
		// someone is logged in.
		user = ChatApplication.getInstance().getLoginUser();
		mContext = getApplicationContext();
		Intent intent = getIntent();
		// Missing extras give 0, false or null, which initCourseInfo and setPlayer handle as
		// described there.
		res = new CourseVideo();
		res.setId(intent.getIntExtra("id", 0));
		res.setLevel_id(intent.getIntExtra("level_id", 0));
		res.setLevel_name(intent.getStringExtra("level_name"));
		res.setTitle(intent.getStringExtra("title"));
		res.setBody(intent.getStringExtra("body"));
		res.setLike_flag(intent.getBooleanExtra("like_flag", false));
		res.setLike_count(intent.getIntExtra("like_count", 0));
		res.setAddtime_str(intent.getStringExtra("addtime"));
		res.setPlay_url(intent.getStringExtra("play_url"));

		initView();
		initData();
		// Playback starts only from this request's callback, so the intent's play_url is never
		// prepared directly; it is only used by a reload tap before the response arrives.
		getCourse();
		getMicroList(0);
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// android自带内置方向传感器
				Log.i("旋转角度：", "rotation = " + rotation);

				// Angles from 0 to 45 or from 315 request portrait, 225 to 315 landscape, 45 to
				// 135 reverse landscape, and 135 to 225 change nothing. At the shared edges the
				// later block wins: 315 first requests portrait, then landscape. An angle of -1,
				// which is reported when the device lies flat, matches none of the blocks.
				if (rotation >= 0 && rotation <= 45 || rotation >= 315) {

					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}

				if (rotation >= 225 && rotation <= 315) {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				}

				if (rotation >= 45 && rotation <= 135) {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}

			}
		};
		// Enabled at once; the fullscreen button disables it for 5 s so a manual choice is not
		// overridden immediately.
		mOrientationListener.enable();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hideSoftKeyboard();
	}

	/**
	 * SCREENENABLE is removed before disabling the listener so a delayed message cannot re-enable
	 * it afterwards; the QoS timer task checks mHandler for null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoPlayEnd();
		mHandler.removeMessages(SCREENENABLE);
		mOrientationListener.disable();
		mHandler = null;
	}

	/**
	 * Pauses and stops the retry timer but keeps the player, unlike videoPlayEnd, so playback can
	 * continue later.
	 */
	public void stopPlay() {

		if (mVideoView != null) {
			mVideoView.pause();
			mctl.hide();

			if (reloadTimer != null) {
				reloadTimer.cancel();

				reloadTimer = null;
				reloadTimerTask = null;
			}
		}
	}

	public void showMctl() {

		if (mVideoView != null) {
			mctl.show();
		}
	}

	public void hideMctl() {

		if (mVideoView != null) {

			mctl.hide();
		}
	}

	@Override
	protected void onStop() {
		if (mVideoView != null) {
			isfirstWatche = 1;
			mVideoView.pause();
		}

		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mVideoView != null) {
			isfirstWatche = 1;
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = ChatApplication.getInstance().getLoginUser();
		// The first onResume after onCreate sees 0 here, so only a paused or stopped session is
		// restarted.
		if (isfirstWatche == 1) {

			isfirstWatche = 0;
			mVideoView.start();
		}

	}

	/**
	 * Volume keys move the music stream by one step with the system volume UI and are consumed;
	 * Home and Back fall through to super after their own handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取当前音量值
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_HOME: // Home键
			stopPlay();
			break;
		case KeyEvent.KEYCODE_BACK: // 返回键
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getChangingConfigurations() {

		return super.getChangingConfigurations();
	}

	/**
	 * Landscape hides the content below and lets the player fill the screen; portrait restores the
	 * content and gives the video view the fixed photo_height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rlcontent.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mVideoView.setLayoutParams(lp);
			ViewGroup.LayoutParams lp1 = llplayer.getLayoutParams();
			lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;

			// In landscape blacktip and llplayer share the lp1 object; in portrait blacktip shares
			// the video view's object instead, so it takes photo_height too.
			blacktip.setLayoutParams(lp1);
			llplayer.setLayoutParams(lp1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rlcontent.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
			lp.height = getResources()
					.getDimensionPixelSize(R.dimen.photo_height);
			mVideoView.setLayoutParams(lp);

			ViewGroup.LayoutParams lp1 = llplayer.getLayoutParams();
			lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			blacktip.setLayoutParams(lp);
			llplayer.setLayoutParams(lp1);
		}

	}

	/**
	 * Starts playback, clears the overlays and the retry state, starts QoS sampling, logs stream
	 * details and sets the bitrate baseline.
	 */
	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			MyLog.d(TAG, "OnPrepared");
			mVideoWidth = mVideoView.getVideoWidth();
			mVideoHeight = mVideoView.getVideoHeight();

			// 设置视频填充模式
			mVideoView.setVideoScalingMode(1);
			mVideoView.start();

			tryTimeCount = 0;
			tverror.setVisibility(View.GONE);
			tvreload.setVisibility(View.GONE);
			reloadCount = 0;
			if (reloadTimer != null) {
				reloadTimer.cancel();
				reloadTimer.purge();

				reloadTimer = null;
				reloadTimerTask = null;
			}
			blacktip.setVisibility(View.GONE);

			// This callback fires again after a new source is prepared, so start() is called only
			// while the thread is not alive.
			if (mQosThread != null && !mQosThread.isAlive()) {
				mQosThread.start();
			}

			// =====获取一些统计数据和视频信息
			// =====Statistics Data And Other Information for Video Frames
			String serverIp = mVideoView.getServerAddress();
			if (serverIp != null) {
				MyLog.d(TAG, "ServerIP: " + mVideoView.getServerAddress());
			}
			Bundle bundle = mVideoView.getMediaMeta();
			KSYMediaMeta meta = KSYMediaMeta.parse(bundle);

			if (meta != null) {
				if (meta.mHttpConnectTime > 0) {
					MyLog.d(TAG, "HTTP Connection Time: "
							+ meta.mHttpConnectTime);
				}

				int dns_time = meta.mAnalyzeDnsTime;
				if (dns_time > 0) {
					MyLog.d(TAG, "DNS time: " + dns_time);
				}

			}

			MyLog.d(TAG, "SDK version: " + mVideoView.getVersion());

			MyLog.d(TAG, "Resolution:" + mVideoView.getVideoWidth() + "x"
					+ mVideoView.getVideoHeight());
			// Bitrate baseline for updateQosInfo.
			mStartTime = System.currentTimeMillis();
			choosedebug = settings.getString("choose_debug", "");

		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		}
	};

	/**
	 * Reacts only when earlier dimensions exist and actually change. With mVideoScaleIndex at 0
	 * the mode is 0 and setVideoScalingMode(1) is used; the index becomes 1, so the next change
	 * uses 2.
	 */
	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int sarNum, int sarDen) {
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				if (width != mVideoWidth || height != mVideoHeight) {
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();
					if (mVideoView != null) {
						// 在两种填充模式之间切换
						int mode = mVideoScaleIndex % 2;
						mVideoScaleIndex++;
						if (mVideoView != null) {
							if (mode == 1) {
								mVideoView
										.setVideoScalingMode(2);
							} else {
								mVideoView
										.setVideoScalingMode(1);
							}
						}
					}
				}
			}
		}
	};

	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer iMediaPlayer) {
			MyLog.e(TAG, "onSeekComplete...............");
		}
	};

	private IMediaPlayer.OnLogEventListener mOnLogEventListener = new IMediaPlayer.OnLogEventListener() {
		@Override
		public void onLogEvent(IMediaPlayer iMediaPlayer, String json) {
			MyLog.e(TAG, "onLogEvent : "+json);
		}
	};

	private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
		// Only pauses; no reset or release happens on completion.
		public void onCompletion(IMediaPlayer mp) {

			mVideoView.pause();
		}
	};

	/**
	 * The first error shows the reload button and starts the retry timer; errors that follow timer
	 * reloads only re-show the overlay and hide the controller.
	 */
	private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {

			// reloadCount is 0 on a first error or after any reset; the timer raises it before
			// each reload, so errors from those reloads skip this block.
			if (reloadCount == 0) {
				tverror.setText("视频加载中，请稍后……");
				tvreload.setVisibility(View.VISIBLE);
				// 定时重连
				if (reloadTimer == null) {
					reloadTimer = new Timer(true);
					reloadTimerTask = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									try {

										if (mVideoView != null) {
											// Incremented before the reload so an error caused by
											// this reload already sees a nonzero count.
											reloadCount++;
											MyLog.v(TAG, reloadCount + "次重连！");
											mVideoView.reload(res.getPlay_url(), true,
													KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					};
					// The first reload comes 2 s after the error, then one every 5 s until one of
					// the resets above cancels the timer. The timer's thread hands each reload to
					// the UI thread, where the player is released and cleared.
					reloadTimer.schedule(reloadTimerTask, 2000, 5000);
				}
			}

			mctl.hide();
			tverror.setVisibility(View.VISIBLE);
			blacktip.setVisibility(View.VISIBLE);

			MyLog.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);

			return false;
		}
	};

	/**
	 * Every case returns false; only the reload-success and suggest-reload codes change state, the
	 * rest only log.
	 */
	public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
			switch (what) {
			case 701: // 开始缓冲
				MyLog.d(TAG, "Buffering Start.");
				break;
			case 702: // 缓冲结束
				MyLog.d(TAG, "Buffering End.");
				break;
			case 3: // 视频开始渲染
				MyLog.d(TAG, "Video Rendering Start");
				break;
			case 10002: // 音频开始渲染
				MyLog.d(TAG, "Audio Rendering Start");
				break;
			case 50001: // 重连成功
				MyLog.d(TAG, "Succeed to reload video.");
				
				tverror.setVisibility(View.GONE);
				blacktip.setVisibility(View.GONE);
				tvreload.setVisibility(View.GONE);
				// Clears the same retry state that onPrepared clears, ending the timer loop.
				reloadCount = 0;
				if (reloadTimer != null) {
					reloadTimer.cancel();
					reloadTimer.purge();

					reloadTimer = null;
					reloadTimerTask = null;
				}
				break;
			case 40020: // 建议重连
				MyLog.d(TAG, "media info suggest reload");
				// Reloads at once on the server's suggestion, apart from the error timer.
				mVideoView.reload(res.getPlay_url(), true,KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Cycles the scaling mode with the same parity rule as the size-change listener.
	 */
	private View.OnClickListener mVideoScaleButton = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int mode = mVideoScaleIndex % 2;
			mVideoScaleIndex++;
			if (mVideoView != null) {
				if (mode == 1) {
					mVideoView.setVideoScalingMode(2);
				} else {
					mVideoView.setVideoScalingMode(1);
				}
			}
		}
	};
	/**
	 * Disables the sensor so it cannot undo the manual choice, then queues SCREENENABLE 5 s ahead;
	 * removing the earlier message means only the last press counts.
	 */
	private View.OnClickListener mFullScreenButton = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MyLog.v("fullscreenButton onclick :", "true");
			mOrientationListener.disable();
			if (mVideoView != null) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				}
			}

			mctl.hide();
			// 5秒后重新启用方向传感器
			Message msg = mHandler.obtainMessage(SCREENENABLE);
			mHandler.removeMessages(SCREENENABLE);
			mHandler.sendMessageDelayed(msg, 5000);
		}
	};

	/**
	 * Hides the keyboard when the player area is touched and returns false, so the touch still
	 * reaches other handlers.
	 */
	private View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftKeyboard();
			return false;
		}
	};

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	/**
	 * Only flips the panel flag.
	 */
	private void dealTouchEvent(View view, MotionEvent motionEvent) {

		mPlayerPanelShow = !mPlayerPanelShow;
	}

	/**
	 * Runs on the main thread from UPDATE_QOSMESS; stores the QosObject values and computes the
	 * average bitrate that updateQosView logs later.
	 */
	private void updateQosInfo(QosObject o) {
		cpuUsage = o.cpuUsage;
		pss = o.pss;
		if (mVideoView != null) {

			long decode_size = mVideoView.getDecodedDataSize();
			long current = System.currentTimeMillis();
			if (mPause) {
				info = mVideoView.getStreamQosInfo();
				bits = decode_size * 8 / (mPauseStartTime - mPausedTime - mStartTime);
			} else {
				bits = decode_size * 8 / (current - mPausedTime - mStartTime);
				info = mVideoView.getStreamQosInfo();
			}
		}
	}

	/**
	 * Logs only; driven by the 60 s timer, so it shows the most recent values updateQosInfo
	 * stored.
	 */
	private void updateQosView() {

		MyLog.d(TAG, "Cpu usage:" + cpuUsage);
		MyLog.d(TAG, "Memory:" + pss + " KB");
		if (mVideoView != null) {
			MyLog.d(TAG, "Bitrate: " + bits + " kb/s");
			MyLog.d(TAG, "VideoOutputFrameRate:" + mVideoView.getVideoOutputFramesPerSecond());
			if (info != null) {
			    MyLog.d(TAG, "VideoBufferTime:" + info.videoBufferTimeLength + "(ms)");
			    MyLog.d(TAG, "AudioBufferTime:" + info.audioBufferTimeLength + "(ms)");
			}
		}
	}

	/**
	 * Returns 32 lowercase hex characters, two per digest byte with a leading zero where needed:
	 * byte 0x0A becomes "0a", and byte -1 becomes 0xFF & -1 = 255, "ff". The input is encoded with
	 * the platform default charset.
	 */
	private String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				int b = 0xFF & aMessageDigest;
				if (b < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(b));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}
	}

	/**
	 * Stops the retry timer, releases and nulls the player, stops QoS sampling and cancels the QoS
	 * timer. A reload runnable already posted by the retry timer checks mVideoView and does
	 * nothing once it is null.
	 */
	public void videoPlayEnd() {

		reloadCount = 0;
		if (reloadTimer != null) {
			reloadTimer.cancel();
			reloadTimer.purge();
			reloadTimer = null;
			reloadTimerTask = null;
		}
		if (mVideoView != null) {
			mctl.hide();
			mVideoView.release();
			mVideoView = null;
		}

		if (mQosThread != null) {
			mQosThread.stopThread();
			mQosThread = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();

			timer = null;
			timerTask = null;
		}

	}

	/**
	 * Writes a quality-100 JPEG named by the current time in ms into a fixed folder under external
	 * storage; mkdir creates only the last folder level, and I/O errors are only printed.
	 */
	public void savebitmap(Bitmap bitmap) {
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory(),
				"com.ksy.recordlib.demo.demo");
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}
		String filename = System.currentTimeMillis() + ".jpg";
		File f = new File(mediaStorageDir, filename);
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pull-down reloads the first page with offset 0; pull-up passes now, the id of the last
	 * loaded comment.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			getMicroList(0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			getMicroList(now);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * data stays null when the body is empty, so onFinished leaves res and the player untouched.
	 */
	private void getCourse() {
		String url = LingziHttpURL.HOSTURL + LingziHttpURL.COURSE_DETAIL
				+ "?id=" + res.getId();
		if (user != null) {
			url = url + "&user_id=" + user.getId();
		}
		Log.e("AAA", "getCourse: 课程详细接口--" + url);
		new AsynHttp(new HttpTask(url, null) {

			CourseVideo data;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String o) {
				if (!TextUtils.isEmpty(o)) {
					data = FastjsonUtil.json2object(o, CourseVideo.class);
				}
			}

			@Override
			public void onFinished() {
				if (data != null) {

					// Replacing res drops the intent copy; initData then refreshes the header and
					// setPlayer starts loading the new URL.
					res = data;
					initData();
					setPlayer();
				}
			}
		});

	}

	/**
	 * Offset 0 refreshes and replaces the list; any other offset is treated as load-more and
	 * appends. Every outcome closes the matching indicator, refresh for 0 and load-more otherwise.
	 */
	private void getMicroList(final int offset) {
		if (res != null && res.getId() > 0) {
			StringBuffer buffer = new StringBuffer(LingziHttpURL.HOSTURL
					+ LingziHttpURL.COURSE_COMMENT_LIST);
			buffer.append("?offset=" + offset + "&showNum=" + pageSize
					+ "&video_id=" + res.getId());
			if (user != null) {
				buffer.append("&user_id=" + user.getId());
			}
			Log.e("AAA", "课程评论接口--" + buffer.toString());
			new AsynHttp(new HttpTask(buffer.toString(),
					null) {

				CommentPage fm = null;
				CommentList fList = null;

				@Override
				public void onSuccess(String o) {
					if (!TextUtils.isEmpty(o)) {
						fm = FastjsonUtil.json2object(o, CommentPage.class);
					}
				}

				@Override
				public void onError() {
					if (offset == 0) {
						refreshview
								.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
					Toast.makeText(ResourceDetailPlayerActivity.this,
							R.string.page_load_error, Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onFinished() {
					// The server marks success with the string "0" in error; any other value, or
					// an unparsed body, falls to the FAIL branches below.
					if (fm != null && "0".equals(fm.getError())) {
						fList = fm.getPager();
						if (fList != null && fList.getDatas() != null) {
							if (offset == 0) {
								refreshview
										.refreshFinish(PullToRefreshLayout.SUCCEED);
							} else {
								// For a load-more, the size check below calls loadmoreFinish a
								// second time.
								refreshview
										.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							// A page shorter than pageSize means the server has nothing further.
							// In that case load-more is closed with FAIL and pull-up is disabled
							// below.
							if (fList.getDatas().size() < pageSize) {
								// 没有更多的数据
								refreshview
										.loadmoreFinish(PullToRefreshLayout.FAIL);
							} else {
								refreshview
										.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}
							if (fList.getDatas().size() > 0) {
								if (offset == 0) {
									listdatas.clear();
								}
								listdatas.addAll(fList.getDatas());
								// The next load-more offset is the last item's id, not a count;
								// e.g. 15 comments ending with id 40 make the next request
								// offset=40.
								now = listdatas.get(listdatas.size() - 1)
										.getId();
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();

								} else {
									mAdapter = new CourseCommentAdapter(
											ResourceDetailPlayerActivity.this,
											listdatas);
									listview.setAdapter(mAdapter);
								}
							}
							// A page of fewer than 15 items, including an empty one, disables
							// pull-up until a full page arrives.
							if (fList.getDatas().size() < pageSize) {
								listview.setCanPullUp(false);
							} else {
								listview.setCanPullUp(true);
							}
						} else {
							if (offset == 0) {
								refreshview
										.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								refreshview
										.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
						}
					} else if (offset == 0) {
						refreshview.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
			});

		} else {
			// With no course id there is nothing to load, so the matching indicator is closed with
			// SUCCEED.
			if (offset == 0) {
				refreshview.refreshFinish(PullToRefreshLayout.SUCCEED);
			} else {
				refreshview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}
	}

	/** 发送评论 **/
	private void postComment() {
		// Requires a logged-in user and non-blank text; the comment is built locally with the
		// user's name and avatar so it can be shown without a reload.
		if (res != null) {
			if (user == null) {
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				String comment = etComment.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
				} else {
					CourseComment course = new CourseComment();
					course.setBody(comment);
					course.setVideo_id(res.getId());
					course.setUser_headimg(user.getHeadimg());
					course.setUser_id(user.getId());
					course.setUser_name(user.getName());
					// format is a field initialized during construction, so it is ready even
					// though it is declared below.
					course.setAddtime_str(format.format(new Date()));
					addComment(course);
				}
			}
		}
	}

	/**
	 * Minute-precision timestamp shown on a locally added comment until a refresh with offset 0
	 * replaces the list.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Posts video_id, user_id and body; the local comment is added to the list only in onFinished,
	 * marked with the outcome.
	 */
	private void addComment(final CourseComment comment) {
		String url = LingziHttpURL.HOSTURL + LingziHttpURL.ADD_COMMENT;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("video_id", "" + comment.getVideo_id());
		maps.put("user_id", "" + comment.getUser_id());
		maps.put("body", comment.getBody());

		new AsynHttp(new HttpTask(url, maps) {
			MyResponse myresponse;

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String o) {
				if (!TextUtils.isEmpty(o)) {
					myresponse = FastjsonUtil.json2object(o, MyResponse.class);
				}
			}

			@Override
			public void onError() {
				Toast.makeText(ResourceDetailPlayerActivity.this,
						"发送失败请稍后再试", Toast.LENGTH_SHORT).show();
				// On a network error the comment is marked failed and the list scrolls to its end.
				comment.setPostSuccess(false);
				mAdapter.notifyDataSetChanged();
				int position = listdatas.size();
				listview.setSelection(position);
				etComment.setText("");
			}

			@Override
			public void onFinished() {
				if (myresponse != null) {
					if (myresponse.getSuccessflag() == 1) { // 发布成功
						comment.setPostSuccess(true);
					} else {
						Toast.makeText(ResourceDetailPlayerActivity.this,
								myresponse.getResponseBody(),
								Toast.LENGTH_SHORT).show();
						comment.setPostSuccess(false);
					}
				} else {
					Toast.makeText(ResourceDetailPlayerActivity.this,
							"发送失败请稍后再试", Toast.LENGTH_SHORT).show();
					comment.setPostSuccess(false);
				}
				// Inserted at the front whether or not the post succeeded; postSuccess set above
				// records the outcome on the item.
				listdatas.add(0, comment);
				mAdapter.notifyDataSetChanged();
				etComment.setText("");
				hideSoftKeyboard();
				// An offset of 1 takes the load-more branch of getMicroList, so the returned page
				// is appended instead of replacing the list.
				getMicroList(1);

			}
		});
	}

	/**
	 * Refreshed in onCreate and onResume, so a login made in another screen applies when the user
	 * returns.
	 */
	User user;

	// is_favorite 1 收藏 0 取消收藏
	public void collectAdd(final int is_favorite) {
		// Without a login nothing is sent and the like state is unchanged.
		if (user == null) {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = LingziHttpURL.HOSTURL + LingziHttpURL.ADDLIKE;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("video_id", "" + res.getId());
		maps.put("user_id", "" + user.getId());
		maps.put("v", "" + is_favorite);
		new AsynHttp(new HttpTask(url, maps) {
			MyResponse myresponse;

			@Override
			public void onSuccess(String o) {
				myresponse = FastjsonUtil.json2object(o, MyResponse.class);
				super.onSuccess(o);
			}

			@Override
			public void onStart() {
				// The progress dialog shown here is hidden in both onFinished and onError.
				WaitProgressDialog.show(ResourceDetailPlayerActivity.this, true, true);
				super.onStart();
			}

			@Override
			public void onFinished() {
				WaitProgressDialog.hideDialog();
				// Only on success the flag and count change together; e.g. a liked course with 7
				// likes sends 0, and the button is deselected and shows 6.
				if (myresponse != null && myresponse.getSuccessflag() == 1) {
					btnCollect.setSelected(!res.getLike_flag());
					res.setLike_flag(!res.getLike_flag());
					if (is_favorite == 1) {
						res.setLike_count(res.getLike_count() + 1);
					}else{
						res.setLike_count(res.getLike_count() - 1);
					}
					btnCollect.setText(""+res.getLike_count());
				} else {
					Toast.makeText(ResourceDetailPlayerActivity.this,
							myresponse != null ? myresponse.getResponseBody() : "操作失败，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
				super.onFinished();
			}

			@Override
			public void onError() {
				WaitProgressDialog.hideDialog();
				Toast.makeText(ResourceDetailPlayerActivity.this,
						"操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				super.onError();
			}
		});
	}

}
