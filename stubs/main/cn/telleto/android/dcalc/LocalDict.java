/*
 * Stand-in for the closed local dictionary engine cn.telleto.android.dcalc.LocalDict, which can't
 * be had here. It has only the members the SDK calls, on the plainest format that serves them:
 * a .dgz is the gzip of a UTF-8 text file with one record per line, and a record's id is its line
 * number. Records are "word TAB aid TAB bn TAB id TAB summary" (an entry), "word TAB #id" (an EC
 * word form linking to an entry) or "word TAB weight" (a split dictionary, type 1).
 */
package cn.telleto.android.dcalc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LocalDict {

	private static final int SPLIT_TYPE = 1;

	private final int type;
	private List<String> lines = null;
	private Map<String, Integer> ids = null;

	public LocalDict(int type) {
		this.type = type;
	}

	/**
	 * 解压 .dgz 文件
	 */
	public static boolean a(String dgzPath, String dictPath) {
		try (InputStream in = new GZIPInputStream(new FileInputStream(dgzPath));
				OutputStream out = new FileOutputStream(dictPath)) {
			in.transferTo(out);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 打开词典文件
	 */
	public boolean a(String dictPath, boolean simple) {
		try {
			lines = Files.readAllLines(Paths.get(dictPath), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return false;
		}
		ids = new HashMap<String, Integer>();
		for (int i = 0; i < lines.size(); i++) {
			ids.putIfAbsent(headword(lines.get(i)), i);
		}
		return !ids.isEmpty();
	}

	/**
	 * 关闭词典
	 */
	public void a() {
		lines = null;
		ids = null;
	}

	/**
	 * 词头的 id，没有时返回 -1
	 */
	public int b(String word) {
		Integer id = ids.get(word);
		return id == null ? -1 : id;
	}

	/**
	 * 英汉词条，不含词头
	 */
	public byte[] f(String word) {
		int id = b(word);
		return id < 0 ? null : rest(lines.get(id)).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 按 id 取整行词条
	 */
	public byte[] d(int id) {
		return id < 0 || id >= lines.size() ? null : lines.get(id).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 汉英词条整行；分词词库为词、一个空字节和一个权重字节
	 */
	public byte[] a(String word) {
		int id = b(word);
		if (id < 0) {
			return null;
		}
		if (type != SPLIT_TYPE) {
			return lines.get(id).getBytes(StandardCharsets.UTF_8);
		}
		byte[] key = word.getBytes(StandardCharsets.UTF_8);
		byte[] ret = Arrays.copyOf(key, key.length + 2);
		ret[key.length + 1] = (byte) Integer.parseInt(rest(lines.get(id)).trim());
		return ret;
	}

	/**
	 * 模糊查找：词头以 key 开头（不分大小写）的词条，最多 max 行，以换行分隔
	 */
	public byte[] a(String key, int max) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String line : lines) {
			if (n < max && headword(line).toLowerCase().startsWith(key.toLowerCase())) {
				sb.append(n++ == 0 ? "" : "\n").append(line);
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String headword(String line) {
		int p = line.indexOf('\t');
		return p < 0 ? line : line.substring(0, p);
	}

	private static String rest(String line) {
		int p = line.indexOf('\t');
		return p < 0 ? "" : line.substring(p + 1);
	}
}
