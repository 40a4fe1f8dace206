/*
 * Runs MainActivity for a signed-in user against a fresh stub server and checks the tabs, Back
 * handling, the home lists, the school tab's grade filter and search, and the pull gestures. Tabs
 * are reached by clicking their buttons and reading main.fragments at the same index. Server loads
 * finish on real threads, so results are polled with await. The refresh layouts' timed steps are
 * advanced on the looper's clock by rest.
 */
package com.ralravia.lingzi;

import static com.ralravia.lingzi.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravia.lingzi.activity.MainActivity;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.stubserver.StubServer;
import com.ralravia.widget.FlowTagLayout;
import com.ralravia.widget.pulltorefresh.PullToRefreshLayout;
import com.ralravia.widget.pulltorefresh.Pullable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Main's tabs and Back, the home lists, a school level tab, the pull gestures. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The order must match main.fragments, since tab and the first test pair each button with the
	 * fragment at its index.
	 */
	private static final int[] TABS = { R.id.btn_home, R.id.btn_button1, R.id.btn_button2, R.id.btn_button3,
			R.id.btn_button4 };
	private StubServer server;
	private MainActivity main;

	@Before
	public void signedInMain() throws Exception {
		server = AppHost.startServer();
		AppHost.signIn(1, "张老师", "teacher1", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Lets the refresh layouts' delayed steps (result shown, then hidden) run. */
	private static void rest() {
		// Three seconds of looper time covers the layout's one-second result display and the reset
		// after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Clicks a tab button; returns the view of the fragment it shows. */
	private View tab(int button, int index) {
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.fragments[index].getView();
	}

	private static List<Integer> ids(View grid) {
		AdapterView<?> g = (AdapterView<?>) grid;
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < g.getCount(); i++) {
			ids.add(((CourseVideo) g.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	/** A drag across the layout, then its delayed steps. */
	private static void drag(View v, float fromY, float toY) {
		AppHost.drag(v, fromY, toY);
		rest();
	}

	/** Another client (teacher2 in My videos) deletes course 21 on the server. */
	private void deleteCourse21() throws Exception {
		// Writing a body makes this a POST; the 200 check fails the test here if the server
		// refused it, rather than later at the list check.
		HttpURLConnection c = (HttpURLConnection) new URL(LingziHttpURL.HOSTURL + "/api/add_comment")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write("user_id=2&video_id=21&v=0".getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void tabsSwitchFragmentsAndBackAsksBeforeLeaving() {
		// After each click only the clicked tab's fragment is visible and only its button is
		// selected.
		for (int t = 0; t < TABS.length; t++) {
			tab(TABS[t], t);
			for (int i = 0; i < TABS.length; i++) {
				assertEquals("tab " + t + " fragment " + i, i == t, main.fragments[i].isVisible());
				assertEquals("tab " + t + " button " + i, i == t, main.findViewById(TABS[i]).isSelected());
			}
		}
		View school = tab(R.id.btn_button2, 2);
		// With the grade panel open, the first Back only closes it, the second shows the exit
		// toast, and the third finishes.
		school.findViewById(R.id.llgrade).performClick();
		assertEquals(View.VISIBLE, school.findViewById(R.id.searchtypes).getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, school.findViewById(R.id.searchtypes).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeListsOpenCoursesAndMoreSwitchesTab() {
		View home = main.fragments[0].getView();
		AdapterView<?> latest = home.findViewById(R.id.gridview0);
		// Waits until all four home lists have loaded: four latest courses and two in each of the
		// others.
		await(() -> latest.getCount() == 4 && ids(home.findViewById(R.id.gridview3)).size() == 2
				&& ids(home.findViewById(R.id.gridview1)).size() == 2 && ids(home.findViewById(R.id.gridview2)).size() == 2);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			titles.add(((CourseVideo) latest.getItemAtPosition(i)).getTitle());
		}
		assertEquals(Arrays.asList("初三语文：议论文写作", "三年级美术：素描入门", "初二数学：勾股定理", "二年级美术：水彩画"), titles);
		assertEquals(Arrays.asList(18, 11), ids(home.findViewById(R.id.gridview1)));
		assertEquals(Arrays.asList(21, 19), ids(home.findViewById(R.id.gridview2)));
		assertEquals(Arrays.asList(22, 20), ids(home.findViewById(R.id.gridview3)));

		// Clicking position 1 opens the player with that course's id, title and level, and a play
		// URL on the stub server.
		latest.performItemClick(latest.getAdapter().getView(1, null, latest), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ResourceDetailPlayerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(21, open.getIntExtra("id", 0));
		assertEquals("三年级美术：素描入门", open.getStringExtra("title"));
		assertEquals(2, open.getIntExtra("level_id", 0));
		assertEquals(LingziHttpURL.HOSTURL + "/files/course.mp4", open.getStringExtra("play_url"));

		// The more button switches to the school tab and selects its button.
		home.findViewById(R.id.btnmore2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.fragments[2].isVisible());
		assertFalse(main.fragments[0].isVisible());
		assertTrue(main.findViewById(R.id.btn_button2).isSelected());
	}

	@Test
	public void schoolTabPagesFiltersAndSearches() {
		View school = tab(R.id.btn_button2, 2);
		AdapterView<?> grid = school.findViewById(R.id.reslist);
		await(() -> grid.getCount() == 10);
		assertEquals(Arrays.asList(21, 19, 17, 15, 14, 12, 10, 9, 7, 6), ids(grid));

		school.findViewById(R.id.llgrade).performClick();
		FlowTagLayout grades = school.findViewById(R.id.gradelist);
		await(() -> grades.getChildCount() == 4);
		assertEquals("全部年级", ((TextView) grades.getChildAt(0)).getText().toString());
		assertEquals("一年级", ((TextView) grades.getChildAt(1)).getText().toString());
		grades.getChildAt(1).performClick();
		// Picking the second tag narrows the grid to that grade; picking the first tag restores
		// the full page.
		await(() -> ids(grid).equals(Arrays.asList(17, 10, 3, 2)));
		school.findViewById(R.id.llgrade).performClick();
		grades.getChildAt(0).performClick();
		await(() -> grid.getCount() == 10);

		EditText query = school.findViewById(R.id.query);
		query.setText("My Family");
		// Typing alone, before the search button is tapped, already filters the grid.
		await(() -> ids(grid).equals(Arrays.asList(12)));
		school.findViewById(R.id.searchbtn).performClick();
		await(() -> ids(grid).equals(Arrays.asList(12)));
		assertEquals(View.GONE, school.findViewById(R.id.noresource).getVisibility());
		query.setText("语文&数学");
		school.findViewById(R.id.searchbtn).performClick();
		// A query matching nothing empties the grid and shows the noresource view.
		await(() -> grid.getCount() == 0 && school.findViewById(R.id.noresource).getVisibility() == View.VISIBLE);
	}

	@Test
	public void dragsRefreshAndLoadMore() throws Exception {
		View school = tab(R.id.btn_button2, 2);
		AdapterView<?> grid = school.findViewById(R.id.reslist);
		PullToRefreshLayout layout = school.findViewById(R.id.refresh_view);
		await(() -> grid.getCount() == 10);
		rest();
		// Drags are given in layout pixels, so the layout must have been laid out.
		int h = layout.getHeight();
		assertTrue("laid out", h > 0);
		// Each upward drag scrolls the grid while it is not at its end, up to ten times; once
		// canPullUp holds, the next drag pulls the layout itself.
		for (int i = 0; i < 10 && !((Pullable) grid).canPullUp(); i++) {
			drag(layout, h * 0.8f, h * 0.2f);
		}
		// A drag from 80% to 20% of the height moves the finger 0.6h, which is an offset of 0.3h
		// (240 px for h = 800). That offset must reach the foot's height to load more.
		drag(layout, h * 0.8f, h * 0.2f);
		await(() -> grid.getCount() == 12);
		// The second page adds two courses after the first ten.
		assertEquals(Arrays.asList(3, 2), ids(grid).subList(10, 12));

		View home = tab(R.id.btn_home, 0);
		AdapterView<?> latest = home.findViewById(R.id.gridview0);
		PullToRefreshLayout homeLayout = home.findViewById(R.id.refresh_view);
		await(() -> ids(latest).equals(Arrays.asList(22, 21, 20, 19)));
		deleteCourse21();
		// A downward drag of 0.6h from near the top gives a 0.3h offset to start a refresh. After
		// the refresh the latest list no longer holds course 21, and course 18 moves in.
		drag(homeLayout, 50, 50 + homeLayout.getHeight() * 0.6f);
		await(() -> ids(latest).equals(Arrays.asList(22, 20, 19, 18)));
	}
}
