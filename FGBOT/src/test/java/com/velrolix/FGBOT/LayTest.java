/*
 * Backing and the dutch are off and NoBet runners are allowed, so only lays should be placed. Gold
 * Dust has a back price of 0.0, so its lay stays unmatched; the test then waits for it to
 * disappear once the race is in play.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/** Laying the lay-rated runners; an unmatched lay is cancelled in play. */
class LayTest {

	@Test
	void aLayRatedRunnerIsLaidForTheLayLiabilityAndAnUnmatchedLayCancelledInPlay() throws Exception {
		// A back price of 0.0 marks the runner as not yet traded.
		String untraded	= Bot.runner(107, "Gold Dust", 0.0, 5.0, "Lay", "Super", 1, 5.0, 3.0);	// no trade yet: its test lay stays unmatched
		Bot.activate(Bot.race("Kempton", 0.6, "7f Hcap", 101, 101).replace("]}", "," + untraded + "]}"),
				"steveback", "false", "stevedutch", "false", "stevenobet", "true", "laysecs", "10");
		Bot.await("the lay", 40, () -> Bot.shown(Tracker.racePanels.getFirst()).contains("Matched Lay Bets"));
		AbstractButton unmatched	= Bot.edt(() -> Bot.button(Bot.panel("Kempton"), "Gold Dust £3.33 @ 4.0"));
		Bot.edt(() -> {
			assertEquals("3.33@4.0", Bot.bet("Easy Rider", true), "£10 liability at the £4 max lay price");
			// Dark Star's 8.0 is over the maximum lay price, so it gets no lay. Easy Rider's lay
			// is 3.33 at 4.0, a liability of 3.33 × 3 ≈ 10.
			assertEquals("", Bot.bet("Dark Star", true), "8.0 is over the max lay price");
			assertEquals("", Bot.bet("Able Seaman", false));
			return null;
		});
		Bot.await("the lay cancelled at 1% of the standard time in play", 30, () -> !unmatched.isVisible());
	}
}
