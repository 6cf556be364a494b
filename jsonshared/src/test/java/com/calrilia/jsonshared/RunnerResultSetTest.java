/*
 * Checks RunnerResultSet's market profit for one runner, backed and laid, with the winner given by
 * selection id. It also checks that ResultFetcher's static results table carries a heading cell
 * next to an added row.
 */
package com.calrilia.jsonshared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONArray;

import org.junit.jupiter.api.Test;

class RunnerResultSetTest {

	/** Market P/L at 5% commission with one runner and the given winner. */
	private static double marketPL(RunnerResult runner, long winner) {
		RunnerResultSet set = new RunnerResultSet("1.23", 1, "Race", 0.05, "£", "", true);
		set.addRunner(111L, runner);
		set.addWinner(winner);
		return set.getMarketPL();
	}

	@Test
	void marketPLTakesEachRunnersOutcomeAndCommissionOnlyOnProfit() {
		// back 10 @ 4.8: wins 38, loses 10
		RunnerResult back = new RunnerResult(111, "1.23", "Horse", 38.0, -10.0, "£", Utils.BetTypeEnum.BACK, 0, 4.8, 0);
		// A winning back makes 38, less 5% commission of 1.9, giving 36.1. A losing back keeps the
		// full -10 with no commission taken.
		assertEquals(36.1, marketPL(back, 111L), 1e-9);
		assertEquals(-10.0, marketPL(back, 222L), 1e-9);
		// lay 10 @ 3.0: liability 20 if it wins, 10 if it loses
		RunnerResult lay = new RunnerResult(111, "1.23", "Horse", -20.0, 10.0, "£", Utils.BetTypeEnum.LAY, 0, 0, 3.0);
		// The lay keeps the 10 stake when selection 222 wins, which is 9.5 after commission. It
		// pays the full 20 liability, untaxed, when 111 wins.
		assertEquals(9.5, marketPL(lay, 222L), 1e-9);
		assertEquals(-20.0, marketPL(lay, 111L), 1e-9);
	}

	@Test
	void singleColumnResultsTableHasHeadingsAndRows() {
		new ResultFetcher(new JSONArray(), 1, 1, false);
		ResultFetcher.stopRunning();
		ResultFetcher.addResult("<tr><td>Ascot</td></tr>", false);
		assertTrue(ResultFetcher.getResultString().contains("<td>Race</td>"));
		assertTrue(ResultFetcher.getResultString().contains("<td>Ascot</td>"));
	}

}
