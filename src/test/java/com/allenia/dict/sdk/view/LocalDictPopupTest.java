/*
 * Serves lookups from the SDK's own local dictionary, since DictApp is never installed in these
 * tests. The archive is fetched from DictServer, unpacked into the ciku directory, and then read
 * by every later popup. downloadAndInstall runs the download and install through the popup buttons
 * of the chosen style, and lookup opens one more popup and reads its text. plantArchive writes
 * archives straight to the download path, so the install refusal can be checked without the
 * server. DictServer runs around each test.
 */
package com.allenia.dict.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.allenia.dict.sdk.TestSupport;
import com.allenia.dict.sdk.tool.AudioPlayer;
import com.allenia.dict.sdk.tool.DataBusiness;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.TaskResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.DictServer;
import standin.LocalData;

/** Styles 3, 4 and 6 with the dictionary app missing: the local dictionary's download, install and lookups. */
@RunWith(RobolectricTestRunner.class)
public class LocalDictPopupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		DictServer.start("secret");
		// Robolectric's MediaPlayer needs media info for a source before it will prepare it. A
		// 60000 ms length with no preparation delay lets AudioPlayer reach the playing state.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopServer() {
		DictServer.stop();
	}

	private static void click(Activity popup, String tag) throws Exception {
		TestSupport.tagged(popup, tag).performClick();
		TestSupport.settle();
	}

	/** Downloads the archive through the popup of this style, then installs it from the next popup. */
	private static Activity downloadAndInstall(int style, String word) throws Exception {
		Activity popup = TestSupport.openPopup(style, word);
		// While held is set, the download is still running when the next popup opens, so its
		// progress text can be checked. Clearing it lets the download finish.
		DictServer.held = true;
		// Style 4 first opens the download panel from its tip and then confirms there. Style 6 has
		// the download button directly in its dialog.
		if (style == 4) {
			click(popup, "allenia_sdkb_search_result_tip");
			click(popup, "allenia_sdkb_download_bottom_btn2");
		} else {
			click(popup, "allenia_sdke_download_btn2");
		}
		Activity second = TestSupport.popup(word);
		if (style == 4) {
			// The tip follows the download and ends on "load".
			assertTrue(TestSupport.shownTexts(second).contains("词库(已下载："));
			DictServer.held = false;
			assertTrue(TestSupport.await(() -> TestSupport.shownTexts(second).contains("词库(点击加载)")));
			// Clicking the tip in its load state installs the archive. The test then waits until
			// the popup stops waiting before returning it.
			click(second, "allenia_sdkb_search_result_tip");
			TestSupport.await(() -> !TestSupport.waiting(second));
			return second;
		}
		// The dialog style closes while the download runs, then offers to install it.
		assertEquals("词库已在后台下载，稍候即可使用", ShadowToast.getTextOfLatestToast());
		DictServer.held = false;
		// The finished archive is allenia_sdk_ciku in the default data dir, the same path that
		// plantArchive writes to.
		File archive = new File(DataManager.getDefaultDataDir(RuntimeEnvironment.getApplication()) + "allenia_sdk_ciku");
		assertTrue(TestSupport.await(() -> archive.exists()));
		Activity third = TestSupport.popup(word);
		assertTrue(TestSupport.shownTexts(third).contains("安装"));
		// The same button now offers 安装 and installs the downloaded archive.
		click(third, "allenia_sdke_download_btn2");
		TestSupport.await(() -> !TestSupport.waiting(third));
		return third;
	}

	/**
	 * Opens a fresh popup for the word and returns all of its shown text once it has stopped
	 * waiting.
	 */
	private static String lookup(String word) throws Exception {
		Activity popup = TestSupport.popup(word);
		TestSupport.await(() -> !TestSupport.waiting(popup));
		return TestSupport.shownTexts(popup);
	}

	@Test
	public void sdkDInstallsTheArchiveAndLooksWordsUpLocally() throws Exception {
		Activity popup = downloadAndInstall(4, "hello");
		String texts = TestSupport.shownTexts(popup);
		assertTrue(texts, texts.contains("int. 你好；喂") && texts.contains("(1)"));
		click(popup, "allenia_sdkb_search_result_content_sound");
		assertTrue(TestSupport.await(() -> AudioPlayer.isPlaying()));
		// The audio is fetched from DictServer by the entry's sound code, with t=0.
		assertTrue(DictServer.requests.toString().contains("/68656c6c6f.mp3?t=0"));
		// Later popups find the installed files.
		assertTrue(lookup("你好").contains("hello; how do you do"));
		assertTrue(lookup("HELLO").contains("int. 你好；喂"));
		assertTrue(lookup("worlds").contains("n. 世界；地球"));
		assertTrue(lookup("WORLDS").contains("n. 世界；地球"));
		Activity last = TestSupport.popup("hello");
		TestSupport.await(() -> !TestSupport.waiting(last));
		click(last, "allenia_sdkb_search_result_title_text");
		// With no app installed, the title click offers to download the app instead of opening
		// more dictionaries.
		assertTrue(TestSupport.shownTexts(last).contains("参考更多好词典，请下载安装海词（约16M）"));
	}

	@Test
	public void sdkFInstallsTheArchiveAndOffersTheAppFromARow() throws Exception {
		Activity popup = downloadAndInstall(6, "world");
		assertTrue(TestSupport.shownTexts(popup).contains("n. 世界；地球"));
		assertTrue(lookup("中国").contains("China"));
		Activity last = TestSupport.popup("world");
		TestSupport.await(() -> !TestSupport.waiting(last));
		// In style 6, tapping the entry shows the allenia_sdke_download panel.
		click(last, "allenia_sdkb_search_result_content_item");
		assertTrue(TestSupport.tagged(last, "allenia_sdke_download").isShown());
	}

	@Test
	public void localPopupShowsTheInstalledEntryAndPronouncesIt() throws Exception {
		downloadAndInstall(4, "hello");
		// Style 3 reads the dictionary that the style 4 run installed, with no download of its
		// own.
		Activity popup = TestSupport.openPopup(3, "world");
		TestSupport.await(() -> !TestSupport.waiting(popup));
		assertTrue(TestSupport.shownTexts(popup).contains("n. 世界；地球"));
		ListView list = (ListView) TestSupport.tagged(popup, "allenia_pop_result_listview");
		list.getAdapter().getView(0, null, list).findViewWithTag("allenia_pop_result_item_sound").performClick();
		assertTrue(TestSupport.await(() -> AudioPlayer.isPlaying()));
		// A word missing from the local dictionary offers the online lookup instead.
		assertTrue(lookup("zzz").contains("联网查询"));
	}

	/**
	 * Zips the two dgz files, plus a counts file built with salt when withAllBin is set, and
	 * writes the zip where a finished download lands.
	 */
	private void plantArchive(boolean withAllBin, String salt) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("allenia_sdk_ec.dgz"));
			zip.write(LocalData.dgz(LocalData.ecLines()));
			zip.putNextEntry(new ZipEntry("allenia_sdk_ce.dgz"));
			zip.write(LocalData.dgz(LocalData.ceLines()));
			if (withAllBin) {
				zip.putNextEntry(new ZipEntry("allenia_sdk_all.bin"));
				zip.write(LocalData.allBin(salt));
			}
		}
		Files.write(Paths.get(DataManager.getDefaultDataDir(app) + "allenia_sdk_ciku"), out.toByteArray());
	}

	@Test
	public void badArchivesInstallNothing() throws Exception {
		for (boolean withAllBin : new boolean[] { false, true }) {
			// The archive is refused in both cases, with no counts file and with one built with
			// BUNDLED_SALT. The load toast reports failure, and neither allenia_sdk_all.bin nor
			// the unpacked ec .dict is left behind.
			plantArchive(withAllBin, LocalData.BUNDLED_SALT);
			Activity popup = TestSupport.openPopup(4, "hello");
			TestSupport.await(() -> !TestSupport.waiting(popup));
			assertEquals("词库加载失败", ShadowToast.getTextOfLatestToast());
			assertFalse(new File(DataManager.getCikuDir(app) + "allenia_sdk_all.bin").exists());
			assertFalse(new File(DataManager.getCikuDir(app) + "allenia_sdk_ec.dict").exists());
			// The toast is reset so that the next pass checks a toast of its own.
			ShadowToast.reset();
		}
		// An update archive that breaks off leaves no dictionary, and the install says so.
		plantArchive(true, LocalData.INSTALLED_SALT);
		String archive = DataManager.getDefaultDataDir(app) + "allenia_sdk_ciku";
		TaskResult install = new TaskResult();
		// installDictionary is called directly here; args are the target ciku dir followed by the
		// archive path. With INSTALLED_SALT the whole archive installs and reports ok.
		install.args = new Object[] { DataManager.getCikuDir(app), archive };
		assertEquals("ok", DataBusiness.installDictionary(install).message);
		byte[] whole = Files.readAllBytes(Paths.get(archive));
		// Only the first half of the same archive's bytes is kept.
		Files.write(Paths.get(archive), Arrays.copyOf(whole, whole.length / 2));
		install = new TaskResult();
		install.args = new Object[] { DataManager.getCikuDir(app), archive };
		assertEquals("fail", DataBusiness.installDictionary(install).message);
	}
}
