package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import stubs.StandIn;

/**
 * Shared setup of the job tests: a race card the test writes, the stand-in serving it in-process,
 * and the program driven through Tracker's own steps as a user would click them.
 */
class Bot {

	static final String	USER		= "punter";
	static final String	PASSWORD	= "bf-pass";
	static final String	MEMBER		= "member";
	static final String	MEMBER_PASS	= "vx-pass";

	/** The messages of the dialogs the program showed; each is answered with its first option. */
	static final List<String> dialogs = new CopyOnWriteArrayList<>();

	static {
		SwingUtilities.invokeLater(() -> new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog d && d.isShowing()
						&& d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
					dialogs.add(String.valueOf(pane.getMessage()));
					pane.setValue(pane.getOptions() == null ? JOptionPane.YES_OPTION : pane.getOptions()[0]);
					d.dispose();
				}
			}
		}).start());
	}

	/** A race of six runners: a Win, two Dutch, a NoBet and a Lay rated runner and one unrated. */
	static String race(String venue, double start, String name, long firstId, long winner) {
		long i = firstId;
		return "{\"venue\":\"" + venue + "\",\"start\":" + start + ",\"name\":\"" + name + "\",\"winner\":" + winner
				+ ",\"runners\":["
				+ runner(i, "Able Seaman", 3.0, 3.1, "Win", "Extreme", 4, 3.0, 4.0) + ","
				+ runner(i + 1, "Brave Heart", 4.0, 4.2, "Dutch", "Super", 3, 4.2, 4.0) + ","
				+ runner(i + 2, "Cool Runner", 6.0, 6.2, "Dutch", "Power", 3, 6.0, 5.0) + ","
				+ runner(i + 3, "Dark Star", 8.0, 8.4, "NoBet", "Super", 1, 9.0, 7.0) + ","
				+ runner(i + 4, "Easy Rider", 3.6, 3.7, "Lay", "Super", 1, 5.0, 3.0) + ","
				+ "{\"id\":" + (i + 5) + ",\"name\":\"Far Away\",\"back\":12.0,\"lay\":13.0,\"ltp\":12.0}]}";
	}

	static String runner(long id, String name, double back, double lay, String bet, String fg, int stars,
			double odds, double industry) {
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"back\":" + back + ",\"lay\":" + lay + ",\"ltp\":" + back
				+ ",\"rating\":{\"bet\":\"" + bet + "\",\"fg\":\"" + fg + "\",\"stars\":" + stars + ",\"odds\":" + odds
				+ ",\"industry\":" + industry + "}}";
	}

	/** A card with the two accounts, the site's assets, one published profile and the given races. */
	static String card(String version, String... races) {
		return "{\"betfair\":{\"username\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\",\"balance\":500.0,\"currency\":\"GBP\"},"
				+ "\"velrolix\":{\"username\":\"" + MEMBER + "\",\"password\":\"" + MEMBER_PASS + "\"},"
				+ "\"inPlaySeconds\":5,"
				+ "\"assets\":{\"message.txt\":\"Racing today\\n\",\"steamer_release.txt\":\"11:30\\n\","
				+ "\"botracecount.txt\":\"20\\n\",\"version.txt\":\"" + version + "\\n\"},"
				+ "\"profiles\":[{\"name\":\"Remote One\",\"about\":\"Published\",\"prefs\":{\"backstake\":\"7.0\"}}],"
				+ "\"races\":[" + String.join(",", races) + "]}";
	}

	/** Serves the card from a fresh stand-in, whose race clock starts now. */
	static void serve(String card) throws Exception {
		Path file = Files.createTempFile("card", ".json");
		Files.writeString(file, card);
		StandIn.stop();
		StandIn.start(file.toString());
	}

	/** Starts the program and logs in to Betfair with the given password from the splash. */
	static void login(String password) throws Exception {
		edt(() -> {
			if (Tracker.frame == null) {
				Tracker.start();
			}
			Tracker.splash.loginPanel.usernameText.setText(USER);
			Tracker.splash.loginPanel.passwordText.setText(password);
			Tracker.splash.loginPanel.loginButton.doClick();
			return null;
		});
	}

	/** Logs in to Betfair and VelroLix and clicks Go: the main window with today's selections. */
	static void main(boolean steamers) throws Exception {
		edt(() -> {
			Tracker.start();
			Tracker.splash.setSteamers(steamers);
			return null;
		});
		login(PASSWORD);
		edt(() -> {
			Tracker.csvReader.userField.setText(MEMBER);
			Tracker.csvReader.passField.setText(MEMBER_PASS);
			Tracker.csvReader.goButton.doClick();
			return null;
		});
		assertTrue(Tracker.defaultsPanel != null, "the main window shows");
	}

	/** Runs the call on the event thread and returns its result. */
	static <T> T edt(Callable<T> call) throws Exception {
		Object[] out = new Object[1];
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				out[0] = call.call();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null) {
			throw err[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	/** Waits up to the given seconds for the condition, checked on the event thread. */
	static void await(String what, int seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (edt(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
