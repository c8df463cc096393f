/*
 * Drives word splitting and the bundled offline lookups through AlleniaManager, AlleniaDict and
 * AllBinReader under Robolectric, with each test starting from TestSupport.freshManager. The split
 * tests check the chosen window's key, start, end and related keys against three sources: the
 * built-in split dictionary, a .dgz file named by the caller, and the installed local dictionary.
 * The lookup tests read the bundled entries, ids and counts, and check how a counts file in the
 * ciku directory is checked before it is used.
 */
package com.allenia.dict.sdk.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.allenia.dict.sdk.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LocalData;

/** Splitting and the bundled offline data, through the public tool calls. */
@RunWith(RobolectricTestRunner.class)
public class BundledDictTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** splitWord type 1 loads its dictionary in the background: asks until the split comes. */
	private AlleniaSplitResult split(AlleniaManager manager, String text, int offset, String path) throws Exception {
		// A one-element array lets the lambda keep the last result, since a lambda may only
		// capture effectively final locals. The condition key.length() > 1 treats a one-character
		// key as the answer given before the dictionary is ready, so the call is repeated until a
		// real word comes back.
		AlleniaSplitResult[] r = new AlleniaSplitResult[1];
		TestSupport.await(() -> (r[0] = manager.splitWord(app, text, offset, 1, path)).key.length() > 1);
		return r[0];
	}

	@Test
	public void splitTakesTheBestWindowFromTheSplitDictionary() throws Exception {
		// Offset 3 falls on 国. Of the words covering it, 中国人 is chosen with start 2 and end 5 (end
		// exclusive), and the shorter 中国 becomes the related key.
		AlleniaSplitResult r = split(TestSupport.freshManager(app, 5), "他是中国人", 3, null);
		assertEquals("中国人", r.key);
		assertEquals(2, r.start);
		assertEquals(5, r.end);
		assertEquals("中国", r.relatedKeys);
		// This call is made directly rather than through split, because a one-character answer is
		// the expected result here. At offset 0 nothing longer than 他 is found, so the key is that
		// character with end 1.
		AlleniaSplitResult unknown = TestSupport.freshManager(app, 5).splitWord(app, "他是中国人", 0, 1, null);
		assertEquals("他", unknown.key);
		assertEquals(1, unknown.end);
	}

	@Test
	public void splitReadsTheHostsDictionaryFile() throws Exception {
		File dir = Files.createTempDirectory("split").toFile();
		File dgz = new File(dir, "mine.dgz");
		// Both 世界 and 世 cover offset 1 of 新世界. 世界 is taken as the key and 世 is left as the related
		// key.
		Files.write(dgz.toPath(), LocalData.dgz(java.util.List.of("世界\t200", "世\t10")));
		AlleniaSplitResult r = split(TestSupport.freshManager(app, 5), "新世界", 1, dgz.getPath());
		assertEquals("世界", r.key);
		assertEquals("世", r.relatedKeys);
	}

	@Test
	public void bundledDictionariesAndCountsAreReadAndReleased() throws Exception {
		TestSupport.freshManager(app, 5);
		AlleniaDict dict = AlleniaDict.getInstance(app);
		dict.preload(true);
		assertEquals("hello\thəˈləʊ\t68656c6c6f\t0\tint. 你好；喂", dict.lookup("hello"));
		// The inflected form hellos gives exactly the entry for hello.
		assertEquals("hello\thəˈləʊ\t68656c6c6f\t0\tint. 你好；喂", dict.lookup("hellos"));
		assertTrue(dict.lookup("中国").endsWith("\tChina"));
		assertEquals(2, dict.lookupId("中国"));
		assertEquals(-1, dict.lookupId("zzz"));
		AllBinReader counts = AllBinReader.getInstance(app);
		// Counts come in the background, so the first count is awaited; once they are loaded, a
		// word with no count gives 0.
		assertTrue(TestSupport.await(() -> counts.lookup("hello") == 1));
		assertEquals(1, counts.lookup("中国"));
		assertEquals(0, counts.lookup("zzz"));
		// closeCiku releases the loaded dictionary, so the next lookup gives null. A later lookup
		// loads it again, which is why that line is awaited.
		AlleniaManager.closeCiku();
		assertEquals(null, dict.lookup("hello"));
		assertTrue(TestSupport.await(() -> dict.lookup("hello") != null));
	}

	@Test
	public void wronglySignedCountsFileIsRefusedAndDeleted() throws Exception {
		TestSupport.freshManager(app, 5);
		AlleniaDict.getInstance(app).preload(true);
		// A counts file built with INSTALLED_SALT is written beside the bundled data. The lookup
		// that reads it ends with the file deleted, and counts then come back as 1 again.
		File bin = new File(DataManager.getCikuDir(app) + "allenia_sdk_all.bin");
		Files.write(bin.toPath(), LocalData.allBin(LocalData.INSTALLED_SALT));
		AllBinReader counts = AllBinReader.getInstance(app);
		counts.lookup("hello");
		assertTrue(TestSupport.await(() -> !bin.exists()));
		assertTrue(TestSupport.await(() -> counts.lookup("hello") == 1));
	}

	@Test
	public void splitWithTheInstalledLocalDictionary() throws Exception {
		String dir = DataManager.getCikuDir(app);
		Files.write(new File(dir, "allenia_sdk_ec.dgz").toPath(), LocalData.dgz(LocalData.ecLines()));
		Files.write(new File(dir, "allenia_sdk_ce.dgz").toPath(), LocalData.dgz(LocalData.ceLines()));
		Files.write(new File(dir, "allenia_sdk_all.bin").toPath(), LocalData.allBin(LocalData.INSTALLED_SALT));
		AlleniaManager manager = TestSupport.freshManager(app, 5);
		// All three installed files are present, so installAll returns 0 and splitWord type 2
		// answers at once from the local dictionary, with no awaiting. After closeCiku the same
		// call no longer finds 中国人.
		assertEquals(0, LocalDictManager.getInstance(dir).installAll());
		AlleniaSplitResult r = manager.splitWord(app, "他是中国人", 3, 2, null);
		assertEquals("中国人", r.key);
		assertEquals("中国", r.relatedKeys);
		AlleniaManager.closeCiku();
		assertFalse(manager.splitWord(app, "他是中国人", 3, 2, null).key.equals("中国人"));
	}
}
