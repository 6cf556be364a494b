/*
 * With Steamer Selections chosen through main(true), each loaded row ends in its steamer class,
 * from HOT to ZERO, where LoginTest's rows end in ALL.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Loading the selections with Steamer Selections chosen on the splash. */
class SteamerTest {

	@Test
	void theSteamerRowsCarryTheirClass() throws Exception {
		Bot.profile();
		Bot.serve(Bot.card("1.0", Bot.race("Kempton", 30, "7f Hcap", 101, 101)));
		Bot.main(true);
		assertEquals(List.of("ABLE SEAMAN~HOT", "BRAVE HEART~WARM", "COOL RUNNER~COLD", "DARK STAR~ZERO", "EASY RIDER~ZERO"),
				Bot.selections());
	}
}
