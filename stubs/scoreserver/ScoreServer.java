package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server, which is not rebuilt here: the JDK's HttpServer on 127.0.0.1.
 * /api/ScoreUpdate.php?Sign=&Score=&Name= keeps each Sign's best score and its name;
 * /api/ScoreList.php?Sign=&Language= answers a plain HTML list of names and scores, highest first.
 * Start: java -cp target/classes scoreserver.ScoreServer [port], default 8088.
 */
public class ScoreServer {
	private final Map<String, Integer> scores = new HashMap<>();
	private final Map<String, String> names = new HashMap<>();

	public static HttpServer start(int port) throws IOException {
		ScoreServer board = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", board::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		if (path.equals("/api/ScoreUpdate.php")) {
			String sign = query.getOrDefault("Sign", "");
			int score = Integer.parseInt(query.getOrDefault("Score", "0"));
			if (score > scores.getOrDefault(sign, Integer.MIN_VALUE)) {
				scores.put(sign, score);
				names.put(sign, query.getOrDefault("Name", ""));
			}
			body = "1";
		} else if (path.equals("/api/ScoreList.php")) {
			List<String> signs = new ArrayList<>(scores.keySet());
			signs.sort((a, b) -> scores.get(b) - scores.get(a));
			StringBuilder html = new StringBuilder("<html><body><h1>").append("zh".equals(query.get("Language")) ? "排行榜" : "Scores").append("</h1><ol>");
			for (String sign : signs) {
				html.append("<li>").append(escape(names.get(sign))).append(" ").append(scores.get(sign)).append("</li>");
			}
			body = html.append("</ol></body></html>").toString();
		} else {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
