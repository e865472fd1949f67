/*
 * Stand-in for the app's backend web server (the one Parser.UserFunctions talks to), which can't be had:
 * plain Java on the JDK's com.sun.net.httpserver with in-memory state seeded from the data files in
 * stubs/server/data. One POST route per UserFunctions method (form fields named as its parameters), each
 * answering {"result":{"inner_status":"<int>","inner_result":...}} computed from what was stored.
 * It also plays the SMS gateway (lastOtp) and receives the payment gateway's notifications.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class FabServer {

	/** A route: the request's form fields in, the "result" object out. */
	interface Route {
		JSONObject answer(Map<String, String> f) throws Exception;
	}

	private final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<>();
	private final HttpServer http;

	private FabServer(int port) throws IOException {
		new Users(store).register(routes);
		new Days(store).register(routes);
		new Groups(store).register(routes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static FabServer start(int port) {
		try {
			return new FabServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the server on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** SMS gateway stand-in: the last OTP sent to this mobile number, or null. */
	public String lastOtp(String mobile) {
		synchronized (store) {
			return store.otps.get(mobile);
		}
	}

	public static void main(String[] args) {
		FabServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Server replacement listening on http://127.0.0.1:" + server.port() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				byte[] image;
				synchronized (store) {
					image = store.images.get(path.substring("/images/".length()));
				}
				// Not image/jpeg: for image/* the JDK's URLConnection.getContent() gives an ImageProducer, where
				// Android gives the InputStream that the app's image loader reads.
				send(ex, image == null ? 404 : 200, "application/octet-stream", image == null ? new byte[0] : image);
				return;
			}
			Route route = routes.get(path.substring(1));
			if (route == null) {
				send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
			fields.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			fields.put("_base", "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
			JSONObject result;
			synchronized (store) {
				result = route.answer(fields);
			}
			byte[] body = new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
			send(ex, 200, "application/json; charset=utf-8", body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	// --- helpers for the route classes ---

	/** The "result" object: inner_status as an integer string, inner_result as given (null → JSON null). */
	static JSONObject reply(int status, Object inner) throws Exception {
		return new JSONObject().put("inner_status", String.valueOf(status)).put("inner_result", json(inner));
	}

	/** A JSON object from name/value pairs; Java null becomes JSON null. */
	static JSONObject obj(Object... namesAndValues) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			o.put((String) namesAndValues[i], json(namesAndValues[i + 1]));
		}
		return o;
	}

	private static Object json(Object v) {
		return v == null ? JSONObject.NULL : v;
	}

	/** The field's trimmed value, "" when absent. */
	static String field(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v.trim();
	}
}
