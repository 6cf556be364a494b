/*
 * Tests how RaceObject reads handicap status, race code and distance from a catalogue element's
 * market name, venue, country and race type, and how it builds its menu name. Two race helpers
 * build the JSON elements, and the short one makes a GB flat race at Ascot.
 */
package com.calrilia.jsonshared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class RaceObjectTest {

	/** A WIN catalogue element with the market name, event venue and country, and race type. */
	@SuppressWarnings("unchecked")
	private static RaceObject race(String name, String venue, String country, String raceType) {
		JSONObject event	= new JSONObject(), desc = new JSONObject(), market = new JSONObject();
		event.put("venue", venue);
		event.put("countryCode", country);
		desc.put("marketType", "WIN");
		desc.put("raceType", raceType);
		market.put("marketName", name);
		market.put("event", event);
		market.put("description", desc);
		return new RaceObject(market, null, "");
	}

	private static RaceObject race(String name) {
		return race(name, "Ascot", "GB", "Flat");
	}

	@Test
	void handicapFromName() {
		// Hcap, Handicap and Nursery in the name each mark a handicap, and a maiden stakes does
		// not.
		assertTrue(race("2m4f Hcap Chs").isHandicap());
		assertTrue(race("1m Handicap").isHandicap());
		assertTrue(race("7f Nursery").isHandicap());
		assertFalse(race("1m1f Mdn Stks").isHandicap());
	}

	@Test
	void raceCodeFromRaceTypeOrName() {
		// A Hurdle race type, or Stpl in the name, gives Jumps.
		assertEquals("Jumps", race("2m Nov Hrd", "Cheltenham", "GB", "Hurdle").getRaceCode());
		assertEquals("Jumps", race("3m Stpl", "Cheltenham", "GB", "NO_VALUE").getRaceCode());
		// At Wolverhampton the same hurdle name and type still read Flat.
		assertEquals("Flat", race("2m Nov Hrd", "Wolverhampton", "GB", "Hurdle").getRaceCode());
		assertEquals("Flat", race("1m Hcap").getRaceCode());
		// A FR market with Trot in its name gives Trot.
		assertEquals("Trot", race("R1 2700m Trot", "Vincennes", "FR", "NO_VALUE").getRaceCode());
	}

	@Test
	void distanceFromName() {
		assertEquals("2m4f", race("2m4f Hcap Chs").getDistance());
		// 2m4f holds 2 whole miles and 7f none.
		assertEquals(2, race("2m4f Hcap Chs").getMiles());
		assertEquals(0, race("7f Nursery").getMiles());
		// getMilesFurlongs is blank for this GB race but filled for the US and FR ones.
		assertEquals("", race("2m4f Hcap Chs").getMilesFurlongs());
		assertEquals("6f", race("R5 6f Claim", "Belmont Park", "US", "Flat").getMilesFurlongs());
		// 1400 metres is about 6.96 furlongs, shown as 7f.
		assertEquals("7f", race("1400m Hcap", "Chantilly", "FR", "Flat").getMilesFurlongs());
	}

	@Test
	@SuppressWarnings("unchecked")
	void menuNameLeadsWithTimeAndVenue() {
		JSONObject type = new JSONObject(), market = new JSONObject();
		type.put("id", "7");
		market.put("marketName", "2m4f Hcap Chs");
		market.put("marketStartTime", "2026-12-17T13:30:00.000Z");
		market.put("eventType", type);
		RaceObject race = new RaceObject(market, null, "Ascot 17th Dec");
		// The menu name is the display time, then Ascot from the event name, then the market name.
		assertEquals(race.getDisplayTimeString() + " Ascot 2m4f Hcap Chs", race.getMenuName());
	}

}
