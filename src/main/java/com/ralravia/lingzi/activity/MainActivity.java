/*
 * Main screen with five tabs. Tapping a bottom button, or a callback from HomeFragment, hides the
 * visible fragment and shows the chosen one. A fragment is added to the container the first time
 * its tab is picked. When the network is available at creation, the activity compares the local
 * version code with the server's and offers an update dialog. The update dialog is optional or
 * forced depending on the server's flag. An accepted update is downloaded on a background thread
 * and handed to the system installer, but only if its package name and signatures match the
 * installed app. Back presses go first to the registered BackHandledFragment, then to the fragment
 * back stack, and at the root a second press exits.
 */
package com.ralravia.lingzi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.AppVersion;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.DownLoadManager;
import com.ralravia.http.HttpTask;
import com.ralravia.http.MyHttpClient;
import com.ralravia.lingzi.Config;
import com.ralravia.lingzi.R;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.utils.MyLog;
import com.ralravia.utils.NetUtil;
import com.ralravia.widget.CustomDialog;
import com.ralravia.widget.CustomDialog2;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends FragmentActivity implements
		BackHandledInterface, HomeFragment.OnFragmentInteractionListener {
	protected static final int LOGIN_REQUEST = 1;
	protected static final String TAG = "MainActivity";
	// 未读消息textview
	private TextView unreadButton1Label, unreadButton2Label, unreadButton3Label,
			unreadButton4Label;
	// 五个选项卡的按钮
	public Button[] mTabs;
	private InputMethodManager inputMethodManager;
	/**
	 * Position of the visible tab in both fragments and mTabs, which run in parallel: home, the
	 * three SchoolFragment tabs, then profile.
	 */
	public int currentIndex = 0;
	/**
	 * Target position set by the last tab click or fragment callback. It stays at its old value if
	 * onTabClicked gets an unknown view id.
	 */
	private int index;
	public static final int UPDATE_MES = 2;

	// 5个fragment
	public Fragment[] fragments;

	public HomeFragment homeFragment;
	public SchoolFragment kindergartenFragment, primarySchoolFragment,
			middleSchoolFragment;
	public ProfileFragment profileFragment;

	User user = null;
	private AppVersion version;
	private CustomDialog.Builder updateDialogBuilder;
	private CustomDialog2.Builder updateDialogBuilder2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ChatApplication.getInstance().addActivity(this);

		user = ChatApplication.getInstance().getLoginUser();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		initView();
		if (NetUtil.checkNet(this)){			
			checkUpdate();
		}
		// 底部条目
		homeFragment = new HomeFragment();
		kindergartenFragment = SchoolFragment.newInstance(1);
		primarySchoolFragment = SchoolFragment.newInstance(2);
		middleSchoolFragment = SchoolFragment.newInstance(3);
		profileFragment = new ProfileFragment();
		// Must keep the same order as mTabs in initView, since one index selects both a fragment
		// and its button.
		fragments = new Fragment[] { homeFragment, kindergartenFragment,
				primarySchoolFragment, middleSchoolFragment, profileFragment };
		// 添加显示第一个fragment
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, homeFragment).commit();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		hideSoftKeyboard();
	}

	private void initView() {
		unreadButton1Label = (TextView) findViewById(R.id.unread_button1_number);// 显示未读消息
		unreadButton2Label = (TextView) findViewById(R.id.unread_button2_number);// 显示未读申请
		unreadButton3Label = (TextView) findViewById(R.id.unread_button3_number);
		unreadButton4Label = (TextView) findViewById(R.id.unread_button4_number);
		// 五个按钮
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_home);
		mTabs[1] = (Button) findViewById(R.id.btn_button1);
		mTabs[2] = (Button) findViewById(R.id.btn_button2);
		mTabs[3] = (Button) findViewById(R.id.btn_button3);
		mTabs[4] = (Button) findViewById(R.id.btn_button4);
		// 选择第一个按钮
		mTabs[0].setSelected(true);
	}

	/**
	 * button点击事件
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_home:
			index = 0;
			break;
		case R.id.btn_button1:
			index = 1;
			break;
		case R.id.btn_button2:
			index = 2;
			break;
		case R.id.btn_button3:
			index = 3;
			break;
		case R.id.btn_button4:
			index = 4;
			break;
		}
		MyLog.v(TAG, "*************************************");
		MyLog.v(TAG, "index：" + index + "；currentIndex：" + currentIndex);
		// Example: from home (0), tapping btn_button2 sets index 2. fragments[0] is hidden,
		// fragments[2] is added if needed and shown, mTabs[0] is deselected, mTabs[2] is selected
		// and currentIndex becomes 2. Tapping the current tab again does nothing.
		if (currentIndex != index) {
			// 切换fragment的代码
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Hiding rather than replacing keeps every added fragment and its views alive while
			// the tab is not selected.
			ft.hide(fragments[currentIndex]);
			// 判断此fragment是否已经添加到activity
			if (!fragments[index].isAdded()) {
				ft.add(R.id.fragment_container, fragments[index]);
			}
			ft.show(fragments[index]);
			ft.commit();
			// 把当前tab设为选中状态
			mTabs[currentIndex].setSelected(false);
			mTabs[index].setSelected(true);
			currentIndex = index;
			hideSoftKeyboard();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up the application's current user when exactly one side is null or the ids differ.
		// A user with the same id keeps the existing object.
		if ((user == null && ChatApplication.getInstance().getLoginUser() != null)
				|| (user != null && ChatApplication.getInstance().getLoginUser() == null)
				|| (user != null
						&& ChatApplication.getInstance().getLoginUser() != null && user
						.getId() != ChatApplication.getInstance().getLoginUser()
						.getId())) {
			user = ChatApplication.getInstance().getLoginUser();
		}

	}

	void hideSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void checkUpdate() { 
		// The local code is held as a float and compared with the remote code. An update is
		// offered only when the remote code is strictly greater.
		final float verCode = Config.getVersionCode(this);
		MyLog.v("local verCode", ""+verCode);				
		String path = MyHttpClient.GET_SERVER_VERSION;		
		new AsynHttp(new HttpTask(path, null) {

			@Override
			public void onSuccess(String response) {

				version = FastjsonUtil.json2object(response, AppVersion.class);
				MyLog.v("remote verCode", version == null ? "null" : ""+version.getVersionCode());
				if (version != null
						&& verCode < version.getVersionCode()) {
						runOnUiThread(new Runnable() {
							public void run() {
							// Only a forced value of exactly "0" gives the optional dialog with a
							// "later" button. Any other value, null included, gives the forced
							// dialog.
							if ("0".equals(version.getForced())) {
								newVersionShow(version, false);
							} else {
								newVersionShow(version, true);
							}
							}

						});

				}
			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void newVersionShow(final AppVersion version, boolean forced) {
		if (forced) {
			// The forced dialog has only the upgrade button, so the only choice it offers is the
			// download.
			updateDialogBuilder2 = new CustomDialog2.Builder(MainActivity.this);
			updateDialogBuilder2.setMessage(version.getContext());
			updateDialogBuilder2.setTitle("检测到新版本（" + version.getVersionName() + "）");
			updateDialogBuilder2.setPositiveButton("立即升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							downLoadApk(version);
						}
					});
			updateDialogBuilder2.create().show();
		} else {
			 updateDialogBuilder = new CustomDialog.Builder(MainActivity.this);
			updateDialogBuilder.setMessage(version.getContext());
			updateDialogBuilder.setTitle("检测到新版本（" + version.getVersionName() + "）");
			updateDialogBuilder.setPositiveButton("立即升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							downLoadApk(version);
						}
					});
			updateDialogBuilder.setNegativeButton("稍后再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			updateDialogBuilder.create().show();
		}

	}

	/**
	 * 下载apk
	 * 
	 * @param version
	 */
	protected void downLoadApk(final AppVersion version) {
		// A missing or empty download path returns quietly, with no dialog and no message.
		if (version.getApppath() == null||version.getApppath().isEmpty()) {
			return;
		}
		Log.v("update", "downloadApk");
		// 进度条对话框
		final ProgressDialog pd = new ProgressDialog(MainActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download and check run off the UI thread. Toasts are posted back with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(version.getApppath(),
							pd);
					if (file != null) {
						sleep(2000);
						// A file that fails the signature check is deleted instead of installed. A
						// null file is reported as a server timeout.
						if (hasSameSignature(file)) {
							installApk(file);
						} else {
							file.delete();
							pd.dismiss(); // 结束掉进度条对话框
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MainActivity.this, "下载过程中出错！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						pd.dismiss(); // 结束掉进度条对话框
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MainActivity.this, "连接服务器超时！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss(); // 结束掉进度条对话框
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MainActivity.this, "下载过程中出错！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		}.start();
	}

	/**
	 * Returns true only when the archive can be parsed, has at least one signature, declares this
	 * app's package name and has a signature array equal, element by element and in order, to the
	 * installed app's. Any other case, including a lookup failure, gives false.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			return installed != null && Arrays.equals(installed, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Set by fragments through setSelectedFragment. If set, it gets the first chance to consume a
	 * back press.
	 */
	private BackHandledFragment mBackHandedFragment;

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	/**
	 * Once set, it stays true for the life of this activity, so any later back press at the root
	 * exits the app.
	 */
	private boolean hadIntercept;

	@Override
	public void onBackPressed() {
		// Order of handling: the registered fragment, then the fragment back stack, then the
		// two-press exit.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				if (hadIntercept) {
					ChatApplication.getInstance().finishAllActivitys();
					ChatApplication.getInstance().finishActivity(
							"MainActivity");
				} else {
					Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT)
							.show();
					hadIntercept = true;
				}
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		boolean synthesisKeyReturn = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_HOME:
			moveTaskToBack(true);
			break;
		case KeyEvent.KEYCODE_BACK:
		default:
			synthesisKeyReturn = super.onKeyDown(keyCode, event);
		}
		return synthesisKeyReturn;
	}

	@Override
	public void onFragmentInteraction(int i) {
		index = i;
		MyLog.v(TAG, "*************************************");
		MyLog.v(TAG, "index：" + index + "；currentIndex：" + currentIndex);
		if (currentIndex != index) {
			// 切换fragment的代码
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.hide(fragments[currentIndex]);
			// 判断此fragment是否已经添加到activity
			if (!fragments[index].isAdded()) {
				ft.add(R.id.fragment_container, fragments[index]);
			}
			ft.show(fragments[index]);
			ft.commit();
			// 把当前tab设为选中状态
			mTabs[currentIndex].setSelected(false);
			mTabs[index].setSelected(true);
			currentIndex = index;
			hideSoftKeyboard();
		}		
	}
}
