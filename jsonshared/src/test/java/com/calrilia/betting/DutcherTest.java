/*
 * Checks Dutcher with two and three prices. Once every price is added, each runner's stake times
 * its price, less the sum of all stakes, equals the target within 1e-9.
 */
package com.calrilia.betting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DutcherTest {

	@Test
	void stakesReturnTheTargetWhicheverRunnerWins() {
		assertEqualProfit(10, 3.0, 5.0);
		assertEqualProfit(25, 2.5, 4.0, 9.0);
	}

	private static void assertEqualProfit(double target, double... prices) {
		Dutcher dutcher = new Dutcher(target);
		double total = 0;
		for(double p: prices)
			dutcher.addPrice(p);
		for(double p: prices)
			total += dutcher.getLayStake(p);
		for(double p: prices)
			assertEquals(target, dutcher.getLayStake(p) * p - total, 1e-9);
	}
}
