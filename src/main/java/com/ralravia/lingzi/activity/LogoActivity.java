/*
 * Splash screen. It makes sure a campusChat/head folder exists on external storage, shows a
 * full-screen welcome layout and fades the logo in over three seconds. When the fade ends, it
 * opens MainActivity if the stored user has an account and a password and the session has not
 * expired. Otherwise it clears the stored user and opens LoginActivity. In both cases the splash
 * finishes itself so that back does not return to it.
 */
package com.ralravia.lingzi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.lingzi.R;
import com.ralravia.utils.MyLog;

import java.io.File;

/** 开机启动画面 */
public class LogoActivity extends BaseActivity {
	private static final int sleepTime = 2000;
	private ImageView iv;
	private LinearLayout welcome;
        @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		String savePath = Environment.getExternalStorageDirectory()
				.getPath()+"/campusChat/head/";
			File folder = new File(savePath);
			if (!folder.exists())
				folder.mkdirs();

		// requestWindowFeature has to run before setContentView, which is why the title bar and
		// full-screen flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo);// 全屏的布局图片

		iv = (ImageView) findViewById(R.id.welcome_logo);
		welcome = (LinearLayout) findViewById(R.id.welcome);
		
		welcome.setBackgroundResource(R.drawable.welcome);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(3000);
		iv.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {			
			// The user is read when the listener is built during onCreate, not when the animation
			// ends. The expiry check, however, runs at the end of the animation.
			User user = ChatApplication.getInstance().getLoginUser();

			@Override
	        public void onAnimationStart(Animation animation) {

	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {

	        }

			@Override
			public void onAnimationEnd(Animation animation) {
				boolean hasExpired = ChatApplication.getInstance().hasExpired();

				MyLog.v("LogoActivity getUser()*****", user == null ? "user is null"
						: "user is not null");
				if (user != null) {
					MyLog.v("LogoActivity getUser()*****", user.getAccount() == null ? "user account is null"
							: user.getAccount());
					MyLog.v("LogoActivity getUser()*****", user.getPassword() == null ? "user password is null"
							: "user password is not null");
				}
				MyLog.v("LogoActivity getUser()*****", hasExpired ? "已过期"
						: "未过期");
				// This test looks at the password, unlike LoginActivity, which checks for a
				// positive id. A user that passes here can still be handled differently there.
				if (user != null && user.getAccount() != null
						&& user.getPassword() != null && !hasExpired) {
					startActivity(new Intent(LogoActivity.this,
							MainActivity.class));
					finish();
				} else {
					// Saving null wipes the stored user before the login screen opens, so
					// LoginActivity starts with no account to fill in.
					ChatApplication.getInstance().saveUser(null);
					startActivity(new Intent(LogoActivity.this,
							LoginActivity.class));
					finish();
				}
			}
	    });
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applies the welcome background again after a configuration change, before passing the
		// change on to the superclass.
		welcome.setBackgroundResource(R.drawable.welcome);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
