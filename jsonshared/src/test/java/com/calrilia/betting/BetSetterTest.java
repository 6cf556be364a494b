/*
 * Tests how BetSetter.makeBet turns a side, a stake mode, an amount, a price and a tick offset
 * into a JSONBet's size and price. It also tests how the liability cap, the lay price cap and the
 * minimum stake change that bet. The setter helper fixes every constructor argument except
 * submitMin.
 */
package com.calrilia.betting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.Utils.BetTypeEnum;
import com.calrilia.jsonshared.Utils.BotTypeEnum;
import com.calrilia.jsonshared.Utils.OrderTypeEnum;
import com.calrilia.jsonshared.Utils.PersistenceTypeEnum;
import com.calrilia.jsonshared.Utils.StakeModeEnum;
import com.calrilia.jsonshared.Utils.TradeTypeEnum;

class BetSetterTest {

	/** Max liability 30, max lay price 20. */
	private static BetSetter setter(boolean submitMin) {
		return new BetSetter(true, "1.23", 2, 30, 20, submitMin, true, false, OrderTypeEnum.LIMIT, "£");
	}

	private static JSONBet bet(BetSetter s, BetTypeEnum side, double stake, double price, StakeModeEnum mode, int ticks) {
		return s.makeBet(side, TradeTypeEnum.FIRST, BotTypeEnum.DEFAULT, 111, "Horse", stake, price, mode, ticks,
				PersistenceTypeEnum.LAPSE);
	}

	private static void assertBet(double size, double price, JSONBet bet) {
		assertEquals(size, bet.getSizeRemaining());
		assertEquals(price, bet.getPrice());
	}

	@Test
	void stakeModesSizeTheBetAtTheTickedPrice() {
		BetSetter s = setter(true);
		// STAKE keeps the size as given, and -2 ticks moves 5.0 down the 0.1 steps to 4.8.
		assertBet(10, 4.8, bet(s, BetTypeEnum.BACK, 10, 5.0, StakeModeEnum.STAKE, -2));
		// a target of 25 at 2.96 needs 25 / 1.96
		assertBet(12.76, 2.96, bet(s, BetTypeEnum.BACK, 25, 3.0, StakeModeEnum.TARGET, -2));
		// risking 10 on a lay at 5.0 needs 10 / 4
		assertBet(2.5, 5.0, bet(s, BetTypeEnum.LAY, 10, 5.0, StakeModeEnum.LIABILITY, 0));
		// No cap was hit by these three bets, so the reduced flag stays false.
		assertFalse(s.isStakeReduced());
	}

	@Test
	void capsCutTheLiabilityAndLayPriceAndApplyTheMinimumStake() {
		BetSetter s = setter(true);
		// a lay of 10 at 5.0 risks 40 > 30
		assertBet(7.5, 5.0, bet(s, BetTypeEnum.LAY, 10, 5.0, StakeModeEnum.STAKE, 0));
		assertTrue(s.isStakeReduced());
		// A back risks its stake, so 40 is cut to the liability cap of 30, and 3.0 less two 0.02
		// ticks gives 2.96.
		assertBet(30, 2.96, bet(s, BetTypeEnum.BACK, 40, 3.0, StakeModeEnum.STAKE, -2));
		// A lay asked at 25 is placed at the max lay price of 20.
		assertEquals(20, bet(s, BetTypeEnum.LAY, 1.5, 25, StakeModeEnum.STAKE, 0).getPrice());
		double min = AccountDetails.getMinSize();
		// With submitMin set, half the account minimum is raised to the minimum.
		assertBet(min, 2.0, bet(s, BetTypeEnum.BACK, min / 2, 2.0, StakeModeEnum.STAKE, 0));
		// With submitMin off, a stake under the minimum gives no bet at all.
		assertNull(bet(setter(false), BetTypeEnum.BACK, min / 2, 2.0, StakeModeEnum.STAKE, 0));
	}
}
