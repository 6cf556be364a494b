/*
 * One test-mode card, with Ascot 0.2 minutes (12 s) and Kempton 0.6 minutes (36 s) off, activation
 * 10 s before the off and each-way place mode. Three ordered tests wait on the same run: the
 * activation countdown, then the opening back and the graph buttons, then the settled place back
 * in the summary.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One test-mode run: tracking the activated races, then backing the top-rated
 * runner each way, its PLACE back settled as a back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RaceTrackingTest {

	@BeforeAll
	static void activate() throws Exception {
		Bot.activate(Bot.race("Ascot", 0.2, "5f Stks", 201, 201) + "," + Bot.race("Kempton", 0.6, "7f Hcap", 101, 101),
				"startsecs", "10", "stevedutch", "false", "placeTrigger", "2.0", "placeMode", "EACH WAY");
	}

	@Test
	@Order(1)
	void eachRaceLeftTimeToBetOnGetsAPanelCountingDownToActivation() throws Exception {
		List<DetailsPanel> races = Bot.edt(() -> Bot.find(Tracker.racePanels.getFirst(), DetailsPanel.class));
		assertEquals(1, races.size(), "Ascot is off before its bet time");
		assertTrue(races.get(0).getMarketName().contains("Kempton"));
		assertTrue(Bot.edt(() -> races.get(0).headerPanel.timeLabel.getText()).startsWith("Time to Activation: 00:"));
		Bot.await("activation", 30, () -> races.get(0).headerPanel.timeLabel.getText().equals("Activated"));
	}

	@Test
	@Order(2)
	void theTopRatedRunnerIsBackedWithTheBankStake() throws Exception {
		Bot.await("the back bet", 20, () -> Bot.shown(Tracker.racePanels.getFirst()).contains("Matched Back Bets"));
		Bot.edt(() -> {
			assertTrue(Bot.bet("Able Seaman", false).startsWith("10.00@"), "10% of the 100 bank");
			// Joining the other two runners' strings and expecting "" checks that neither runner
			// has a bet.
			assertEquals("", Bot.bet("Brave Heart", false) + Bot.bet("Cool Runner", false), "dutch is off");
			assertTrue(Bot.find(Tracker.racePanels.getFirst(), RunnerUpdatePanel.class).stream()
					.allMatch(r -> r.isAncestorOf(r.graphButton)), "each row has its graph button");
			return null;
		});
	}

	@Test
	@Order(3)
	void thePlaceBackSettlesAsABack() throws Exception {
		Bot.await("the place result", 60, () -> Bot.shown(Tracker.betSummary).contains("(Pl)"));
		// Removing the HTML tags runs the summary's cells together, which is why the expected text
		// has no space around (Pl).
		String shown	= Bot.edt(() -> Bot.shown(Tracker.betSummary).replaceAll("<[^>]*>", ""));
		assertTrue(shown.contains("Kempton 7f Hcap(Pl)Able Seaman (BACK)"), shown);
	}
}
