/*
 * Answers Betfair identity and REST calls for a single in-memory account. Login hands out session
 * tokens, and api checks the token and the app key before choosing an operation by its name.
 * Replies are computed from the Card's clock and the shared list of orders, so bets lapse and
 * settle, and funds change, as time passes.
 */
package stubs;

import static stubs.Card.iso;
import static stubs.Card.list;
import static stubs.Card.num;
import static stubs.Card.r2;
import static stubs.Card.str;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for Betfair's identity service and API: sessions, the account's developer app,
 * its bets and funds, markets and books following the card's clock. One account, the card's.
 */
class Exchange {

	private static final Pattern API	= Pattern.compile("/exchange/(betting|account)/rest/v1\\.0/(\\w+)/?");

	private final Card card;
	private final Set<String> sessions	= new HashSet<>();
	private final List<Order> orders	= new ArrayList<>();
	private final SecureRandom random	= new SecureRandom();
	private JSONObject app;
	private long lastBet				= 340000000000L;

	/** A bet of the account. Lapsing and settling follow from the clock. */
	private class Order {
		final String betId					= String.valueOf(++lastBet);
		final Card.Market market;
		final long sel, placed;
		final String side, persist;
		final double price, size;
		double matched, avg, cancelled;

		Order(Card.Market market, long sel, String side, double price, double size, String persist, long placed) {
			this.market = market;
			this.sel = sel;
			this.side = side;
			this.price = price;
			this.size = size;
			this.persist = persist;
			this.placed = placed;
		}

		/** The unmatched rest lapses at the close, or at the off unless it persists. */
		double lapsed(long now) {
			Card.Race r = market.race;
			boolean lapse = r.phase(now) == 2 || r.phase(now) == 1 && placed < r.start && !persist.equals("PERSIST");
			return lapse ? r2(size - matched - cancelled) : 0.0;
		}

		double remaining(long now) {
			return r2(size - matched - cancelled - lapsed(now));
		}

		String status(long now) {
			return remaining(now) > 0 ? "EXECUTABLE" : "EXECUTION_COMPLETE";
		}

		boolean won() {
			return side.equals("BACK") == market.won(sel);
		}

		/** Profit of the matched part once the market has closed. */
		double profit() {
			double p = market.won(sel) ? matched * (avg - 1) : -matched;
			return r2(side.equals("BACK") ? p : -p);
		}

		double liability(long now) {
			double open = remaining(now);
			return side.equals("BACK") ? matched + open : matched * (avg - 1) + open * (price - 1);
		}

		/** As a market book's runner order. */
		JSONObject json(long now) {
			JSONObject o = new JSONObject();
			o.put("betId", betId);
			o.put("orderType", "LIMIT");
			o.put("status", status(now));
			o.put("persistenceType", persist);
			o.put("side", side);
			o.put("price", price);
			o.put("size", size);
			o.put("bspLiability", 0.0);
			o.put("placedDate", iso(placed));
			if (matched > 0) {
				o.put("avgPriceMatched", avg);
			}
			o.put("sizeMatched", matched);
			o.put("sizeRemaining", remaining(now));
			o.put("sizeLapsed", lapsed(now));
			o.put("sizeCancelled", cancelled);
			o.put("sizeVoided", 0.0);
			return o;
		}
	}

	Exchange(Card card) {
		this.card = card;
	}

	/** The identity service: login (form username and password), keepAlive and logout. */
	synchronized StandIn.Reply identity(String op, Map<String, String> form, String token, String appKey) {
		boolean ok;
		switch (op) {
			case "login" -> {
				ok = str(card.betfair, "username", "").equals(form.get("username")) && str(card.betfair, "password", "").equals(form.get("password"));
				if (ok) {
					byte[] b = new byte[32];
					random.nextBytes(b);
					token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
					sessions.add(token);
				}
			}
			// Sessions here never expire, and keepAlive only checks the token, whereas Betfair
			// sessions time out unless they are kept alive.
			case "keepAlive" -> ok = sessions.contains(token);
			case "logout" -> ok = sessions.remove(token);
			default -> {
				return null;
			}
		}
		JSONObject r = new JSONObject();
		r.put("token", ok && !op.equals("logout") ? token : "");
		r.put("product", appKey == null ? "" : appKey);
		r.put("status", ok ? "SUCCESS" : "FAIL");
		r.put("error", ok ? "" : op.equals("login") ? "INVALID_USERNAME_OR_PASSWORD" : "NO_SESSION");
		return StandIn.json(r);
	}

	/**
	 * The betting and account REST operations the bot calls. Every call needs a live session
	 * token, betting calls also one of the account's app keys.
	 */
	synchronized StandIn.Reply api(String path, String token, String appKey, Object body) {
		Matcher p = API.matcher(path);
		if (!p.matches()) {
			return null;
		}
		if (!sessions.contains(token)) {
			return fault("INVALID_SESSION_INFORMATION");
		}
		boolean live = key(appKey, false), delayed = key(appKey, true);
		if (p.group(1).equals("betting") && !live && !delayed) {
			return fault("INVALID_APP_KEY");
		}
		JSONObject q = body instanceof JSONObject j ? j : new JSONObject();
		long now = System.currentTimeMillis();
		Object out = switch (p.group(2)) {
			case "getDeveloperAppKeys" -> apps();
			case "createDeveloperAppKeys" -> createApp(str(q, "appName", ""));
			case "getAccountDetails" -> details();
			case "getAccountFunds" -> funds(now);
			case "listEvents" -> events(q, now);
			case "listMarketCatalogue" -> catalogue(q, now);
			case "listMarketBook" -> books(q, now, delayed);
			case "placeOrders" -> place(q, now);
			case "cancelOrders" -> cancel(q, now);
			case "listCurrentOrders" -> current(q, now);
			case "listClearedOrders" -> cleared(q, now);
			default -> null;
		};
		return out == null ? null : out instanceof StandIn.Reply r ? r : StandIn.json(out);
	}

	private static StandIn.Reply fault(String code) {
		String s = "{\"faultcode\":\"Client\",\"faultstring\":\"" + code + "\",\"detail\":{\"APINGException\":{\"errorCode\":\"" + code + "\"}}}";
		return new StandIn.Reply(400, "application/json", s.getBytes(StandardCharsets.UTF_8));
	}

	private boolean key(String appKey, boolean delay) {
		for (Object v : app == null ? List.of() : (JSONArray) app.get("appVersions")) {
			JSONObject o = (JSONObject) v;
			if (o.get("applicationKey").equals(appKey) && o.get("delayData").equals(delay)) {
				return true;
			}
		}
		return false;
	}

	private JSONArray apps() {
		JSONArray a = new JSONArray();
		if (app != null) {
			a.add(app);
		}
		return a;
	}

	/** The account's one app, with a delayed and a live key. */
	private Object createApp(String name) {
		if (app != null) {
			return fault("APP_KEY_CREATION_FAILED");
		}
		JSONArray versions = new JSONArray();
		for (int i = 0; i < 2; i++) {
			JSONObject v = new JSONObject();
			StringBuilder k = new StringBuilder();
			while (k.length() < 16) {
				k.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(36)));
			}
			v.put("owner", str(card.betfair, "username", ""));
			v.put("versionId", i + 1L);
			v.put("version", i == 0 ? "1.0-DELAY" : "1.0");
			v.put("applicationKey", k.toString());
			v.put("delayData", i == 0);
			v.put("subscriptionRequired", false);
			v.put("ownerManaged", false);
			v.put("active", true);
			versions.add(v);
		}
		app = new JSONObject();
		app.put("appName", name);
		app.put("appId", 1L);
		app.put("appVersions", versions);
		return app;
	}

	private JSONObject details() {
		JSONObject d = new JSONObject();
		d.put("currencyCode", str(card.betfair, "currency", "GBP"));
		d.put("firstName", str(card.betfair, "firstName", ""));
		d.put("lastName", str(card.betfair, "lastName", ""));
		d.put("localeCode", "en");
		d.put("region", "GBR");
		d.put("timezone", "GMT");
		d.put("discountRate", num(card.betfair, "discountRate", 0));
		d.put("pointsBalance", 0L);
		d.put("countryCode", "GB");
		return d;
	}

	/** Balance, plus settled profit less commission, less the liability of unsettled bets. */
	private double available(long now) {
		Map<Card.Market, Double> net = new HashMap<>();
		double sum = num(card.betfair, "balance", 0);
		for (Order o : orders) {
			if (o.market.race.phase(now) == 2) {
				net.merge(o.market, o.profit(), Double::sum);
			} else {
				sum -= o.liability(now);
			}
		}
		for (double n : net.values()) {
			sum += n - commission(n);
		}
		return r2(sum);
	}

	private double commission(double profit) {
		return profit > 0 ? r2(profit * Card.BASE_RATE / 100 * (1 - num(card.betfair, "discountRate", 0) / 100)) : 0.0;
	}

	private JSONObject funds(long now) {
		double exposure = 0;
		for (Order o : orders) {
			exposure += o.market.race.phase(now) < 2 ? o.liability(now) : 0;
		}
		JSONObject f = new JSONObject();
		f.put("availableToBetBalance", available(now));
		f.put("exposure", r2(-exposure));
		f.put("retainedCommission", 0.0);
		f.put("exposureLimit", -10000.0);
		f.put("discountRate", num(card.betfair, "discountRate", 0));
		f.put("pointsBalance", 0L);
		f.put("wallet", "UK");
		return f;
	}

	private double matched(Card.Market m, long sel) {
		double sum = 0;
		for (Order o : orders) {
			sum += o.market == m && (sel < 0 || o.sel == sel) ? o.matched : 0;
		}
		return sum;
	}

	private JSONArray events(JSONObject q, long now) {
		Map<Object, JSONObject> events = new LinkedHashMap<>();
		for (Card.Market m : card.select((JSONObject) q.get("filter"), now)) {
			JSONObject e = events.computeIfAbsent(m.race.event.get("id"), k -> new JSONObject());
			e.put("event", m.race.event);
			e.put("marketCount", (long) num(e, "marketCount", 0) + 1);
		}
		JSONArray a = new JSONArray();
		a.addAll(events.values());
		return a;
	}

	private JSONArray catalogue(JSONObject q, long now) {
		List<?> proj = list(q.get("marketProjection"));
		double max = num(q, "maxResults", 1000);
		JSONArray out = new JSONArray();
		for (Card.Market m : card.select((JSONObject) q.get("filter"), now)) {
			if (out.size() >= max) {
				break;
			}
			JSONObject c = new JSONObject(), type = new JSONObject();
			c.put("marketId", m.id);
			c.put("marketName", m.place ? "To Be Placed" : m.race.name);
			c.put("totalMatched", r2(m.race.matched + matched(m, -1)));
			if (proj.contains("MARKET_START_TIME")) {
				c.put("marketStartTime", iso(m.race.start));
			}
			if (proj.contains("MARKET_DESCRIPTION")) {
				c.put("description", card.description(m));
			}
			if (proj.contains("EVENT_TYPE")) {
				type.put("id", "7");
				type.put("name", "Horse Racing");
				c.put("eventType", type);
			}
			if (proj.contains("EVENT")) {
				c.put("event", m.race.event);
			}
			if (proj.contains("RUNNER_DESCRIPTION") || proj.contains("RUNNER_METADATA")) {
				c.put("runners", card.runners(m.race, proj.contains("RUNNER_METADATA")));
			}
			out.add(c);
		}
		return out;
	}

	private JSONArray books(JSONObject q, long now, boolean delayed) {
		JSONArray out = new JSONArray();
		for (Object id : list(q.get("marketIds"))) {
			Card.Market m = card.markets.get(id);
			if (m != null) {
				out.add(book(m, now, delayed));
			}
		}
		return out;
	}

	/** Open before the off, open and in play for the in-play seconds (suspended from the race's suspend time), then closed with the result. */
	private JSONObject book(Card.Market m, long now, boolean delayed) {
		Card.Race r = m.race;
		int phase = r.phase(now);
		long active = 0, count = 0;
		JSONArray runners = new JSONArray();
		for (Object x : r.runners) {
			JSONObject cr = (JSONObject) x, br = new JSONObject(), ex = new JSONObject();
			long sel = Card.sel(cr);
			JSONArray mine = new JSONArray();
			for (Order o : orders) {
				if (o.market == m && o.sel == sel) {
					mine.add(o.json(now));
				}
			}
			count += mine.size();
			br.put("selectionId", sel);
			br.put("handicap", 0.0);
			br.put("totalMatched", r2(matched(m, sel)));
			// Orders are listed on every runner in each book, whereas Betfair fills them in only
			// when the request asks for an order projection.
			br.put("orders", mine);
			if (Card.removed(cr)) {
				br.put("status", "REMOVED");
				br.put("adjustmentFactor", r2(100 / num(cr, "ltp", 100)));
				br.put("removalDate", iso(card.t0));
			} else {
				active++;
				br.put("status", phase < 2 ? "ACTIVE" : m.won(sel) ? "WINNER" : "LOSER");
				br.put("lastPriceTraded", m.price(cr, "ltp"));
				// Prices are filled in whatever the request's priceProjection says, with a single
				// level of depth size. Betfair returns ex data only as projected.
				ex.put("availableToBack", offer(phase < 2, m.price(cr, "back")));
				ex.put("availableToLay", offer(phase < 2, m.price(cr, "lay")));
				ex.put("tradedVolume", new JSONArray());
				br.put("ex", ex);
			}
			runners.add(br);
		}
		JSONObject b = new JSONObject();
		b.put("marketId", m.id);
		b.put("isMarketDataDelayed", delayed);
		b.put("status", phase == 2 ? "CLOSED" : now >= r.suspend ? "SUSPENDED" : "OPEN");
		b.put("betDelay", phase == 1 ? 1L : 0L);
		b.put("bspReconciled", phase > 0);
		b.put("complete", true);
		b.put("inplay", phase > 0);
		b.put("numberOfWinners", (long) m.winners());
		b.put("numberOfRunners", (long) r.runners.size());
		b.put("numberOfActiveRunners", active);
		b.put("totalMatched", r2(r.matched + matched(m, -1)));
		b.put("totalAvailable", phase < 2 ? r2(2 * card.depth * active) : 0.0);
		b.put("crossMatching", true);
		b.put("runnersVoidable", false);
		b.put("version", 1000L * phase + count + 1);
		b.put("runners", runners);
		return b;
	}

	private JSONArray offer(boolean open, double price) {
		JSONArray a = new JSONArray();
		if (open && price > 1) {
			JSONObject o = new JSONObject();
			o.put("price", price);
			o.put("size", card.depth);
			a.add(o);
		}
		return a;
	}

	/**
	 * LIMIT bets. A bet matches in full at once when the other side of the book offers its price
	 * or better, at the book's price; otherwise it waits, unmatched.
	 */
	private JSONObject place(JSONObject q, long now) {
		Card.Market m = card.markets.get(q.get("marketId"));
		String err = m == null ? "INVALID_MARKET_ID" : m.race.phase(now) == 2 ? "MARKET_NOT_OPEN_FOR_BETTING" : null;
		JSONArray reports = new JSONArray();
		boolean all = true;
		for (Object x : list(q.get("instructions"))) {
			JSONObject in = (JSONObject) x, lo = Card.obj(in, "limitOrder"), rep = new JSONObject();
			JSONObject runner = m == null ? null : m.race.runner((long) num(in, "selectionId", -1));
			String side = str(in, "side", "");
			double price = num(lo, "price", 0), size = num(lo, "size", 0);
			// Only the range 1.01 to 1000 is checked here. Betfair also rejects a price that is
			// off its tick ladder, with INVALID_ODDS.
			String e = err != null ? err : !"LIMIT".equals(in.get("orderType")) || !side.matches("BACK|LAY") ? "ERROR_IN_ORDER"
				: runner == null ? "INVALID_RUNNER" : Card.removed(runner) ? "RUNNER_REMOVED"
				: price < 1.01 || price > 1000 ? "INVALID_ODDS" : size <= 0 ? "INVALID_BET_SIZE"
				: (side.equals("BACK") ? size : size * (price - 1)) > available(now) ? "INSUFFICIENT_FUNDS" : null;
			rep.put("instruction", in);
			if (e != null) {
				all = false;
				rep.put("status", "FAILURE");
				rep.put("errorCode", e);
			} else {
				Order o = new Order(m, Card.sel(runner), side, price, size, str(lo, "persistenceType", "LAPSE"), now);
				double best = m.price(runner, side.equals("BACK") ? "back" : "lay");
				// The whole size matches at once, whatever depth the book shows. Betfair matches
				// only against the volume available and leaves the rest unmatched.
				if (best > 1 && (side.equals("BACK") ? price <= best : price >= best)) {
					o.matched = size;
					o.avg = best;
				}
				orders.add(o);
				rep.put("status", "SUCCESS");
				rep.put("orderStatus", o.status(now));
				rep.put("betId", o.betId);
				rep.put("placedDate", iso(now));
				rep.put("averagePriceMatched", o.avg);
				rep.put("sizeMatched", o.matched);
			}
			reports.add(rep);
		}
		return report(all, err, q.get("marketId"), reports);
	}

	/** Cancels the listed bets, or without instructions every unmatched bet of the market. */
	private JSONObject cancel(JSONObject q, long now) {
		Object mid = q.get("marketId");
		// Any sizeReduction in an instruction is ignored and the whole unmatched rest is
		// cancelled, whereas Betfair can cancel part of a bet.
		List<Object> todo = new ArrayList<>(list(q.get("instructions")));
		for (Order o : orders) {
			if (q.get("instructions") == null && (mid == null || o.market.id.equals(mid)) && o.remaining(now) > 0) {
				JSONObject i = new JSONObject();
				i.put("betId", o.betId);
				todo.add(i);
			}
		}
		JSONArray reports = new JSONArray();
		boolean all = true;
		for (Object x : todo) {
			JSONObject i = (JSONObject) x, rep = new JSONObject();
			Order o = null;
			for (Order y : orders) {
				o = y.betId.equals(i.get("betId")) && (mid == null || y.market.id.equals(mid)) ? y : o;
			}
			double open = o == null ? -1 : o.remaining(now);
			rep.put("instruction", i);
			rep.put("status", open > 0 ? "SUCCESS" : "FAILURE");
			rep.put("sizeCancelled", Math.max(open, 0.0));
			if (open > 0) {
				o.cancelled = r2(o.cancelled + open);
				rep.put("cancelledDate", iso(now));
			} else {
				all = false;
				rep.put("errorCode", open < 0 ? "INVALID_BET_ID" : "BET_TAKEN_OR_LAPSED");
			}
			reports.add(rep);
		}
		return report(all, null, mid, reports);
	}

	private static JSONObject report(boolean all, String err, Object marketId, JSONArray reports) {
		JSONObject r = new JSONObject();
		r.put("status", all ? "SUCCESS" : "FAILURE");
		if (!all) {
			r.put("errorCode", err != null ? err : "BET_ACTION_ERROR");
		}
		r.put("marketId", marketId);
		r.put("instructionReports", reports);
		return r;
	}

	/** Bets of markets not yet closed, as CurrentOrderSummary. */
	private JSONObject current(JSONObject q, long now) {
		List<?> ids = list(q.get("betIds")), mids = list(q.get("marketIds"));
		String proj = str(q, "orderProjection", "ALL");
		JSONArray out = new JSONArray();
		for (Order o : orders) {
			if (o.market.race.phase(now) < 2 && (ids.isEmpty() || ids.contains(o.betId)) && (mids.isEmpty() || mids.contains(o.market.id))
			&& (proj.equals("ALL") || proj.equals(o.status(now)))) {
				JSONObject c = o.json(now), ps = new JSONObject();
				ps.put("price", c.remove("price"));
				ps.put("size", c.remove("size"));
				c.remove("avgPriceMatched");
				c.put("priceSize", ps);
				c.put("averagePriceMatched", o.avg);
				c.put("marketId", o.market.id);
				c.put("selectionId", o.sel);
				c.put("handicap", 0.0);
				c.put("regulatorCode", "GIBRALTAR REGULATOR");
				out.add(c);
			}
		}
		JSONObject r = new JSONObject();
		r.put("currentOrders", out);
		// moreAvailable is always false here, with every matching bet in one reply, whereas
		// Betfair pages long results.
		r.put("moreAvailable", false);
		return r;
	}

	/** Settled bets (matched, market closed) with their profit, by bet or summed by market. */
	private JSONObject cleared(JSONObject q, long now) {
		List<?> ids = list(q.get("betIds")), mids = list(q.get("marketIds"));
		boolean byMarket = "MARKET".equals(q.get("groupBy"));
		Map<String, JSONObject> out = new LinkedHashMap<>();
		for (Order o : orders) {
			Card.Race r = o.market.race;
			long settled = r.start + card.inPlay * 1000;
			// Only SETTLED is answered here. A request for LAPSED, CANCELLED or VOIDED bets gets
			// an empty list, though Betfair reports those statuses too.
			if (!"SETTLED".equals(q.get("betStatus")) || r.phase(now) < 2 || o.matched == 0 || !ids.isEmpty() && !ids.contains(o.betId)
			|| !mids.isEmpty() && !mids.contains(o.market.id) || !Card.inRange((JSONObject) q.get("settledDateRange"), settled)) {
				continue;
			}
			JSONObject c = out.computeIfAbsent(byMarket ? o.market.id : o.betId, k -> new JSONObject());
			c.put("eventTypeId", "7");
			c.put("eventId", r.event.get("id"));
			c.put("marketId", o.market.id);
			c.put("settledDate", iso(settled));
			c.put("betCount", (long) num(c, "betCount", 0) + 1);
			c.put("profit", r2(num(c, "profit", 0) + o.profit()));
			if (byMarket) {
				c.put("commission", commission((Double) c.get("profit")));
			} else {
				c.put("selectionId", o.sel);
				c.put("handicap", 0.0);
				c.put("betId", o.betId);
				c.put("placedDate", iso(o.placed));
				c.put("persistenceType", o.persist);
				c.put("orderType", "LIMIT");
				c.put("side", o.side);
				c.put("betOutcome", o.won() ? "WON" : "LOST");
				c.put("priceRequested", o.price);
				c.put("priceMatched", o.avg);
				c.put("priceReduced", false);
				c.put("sizeSettled", o.matched);
			}
		}
		JSONObject r = new JSONObject();
		JSONArray a = new JSONArray();
		a.addAll(out.values());
		r.put("clearedOrders", a);
		r.put("moreAvailable", false);
		return r;
	}
}
