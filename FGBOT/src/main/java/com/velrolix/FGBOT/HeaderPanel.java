/*
 * Builds the two-row header of a market window and offers setters that format incoming values into
 * its labels. The top row puts the IconUtilities closeButton, market name, runner and place
 * counts, going, FG mode, market mode, liability and recovery text on the left. Market status and
 * the in-play widgets sit in the centre, with the lay-stop countdown and refresh time on the
 * right. The second row holds session and day P/L, the override text and the link-phase text.
 * Several labels get fixed widths from sample text so the row does not shift as values change.
 * setMarketStatus also reports whether trading is allowed.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.IconUtilities;
import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class HeaderPanel extends JPanel {
    private JPanel[] bgPanel;
    private JPanel leftPanel, rightPanel, marketStatusPanel;
    public IconUtilities iconUtilities;
    private JLabel raceNameLabel;
    private JLabel runnersLabel;
    private JLabel winnersLabel;
    private JLabel refreshTimeLabel;
    private JLabel marketModeLabel;
    private JLabel fgModeLabel;
    private JLabel goingLabel;
    private JLabel goingNoteLabel;
    private JLabel overRideLabel;
    private JLabel linkPhaseLabel;
    private JLabel maxLiabilityLabel;
    private JLabel recoveryLabel;
    private JLabel sessionPlLabel;
    private JLabel dayPlLabel;
    private JLabel inPlayTextLabel;
    private JLabel inPlayIconLabel;
    private JLabel inPlayDelayLabel;
    private JLabel inPlayMarketIconLabel;
    public JLabel inPlayCountLabel;
    private JLabel marketStatusLabel;
    private JLabel delayLabel;
    private JLabel dummyLabel;
    public javax.swing.JLabel timeLabel;
    private JLabel stopWatch;
    private boolean isInPlay = false;
    private boolean eventLevel;

    /**
     * Creates every label and both row panels before calling makePanel, which adds them to layouts
     * and would fail on any field still null.
     */
    public HeaderPanel(boolean eventLevel) {
        bgPanel = new JPanel[2];
        leftPanel = new JPanel();
        rightPanel = new JPanel();
        marketStatusPanel = new JPanel();

        iconUtilities = new IconUtilities();
        raceNameLabel = new JLabel();
        runnersLabel = new JLabel();
        winnersLabel = new JLabel();
        refreshTimeLabel = new JLabel();
        marketModeLabel = new JLabel();
        fgModeLabel = new JLabel();
        goingLabel = new JLabel();
        goingNoteLabel = new JLabel();
        overRideLabel = new JLabel("", JLabel.CENTER);
        linkPhaseLabel = new JLabel("", JLabel.RIGHT);
        maxLiabilityLabel = new JLabel();
        recoveryLabel = new JLabel();
        sessionPlLabel = new JLabel();
        dayPlLabel = new JLabel();
        inPlayTextLabel = new JLabel();
        inPlayIconLabel = new JLabel();
        inPlayDelayLabel = new JLabel("", JLabel.LEFT);
        inPlayMarketIconLabel = new JLabel();
        inPlayCountLabel = new JLabel(" ");
        marketStatusLabel = new JLabel("         ");
        delayLabel = new JLabel();
        dummyLabel = new JLabel("Av Delay:_0000");
        timeLabel = new JLabel();
        stopWatch = new JLabel();

        this.eventLevel = eventLevel;

        setLayout(new BorderLayout(4, 2));
        setBorder(new EmptyBorder(8, 0, 0, 96));

        // The rows are transparent so the header's light gray background, set in makePanel, shows
        // through both.
        for (int i = 0; i < bgPanel.length; i++ ) {
            bgPanel[i] = new JPanel(new BorderLayout());
            bgPanel[i].setOpaque(false);
        }

        makePanel();
    }

    private void makePanel() {
        Utils.setMac(raceNameLabel);
        Utils.setMac(runnersLabel);
        Utils.setMac(winnersLabel);
        Utils.setMac(refreshTimeLabel);
        Utils.setMac(inPlayTextLabel);
        Utils.setMac(inPlayIconLabel);
        Utils.setMac(inPlayDelayLabel);
        Utils.setMac(inPlayMarketIconLabel);
        Utils.setMac(inPlayCountLabel);
        Utils.setMac(marketStatusLabel);
        Utils.setMac(delayLabel);
        Utils.setMac(dummyLabel);
        Utils.setMac(timeLabel);
        Utils.setMac(stopWatch);

        Utils.setMac(marketModeLabel);
        Utils.setMac(fgModeLabel);
        Utils.setMac(goingLabel);
        Utils.setMac(goingNoteLabel);
        Utils.setMac(overRideLabel);
        Utils.setMac(linkPhaseLabel);
        Utils.setMac(maxLiabilityLabel);
        Utils.setMac(recoveryLabel);
        Utils.setMac(sessionPlLabel);
        Utils.setMac(dayPlLabel);

        fgModeLabel.setFont(Utils.font11b);

        overRideLabel.setForeground(Utils.cWarning);

        // dummyLabel works as a ruler: its text is set to a sample and its preferred size is
        // copied onto a real label. This fixes that label's width to fit the sample, so later text
        // changes do not resize the row. Each setText must come before the matching
        // getPreferredSize; delayLabel is sized from the constructor text "Av Delay:_0000".
        delayLabel.setPreferredSize(dummyLabel.getPreferredSize());
        delayLabel.setMinimumSize(delayLabel.getPreferredSize());

        dummyLabel.setText("00.00.00.000");
        stopWatch.setPreferredSize(dummyLabel.getPreferredSize());
        stopWatch.setMinimumSize(stopWatch.getPreferredSize());
        // The stopwatch starts hidden and becomes visible only through setInPlay.
        stopWatch.setVisible(false);

        dummyLabel.setText("Bet Delay: 10 secs");
        inPlayDelayLabel.setPreferredSize(dummyLabel.getPreferredSize());
        inPlayDelayLabel.setMinimumSize(inPlayDelayLabel.getPreferredSize());

        dummyLabel.setText("00:00:00:0000");
        refreshTimeLabel.setPreferredSize(dummyLabel.getPreferredSize());
        refreshTimeLabel.setMinimumSize(refreshTimeLabel.getPreferredSize());

        dummyLabel.setText("Stopped Running - KKBets checked. KBot Bets Disabled");
        timeLabel.setPreferredSize(dummyLabel.getPreferredSize());
        timeLabel.setMinimumSize(timeLabel.getPreferredSize());

        recoveryLabel.setForeground(new java.awt.Color(255, 102, 0));

        setBackground(Utils.cLgray);
        leftPanel.setOpaque(false);
        rightPanel.setOpaque(false);
        marketStatusPanel.setOpaque(false);
        inPlayTextLabel.setOpaque(false);
        inPlayDelayLabel.setForeground(Utils.cInPlay);
        stopWatch.setForeground(Utils.cInPlay);

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
        marketStatusPanel.setLayout(new BoxLayout(marketStatusPanel, BoxLayout.X_AXIS));

        Utils.makeIconLabel("icon_inplay_on", inPlayIconLabel);
        // The in-play icon is loaded now but stays hidden until setInPlay shows it; hideInPlay
        // hides it again.
        inPlayIconLabel.setVisible(false);

        leftPanel.add(iconUtilities.closeButton);
        leftPanel.add(Box.createRigidArea(Utils.spacer));
        leftPanel.add(raceNameLabel);
        leftPanel.add(Box.createRigidArea(Utils.spacer));
        leftPanel.add(runnersLabel);
        leftPanel.add(Box.createRigidArea(Utils.spacer));
        leftPanel.add(winnersLabel);
        leftPanel.add(Box.createRigidArea(Utils.spacer));

        goingLabel.setForeground(Utils.cWarning);
        leftPanel.add(goingLabel);

        goingNoteLabel.setForeground(Color.gray);
        goingNoteLabel.setFont(Utils.font11i);
        leftPanel.add(goingNoteLabel);

        // Two double spacers separate the going text from the mode group; the same gap follows the
        // recovery label.
        for (int i = 0; i < 2; i++) {
            leftPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        }

        leftPanel.add(fgModeLabel);
        leftPanel.add(Box.createRigidArea(Utils.spacer));
        leftPanel.add(marketModeLabel);
        leftPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        leftPanel.add(maxLiabilityLabel);
        leftPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        leftPanel.add(recoveryLabel);

        for (int i = 0; i < 2; i++) {
            leftPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        }

        marketStatusPanel.add(marketStatusLabel);
        marketStatusPanel.add(Box.createRigidArea(Utils.spacer));
        marketStatusPanel.add(inPlayIconLabel);
        marketStatusPanel.add(Box.createRigidArea(Utils.spacer));
        inPlayTextLabel.setForeground(Utils.cInPlay);
        marketStatusPanel.add(inPlayTextLabel);
        marketStatusPanel.add(Box.createRigidArea(Utils.spacer));
        marketStatusPanel.add(inPlayCountLabel);
        marketStatusPanel.add(Box.createRigidArea(Utils.halfSpacer));
        marketStatusPanel.add(stopWatch);
        marketStatusPanel.add(Box.createRigidArea(Utils.halfSpacer));
        marketStatusPanel.add(inPlayDelayLabel);
        marketStatusPanel.add(Box.createRigidArea(Utils.spacer));

        rightPanel.add(timeLabel);
        rightPanel.add(Box.createRigidArea(Utils.spacer));
        rightPanel.add(Box.createRigidArea(Utils.spacer));
        rightPanel.add(refreshTimeLabel);
        rightPanel.add(Box.createRigidArea(Utils.spacer));
        // add extra space to the end
        rightPanel.add(Box.createRigidArea(Utils.spacer));

        // In the top row, the left details are pinned west, market status takes the stretchable
        // centre, and the countdown and refresh time are pinned east.
        bgPanel[0].add(leftPanel, BorderLayout.WEST);
        bgPanel[0].add(marketStatusPanel, BorderLayout.CENTER);
        bgPanel[0].add(rightPanel, BorderLayout.EAST);

        JPanel plPanel = new JPanel();
        plPanel.setOpaque(false);
        plPanel.setLayout(new BoxLayout(plPanel, BoxLayout.X_AXIS));
        // Four single spacers indent the P/L labels from the left edge.
        for (int i = 0; i < 4; i++) {
            plPanel.add(Box.createRigidArea(Utils.spacer));
        }
        plPanel.add(sessionPlLabel);
        plPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        plPanel.add(dayPlLabel);

        bgPanel[1].add(plPanel, BorderLayout.WEST);
        bgPanel[1].add(overRideLabel, BorderLayout.CENTER);
        bgPanel[1].add(linkPhaseLabel, BorderLayout.EAST);

        // The first row sits NORTH at its preferred height, while the second row fills the CENTER
        // of the header's BorderLayout.
        add(bgPanel[0], BorderLayout.NORTH);
        add(bgPanel[1], BorderLayout.CENTER);
    }

    // delay
    private long tempTime, oldTime = System.currentTimeMillis(), delay, avDelay, bfTime;
    /**
     * Holds the most recent intervals between calcAvDelay calls, in milliseconds, capped at 11
     * entries. oldTime starts at construction, so the first interval is measured from then.
     */
    private LinkedList<Long> delayList = new LinkedList<Long>();
    private int trackerDelay, minDelay = 0, displayDelay;
    private String inPlayTextString = "       ";
    private boolean oldIsInPlay = false;

    public int getDelay() {
        double delayDouble = 0d;
        trackerDelay = (int)(delayDouble * 1000d);
        return trackerDelay;
    }

    /**
     * Only stores the value in displayDelay; no label is updated here.
     */
    public void setDelay(int intDelay) {
        displayDelay = intDelay;
    }

    /**
     * true shows "In Recovery" in the orange label; false sets the text to an empty string instead
     * of hiding the label.
     */
    public void setInRecovery(boolean inRecovery) {
        String recoveryText = "";
        if (inRecovery) {
            recoveryText = "In Recovery";
        }
        recoveryLabel.setText(recoveryText);
    }

    /**
     * Only shows the in-play widgets, again after hideInPlay. hideInPlay hides the text, icon and
     * bet-delay label but leaves the stopwatch as it is.
     */
    public void setInPlay() {
        inPlayTextString = "IN PLAY";
        inPlayTextLabel.setText(inPlayTextString);
        inPlayTextLabel.setVisible(true);
        inPlayDelayLabel.setVisible(true);
        inPlayIconLabel.setVisible(true);
        inPlayMarketIconLabel.setVisible(true);
        stopWatch.setVisible(true);
    }

    /**
     * Colors the status label and returns whether trading is allowed. "OPEN" gets the in-play
     * color and "SUSPENDED" the warning color, and both return true. "INACTIVE" and "CLOSED" turn
     * gray and return false, while any other text is gray yet still returns true. The comparisons
     * are case sensitive, and status must be non-null because equals is called on it.
     */
    public boolean setMarketStatus(String status) {
        boolean canTrade = true;
        if (status.equals("OPEN")) {
            marketStatusLabel.setForeground(Utils.cInPlay);
        } else if (status.equals("SUSPENDED")) {
            marketStatusLabel.setForeground(Utils.cWarning);
        } else if (status.equals("INACTIVE") || status.equals("CLOSED")) {
            marketStatusLabel.setForeground(java.awt.Color.gray);
            canTrade = false;
        } else {
            marketStatusLabel.setForeground(java.awt.Color.gray);
        }
        marketStatusLabel.setText(status);
        return canTrade;
    }

    /**
     * Records the time since the previous call and shows an average of the stored intervals. The
     * list is trimmed to 11 entries and the sum skips index 0, so once the list is full the
     * average covers the newest 10 intervals. For example, entries 900, 200 and 300 ms sum only
     * 200 and 300, giving 500 / 2 = 250 and the text "Av Delay: 250". With a single entry nothing
     * is divided and the label keeps its old text.
     */
    public void calcAvDelay() {
        avDelay = 0;
        tempTime = System.currentTimeMillis();
        delay = tempTime - oldTime;
        oldTime = tempTime;
        delayList.add(delay);
        if (delayList.size() > 11) {
            delayList.removeFirst();
        }
        for (int i = 1; i < delayList.size(); i++) {
            avDelay += delayList.get(i);
        }
        if (delayList.size() > 1) {
            avDelay = avDelay / (delayList.size() - 1);
            delayLabel.setText("Av Delay: " + avDelay);
        }
    }

    /**
     * Formats the current time with Utils._hmsS and drops the last two characters before showing
     * it as the refresh time. The formatted text must be at least two characters long, or
     * substring throws.
     */
    public void setTime() {
        bfTime = System.currentTimeMillis();
        String text = Utils._hmsS.format(bfTime);
        refreshTimeLabel.setText(text.substring(0, text.length() - 2));
    }

    /**
     * A count of 1 or less clears the label; 3 shows "(3)".
     */
    public void setInPlayCount(int inPlayCount) {
        String inPlayCountString = "";
        if (inPlayCount > 1) {
            inPlayCountString = "(" + inPlayCount + ")";
        }
        inPlayCountLabel.setText(inPlayCountString);
    }

    /**
     * The unit becomes plural above one: 1 gives "Bet Delay: 1 sec" and 5 gives "Bet Delay: 5
     * secs". Zero or a negative value empties the label.
     */
    public void setInPlayDelay(long delay) {
        String units = " sec";
        if (delay > 1) {
            units = " secs";
        }
        if (delay > 0) {
            inPlayDelayLabel.setText("Bet Delay: " + delay + units);
        } else {
            inPlayDelayLabel.setText("");
        }
    }

    /**
     * Passes delay with the flags true and false to Utils.getCountDown, which decides the
     * formatting, and shows the result unchanged.
     */
    public void setStopWatch(long delay) {
        stopWatch.setText(Utils.getCountDown(delay, true, false));
   }

    public void hideInPlay() {
       inPlayTextLabel.setVisible(false);
       inPlayIconLabel.setVisible(false);
       inPlayDelayLabel.setVisible(false);
   }

    public void setMarketName(String marketName) {
        raceNameLabel.setText(marketName);
    }

    /**
     * Shows the count with a fixed singular suffix, so 8 gives "8 Run".
     */
    public void setRunners(long runs) {
        String text = "" + runs  + " Run";
        runnersLabel.setText(text);
    }

    /**
     * Sets the place text only once: it applies only while the label is still empty and places is
     * positive. So 2 gives "2 place", and later calls leave that text unchanged.
     */
    public void setPlaces(long places) {
        if (places > 0 && winnersLabel.getText().equals("")) {
            String text =  "" + places + " place";
            winnersLabel.setText(text);
        }
    }

    public void setOverride(String s) {
        overRideLabel.setText(s);
    }

    /**
     * Recolors to the warning color on every call before setting the text, so passing an empty
     * string clears the label.
     */
    public void setLinkPhased(String s) {
        linkPhaseLabel.setForeground(Utils.cWarning);
        linkPhaseLabel.setText(s);
    }

    /**
     * A delay of zero or more shows "Stop Lays in: ", then the Utils.getCountDown text, then "
     * secs"; a negative delay clears the label.
     */
    public void setCancelLayCountdown(long delay) {
        String text = "";
        if (delay >= 0) {
            text = "Stop Lays in: " + Utils.getCountDown(delay, true, false) + " secs";
        }
        timeLabel.setText(text);
    }

    /**
     * Uses the enum constant's declared name as is, inside "Showing ... Market".
     */
    public void setMarketMode(Utils.MarketModeEnum marketModeEnum) {
        marketModeLabel.setText("Showing " + marketModeEnum.name() + " Market");
    }

    /**
     * Reads a "~"-separated ratings string in which field 4 is the mode and field 9 the going.
     * With fewer than 5 fields the mode label is cleared and colored blue. "SUPER" and "EXTREME"
     * get their own colors, and any other mode stays blue. For example, "a~b~c~d~SUPER" shows
     * "SUPER" in the FGBOT color but leaves the going labels untouched, because they are written
     * only when there are at least 10 fields. A null argument throws from split.
     */
    public void setFGMode(String fgRatings) {
        Color c = Color.blue;
        boolean isExtreme = false;
        String mode = "";
        String[] split = fgRatings.split("~");
        if (split != null && split.length > 4) {
            mode = split[4];
            if (mode.equals("SUPER")) {
                c = Utils.cFGBOT;
            }
            else if (mode.equals("EXTREME")) {
                c = Utils.cWarning;
            }
        }
        fgModeLabel.setForeground(c);
        fgModeLabel.setText(mode);

        // load the going info into status
        if (split != null && split.length > 9) {
            goingLabel.setText(split[9]);
            goingNoteLabel.setText(" (as imported with FG ratings)");
        }
    }

    /**
     * The caller supplies both the text and its color, so the label keeps whatever color was last
     * passed.
     */
    public void setMaxLiabilityText(String maxLiability, Color c) {
        maxLiabilityLabel.setForeground(c);
        maxLiabilityLabel.setText(maxLiability);
    }

    public void setSessionPl(String sessionPl) {
        sessionPlLabel.setText(sessionPl);
    }

    public void setDayPl(String dayPl) {
        dayPlLabel.setText(dayPl);
    }
}
