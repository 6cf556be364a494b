package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** J1: logging in to Betfair from the splash. */
class LoginTest {

	@Test
	void aWrongPasswordIsRefusedAndTheRightOneGivesAToken() throws Exception {
		Bot.serve(Bot.card("1.0", Bot.race("Kempton", 30, "7f Hcap", 101, 101)));
		Bot.login("wrong");
		assertEquals("PROBLEM", Tracker.token == null ? "PROBLEM" : Tracker.token);
		Bot.login(Bot.PASSWORD);
		assertNotEquals(null, Tracker.token);
		assertNotEquals("PROBLEM", Tracker.token);
	}
}
