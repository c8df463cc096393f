/*
 * Test helpers that reset the SDK's static singletons, drive its popups through Robolectric and
 * read back what a popup shows. freshManager clears each instance field by reflection before
 * calling getInstance, so every test starts like a new process. openPopup combines that reset with
 * popup, which builds whatever activity the SDK started from a throwaway host. await, settle and
 * the text helpers then pump the main looper and walk the window's views.
 */
package com.allenia.dict.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.AudioPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Test helpers: the SDK keeps singletons in statics, which outlive one test's Application in a
 * Robolectric sandbox, so each test starts the SDK afresh as a new host process would.
 */
public class TestSupport {

	/**
	 * Sets the named static field to null; it throws if the class or the field does not exist.
	 */
	public static void clearStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A new process: no manager, no config store, no downloader, no loaded dictionaries, no player. */
	public static AlleniaManager freshManager(Application app, int layoutStyle) throws Exception {
		// The dictionaries and audio are closed first, while the old instances still exist, and
		// only then are the references dropped.
		AlleniaManager.closeCiku();
		AudioPlayer.stop();
		// Each listed class in the tool package must have a static field named instance, or
		// clearStatic throws.
		for (String c : new String[] { "AlleniaManager", "ConfigStore", "Downloader", "LocalDictManager",
				"SplitDictLoader", "AlleniaDict", "AllBinReader", "ExpiringCache" }) {
			clearStatic("com.allenia.dict.sdk.tool." + c, "instance");
		}
		// Set before the manager is created, as the host activity does.
		AlleniaManager.layoutStyle = layoutStyle;
		return AlleniaManager.getInstance(app, "secret", "sdk1");
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		// 800 rounds allow 40 s of looper time and at least 8 s of real time.
		return await(condition, 800);
	}

	private static boolean await(Callable<Boolean> condition, int rounds) throws Exception {
		// Each round advances the main looper by 50 ms, then checks the condition, then sleeps 10
		// ms for background threads; false comes back only after the last round.
		for (int i = 0; i < rounds; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** A host activity asks a fresh SDK for the popup of this style; returns the created popup. */
	public static Activity openPopup(int style, String word) throws Exception {
		freshManager(RuntimeEnvironment.getApplication(), style);
		return popup(word);
	}

	/** The same host process asks its SDK for another popup. */
	public static Activity popup(String word) throws Exception {
		AlleniaManager manager = AlleniaManager.getInstance(RuntimeEnvironment.getApplication(), "secret", "sdk1");
		// A new host activity on every call, so the next started intent belongs to this search
		// alone.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		manager.searchWord(host, word);
		Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
		// Null when searchWord started nothing.
		if (intent == null) {
			return null;
		}
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Lets the popup's requests and delayed messages run for a while. */
	public static void settle() throws Exception {
		// The condition never holds, so this always runs all 60 rounds, which is 3 s of looper
		// time.
		await(() -> false, 60);
	}

	/** The texts a person sees in the activity's window, one a line. */
	public static String shownTexts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collectTexts(view, sb);
		return sb.toString();
	}

	private static void collectTexts(View view, StringBuilder sb) {
		// Checks only this view's own flag. Recursion stops at any view that is not visible, so
		// anything under a hidden or gone parent is skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Whether the popup's wait view is up (a request is running). */
	public static boolean waiting(Activity popup) {
		// Covers the wait views of both layout families, pop and sdkb, so one helper serves every
		// popup.
		for (String tag : new String[] { "allenia_pop_requestwait", "allenia_sdkb_search_requestwait" }) {
			View wait = tagged(popup, tag);
			// isShown requires the view and all of its ancestors to be visible.
			if (wait != null && wait.isShown()) {
				return true;
			}
		}
		return false;
	}

	public static View tagged(Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}
}
