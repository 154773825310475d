/*
 * Stand-in for the two web services the app calls, run on this machine: the word finder
 * (a2zwordfinder.com's /cgi-bin/wordfinder.cgi) and the dictionary (Wordnik's
 * /v4/word.json/{word}/definitions). Both answer from WordNet through extjwnl. start() serves
 * them on a free loopback port and points the app's address settings at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.IndexWordSet;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.dictionary.Dictionary;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordServices {

	private static HttpServer server;
	private static Dictionary dictionary;
	private static TreeSet<String> words = new TreeSet<String>();

	/**
	 * Loads WordNet, serves both services on a free loopback port and sets the system properties
	 * wordfinder.address and dictionary.address to it. Later calls only return the address.
	 */
	public static synchronized String start() throws Exception {
		if (server == null) {
			dictionary = Dictionary.getDefaultResourceInstance();
			for (POS pos : POS.getAllPOS()) {
				for (Iterator<IndexWord> it = dictionary.getIndexWordIterator(pos); it.hasNext();) {
					String lemma = it.next().getLemma();
					if (lemma.matches("[a-z]+")) {
						words.add(lemma);
					}
				}
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/cgi-bin/wordfinder.cgi", WordServices::findWords);
			server.createContext("/v4/word.json/", WordServices::define);
			server.start();
		}
		String address = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		System.setProperty("wordfinder.address", address);
		System.setProperty("dictionary.address", address);
		return address;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void findWords(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		String letters = params.getOrDefault("Letters", "");
		String pattern = params.getOrDefault("Pattern", "").toLowerCase();
		String matchType = params.getOrDefault("MatchType", "Anywhere");
		boolean requireCaps = "On".equals(params.get("Case"));
		int minLetters;
		try {
			minLetters = Integer.parseInt(params.getOrDefault("MinLetters", "0"));
		} catch (NumberFormatException e) {
			minLetters = 0;
		}

		StringBuilder found = new StringBuilder();
		int count = 0;
		for (String word : words) {
			if (word.length() >= minLetters && fits(word, letters, pattern, matchType, requireCaps)) {
				found.append(word).append(' ');
				count++;
			}
		}
		String text = count == 0 ? "No words found" : found + "" + count + " words found";
		reply(exchange, "text/html", "<html><body><p>" + text + "</p></body></html>");
	}

	/**
	 * Whether the word holds the pattern where matchType says and its other letters can be drawn
	 * from the rack letters.
	 */
	static boolean fits(String word, String letters, String pattern, String matchType, boolean requireCaps) {
		if (pattern.isEmpty()) {
			return drawable(word, letters, requireCaps);
		}
		int last = word.length() - pattern.length();
		int from = "End".equals(matchType) ? last : 0;
		int to = "Start".equals(matchType) ? 0 : last;
		for (int at = from; last >= 0 && at <= to; at++) {
			if (matches(word, at, pattern)
					&& drawable(word.substring(0, at) + word.substring(at + pattern.length()), letters, requireCaps)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String word, int at, String pattern) {
		for (int i = 0; i < pattern.length(); i++) {
			char p = pattern.charAt(i);
			if (p != '_' && p != '?' && p != word.charAt(at + i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Draws each letter from the rack, one tile each, '_' and '?' standing for any letter. When
	 * requireCaps is set, every upper-case rack letter must be among those drawn.
	 */
	private static boolean drawable(String rest, String letters, boolean requireCaps) {
		Map<Character, Integer> tiles = new HashMap<Character, Integer>();
		Map<Character, Integer> required = new HashMap<Character, Integer>();
		int blanks = 0;
		for (char c : letters.toCharArray()) {
			if (c == '_' || c == '?') {
				blanks++;
			} else {
				tiles.merge(Character.toLowerCase(c), 1, Integer::sum);
				if (requireCaps && Character.isUpperCase(c)) {
					required.merge(Character.toLowerCase(c), 1, Integer::sum);
				}
			}
		}
		for (char c : rest.toCharArray()) {
			if (tiles.getOrDefault(c, 0) > 0) {
				tiles.merge(c, -1, Integer::sum);
				required.computeIfPresent(c, (k, n) -> n > 1 ? n - 1 : null);
			} else if (blanks > 0) {
				blanks--;
			} else {
				return false;
			}
		}
		return required.isEmpty();
	}

	/**
	 * Accepts requests without any api_key, unlike Wordnik, which refuses them. Each sense carries
	 * only word, partOfSpeech and text, fewer fields than Wordnik returns.
	 */
	private static void define(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String word = path.substring("/v4/word.json/".length()).replaceFirst("/definitions$", "");
		int limit;
		try {
			limit = Integer.parseInt(query(exchange).getOrDefault("limit", "1"));
		} catch (NumberFormatException e) {
			limit = 1;
		}

		JSONArray senses = new JSONArray();
		try {
			IndexWordSet set = dictionary.lookupAllIndexWords(word);
			for (POS pos : POS.getAllPOS()) {
				IndexWord indexWord = set.getIndexWord(pos);
				if (indexWord == null) {
					continue;
				}
				for (Synset sense : indexWord.getSenses()) {
					if (senses.length() >= limit) {
						break;
					}
					senses.put(new JSONObject().put("word", indexWord.getLemma())
							.put("partOfSpeech", pos.getLabel()).put("text", sense.getGloss()));
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		reply(exchange, "application/json", senses.toString());
	}
}
