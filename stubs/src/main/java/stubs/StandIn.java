package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONValue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the outside servers the bot talks to: Betfair's identity service (every
 * jurisdiction's host), API and silks images, and the VelroLix site. All are served from
 * 127.0.0.1:443, chosen by the Host header, and every reply is computed from the race card (Card)
 * and the requests so far (Exchange).
 * The key store stubs/stubs.p12 (also the bot's trust store) was made once, in stubs/, with:
 *   keytool -genkeypair -keystore stubs.p12 -storetype PKCS12 -storepass changeit -alias stand-in
 *     -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=dns:identitysso.betfair.com,
 *     dns:identitysso.betfair.it,dns:identitysso.betfair.es,dns:identitysso.betfair.ro,dns:identitysso.betfair.se,
 *     dns:api.betfair.com,dns:content.betfair.com,dns:www.velrolix.example"   (one line, no spaces in the SAN list)
 */
public class StandIn {

	/** One reply: status, content type and body. */
	record Reply(int code, String type, byte[] body) {}

	private static final Pattern PROFILE	= Pattern.compile("/fgbot/FGBOTprofiles/profile(\\d+)\\.xml");

	private static HttpsServer server;
	private static ExecutorService pool;
	private static Card card;
	private static Exchange exchange;
	private static byte[] silk;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/data/card.json");
		System.out.println("Stand-in serving on 127.0.0.1:443");
	}

	/**
	 * Loads the card, whose race clock starts now, and serves until stop().
	 */
	public static synchronized void start(String cardPath) throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandIn.class.getResourceAsStream("/stubs.p12")) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		card = new Card(cardPath);
		exchange = new Exchange(card);
		ByteArrayOutputStream img = new ByteArrayOutputStream();
		BufferedImage blank = new BufferedImage(40, 33, BufferedImage.TYPE_INT_RGB);
		blank.getGraphics().fillRect(0, 0, 40, 33);
		ImageIO.write(blank, "jpg", img);
		silk = img.toByteArray();

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", StandIn::handle);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Headers h = ex.getRequestHeaders();
			String host = String.valueOf(h.getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String token = h.getFirst("X-Authentication"), appKey = h.getFirst("X-Application");
			if (host.startsWith("identitysso.betfair.")) {
				host = "identitysso";
			}
			r = switch (host) {
				case "identitysso" -> path.startsWith("/api/")
					? exchange.identity(path.substring(5), form(ex.getRequestURI().getRawQuery() + "&" + body), token, appKey) : null;
				case "api.betfair.com" -> exchange.api(path, token, appKey, JSONValue.parse(body));
				case "content.betfair.com" -> path.startsWith("/feeds_images/Horses/SilkColours/") ? new Reply(200, "image/jpeg", silk) : null;
				case "www.velrolix.example" -> site(path, h.getFirst("Authorization"));
				default -> null;
			};
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = text(500, String.valueOf(e));
		}
		if (r == null) {
			r = text(404, "Not found");
		}
		if (r.code() == 401) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"VelroLix\"");
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	/**
	 * The VelroLix site: the members' selection exports (HTTP Basic), the text assets and the
	 * published profiles.
	 */
	private static Reply site(String path, String auth) {
		boolean steamers = path.equals("/members/selections/steamers/export");
		if (steamers || path.equals("/members/selections/export")) {
			String login = Card.str(card.velrolix, "username", "") + ":" + Card.str(card.velrolix, "password", "");
			boolean ok = ("Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8))).equals(auth);
			return ok ? new Reply(200, "text/csv", bytes(card.selections(steamers))) : text(401, "Unauthorized");
		}
		if (path.startsWith("/fgbot-assets/")) {
			Object s = card.assets.get(path.substring(14));
			return s == null ? null : text(200, s.toString());
		}
		if (path.equals("/fgbot/FGBOTprofiles/profiles.csv")) {
			return text(200, card.profilesCsv());
		}
		Matcher m = PROFILE.matcher(path);
		String xml = m.matches() ? card.profileXml(Integer.parseInt(m.group(1))) : null;
		return xml == null ? null : new Reply(200, "application/xml", bytes(xml));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	static Reply json(Object o) {
		return new Reply(200, "application/json", bytes(JSONValue.toJSONString(o)));
	}

	static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=UTF-8", bytes(s));
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
