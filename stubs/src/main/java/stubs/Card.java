package stubs;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stand-in data: the race card behind every reply of the stand-in (accounts, today's races with
 * prices, results and VelroLix ratings, the site's assets and published profiles). Race starts are
 * given in minutes after the card is loaded. Builds the market model, the catalogue parts that
 * don't depend on bets, and the VelroLix files.
 */
class Card {

	static final ZoneId UK						= ZoneId.of("Europe/London");
	static final double BASE_RATE				= 5.0;
	private static final DateTimeFormatter ISO	= DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	final long t0								= System.currentTimeMillis() / 1000 * 1000;
	final JSONObject betfair, velrolix, assets;
	final JSONArray profiles;
	final long inPlay;
	final double depth;
	final List<Race> races						= new ArrayList<>();
	final Map<String, Market> markets			= new LinkedHashMap<>();

	/** One race: its WIN market and, unless "noPlace" is given, the PLACE market whose id is one above. */
	class Race {
		final JSONObject json;
		final String venue, country, name, code;
		/** suspend: seconds after the off from which the market stays SUSPENDED until it closes (none if absent). */
		final long start, suspend;
		final double matched;
		final JSONArray runners;
		final List<Object> result				= new ArrayList<>();
		JSONObject event;

		Race(JSONObject j) {
			json = j;
			venue = str(j, "venue", "");
			country = str(j, "country", "GB");
			name = str(j, "name", "");
			code = str(j, "code", "Flat");
			start = t0 + Math.round(num(j, "start", 0) * 60000);
			suspend = j.get("suspend") == null ? Long.MAX_VALUE : start + Math.round(num(j, "suspend", 0) * 1000);
			matched = num(j, "matched", 0);
			runners = (JSONArray) j.get("runners");
			result.add(j.get("winner"));
			result.addAll(list(j.get("placed")));
		}

		/** Before the off 0, in play 1, closed 2. */
		int phase(long now) {
			return now < start ? 0 : now < start + inPlay * 1000 ? 1 : 2;
		}

		boolean handicap() {
			return name.matches(".*\\b(Hcap|Handicap|Nursery)\\b.*");
		}

		/** Places paid by the PLACE market, from the runners left in. */
		int places() {
			int n = 0;
			for (Object o : runners) {
				n += removed((JSONObject) o) ? 0 : 1;
			}
			return n < 5 ? 1 : n < 8 ? 2 : n > 15 && handicap() ? 4 : 3;
		}

		JSONObject runner(long sel) {
			for (Object o : runners) {
				if (sel((JSONObject) o) == sel) {
					return (JSONObject) o;
				}
			}
			return null;
		}
	}

	/** A race's WIN or PLACE market. */
	class Market {
		final Race race;
		final boolean place;
		final String id;

		Market(Race race, boolean place, String id) {
			this.race = race;
			this.place = place;
			this.id = id;
		}

		int winners() {
			return place ? race.places() : 1;
		}

		boolean won(long sel) {
			int i = race.result.indexOf(sel);
			return i >= 0 && i < winners();
		}

		/** A card price of the runner; the PLACE market's is the WIN price shortened by the places paid. */
		double price(JSONObject runner, String key) {
			double p = num(runner, key, 0);
			return place && p > 1 ? tick(1 + (p - 1) / race.places()) : p;
		}
	}

	Card(String path) throws IOException, ParseException {
		JSONObject c;
		try (Reader in = Files.newBufferedReader(Path.of(path))) {
			c = (JSONObject) new JSONParser().parse(in);
		}
		betfair = obj(c, "betfair");
		velrolix = obj(c, "velrolix");
		assets = obj(c, "assets");
		profiles = c.get("profiles") instanceof JSONArray a ? a : new JSONArray();
		inPlay = (long) num(c, "inPlaySeconds", 60);
		depth = num(c, "depth", 100);
		for (Object o : list(c.get("races"))) {
			races.add(new Race((JSONObject) o));
		}
		races.sort(Comparator.comparingLong(r -> r.start));

		long day = LocalDate.now(UK).toEpochDay() % 10000;
		Map<String, JSONObject> events = new HashMap<>();
		for (int i = 0; i < races.size(); i++) {
			Race r = races.get(i);
			r.event = events.get(r.venue);
			if (r.event == null) {
				int d = Instant.ofEpochMilli(r.start).atZone(UK).getDayOfMonth();
				String th = d % 10 == 1 && d != 11 ? "st" : d % 10 == 2 && d != 12 ? "nd" : d % 10 == 3 && d != 13 ? "rd" : "th";
				r.event = new JSONObject();
				r.event.put("id", String.valueOf(30000000 + day * 100 + events.size()));
				r.event.put("name", r.venue.substring(0, Math.min(4, r.venue.length())) + " " + d + th
					+ DateTimeFormatter.ofPattern(" MMM", Locale.ENGLISH).withZone(UK).format(Instant.ofEpochMilli(r.start)));
				r.event.put("countryCode", r.country);
				r.event.put("timezone", "Europe/London");
				r.event.put("venue", r.venue);
				r.event.put("openDate", iso(r.start));
				events.put(r.venue, r.event);
			}
			for (int p = 0; p < (r.json.get("noPlace") == null ? 2 : 1); p++) {
				Market m = new Market(r, p == 1, "1." + (200000000 + day * 1000 + 2 * i + 1 + p));
				markets.put(m.id, m);
			}
		}
	}

	/**
	 * Markets not yet closed that pass a Betfair MarketFilter (event type, countries, market types,
	 * start time range, event ids, market ids, turn in play), first to start first.
	 */
	List<Market> select(JSONObject f, long now) {
		JSONObject g = f == null ? new JSONObject() : f;
		List<Market> out = new ArrayList<>();
		for (Market m : markets.values()) {
			Race r = m.race;
			if (r.phase(now) < 2 && in(g, "eventTypeIds", "7") && in(g, "marketCountries", r.country)
			&& in(g, "marketTypeCodes", m.place ? "PLACE" : "WIN") && in(g, "eventIds", r.event.get("id"))
			&& in(g, "marketIds", m.id) && inRange((JSONObject) g.get("marketStartTime"), r.start)
			&& !Boolean.FALSE.equals(g.get("turnInPlayEnabled"))) {
				out.add(m);
			}
		}
		return out;
	}

	JSONObject description(Market m) {
		JSONObject d = new JSONObject(), ladder = new JSONObject();
		String t = iso(m.race.start);
		ladder.put("type", "CLASSIC");
		d.put("persistenceEnabled", true);
		d.put("bspMarket", true);
		d.put("marketTime", t);
		d.put("suspendTime", t);
		d.put("bettingType", "ODDS");
		d.put("turnInPlayEnabled", true);
		d.put("marketType", m.place ? "PLACE" : "WIN");
		d.put("regulator", "GIBRALTAR REGULATOR");
		d.put("marketBaseRate", BASE_RATE);
		d.put("discountAllowed", true);
		d.put("wallet", "UK wallet");
		d.put("rules", "");
		d.put("rulesHasDate", true);
		d.put("raceType", m.race.code.equals("AW") ? "Flat" : m.race.code);
		d.put("priceLadderDescription", ladder);
		return d;
	}

	/** Catalogue runners; the metadata is the cloth number, silks file and the card's "meta" strings. */
	JSONArray runners(Race r, boolean meta) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < r.runners.size(); i++) {
			JSONObject cr = (JSONObject) r.runners.get(i), o = new JSONObject(), md = new JSONObject();
			long sel = sel(cr);
			o.put("selectionId", sel);
			o.put("runnerName", str(cr, "name", ""));
			o.put("handicap", 0.0);
			o.put("sortPriority", i + 1L);
			if (meta) {
				md.put("CLOTH_NUMBER", String.valueOf(i + 1));
				md.put("CLOTH_NUMBER_ALPHA", String.valueOf(i + 1));
				md.put("COLOURS_FILENAME", sel + ".jpg");
				md.put("runnerId", String.valueOf(sel));
				obj(cr, "meta").forEach((k, v) -> md.put(k, v == null ? null : String.valueOf(v)));
				o.put("metadata", md);
			}
			out.add(o);
		}
		return out;
	}

	/**
	 * The selections export, one row per rated runner in race order, no header. The steamer file
	 * adds the steamer %, the "old->new" price move and the class, from the industry odds against
	 * the last traded price.
	 */
	String selections(boolean steamers) {
		StringBuilder sb = new StringBuilder();
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(UK), hm = DateTimeFormatter.ofPattern("HH:mm").withZone(UK);
		for (Race r : races) {
			for (Object o : r.runners) {
				JSONObject cr = (JSONObject) o, g = (JSONObject) cr.get("rating");
				if (g == null) {
					continue;
				}
				String[] a = new String[steamers ? 45 : 38];
				Arrays.fill(a, "");
				Instant st = Instant.ofEpochMilli(r.start);
				double ltp = num(cr, "ltp", 0), industry = num(g, "industry", ltp);
				a[0] = r.venue;
				a[1] = day.format(st);
				a[2] = hm.format(st);
				a[3] = str(cr, "name", "");
				a[4] = str(g, "bet", "Win");
				a[5] = String.valueOf(sel(cr));
				a[6] = str(g, "fg", "Super");
				a[7] = String.valueOf(industry);
				a[12] = String.format(Locale.ROOT, "%.2f", num(g, "stars", 0) / 4);
				a[23] = str(r.json, "going", "Good");
				a[30] = r.handicap() ? "TRUE" : "FALSE";
				a[33] = r.code;
				a[36] = String.valueOf(num(g, "odds", industry));
				a[37] = "0";
				if (steamers) {
					double steam = Math.round((industry - ltp) / industry * 1000) / 10.0;
					a[42] = String.valueOf(steam);
					a[43] = Math.round(industry) + "->" + Math.round(ltp);
					a[44] = steam >= 10 ? "Hot" : steam <= -10 ? "Cold" : "Warm";
				}
				sb.append(String.join(",", a)).append('\n');
			}
		}
		return sb.toString();
	}

	/** profiles.csv: name, description and info page of each published profile. */
	String profilesCsv() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < profiles.size(); i++) {
			JSONObject p = (JSONObject) profiles.get(i);
			sb.append(str(p, "name", "")).append(',').append(str(p, "about", "")).append(",velrolix-bot/manual/sample-settings#settings-").append(i + 1).append('\n');
		}
		return sb.toString();
	}

	/** Profile n (from 1) as a Java Preferences export of node com/velrolix/FGBOT/prefs(n-1). */
	String profileXml(int n) {
		if (n < 1 || n > profiles.size()) {
			return null;
		}
		JSONObject p = (JSONObject) profiles.get(n - 1);
		Map<Object, Object> prefs = new TreeMap<>(obj(p, "prefs"));
		prefs.put("profile_name", str(p, "name", ""));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
			+ "<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n<preferences EXTERNAL_XML_VERSION=\"1.0\">\n"
			+ "<root type=\"user\"><map/>\n<node name=\"com\"><map/><node name=\"velrolix\"><map/><node name=\"FGBOT\"><map/>\n"
			+ "<node name=\"prefs" + (n - 1) + "\"><map>\n");
		prefs.forEach((k, v) -> sb.append("<entry key=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\"/>\n"));
		return sb.append("</map></node>\n</node></node></node>\n</root>\n</preferences>\n").toString();
	}

	private static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean removed(JSONObject runner) {
		return Boolean.TRUE.equals(runner.get("removed"));
	}

	static long sel(JSONObject runner) {
		return ((Number) runner.get("id")).longValue();
	}

	/** Nearest price on the Betfair ladder. */
	static double tick(double p) {
		double[][] ladder = {{2, .01}, {3, .02}, {4, .05}, {6, .1}, {10, .2}, {20, .5}, {30, 1}, {50, 2}, {100, 5}, {1000, 10}};
		for (double[] l : ladder) {
			if (p < l[0]) {
				return Math.max(1.01, r2(Math.round(p / l[1]) * l[1]));
			}
		}
		return 1000.0;
	}

	static double num(JSONObject o, String k, double def) {
		return o != null && o.get(k) instanceof Number n ? n.doubleValue() : def;
	}

	static String str(JSONObject o, String k, String def) {
		return o != null && o.get(k) != null ? String.valueOf(o.get(k)) : def;
	}

	static JSONObject obj(JSONObject o, String k) {
		return o != null && o.get(k) instanceof JSONObject j ? j : new JSONObject();
	}

	static List<?> list(Object o) {
		return o instanceof List<?> l ? l : List.of();
	}

	/** True when the filter has no such list or the list holds v. */
	static boolean in(JSONObject f, String k, Object v) {
		List<?> l = list(f.get(k));
		return l.isEmpty() || l.contains(v);
	}

	/** True when t lies in a Betfair TimeRange {from, to}; either end may be missing. */
	static boolean inRange(JSONObject range, long t) {
		return range == null || (range.get("from") == null || time(range.get("from")) <= t) && (range.get("to") == null || t <= time(range.get("to")));
	}

	private static long time(Object s) {
		try {
			return Instant.parse(s.toString()).toEpochMilli();
		} catch (DateTimeParseException e) {
			return LocalDateTime.parse(s.toString()).toInstant(ZoneOffset.UTC).toEpochMilli();
		}
	}

	static String iso(long t) {
		return ISO.format(Instant.ofEpochMilli(t));
	}

	static double r2(double x) {
		return Math.round(x * 100) / 100.0;
	}
}
