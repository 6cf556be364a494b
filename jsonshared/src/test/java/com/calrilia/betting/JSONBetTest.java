/*
 * Tests JSONBet's exchange instruction, its cancel command and its test-mode matching. In test
 * mode, setTestOrderStatus takes a last traded price and fills the whole bet once that price
 * reaches the bet's own.
 */
package com.calrilia.betting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import com.calrilia.jsonshared.Utils.BetTypeEnum;
import com.calrilia.jsonshared.Utils.BotTypeEnum;
import com.calrilia.jsonshared.Utils.OrderTypeEnum;
import com.calrilia.jsonshared.Utils.TradeTypeEnum;

class JSONBetTest {

	/**
	 * Builds a LIMIT bet on selection 111 of market 1.23. GreenUpTest reuses it for its opening
	 * bet.
	 */
	static JSONBet bet(BetTypeEnum side, double size, double price, boolean testMode) {
		return new JSONBet(side, TradeTypeEnum.FIRST, BotTypeEnum.DEFAULT, OrderTypeEnum.LIMIT, 111, "1.23", size, price,
				"£", "Horse", testMode, true);
	}

	@Test
	void instructionIsALimitOrderAndTheBetIdSetsTheCancelCommand() {
		JSONBet bet = bet(BetTypeEnum.LAY, 2.5, 5.0, false);
		JSONObject instruction = bet.getInstruction();
		JSONObject limitOrder = (JSONObject)instruction.get("limitOrder");
		assertEquals(111L, instruction.get("selectionId"));
		assertEquals("LAY", instruction.get("side"));
		assertEquals("LIMIT", instruction.get("orderType"));
		assertEquals(2.5, limitOrder.get("size"));
		assertEquals(5.0, limitOrder.get("price"));
		assertEquals("PERSIST", limitOrder.get("persistenceType"));
		// A live bet has an empty id until one is set, and setting it gives the cancel command
		// selectionId~betId.
		assertEquals("", bet.getBetId());
		bet.setBetId("3123");
		assertEquals("111~3123", bet.cancelButton[0].getActionCommand());
	}

	@Test
	void testBetFillsOnceTheLastTradedPriceReachesItsPrice() {
		JSONBet back = bet(BetTypeEnum.BACK, 10, 4.8, true);
		JSONBet lay = bet(BetTypeEnum.LAY, 2.5, 5.0, true);
		// In test mode, each bet has a non-empty id at once, different from other bets' ids.
		assertFalse(back.getBetId().isEmpty());
		assertNotEquals(back.getBetId(), lay.getBetId());
		// A back at 4.8 does not fill at 4.6, nor a lay at 5.0 at 5.2.
		back.setTestOrderStatus(4.6);
		lay.setTestOrderStatus(5.2);
		// -1 means no trade yet
		lay.setTestOrderStatus(-1);
		assertEquals(0, back.getSizeMatched() + lay.getSizeMatched());
		assertEquals(10, back.getSizeRemaining());
		// 5.0 reaches the back's 4.8 and 4.9 reaches the lay's 5.0, so both fill in full.
		back.setTestOrderStatus(5.0);
		lay.setTestOrderStatus(4.9);
		assertEquals(0, back.getSizeRemaining() + lay.getSizeRemaining());
		// A back of 10 at 4.8 wins 10 * 3.8 = 38 or loses 10. A lay of 2.5 at 5.0 loses 2.5 * 4 =
		// 10 or keeps the 2.5.
		assertEquals(38, back.getIfWins());
		assertEquals(-10, back.getIfLoses());
		assertEquals(-10, lay.getIfWins());
		assertEquals(2.5, lay.getIfLoses());
		// cancelling keeps what matched, and a cancelled bet no longer fills
		back.cancelBet();
		assertEquals(38, back.getIfWins());
		JSONBet cancelled = bet(BetTypeEnum.LAY, 2.5, 5.0, true);
		cancelled.cancelBet();
		cancelled.setTestOrderStatus(4.9);
		assertEquals(0, cancelled.getSizeMatched());
	}
}
