/*
 * Exercises everything that needs DictServer while the dictionary app is not installed. This
 * covers downloading the app's installer with progress, resuming it and handing it over, the
 * background download with its notification, the online lookup with its audio, and the signed
 * download URL. installer() takes Robolectric's started activities one by one to find the install
 * intent. Because it consumes them, a bare call is also used to clear them before the next click,
 * so a later call only sees what that click started.
 */
package com.allenia.dict.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.allenia.dict.sdk.TestSupport;
import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.AudioPlayer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.DictServer;

/** The dictionary app is missing: downloads, the online lookup and audio from the HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		DictServer.start("secret");
	}

	@After
	public void stopServer() {
		DictServer.stop();
	}

	/** The installer the SDK started, or null. */
	private Intent installer() {
		Intent intent;
		// Started intents are taken in order and the first one with the APK MIME type is returned;
		// every intent passed over is consumed.
		while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
			if ("application/vnd.android.package-archive".equals(intent.getType())) {
				return intent;
			}
		}
		return null;
	}

	private static void click(Activity popup, String tag) throws Exception {
		TestSupport.tagged(popup, tag).performClick();
		TestSupport.settle();
	}

	private Notification notification() {
		// Gives null while nothing is posted under this id, and again after the notification is
		// cancelled.
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(23);
	}

	@Test
	public void popDownloadsTheAppWithProgressThenInstallsIt() throws Exception {
		// The default locale is saved and put back in finally, so later tests don't run with
		// German number formatting.
		Locale locale = Locale.getDefault();
		// A device whose numbers have a decimal comma; the installer's size has a fraction.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity popup = TestSupport.openPopup(1, "hello");
			click(popup, "allenia_pop_downlaod_btn");
			assertTrue(TestSupport.shownTexts(popup).contains("正在下载并安装蓝山字典"));
			// Once the download is done, the popup closes itself and the installer is started.
			assertTrue(TestSupport.await(() -> popup.isFinishing()));
			Intent installer = installer();
			assertNotNull(installer);
			File apk = new File(installer.getData().getPath());
			assertTrue(apk.getName().endsWith(".apk"));
			// The file is on disk now: the next prompt installs it at once.
			click(TestSupport.popup("hello"), "allenia_pop_downlaod_btn");
			assertNotNull(installer());
			// A download broken off halfway goes on from its temp file.
			byte[] whole = Files.readAllBytes(apk.toPath());
			Files.write(Paths.get(apk + ".temp"), Arrays.copyOf(whole, whole.length / 2));
			apk.delete();
			click(TestSupport.popup("hello"), "allenia_pop_downlaod_btn");
			assertTrue(TestSupport.await(() -> apk.exists()));
			// The resumed file must match the whole original byte for byte.
			assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
			// Other apps may read the installer, not change it.
			assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void sdkbDownloadsInTheBackgroundAndTheTipFollows() throws Exception {
		Activity popup = TestSupport.openPopup(2, "hello");
		click(popup, "allenia_sdkb_search_result_tip");
		assertTrue(TestSupport.tagged(popup, "allenia_sdkb_download").isShown());
		// While held is set, the download stays open, so the next popup still shows progress. The
		// confirm click closes this popup at once.
		DictServer.held = true;
		click(popup, "allenia_sdkb_download_bottom_btn2");
		assertTrue(popup.isFinishing());
		Activity second = TestSupport.popup("hello");
		assertTrue(TestSupport.shownTexts(second).contains("词典(已下载："));
		assertNotNull(notification());
		DictServer.held = false;
		// Once the download finishes, the tip changes to its install state. Clicking it starts the
		// installer, which the clearing call just before makes sure of.
		assertTrue(TestSupport.await(() -> TestSupport.shownTexts(second).contains("词典(点击安装)")));
		installer();
		click(second, "allenia_sdkb_search_result_tip");
		assertNotNull(installer());
	}

	@Test
	public void sdkeNotificationBroadcastReachesTheReceiverWhichInstalls() throws Exception {
		Activity popup = TestSupport.openPopup(5, "hello");
		click(popup, "allenia_sdke_download_btn2");
		assertEquals("后台下载开启，完成后自动通知", ShadowToast.getTextOfLatestToast());
		// The notification's contentIntent is awaited because it may be filled in after the
		// notification is first posted.
		assertTrue(TestSupport.await(() -> notification() != null && notification().contentIntent != null));
		installer();
		// Sending the intent reaches the receiver, which cancels the notification and starts the
		// installer.
		notification().contentIntent.send();
		TestSupport.settle();
		assertNull(notification());
		assertNotNull(installer());
		Activity again = TestSupport.popup("hello");
		// The file is already on disk, so a later style 5 popup offers 安装 instead of a download.
		assertEquals("安装", ((android.widget.TextView) TestSupport.tagged(again, "allenia_sdke_download_btn2")).getText());
	}

	@Test
	public void failedDownloadResetsTheTip() throws Exception {
		// With the server stopped, the download fails.
		DictServer.stop();
		Activity popup = TestSupport.openPopup(2, "hello");
		click(popup, "allenia_sdkb_search_result_tip");
		click(popup, "allenia_sdkb_download_bottom_btn2");
		Activity second = TestSupport.popup("hello");
		assertTrue(TestSupport.shownTexts(second).contains("词典(已下载："));
		assertTrue(TestSupport.await(() -> "下载失败,请重新下载".equals(ShadowToast.getTextOfLatestToast())));
		// After the failure the tip is back in its first state: the text ends with the share and
		// dictionary labels, with no progress text.
		assertTrue(TestSupport.shownTexts(second).endsWith("分享\n词典\n"));
	}

	@Test
	public void noNetworkShowsAToast() throws Exception {
		Activity popup = TestSupport.openPopup(1, "hello");
		// With no active network, the download button only toasts.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(popup, "allenia_pop_downlaod_btn");
		assertEquals("无有效网络,请检查您的网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineLookupShowsTheServersEntriesAndPlaysTheirAudio() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity popup = TestSupport.openPopup(7, "world");
		assertTrue(TestSupport.await(() -> TestSupport.shownTexts(popup).contains("n. 世界；地球")));
		click(popup, "allenia_sdkb_search_result_content_sound");
		assertTrue(TestSupport.await(() -> AudioPlayer.isPlaying()));
		// The audio is requested by sound code; the value of t is not checked here.
		assertTrue(DictServer.requests.toString().contains("/776f726c64.mp3?t="));
		Activity missing = TestSupport.openPopup(7, "zzz");
		assertTrue(TestSupport.await(() -> TestSupport.shownTexts(missing).contains("未找到")));
	}

	@Test
	public void downloadUrlIsSignedAsTheServerChecks() throws Exception {
		AlleniaManager manager = TestSupport.freshManager(app, 5);
		String url = manager.getDownLoadApkUrl(app);
		// The URL as given gets 200 from DictServer. With its token replaced by 0 it gets 404, so
		// the server checks the token.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		String forged = url.replaceAll("token=\\w+", "token=0");
		assertEquals(404, ((HttpURLConnection) new URL(forged).openConnection()).getResponseCode());
	}
}
