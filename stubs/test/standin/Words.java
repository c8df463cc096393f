/*
 * The stand-ins' small word list (stubs/words.tsv), shared by the dictionary-app stand-in, the
 * HTTP server stand-in and the local dictionary data they build. Not part of the SDK.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Words {

	public static class Entry {
		public String word;
		public String phonetic;
		public String definition;
		public String related;
		public String[] forms;
		/** 1-based place in the list, used as the entry's uwid and id. */
		public int id;
	}

	private static List<Entry> entries = null;

	public static synchronized List<Entry> all() {
		if (entries == null) {
			entries = new ArrayList<Entry>();
			try {
				for (String line : Files.readAllLines(new File("stubs/words.tsv").toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("#") || line.isEmpty()) {
						continue;
					}
					String[] f = (line + "\t ").split("\t");
					Entry e = new Entry();
					e.word = f[0];
					e.phonetic = f[1];
					e.definition = f[2];
					e.related = f[3];
					e.forms = f[4].trim().isEmpty() ? new String[0] : f[4].trim().split(",");
					e.id = entries.size() + 1;
					entries.add(e);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return entries;
	}

	/** The entry for a word or one of its forms, or null. */
	public static Entry find(String word) {
		for (Entry e : all()) {
			if (e.word.equals(word) || List.of(e.forms).contains(word)) {
				return e;
			}
		}
		return null;
	}

	/** The ASCII name of a word's sound file: the hex of its UTF-8 bytes. */
	public static String soundName(String word) {
		StringBuilder sb = new StringBuilder();
		for (byte b : word.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The word a sound name stands for. */
	public static String wordOfSound(String name) {
		byte[] bytes = new byte[name.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(name.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** A short 8-bit mono WAV for a word: one tone per character, its pitch from the character. */
	public static byte[] audio(String word) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (char c : word.toCharArray()) {
			double hz = 200 + c % 600;
			for (int i = 0; i < 800; i++) {
				pcm.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000)));
			}
		}
		byte[] data = pcm.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes());
		writeInt(out, 36 + data.length, 4);
		out.writeBytes("WAVEfmt ".getBytes());
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, 8000, 4);
		writeInt(out, 8000, 4);
		writeInt(out, 1, 2);
		writeInt(out, 8, 2);
		out.writeBytes("data".getBytes());
		writeInt(out, data.length, 4);
		out.writeBytes(data);
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i));
		}
	}
}
