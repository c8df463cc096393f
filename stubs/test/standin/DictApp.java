/*
 * Stand-in for the dictionary app cn.dict.android.pro (a host program that can't be had here):
 * its two content providers, answering what the SDK inserts from the stand-ins' word list, and
 * its package at version 5.3.0 in Robolectric's package manager. Activation is the app's licence:
 * it starts not activated, and only a test's own call to activate() changes that. What the app
 * would open or play is recorded in `asked`.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class DictApp extends ContentProvider {

	public static final String PACKAGE = "cn.dict.android.pro";

	/** What the app was asked to open or play, as "path:value". */
	public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	private static boolean activated = false;
	private static boolean initialized = false;
	private static String soundDay = null;

	/** Installs the app, not activated; initialised or still waiting for its first use. */
	public static void install(boolean alreadyInitialized) {
		activated = false;
		initialized = alreadyInitialized;
		soundDay = null;
		asked.clear();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionName = "5.3.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Robolectric.setupContentProvider(DictApp.class, PACKAGE + ".contentprovider_searchword");
		Robolectric.setupContentProvider(DictApp.class, PACKAGE + ".word_split_contentprovider");
	}

	/** The licence: only a test calls this. */
	public static void activate() {
		activated = true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			String answer = answer(uri.getLastPathSegment(), values);
			return answer == null ? null : Uri.withAppendedPath(uri, Uri.encode(answer));
		} catch (Exception e) {
			return null;
		}
	}

	private static String answer(String path, ContentValues values) throws Exception {
		String key = values.getAsString("search_key");
		switch (path) {
		case "search_word":
			if (!initialized) {
				return "request_need_open_telleto_app_tip";
			}
			JSONArray items = new JSONArray();
			Words.Entry e = Words.find(key);
			if (e != null) {
				boolean english = e.word.matches("\\p{ASCII}+");
				items.put(new JSONObject().put("uwid", String.valueOf(e.id)).put("key", e.word)
						.put("package_name", PACKAGE).put("scode", Words.soundName(e.word)).put("scode_flag", 1)
						.put("pron", e.phonetic).put("app_name", "雅言辞书").put("ciku", english ? "ec" : "ce")
						.put("def", new JSONArray().put(e.definition)).put("related_key", e.related)
						.put("authority", "1").put("add_scb", "0"));
			}
			return new JSONObject().put("search_recommend_net", 1).put("search_recommend_count", 0)
					.put("sdk_more_dict_tip", "参考词典").put("search_result", items).toString();
		case "init_app":
			initialized = true;
			return "succ";
		case "more_dictionary":
			if (!Boolean.TRUE.equals(values.getAsBoolean("is_background"))) {
				asked.add("more_dictionary:" + key);
				return "ok";
			}
			// The other dictionaries that know the word: entries naming it as their related word.
			JSONObject more = new JSONObject();
			int count = 0;
			for (Words.Entry other : Words.all()) {
				if (key.equals(other.related)) {
					count++;
					more.put("label", other.word).put("define", other.definition);
				}
			}
			return more.put("count", count).toString();
		case "search_sound":
			if (!activated) {
				String today = LocalDate.now().toString();
				if (today.equals(soundDay)) {
					return "0";
				}
				soundDay = today;
			}
			return "/sdcard/dict/sound/" + values.getAsString("search_scode") + ".mp3";
		case "play_sound":
			asked.add("play_sound:" + values.getAsString("sound_file_path"));
			return "ok";
		case "add_scb":
			return activated ? "1" : "0";
		case "look_detail":
			asked.add("look_detail:" + key);
			return "ok";
		case "split_word":
			return split(values.getAsString("split_content"), values.getAsInteger("split_offset"));
		default:
			return null;
		}
	}

	/** The longest listed word covering the offset, with the other covering words as related keys. */
	private static String split(String content, int offset) throws Exception {
		JSONObject best = null;
		StringBuilder related = new StringBuilder();
		for (Words.Entry e : Words.all()) {
			for (int start = content.indexOf(e.word); start >= 0; start = content.indexOf(e.word, start + 1)) {
				int end = start + e.word.length();
				if (start <= offset && offset < end) {
					if (best == null || e.word.length() > best.getString("key").length()) {
						if (best != null) {
							related.append(best.getString("key")).append('\n');
						}
						best = new JSONObject().put("key", e.word).put("start", start).put("end", end);
					} else {
						related.append(e.word).append('\n');
					}
				}
			}
		}
		return best == null ? null : best.put("relatedKeys", related.toString().trim()).toString();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
