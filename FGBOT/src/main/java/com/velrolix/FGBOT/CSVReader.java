/*
 * Swing panel that collects login details, fetches prediction CSV files over HTTP(S) and turns
 * their rows into tilde-separated entries kept in csvList. checkCredentials comes first: it either
 * reveals the login rows or stores the Basic auth token that findFile sends. getTheFile,
 * getTheSteamerFile and getTempFile each open a reader and pass it to readFile. readFile stages
 * parsed rows and replaces csvList only when at least one row parses. Status flags and
 * notFoundString set while fetching feed getErrorMessage, and the show* methods switch which of
 * the seven row panels are visible.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class CSVReader extends JPanel {


	/**
	 * Holds the last successful parse. readFile replaces its contents only when a read yields
	 * entries, and getList returns this same list object.
	 */
	private LinkedList<String> csvList = new LinkedList<String>(); // parsed csv entries
	/**
	 * Written only by steamer-mode reads in readFile. When it is false, getErrorMessage reports a
	 * date problem.
	 */
	private boolean dateOk = false;
	/**
	 * Set only by fileFound() and never set back to false. Once a public fetch has opened a
	 * stream, it stays true.
	 */
	private boolean fileFound = false;
	/**
	 * Read by isLoggedIn and by getErrorMessage, whose first check depends on it.
	 */
	private boolean loggedIn = true;
	/**
	 * Reset at the start of each readFile. In steamer mode it holds the first line's date check
	 * and becomes getTheSteamerFile's result.
	 */
	private boolean steamerDateOK = false;

	private String username = "";
	private String password = "";
	/**
	 * The last URL given to findFile, shown in the not-found and date error messages.
	 */
	private String notFoundString = "";
	private String tempUrlString = "http://www.racefeed.example/bot/predictions.csv";
	private String messageString = "";
	/**
	 * Third column of the first line read. Rows are expected in time order, so this is taken as
	 * the earliest race time.
	 */
	private String firstRaceTime = "";

	/**
	 * Set only by findTempFile and tested by fileFound(). Authenticated fetches through findFile
	 * use a local stream and do not affect it.
	 */
	private InputStream inputStream; // for temporary file

	/**
	 * Number of row panels. makePanel and the show* methods index rowPanel from 0 to 6.
	 */
	private int rows = 7;

	private JLabel logoLabel;
	private String versionString;
	private JPanel topPanel;
	private JPanel southPanel;
	private JLabel versionLabel;
	private JLabel messageLabel = new JLabel("", SwingConstants.CENTER);
	private JLabel errorLabel = new JLabel("", SwingConstants.CENTER);
	private JPanel[] rowPanel = new JPanel[rows];

	private JLabel userLabel = new JLabel("VelroLix Username: ");
	private JLabel passLabel = new JLabel("VelroLix Password: ");
	private JLabel fgBotLabel0 = new JLabel("", SwingConstants.CENTER);
	private JLabel fgBotLabel1 = new JLabel("", SwingConstants.CENTER);

	public JTextField userField = new JTextField(16);
	public JPasswordField passField = new JPasswordField(16);

	public JButton goButton;
	public JButton registerButton;

	private static final String USER_AGENT = "Mozilla/5.0";

	private MessagePanel messagePanel;

	/**
	 * Base64 of "username:password", set by checkCredentials and sent as the Basic Authorization
	 * value. It stays empty until non-empty credentials arrive.
	 */
	private String encodedString = "";

	CSVReader(JLabel logoLabel, String versionString) {
		this.logoLabel = logoLabel;
		this.versionString = versionString;
		makePanel();
	}

	/**
	 * Builds the layout once: the logo with the version label on top, a centred vertical stack of
	 * seven row panels, and a message panel at the bottom.
	 */
	private void makePanel() {
		JPanel west = new JPanel();
		JPanel center = new JPanel();
		JPanel east = new JPanel();

		versionLabel = new JLabel(versionString);
		Utils.setMac(versionLabel);
		versionLabel.setText(versionString);
		versionLabel.setForeground(Color.white);
		versionLabel.setFont(Utils.font12b);
		east.setLayout(new BoxLayout(east, BoxLayout.Y_AXIS));
		east.add(versionLabel);
		east.add(Box.createVerticalGlue());
		east.setOpaque(false);

		// make panel between west edge & logo
		west.setLayout(new BoxLayout(west, BoxLayout.X_AXIS));
		// An 800-pixel rigid strip pushes the version label to the right-hand part of the logo.
		west.add(Box.createRigidArea(new Dimension(800, 1)));
		west.setOpaque(false);

		topPanel = new JPanel(new BorderLayout());
		southPanel = new JPanel(new BorderLayout());

		topPanel.setOpaque(false);
		logoLabel.setOpaque(false);
		southPanel.setOpaque(false);

		logoLabel.setLayout(new BorderLayout());
		logoLabel.add(west, BorderLayout.WEST);
		logoLabel.add(east, BorderLayout.CENTER);

		topPanel.add(logoLabel, BorderLayout.WEST);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setOpaque(false);

		JPanel entityPanel = new JPanel();
		entityPanel.setLayout(new BoxLayout(entityPanel, BoxLayout.Y_AXIS));
		entityPanel.setOpaque(false);

		goButton = new JButton("Go");
		registerButton = new JButton("Register");

		Utils.setMac(messageLabel);
		Utils.setMac(goButton);
		Utils.setMac(registerButton);
		Utils.setMac(userField);
		Utils.setMac(passField);
		Utils.setMac(userLabel);
		Utils.setMac(passLabel);
		Utils.setMac(fgBotLabel0);
		Utils.setMac(fgBotLabel1);

		// Capping the maximum size at the preferred size stops BoxLayout from stretching these
		// controls to the full row width.
		goButton.setMaximumSize(goButton.getPreferredSize());
		registerButton.setMaximumSize(registerButton.getPreferredSize());
		passField.setMaximumSize(passField.getPreferredSize());
		userField.setMaximumSize(userField.getPreferredSize());

		setLayout(new BorderLayout());
		setOpaque(false);

		for (int i = 0; i < rows; i++) {
			rowPanel[i] = new JPanel();
			rowPanel[i].setOpaque(false);
			rowPanel[i].setLayout(new BoxLayout(rowPanel[i], BoxLayout.X_AXIS));
			rowPanel[i].setAlignmentX(Component.CENTER_ALIGNMENT);
			rowPanel[i].setBorder(new EmptyBorder(0, 0, 8, 0));
		}

		add(topPanel, BorderLayout.NORTH);

		fgBotLabel0.setForeground(Utils.cWarning);
		fgBotLabel1.setForeground(Utils.cWarning);

		fgBotLabel0.setText(
		"<html><p align = 'center'>Your VelroLix <strong>Username</strong> is  your <strong>Email</strong> address.</p></html>");

		// row 0 = message label
		// row 1 = instruction message
		// row 2 = user name label & field
		// row 3 = empty
		// row 4 = password label & field
		// row 5 = Register button
		// row 6 = Go button

		for (int i = 1; i < rowPanel.length; i++) {
			// Every row except the message row starts hidden. The show* methods reveal the others
			// later.
			rowPanel[i].setVisible(false);
		}

		rowPanel[0].add(messageLabel);

		rowPanel[1].add(fgBotLabel0);

		rowPanel[2].add(userLabel);
		rowPanel[2].add(userField);

		rowPanel[4].add(passLabel);
		rowPanel[4].add(passField);

		rowPanel[5].add(registerButton);
		rowPanel[6].add(goButton);

		for (JPanel jp : rowPanel) {
			entityPanel.add(jp);
		}

		centerPanel.add(Box.createHorizontalGlue());
		centerPanel.add(entityPanel);
		centerPanel.add(Box.createHorizontalGlue());

		add(centerPanel, BorderLayout.CENTER);

		messagePanel = new MessagePanel();
		southPanel.add(messagePanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);

	}

	/**
	 * If either string is empty, the user is sent to the login rows and encodedString keeps its
	 * old value. Otherwise the pair is encoded for findFile: "a" and "b" become "a:b" and then
	 * "YTpi". A null argument throws NullPointerException. Call this before getTheFile or
	 * getTheSteamerFile so the Authorization header is filled.
	 */
	public void checkCredentials(String userStr, String passStr) {
		username = userStr;
		password = passStr;

		if (username.equals("") || password.equals("")) {
			showNewLogin(); // get username & password
			return;
		}

		encodedString = username + ":" + password;
		encodedString = Base64.getEncoder().encodeToString(encodedString.getBytes(StandardCharsets.UTF_8));
		showWelcome(); // show login accepted
	}

	/**
	 * Reveals rows 1 to 5 and leaves the Go row (6) as it was.
	 */
	private void showNewLogin() { // show VelroLix login details and register button
		String tempString = "";
		tempString += "<html><p align = 'center'>Welcome to VelroLix-Bot<br><br>";
		tempString += "Please enter your VelroLix credentials below.<br><br></p></html>";

		messageLabel.setText(tempString);

		rowPanel[1].setVisible(true);
		rowPanel[2].setVisible(true);
		rowPanel[3].setVisible(true);
		rowPanel[4].setVisible(true);
		rowPanel[5].setVisible(true);
	}

	/**
	 * Hides Register and shows Go. Rows 1 to 4 keep whatever visibility they already had.
	 */
	private void showWelcome() {
		String tempString = "<html><p align = 'center'>" + "Connect to VelroLix as" + "<br><br>";
		tempString += "<font color = '#06600'>" + username + "</font><br><br>";
		tempString += "Please Click 'Go' to load today's schedule.<br><br></p></html>";

		messageLabel.setText(tempString);

		rowPanel[5].setVisible(false);
		rowPanel[6].setVisible(true);
	}

	/**
	 * Clears the stored password and both text fields' password, and hides Go, so the user must
	 * enter credentials again. Rows 1 to 5 return beneath the list of reasons.
	 */
	private void showFileNotFound() { // VelroLix
		password = ""; // prompt for password again
		rowPanel[6].setVisible(false);
		userField.setText(username);
		passField.setText(password);

		String tempString = "<html><p>Sorry " + username + " we were unable to find today's schedule.<br><br>";
		tempString += "Possible Reasons:";
		tempString += "<ul>"; // list
		tempString += "<li>You may not have access at this time due to your subscription grade release time.</li>";
		tempString += "<br>";
		tempString += "<li>Subscription expired: Please check: " + Tracker.getHomeURL() + "login</li>";
		tempString += "<br>";
		tempString += "<li>Your VelroLix email/password may be incorrect.</li>";
		tempString += "</ul>"; // end list
		tempString += "<br /><br />"; // blank line
		tempString += "If you have changed your VelroLix Password, please enter it below.</html>";

		messageLabel.setText(tempString);

		rowPanel[1].setVisible(true);
		rowPanel[2].setVisible(true);
		rowPanel[3].setVisible(true);
		rowPanel[4].setVisible(true);
		rowPanel[5].setVisible(true);

	}

	/**
	 * Changes only the message text. No row visibility changes.
	 */
	private void showTempFileNotFound() { // public file "Predictions"
		String tempString = "<html><p>Sorry " + username + " we were unable to find today's schedule.<br><br>";
		tempString += "Please Try again later Today</p></html>";
		messageLabel.setText(tempString);
	}
	
	/**
	 * Returns true whenever the public file could be opened, even if readFile finds no usable
	 * rows. csvList changes only when rows parse.
	 */
	public boolean getTempFile() {
		boolean ok = false;

		BufferedReader br = findTempFile();

		if (br != null) {
			readFile(br, false); // read & process found file
			ok = true;
		} else {
			showTempFileNotFound();
		}
		return ok;
	}

	/**
	 * Fetches without authentication. A malformed URL leaves url null, so openConnection throws
	 * and is caught like any connection failure. Both cases end with a null reader.
	 */
	private BufferedReader findTempFile() {

		BufferedReader br = null; // null if not found

		URL url = null;
		try {
			url = new URL(tempUrlString);
		} catch (Exception e) {
		}

		// Cleared before each attempt so fileFound() tests this fetch's stream.
		inputStream = null;

		try {
			URLConnection con = url.openConnection();
			con.setRequestProperty("User-Agent", USER_AGENT);

			inputStream = con.getInputStream();
		} catch (Exception e) {
		}

		if (inputStream != null) {
			br = new BufferedReader(new InputStreamReader(inputStream));
		}

		return br;

	}

	/**
	 * Fetches the members' selections export with the stored credentials. Passing false for
	 * showErrorIfMissing lets a caller fail quietly instead of switching to the not-found screen.
	 */
	public boolean getTheFile(boolean showErrorIfMissing) {
		String selString = Tracker.getHomeURL()+"members/selections/export";
		boolean ok = false;
		BufferedReader br = findFile(selString); // from VelroLix

		if (br != null) {
			readFile(br, false); // read & process found file
			ok = true;
		} else {
			if (showErrorIfMissing) {
				showFileNotFound();
			}
		}
		return ok;
	}
	
	/**
	 * Succeeds only if the file opens and its first line passes checkDate. A date mismatch leaves
	 * csvList unchanged.
	 */
	public boolean getTheSteamerFile() {
		String selString = Tracker.getHomeURL()+"members/selections/steamers/export";
		boolean ok = false;
		
		BufferedReader br = findFile(selString); // from VelroLix

		if (br != null) {
			readFile(br,true); // read & process found file
			ok = steamerDateOK;
		}		
		return ok;
	}

	/**
	 * Any failure ends as a null reader, and the exception is printed. This covers a malformed
	 * URL, a non-HTTPS URL failing the cast, and an HTTP error status that makes getInputStream
	 * throw.
	 */
	private BufferedReader findFile(String selString) {

		BufferedReader br = null; // null if not found

		URL url = null;

		try {
			url = new URL(selString);
		} catch (Exception e) {
		}

		InputStream is = null;

		HttpsURLConnection httpCon = null;

		// Recorded before connecting so the error messages name the URL even when the request
		// fails.
		notFoundString = selString;

		// Installs a fresh process-wide cookie store on every call, so cookies from earlier
		// requests are not sent.
		CookieHandler.setDefault(new CookieManager());

		try {

			httpCon = (HttpsURLConnection) url.openConnection();
			httpCon.setRequestProperty("User-Agent", USER_AGENT);
			httpCon.setRequestProperty("Authorization", "Basic " + encodedString);
			httpCon.setRequestMethod("GET");

			is = httpCon.getInputStream();

		} catch (Exception e) {
			System.out.println(e.toString());

		}

		if (is != null) {
			br = new BufferedReader(new InputStreamReader(is));
		}

		return br;

	}

	/**
	 * Compares only the day of month in column 1 with today's day from Tracker's clock. With three
	 * dash-separated parts the third is used, so "x-y-07" gives 7 and matches on the 7th of any
	 * month. A value without dashes is parsed whole. A non-numeric day throws
	 * NumberFormatException, which is not caught. Lines with 37 fields or fewer return false.
	 */
	private boolean checkDate(String line) {
		boolean ok = false;
		String[] fields = line.split(",");

		if (fields.length > 37) {
			Calendar calToday = Calendar.getInstance();

			calToday.setTimeInMillis(Tracker.getBetfairTime()); // use Betfair date

			String dateString = fields[1];
			String[] dateParts = dateString.split("-");
			if (dateParts.length > 2) {
				dateString = dateParts[2];
			}

			if (Integer.parseInt(dateString) == calToday.get(Calendar.DAY_OF_MONTH)) {
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Prints each field as index, spreadsheet-style column letter and value. Field 0 prints as
	 * "0,A,..." and field 27 as "27,AB,...". After 52 fields the letters wrap back to AA.
	 */
	private void showRow(String[] fields) {
		char[] chars = new char[26];

		int count = 0;
		for (char aChar = 'a'; aChar <= 'z'; aChar++) {
			chars[count] = aChar;
			count++;
		}

		int letterIndex = 0;
		boolean twoLetters = false;

		for (int i = 0; i < fields.length; i++) {
			String line = "";

			String sNumber = i + ",";
			line = chars[letterIndex] + "";

			if (twoLetters) {
				line = "A" + chars[letterIndex];
			}
			line = line.toUpperCase();

			line = sNumber + line + ",";
			line += fields[i];

			System.out.println(line);

			letterIndex++;

			if (letterIndex == chars.length) {
				letterIndex = 0;
				twoLetters = true;
			}

		}

	}

	/**
	 * Parses every line into preList first and swaps csvList only if at least one entry was built.
	 * An empty or unusable file therefore keeps the previous list. Returns true when any line has
	 * more than 37 fields, even if its bet type or track then filters it out.
	 */
	private boolean readFile(BufferedReader br, boolean isSteamers) {
		boolean ok = false;
		LinkedList<String> preList = new LinkedList<String>(); // need to check validity briefly before updating csvList
		String line;

		String[] fields; // split line on commas

		String raceCode = "";

		steamerDateOK = false;
		int count = 0;
		try {
			while ((line = br.readLine()) != null) {
				
				fields = line.split(",");
								
				if (isSteamers) { // check date matches earlier files
					// In steamer mode only the first line is date-checked, so that line must be a
					// data row. If it fails, the method closes the reader and returns with csvList
					// unchanged.
					if (count < 1) {
						steamerDateOK = checkDate(line);
						dateOk = steamerDateOK;
					}
					if (!steamerDateOK) {
						br.close();
						return ok;
					}				
				}
					

				if (count < 1) { // entries should be in time sequence - extract race time from first entry
					// Taken from the first line whatever its length. A first line with fewer than
					// three fields throws ArrayIndexOutOfBoundsException, which the IOException
					// catch does not handle.
					firstRaceTime = fields[2];
				}
				count++;

				// More than 37 fields are needed because fields[36] is read. Fields 42 to 44 have their
				// own length guards.
				if (fields.length > 37) { // full record

					ok = true;

					String steamerClass = Globals.SteamerClassEnum.ALL.name();

					// Rows with any other bet type are skipped.
					if (fields[4].equals("Win") || fields[4].equals("Dutch") || fields[4].equals("NoBet") || fields[4].equals("Lay")) {

						// An unknown track gives an empty code, and the row is dropped.
						raceCode = Utils.getForenameFromBfName(Utils.getTrack(fields[0]));
						boolean foundCode = !raceCode.equals("");
						if (foundCode) {
							String entry = fields[2] + " " + raceCode;
							fields[3] = Utils.editRunnerName(fields[3]);

							// fields[36] must be numeric. A NumberFormatException here is not caught.
							entry += "~" + fields[3] + "~" + Utils.roundDouble(Double.valueOf(fields[36])); // horse + odds

							if (fields[4].equals("Lay")) {
								// Lay rows are stored as NOBET. At the class step below they take
								// the NoBet branch and get ZERO.
								fields[4] = "NOBET";
							}

							entry += "~" + fields[4].toUpperCase(); // bet type

							entry += "~" + fields[6].toUpperCase(); // status

							int betDuration = 0;

							// Uses an exact string match: "0.25" gives 1, and so on up to "1.00",
							// which gives 4. Any other spelling, such as "0.5", leaves 0.
							if (fields[12].equals("0.25")) {
								betDuration = 1;
							} else if (fields[12].equals("0.50")) {
								betDuration = 2;
							} else if (fields[12].equals("0.75")) {
								betDuration = 3;
							} else if (fields[12].equals("1.00")) {
								betDuration = 4;
							}

							entry += "~" + betDuration;

							entry += "~" + fields[5]; // Betfair ID

							entry += "~" + fields[7];

							entry += "~" + fields[30].toUpperCase(); // Track name

							String eventDesc = fields[33].toUpperCase();
							// The three jump race kinds collapse to JUMPS. Every other event text
							// passes through uppercased.
							if (eventDesc.equals("NH FLAT") || eventDesc.equals("CHASE")
							|| eventDesc.equals("HURDLE")) {
								eventDesc = "JUMPS";
							}

							entry += "~" + eventDesc;

							entry += "~" + fields[23]; // Market ID

							// Rows with 43 fields or fewer keep the FG value "X" and the class
							// ALL.
							String fgValue = "X";

							if (fields.length > 43) {

								fgValue = fields[43];

								if (fields[4].equals("NoBet") || fields[4].equals("NOBET")) {
									steamerClass = Globals.SteamerClassEnum.ZERO.name(); // don't update steamers
								} else {

									// A word in column 44 sets the class directly. Without that
									// column, the number in column 42 is banded instead.
									if (fields.length > 44) {
										String steamerWord = fields[44];
										if (steamerWord.equals("Hot") || steamerWord.equals("Warm")
										|| steamerWord.equals("Cold")) {
											steamerClass = steamerWord.toUpperCase();
										}
										else {
											steamerClass = Globals.SteamerClassEnum.ZERO.name();
										}
									} else {
										// The number is banded: 12.5 gives HOT, -10 gives COLD and
										// 3 gives WARM. A non-numeric value throws
										// NumberFormatException, which is not caught here.
										double steamerValue = Double.parseDouble(fields[42]);
										if (steamerValue >= 10) {
											steamerClass = Globals.SteamerClassEnum.HOT.name();
										} else if (steamerValue <= -10) {
											steamerClass = Globals.SteamerClassEnum.COLD.name();
										} else {
											steamerClass = Globals.SteamerClassEnum.WARM.name();
										}
									}

								}

							}

							// A finished entry has 13 tilde-separated parts: "time code", horse,
							// odds, bet type, status, duration, Betfair ID, fields[7], track, event,
							// market ID, FG value and class.
							entry += "~" + fgValue + "~" + steamerClass;
							preList.add(entry);
						}

					}

				}
			}

		} catch (IOException io) {
			// A read that fails partway keeps the previous csvList.
			preList.clear();
		}

		// This close is reached after normal reading or an IOException; the steamer early return
		// closes the reader itself.
		try {
			br.close();
		} catch (IOException e) {
		}

		if (preList.size() > 0) { // update csv list if something found
			csvList.clear();
			for (String s : preList) {
				csvList.add(s);
			}
		}

		return ok;
	}

	/// **** GETTERS ****//

	public String getUsername() {
		String tempString = "";
		return userField.getText().trim();
	}

	public String getPassword() {
		String tempString = "";
		char[] chars = passField.getPassword();
		for (int i = 0; i < chars.length; i++) {
			tempString += chars[i];
		}
		return tempString;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Latches true once findTempFile has opened a stream. getErrorMessage reads the field
	 * directly, so it sees the state left by the last call to this method.
	 */
	public boolean fileFound() {
		if (inputStream != null) {
			fileFound = true;
		}
		return fileFound;
	}

	public boolean isDateOk() {
		return dateOk;
	}

	/**
	 * Returns the live list, not a copy, so a later successful read changes what callers hold.
	 */
	public LinkedList<String> getList() {
		return csvList;
	}

	public String getFirstRaceTime() {
		return firstRaceTime;
	}

	/**
	 * Reports only the first failing check, in the order login, file, date. When all three pass,
	 * it returns an empty string.
	 */
	public String getErrorMessage() {
		String errorString = "";

		if (!loggedIn) { // credentials not accepted
			errorString = "<html><p align = 'center'>";
			errorString += "<font color = #cc0000>Your Login credentials: " + username + " " + password + "</font>";
			errorString += "<br><br></p>";
			errorString += "<p align = 'center'>Have not been accepted<br><br>";
			errorString += "Both are cAsESEnsitive.<br><br>";
			errorString += "Please Try Again.</p>";
			errorString += "</font></p></html>";
		} else if (!fileFound) { // file not found
			errorString = "<html><p align = 'center'>";
			errorString += "<font color = #cc0000>Selections " + " not Found at " + notFoundString + "</font>";
			errorString += "<br><br></p>";
			errorString += "<p align = 'center'>The Selections may not be present at the moment, or the Server may be down.<br><br>";
			errorString += "Please Try Again Later after 07.30 UK Time</p>";
			errorString += "</font></p></html>";
		} else if (!dateOk) {
			// The date shown is the local system date, not the Tracker clock that checkDate uses.
			Date date = new Date();
			errorString = "<html><p align = center>" + notFoundString + " found";
			errorString += "<br><br>";
			errorString += "<font color = #cc0000>" + "But entries are earlier than Today: " + Utils._ymd.format(date)
			+ ".</font>";
			errorString += "<br><br>";
			errorString += "Please close the Application and try after 07.30 UK Time.";
			errorString += "</p></html>";
		}

		return errorString;
	}

}
