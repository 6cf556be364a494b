package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** J19: laying the lay-rated runners. */
class LayTest {

	@Test
	void aLayRatedRunnerUnderTheMaxLayPriceIsLaidForTheLayLiability() throws Exception {
		Bot.activate(Bot.race("Kempton", 0.6, "7f Hcap", 101, 101),
				"steveback", "false", "stevedutch", "false", "stevenobet", "true", "laysecs", "10");
		Bot.await("the lay", 40, () -> Bot.shown(Tracker.racePanels.getFirst()).contains("Matched Lay Bets"));
		Bot.edt(() -> {
			assertEquals("3.33@4.0", Bot.bet("Easy Rider", true), "£10 liability at the £4 max lay price");
			assertEquals("", Bot.bet("Dark Star", true), "8.0 is over the max lay price");
			assertEquals("", Bot.bet("Able Seaman", false));
			return null;
		});
	}
}
