package com.ralravia.lingzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralravia.lingzi.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as Android does (the application, then LogoActivity from the launcher) against
 * the server that -Dlingzi.host names, and prints what the screen shows; with -Daccount and
 * -Dpassword it then signs in and prints the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppHost.pointAt(System.getProperty("lingzi.host", "http://127.0.0.1:8080"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		System.out.println(AppHost.screen(logo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Activity screen = AppHost.next(logo);
		AppHost.settle(3000);
		System.out.println(AppHost.screen(screen));
		String account = System.getProperty("account");
		if (account != null && screen.findViewById(R.id.username) != null) {
			AppHost.typeLogin(screen, account, System.getProperty("password", ""));
			AppHost.settle(3000);
			System.out.println(AppHost.screen(screen));
			if (screen.isFinishing()) {
				Activity main = AppHost.next(screen);
				AppHost.settle(3000);
				System.out.println(AppHost.screen(main));
			}
		}
	}
}
