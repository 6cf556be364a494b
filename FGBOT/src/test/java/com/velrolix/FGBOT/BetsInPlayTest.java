/*
 * Both tests share one activation, so they run against the same window, card and profile, in any
 * order. The profile turns off the dutch and sets bankprcent to -1 and usetargetprice to true.
 * Each test polls a runner row's buttons: column 0 is the name, 8 the back bet, 9 the lay bet, 10
 * and 11 the P/L if it wins or loses, and 12 the X.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cancelling an unmatched bet and scratching a matched one before the off in test mode: Ascot's
 * back is asked at its 5.0 target, Kempton's matches.
 */
class BetsInPlayTest {

	@BeforeAll
	static void activate() throws Exception {
		String ascot	= "{\"venue\":\"Ascot\",\"start\":1,\"name\":\"5f Stks\",\"winner\":202,\"runners\":["
				+ Bot.runner(201, "Able Seaman", 3.0, 3.1, "Win", "Super", 4, 5.0, 4.0) + ","
				+ Bot.runner(202, "Brave Heart", 4.0, 4.2, "NoBet", "Super", 1, 4.0, 4.0) + "]}";
		// Ascot is the custom two-runner race and Kempton the standard six-runner one, with Able
		// Seaman in both.
		Bot.activate(ascot + "," + Bot.race("Kempton", 1, "7f Hcap", 101, 101),
				"bankprcent", "-1", "stevedutch", "false", "usetargetprice", "true");
	}

	/** The runner's row in the venue's race, null until the race's first prices show it. */
	static RunnerUpdatePanel row(String venue, String runner) {
		// Able Seaman runs at both venues, so the search is confined to the venue's DetailsPanel
		// before matching the name in column 0.
		return Bot.find(Bot.panel(venue), RunnerUpdatePanel.class).stream()
				.filter(r -> r.button[0].getText().contains(runner)).findFirst().orElse(null);
	}

	static String cell(String venue, String runner, int column) {
		// An empty string rather than null lets the await conditions poll before the row exists.
		RunnerUpdatePanel row	= row(venue, runner);
		return row == null ? "" : row.button[column].getText();
	}

	static double pl(JLabel label) {
		// Every character but minus, dot and digit is stripped, so a label such as "£-0.28" parses
		// as -0.28. An empty label counts as 0.
		return label.getText().isEmpty() ? 0 : Double.parseDouble(label.getText().replaceAll("[^-.0-9]", ""));
	}

	@Test
	void anUnmatchedBetIsCancelledWithItsButton() throws Exception {
		Bot.await("the unmatched back", 20, () -> cell("Ascot", "Able Seaman", 8).equals("2.00@4.8"));
		// The cancel button's text has the form "runner £stake @ price".
		AbstractButton cancel	= Bot.edt(() -> Bot.button(Bot.panel("Ascot"), "Able Seaman £2.00 @ 4.8"));
		Bot.edt(() -> {
			cancel.doClick();
			return null;
		});
		// The pause gives the cancellation time to come back before visibility is checked on the
		// event thread.
		Thread.sleep(1000);
		assertFalse(Bot.edt(cancel::isVisible), "the bet is cancelled, its button gone");
	}

	@Test
	void theXClosesAMatchedBackWithALay() throws Exception {
		// A value in column 10 means the back has matched.
		Bot.await("the matched back", 20, () -> !cell("Kempton", "Able Seaman", 10).isEmpty());
		Bot.edt(() -> {
			JLabel x	= row("Kempton", "Able Seaman").button[12];
			// The X is a JLabel, not a button, so a single mouse press at (5, 5) stands in for the
			// click.
			x.dispatchEvent(new MouseEvent(x, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return null;
		});
		Bot.await("the scratch lay", 10, () -> !cell("Kempton", "Able Seaman", 9).isEmpty());
		Bot.edt(() -> {
			RunnerUpdatePanel row	= row("Kempton", "Able Seaman");
			assertEquals("2.00@3.1", row.button[9].getText(), "the lay at the best lay price, raised to the minimum stake");
			assertEquals(0, pl(row.button[10]), 0.5, "if it wins: 3.92 back less 4.20 lay");
			assertEquals(0, pl(row.button[11]), 0.5, "if it loses: -2 back plus 2 lay");
			return null;
		});
	}
}
