/*
 * Builds the header strip shown above a sport tab and acts as the getter/setter surface that other
 * code uses to read the strip's controls and push status text into it. The constructor styles the
 * widgets, then makePanel stacks two horizontal rows: the top row holds test mode, timing, funds,
 * trigger, bank and close controls, and the bottom row holds mode, profile, stop-profit,
 * virtual-result and session text. Several methods read static settings from DefaultsPanel to
 * adjust what is shown. The back-time getter can also override the user's chosen time and hide its
 * chooser. The three reset buttons stay hidden until a show method is called, and each writes
 * fresh loss or target text into a label.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.FundsPanel2;
import com.calrilia.jsonshared.IconUtilities;
import com.calrilia.jsonshared.IntegerChooserPanel;
import com.calrilia.jsonshared.OpenClosePanel;
import com.calrilia.jsonshared.SuspendedKiller;
import com.calrilia.jsonshared.TrackTimeSecsPanel;
import com.calrilia.jsonshared.Utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Every method here touches Swing components, so callers are expected to be on the Swing event
 * thread.
 */
public class SportHeaderPanel extends JPanel {
	public IconUtilities iconUtilities = new IconUtilities();
	public JLabel sessionLabel = new JLabel();
	public OpenClosePanel showTriggersPanel = new OpenClosePanel("Triggers",
																 "LEFT",
																 0);
	private JPanel closePanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JLabel placeTriggerLabel = new JLabel();
	private JLabel fgModeLabel = new JLabel();
	private JLabel noMatchesLabel = new JLabel();
	private JLabel closeLabel = new JLabel("Close Tab: ");
	private JLabel profileLabel = new JLabel();
	private JLabel stopProfitLabel = new JLabel();
	/**
	 * The long placeholder text only sizes the label: the constructor copies its preferred size
	 * into the minimum size and then clears the text, so the bank column keeps that width when
	 * BoxLayout squeezes the row.
	 */
	private JLabel bankLabel = new JLabel("mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm", JLabel.RIGHT);
	private JLabel startTimeLabel = new JLabel();
	private JLabel cappedLabel = new JLabel();
	private JLabel testModeLabel = new JLabel();
	private JLabel backLossLabel = new JLabel();
	private JLabel fspLabel = new JLabel();
	private JLabel raceDateLabel = new JLabel();

	public FundsPanel2 fundsPanel;
	public SuspendedKiller suspendedKiller = new SuspendedKiller();
	public TrackTimeSecsPanel backTimePanel = new TrackTimeSecsPanel(" Submit Back Bets at:", " secs pre-Off ", true);
	public TrackTimeSecsPanel layTimePanel = new TrackTimeSecsPanel(" Submit Lay Bets at:", " secs pre-Off ", true);
	public IntegerChooserPanel refreshRatePanel = new IntegerChooserPanel("Ref/Sec:", "", 1, 6, 1);
	public JCheckBox alarmCheck = new JCheckBox("Alarm");
	public JCheckBox inPlayOnlyCheck = new JCheckBox("InPlay Only");
	public JCheckBox testModeCheck = new JCheckBox("TestMode");
	private String currency;
	private long tempTime;
	private long oldTime = System.currentTimeMillis();
	private long delay;
	private long avDelay;
	private boolean eventLevel;
	private double fspReductionFactor = 1.00D;
	private boolean virtualResultEnabled = true;
	private JButton resetButton;
	private JButton resetBackButton;
	private JButton resetLayLossButton;
	private Color blue = new Color(0, 0x33, 0xCC);

	/**
	 * Instance field initializers, including the three listener fields declared at the end of the
	 * class, run before this body, so the listeners already exist when they are registered here.
	 * eventLevel must be stored before makePanel runs, because makePanel reads it.
	 */
	public SportHeaderPanel(boolean eventLevel) {
		resetButton = new JButton("Reset Target");
		resetBackButton = new JButton("Reset Back Loss");
		resetLayLossButton = new JButton("Reset Lay Loss");
		Utils.setMac(alarmCheck);
		Utils.setMac(inPlayOnlyCheck);
		Utils.setMac(testModeCheck);
		Utils.setMac(sessionLabel);
		Utils.setMac(placeTriggerLabel);
		Utils.setMac(fgModeLabel);
		Utils.setMac(noMatchesLabel);
		Utils.setMac(closeLabel);
		Utils.setMac(bankLabel);
		Utils.setMac(backLossLabel);
		Utils.setMac(startTimeLabel);
		Utils.setMac(resetButton);
		Utils.setMac(resetBackButton);
		Utils.setMac(resetLayLossButton);
		Utils.setMac(profileLabel);
		Utils.setMac(stopProfitLabel);
		Utils.setMac(cappedLabel);
		Utils.setMac(testModeLabel);
		Utils.setMac(fspLabel);
		Utils.setMac(raceDateLabel);

		this.eventLevel = eventLevel;
		currency = AccountDetails.getCurrencyString();
		resetButton.setVisible(false);
		resetBackButton.setVisible(false);
		resetLayLossButton.setVisible(false);
		resetButton.addActionListener(resetListener);
		resetBackButton.addActionListener(resetBackListener);
		resetLayLossButton.addActionListener(resetLayLossListener);
		// This must run while the placeholder text is still set; the text is cleared a few lines
		// later.
		bankLabel.setMinimumSize(bankLabel.getPreferredSize());
		bankLabel.setForeground(blue);
		stopProfitLabel.setForeground(blue);
		bankLabel.setFont(Utils.font11b);
		bankLabel.setText("");
		fgModeLabel.setFont(Utils.font11b);
		profileLabel.setFont(Utils.font11b);
		fspLabel.setForeground(Utils.cWarning);
		makePanel();
	}

	/**
	 * fundsPanel is created here rather than at its declaration, so setShowFunds and updateFunds
	 * depend on the constructor having finished.
	 */
	private void makePanel() {
		fundsPanel = new FundsPanel2(AccountDetails.getCurrencyString());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.setOpaque(false);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setOpaque(false);
		sessionLabel.setForeground(Utils.cWarning);
		setBackground(Utils.bgColor);
		alarmCheck.setOpaque(false);
		inPlayOnlyCheck.setOpaque(false);
		testModeCheck.setOpaque(false);
		startTimeLabel.setForeground(Utils.cWarning);
		closePanel.setOpaque(false);
		closePanel.setLayout(new BoxLayout(closePanel, BoxLayout.X_AXIS));
		closePanel.add(iconUtilities.closeButtonLarge);
		topPanel.add(testModeCheck);
		topPanel.add(Box.createRigidArea(Utils.spacer));
		testModeLabel.setFont(Utils.font11b);
		// The negative top inset pulls the test-mode text up by 3 pixels relative to its
		// neighbours in the row.
		testModeLabel.setBorder(BorderFactory.createEmptyBorder(-3, 0, 0, 0));
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));

		// Only the sport-level header (eventLevel false) gets the back and lay time choosers and
		// the adjusted-time notice label between them.
		if (!eventLevel) {
			topPanel.add(backTimePanel);
			topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
			topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
			topPanel.add(startTimeLabel);
			topPanel.add(layTimePanel);
			topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
			topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
			topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		}

		topPanel.add(alarmCheck);
		topPanel.add(Box.createRigidArea(Utils.spacer));
		topPanel.add(fundsPanel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		placeTriggerLabel.setForeground(Color.blue);
		topPanel.add(placeTriggerLabel);
		topPanel.add(Box.createRigidArea(Utils.spacer));
		topPanel.add(noMatchesLabel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		topPanel.add(testModeLabel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		// This glue and the one before closeLabel share the row's spare width, keeping the race
		// date, reset, loss and bank group between the left controls and the close button.
		topPanel.add(Box.createHorizontalGlue());

		topPanel.add(raceDateLabel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		topPanel.add(resetButton);
		topPanel.add(resetLayLossButton);
		topPanel.add(resetBackButton);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		topPanel.add(backLossLabel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		topPanel.add(bankLabel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		topPanel.add(cappedLabel);
		topPanel.add(Box.createRigidArea(Utils.doubleSpacer));

		topPanel.add(Box.createHorizontalGlue());
		closeLabel.setFont(Utils.font11i);
		closeLabel.setForeground(Color.darkGray);
		topPanel.add(closeLabel);
		topPanel.add(Box.createRigidArea(Utils.halfSpacer));
		topPanel.add(closePanel);

		bottomPanel.add(fgModeLabel);
		bottomPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		bottomPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		bottomPanel.add(profileLabel);
		bottomPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		bottomPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		bottomPanel.add(stopProfitLabel);
		bottomPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		bottomPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		bottomPanel.add(fspLabel);
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(sessionLabel);

		add(topPanel);
		add(bottomPanel);
	}

	/**
	 * Disables the suspend, back-time and lay-time choosers and all three check boxes.
	 * lockDefaults and disableTestModeCheck disable only the test-mode box.
	 */
	public void lock() {
		suspendedKiller.chooser.setEnabled(false);
		backTimePanel.chooser.setEnabled(false);
		layTimePanel.chooser.setEnabled(false);
		alarmCheck.setEnabled(false);
		inPlayOnlyCheck.setEnabled(false);
		testModeCheck.setEnabled(false);
	}

	public void lockDefaults() {
		testModeCheck.setEnabled(false);
	}

	public void setSessionLabel(String label) {
		sessionLabel.setText(label);
	}

	/**
	 * Builds the label text from two independent choices. For example, mode false with
	 * Tracker.isSteamers() false gives "BOT IS IN LIVE MODE - REGULAR" in Utils.cWarning, while
	 * test mode is drawn in the class's blue.
	 */
	public void setTestMode(boolean mode) {
		testModeCheck.setSelected(mode);
		Color col = blue;
		String textMode = "BOT IS IN TEST MODE";
		String steamTxt = "";
		if (!mode) {
			col = Utils.cWarning;
			textMode = "BOT IS IN LIVE MODE";
		}
		if (Tracker.isSteamers()) {
			steamTxt = " - STEAMERS";
		} else {
			steamTxt = " - REGULAR";
		}
		textMode += steamTxt;
		testModeLabel.setForeground(col);
		testModeLabel.setText(textMode);
	}

	public boolean isTestMode() {
		return testModeCheck.isSelected();
	}

	public int getRefreshRate() {
		return refreshRatePanel.getValue();
	}

	public void setRefreshRate(int rate) {
		refreshRatePanel.setValue(rate);
	}

	public void setInPlayOnly(boolean value) {
		inPlayOnlyCheck.setSelected(value);
	}

	public boolean isInPlayOnly() {
		return inPlayOnlyCheck.isSelected();
	}

	public void setStopSecs(int secs) {
		suspendedKiller.setValue(secs);
	}

	public int getStopSecs() {
		return suspendedKiller.getValue();
	}

	public int getSuspendedKillDelay() {
		return suspendedKiller.getSuspendedKillDelay();
	}

	public void setBackTime(int secs) {
		backTimePanel.setValue(secs);
	}

	public int getBackTime() {
		return backTimePanel.getTrackTime();
	}

	/**
	 * Returns the back submission time in milliseconds, after these checks:
	 */
	public long getBackTimeMillis() {
		long time = backTimePanel.getTrackTime();
		long limit = 100;
		// Because && binds tighter than ||, the adjustment applies when bank percent is positive,
		// or back recovery is on, or all three equal-dutch conditions hold. In each case the
		// chosen time must also be negative or above 100 seconds.
		if ((DefaultsPanel.getBankPercent() > 0 || DefaultsPanel.isBackRecover() || DefaultsPanel.isEqualDutch()
				&& DefaultsPanel.getEqualDutchTarget() > 0
				&& DefaultsPanel.isDutchRecoverTarget())
				&& (time < 0 || time > limit)) {
			// Larger chosen times map to slightly smaller caps. For example, 300 secs falls in the
			// above-239 band and becomes 93, returning 93000. A negative time becomes 100,
			// returning 100000. A time from 0 to 100 passes through unchanged.
			if (time > limit) {
				if (time > 599) {
					time = 98;
				} else if (time > 539) {
					time = 97;
				} else if (time > 479) {
					time = 96;
				} else if (time > 419) {
					time = 95;
				} else if (time > 359) {
					time = 94;
				} else if (time > 239) {
					time = 93;
				} else {
					time = 92;
				}
			} else {
				time = 100;
			}
			// The explanation shows only when DefaultsPanel.isLay() is false, and it names
			// whichever recovery option is driving the adjustment.
			if (!DefaultsPanel.isLay()) {
				String str = "<html><p>Back Bet Time Adjusted to " + time + " Seconds pre-off time.<br>";
				str += "Change Bank% to OFF or ";
				if (DefaultsPanel.isBackRecover()) {
					str += "Untick 'Recover previous losses' ";
				} else {
					str += "Untick 'Recover Previous Losing Stake' ";
				}
				str += "or set preferred Back Bet Time.";
				str += "</p></html>";
				startTimeLabel.setText(str);
			}
			// Hiding the chooser on each adjusted call means the user cannot change a value that
			// is being overridden anyway.
			backTimePanel.setVisible(false);
		}
		// The chooser value is in seconds, so the result is scaled to milliseconds.
		return time * 1000;
	}

	public void setLayTime(int secs) {
		layTimePanel.setValue(secs);
	}

	public int getLayTime() {
		return layTimePanel.getValue();
	}

	/**
	 * Each call hides the lay chooser unless DefaultsPanel.isSteveEnum(2) holds. The returned time
	 * comes straight from the panel in milliseconds.
	 */
	public long getLayTimeMillis() {
		if (!DefaultsPanel.isSteveEnum(2)) {
			layTimePanel.setVisible(false);
		}
		return layTimePanel.getTrackTimeMillis();
	}

	public void setAlarm(boolean val) {
		alarmCheck.setSelected(val);
	}

	public boolean isAlarm() {
		return alarmCheck.isSelected();
	}

	public void setShowFunds(boolean val) {
		fundsPanel.setVisible(val);
	}

	public void hideItems() {
		alarmCheck.setVisible(false);
		inPlayOnlyCheck.setVisible(false);
	}

	public void hideTimes() {
		suspendedKiller.setVisible(false);
		backTimePanel.setVisible(false);
	}

	public void disableTestModeCheck() {
		testModeCheck.setEnabled(false);
	}

	public void hidePanels() {
		refreshRatePanel.setVisible(false);
	}

	public double updateFunds() {
		return fundsPanel.getFunds();
	}

	public void setPlaceTriggerLabel(double value, boolean placeOnly) {
		String txt = "Place Trigger: ";
		if (placeOnly) {
			txt = "PLACES ONLY " + txt;
		}
		if (value < 0) {
			txt += " no Trigger";
		} else {
			txt += value;
		}
		placeTriggerLabel.setText(txt);
	}

	public void setFGModes(String text) {
		fgModeLabel.setText(text);
	}

	/**
	 * Returns -1 when neither side applies. For example, with back at 60000 and lay at 120000 the
	 * result is 120000. Each time getter is called again for every comparison, so their label and
	 * visibility side effects can run more than once.
	 */
	public long getEarliestTimeMillis(boolean backSelected, boolean snrSelected) {
		long time = -1;
		if (backSelected) {
			if (getBackTimeMillis() >= 0) {
				time = getBackTimeMillis();
			}
		}
		// A negative lay time forces -1 even when a back time was already chosen. Otherwise the
		// later of the two times wins.
		if (snrSelected) {
			if (getLayTimeMillis() < 0) {
				time = -1;
			} else if (getLayTimeMillis() > time) {
				time = getLayTimeMillis();
			}
		}
		return time;
	}

	public void setNoMatches(String txt) {
		noMatchesLabel.setForeground(Utils.cWarning);
		noMatchesLabel.setText(txt);
	}

	public void setProfile(String name) {
		profileLabel.setText("Profile: " + name);
	}

	/**
	 * When fsp is below 1 the label also shows 80% of the profit. For example, a profit of 50
	 * appends a reduced amount of 40 in the Utils.twoPlaces format after currency.
	 */
	public void setStopProfit(double profit, double fsp) {
		String txt = "StopProfit: " + currency;
		txt += Utils.twoPlaces.format(profit);
		if (fsp < 1.0D) {
			txt += " Reduced by 20% : " + currency
					+ Utils.twoPlaces.format(Utils.roundDouble(profit * 0.8D));
		}
		stopProfitLabel.setText(txt);
	}

	/**
	 * Wraps the text in an HTML paragraph so it is right-aligned inside the fixed-width bank
	 * label. resetTarget and resetLayLoss later overwrite this with plain text.
	 */
	public void setBank(String txt) {
		txt = "<html><p align = 'right'>" + txt;
		txt += "</p></html>";
		bankLabel.setText(txt);
	}

	public void showResetButton() {
		resetButton.setVisible(true);
	}

	public void showResetBackButton() {
		resetBackButton.setVisible(true);
		setBackLossLabel();
	}

	public void showResetLayLossButton() {
		resetLayLossButton.setVisible(true);
	}

	/**
	 * Any value of zero or below clears the label, which resetTarget relies on when it passes -1.
	 */
	public void setCapped(double value) {
		String txt = "";
		if (value > 0) {
			txt = "Capped to: " + currency + Utils.twoPlaces.format(value);
		}
		cappedLabel.setText(txt);
	}

	/**
	 * Resets the dutch profit/loss in DefaultsPanel first, so the target read back afterwards is
	 * the new one. It then replaces the bank text and clears the cap line.
	 */
	public void resetTarget() {
		DefaultsPanel.resetDutchProfitLoss();
		String txt = "Next EqulDutch Tgt. reset to: " + currency
				+ Utils.twoPlaces.format(DefaultsPanel.getEqualDutchTarget());
		bankLabel.setText(txt);
		setCapped(-1);
	}

	public void resetLayLoss() {
		DefaultsPanel.resetLayProfitLoss();
		String txt = "Current Lay Loss: " + currency + Utils.twoPlaces.format(DefaultsPanel.getLayLoss());
		bankLabel.setText(txt);
	}

	public void resetBackLoss() {
		DefaultsPanel.resetBackLoss();
		setBackLossLabel();
	}

	/**
	 * The colour switches to warning for any non-zero loss, whatever its sign, and the amount is
	 * shown as an absolute value. The text is written only when back recovery is on; otherwise the
	 * label keeps its previous text but still takes the new colour.
	 */
	public void setBackLossLabel() {
		double loss = DefaultsPanel.getBackLoss();
		Color col = Color.blue;
		if (loss != 0) {
			col = Utils.cWarning;
		}
		String txt = "Current Back Loss: " + currency + Utils.twoPlaces.format(Math.abs(loss));
		backLossLabel.setForeground(col);
		if (DefaultsPanel.isBackRecover()) {
			backLossLabel.setText(txt);
		}
	}

	/**
	 * Disabling shows a notice in fspLabel, and re-enabling clears it. The flag is also stored for
	 * isVirtualResultEnabled.
	 */
	public void setVirtualResultEnabled(boolean virtualResultEnabled) {
		this.virtualResultEnabled = virtualResultEnabled;
		String txt = "";
		if (!this.virtualResultEnabled) {
			txt = "Virtual Results Temporarily Disabled";
		}
		fspLabel.setText(txt);
	}

	public boolean isVirtualResultEnabled() {
		return virtualResultEnabled;
	}

	public void setRaceDate(String date) {
		raceDateLabel.setText(date);
	}

	/**
	 * These three listeners are attached in the constructor to buttons that stay hidden until the
	 * matching show method is called.
	 */
	ActionListener resetListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			resetTarget();
		}
	};

	ActionListener resetLayLossListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			resetLayLoss();
		}
	};

	ActionListener resetBackListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			resetBackLoss();
		}
	};
}
