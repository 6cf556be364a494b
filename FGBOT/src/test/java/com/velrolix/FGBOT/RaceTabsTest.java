/*
 * Activates Ascot 1 minute and Kempton 1.1 minutes off, then waits until both have matched bets.
 * On the event thread it closes Ascot's panel and then the whole tab. The first close must stop
 * only Ascot; the second must remove the tab and stop Kempton.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Dropping a running race from the card, then closing the tab with the other one. */
class RaceTabsTest {

	@Test
	void aDroppedRaceStopsAndGoesAndAClosedTabStopsTheRest() throws Exception {
		Bot.activate(Bot.race("Ascot", 1, "5f Stks", 201, 201) + "," + Bot.race("Kempton", 1.1, "7f Hcap", 101, 101),
				"bankprcent", "-1", "stevedutch", "false");
		DetailsPanel ascot	= Bot.edt(() -> Bot.panel("Ascot"));
		DetailsPanel kempton	= Bot.edt(() -> Bot.panel("Kempton"));
		Bot.await("both races running", 20, () -> ascot.isHasMatchedBets() && kempton.isHasMatchedBets());
		SportLevelPanel tab	= Tracker.racePanels.getFirst();
		// The clicks and their checks share one event-thread block, so no other event can change a
		// label between a click and its check.
		Bot.edt(() -> {
			ascot.headerPanel.iconUtilities.closeButton.doClick();
			assertFalse(ascot.isVisible(), "Ascot goes from the card");
			assertEquals("Status Report: Stopped: Cancelled", ascot.headerPanel.timeLabel.getText());
			assertEquals("Activated", kempton.headerPanel.timeLabel.getText(), "Kempton runs on");
			tab.sportHeaderPanel.iconUtilities.closeButtonLarge.doClick();
			assertEquals(-1, Tracker.pluginPanel.indexOfComponent(tab), "the tab is closed");
			assertTrue(kempton.getStoppedTime() > 0, "and its race stopped");
			return null;
		});
	}
}
