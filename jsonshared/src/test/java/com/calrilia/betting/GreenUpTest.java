/*
 * Tests GreenUp.calcGreenBet. A filled test bet at 4.0 gets a closing bet on the other side, two
 * ticks better and sized so the win and lose totals agree within 0.02.
 */
package com.calrilia.betting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.calrilia.jsonshared.Utils.BetTypeEnum;

class GreenUpTest {

	/** Opens a test bet at 4.0, fills it, closes it 2 ticks in its favour and fills the green. */
	private static void assertGreen(BetTypeEnum first, BetTypeEnum side, double size, double price, double profit) {
		JSONBet open = JSONBetTest.bet(first, 10, 4.0, true);
		open.setTestOrderStatus(4.0);
		JSONBet green = new GreenUp(first == BetTypeEnum.LAY, "£", 2, true, 100, true).calcGreenBet(open, 2, 0, true, 0);
		assertEquals(side, green.getBetType());
		assertEquals(size, green.getSizeRemaining());
		assertEquals(price, green.getPrice());
		green.setTestOrderStatus(price);
		assertEquals(profit, open.getIfWins() + green.getIfWins(), 0.02);
		assertEquals(profit, open.getIfLoses() + green.getIfLoses(), 0.02);
	}

	@Test
	void equalisedGreenBetLocksTheSameProfitEitherWay() {
		// A back of 10 closes with a lay at 3.9 of 10 * 4 / 3.9 = 10.26, and a lay of 10 closes
		// with a back at 4.2 of 40 / 4.2 = 9.52.
		assertGreen(BetTypeEnum.BACK, BetTypeEnum.LAY, 10.26, 3.9, 0.26);
		assertGreen(BetTypeEnum.LAY, BetTypeEnum.BACK, 9.52, 4.2, 0.47);
	}
}
