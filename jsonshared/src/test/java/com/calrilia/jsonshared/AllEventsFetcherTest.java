/*
 * Runs AllEventsFetcher and KeepAlive against StandIn, which is started from a race card written
 * to a temp dir. The test logs in and loads the card's races without and then with Irish markets.
 * It then checks the server clock difference while the JVM zone is far from GMT. The default zone
 * is restored and StandIn is stopped in finally.
 */
package com.calrilia.jsonshared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandIn;

class AllEventsFetcherTest {

	/**
	 * One Kempton race that gives no country, yet is reported as GB, and one Leopardstown race
	 * marked IE, each with one runner.
	 */
	private static final String CARD	= """
			{"betfair": {"username": "u", "password": "p"}, "races": [
				{"venue": "Kempton", "start": 1, "name": "2m4f Hcap Chs", "code": "Chase", "runners": [{"id": 1, "name": "A"}]},
				{"venue": "Leopardstown", "country": "IE", "start": 2, "name": "2m Mdn Hrd", "code": "Hurdle", "runners": [{"id": 2, "name": "B"}]}]}
			""";

	/** Logs in at the stand-in as the program does, gives JSONQuery the token and a live app key, returns the token. */
	private static String login() throws Exception {
		HttpsURLConnection con	= (HttpsURLConnection) new URL("https://identitysso.betfair.com/api/login").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Accept", "application/json");
		con.getOutputStream().write("username=u&password=p".getBytes());
		// The token is the token field of the JSON body of the login reply.
		String token			= (String) ((JSONObject) JSONValue.parse(new InputStreamReader(con.getInputStream()))).get("token");
		new JSONQuery(token);
		// The second constructor also takes the keys that createDeveloperAppKeys returns for
		// FGBOT.
		new JSONQuery(token, "FGBOT", JSONQuery.createDeveloperAppKeys("FGBOT"));
		return token;
	}

	private static List<String> countries(AllEventsFetcher fetcher) {
		return fetcher.getRaceCodeRaces("ALL").stream().map(RaceObject::getCountryCode).toList();
	}

	@Test
	void loadsGbWinMarketsAndIrishOnlyWhenAskedAndReadsTheServerClockAsGmt(@TempDir Path dir) throws Exception {
		Path card				= Files.writeString(dir.resolve("card.json"), CARD);
		TimeZone zone			= TimeZone.getDefault();
		StandIn.start(card.toString());
		try {
			String token			= login();
			AllEventsFetcher fetcher	= new AllEventsFetcher();
			// load(false) leaves only the GB race, and load(true) adds the IE one.
			fetcher.load(false);
			assertEquals(List.of("GB"), countries(fetcher));
			fetcher.load(true);
			assertEquals(List.of("GB", "IE"), countries(fetcher));
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));	// before KeepAlive makes its date format
			KeepAlive.keepAlive(token, "");
			// Under a zone 14 hours from GMT, a difference under 5000 shows the Date header was
			// read as GMT.
			assertTrue(Math.abs(KeepAlive.getTimeDifference()) < 5000, "the Date header is GMT: " + KeepAlive.getTimeDifference());
		} finally {
			// The default zone is JVM-wide, so it is reset before any other test runs.
			TimeZone.setDefault(zone);
			StandIn.stop();
		}
	}

}
