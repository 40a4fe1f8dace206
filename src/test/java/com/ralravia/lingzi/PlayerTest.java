/*
 * Drives the player activity through Robolectric against a stub server started for each test,
 * checking detail, comments, likes, error texts and sensor handling. open reads a course's detail
 * from the stub server, builds the launching Intent from that reply, sets the activity up and
 * records its controller in opened. tearDown later destroys every player still alive and then
 * stops the server. Loading happens off the test thread, so tests wait on view state through
 * AppHost.await. Server-side effects of posting and liking are read back over plain HTTP through
 * get.
 */
package com.ralravia.lingzi;

import static com.ralravia.lingzi.AppHost.await;
import static com.ralravia.lingzi.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralravia.chat.ChatApplication;
import com.ralravia.lingzi.domain.CourseComment;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player screen, started as the course lists start it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Replaced in unreachableVideoOffersReloadAndRecoversWhenServerIsBack by a new server on the
	 * same port, so tearDown stops whichever instance the field holds at the end.
	 */
	private StubServer server;
	/**
	 * Holds the controllers in the order open built them;
	 * fullscreenRequestsLandscapeAndCloseFinishes relies on that order when it destroys entries 0
	 * and 1 itself.
	 */
	private final List<ActivityController<ResourceDetailPlayerActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Started anew for each test and stopped in tearDown.
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		for (ActivityController<ResourceDetailPlayerActivity> c : opened) {
			// Skips players a test has already destroyed itself, as the fullscreen test does.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		server.stop();
	}

	private String host() {
		// Loopback address with the port the stub server bound; open and get both build their URLs
		// from it.
		return "http://127.0.0.1:" + server.port();
	}

	/** Opens the player with the extras HomeFragment puts in, from the list's (anonymous) course. */
	private ResourceDetailPlayerActivity open(int id) throws Exception {
		// Fetched without user_id, as the list fetches it, so the extras carry the anonymous like
		// flag and the activity has to correct it from its own request.
		JSONObject cv = get("/api/video_detail?id=" + id);
		Intent intent = new Intent(ChatApplication.applicationContext, ResourceDetailPlayerActivity.class);
		// Falls back to the requested id when the reply has no positive id. For example, open(999)
		// for an unknown course still passes 999, so the activity asks for it and shows its
		// not-open text.
		intent.putExtra("id", cv.getIntValue("id") > 0 ? cv.getIntValue("id") : id);
		intent.putExtra("title", cv.getString("title"));
		intent.putExtra("body", cv.getString("body"));
		intent.putExtra("level_id", cv.getIntValue("level_id"));
		intent.putExtra("level_name", cv.getString("level_name"));
		intent.putExtra("like_flag", cv.getBooleanValue("like_flag"));
		intent.putExtra("like_count", cv.getIntValue("like_count"));
		// The reply's addtime_str goes in under the key addtime.
		intent.putExtra("addtime", cv.getString("addtime_str"));
		intent.putExtra("play_url", cv.getString("play_url"));
		// setup() takes the activity through create, start, resume and visible, so its requests
		// are already under way when open returns.
		ActivityController<ResourceDetailPlayerActivity> c =
				Robolectric.buildActivity(ResourceDetailPlayerActivity.class, intent).setup();
		opened.add(c);
		return c.get();
	}

	private JSONObject get(String path) throws Exception {
		try (InputStream in = new URL(host() + path).openStream()) {
			// Reads the whole body as UTF-8 and parses it as one JSON object.
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static TextView text(ResourceDetailPlayerActivity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static boolean gone(ResourceDetailPlayerActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.GONE;
	}

	private static ListView comments(ResourceDetailPlayerActivity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static CourseComment comment(ResourceDetailPlayerActivity a, int position) {
		// Position 0 is the top of the list, where the posting test expects the new comment.
		return (CourseComment) comments(a).getAdapter().getItem(position);
	}

	/** Waits until the detail is back (server's like flag shown) and the video prepared. */
	private static void awaitPrepared(ResourceDetailPlayerActivity a) {
		// Both views are checked in one condition, so the caller continues only once both are
		// gone.
		await(() -> gone(a, R.id.blacktip) && gone(a, R.id.tverror));
	}

	@Test
	public void detailCommentsAndVideoLoadFromServer() throws Exception {
		// User 3 is the account the detail reports as liking course 7, so the button must end up
		// selected although the extras said otherwise.
		AppHost.signIn(3, "王家长", "parent1", "123456");
		ResourceDetailPlayerActivity a = open(7);
		awaitPrepared(a);
		// Comments come from a separate request, so their count is awaited on its own after the
		// video is ready.
		await(() -> comments(a).getAdapter().getCount() == 2);
		assertEquals("二年级语文：古诗《静夜思》", text(a, R.id.tv_title).getText().toString());
		assertEquals("小学", text(a, R.id.tvlevel).getText().toString());
		assertEquals("2026-04-16 10:00", text(a, R.id.tvtime).getText().toString());
		Button collect = (Button) a.findViewById(R.id.btn_collect);
		// The like button's text is the like count.
		assertEquals("2", collect.getText().toString());
		// The list gave like_flag false (no viewer); the detail fetched with user_id says parent1 likes it.
		assertTrue(collect.isSelected());
		assertEquals("讲得很清楚。", comment(a, 0).getBody());
		assertEquals("李老师", comment(a, 0).getUser_name());
		assertEquals("孩子跟着视频很快就背会了。", comment(a, 1).getBody());
	}

	@Test
	public void postedCommentIsStoredAndShownOnTopBlankRefused() throws Exception {
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		ResourceDetailPlayerActivity a = open(2);
		await(() -> comments(a).getAdapter().getCount() == 1);
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		View send = a.findViewById(R.id.btn_send);

		// Whitespace only counts as blank: the toast asks for content, and the list keeps its
		// single comment.
		et.setText("   ");
		send.performClick();
		// settle gives any request a blank send might have started time to land before the count
		// is checked.
		settle(300);
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, comments(a).getAdapter().getCount());

		et.setText("老师讲得真好");
		send.performClick();
		// After the count reaches 2, settle lets any later reload run, so the repeated count check
		// would catch a second insertion.
		await(() -> comments(a).getAdapter().getCount() == 2);
		settle(300);
		assertEquals(2, comments(a).getAdapter().getCount());
		assertEquals("老师讲得真好", comment(a, 0).getBody());
		assertTrue(comment(a, 0).isPostSuccess());
		// The input is emptied after a successful post.
		assertEquals("", et.getText().toString());

		// A second player for the same course reads the comments back from the server, which shows
		// the post was stored with the signed-in user's name.
		ResourceDetailPlayerActivity again = open(2);
		await(() -> comments(again).getAdapter().getCount() == 2);
		assertEquals("老师讲得真好", comment(again, 0).getBody());
		assertEquals("张老师", comment(again, 0).getUser_name());
	}

	@Test
	public void notSignedInCannotCommentOrLike() throws Exception {
		// No account is signed in for this test.
		ResourceDetailPlayerActivity a = open(2);
		awaitPrepared(a);
		((EditText) a.findViewById(R.id.et_comment)).setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion sees the like button's toast and not the one send left.
		ShadowToast.reset();
		a.findViewById(R.id.btn_collect).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertEquals(1, comments(a).getAdapter().getCount());
		// The server's own list for course 2 still holds one comment, so nothing was posted.
		assertEquals(1, get("/api/comment_list?video_id=2&offset=0&showNum=15")
				.getJSONObject("pager").getJSONArray("datas").size());
		// The server's like count for course 2 stays at 1.
		assertEquals(1, get("/api/video_detail?id=2").getIntValue("like_count"));
	}

	@Test
	public void likeThenUnlikeMovesCountAndIsKept() throws Exception {
		// User 1 does not like course 7 at the start, so the button begins unselected at 2.
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		ResourceDetailPlayerActivity a = open(7);
		awaitPrepared(a);
		Button collect = (Button) a.findViewById(R.id.btn_collect);
		assertFalse(collect.isSelected());

		collect.performClick();
		// The count goes from 2 to 3 on the like and back to 2 on the unlike; each step is awaited
		// because the reply arrives asynchronously.
		await(() -> "3".equals(collect.getText().toString()));
		assertTrue(collect.isSelected());
		// Read back with user_id=1 so the server reports this user's flag.
		JSONObject detail = get("/api/video_detail?id=7&user_id=1");
		assertTrue(detail.getBooleanValue("like_flag"));
		assertEquals(3, detail.getIntValue("like_count"));

		collect.performClick();
		await(() -> "2".equals(collect.getText().toString()));
		assertFalse(collect.isSelected());
		detail = get("/api/video_detail?id=7&user_id=1");
		assertFalse(detail.getBooleanValue("like_flag"));
		assertEquals(2, detail.getIntValue("like_count"));
	}

	@Test
	public void emptyRepliesKeepLikeCountAndEndCommentRefresh() throws Exception {
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		ResourceDetailPlayerActivity a = open(7);
		awaitPrepared(a);
		await(() -> comments(a).getAdapter().getCount() == 2);
		// A second server that answers with an empty body; pointAt sends the app's later requests
		// there, while this player already holds its detail and comments from the stub.
		HttpServer empty = AppHost.streaming(new byte[0]);
		try {
			AppHost.pointAt(AppHost.address(empty));
			Button collect = (Button) a.findViewById(R.id.btn_collect);
			collect.performClick();
			// An empty reply to the like request ends in the failure toast, and the count stays at
			// 2.
			await(() -> "操作失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("2", collect.getText().toString());

			View refresh = a.findViewById(R.id.refresh_view);
			// Dragging the refresh view down asks for the comments again; the empty reply must
			// show the failed header text and keep both comments.
			AppHost.drag(refresh, 20, 620);
			TextView head = (TextView) refresh.findViewById(R.id.w_head_text);
			await(() -> "刷新失败".equals(head.getText().toString()));
			assertEquals(2, comments(a).getAdapter().getCount());
		} finally {
			// Stopped in finally so a failed assertion does not leave the extra server running.
			empty.stop(0);
		}
	}

	@Test
	public void noPlayUrlSaysTranscodingUnknownCourseSaysNotOpen() throws Exception {
		// Course 22 has no play URL: the transcoding text shows, the black overlay stays and no
		// reload is offered.
		ResourceDetailPlayerActivity a = open(22);
		await(() -> "转码中，请稍后……!".equals(text(a, R.id.tverror).getText().toString()));
		assertFalse(gone(a, R.id.blacktip));
		assertTrue(gone(a, R.id.tvreload));

		// 999 is unknown to the server, so only the open fallback supplies its id.
		ResourceDetailPlayerActivity b = open(999);
		await(() -> "课程暂未开放，敬请期待!".equals(text(b, R.id.tverror).getText().toString()));
		assertFalse(gone(b, R.id.tverror));
		assertTrue(gone(b, R.id.tvreload));
	}

	@Test
	public void unreachableVideoOffersReloadAndRecoversWhenServerIsBack() throws Exception {
		ResourceDetailPlayerActivity a = open(7);
		awaitPrepared(a);
		int port = server.port();
		// The port is kept so the replacement server answers at the same address the player
		// already uses.
		server.stop();
		// A reload with the server down must end with the reload view visible and the loading text
		// shown.
		a.findViewById(R.id.tvreload).performClick();
		await(() -> a.findViewById(R.id.tvreload).getVisibility() == View.VISIBLE);
		assertEquals("视频加载中，请稍后……", text(a, R.id.tverror).getText().toString());
		assertFalse(gone(a, R.id.blacktip));

		// The retry timer reloads on its own once the play URL answers again.
		server = StubServer.start(port, "stubs/seed.json");
		// Assigning the new server to the field lets tearDown stop it. All three overlays must
		// clear without another click.
		await(() -> gone(a, R.id.tvreload) && gone(a, R.id.tverror) && gone(a, R.id.blacktip));
	}

	@Test
	public void fullscreenRequestsLandscapeAndCloseFinishes() throws Exception {
		// An accelerometer is added to the shadow sensor manager before the player starts, so the
		// player has a sensor to register a listener on.
		ShadowSensorManager sensors = shadowOf((SensorManager) ChatApplication.applicationContext
				.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ResourceDetailPlayerActivity a = open(7);
		awaitPrepared(a);
		assertFalse(sensors.getListeners().isEmpty());
		ViewGroup control = (ViewGroup) a.findViewById(R.id.media_control);
		// The media control's first child acts as the fullscreen button here.
		control.getChildAt(0).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.findViewById(R.id.btn_close).performClick();
		assertTrue(a.isFinishing());
		// Entry 0 is the player just closed; it is taken through pause, stop and destroy as the
		// system would.
		opened.get(0).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past fullscreen's re-enable
		assertTrue(sensors.getListeners().isEmpty());
		// A second player, destroyed without any idle time, must also leave no listener behind.
		open(7);
		opened.get(1).pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
