/*
 * Exercises the profile tab and the screens it opens, each test with its own stub server and a
 * user signed in through AppHost. Activities are built with start. Both list screens are read
 * through the shared gridview id, whose items are CollectVideo or CourseVideo. Server-side effects
 * are confirmed by opening the same screen again and seeing the changed list. savedUser clears the
 * in-memory user before reading the login user, so the result reflects what was stored.
 */
package com.ralravia.lingzi;

import static com.ralravia.lingzi.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.lingzi.activity.AboutActivity;
import com.ralravia.lingzi.activity.LoginActivity;
import com.ralravia.lingzi.activity.MainActivity;
import com.ralravia.lingzi.activity.MyCollectActivity;
import com.ralravia.lingzi.activity.MyVideoActivity;
import com.ralravia.lingzi.activity.UpdatePwdActivity;
import com.ralravia.lingzi.domain.CollectVideo;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The profile tab, my videos, my likes, change password, about, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static User savedUser() {
		// The in-memory user is cleared first, so the user returned comes from what was saved and
		// not from the live object.
		ChatApplication.getInstance().setUser(null);
		return ChatApplication.getInstance().getLoginUser();
	}

	private static <T extends Activity> T start(Class<T> cls) {
		// The controller is not kept, so these activities are never destroyed by the test.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	/** The video ids the grid lists. */
	private static List<Integer> ids(Activity a) {
		GridView g = grid(a);
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < g.getCount(); i++) {
			Object o = g.getItemAtPosition(i);
			// My likes hold CollectVideo items keyed by video_id, and my videos hold CourseVideo
			// items keyed by id; any other item type fails the cast.
			out.add(o instanceof CollectVideo ? ((CollectVideo) o).getVideo_id() : ((CourseVideo) o).getId());
		}
		return out;
	}

	private static void clickItem(Activity a, int pos) {
		GridView g = grid(a);
		// A fresh item view is built through the adapter and passed with the adapter's item id, as
		// a real tap would pass them.
		View v = g.getAdapter().getView(pos, null, g);
		g.performItemClick(v, pos, g.getAdapter().getItemId(pos));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// A short settle after each click lets posted work run before the next step.
		AppHost.settle(50);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void profileTabOpensItsScreensAndLogoutClosesThem() {
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		MainActivity main = start(MainActivity.class);
		// btn_button4 switches to the profile tab.
		click(main, R.id.btn_button4);
		assertEquals("张老师", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		int[] rows = {R.id.profile_myvideo, R.id.profile_mycollect, R.id.profile_updatepwd};
		Class<?>[] screens = {MyVideoActivity.class, MyCollectActivity.class, UpdatePwdActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			// getNextStartedActivity consumes the intent, so each pass sees only the screen its
			// own row started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.profile_about);
		// About is actually built, so its finishing can be checked after logout.
		AboutActivity about = AppHost.next(main);
		assertEquals("V 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		click(main, R.id.profile_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertTrue(AppHost.screen(main).contains("确定要退出登录并关闭程序吗？"));

		// logout is called directly rather than through the dialog; it must finish both open
		// activities and clear the saved user.
		ChatApplication.getInstance().logout();
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
		assertNull(savedUser());
	}

	@Test
	public void myLikesRemoveSelectedAndAllFromServer() throws Exception {
		AppHost.signIn(3, "王家长", "parent1", "123456");
		MyCollectActivity likes = start(MyCollectActivity.class);
		// User 3 likes courses 7, 2 and 13; their order is not checked.
		await(() -> grid(likes).getCount() == 3);
		assertTrue(ids(likes).containsAll(List.of(7, 2, 13)));

		// btntodelete enters selection mode; deleting with nothing selected only toasts.
		click(likes, R.id.btntodelete);
		click(likes, R.id.btndelete);
		assertEquals("没有选择任何内容", toast());

		// The first item's id is kept to check that it leaves both this list and a freshly opened
		// one.
		int gone = ids(likes).get(0);
		clickItem(likes, 0);
		HttpServer empty = AppHost.streaming(new byte[0]);
		AppHost.pointAt(AppHost.address(empty));
		// With the app pointed at the empty-reply server the delete fails, and the grid keeps all
		// 3 items.
		click(likes, R.id.btndelete);
		await(() -> "操作失败，请稍后再试！".equals(toast()));
		empty.stop(0);
		assertEquals(3, grid(likes).getCount());
		// Back on the stub server, the selection is still held, so repeating the delete removes
		// that one item.
		AppHost.pointAt("http://127.0.0.1:" + server.port());
		click(likes, R.id.btndelete);
		await(() -> grid(likes).getCount() == 2);
		assertFalse(ids(likes).contains(gone));

		MyCollectActivity again = start(MyCollectActivity.class);
		// Waits for any item first and then checks for exactly 2, so the count is taken only after
		// the list has loaded.
		await(() -> grid(again).getCount() > 0);
		assertEquals(2, grid(again).getCount());
		assertFalse(ids(again).contains(gone));

		click(again, R.id.btntodelete);
		// cball selects every item.
		click(again, R.id.cball);
		click(again, R.id.btndelete);
		await(() -> grid(again).getCount() == 0);
		MyCollectActivity last = start(MyCollectActivity.class);
		// A fresh screen with nothing liked shows the noresult view and an empty grid.
		await(() -> last.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);
		assertEquals(0, grid(last).getCount());
	}

	@Test
	public void myVideosPageOpenPlayerAndRemoveFromServer() {
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		MyVideoActivity videos = start(MyVideoActivity.class);
		// The first load shows 10 of user 1's videos, ids descending. After two are deleted, the
		// refresh returns 9, now including id 1.
		await(() -> grid(videos).getCount() == 10);
		assertEquals(List.of(22, 19, 16, 15, 12, 11, 8, 7, 6, 2), ids(videos));

		clickItem(videos, 1);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(ResourceDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
		// Position 1 is course 19, passed to the player as the id extra.
		assertEquals(19, play.getIntExtra("id", 0));

		click(videos, R.id.btntodelete);
		// Positions 0 and 2 hold ids 22 and 16.
		clickItem(videos, 0);
		clickItem(videos, 2);
		click(videos, R.id.btndelete);
		// The grid drops to 8 once the delete succeeds, before any refresh.
		await(() -> grid(videos).getCount() == 8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the refresh result shows for a second
		AppHost.drag(videos.findViewById(R.id.refresh_view), 50, 650);
		await(() -> grid(videos).getCount() == 9);
		assertEquals(List.of(19, 15, 12, 11, 8, 7, 6, 2, 1), ids(videos));
	}

	private static UpdatePwdActivity typePwd(UpdatePwdActivity a, String old, String pwd, String again) {
		((EditText) a.findViewById(R.id.saveContent01)).setText(old);
		((EditText) a.findViewById(R.id.saveContent02)).setText(pwd);
		((EditText) a.findViewById(R.id.saveContent03)).setText(again);
		// Fills old, new and repeat fields in that order, then saves.
		click(a, R.id.btn_save);
		return a;
	}

	@Test
	public void changePasswordChecksInputBeforeSending() {
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		UpdatePwdActivity a = start(UpdatePwdActivity.class);
		// Each bad input is refused with its own toast: a wrong old password, a new password equal
		// to the old one, and a repeat that does not match.
		typePwd(a, "000000", "abcdef", "abcdef");
		assertEquals("原密码输入不正确", toast());
		typePwd(a, "123456", "123456", "123456");
		assertEquals("密码不可与原密码相同", toast());
		typePwd(a, "123456", "abcdef", "abcxyz");
		assertEquals("两次密码输入不一致", toast());
		((EditText) a.findViewById(R.id.saveContent03)).setText("abcdef");
		((EditText) a.findViewById(R.id.saveContent02)).setText("abcxyz");
		// Now new is abcxyz and repeat abcdef, mismatched the other way round. No dialog appears
		// and the screen stays, so nothing was sent.
		click(a, R.id.btn_save);
		assertNull("a request was sent", ShadowDialog.getLatestDialog());
		assertFalse(a.isFinishing());
	}

	private LoginActivity login(String password) {
		LoginActivity login = start(LoginActivity.class);
		AppHost.typeLogin(login, "teacher1", password);
		AppHost.settle(50);
		return login;
	}

	@Test
	public void changePasswordIsSavedOnServer() {
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		UpdatePwdActivity a = typePwd(start(UpdatePwdActivity.class), "123456", "654321", "654321");
		// The screen finishes only after the server accepts, and the saved user then holds the new
		// password.
		await(a::isFinishing);
		assertEquals("654321", savedUser().getPassword());

		// After logout the old password is refused and no screen starts, while the new one opens
		// Main.
		ChatApplication.getInstance().logout();
		LoginActivity old = login("123456");
		await(() -> "密码错误".equals(toast()));
		assertNull(shadowOf(old).getNextStartedActivity());
		LoginActivity now = login("654321");
		// peek waits without consuming, so the following get still finds the intent.
		await(() -> shadowOf(now).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(now).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusedByServerKeepsSavedOne() {
		AppHost.signIn(1, "张老师", "teacher1", "999999"); // the server still holds 123456
		UpdatePwdActivity a = typePwd(start(UpdatePwdActivity.class), "999999", "654321", "654321");
		// The old password matches the saved user, so the local checks pass; the server's refusal
		// shows as the connection-error toast and the saved password stays 999999.
		await(() -> "服务器连接异常请稍后重试".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals("999999", savedUser().getPassword());
	}
}
