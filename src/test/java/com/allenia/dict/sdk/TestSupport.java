package com.allenia.dict.sdk;

import android.app.Application;
import android.os.Looper;

import com.allenia.dict.sdk.tool.AlleniaManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/**
 * Test helpers: the SDK keeps singletons in statics, which outlive one test's Application in a
 * Robolectric sandbox, so each test starts the SDK afresh as a new host process would.
 */
public class TestSupport {

	public static void clearStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A new process: no manager, no config store, no downloader, no loaded dictionaries. */
	public static AlleniaManager freshManager(Application app, int layoutStyle) throws Exception {
		AlleniaManager.closeCiku();
		for (String c : new String[] { "AlleniaManager", "ConfigStore", "Downloader", "LocalDictManager",
				"SplitDictLoader", "AlleniaDict", "AllBinReader", "ExpiringCache" }) {
			clearStatic("com.allenia.dict.sdk.tool." + c, "instance");
		}
		AlleniaManager.layoutStyle = layoutStyle;
		return AlleniaManager.getInstance(app, "secret", "sdk1");
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
