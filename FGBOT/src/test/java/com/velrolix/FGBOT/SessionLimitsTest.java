package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session's stop limits in one run with a £1 StopLoss: Kempton's back loses, and its market,
 * 60 s in play, is suspended from 1 s after the off; Newbury is due to be bet after Kempton is
 * settled.
 */
class SessionLimitsTest {

	static final long	OFF		= 35000;
	static final long	CLOSE	= OFF + 60000;
	static long			served;

	@BeforeAll
	static void activate() throws Exception {
		String card	= Bot.card("1.0", Bot.race("Kempton", OFF / 60000.0, "7f Hcap", 101, 102).replaceFirst("\\{", "{\"suspend\":1,"),
				Bot.race("Newbury", 1.9, "1m Hcap", 201, 201)).replace("\"inPlaySeconds\":10", "\"inPlaySeconds\":" + (CLOSE - OFF) / 1000);
		served		= System.currentTimeMillis();
		Bot.serve(card);
		Bot.profile("stevedutch", "false", "startsecs", "5", "stoploss", "1");
		Bot.main(false);
		Bot.edt(() -> {
			Tracker.defaultsPanel.scheduleButton.doClick();
			return null;
		});
	}

	@Test
	void aMarketSuspendedInPlayPastTheDelayIsClosed() throws Exception {
		DetailsPanel kempton	= Bot.edt(() -> Bot.panel("Kempton"));
		Bot.await("Kempton closed", 100, () -> kempton.getStoppedTime() > 0);
		assertTrue(kempton.getStoppedTime() < served + CLOSE - 5000, "closed 45 s in play plus the 1 s delay, well before the exchange closes it");
	}

	@Test
	void aDayLossPastTheStopLossStopsTheCard() throws Exception {
		DetailsPanel newbury	= Bot.edt(() -> Bot.panel("Newbury"));
		SportLevelPanel tab	= Tracker.racePanels.getFirst();
		Bot.await("the stop", 120, () -> newbury.getStoppedTime() > 0);
		Bot.edt(() -> {
			assertEquals("Status Report: Stopped: Day Loss > £1.0", newbury.headerPanel.timeLabel.getText());
			assertEquals("Stopped  Session P/L > StopLoss.", tab.sportHeaderPanel.sessionLabel.getText());
			return null;
		});
	}
}
