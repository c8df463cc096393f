/*
 * Stand-in for the SDK's HTTP server, which can't be had here: the JDK's HTTP server on
 * 127.0.0.1:80, which stubs/hosts maps the SDK's host names to. It answers from the stand-ins'
 * word list: online lookups (/sdkol.php), the dictionary app's installer (/dclient/sdkdl.php),
 * the local dictionary archive (/d/get.php) and each word's audio (/<sound>.mp3). Requests that
 * carry a token must sign it as the SDK does: md5(secret + random).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictServer {

	private static HttpServer server = null;
	private static String secret = null;

	/** Every request the server got, as its path and query. */
	public static final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

	/** While held, the server answers nothing, as over a slow network. */
	public static volatile boolean held = false;

	public static synchronized void start(String sdkSecret) throws Exception {
		stop();
		held = false;
		secret = sdkSecret;
		requests.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", DictServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		held = false;
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
			while (held) {
				Thread.sleep(10);
			}
			byte[] body = null;
			if (query.containsKey("token") && !query.get("token").equals(md5(secret + query.get("random")))) {
				body = null;
			} else if (path.equals("/sdkol.php")) {
				body = lookup(query.get("q")).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/dclient/sdkdl.php") && query.containsKey("sdk_id")) {
				body = installer(query.get("sdk_id"));
			} else if (path.equals("/d/get.php") && "allenia_sdk".equals(query.get("type"))) {
				body = LocalData.archive();
			} else if (path.endsWith(".mp3")) {
				Words.Entry e = Words.find(Words.wordOfSound(path.substring(1, path.length() - 4)));
				body = e == null ? null : Words.audio(e.word);
			}
			// A "Range: bytes=<from>-" request gets the rest of the body from that byte.
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = body == null || range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(body == null ? 404 : from > 0 ? 206 : 200, body == null ? -1 : body.length - from);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body, from, body.length - from);
				}
			}
		} catch (Exception e) {
			// The SDK asks for the length first and hangs up before the body.
		} finally {
			exchange.close();
		}
	}

	/** The online lookup's JSON: the word's entry, if listed, and how many others refer to it. */
	private static String lookup(String word) throws Exception {
		JSONArray data = new JSONArray();
		Words.Entry e = word == null ? null : Words.find(word);
		int count = 0;
		if (e != null) {
			data.put(new JSONObject().put("app_name", "雅言辞书").put("w", e.word)
					.put("surl", "http://audio.wordbook.example/" + Words.soundName(e.word) + ".mp3?t=" + e.id)
					.put("sy", e.phonetic).put("senses", new JSONArray().put(e.definition)).put("rw", e.related));
			for (Words.Entry other : Words.all()) {
				count += e.word.equals(other.related) ? 1 : 0;
			}
		}
		return new JSONObject().put("v", new JSONObject().put("c", count).put("tips", "参考词典").put("data", data))
				.toString();
	}

	/** The dictionary app's installer stand-in: 200 KB that name the package and the asking SDK. */
	private static byte[] installer(String sdkId) {
		byte[] head = ("cn.dict.android.pro 5.3.0 installer for " + sdkId + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[200 * 1024];
		for (int i = 0; i < file.length; i++) {
			file[i] = head[i % head.length];
		}
		return file;
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
