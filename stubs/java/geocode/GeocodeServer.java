/*
 * Stand-in for the geocoding service that EditScreen1.getLocationInfo asks: it answers
 * GET /maps/api/geocode/json?address=... in that service's JSON shape from a small address table
 * (stubs/geocode/addresses.tsv: address, latitude, longitude, tab-separated), and with no results
 * for an address it doesn't know. It listens on 127.0.0.1:80, since the app's URL has no port;
 * the hosts file stubs/geocode/hosts points maps.google.com here.
 * Run: java stubs/java/geocode/GeocodeServer.java stubs/geocode/addresses.tsv
 */
package geocode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeocodeServer {

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/geocode/addresses.tsv");
		System.out.println("Geocoding stand-in listening on 127.0.0.1:80");
	}

	/**
	 * Starts the server once per process; later calls leave it running, and so does a stand-in
	 * already started by another process on that port.
	 */
	public static synchronized void start(String table) throws IOException {
		if (server != null) {
			return;
		}
		final Map<String, String[]> addresses = new HashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get(table), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields.length == 3) {
				addresses.put(key(fields[0]), fields);
			}
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, addresses));
		server.start();
	}

	private static String key(String address) {
		return address.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	private static void answer(HttpExchange exchange, Map<String, String[]> addresses) throws IOException {
		String address = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("address=")) {
				address = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
			}
		}
		String[] found = addresses.get(key(address));
		String body;
		if (found == null) {
			body = "{\"results\": [], \"status\": \"ZERO_RESULTS\"}";
		} else {
			body = "{\"results\": [{\"formatted_address\": \"" + found[0].replace("\"", "\\\"")
					+ "\", \"geometry\": {\"location\": {\"lat\": " + Double.parseDouble(found[1])
					+ ", \"lng\": " + Double.parseDouble(found[2]) + "}}}], \"status\": \"OK\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
