/*
 * Tests the update check MainActivity runs when it starts, and the DownLoadManager download
 * helpers, against a stub server for each test with user 1 signed in first. Without setVersion the
 * stub reports version 1.1 and an optional update is offered. setVersion must be called before
 * MainActivity is started for its value to be used. Download tests write into a TemporaryFolder or
 * into emulated external storage, and one uses a separate streaming server to cover replies
 * without a Content-Length.
 */
package com.ralravia.lingzi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.TextView;

import com.ralravia.chat.ChatApplication;
import com.ralravia.http.DownLoadManager;
import com.ralravia.lingzi.activity.MainActivity;
import com.ralravia.stubserver.StubServer;
import com.ralravia.widget.CustomDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Main asks for the server's version and offers, forces or skips the update; DownLoadManager fetches images. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * A fresh directory for each test, deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AppHost.signIn(1, "张老师", "teacher1", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits for the update dialog (CustomDialog, also what CustomDialog2 builds) to show. */
	private Dialog awaitDialog() {
		// The dialog must be a CustomDialog and be showing; both are checked on every try.
		AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionOffersOptionalUpdate() {
		startMain();
		Dialog d = awaitDialog();
		// The title names the stub's default version, 1.1.
		assertTrue(text(d, R.id.w_dialog_title).contains("1.1"));
		assertEquals("立即升级", text(d, R.id.w_dialog_positive));
		assertEquals("稍后再说", text(d, R.id.w_dialog_negative));
		assertTrue(d.findViewById(R.id.w_dialog_negative).isShown());
		// An optional update shows the later button and can be cancelled; pressing it closes the
		// dialog.
		assertTrue(shadowOf(d).isCancelable());
		d.findViewById(R.id.w_dialog_negative).performClick();
		AppHost.settle(100);
		assertFalse(d.isShowing());
	}

	@Test
	public void forcedVersionCannotBeDismissed() {
		// Last argument "1" marks the update forced, as the checks below show: no later button,
		// not cancelable, and back leaves it open.
		server.setVersion(3, "2.0", "1");
		startMain();
		Dialog d = awaitDialog();
		assertTrue(text(d, R.id.w_dialog_title).contains("2.0"));
		assertFalse(d.findViewById(R.id.w_dialog_negative).isShown());
		assertFalse(shadowOf(d).isCancelable());
		d.onBackPressed();
		AppHost.settle(100);
		assertTrue(d.isShowing());
	}

	@Test
	public void sameVersionOpensNoDialog() {
		// With version 1.0 reported, no dialog has appeared after 1.5 seconds.
		server.setVersion(1, "1.0", "0");
		startMain();
		AppHost.settle(1500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void acceptingDownloadsApkAndRejectsForeignSignature() throws Exception {
		// Mounted storage lets the APK download start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startMain();
		Dialog d = awaitDialog();
		d.findViewById(R.id.w_dialog_positive).performClick();
		// Accepting replaces the update dialog with a ProgressDialog.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		assertFalse(d.isShowing());

		AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载过程中出错！", ShadowToast.getTextOfLatestToast());
		// Max and progress both equal the stub APK's length, so the whole file arrived. The error
		// toast follows, the dialog closes and no APK is left in external storage.
		long size = new File("stubs/files/LingziSchool.apk").length();
		assertEquals(size, pd.getMax());
		assertEquals(size, pd.getProgress());
		assertFalse(pd.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LingziSchool.apk").exists());
	}

	@Test
	public void imageIsSavedOrNothingIsLeft() throws Exception {
		String host = "http://127.0.0.1:" + server.port() + "/files/";
		File dir = new File(tmp.getRoot(), "img/slides");

		// Returns true and writes the same bytes under the given name, creating img/slides inside
		// the temporary folder.
		assertTrue(DownLoadManager.getImageFromServer(host + "slide1.png", dir.getPath(), "s1.png"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/slide1.png").toPath()),
				Files.readAllBytes(new File(dir, "s1.png").toPath()));

		// A missing file returns false and leaves no partial file.
		assertFalse(DownLoadManager.getImageFromServer(host + "missing.png", dir.getPath(), "m.png"));
		assertFalse(new File(dir, "m.png").exists());
	}

	@Test
	public void downloadsWithoutContentLength() throws Exception {
		byte[] png = Files.readAllBytes(new File("stubs/files/slide1.png").toPath());
		// This server sends replies with no Content-Length, so each helper has to read to the end
		// of the stream.
		HttpServer streaming = AppHost.streaming(png);
		try {
			String host = AppHost.address(streaming) + "/files/";
			File dir = tmp.getRoot();
			assertTrue(DownLoadManager.getImageFromServer(host + "a.png", dir.getPath(), "a.png"));
			assertArrayEquals(png, Files.readAllBytes(new File(dir, "a.png").toPath()));
			// getDocFromServer's return value is not checked; only the written file is compared.
			DownLoadManager.getDocFromServer(host + "b.png", dir.getPath(), "b.png");
			assertArrayEquals(png, Files.readAllBytes(new File(dir, "b.png").toPath()));

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ProgressDialog pd = new ProgressDialog(ChatApplication.applicationContext);
			// Runs on its own thread with a 10-second limit on get, so a hang fails the test
			// instead of blocking it.
			FutureTask<File> apk = new FutureTask<>(() -> DownLoadManager.getFileFromServer(host + "c.apk", pd));
			Thread t = new Thread(apk);
			t.setDaemon(true); // a zero-length buffer would read forever
			t.start();
			assertArrayEquals(png, Files.readAllBytes(apk.get(10, TimeUnit.SECONDS).toPath()));
		} finally {
			// Stopped in finally so the extra server does not outlive the test.
			streaming.stop(0);
		}
	}
}
