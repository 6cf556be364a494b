/*
 * The favourite at 2.0 is the top-rated back. An insurance count of 2 dutches the two runners
 * behind it, and the check waits until Cool Runner's back shows a price.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Intelli-Stake on the top-rated back and the insurance dutch behind it. */
class InsuranceTest {

	@Test
	void aSafeFavouriteGetsARaisedStakeAndTheInsuranceReturnsIt() throws Exception {
		Bot.activate(Bot.race("Kempton", 0.6, 101, 2.0, 5.0, 6.0, 10.0, 12.0),
				"startsecs", "10", "stevedutch", "false", "insuranceCount", "2", "intellisure", "true");
		Bot.await("the insurance", 40, () -> Bot.bet("Cool Runner", false).contains("@"));
		Bot.edt(() -> {
			assertTrue(Bot.shown(Tracker.racePanels.getFirst()).contains("Intelli-Stake Core Stake (£10.00) Increased+"));
			assertEquals("21.41@1.98", Bot.bet("Able Seaman", false), "10 x 1.3, scaled by the field's odds");
			// Each insurance runner, if it wins, should return the favourite's 21.41 stake after
			// the other insurance stake.
			for (double profit : Bot.winProfits("Brave Heart", "Cool Runner")) {
				assertEquals(21.41, profit, 0.05);
			}
			return null;
		});
	}
}
