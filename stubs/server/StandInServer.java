/* Stand-in for the app's backend server (http://203.0.113.x/comeonlife/... and /service/...): a small HTTP
 * server on 127.0.0.1 that the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) points
 * every one of those addresses at. It answers any host and both prefixes alike: the form POSTs of the app
 * (see Calls), the head photo upload, the web pages, the images and the APK of the update. */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.State.Dynamic;
import server.State.Page;

public class StandInServer {

	private static final String JSON = "application/json; charset=UTF-8";
	private static final String HTML = "text/html; charset=UTF-8";
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private final HttpServer http;
	private final State state;
	private final Calls calls;

	private StandInServer(HttpServer http, State state) {
		this.http = http;
		this.state = state;
		this.calls = new Calls(state);
	}

	/** Starts a server with a fresh state from seed.json on 127.0.0.1:port (0 = a free port). */
	public static StandInServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		StandInServer server = new StandInServer(http, State.load());
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The in-memory data; lock on it while changing it during requests. */
	public State state() {
		return state;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "18089"));
		StandInServer server = start(port);
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String rest = null;
			if (path.startsWith("/comeonlife/")) {
				rest = path.substring("/comeonlife/".length());
			} else if (path.startsWith("/service/")) {
				rest = path.substring("/service/".length());
			}
			synchronized (state) {
				if (rest == null) {
					reply(ex, 404, HTML, page("404", "", "没有这个页面").getBytes(StandardCharsets.UTF_8));
				} else if (rest.equals("back/user/updateHeadPhoto.action")) {
					Map<String, String> params = new HashMap<String, String>();
					Map<String, byte[]> fileParts = new HashMap<String, byte[]>();
					multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), params, fileParts);
					boolean ok = calls.updateHeadPhoto(Calls.num(params.get("user.id")), fileParts.get("file"));
					reply(ex, ok ? 200 : 400, JSON, Calls.msg(ok ? "4000" : "4050").getBytes(StandardCharsets.UTF_8));
				} else if (rest.equals("back/trade/getPlatform.action")) {
					reply(ex, 200, HTML, page(state.platform().title, "", state.platform().body).getBytes(StandardCharsets.UTF_8));
				} else if (rest.startsWith("pages/")) {
					String html = webPage(rest.substring("pages/".length()));
					reply(ex, html == null ? 404 : 200, HTML, (html == null ? page("404", "", "没有这个页面") : html).getBytes(StandardCharsets.UTF_8));
				} else if (rest.equals("apk/cometolife.apk")) {
					reply(ex, 200, "application/vnd.android.package-archive", state.apk());
				} else if (state.files().containsKey(rest)) {
					reply(ex, 200, rest.endsWith(".png") ? "image/png" : "image/jpeg", state.files().get(rest));
				} else {
					Map<String, String> params = new HashMap<String, String>();
					form(ex.getRequestURI().getRawQuery(), params);
					form(new String(body, StandardCharsets.UTF_8), params);
					String answer = calls.answer(rest, params);
					if (answer == null) {
						reply(ex, 404, JSON, Calls.msg("4050").getBytes(StandardCharsets.UTF_8));
					} else {
						reply(ex, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, JSON, Calls.msg("4050").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The HTML of pages/NAME: about_TYPE.html, news_ID.html or charity_ID.html; null when there is none. */
	private String webPage(String name) {
		for (Map.Entry<String, Page> e : state.about().entrySet()) {
			if (name.equals("about_" + e.getKey() + ".html")) {
				return page(e.getValue().title, "", e.getValue().body);
			}
		}
		for (Dynamic d : state.dynamics()) {
			if (name.equals(Calls.pageName(d) + ".html")) {
				return page(d.title, d.publishTime, d.body);
			}
		}
		return null;
	}

	private static String page(String title, String time, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h2>" + title + "</h2>"
				+ ("".equals(time) ? "" : "<p style=\"color:#808080\">" + time + "</p>")
				+ body + "</body></html>";
	}

	/** Adds the fields of an application/x-www-form-urlencoded text (UTF-8); a later key replaces an earlier one. */
	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into its text parts (UTF-8) and its file parts (bytes), by part name. */
	private static void multipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> fileParts) {
		if (contentType == null || contentType.indexOf("boundary=") < 0) {
			return;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher m = PART_NAME.matcher(head);
			if (!m.find()) {
				continue;
			}
			String name = m.group(1);
			if (head.contains("filename=")) {
				fileParts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
