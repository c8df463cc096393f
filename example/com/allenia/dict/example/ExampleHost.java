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

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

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
 * Run: mvn -q test -Dtest=ExampleHost -Dstyle=5 -Dword=hello -Dapp=missing
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

	/** The host's own activity, as an app would write it. */
	public static class HostActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			AlleniaManager.layoutStyle = Integer.parseInt(System.getProperty("style", "5"));
			AlleniaManager manager = AlleniaManager.getInstance(this, "example-secret", "example-id");
			manager.searchWord(this, System.getProperty("word", "hello"));
		}
	}

	@Test
	public void run() throws Exception {
		if ("present".equals(System.getProperty("app"))) {
			DictApp.install(true);
		}
		DictServer.start("example-secret");
		Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		Intent started = Shadows.shadowOf(host).getNextStartedActivity();
		if (started == null) {
			System.out.println("The SDK started no popup.");
			return;
		}
		Activity popup = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		// Let the popup's background tasks report back.
		for (int i = 0; i < 300; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		View window = popup.getWindow().getDecorView();
		System.out.println("Popup " + popup.getClass().getSimpleName() + " shows:");
		printTexts(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/example-style" + AlleniaManager.layoutStyle + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		DictServer.stop();
	}

	private static void printTexts(View view) {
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
