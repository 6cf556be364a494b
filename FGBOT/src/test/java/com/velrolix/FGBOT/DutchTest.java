/*
 * The race's five runners are backed at 4, 5, 7, 9 and 12. The profile sets an equal dutch with a
 * target of 10, and the check runs once matched back bets show.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The equal dutch over the rated runners. */
class DutchTest {

	@Test
	void theRatedRunnersAreDutchedToWinTheTargetPlusCommissionWhicheverWins() throws Exception {
		Bot.activate(Bot.race("Kempton", 0.6, 101, 4.0, 5.0, 7.0, 9.0, 12.0),
				"startsecs", "10", "steveequaldutch", "true", "equaldutchtarget", "10");
		Bot.await("the dutch", 40, () -> Bot.shown(Tracker.racePanels.getFirst()).contains("Matched Back Bets"));
		for (double profit : Bot.edt(() -> Bot.winProfits("Able Seaman", "Brave Heart", "Cool Runner"))) {
			// 10.5 is the target of 10 plus 0.5, taken as commission.
			assertEquals(10.5, profit, 0.05);
		}
	}
}
