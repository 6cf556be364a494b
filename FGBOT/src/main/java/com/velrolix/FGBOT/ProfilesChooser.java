/*
 * Builds a panel that manages a fixed number of locally named profile slots and a list of
 * downloadable profiles. Slot names live in a Preferences node under keys PROFILE_0 upward, and
 * the chosen slot is kept under INDEX. The constructor lays out the widgets with default names,
 * getPrefs then copies stored names into the profile array, and init pushes that array into the
 * editable chooser. Picking a slot records it and clicks changeButton, while typing a new name
 * stores it for the last picked slot. At construction a CSV list is fetched from Tracker's home
 * URL to fill a second combo box whose entries map to info pages and numbered XML files; export
 * and import write and read profileN.xml files in a folder under the home directory.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

/**
 * Panel for naming, saving, exporting and importing local profiles, and for picking profiles
 * listed on the VelroLix site. Call getPrefs and then init after construction to load the stored
 * names.
 */
public class ProfilesChooser extends JPanel {

	/**
	 * Assigned in makePanel and shared by every instance; getPrefs, saveChange and boxListener
	 * rely on it being set first.
	 */
	private static Preferences prefs;
	private static File prefsDir;

	public JButton saveButton;
	public JComboBox<String> chooser;
	private JComboBox<String> remoteChooser;
	private String[] profile;
	private DefaultComboBoxModel<String> model;
	private static final String USER_AGENT = "Mozilla/5.0";
	private static final String PROFILE_0 = "profile0";
	private static final String PROFILE_1 = "profile1";
	private static final String PROFILE_2 = "profile2";
	private static final String PROFILE_3 = "profile3";
	private static final String PROFILE_4 = "profile4";
	private static final String PROFILE_5 = "profile5";
	private static final String PROFILE_6 = "profile6";
	private static final String PROFILE_7 = "profile7";
	private static final String PROFILE_8 = "profile8";
	private static final String PROFILE_9 = "profile9";
	private static final String PROFILE_10 = "profile10";
	private static final String PROFILE_11 = "profile11";
	private static final String PROFILE_12 = "profile12";
	private static final String PROFILE_13 = "profile13";
	private static final String PROFILE_14 = "profile14";
	private static final String PROFILE_15 = "profile15";
	private static final String PROFILE_16 = "profile16";
	private static final String PROFILE_17 = "profile17";
	private static final String PROFILE_18 = "profile18";
	private static final String PROFILE_19 = "profile19";
	private static final String PROFILE_20 = "profile20";
	private static final String PROFILE_21 = "profile21";
	private static final String PROFILE_22 = "profile22";
	private static final String PROFILE_23 = "profile23";
	private static final String PROFILE_24 = "profile24";
	private static final String PROFILE_25 = "profile25";
	private static final String PROFILE_26 = "profile26";
	private static final String PROFILE_27 = "profile27";
	private static final String PROFILE_28 = "profile28";
	private static final String PROFILE_29 = "profile29";
	private static final String INDEX = "index";
	/**
	 * Slot to select in init; read from INDEX by getPrefs with 0 as the default, and shared across
	 * instances because it is static.
	 */
	private static int index = 0;
	/**
	 * Slot picked through the chooser; -1 until boxListener records a selection, and saveChange
	 * writes to this slot.
	 */
	private int lastSelected = -1;
	/**
	 * Number of slots whose stored name differs from its default, counted in getPrefs.
	 */
	private int importCount = 0;
	private int maxProfiles = 0;
	/**
	 * Text put back into changeLabel whenever the chooser fires; a single space keeps the label
	 * showing without a message.
	 */
	private String importCountMessage = " ";
	/**
	 * Prototype value that fixes the chooser's width to this run of wide characters, whatever
	 * names it holds.
	 */
	private String dummy = "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmm";
	/**
	 * boxListener calls doClick on this for each indexed selection, so whatever listeners it
	 * carries run at that point.
	 */
	public JButton changeButton = new JButton();
	public JButton exportButton;
	public JButton importButton;
	private JPanel buttonPanel;
	private JPanel centerButtonPanel;
	private JLabel changeLabel = new JLabel(" ", JLabel.LEFT);
	private JLabel loadedProfileLabel;
	private JPanel[] rowPanel = new JPanel[4];
	private String urlString = "";
	private String ls = System.lineSeparator();
	private String localDirectory;
	public JButton remoteImportButton;
	private JButton remoteInfoButton;
	/**
	 * Built in readFile from each accepted CSV line; entry i holds field 2 of the line shown as
	 * remote chooser item i+1.
	 */
	private LinkedList<String> urlList;
	private LinkedList<String> profileList;
	private static JCheckBox randCheck;

	/**
	 * Order matters: makeButtonPanel builds buttonPanel, which makePanel then places, and
	 * makePanel sets prefs, which getPrefs needs.
	 */
	public ProfilesChooser() {
		Tracker.getHomeURL();
		urlString = Tracker.getHomeURL() + "fgbot/FGBOTprofiles/";
		maxProfiles = Globals.getMaxProfiles();
		profile = new String[maxProfiles];
		model = new DefaultComboBoxModel<String>(profile);
		makeDir();
		makeButtonPanel();
		makePanel();
	}

	/**
	 * Loads stored names into the profile array, keeping the default "Profile #n" for any missing
	 * key, and counts custom names. E.g. if only PROFILE_0 is stored as "Sprint", profile[0]
	 * becomes "Sprint", the rest stay default and importCount is 1; with none stored, changeLabel
	 * shows the not-yet-imported notice.
	 */
	public void getPrefs() {
		importCount = 0;
		for (int i = 0; i < profile.length; i++) {
			String pref = "PROFILE_" + i;
			String def = "Profile #" + (i + 1);
			profile[i] = prefs.get(pref, def);
			if (!profile[i].equals(def))
				importCount++;
		}
		// saveChange and boxListener store INDEX as a string, which getInt parses back; a value
		// that does not parse gives 0.
		index = prefs.getInt(INDEX, 0);
		if (importCount < 1) {
			importCountMessage = "You have not yet imported Profiles from VelroLix";
			changeLabel.setText(importCountMessage);
		}
	}

	/**
	 * Replaces the chooser's entries with the profile array, so call it after getPrefs; the
	 * chooser then shows the slot held in index.
	 */
	public void init() {
		model = (DefaultComboBoxModel<String>) chooser.getModel();
		model.removeAllElements();
		for (String name : profile) {
			model.addElement(name);
		}
		chooser.setModel(model);
		chooser.setSelectedIndex(index);
	}

	private void makePanel() {
		// Defaults shown until getPrefs replaces them with stored names.
		for (int i = 0; i < profile.length; i++) {
			profile[i] = "Profile #" + (i + 1);
		}
		for (int i = 0; i < rowPanel.length; i++) {
			rowPanel[i] = new JPanel();
			rowPanel[i].setOpaque(false);
			rowPanel[i].setLayout(new BoxLayout(rowPanel[i],
					BoxLayout.X_AXIS));
			rowPanel[i].setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		// Names are kept in a "profiles" child of the node for Tracker's package.
		prefs = Preferences.userNodeForPackage(Tracker.class).node("profiles");
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel outerPanel = new JPanel();
		outerPanel.setOpaque(false);
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		chooser = new JComboBox<String>();
		// Editable so a slot can be renamed by typing; boxListener handles the edited value.
		chooser.setEditable(true);
		chooser.setPrototypeDisplayValue(dummy);
		chooser.setSize(chooser.getPreferredSize());
		chooser.addActionListener(boxListener);
		Utils.setMac(chooser);
		chooser.setAlignmentX(Component.LEFT_ALIGNMENT);
		changeLabel.setFont(Utils.font11i);
		changeLabel.setForeground(Utils.cWarning);
		rowPanel[0].add(changeLabel);
		outerPanel.add(rowPanel[0]);
		outerPanel.add(buttonPanel);

		randCheck = new JCheckBox("Randomise");
		randCheck.setOpaque(false);

		JPanel importPanel = new JPanel();
		importPanel.setOpaque(false);
		importPanel.setLayout(new BoxLayout(importPanel, BoxLayout.Y_AXIS));
		String label = "<html>"
				+ "<table><tr><td nowrap>"
				+ "<font color = '#06600'><i>Import profiles from Local Machine:</i></font>"
				+ "&nbsp;<font color = '#cc0000'>(select then click Load Profile)</font>"
				+ "</td></tr></table></html>";
		importPanel.setBorder(new CompoundBorder(BorderFactory
				.createTitledBorder(label), new EmptyBorder(0, 2, 0, 2)));
		rowPanel[1].add(chooser);
		importPanel.add(rowPanel[1]);
		importPanel.add(Box.createRigidArea(Utils.leading));
		importPanel.add(makeLocalButtonPanel());
		outerPanel.add(importPanel);

		String title = "<html><p><font color = '#06600'><i>Import/Edit/Save/Rename up to "
				+ maxProfiles + " Profiles</i></font></p></html>";
		outerPanel.setBorder(new CompoundBorder(BorderFactory
				.createTitledBorder(title), new EmptyBorder(0, 2, 0, 2)));
		add(outerPanel, BorderLayout.WEST);
	}

	private JPanel makeLocalButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel
				.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setOpaque(false);

		// the trailing "m" pads the preferred size; the real text is set below
		exportButton = new JButton("Export Localm");
		exportButton.setActionCommand("EXPORT");
		Utils.setMac(exportButton);

		importButton = new JButton("Load Profilem");
		importButton.setActionCommand("IMPORT");
		Utils.setMac(importButton);

		saveButton = new JButton("Save Current Profilem");
		Utils.setMac(saveButton);

		exportButton.setMaximumSize(exportButton.getPreferredSize());
		importButton.setMaximumSize(importButton.getPreferredSize());
		saveButton.setMaximumSize(saveButton.getPreferredSize());

		exportButton.setText("Export Local");
		importButton.setText("Load Profile");
		saveButton.setText("Save Current Profile");

		buttonPanel.add(exportButton);
		buttonPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		buttonPanel.add(importButton);
		buttonPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		buttonPanel.add(saveButton);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return buttonPanel;
	}

	/**
	 * Builds the remote-import section; it downloads the profile list first, so remoteChooser
	 * exists only if that download succeeded.
	 */
	private void makeButtonPanel() {
		JPanel toPanel = new JPanel();
		toPanel.setOpaque(false);
		toPanel.setLayout(new BoxLayout(toPanel, BoxLayout.X_AXIS));

		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		remoteImportButton = new JButton("Import Profile");
		remoteImportButton.setActionCommand("REMOTE_IMPORT");
		Utils.setMac(remoteImportButton);

		loadedProfileLabel = new JLabel(" ", JLabel.LEFT);
		Utils.setMac(loadedProfileLabel);
		loadedProfileLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		remoteInfoButton = new JButton("?");
		Utils.setMac(remoteInfoButton);
		remoteInfoButton.addActionListener(remoteInfoListener);

		remoteImportButton.setMaximumSize(remoteImportButton.getPreferredSize());
		doRemoteImport("profiles.csv");
		centerButtonPanel = new JPanel();
		centerButtonPanel.setLayout(new BoxLayout(centerButtonPanel,
				BoxLayout.X_AXIS));
		centerButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		centerButtonPanel.setOpaque(false);
		JPanel importPanel = new JPanel();
		importPanel.setOpaque(false);
		importPanel.setLayout(new BoxLayout(importPanel, BoxLayout.Y_AXIS));
		String label = "<html><table><tr><td nowrap><font color = '#06600'><i>Import profiles from VelroLix:</i></font></td>";
		// Without a list, the section shows a notice in place of the chooser and its buttons.
		if (remoteChooser != null) {
			centerButtonPanel.add(remoteChooser);
			centerButtonPanel.add(Box.createRigidArea(Utils.spacer));
			centerButtonPanel.add(remoteInfoButton);
			centerButtonPanel.add(Box.createRigidArea(Utils.spacer));
			centerButtonPanel.add(remoteImportButton);
			label += "<td nowrap><font color = '#cc0000'>(select then click Import Profile)</font>";
		} else {
			JLabel unavailableLabel = new JLabel(
					"Remote profiles currently unavailable. Please try again later.",
					JLabel.CENTER);
			unavailableLabel.setForeground(Utils.cWarning);
			Utils.setMac(unavailableLabel);
			centerButtonPanel.add(unavailableLabel);
		}
		label += "</td></tr></table></html>";
		importPanel.add(centerButtonPanel);
		importPanel.add(loadedProfileLabel);
		Border titledBorder = BorderFactory.createTitledBorder(label);
		importPanel.setBorder(new CompoundBorder(titledBorder, new EmptyBorder(
				0, 2, 0, 2)));
		buttonPanel.add(importPanel);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/**
	 * Points localDirectory and prefsDir at an FGBOTprofiles folder in the home directory,
	 * creating it when absent; exportPrefs and importPrefs read and write there.
	 */
	private void makeDir() {
		localDirectory = FileSystemView.getFileSystemView().getHomeDirectory()
				.toString();
		localDirectory += File.separator;
		localDirectory += "FGBOTprofiles";
		prefsDir = new File(localDirectory);
		if (!prefsDir.isDirectory())
			prefsDir.mkdir();
	}

	public File getPrefsDir() {
		return prefsDir;
	}

	public String getLocalDirectory() {
		return localDirectory;
	}

	public String getRemoteDirectory() {
		return urlString;
	}

	public int getLastSelected() {
		return lastSelected;
	}

	/**
	 * Stores name for the last selected slot under PROFILE_n, swaps it into the model at the same
	 * position, records the slot as INDEX and flushes. Any exception shows a dialog with its
	 * message; puts done before it are not rolled back.
	 */
	public void saveChange(String name) {
		String suc = "Profile  Saved";
		int curSelected = getLastSelected();
		try {
			String pref = "PROFILE_" + curSelected;
			prefs.put(pref, name);
			model.removeElementAt(curSelected);
			model.insertElementAt(name, curSelected);
			pref = INDEX;
			prefs.put(pref, String.valueOf(curSelected));
			prefs.flush();
			// Reselecting restores the slot, since removing the selected element moves the model's
			// selection.
			chooser.setModel(model);
			chooser.setSelectedIndex(curSelected);
		} catch (Exception ex) {
			String message = "There was a problem saving your Profile Names"
					+ "\n";
			message += ex.getMessage();
			message += "Using Previous Profile Names";
			JOptionPane.showMessageDialog(null, message);
		}
	}

	/**
	 * Renames only the visible entry at inx; nothing is stored, unlike saveProfileName.
	 */
	public void setFriendlyName(final int inx, final String alias) {
		model.removeElementAt(inx);
		model.insertElementAt(alias, inx);
		chooser.setModel(model);
		chooser.setSelectedIndex(inx);
	}

	/**
	 * saveChange stores the alias for lastSelected, so inx has to be the last selected slot for
	 * the shown and stored names to agree.
	 */
	public void saveProfileName(final int inx, final String alias) {
		String pref = "PROFILE_" + inx;
		setFriendlyName(inx, alias);
		saveChange(alias);
	}

	/**
	 * A picked entry gives an index of 0 or more, while a typed name that is not in the list gives
	 * -1.
	 */
	ActionListener boxListener = new ActionListener() {
		JComboBox<?> box;
		String selectedName;

		public void actionPerformed(ActionEvent e) {
			changeLabel.setText(importCountMessage);
			box = (JComboBox<?>) e.getSource();
			selectedName = box.getSelectedItem().toString();
			if (box.getSelectedIndex() >= 0) {
				lastSelected = box.getSelectedIndex();
				// Stored at once so getPrefs selects this slot next time; a failed flush is
				// ignored.
				prefs.put(INDEX, String.valueOf(lastSelected));
				changeButton.doClick();
				try {
					prefs.flush();
				} catch (Exception exp) {
				}
			} else {
				// an edited name has no index; store it for the last selected profile
				chooser.removeActionListener(boxListener);
				saveChange(selectedName);
				chooser.addActionListener(boxListener);
			}
		}
	};

	public void enableProfiles(boolean enabled) {
		// The editor component is cast to a JTextField; greying it marks the chooser as disabled.
		JTextField tf = (JTextField) chooser.getEditor().getEditorComponent();
		if (enabled) {
			changeLabel.setText(" ");
			tf.setOpaque(false);
		} else {
			changeLabel.setForeground(Utils.cWarning);
			changeLabel.setText("");
			tf.setOpaque(true);
			tf.setBackground(Color.lightGray);
		}
		chooser.setEnabled(enabled);
		remoteImportButton.setEnabled(enabled);
		if (remoteChooser != null) {
			remoteChooser.setEnabled(enabled);
		}
	}

	/**
	 * Writes the preference subtree at root to profile(inx+1).xml in prefsDir, so slot 0 becomes
	 * profile1.xml, overwriting any existing file. The path or a failure notice is shown in
	 * changeLabel in grey.
	 */
	public void exportPrefs(int inx, Preferences root) {
		String fileNumber = String.valueOf(1 + inx);
		String fileName = "profile" + fileNumber + ".xml";
		String path = prefsDir + File.separator + fileName;
		boolean exported = false;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(path);
		} catch (Exception e) {
		}
		if (os != null) {
			try {
				root.exportSubtree(os);
				exported = true;
			} catch (Exception e) {
			}
			try {
				os.close();
			} catch (Exception e) {
			}
		} else {
			System.out.println("XX");
		}
		String message;
		if (exported) {
			message = "Exported as: " + path;
		} else {
			message = "Problem exporting Profile";
		}
		changeLabel.setFont(Utils.font11i);
		changeLabel.setForeground(Color.GRAY);
		changeLabel.setText(message);
	}

	/**
	 * Reads the file exportPrefs wrote for the same slot, e.g. inx 2 reads profile3.xml.
	 * Preferences.importPreferences places values at the node paths named inside the XML, and root
	 * is returned as passed; a missing file or an import error is ignored.
	 */
	public Preferences importPrefs(int inx, Preferences root) {
		String fileName = "profile" + (1 + inx) + ".xml";
		FileInputStream is = null;
		String path = prefsDir + File.separator + fileName;
		System.out.println(path);
		try {
			is = new FileInputStream(path);
		} catch (Exception e) {
		}
		if (is != null) {
			try {
				Preferences.importPreferences(is);
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return root;
	}

	public int getIndex() {
		return chooser.getSelectedIndex();
	}

	public String getProfileName() {
		return chooser.getSelectedItem().toString();
	}

	public void clearChangeLabel() {
		changeLabel.setText(importCountMessage);
	}

	/**
	 * Fetches urlString plus name over HTTPS and hands the text to readFile; if any step fails, is
	 * stays null, nothing is read and remoteChooser is left as it was.
	 */
	private void doRemoteImport(final String name) {
		InputStream is = null;
		InputStreamReader isr;
		BufferedReader in = null;
		HttpsURLConnection con = null;
		String path = urlString + name;
		URL url = null;
		try {
			url = new URL(path);
		} catch (Exception err) {
		}
		try {
			con = (HttpsURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", USER_AGENT);
			is = con.getInputStream();
		} catch (Exception err) {
		}
		if (is != null) {
			isr = new InputStreamReader(is);
			in = new BufferedReader(isr);
		}
		if (in != null) {
			readFile(in);
		}
	}

	/**
	 * Each line needs at least three comma-separated fields, or it is skipped: field 0 is the shown
	 * name and field 2 is a site-relative info page.
	 */
	private void readFile(BufferedReader br) {
		// A new chooser is made on each call; item 0 is a heading, so chooser item i matches list
		// entry i-1.
		urlList = new LinkedList<String>();
		profileList = new LinkedList<String>();
		remoteChooser = new JComboBox<String>();
		remoteChooser.setVisible(false);
		remoteChooser.removeAllItems();

		String line;
		String name;
		String[] items = null;
		String url;
		String longName = "";
		try {
			remoteChooser.addItem("Import Profiles from Website");
			while ((line = br.readLine()) != null) {
				// String.split drops trailing empty fields, so "A,B," yields two items and is
				// skipped, while "A,,c" keeps an empty middle field and is used with url "c".
				items = line.split(",");
				if (items.length < 3)
					continue;
				name = items[0];
				url = items[2];
				urlList.add(url);
				profileList.add(line);
				if (name.length() > longName.length())
					longName = name;
				remoteChooser.addItem(name);
			}
		} catch (IOException err) {
		}
		try {
			br.close();
		} catch (IOException err) {
		}
		// The prototype fixes the width, and the maximum size pins it so BoxLayout does not
		// stretch it.
		remoteChooser.setPrototypeDisplayValue("MMMMMMMMMMMMMMMMMMMMMMMMM");
		remoteChooser.setMaximumSize(remoteChooser.getPreferredSize());
		remoteChooser.setVisible(true);
	}

	/**
	 * Appends profile<index>.xml to urlString using the raw chooser index; because item 0 is the
	 * heading, the first listed profile maps to profile1.xml.
	 */
	public String getXMLName() {
		String name = new String(urlString);
		int index = getRemoteIndex();
		name += "profile" + index + ".xml";
		return name;
	}

	public String getRemoteName() {
		return remoteChooser.getSelectedItem().toString();
	}

	public int getRemoteIndex() {
		return remoteChooser.getSelectedIndex();
	}

	public void incrementImportCount() {
		importCount++;
		importCountMessage = " ";
	}

	public void setLoadedProfileLabel(String s) {
		loadedProfileLabel.setText(s);
	}

	/**
	 * Returns the whole CSV line at index in profileList, which has no heading entry, so remote
	 * item i corresponds to index i-1. The result is an empty string unless the list holds at
	 * least two lines.
	 */
	public String getSLAdvice(int index) {
		String advice = "";
		if (profileList != null && profileList.size() > 1) {
			advice = profileList.get(index);
		}
		return advice;
	}

	ActionListener remoteInfoListener = new ActionListener() {

		String url;
		int option;

		public void actionPerformed(ActionEvent e) {

			// the first entry of the remote chooser is the heading, not a profile
			option = remoteChooser.getSelectedIndex();
			option--;
			if (option >= 0) {
				url = urlList.get(option);
				// Field 2 is relative, so it is joined to the home URL before opening in the
				// default browser; failures are ignored.
				url = Tracker.getHomeURL() + url;
				try {
					Desktop.getDesktop().browse(URI.create(url));
				} catch (Exception ex) {
				}
			}
		}
	};
}
