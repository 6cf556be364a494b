package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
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

	/** Five runners rated like race's first five (Win, Dutch, Dutch, NoBet, Lay), each at its back price. */
	static String race(String venue, double start, long firstId, double... backs) {
		String[] names = {"Able Seaman", "Brave Heart", "Cool Runner", "Dark Star", "Easy Rider"};
		String[] bets = {"Win", "Dutch", "Dutch", "NoBet", "Lay"};
		String[] runners = new String[5];
		for (int i = 0; i < 5; i++) {
			runners[i] = runner(firstId + i, names[i], backs[i], backs[i] + 0.1, bets[i], "Super", 3, backs[i], backs[i]);
		}
		return "{\"venue\":\"" + venue + "\",\"start\":" + start + ",\"name\":\"7f Hcap\",\"winner\":" + firstId
				+ ",\"runners\":[" + String.join(",", runners) + "]}";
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
				+ "\"inPlaySeconds\":10,"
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
		go(MEMBER_PASS);
		assertTrue(Tracker.defaultsPanel != null, "the main window shows");
	}

	/** Types the VelroLix member and the given password on its panel and clicks Go. */
	static void go(String password) throws Exception {
		edt(() -> {
			Tracker.csvReader.userField.setText(MEMBER);
			Tracker.csvReader.passField.setText(password);
			Tracker.csvReader.goButton.doClick();
			return null;
		});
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

	/**
	 * Gives this JVM a fresh Preferences store whose active profile (slot 0) holds the given
	 * key/value pairs, as a saved profile would. Call before the program starts.
	 */
	static void profile(String... keyValues) throws Exception {
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		Preferences node = Preferences.userNodeForPackage(Tracker.class).node("prefs0");
		for (int i = 0; i < keyValues.length; i += 2) {
			node.put(keyValues[i], keyValues[i + 1]);
		}
	}

	/** The components of the given type inside root (race panels, runner rows, ...). */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				out.add(type.cast(c));
			}
			if (c instanceof Container k) {
				out.addAll(find(k, type));
			}
		}
		return out;
	}

	/** The race panel of the given venue in the first race tab. */
	static DetailsPanel panel(String venue) {
		return find(Tracker.racePanels.getFirst(), DetailsPanel.class).stream()
				.filter(d -> d.getMarketName().contains(venue)).findFirst().orElseThrow();
	}

	/** Today's selections as "HORSE~CLASS", the 2nd and 13th fields of each row. */
	static List<String> selections() {
		return Tracker.getCSVList().stream().map(r -> r.split("~")).map(f -> f[1] + "~" + f[12]).toList();
	}

	/** The button with the given text inside root. */
	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** Clicks the button with the given text inside root. */
	static void click(Container root, String text) throws Exception {
		edt(() -> {
			button(root, text).doClick();
			return null;
		});
	}

	/** The texts of the labels inside root that are visible up to it, one a line. */
	static String shown(Container root) {
		StringBuilder sb = new StringBuilder();
		for (JLabel l : find(root, JLabel.class)) {
			Component c = l;
			while (c != root && c.isVisible()) {
				c = c.getParent();
			}
			if (c == root) {
				sb.append(l.getText()).append('\n');
			}
		}
		return sb.toString();
	}

	/** The bets shown in the named runner's back (or lay) column of every race tab, "" for none. */
	static String bet(String runner, boolean lay) {
		String out = "";
		for (SportLevelPanel tab : Tracker.racePanels) {
			for (RunnerUpdatePanel r : find(tab, RunnerUpdatePanel.class)) {
				out += r.button[0].getText().contains(runner) ? r.button[lay ? 9 : 8].getText() : "";
			}
		}
		return out;
	}

	/**
	 * What each of the named runners' back bets ("stake@price") makes if that runner wins, less
	 * the other named runners' stakes.
	 */
	static double[] winProfits(String... runners) {
		double[][] bets = new double[runners.length][];
		double staked = 0;
		for (int i = 0; i < runners.length; i++) {
			bets[i] = Arrays.stream(bet(runners[i], false).split("@")).mapToDouble(Double::parseDouble).toArray();
			staked += bets[i][0];
		}
		double[] out = new double[runners.length];
		for (int i = 0; i < runners.length; i++) {
			out[i] = bets[i][0] * bets[i][1] - staked;
		}
		return out;
	}

	/**
	 * Serves a card of the races (race objects, comma-joined), gives the active profile the
	 * key/value pairs, opens the main window and clicks "Activate Races & Execute Bets".
	 */
	static void activate(String races, String... profile) throws Exception {
		serve(card("1.0", races));
		profile(profile);
		main(false);
		edt(() -> {
			Tracker.defaultsPanel.scheduleButton.doClick();
			return null;
		});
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
