/*
 * Builds a vertical Swing login screen. It has a header with the logo and version text, an
 * optional extra panel, the login form, and a footer with progress text, a status button and an
 * icon label. Each constructor stores its arguments in fields and then calls makePanel, which
 * reads those fields. The fromString value decides which sections appear: "fgbot" adds the
 * jurisdiction chooser and a regular-or-steamer ratings choice with autoload and Irish options,
 * and moves the expiry text above the form; "mt3From" adds only the chooser. Callers then read
 * credentials, jurisdiction, endpoint and option states through getters, and change colours and
 * messages through setters.
 */
package com.calrilia.jsonshared;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial") 
public class SplashPanel extends JPanel {
	/**
	 * Clicking it opens a fixed status web page through betfairListener. It appears only when
	 * showAnalyser puts buttonPanel into the footer.
	 */
	public JButton betfairButton = new JButton("API Status");
	/**
	 * Starts as a single space rather than empty text so the label keeps a text height before
	 * setLoginInfo fills it.
	 */
	public JLabel progressLabel = new JLabel(" ");
	public JButton analyserButton = new JButton("Analysis");
	
	private JPanel splashBg = new JPanel(); 
	private JPanel headerPanel = new JPanel(new BorderLayout()), headerBgPanel = new JPanel(new BorderLayout());
	private JPanel footerPanel = new JPanel(new BorderLayout()), footerBgPanel = new JPanel(new BorderLayout());
	private JPanel buttonPanel = new JPanel();
	private JPanel versionPanel = new JPanel();
	/**
	 * Stays null unless the second constructor is used; when set, makePanel places it just below
	 * the header.
	 */
	private JPanel extraPanel;
	private TextFieldPanel dataDirPanel;
	
	private JLabel logoLabel, fromLabel = new JLabel();
	private JLabel expiryLabel = new JLabel("", JLabel.CENTER);
	private JLabel versionLabel = new JLabel();
	
	private String fromString = "from", versionString;
	private boolean showAnalyser;
	private Utils.BotTypeEnum botTypeEnum = Utils.BotTypeEnum.DEFAULT;
	private String autoLoadString = "";
	
	public LoginPanel loginPanel;
	/**
	 * csvButton and csvGroup are created only in makeCsvChoicePanel, so they stay null unless
	 * fromString is "fgbot".
	 */
	private JRadioButton[] csvButton;
	private ButtonGroup csvGroup;
	private JCheckBox autoLoadCheck = new JCheckBox();
	
	public JCheckBox tbAutoLoadCheck = new JCheckBox("AutoLoad");
	private JCheckBox irishCheck = new JCheckBox("Add Irish Races");
	private static String api;	
	private JurisdictionChooser jurisdictionChooser = new JurisdictionChooser();
	
	private int regularTime = 9;
	private String steamerTime = "12:00";
	public JButton customLoginButton;
	
	/**
	 * Every constructor assigns its fields before calling makePanel, because makePanel reads them.
	 * Fields a constructor does not take keep their declared defaults: fromString "from",
	 * regularTime 9, steamerTime "12:00".
	 */
	public SplashPanel(JLabel logoLabel, String versionString, boolean showAnalyser) {
		
		this.logoLabel = logoLabel;
		this.showAnalyser = showAnalyser;
		this.versionString = versionString;
		makePanel();
	}
	
	public SplashPanel(JLabel logoLabel, String versionString, boolean showAnalyser, JPanel extraPanel) {
		
		this.logoLabel = logoLabel;
		this.showAnalyser = showAnalyser;
		this.versionString = versionString;
		this.extraPanel = extraPanel;		
		makePanel();
	}
	
	public SplashPanel(JLabel logoLabel, String versionString, boolean showAnalyser, String fromString, Utils.BotTypeEnum botTypeEnum) {
				
		this.logoLabel = logoLabel;
		this.showAnalyser = showAnalyser;
		this.versionString = versionString;
		this.fromString = fromString;
		this.botTypeEnum = botTypeEnum;
		makePanel();
	}
	
	/**
	 * This is the only constructor that changes the two times shown in the autoload checkbox text.
	 */
	public SplashPanel(JLabel logoLabel, String versionString, boolean showAnalyser, String fromString, Utils.BotTypeEnum botTypeEnum, int regularTime, String steamerTime) {

		this.logoLabel = logoLabel;
		this.showAnalyser = showAnalyser;
		this.versionString = versionString;
		this.fromString = fromString;
		this.botTypeEnum = botTypeEnum;
		this.regularTime = regularTime;
		this.steamerTime = steamerTime;
		makePanel();
	}
		
	private void makePanel() {				
		
		Utils.setMac(versionLabel);
		Utils.setMac(analyserButton);
		Utils.setMac(progressLabel);
		Utils.setMac(expiryLabel);
		Utils.setMac(betfairButton);
		
		this.setOpaque(false);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Built here rather than at the declaration because it needs botTypeEnum. Field
		// initializers run before the constructor body sets that field, so building it there would
		// always use DEFAULT.
		loginPanel = new LoginPanel(botTypeEnum);
		dataDirPanel = new TextFieldPanel("Save to:", "", 24, true);
		dataDirPanel.setVisible(false);
		
		versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.Y_AXIS));
		versionPanel.setOpaque(false);
		versionPanel.add(versionLabel);
		versionPanel.add(Box.createVerticalGlue());

		headerPanel.setOpaque(false);
		footerPanel.setOpaque(false);
		headerBgPanel.setOpaque(false);
		footerBgPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		expiryLabel.setAlignmentX(0.5f);

		versionLabel.setText(versionString);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		analyserButton.setMaximumSize(analyserButton.getPreferredSize());
		Utils.makeIconLabel(fromString, fromLabel);
		logoLabel.setOpaque(true);
		logoLabel.setLayout(new BorderLayout());
		headerPanel.add(logoLabel, BorderLayout.LINE_START);
		headerPanel.add(versionPanel, BorderLayout.LINE_END);
		headerBgPanel.add(headerPanel, BorderLayout.PAGE_START);
		
		footerPanel.add(progressLabel, BorderLayout.LINE_START);
		
		betfairButton.addActionListener(betfairListener);
		buttonPanel.add(betfairButton);
		
		// buttonPanel holds the status button, so the button is shown only when showAnalyser is
		// true.
		if (showAnalyser) {
			footerPanel.add(buttonPanel, BorderLayout.CENTER);
		}

		footerPanel.add(fromLabel, BorderLayout.LINE_END); 	
		footerBgPanel.add(footerPanel, BorderLayout.PAGE_END);
		
		add(headerBgPanel); 
		// Glue here and again before the footer splits any spare height, which keeps the header at
		// the top and the footer at the bottom.
		add(Box.createVerticalGlue());
		
		if (extraPanel != null) {
			add(extraPanel);
		}
		
		// For "fgbot" the expiry label goes above the chooser. The check further down adds it
		// below the form for every other value, so it is added exactly once.
		if (fromString.equals("fgbot")) {
			add(expiryLabel);
			add(Box.createRigidArea(Utils.doubleLeading));
			add(Box.createRigidArea(Utils.doubleLeading));
		}
		
		if (fromString.equals("fgbot") || fromString.equals("mt3From")) {
			add(jurisdictionChooser);
			add(Box.createRigidArea(Utils.doubleLeading));
		}
		
		add(loginPanel);
		
		
		if (fromString.equals("fgbot")) {
			add(makeCsvChoicePanel());
			add(Box.createRigidArea(Utils.doubleLeading));
		}
			
		if (!fromString.equals("fgbot")) {
			add(expiryLabel);
		}

		add(Box.createRigidArea(Utils.doubleLeading));
		add(dataDirPanel);
		add(Box.createVerticalGlue());
		add(footerBgPanel);
	}
	
/**
 * Lays out two columns: the regular radio button, selected by default, with its note, and the
 * steamer radio button with its note, separated by ten spacers. Below them sit the autoload
 * checkbox and its note, the Irish checkbox and a hidden alternate-login button. This method
 * assigns csvButton, csvGroup and customLoginButton, which setSteamers, isSteamers and
 * showCustomLoginButton need.
 */
private JPanel makeCsvChoicePanel() {
		
		JPanel outerPanel = new JPanel();
		JPanel regularPanel = new JPanel();
		JPanel steamerPanel = new JPanel();
		JPanel optionsPanel = new JPanel();
		JPanel rowPanel = new JPanel();
		customLoginButton = new JButton("Alt Login");
		Utils.setMac(customLoginButton);
		customLoginButton.setVisible(false);
		
		String regularNoteStart = "<html><p color = '#06600'><i>";
		regularNoteStart += "Bot&nbsp;will&nbsp;use&nbsp;original&nbsp;unedited&nbsp;ratings&nbsp;as&nbsp;exported.</i></p>";
		String regularNoteMiddle = regularNoteStart + "<p><i>&nbsp;";
		String regularNoteHtml = regularNoteMiddle + "</i></p></html>";
		
		JLabel regularNote = new JLabel(regularNoteHtml, JLabel.RIGHT);
		Utils.setMac(regularNote);
		
		String steamerNoteLabelStart = "<html><p color = '#06600'><i>";
		steamerNoteLabelStart += "Bot will use a hybrid of original ratings manipulated by an algorithm</i></p>";
		String steamerNoteMiddle = steamerNoteLabelStart + "<p color = '#06600'><i>based on market activity for the VelroLix ratings.";
		String steamerNoteHtml = steamerNoteMiddle + "</i></p></html>";
		
		JLabel steamerNote = new JLabel(steamerNoteHtml, JLabel.LEFT);
		Utils.setMac(steamerNote);
	
		outerPanel.setOpaque(false);
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		regularPanel.setOpaque(false);
		regularPanel.setLayout(new BoxLayout(regularPanel, BoxLayout.Y_AXIS));
		steamerPanel.setOpaque(false);
		steamerPanel.setLayout(new BoxLayout(steamerPanel, BoxLayout.Y_AXIS));
		optionsPanel.setOpaque(false);
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		rowPanel.setOpaque(false);
		rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
		
		csvButton = new JRadioButton[2];
		csvGroup = new ButtonGroup();
		
		// With the defaults 9 and "12:00" the text reads "Use AutoLoad Regular Selections: 09:00
		// GMT Steamer Selections: 12:00 GMT". The literal 0 prefix gives two digits only for hours
		// 0 to 9.
		String autoLoadText = "Use AutoLoad ";
		autoLoadText += ("Regular Selections: 0" + regularTime + ":00 GMT ");
		autoLoadText += ("Steamer Selections: " + steamerTime + " GMT");
		
		Utils.setMac(autoLoadCheck);
		autoLoadCheck.setText(autoLoadText);
		autoLoadCheck.setOpaque(false);
		
		String autoLoadNote = "<html><p color = '#06600' align = 'center'><i>";
		autoLoadNote += "Bot will automatically load the following days' ratings without the need to reload.";
		autoLoadNote += "</i></p></html>";
		
		JLabel autoLoadNoteLabel = new JLabel(autoLoadNote, JLabel.CENTER);
		Utils.setMac(autoLoadNoteLabel);
		
		autoLoadCheck.setAlignmentX(0.5f);
		optionsPanel.add(autoLoadCheck);
		autoLoadNoteLabel.setAlignmentX(0.5f);
		optionsPanel.add(autoLoadNoteLabel);	
		
		// This loop and the next together add six leading gaps between the autoload note and the
		// Irish checkbox.
		for (int i = 0; i < 3; i++) {
			optionsPanel.add(Box.createRigidArea(Utils.leading));
		}	
		
		Utils.setMac(irishCheck);
		irishCheck.setOpaque(false);
		irishCheck.setAlignmentX(0.5f);
		
		for (int i = 0; i < 3; i++) {
			optionsPanel.add(Box.createRigidArea(Utils.leading));
		}
		optionsPanel.add(irishCheck);
		customLoginButton.setAlignmentX(0.5f);
		optionsPanel.add(Box.createRigidArea(Utils.leading));
		optionsPanel.add(customLoginButton);
		// Index 0 is the regular option and index 1 the steamer option. The group keeps at most
		// one selected, so isSteamers only has to read index 1.
		for (int i = 0; i < csvButton.length; i++) {
			String buttonText = "Regular Selections";
			csvButton[i] = new JRadioButton();		
			csvButton[i].setOpaque(false);
			Utils.setMac(csvButton[i]);
			
			if (i == 0) {
				csvButton[i].setSelected(true);
			} else {
				buttonText =  "<html><p>Steamer Selections ";
				buttonText += "<i><font color = '#cc0000'>{recommended)</font></i></p></html>";
			}
			
			csvButton[i].setText(buttonText);		
			csvGroup.add(csvButton[i]);	
			
			// The two options get opposite alignments, so each leans toward the spacer between the
			// columns.
			if (i == 0) {
				csvButton[i].setAlignmentX(Component.RIGHT_ALIGNMENT);
				regularPanel.add(csvButton[i]);		
			} else {
				csvButton[i].setAlignmentX(Component.LEFT_ALIGNMENT);
				steamerPanel.add(csvButton[i]);
			}
		}
		
		regularNote.setAlignmentX(Component.RIGHT_ALIGNMENT);
		regularPanel.add(regularNote);
		steamerNote.setAlignmentX(Component.LEFT_ALIGNMENT);
		steamerPanel.add(steamerNote);
		rowPanel.add(regularPanel);
		
		for (int i = 0; i < 10; i++) {
			rowPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		}
		
		rowPanel.add(steamerPanel);
		outerPanel.add(rowPanel);
		outerPanel.add(Box.createRigidArea(Utils.doubleLeading));
		outerPanel.add(Box.createRigidArea(Utils.doubleLeading));
		outerPanel.add(optionsPanel);
		
		return outerPanel;
	}
	
	/**
	 * Reads the text field inside loginPanel directly each time it is called, so nothing is cached
	 * here.
	 */
	public String getUserName() {	
		return loginPanel.usernameText.getText();
	}
	
	/**
	 * Copies the characters one at a time into a new String; an empty password field returns "".
	 */
	public String getPassword() {
		
		String result = "";
		
		char[] password = loginPanel.passwordText.getPassword();
		
		for (int i = 0; i < password.length; i++) {
			result += password[i];
		}
		
		return result;
	}
	/**
	 * The warning colour is applied only when isWarning is true, and no branch resets it. After
	 * one warning, later text stays in the warning colour.
	 */
	public void setExpiryLabel(String expiryString, boolean isWarning) {
		if (isWarning) {
			expiryLabel.setForeground(Utils.cWarning);
		}
		expiryLabel.setText(expiryString);
	}
	
	/**
	 * Writes to the same label as setExpiryLabel, replacing any expiry text while keeping the
	 * current colour.
	 */
	public void setFileNotFound(String s) {
		expiryLabel.setText(s);
	}
	
	/**
	 * The header is transparent after makePanel, so its background shows only after this call
	 * makes it opaque.
	 */
	public void setHeaderColor(Color headerColor) {
		
		headerPanel.setOpaque(true);
		headerPanel.setBackground(headerColor);
	}
	
	public void setVersionText(Color textColor, Font textFont) {
		
		versionLabel.setFont(textFont);
		versionLabel.setForeground(textColor);
	}
	
	/**
	 * Like the header, the whole panel is transparent until this call, so parent backgrounds show
	 * through before it.
	 */
	public void setPanelColor(Color panelColor) {
		
		this.setOpaque(true);
		this.setBackground(panelColor);
	}

	/**
	 * Replaces the label in the footer's line-end position, so only one label sits there.
	 */
	public void setFromLabel(JLabel newFromLabel) {
		
		footerPanel.remove(fromLabel);
		fromLabel = newFromLabel;
		footerPanel.add(fromLabel, BorderLayout.LINE_END);
		// Revalidation is needed because the component tree changed, so the BorderLayout places
		// the new label; repaint clears the old one.
		this.revalidate();
		this.repaint();
	}
	
	public void setTextColor(Color c) {	
		loginPanel.setTextColor(c);
		jurisdictionChooser.setTextColor(c);
	}
	
	public void setBetfair() {
		loginPanel.setBetfair();	
	}
		
	public void setJurisdiction(String jurisdiction) {
		jurisdictionChooser.setValue(jurisdiction);
	}

	/**
	 * customLoginButton exists only once the "fgbot" layout has been built, so calling this for
	 * any other layout hits a null field.
	 */
	public void showCustomLoginButton() {
		customLoginButton.setVisible(true);
		
	}
	
	public String getJurisdiction() {
		return jurisdictionChooser.getValue();
	}
	
	/**
	 * The endpoint comes from the chooser, so it follows whichever jurisdiction was set through
	 * setJurisdiction or picked by the user.
	 */
	public String getEndpoint() {
		
		return jurisdictionChooser.getEndpoint(); 
	}
	
	/**
	 * An exact "PROBLEM" switches to the warning colour and problem text. Any other message leaves
	 * the pink colour and shows "LoggedIn"; the message itself is never displayed.
	 */
	public void setLoginInfo(String message) {
		progressLabel.setForeground(Color.pink);
		
		if (message.equals("PROBLEM")) {
			progressLabel.setForeground(Utils.cWarning);
			progressLabel.setText("Problem Logging in ...");
		} else {
			progressLabel.setText("LoggedIn");
		}
	}
	
	/**
	 * Needs the radio buttons built for the "fgbot" layout; with any other fromString csvButton is
	 * null.
	 */
	public void setSteamers(boolean steamerValue) {
		csvButton[1].setSelected(steamerValue);
	}
	
	public boolean isSteamers() {
		return csvButton[1].isSelected();
	}
	
	/**
	 * The autoload and Irish checkboxes exist for every layout but are shown only in the "fgbot"
	 * layout, so their values can be set and read even when hidden.
	 */
	public void setAutoLoad(boolean autoLoadValue) {
		autoLoadCheck.setSelected(autoLoadValue);
	}
	
	public boolean isAutoLoad() {
		return autoLoadCheck.isSelected();
	}
	
	public void setIrish(boolean irishValue) {
		irishCheck.setSelected(irishValue);
	}
	
	public boolean isIrish() {
		return irishCheck.isSelected();
	}
	
	/**
	 * makePanel hides the data directory field. setDataDir and getDataDir still work while it is
	 * hidden; this call only makes it visible.
	 */
	public void showDataDir() {
		dataDirPanel.setVisible(true);
	}
	
	public void setDataDir(String dataDir) {
		dataDirPanel.setValue(dataDir);
	}
	
	public String getDataDir() {
		return dataDirPanel.getValue();
	}
	
	/**
	 * Opens the fixed status page in the default browser. Any exception, such as a platform
	 * without desktop browsing support, is caught and ignored, so the click then does nothing
	 * visible.
	 */
	ActionListener betfairListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				Desktop.getDesktop().browse(URI.create("https://status.developer.betfair.com/"));
			} catch (Exception ex) {				
			}
		}
	};
}
