/*
 * Application subclass that keeps process-wide state: static handles to itself and its context, a
 * list of live activities, and the logged-in user stored as JSON in a private preferences file.
 * onCreate publishes the statics and configures the shared ImageLoader, while attachBaseContext
 * installs MultiDex earlier still. Activities register through addActivity and removeActivity, so
 * that logout and the finish helpers can close them by reference or by simple class name.
 * saveUser, getLoginUser, logout and hasExpired all share one preferences file and its login time
 * stamp. The dialog helpers end the process through exitApp.
 */
package com.ralravia.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ralravia.chat.domain.User;
import com.ralravia.lingzi.R;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.utils.NetUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class ChatApplication extends Application {
	public static final String LOG = "ralraviaChat";
	/**
	 * Null until onCreate runs; logout, saveUser, getLoginUser and hasExpired all read preferences
	 * through it.
	 */
	public static Context applicationContext;
	private static ChatApplication instance;
	/**
	 * Ordered newest first, with no duplicates, because addActivity checks contains before
	 * inserting.
	 */
	private List<Activity> allActivity = new ArrayList<Activity>();

	private User user;
	public static boolean mNetWorkState;
	/**
	 * Request code under which the wireless settings screen reports back to the activity that
	 * opened it.
	 */
	private static final int NET_SET_RESULT = 1;
	public static String USER_AREA = "1";

	private static final String TOKEN = "token";
	private static final String LOGIN_TIME = "time";// 保存登陆用户信息的Prefile中的key
	private static final String PARAM_NAME = "LoginUser";

	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";
	private static final String TAG = "JPush";

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		// Both statics stay null until this point, so getInstance and every preferences helper
		// depend on onCreate having run.
		applicationContext = this;
		instance = this;
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
		// memory; IN_SAMPLE_INT lets decoding subsample by an integer factor.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, and LIFO loads the most
		// recently requested images first. The builder keeps a single file name generator, so the
		// later HashCodeFileNameGenerator call replaces the Md5 one.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCacheExtraOptions(480, 800)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(1024 * 1024 * 10)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.diskCacheFileCount(100) // 可以缓存的文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 将保存的时候的URI名称用HASHCODE加密
				.defaultDisplayImageOptions(defaultOptions).build();

		// The loader singleton must be initialized once, before any image is displayed.
		ImageLoader.getInstance().init(config);
	}
	/**
	 * Runs before onCreate, so MultiDex is in place before classes from secondary dex files are
	 * needed.
	 */
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static ChatApplication getInstance() {
		return instance;
	}

	public void initData() {
		// Takes a snapshot only; mNetWorkState keeps this value until initData is called again.
		mNetWorkState = NetUtil.checkNet(this);
	}

	public void addActivity(Activity activity) {
		// Inserting at index 0 keeps the most recent activity at the front.
		if (!allActivity.contains(activity)) {
			allActivity.add(0, activity); // 把当前Activity加入到链表最前面
		}
	}

	public void removeActivity(Activity activity) {
		allActivity.remove(activity);
	}

	/**
	 * finish() leaves the entries in the list; it shrinks only through removeActivity.
	 */
	public void finishAllActivitys() {
		if (allActivity != null && allActivity.size() > 0) {
			for (Activity ac : allActivity) {
				ac.finish();
			}
		}

	}

	/**
	 * Compares the simple name after the last dot, so com.ralravia.chat.MainActivity becomes
	 * MainActivity. Each later match overwrites the previous one, and because the list runs newest
	 * first, the oldest matching instance is returned; null if nothing matches.
	 */
	public Activity getActivityByName(String activityName) {
		Activity ac = null;
		for (Activity activity : allActivity) {
			String AcName = activity.getClass().getName();
			AcName = AcName.substring(AcName.lastIndexOf(".") + 1);
			if (AcName.equals(activityName)) {
				ac = activity;
			}
		}
		return ac;
	}

	/**
	 * Uses the same name rule as getActivityByName, but finishes every matching instance instead
	 * of returning one.
	 */
	public void finishActivity(String activityName) {
		for (Activity activity : allActivity) {
			String AcName = activity.getClass().getName();
			AcName = AcName.substring(AcName.lastIndexOf(".") + 1);
			if (AcName.equals(activityName)) {
				activity.finish();
			}
		}
	}

	public void logout() {
		// Preferences are cleared only when a user is held in memory. clear() also removes the
		// login time, so hasExpired returns true afterwards.
		if (user != null) {
			SharedPreferences sp = applicationContext.getSharedPreferences(
					PARAM_NAME, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			user = null;
		}
		// Activities are finished whether or not a user was logged in.
		finishAllActivitys();
	}

	// 保存登录用户
	public void saveUser(User user) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				PARAM_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the JSON and the time stamp are stored before the
		// in-memory user is replaced.
		sp.edit().putString("login_user",
				JSON.toJSONString(user))
				.putLong(LOGIN_TIME, System.currentTimeMillis()).commit();
		this.setUser(user);
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getLoginUser() {
		SharedPreferences sp = applicationContext.getSharedPreferences(PARAM_NAME, Context.MODE_PRIVATE);
		// Loads lazily: storage is read only when no user is cached, and the parsed result is kept
		// for later calls. Returns null when nothing was saved.
		if (this.user == null) {
			if(sp.contains("login_user")){
				if (sp.getString("login_user", null) !=null) {
					this.user = FastjsonUtil.json2object(sp.getString("login_user", null), User.class);
				}
			}
		}
		return this.user;
	}

	/**
	 * 判断自动登录是否过期
	 */
	public boolean hasExpired() {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				PARAM_NAME, Context.MODE_PRIVATE);
		long time = sp.getLong(LOGIN_TIME, 0);
		// 30 days in milliseconds is 30*24*60*60*1000 = 2,592,000,000, which is above the int
		// maximum, hence the long literal 30L.
		long EXPIRED_TIME = 30L * 24 * 60 * 60 * 1000;
		long nowtime = System.currentTimeMillis();
		// A time of 0 means no login was saved or logout cleared it, so it counts as expired.
		return time == 0 || nowtime - time > EXPIRED_TIME;
	}

	/**
	 * 当数据连接失败或超时后，构建对宿主的AlertDialog，以便用户重新设置连接网络
	 * 
	 * @param context
	 */
	public void AlertNetError(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.NoRouteToHostException);
		builder.setMessage(R.string.NetConnectException);
		builder.setPositiveButton(R.string.net_setting,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						Intent wirelessSettingsIntent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						// The result arrives in the calling activity's onActivityResult with
						// request code NET_SET_RESULT.
						context.startActivityForResult(wirelessSettingsIntent,
								NET_SET_RESULT);
					}
				});

		builder.setNegativeButton(R.string.exit_app,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
						// Ends the whole process, not just this activity.
						exitApp(context);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 退出程序
	 * 
	 * @param context
	 */
	public void exitApp(Context context) {
		// Terminates the process at once; the context argument is not used.
		System.exit(0);
	}

	/**
	 * 退出程序前提示
	 */
	// 摧毁程序确认
	public void promptExitApp(final Activity context) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View msgview = inflater.inflate(R.layout.exitdialog, null);

		ab.setView(msgview);
		ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				// Logout failures are caught so that the exit below still happens.
				try {
					logout();
				} catch (Exception e) {
					e.printStackTrace();
				}
				exitApp(context);
			}
		});

		// With a null listener, Cancel only closes the dialog.
		ab.setNegativeButton(R.string.cancel, null);
		ab.show();
	}

}
