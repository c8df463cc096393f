/*
 * Drives the SDK the way a host app would, inside a Robolectric test. A host activity reads the
 * popup style from a system property and creates the manager. run() starts the local server, and
 * optionally the dictionary app, then asks for a lookup. lookUp builds the popup activity from the
 * intent the SDK started and lets its requests run. The static layoutStyle is shared state: run()
 * switches it to 4 for the optional install pass and then restores it. The popup's visible texts
 * go to standard output, and a PNG of its window is written under target/.
 */
package com.allenia.dict.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.DictApp;
import standin.DictServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example host app: it sets the popup style, asks the SDK to look a word up, then prints
 * what the popup shows and saves a picture of its window under target/.
 * Run: mvn -q test -Dtest=ExampleHost -Dstyle=5 -Dword=hello -Dapp=missing [-Dinstall=true]
 * With install=true a person first downloads and installs the local dictionary in a style-4 popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

	/** The host's own activity, as an app would write it. */
	public static class HostActivity extends Activity {
		/**
		 * Set in onCreate, so it exists once setup() has run the lifecycle; lookUp reads it
		 * through the activity.
		 */
		AlleniaManager manager;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A property that is not an integer makes parseInt throw here, so the activity is
			// never created.
			AlleniaManager.layoutStyle = Integer.parseInt(System.getProperty("style", "5"));
			manager = AlleniaManager.getInstance(this, "example-secret", "example-id");
		}
	}

	@Test
	public void run() throws Exception {
		// Only the exact value present installs the dictionary app; any other value, or none,
		// leaves it absent.
		if ("present".equals(System.getProperty("app"))) {
			DictApp.install(true);
		}
		DictServer.start("example-secret");
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		String word = System.getProperty("word", "hello");
		// Kept so the picture is named after the requested style, even though the install pass
		// overwrites layoutStyle.
		int style = AlleniaManager.layoutStyle;
		if ("true".equals(System.getProperty("install"))) {
			AlleniaManager.layoutStyle = 4;
			// The tip and the download button are looked up by their tags in the style-4 popup;
			// findViewWithTag gives null if that popup has no such view.
			Activity popup = lookUp(host, word);
			popup.getWindow().getDecorView().findViewWithTag("allenia_sdkb_search_result_tip").performClick();
			popup.getWindow().getDecorView().findViewWithTag("allenia_sdkb_download_bottom_btn2").performClick();
			File archive = new File(DataManager.getDefaultDataDir(host) + "allenia_sdk_ciku");
			// No limit on the rounds. Each waitFor(10) advances the main looper by 500 ms of
			// looper time and sleeps 100 ms of real time.
			while (!archive.exists()) {
				waitFor(10);
			}
			// A second style-4 lookup after the install; its popup is not used, and the lookup
			// below runs in the restored style.
			lookUp(host, word);
			AlleniaManager.layoutStyle = style;
		}
		Activity popup = lookUp(host, word);
		// Null when the SDK started no activity for this lookup.
		if (popup == null) {
			System.out.println("The SDK started no popup.");
			return;
		}
		View window = popup.getWindow().getDecorView();
		System.out.println("Popup " + popup.getClass().getSimpleName() + " shows:");
		printTexts(window);
		// createBitmap throws for a zero width or height, so this needs a decor view that setup()
		// and the waits have laid out. Native graphics mode lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory, for example
		// target/example-style5.png for the default style; the target directory must already
		// exist.
		File png = new File("target/example-style" + style + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		DictServer.stop();
	}

	/** Asks the SDK to look the word up and lets the popup it started finish its requests. */
	private static Activity lookUp(HostActivity host, String word) throws Exception {
		// Under Robolectric, searchWord only records the activity start. The popup is then built
		// by hand from the recorded intent so that its lifecycle runs.
		host.manager.searchWord(host, word);
		Intent started = Shadows.shadowOf(host).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		// The class name is taken from the intent, so whichever popup activity the style chose is
		// created, and it receives that intent.
		Activity popup = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		// 60 rounds give the popup's requests 3 s of looper time and 0.6 s of real time for
		// background threads.
		waitFor(60);
		return popup;
	}

	/**
	 * Each round advances the main looper by 50 ms of looper time, then sleeps 10 ms so that other
	 * threads can post their results for the next round.
	 */
	private static void waitFor(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	private static void printTexts(View view) {
		// isShown also checks every ancestor, so a hidden subtree is skipped entirely.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
