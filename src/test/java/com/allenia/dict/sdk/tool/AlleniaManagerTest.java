/*
 * Robolectric tests of the manager and its helpers: credential checks, a device id that survives a
 * restart, word splitting around a position, the dictionary app's version check, and an ApiTask
 * that reports through its callback.
 */
package com.allenia.dict.sdk.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.concurrent.atomic.AtomicReference;

import com.allenia.dict.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AlleniaManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void getInstanceNeedsCredentialsAndKeepsDeviceId() throws Exception {
		// An empty secret or a null id gives no manager.
		assertNull(AlleniaManager.getInstance(app, "", "sdk1"));
		assertNull(AlleniaManager.getInstance(app, "secret", null));
		TestSupport.freshManager(app, 5);
		// The device id lives in shared preferences, which outlive the reset of statics, so the
		// second freshManager has to reuse it rather than make a new one.
		String id = app.getSharedPreferences("haci_sdk_configure", 0).getString("allenia_sdk_deviceId", null);
		assertEquals(32, id.length());
		TestSupport.freshManager(app, 5);
		assertEquals(id, app.getSharedPreferences("haci_sdk_configure", 0).getString("allenia_sdk_deviceId", null));
	}

	@Test
	public void splitWordTakesTheLetterRun() throws Exception {
		// The result covers indices 4 to 9 of say hello!, h through o with the end exclusive, so
		// the space and the ! are left out.
		AlleniaSplitResult r = TestSupport.freshManager(app, 5).splitWord(app, "say hello!", 5, 1, null);
		assertEquals("hello", r.key);
		assertEquals(4, r.start);
		assertEquals(9, r.end);
	}

	@Test
	public void dictionaryAppVersionIsComparedNumberByNumber() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "cn.dict.android.pro";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.versionName = "5.10.0";
		Shadows.shadowOf(app.getPackageManager()).installPackage(info);
		assertTrue(AlleniaManager.alleniaDictionaryInstall(app));
		info.versionName = null;
		// Installing again replaces the same package, so the two checks differ only in the version
		// name; a null version name counts as not installed.
		Shadows.shadowOf(app.getPackageManager()).installPackage(info);
		assertFalse(AlleniaManager.alleniaDictionaryInstall(app));
	}

	@Test
	public void apiTaskReportsToItsCallback() throws Exception {
		final AtomicReference<TaskResult> got = new AtomicReference<TaskResult>();
		// Searching a dictionary path that does not exist still reports success to the callback.
		new ApiTask(ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY, new Object[] { app, "hello", "/nowhere" }, new TaskCallback() {
			public void onSuccess(int type, TaskResult r) { got.set(r); }
			public void onFailure(int type, TaskResult r) { got.set(r); }
		}).execute("");
		// await pumps the main looper until either callback has stored a result, and gives false
		// after 800 rounds.
		assertTrue(TestSupport.await(() -> got.get() != null));
		assertTrue(got.get().success);
	}
}
