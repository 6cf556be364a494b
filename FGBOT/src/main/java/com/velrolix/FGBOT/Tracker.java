package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.AllEventsFetcher;
import com.calrilia.jsonshared.BetRecord;
import com.calrilia.jsonshared.BetSummary;
import com.calrilia.jsonshared.JSONQuery;
import com.calrilia.jsonshared.KeepAlive;
import com.calrilia.jsonshared.MyMenuBar;
import com.calrilia.jsonshared.RaceObject;
import com.calrilia.jsonshared.ResultFetcher;
import com.calrilia.jsonshared.SplashPanel;
import com.calrilia.jsonshared.Utils;

import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The main window: Betfair login on the splash, the VelroLix selections, then the Parameters,
 * Results and race tabs. Every member is static, because the other classes reach it as Tracker.x.
 */
public class Tracker extends JFrame {

	static final String								VERSION					= "1.0";
	static final String								APP_NAME				= "FGBOT";
	static final int								COLUMNS					= 4;

	static Hashtable<Long, RunnerMatchObject>		runnerMatchHash			= new Hashtable<>();
	static JPanel									selectRacesPanel		= new JPanel(new GridLayout(0, 1));
	static AllEventsFetcher							allEventsFetcher;

	static Tracker									frame;
	static SplashPanel								splash;
	static CSVReader								csvReader;
	static DefaultsPanel							defaultsPanel;
	static BetSummary								betSummary;
	static PluginPanel								pluginPanel				= new PluginPanel();
	static LinkedList<SportLevelPanel>				racePanels				= new LinkedList<>();
	static BetRecord[]								betRecord				= new BetRecord[3];
	static Preferences								prefs					= Preferences.userNodeForPackage(Tracker.class);
	static String									token;
	static String									steamerTime;
	static String									latestVersion;
	static double									dutchLossCfwd			= 0;
	static boolean									suspendLays				= false;
	static boolean									loadPending				= false;

	private Tracker() {
		super("VelroLix-Bot");
		MyMenuBar menuBar									= new MyMenuBar(new String[] {"Suspend Lays", "Exit"}, "Options");
		MyMenuBar.menuItems[0].addActionListener(e -> toggleSuspendLays());
		MyMenuBar.menuItems[1].addActionListener(e -> exit());
		setJMenuBar(menuBar);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(1280, 900);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(Tracker::start);
	}

	/**
	 * Reads the site's steamer release time and latest version, then builds the window showing the
	 * splash with the choices saved at the last login.
	 */
	static void start() {
		steamerTime											= new SteamerTimeLoader().getSteamerTime();
		latestVersion										= lastLine(getHomeURL() + "fgbot-assets/version.txt");
		splash												= new SplashPanel(new JLabel(), "v" + VERSION, true, "fgbot",
				Utils.BotTypeEnum.DEFAULT, 9, steamerTime);
		splash.setJurisdiction(prefs.get("jurisdiction", splash.getJurisdiction()));
		splash.setSteamers(prefs.getBoolean("steamers", false));
		splash.setAutoLoad(prefs.getBoolean("autoLoad", false));
		splash.setIrish(prefs.getBoolean("irish", false));
		splash.setBetfair();
		splash.loginPanel.loginButton.addActionListener(e -> betfairLogin());
		frame												= new Tracker();
		showPanel(splash);
		frame.setVisible(true);
	}

	/**
	 * Login button: logs in to Betfair and reports it on the splash; on success it saves the splash
	 * choices, starts the session and moves on to VelroLix.
	 */
	static void betfairLogin() {
		String result										= login(splash.getEndpoint(), splash.getUserName(),
				splash.getPassword());
		splash.setLoginInfo(result);
		if (result.equals("PROBLEM")) {
			return;
		}
		prefs.put("jurisdiction", splash.getJurisdiction());
		prefs.putBoolean("steamers", splash.isSteamers());
		prefs.putBoolean("autoLoad", splash.isAutoLoad());
		prefs.putBoolean("irish", splash.isIrish());
		startSession(result);
		showVelroLix();
	}

	/**
	 * Posts the interactive login to endpoint + "login". Returns the session token, or "PROBLEM"
	 * on an empty field, a refusal or no answer.
	 */
	static String login(String endpoint, String user, String pass) {
		if (user.isEmpty() || pass.isEmpty()) {
			return "PROBLEM";
		}
		try {
			HttpsURLConnection con							= (HttpsURLConnection) new URL(endpoint + "login").openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("X-Application", APP_NAME);
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream out							= new DataOutputStream(con.getOutputStream());
			out.writeBytes("username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
					+ "&password=" + URLEncoder.encode(pass, StandardCharsets.UTF_8));
			out.close();
			JSONObject reply								= (JSONObject) JSONValue.parse(
					new InputStreamReader(con.getInputStream()));
			if ("SUCCESS".equals(reply.get("status"))) {
				return (String) reply.get("token");
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return "PROBLEM";
	}

	/**
	 * Hands the token to JSONQuery with the app key, sets the server clock and loads the account,
	 * then keeps the session alive every 10 minutes.
	 */
	static void startSession(String sessionToken) {
		token												= sessionToken;
		new JSONQuery(token);
		String key											= JSONQuery.getDeveloperAppKeys(APP_NAME);
		if (key.equals("")) {
			key												= JSONQuery.createDeveloperAppKeys(APP_NAME);
		}
		new JSONQuery(token, APP_NAME, key);
		new KeepAlive(splash.getEndpoint());
		KeepAlive.keepAlive(token, key);
		AccountDetails.load();
		new Timer(10 * 60 * 1000, e -> keepAlive()).start();
	}

	/**
	 * Shows the VelroLix panel with the saved credentials filled in.
	 */
	static void showVelroLix() {
		csvReader											= new CSVReader(new JLabel(), "v" + VERSION);
		csvReader.userField.setText(prefs.get("velrolixUser", ""));
		csvReader.passField.setText(prefs.get("velrolixPassword", ""));
		csvReader.passField.addActionListener(e -> checkCredentials());
		csvReader.goButton.addActionListener(e -> go());
		csvReader.registerButton.addActionListener(e -> browse(getHomeURL() + "register"));
		checkCredentials();
		showPanel(csvReader);
	}

	private static void checkCredentials() {
		csvReader.checkCredentials(csvReader.getUsername(), csvReader.getPassword());
	}

	/**
	 * Go: loads today's selections and races with the typed credentials; on success saves them and
	 * shows the main window.
	 */
	static void go() {
		checkCredentials();
		if (!loadSelections(true)) {
			if (isSteamers()) {
				JOptionPane.showMessageDialog(frame, csvReader.getErrorMessage());
			}
			return;
		}
		prefs.put("velrolixUser", csvReader.getUsername());
		prefs.put("velrolixPassword", csvReader.getPassword());
		showMain();
	}

	/**
	 * Loads today's selections as the splash's Regular/Steamer choice says and, when they load,
	 * today's races into allEventsFetcher and selectRacesPanel.
	 */
	static boolean loadSelections(boolean showError) {
		boolean ok											= isSteamers() ? csvReader.getTheSteamerFile()
				: csvReader.getTheFile(showError);
		if (ok) {
			allEventsFetcher								= new AllEventsFetcher();
			allEventsFetcher.load(splash.isIrish());
			runnerMatchHash.clear();
			selectRacesPanel.removeAll();
			for (RaceObject race : allEventsFetcher.getRaceCodeRaces("ALL")) {
				selectRacesPanel.add(race.getMenuPanel());
			}
		}
		return ok;
	}

	/**
	 * Builds the Parameters and Results tabs once the selections have loaded.
	 */
	static void showMain() {
		new QRCReader();
		QRCReader.setQRC();
		defaultsPanel										= new DefaultsPanel(new JLabel());
		defaultsPanel.scheduleButton.addActionListener(e -> schedule());
		JSONArray priceData									= new JSONArray();
		priceData.add("EX_BEST_OFFERS");
		new ResultFetcher(priceData, 1, COLUMNS, false);
		betSummary											= new BetSummary(false, true, COLUMNS);
		betSummary.setCurrency(AccountDetails.getCurrencyString());
		betSummary.setAutoLoad(splash.isAutoLoad());
		pluginPanel.addTab("Parameters", defaultsPanel);
		pluginPanel.addTab("Results", betSummary);
		showPanel(pluginPanel);
		new Timer(5000, e -> showPL()).start();
	}

	/**
	 * Activate Races & Execute Bets: makes the records and race tabs, then locks the button and
	 * the profiles.
	 */
	static void schedule() {
		String dir											= new DirectoryChooserPanel().getDir();
		betRecord[0]										= new BetRecord("FGBOTresults", dir, "");
		betRecord[1]										= new BetRecord("FGBOTanalysis", dir, "");
		betRecord[2]										= new BetRecord("FGBOTsummary", dir + File.separator + "Summary", "");
		buildRaceTabs();
		defaultsPanel.enableScheduleButton(false);
		DefaultsPanel.enableProfiles(false);
	}

	/**
	 * Takes the dutch loss carried forward and replaces any race tabs with a WIN one, plus a PLACE
	 * one when place betting is on.
	 */
	static void buildRaceTabs() {
		dutchLossCfwd										= DefaultsPanel.getDutchLoss();
		while (!racePanels.isEmpty()) {
			closeTab(racePanels.getFirst());
		}
		addRaceTab(Utils.MarketModeEnum.WIN);
		if (DefaultsPanel.getPlaceTrigger() > 0) {
			addRaceTab(Utils.MarketModeEnum.PLACE);
		}
	}

	private static void addRaceTab(Utils.MarketModeEnum mode) {
		SportLevelPanel panel								= new SportLevelPanel(mode);
		panel.sportHeaderPanel.iconUtilities.closeButtonLarge.addActionListener(e -> closeTab(panel));
		racePanels.add(panel);
		pluginPanel.addTab(mode.name(), panel);
	}

	static void closeTab(SportLevelPanel panel) {
		panel.stopThisPanel("Cancelled");
		racePanels.remove(panel);
		pluginPanel.remove(panel);
	}

	/**
	 * Timer: keeps the session alive and, from a new day with AutoLoad ticked, loads that day's
	 * selections and races until they are there.
	 */
	static void keepAlive() {
		String newToken										= KeepAlive.keepAlive(token, JSONQuery.getAppKey());
		if (!newToken.equals("PROBLEM") && !newToken.isEmpty()) {
			token											= newToken;
			JSONQuery.refreshToken(token);
		}
		if (KeepAlive.isNewDay() && splash.isAutoLoad() && defaultsPanel != null) {
			loadPending										= true;
			defaultsPanel.showCountDown(true);
			defaultsPanel.setAutoLoadMessage("AutoLoad: waiting for today's "
					+ (isSteamers() ? "Steamer Selections (" + steamerTime : "Regular Selections (09:00") + " GMT)");
		}
		if (loadPending) {
			autoLoad();
		}
	}

	/**
	 * Loads the new day's selections; when they are there, closes the old day on the summary and
	 * rebuilds the race tabs if races were running.
	 */
	static void autoLoad() {
		if (!loadSelections(false)) {
			return;
		}
		loadPending											= false;
		betSummary.setNewDay(getBetfairTime() - 24 * 60 * 60 * 1000L);
		DefaultsPanel.resetDayPL();
		showPL();
		if (!racePanels.isEmpty()) {
			buildRaceTabs();
		}
		defaultsPanel.showCountDown(false);
		defaultsPanel.setAutoLoadMessage("AutoLoaded: " + Utils._dmy.format(new Date(getBetfairTime())));
	}

	/**
	 * Keeps the summary's session, day and month P/L labels current.
	 */
	static void showPL() {
		BetSummary.setSessionPL(AccountDetails.getCurrencyString(), ResultFetcher.getSessionPL(),
				DefaultsPanel.getDayPL(), ResultFetcher.getMonthPL());
	}

	static void toggleSuspendLays() {
		suspendLays											= !suspendLays;
		MyMenuBar.menuItems[0].setText(suspendLays ? "Resume Lays" : "Suspend Lays");
	}

	/**
	 * Window close and Exit: stops the race panels and ResultFetcher, logs out and exits.
	 */
	static void exit() {
		stop();
		System.exit(0);
	}

	static void stop() {
		for (SportLevelPanel panel : racePanels) {
			panel.stopThisPanel("Closed");
		}
		ResultFetcher.stopRunning();
		if (token != null) {
			KeepAlive.logout(token, JSONQuery.getAppKey());
		}
	}

	private static void showPanel(JComponent content) {
		frame.setContentPane(content);
		frame.revalidate();
		frame.repaint();
	}

	/**
	 * The last line of the text at url, or null when it can't be read or is empty.
	 */
	static String lastLine(String url) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
			return reader.lines().reduce((first, last) -> last).orElse(null);
		} catch (Exception e) {
			return null;
		}
	}

	private static void browse(String url) {
		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (Exception e) {
		}
	}

	static String getHomeURL() {
		return "https://www.velrolix.example/";
	}

	static long getBetfairTime() {
		return System.currentTimeMillis() + KeepAlive.getTimeDifference();
	}

	static boolean isSteamers() {
		return splash.isSteamers();
	}

	static boolean isPlaceOnly() {
		return DefaultsPanel.getPlaceTrigger() > 0 && DefaultsPanel.isPlaceOnly();
	}

	static boolean isSuspendLays() {
		return suspendLays;
	}

	static double getDutchLossCfwd() {
		return dutchLossCfwd;
	}

	/**
	 * 0: results, 1: dutch analysis, 2: session summary; null until the races are activated.
	 */
	static BetRecord getBetRecord(int i) {
		return betRecord[i];
	}

	static boolean isCheckVersions() {
		return latestVersion != null;
	}

	static boolean isUpdated() {
		return isCheckVersions() && !latestVersion.equals(VERSION);
	}

	static String getLatestVersion() {
		return latestVersion;
	}

	static boolean showMaxBank() {
		return true;
	}

	static List<String> getCSVList() {
		return csvReader.getList();
	}
}
