/*
 * Runs a live card (testmode false) with Kempton 0.6 minutes off and Ascot 5 minutes off, and
 * waits for the exchange to report an order. That order must be the only one: a back on selection
 * 101 in the market after Kempton's win market, while Ascot, flagged noPlace, is stopped.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrilia.jsonshared.JSONQuery;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Backing the top-rated runner in the PLACE market, live. */
class PlaceBackTest {

	@Test
	void placesOnlyBacksTheTopRatedInThePlaceMarketAlone() throws Exception {
		// replaceFirst runs before the strings are joined, so it puts "noPlace":1 as the first key
		// of Ascot's race object only.
		Bot.activate(Bot.race("Kempton", 0.6, "7f Hcap", 101, 101) + "," + Bot.race("Ascot", 5, "5f Stks", 201, 201).replaceFirst("\\{", "{\"noPlace\":1,"),
				"testmode", "false", "startsecs", "10", "stevedutch", "false", "placeTrigger", "2.0");
		DetailsPanel ascot	= Bot.edt(() -> Bot.find(Tracker.racePanels.get(1), DetailsPanel.class).stream()
				.filter(d -> d.getMarketName().contains("Ascot")).findFirst().orElseThrow());
		assertTrue(ascot.getStoppedTime() > 0, "Ascot has no place market");
		String win = Bot.edt(() -> Bot.find(Tracker.racePanels.getFirst(), DetailsPanel.class).get(0).getMarketId());
		// A one-element array, because the await lambda can capture only effectively final locals
		// yet must hand back its last read.
		JSONArray[] orders = new JSONArray[1];
		Bot.await("the place order", 40, () -> !(orders[0] = (JSONArray) JSONQuery.listCurrentOrders(new JSONArray())
				.get("currentOrders")).isEmpty());
		assertEquals(1, orders[0].size(), "no WIN market back");
		JSONObject order = (JSONObject) orders[0].get(0);
		// The place market is expected one id after the win market: a win id of 1.500 gives 1.501.
		assertEquals("1." + (Long.parseLong(win.substring(2)) + 1), order.get("marketId"));
		assertEquals(101L, order.get("selectionId"));
		assertEquals("BACK", order.get("side"));
		assertEquals("Status Report: Stopped: Race Omitted: No Places", Bot.edt(() -> ascot.headerPanel.timeLabel.getText()));
	}
}
