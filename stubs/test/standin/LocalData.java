/*
 * Builds the local dictionary data of the LocalDict stand-in's format from the stand-ins' word
 * list: the .dgz files (gzip of UTF-8 text, one record per line, id = line number), the signed
 * all.bin, and the archive the HTTP stand-in serves. Not part of the SDK.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalData {

	/** The salt LocalDictManager checks an installed all.bin with. */
	public static final String INSTALLED_SALT = "dIct.CnsEcRet";
	/** The salt AllBinReader checks the bundled all.bin with. */
	public static final String BUNDLED_SALT = "ALLBIN_SECRET_PLACEHOLDER";

	private static boolean english(Words.Entry e) {
		return e.word.matches("\\p{ASCII}+");
	}

	private static String entryLine(Words.Entry e, int id) {
		return e.word + "\t" + e.phonetic + "\t" + Words.soundName(e.word) + "\t" + id + "\t" + e.definition;
	}

	/** English entries, then each word form as a link "#id" to its entry. */
	public static List<String> ecLines() {
		List<String> lines = new ArrayList<String>();
		List<String> links = new ArrayList<String>();
		for (Words.Entry e : Words.all()) {
			if (english(e)) {
				for (String form : e.forms) {
					links.add(form + "\t#" + lines.size());
				}
				lines.add(entryLine(e, lines.size()));
			}
		}
		lines.addAll(links);
		return lines;
	}

	public static List<String> ceLines() {
		List<String> lines = new ArrayList<String>();
		for (Words.Entry e : Words.all()) {
			if (!english(e)) {
				lines.add(entryLine(e, lines.size()));
			}
		}
		return lines;
	}

	/** The split dictionary: each Chinese word with a weight that favours longer words. */
	public static List<String> splitLines() {
		List<String> lines = new ArrayList<String>();
		for (String line : ceLines()) {
			String word = line.substring(0, line.indexOf('\t'));
			lines.add(word + "\t" + weight(word));
		}
		return lines;
	}

	private static int weight(String word) {
		return Math.min(255, 60 * word.length());
	}

	/** How many other entries name the word as their related word: its recommend count. */
	private static int recommendCount(String word) {
		int n = 0;
		for (Words.Entry e : Words.all()) {
			n += word.equals(e.related) ? 1 : 0;
		}
		return n;
	}

	public static byte[] dgz(List<String> lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/**
	 * Header: 6 hex chars of MD5(rest + salt), three 24-bit lengths; then split weights by CE id,
	 * EC recommend counts by EC id, CE recommend counts by CE id, one byte each.
	 */
	public static byte[] allBin(String salt) throws Exception {
		List<String> ec = ecLines();
		List<String> ce = ceLines();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int l1 = Math.max(ec.size(), ce.size());
		for (int len : new int[] { l1, ec.size(), ce.size() }) {
			body.write(len >> 16);
			body.write(len >> 8);
			body.write(len);
		}
		for (int i = 0; i < l1; i++) {
			body.write(i < ce.size() ? weight(ce.get(i).substring(0, ce.get(i).indexOf('\t'))) : 0);
		}
		for (List<String> lines : List.of(ec, ce)) {
			for (String line : lines) {
				body.write(recommendCount(line.substring(0, line.indexOf('\t'))));
			}
		}
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(body.toByteArray());
		md5.update(salt.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest()) {
			hex.append(String.format("%02x", b));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(hex.substring(0, 6).getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	/** The local dictionary archive: allenia_sdk_ec.dgz, allenia_sdk_ce.dgz, allenia_sdk_all.bin. */
	public static byte[] archive() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("allenia_sdk_ec.dgz"));
			zip.write(dgz(ecLines()));
			zip.putNextEntry(new ZipEntry("allenia_sdk_ce.dgz"));
			zip.write(dgz(ceLines()));
			zip.putNextEntry(new ZipEntry("allenia_sdk_all.bin"));
			zip.write(allBin(INSTALLED_SALT));
		}
		return out.toByteArray();
	}
}
