/*
 * Drives one login session through ordered tests that share its state: the setup serves a card
 * with one Kempton race 30 minutes off, and each test reads what the splash or the VelroLix panel
 * shows. The order matters, since test 3 needs the login from test 1 and test 4 needs the token
 * that login leaves. The last test checks that the token no longer comes back from a keep-alive
 * once the session is stopped.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.calrilia.jsonshared.JSONQuery;
import com.calrilia.jsonshared.KeepAlive;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Betfair login, the message of the day, the regular selections and the logout, in one session
 * from the splash to the exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {

	@BeforeAll
	static void serve() throws Exception {
		Bot.profile();
		Bot.serve(Bot.card("1.0", Bot.race("Kempton", 30, "7f Hcap", 101, 101)));
	}

	@Test
	@Order(1)
	void aWrongPasswordShowsAProblemAndTheRightOneLogsIn() throws Exception {
		Bot.login("wrong");
		// The failed attempt comes first, so the same splash must then switch to the logged-in
		// text.
		assertTrue(Bot.shown(Tracker.splash).contains("Problem Logging in ..."));
		Bot.login(Bot.PASSWORD);
		assertTrue(Bot.shown(Tracker.splash).contains("LoggedIn"));
		assertNotNull(Tracker.token);
	}

	@Test
	@Order(2)
	void theVelroLixPanelShowsTheMessageOfTheDay() {
		assertTrue(Bot.shown(Tracker.csvReader).contains("Racing today"));
	}

	@Test
	@Order(3)
	void aWrongVelroLixPasswordShowsTheNotFoundPageAndTheRightOneLoadsTheRatedRows() throws Exception {
		Bot.go("wrong");
		assertTrue(Bot.shown(Tracker.csvReader).contains("we were unable to find today's schedule"));
		Bot.go(Bot.MEMBER_PASS);
		// Each row reads NAME~CLASS; on a regular login the class is ALL.
		assertEquals(List.of("ABLE SEAMAN~ALL", "BRAVE HEART~ALL", "COOL RUNNER~ALL", "DARK STAR~ALL", "EASY RIDER~ALL"),
				Bot.selections());
	}

	@Test
	@Order(4)
	void stoppingLogsOut() {
		// The token is read before stopping, so the check compares against this session's own
		// token.
		String token	= Tracker.token;
		Tracker.stop();
		assertNotEquals(token, KeepAlive.keepAlive(token, JSONQuery.getAppKey()));
	}
}
