/*
 * Stand-in for the app's horoscope server (what DataLoader and ConnectionManager ask); not the real
 * server. It answers GET /getdailynew?lang=&day=&month=&year=... for any host, also as an HTTP proxy
 * (absolute request URI), composing each day's texts from texts.txt by date, sign and decan.
 */
package horoscopeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HoroscopeServer {

	private static final String PATH = "/getdailynew";
	private static final int SIGN_COUNT = 12;
	private static final int DECAN_COUNT = 3;
	/** Days before and after the server's today for which it has texts. */
	private static final int DAYS_BACK = 30;
	private static final int DAYS_AHEAD = 7;

	private final HttpServer mServer;
	/** Per language: [0] titles, [1] sentences. */
	private final Map<String, List<List<String>>> mTexts;

	private HoroscopeServer(HttpServer server, Map<String, List<List<String>>> texts) {
		mServer = server;
		mTexts = texts;
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static HoroscopeServer start(int port) throws IOException {
		Map<String, List<List<String>>> texts = loadTexts();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HoroscopeServer result = new HoroscopeServer(server, texts);
		server.createContext("/", result::handle);
		server.start();
		return result;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Port from args[0], default 8080; runs until killed. */
	public static void main(String[] args) throws IOException {
		HoroscopeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.getPort());
	}

	/** Reads texts.txt: "[lang]" sections of "title = ..." and "text = ..." lines. */
	private static Map<String, List<List<String>>> loadTexts() throws IOException {
		String file = System.getProperty("horoscope.server.texts", "stubs/horoscopeserver/texts.txt");
		Map<String, List<List<String>>> texts = new HashMap<>();
		List<List<String>> current = null;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				current = new ArrayList<>();
				current.add(new ArrayList<>());
				current.add(new ArrayList<>());
				texts.put(line.substring(1, line.length() - 1), current);
				continue;
			}
			int eq = line.indexOf('=');
			if (current == null || line.startsWith("#") || eq < 0)
				continue;
			String key = line.substring(0, eq).trim();
			// The reply separators must never appear inside a text.
			String value = line.substring(eq + 1).replaceAll("[§|^]", "").trim();
			if (key.equals("title"))
				current.get(0).add(value);
			else if (key.equals("text"))
				current.get(1).add(value);
		}
		return texts;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// A proxy request carries the absolute URI; only its path and query count.
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply(parseQuery(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private String reply(Map<String, String> params) {
		String lang = params.get("lang");
		LocalDate date;
		try {
			date = LocalDate.of(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")),
					Integer.parseInt(params.get("day")));
		} catch (NumberFormatException | DateTimeException e) {
			return "ERR§bad request";
		}
		if (lang == null || lang.isEmpty())
			return "ERR§bad request";

		List<List<String>> texts = mTexts.get(lang);
		if (texts == null || texts.get(0).isEmpty() || texts.get(1).size() < 2)
			return "ERR§missing data for lang=" + lang;
		LocalDate today = LocalDate.now();
		if (date.isBefore(today.minusDays(DAYS_BACK)) || date.isAfter(today.plusDays(DAYS_AHEAD)))
			return "ERR§missing data for date " + date;

		List<String> titles = texts.get(0);
		List<String> sentences = texts.get(1);
		long seed = date.getYear() * 10000L + date.getMonthValue() * 100 + date.getDayOfMonth();
		StringBuilder sb = new StringBuilder("OK");
		for (int sign = 0; sign < SIGN_COUNT; sign++) {
			sb.append('§');
			for (int decan = 0; decan < DECAN_COUNT; decan++) {
				long h = mix(seed * 64 + sign * DECAN_COUNT + decan);
				int first = (int) Long.remainderUnsigned(h >>> 8, sentences.size());
				// The second sentence differs from the first.
				int second = (first + 1 + (int) Long.remainderUnsigned(h >>> 24, sentences.size() - 1)) % sentences.size();
				if (decan > 0)
					sb.append('^');
				sb.append(titles.get((int) Long.remainderUnsigned(h, titles.size()))).append('|')
						.append(sentences.get(first)).append(' ').append(sentences.get(second));
			}
		}
		return sb.toString();
	}

	/** SplitMix64 finaliser: spreads neighbouring seeds over all bits. */
	private static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
		z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
		return z ^ (z >>> 31);
	}
}
