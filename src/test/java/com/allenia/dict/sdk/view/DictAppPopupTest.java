/*
 * Runs the popup activities with DictApp registered, before every test, as the provider behind
 * both cn.dict.android.pro authorities. It checks that each popup style sends its jobs to the app
 * and shows the answers: searches, related words, sound, adding to the word book, details, more
 * dictionaries and splitting. Every open and click is followed by TestSupport.settle before
 * anything is checked. DictApp.asked records what the app was asked to open or play, which is how
 * jobs with no visible result are verified. Broken JSON answers and an app that first needs
 * init_app are covered too.
 */
package com.allenia.dict.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allenia.dict.sdk.TestSupport;
import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.AlleniaSplitResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DictApp;

/** The popups with the dictionary app present: every job that goes through its providers. */
@RunWith(RobolectricTestRunner.class)
public class DictAppPopupTest {

	/**
	 * These are the styles whose popup has the allenia_sdkb_ result panel, rather than the
	 * allenia_pop_ list used by style 1.
	 */
	private static final int[] SDK_STYLES = { 2, 4, 5, 6, 7 };

	@Before
	public void installApp() {
		// Each test starts with the app installed, initialised and not activated. install also
		// empties DictApp.asked and forgets the day of the last free sound.
		DictApp.install(true);
	}

	private static Activity open(int style, String word) throws Exception {
		Activity popup = TestSupport.openPopup(style, word);
		TestSupport.settle();
		return popup;
	}

	private static View row(Activity popup, int position) {
		ListView list = (ListView) TestSupport.tagged(popup, "allenia_pop_result_listview");
		// The row is built straight from the adapter with no recycled view, so it exists whether
		// or not the list has laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(View view) throws Exception {
		view.performClick();
		TestSupport.settle();
	}

	@Test
	public void popListsEntriesWithRelatedWordsAndRecommendCount() throws Exception {
		AlleniaManager manager = TestSupport.freshManager(RuntimeEnvironment.getApplication(), 1);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric records the started intent instead of launching it. That intent is then used
		// to build AlleniaPopActivity by hand.
		manager.searchWord(host, "hello", "hi\nworld", true);
		Activity popup = Robolectric.buildActivity(AlleniaPopActivity.class,
				Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		String texts = TestSupport.shownTexts(popup);
		assertTrue(texts, texts.contains("int. 你好；喂") && texts.contains("(1)"));
		// The second row shows the recommendation, which names hi, the first of the related words
		// passed to searchWord.
		assertTrue(TestSupport.texts(row(popup, 1)).contains("推荐词典：hi"));
		// Each related word has a view tagged with the word itself. Clicking world shows world's
		// entry in the same popup.
		click(row(popup, 0).findViewWithTag("world"));
		assertTrue(TestSupport.shownTexts(popup).contains("n. 世界；地球"));
	}

	@Test
	public void popSearchesTheTypedWordAndClearsTheInput() throws Exception {
		Activity popup = open(1, "hello");
		EditText input = (EditText) TestSupport.tagged(popup, "allenia_pop_result_input_view_edittext");
		input.setText("world");
		// The search shows the typed word's entry in place of hello. The delete button then only
		// empties the input.
		click(TestSupport.tagged(popup, "allenia_pop_result_input_view_search_btn"));
		assertTrue(TestSupport.shownTexts(popup).contains("n. 世界；地球"));
		click(TestSupport.tagged(popup, "allenia_pop_result_input_view_delete_btn"));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void popPronouncesAddsWordsOpensDetailAndMoreDictionaries() throws Exception {
		Activity popup = open(1, "hello");
		View row = row(popup, 0);
		click(row.findViewWithTag("allenia_pop_result_item_sound"));
		// Without activation, DictApp gives one sound path per day. The first click plays that
		// path; the second click gets "0", which the popup shows as the not-activated toast.
		assertTrue(DictApp.asked.contains("play_sound:/sdcard/dict/sound/68656c6c6f.mp3"));
		click(row.findViewWithTag("allenia_pop_result_item_sound"));
		assertEquals("该词典未激活,每天只能发音一次", ShadowToast.getTextOfLatestToast());
		AlleniaImageView scb = (AlleniaImageView) row.findViewWithTag("allenia_pop_result_item_scb");
		click(scb);
		// add_scb answers "0" until activate() is called, so the first add only toasts. After
		// activation the item records the word as added.
		assertEquals("该词典未激活,不能添加到生词本", ShadowToast.getTextOfLatestToast());
		DictApp.activate();
		click(scb);
		assertTrue(scb.searchItem.isScbAdded());
		click(row.findViewWithTag("allenia_pop_result_item_def"));
		click(TestSupport.tagged(popup, "allenia_pop_result_bottom_content"));
		// The definition sends look_detail and the bottom bar sends more_dictionary in the
		// foreground; both show up in DictApp.asked.
		assertTrue(DictApp.asked.toString(), DictApp.asked.contains("look_detail:hello")
				&& DictApp.asked.contains("more_dictionary:hello"));
	}

	@Test
	public void unknownWordShowsNotFound() throws Exception {
		Activity popup = open(1, "zzz");
		// DictApp returns an empty search_result for zzz. Style 1 then shows its tip view, and
		// style 5 shows the text 未找到.
		assertTrue(TestSupport.tagged(popup, "allenia_pop_result_tip").isShown());
		assertTrue(TestSupport.shownTexts(open(5, "zzz")).contains("未找到"));
	}

	/** The app answering a lookup with broken JSON. */
	public static class BrokenApp extends ContentProvider {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The answer goes back encoded as the last path segment of the inserted Uri, the same
			// way DictApp answers, but it breaks off inside the first object.
			return Uri.withAppendedPath(uri, Uri.encode("{\"search_result\":[{\"key\""));
		}
		@Override
		public boolean onCreate() { return true; }
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void malformedAnswerShowsNotFound() throws Exception {
		// BrokenApp is registered on the search authority, so searches get the cut-off JSON.
		Robolectric.setupContentProvider(BrokenApp.class, "cn.dict.android.pro.contentprovider_searchword");
		Activity popup = open(1, "hello");
		// The parse failure must not close the popup. It must end in the not-found tip.
		assertFalse(popup.isFinishing());
		assertTrue(TestSupport.tagged(popup, "allenia_pop_result_tip").isShown());
	}

	@Test
	public void firstUseInitialisesTheAppThenSearchesAgain() throws Exception {
		for (int style : new int[] { 1, 2, 4, 5, 6, 7 }) {
			// With install(false), search_word answers request_need_open_telleto_app_tip until
			// init_app arrives. Each style must therefore send init_app and search again by itself
			// before the entry can show.
			DictApp.install(false);
			String texts = TestSupport.shownTexts(open(style, "hello"));
			assertTrue(style + texts, texts.contains("int. 你好；喂"));
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp") // room for the whole panel
	public void sdkPopupsShowRowsAndReachTheApp() throws Exception {
		for (int style : SDK_STYLES) {
			// Installing again at the top of each pass resets DictApp's free-sound day and
			// DictApp.asked, so every style gets its one free sound and a clean record.
			DictApp.install(true);
			Activity popup = open(style, "hello");
			String texts = TestSupport.shownTexts(popup);
			assertTrue(style + texts, texts.contains("int. 你好；喂") && texts.contains("(1)")
					&& texts.contains("推荐词典：hi"));
			// The recommendation below the entries is shown whole.
			View recommend = TestSupport.tagged(popup, "allenia_sdkb_search_result_recommend");
			int shown = recommend.getHeight();
			// The recommendation is measured at its own width with unbounded height. The height it
			// actually got must be at least that, which means no line is cut off.
			recommend.measure(View.MeasureSpec.makeMeasureSpec(recommend.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			assertTrue(style + " " + shown, shown >= recommend.getMeasuredHeight());
			click(TestSupport.tagged(popup, "allenia_sdkb_search_result_content_sound"));
			click(TestSupport.tagged(popup, "allenia_sdkb_search_result_content_scb"));
			// The app is not activated here, so adding to the word book only toasts. The sound
			// click still plays, because this is the first sound of the day.
			assertEquals("该词典未激活,不能添加到生词本", ShadowToast.getTextOfLatestToast());
			click(TestSupport.tagged(popup, "allenia_sdkb_search_result_content_item"));
			click(TestSupport.tagged(popup, "allenia_sdkb_search_result_title_text"));
			assertTrue(style + DictApp.asked.toString(), DictApp.asked.contains("look_detail:hello")
					&& DictApp.asked.contains("more_dictionary:hello")
					&& DictApp.asked.contains("play_sound:/sdcard/dict/sound/68656c6c6f.mp3"));
		}
	}

	@Test
	public void splitAsksTheAppWhenNoLocalDictionaryIsLoaded() throws Exception {
		AlleniaManager manager = TestSupport.freshManager(RuntimeEnvironment.getApplication(), 5);
		// The app is present but no local dictionary is loaded, so split type 2 goes to the
		// split_word provider. DictApp picks the longest listed word covering offset 3, which
		// gives 中国人 at 2 to 5 with 中国 as related.
		assertTrue(AlleniaManager.alleniaDictionaryInstall(RuntimeEnvironment.getApplication()));
		AlleniaSplitResult r = manager.splitWord(RuntimeEnvironment.getApplication(), "他是中国人", 3, 2, null);
		assertEquals("中国人", r.key);
		assertEquals(2, r.start);
		assertEquals(5, r.end);
		assertEquals("中国", r.relatedKeys);
	}
}
