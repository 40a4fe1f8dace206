/*
 * Drives LoginActivity as a user would, against a stub server started fresh for each test, and
 * checks what follows a tap on login: the screen opened, the toast, the wait dialog and the stored
 * user. Failures that need a server reply are awaited, since the request runs off the main thread.
 * Refusals made before any request are checked at once, and every failing case ends with
 * assertStays.
 */
package com.ralravia.lingzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.lingzi.activity.LoginActivity;
import com.ralravia.lingzi.activity.MainActivity;
import com.ralravia.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Sign in through LoginActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StubServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		// Each setUp points the app at the new server, so a test that repoints it affects no later
		// test.
		server = AppHost.startServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void signIn(String account, String password) {
		AppHost.typeLogin(login, account, password);
	}

	private void awaitToast() {
		AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The sign-in did not go through: no screen opened, Login stays, nothing saved. */
	private void assertStays() {
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// The held user is cleared before getLoginUser is read, so the check does not rest on a
		// user set earlier in the test.
		ChatApplication.getInstance().setUser(null);
		assertNull(ChatApplication.getInstance().getLoginUser());
	}

	@Test
	public void goodPairOpensMainAndIsSaved() {
		signIn("teacher1", "123456");
		// peek leaves the intent in place for the getNextStartedActivity call below.
		AppHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		ChatApplication.getInstance().setUser(null);
		User saved = ChatApplication.getInstance().getLoginUser();
		assertEquals(1, saved.getId());
		assertEquals("张老师", saved.getName());
		assertEquals("teacher1", saved.getAccount());
		assertEquals("123456", saved.getPassword());
		assertFalse(ChatApplication.getInstance().hasExpired());
	}

	@Test
	public void wrongPasswordShowsServersMessage() {
		signIn("teacher1", "654321");
		awaitToast();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A wait dialog was shown for the request and must be gone once the reply arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertStays();
	}

	@Test
	public void emptyPasswordIsRefused() {
		signIn("teacher1", "");
		// No await is needed, since the refusal happens before any request, and no dialog was ever
		// created.
		assertEquals(login.getString(R.string.loginnullerror), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertStays();
	}

	@Test
	public void noNetworkSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		signIn("teacher1", "123456");
		assertEquals(login.getString(R.string.network_isnot_available), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertStays();
	}

	@Test
	public void serverDownSaysConnectionFailed() throws Exception {
		int closed;
		// Binding port 0 and closing the socket yields a port with nothing listening on it.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		AppHost.pointAt("http://127.0.0.1:" + closed);
		signIn("teacher1", "123456");
		awaitToast();
		assertEquals("登陆连接失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertStays();
	}

	@Test
	public void emptyReplySaysConnectionFailed() throws Exception {
		// This server answers 200 with an empty body and no Content-Length; the finally stops it
		// even when an assertion fails.
		HttpServer empty = AppHost.streaming(new byte[0]);
		try {
			AppHost.pointAt(AppHost.address(empty));
			signIn("teacher1", "123456");
			awaitToast();
			assertEquals("登陆连接失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
			assertStays();
		} finally {
			empty.stop(0);
		}
	}
}
