/*
 * Checks which screen LogoActivity opens after its splash and how LoginActivity reacts when there
 * is no network. afterSplash launches LogoActivity with a launcher intent, advances the main
 * looper by 3.5 seconds and returns the class name of the activity it started. saveUser signs in,
 * clears the in-memory user and overwrites the stored time, so only the saved record decides the
 * route. No stub server is started here.
 */
package com.ralravia.lingzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.os.Looper;

import com.ralravia.chat.ChatApplication;
import com.ralravia.lingzi.activity.LoginActivity;
import com.ralravia.lingzi.activity.LogoActivity;
import com.ralravia.lingzi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The splash fades in, then opens Login, or Main for a user saved less than 30 days ago. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private String afterSplash() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		// If the splash has started nothing after 3.5 seconds, getNextStartedActivity gives null
		// and the next line fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
	}

	private void saveUser(long savedAt) {
		AppHost.signIn(7, "张老师", "teacher1", "123456");
		// The in-memory user is cleared so LogoActivity reads the saved record, whose time is then
		// replaced with savedAt.
		ChatApplication.getInstance().setUser(null);
		// commit writes synchronously, so the value is stored before the splash starts.
		ChatApplication.applicationContext.getSharedPreferences("LoginUser", Context.MODE_PRIVATE)
				.edit().putLong("time", savedAt).commit();
	}

	@Test
	public void noSavedUserOpensLogin() {
		assertEquals(LoginActivity.class.getName(), afterSplash());
	}

	@Test
	public void userSavedTodayOpensMain() {
		saveUser(System.currentTimeMillis());
		assertEquals(MainActivity.class.getName(), afterSplash());
	}

	@Test
	public void userSaved31DaysAgoOpensLogin() {
		// 31 days in milliseconds is 31 × 24 × 60 × 60 × 1000 = 2,678,400,000, past int's maximum;
		// the 31L makes the product long, so it does not overflow.
		saveUser(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		assertEquals(LoginActivity.class.getName(), afterSplash());
	}

	/** Without a network the login screen offers the network settings (AlertNetError). */
	@Test
	public void noNetworkOffersNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) ChatApplication.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the login screen see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.NoRouteToHostException), shadowOf(dialog).getTitle());
		// The positive button must start the wireless settings for a result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(login).getNextStartedActivityForResult().intent.getAction());
	}
}
