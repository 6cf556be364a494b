/*
 * Builds a test-mode back of 10 at 4.0, fills it through setTestOrderStatus at a last traded price
 * of 4.0, and checks the transaction's two closing lays.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrilia.betting.BetSetter;
import com.calrilia.betting.JSONBet;
import com.calrilia.jsonshared.Utils;

import org.junit.jupiter.api.Test;

/** The green-up and red bets of a matched opening back, in test mode. */
class TradingStationTest {

	@Test
	void aMatchedBackGetsItsGreenAndRedLays() {
		JSONBet open		= new BetSetter(true, "1.23", 2, 100, 1000, true, false, false, Utils.OrderTypeEnum.LIMIT, "£")
				.makeBet(Utils.BetTypeEnum.BACK, Utils.TradeTypeEnum.FIRST, Utils.BotTypeEnum.DEFAULT, 111, "Horse", 10, 4.0,
						Utils.StakeModeEnum.STAKE, 0, Utils.PersistenceTypeEnum.LAPSE);
		Transaction trade	= new Transaction(1, open, Utils.GreenModeEnum.EQUALISE, Utils.GreenModeEnum.TICKS, 2, 2, false, "£",
				2, true, 100, true, true);
		trade.setTestOrderStatus(4.0);
		assertEquals(Utils.BetTypeEnum.LAY, trade.getBet(1).getBetType());
		// 3.9 and 4.2 are two ladder ticks below and above 4.0; 10.26 is 10 × 4.0 / 3.9 rounded,
		// the lay size that leaves the same P/L whichever way the race goes.
		assertEquals(3.9, trade.getBet(1).getPrice());
		assertEquals(10.26, trade.getBet(1).getSizeRemaining(), "equalised");
		assertEquals(4.2, trade.getBet(2).getPrice());
		assertEquals(10.0, trade.getBet(2).getSizeRemaining(), "the opening size");
	}
}
