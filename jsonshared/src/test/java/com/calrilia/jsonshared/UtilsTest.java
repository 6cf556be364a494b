/*
 * Tests the Utils helpers that the rest of the program relies on: stepping and rounding prices on
 * the Betfair ladder, two-place rounding, place prices, stake balancing, commission, UTC parsing
 * shown as UK clock time, and the venue and track name tables that CSVReader and RaceObject use.
 */
package com.calrilia.jsonshared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void adjustTicksFollowsTheLadderBandsAndBounds() {
		// Around 2.0 the step is 0.01 below and 0.02 above, so a price on a band edge moves by the
		// step of the band it moves into.
		assertEquals(1.99, Utils.adjustTicks(2.0, -1));
		assertEquals(2.0, Utils.adjustTicks(1.99, 1));
		assertEquals(2.02, Utils.adjustTicks(2.0, 1));
		assertEquals(2.96, Utils.adjustTicks(3.0, -2));
		assertEquals(3.9, Utils.adjustTicks(4.0, -2));
		assertEquals(6.6, Utils.adjustTicks(6.0, 3));
		assertEquals(9.6, Utils.adjustTicks(10.0, -2));
		assertEquals(19.5, Utils.adjustTicks(20.0, -1));
		assertEquals(32.0, Utils.adjustTicks(30.0, 1));
		assertEquals(55.0, Utils.adjustTicks(50.0, 1));
		assertEquals(95.0, Utils.adjustTicks(100.0, -1));
		assertEquals(110.0, Utils.adjustTicks(100.0, 1));
		// Results stay inside 1.01 to 1000: 1.02 minus two ticks would be 1.00, and 990 plus five
		// 10-point ticks would be 1040.
		assertEquals(1.01, Utils.adjustTicks(1.02, -2));
		assertEquals(1000.0, Utils.adjustTicks(990.0, 5));
		// no trade (-1) and 0 stay as they are, so callers can drop them
		assertEquals(-1.0, Utils.adjustTicks(-1, -2));
		assertEquals(0.0, Utils.adjustTicks(0, 2));
		assertEquals(-1.0, Utils.getBFPrice(-1));
	}

	@Test
	void getBFPriceRoundsToTheNearestLadderPrice() {
		// Each price goes to the nearest step of its band: 4.33 to 4.3 in 0.1 steps, 3.33 to 3.35
		// in 0.05 steps and 17.3 to 17.5 in 0.5 steps; anything past 1000 becomes 1000.
		assertEquals(4.3, Utils.getBFPrice(4.33));
		assertEquals(4.4, Utils.getBFPrice(4.36));
		assertEquals(3.35, Utils.getBFPrice(3.33));
		assertEquals(17.5, Utils.getBFPrice(17.3));
		assertEquals(1000.0, Utils.getBFPrice(1500));
	}

	@Test
	void roundDoubleKeepsTwoPlacesAndMapsNaNToZero() {
		// 3.1 x 1.05^3 = 3.5886 rounds to 3.59 and 1.2 x 1.05^6 = 1.6081 rounds to 1.61. The NaN
		// from 0/0.0 comes back as 0.
		assertEquals(3.59, Utils.roundDouble(3.1 * Math.pow(1.05, 3)));
		assertEquals(1.61, Utils.roundDouble(1.2 * Math.pow(1.05, 6)));
		assertEquals(37.5, Utils.roundDouble(3.0 / 8 * 100));
		assertEquals(0.0, Utils.roundDouble(0 / 0.0));
	}

	@Test
	void getPlacePriceUsesTheEachWayFraction() {
		// Each expected value is 1 plus (price - 1) over a divisor: 13 with 2 gives 1 + 12/4, 9
		// with 3 gives 1 + 8/5, and setting the flag or passing 4 gives 1 + 8/4.
		assertEquals(4.0, Utils.getPlacePrice(false, 13.0, 2));
		assertEquals(2.6, Utils.getPlacePrice(false, 9.0, 3));
		assertEquals(3.0, Utils.getPlacePrice(true, 9.0, 3));
		assertEquals(3.0, Utils.getPlacePrice(false, 9.0, 4));
		assertEquals(-1.0, Utils.getPlacePrice(false, -1, 3));
	}

	@Test
	void getEqualStakeLevelsBothOutcomes() {
		assertEquals(15.0, Utils.getEqualStake(3.0, 10, 2.0));
		assertEquals(12.0, Utils.getEqualStake(1.5, 20, 2.5));
	}

	@Test
	void calcCommissionIsAFractionLessAnyAllowedDiscount() {
		assertEquals(0.05, Utils.calcCommission(false, 5.0, 10.0), 1e-9);
		assertEquals(0.045, Utils.calcCommission(true, 5.0, 10.0), 1e-9);
		assertEquals(0.05, Utils.calcCommission(true, -1, 0), 1e-9);
	}

	@Test
	void timesAreReadAsUtcAndShownInUkTime() {
		assertEquals(1797517800000L, Utils.jsonToTimestamp("2026-12-17T14:30:00.000Z").getTime());
		assertEquals(1718371800000L, Utils.jsonToTimestamp("2024-06-14T13:30:00Z").getTime());
		TimeZone zone = TimeZone.getDefault();
		try {
			// With Tokyo as the default zone, the result cannot come from the machine's zone. The
			// first instant is 14:30 UTC; the second is 13:30 UTC and shows as 14:30 under UK
			// summer time.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			assertEquals("14:30", Utils.adjustToUKTimeZone(1797517800000L));
			assertEquals("14:30", Utils.adjustToUKTimeZone(1718371800000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void trackLookupsJoinSelectionsToBetfairVenues() {
		// CSVReader: getForenameFromBfName(getTrack(venue)) gives the venue back, "" when unknown
		assertEquals("Kemp", Utils.getTrack("Kempton"));
		assertEquals("Kempton", Utils.getForenameFromBfName(Utils.getTrack("Kempton")));
		assertEquals("Ascot", Utils.getForenameFromBfName(Utils.getTrack("Ascot")));
		assertEquals("Nowhere", Utils.getTrack("Nowhere"));
		assertEquals("", Utils.getForenameFromBfName(Utils.getTrack("Nowhere")));
		assertEquals("", Utils.getForenameFromBfName(""));
		// RaceObject: the first track found in an event name must be that event's own course
		assertEquals(Utils.trackArray.length, Utils.trackNameArray.length);
		// Each event name is scanned as RaceObject scans it, so the first track found must be the
		// event's own course; a track name contained in an earlier one would be found first.
		for (int i = 0; i < Utils.trackArray.length; i++) {
			String event = Utils.trackArray[i] + " 17th Dec";
			String hit = "";
			for (String track : Utils.trackArray) {
				if (event.indexOf(track) > -1) {
					hit = track;
					break;
				}
			}
			assertEquals(Utils.trackNameArray[i], Utils.getForenameFromBfName(hit), event);
		}
	}
}
