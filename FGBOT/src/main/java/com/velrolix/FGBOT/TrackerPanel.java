/*
 * Builds a vertical stack of per-race detail panels from a list of race objects and then polls
 * those panels on a background thread. A race is kept only if it matches rows in the shared
 * tilde-separated CSV list from Tracker and passes the user's filters. The constructor reads
 * defaults, lays out the panel and calls startTracker, which fills the header, adds the race
 * panels and starts UpdateTracker. The close listener, updater and the poll thread share
 * detailHash, raceIdList and removeList. Ids queued in removeList are dropped from raceIdList on
 * the next loop pass, and the thread ends when no ids remain or a stop clears keepRunning.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.RaceObject;
import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("unchecked")
public class TrackerPanel extends JPanel {

    private CustomGridPanel gridPanel;
    private SportHeaderPanel sportHeaderPanel;
    private UpdateTracker updateTracker;
    private Utils.MarketModeEnum marketModeEnum = null;

    private JPanel bgPanel;
    private TrackerPanel trackerPanel;
    private LinkedList<RaceObject> raceObjectList;

    private String marketId;
    /**
     * Maps market id to its race panel. The close listener removes single entries, and
     * closeDetailsPanels clears all of them.
     */
    private Hashtable<String, DetailsPanel> detailHash = new Hashtable<String, DetailsPanel>();
    private boolean eventLevel;
    private boolean stakePlan = false;

    /**
     * A negative value means there is no limit on how many race panels addEvents adds.
     */
    private int maxRaces = -1;
    /**
     * Earliest start time allowed for the next added race. It is moved to the last added race's
     * start plus minGapMillis.
     */
    private long currentRaceTime = 0;
    private long minGapMillis = 0;
    private double commissionRate = 0;
    private String currency;

    /**
     * Volatile because the Swing side and the poll thread both write it, and the thread's loop
     * reads it on every pass.
     */
    private volatile boolean keepRunning = false;
    /**
     * Ids waiting to be dropped from polling. Its copy-on-write iterator works on a snapshot, so
     * the thread can remove entries while iterating and the close listener can add at the same
     * time.
     */
    private CopyOnWriteArrayList<String> removeList = new CopyOnWriteArrayList<String>();
    /**
     * Ids of the added races, in the order they were added and are polled.
     */
    private LinkedList<String> raceIdList = new LinkedList<String>();

    private LinkedList<String> betList;
    private LinkedList<String> modeList;

    TrackerPanel(LinkedList<RaceObject> raceObjectList, CustomGridPanel gridPanel, SportHeaderPanel sportHeaderPanel, boolean eventLevel, Utils.MarketModeEnum marketModeEnum) {

        this.raceObjectList = raceObjectList;
        this.gridPanel = gridPanel;
        this.sportHeaderPanel = sportHeaderPanel;

        this.sportHeaderPanel.setShowFunds(DefaultsPanel.isShowFunds());

        this.sportHeaderPanel.sessionLabel.setForeground(Utils.cWarning);

        this.sportHeaderPanel.setStopProfit(DefaultsPanel.getFluidStopProfit(), DefaultsPanel.getFSPReduction());

        this.maxRaces = DefaultsPanel.getMaxRaces();
        this.eventLevel = eventLevel;
        this.marketModeEnum = marketModeEnum;
        this.minGapMillis = DefaultsPanel.getMinGapMillis();

        this.currency = AccountDetails.getCurrencyString();

        // makePanel must run before startTracker, because addEvents adds the race panels to
        // bgPanel.
        makePanel();
        startTracker();
    }

    public void startTracker() {

        setModes();
        sportHeaderPanel.setProfile(DefaultsPanel.getProfileText());
        addEvents();
        setBank();

        DefaultsPanel.resetUnsettledMarkets();

        // Set before the thread is created, because UpdateTracker's loop exits at once if it sees
        // false.
        keepRunning = true;

        updateTracker = new UpdateTracker();
    }

    /**
     * Lists the enabled modes among the first three FGEnum values. For example, if modes 0 and 2
     * are on, the label gets the names of values()[0] and values()[2], each followed by a space.
     */
    private void setModes() {
        String sMode = " FG Modes: ";
        for (int i = 0; i < 3; i++) {
            if (DefaultsPanel.isFGMode(i)) {
                sMode += Globals.FGEnum.values()[i] + " ";
            }
        }
        sportHeaderPanel.setFGModes(sMode);
    }

    /**
     * bgPanel is not attached here; addEvents adds it to the centre at the end.
     */
    private void makePanel() {

        setOpaque(false);
        this.setLayout(new BorderLayout());

        bgPanel = new JPanel();
        bgPanel.setOpaque(false);
        bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.Y_AXIS));

    }

    /**
     * Looks only at the first CSV row and reports true unless its field 11 is "X". A row with 12
     * or fewer fields leaves the field empty, so it also gives true.
     */
    private boolean checkForSteamers() {
        boolean bought = false;

        if (Tracker.getCSVList().size() > 0) {

            String line = Tracker.getCSVList().get(0);
            String lastRaceFound = "";
            Object lastRaceTime = null;

            String[] tokens = line.split("~");

            if (tokens != null) {
                if (tokens.length > 12) {
                    lastRaceFound = tokens[11];
                }
            }

            if (!lastRaceFound.equals("X")) {
                bought = true;
            }
        }

        return bought;
    }

    /**
     * For each race, gathers its matching CSV rows into modeList, filters them by handicap and
     * race code, and tags each as BET or NOBET into betList. It then adds a DetailsPanel if the
     * timing, count and gap checks pass.
     */
    private void addEvents() {

        int nRaces = 0;
        long delayMillis = 1000;

        for (RaceObject ro : raceObjectList) {

            String raceName = ro.getFGBotDisplayName();

            // For example, "14:30 Royal Ascot" becomes "14:30 Ascot", so CSV rows naming plain
            // Ascot still match by substring below.
            if (raceName.indexOf("Royal Ascot") > -1) {
                String[] tokens = raceName.split(" ");

                raceName = tokens[0] + " " + "Ascot";
            }

            // New lists for every race, because each betList is handed to that race's
            // DetailsPanel.
            modeList = new LinkedList<String>();
            betList = new LinkedList<String>();

            for (String s : Tracker.getCSVList()) {

                String resForMode = "";

                String[] tokens = s.split("~");

                // A row belongs to this race when its first field appears anywhere in the display
                // name. Rows with 12 or fewer fields are skipped, because fields up to index 12
                // are read.
                if (tokens.length > 12 && raceName.indexOf(tokens[0]) > -1) {

                    // Rebuilt record layout: row fields 1, 2, 3 and 5, then 4 and 6 to 12. So
                    // record index 2 is row field 3, index 7 is row field 8, and index 8 is row
                    // field 9.
                    resForMode = tokens[1] + "~" + tokens[2] + "~" + tokens[3] + "~" + tokens[5];

                    for (int i = 0; i < 3; i++) {
                        // Enum valueOf throws IllegalArgumentException if row field 4 is not an
                        // FGEnum name, which aborts the whole addEvents run.
                        if (DefaultsPanel.isFGMode(i) && (Globals.FGEnum.valueOf(tokens[4]) == Globals.FGEnum.values()[i]) && !modeList.contains(resForMode)) {

                            resForMode += "~" + tokens[4];
                            resForMode += "~" + tokens[6];
                            resForMode += "~" + tokens[7];
                            resForMode += "~" + tokens[8];
                            resForMode += "~" + tokens[9];
                            resForMode += "~" + tokens[10];
                            resForMode += "~" + tokens[11];
                            resForMode += "~" + tokens[12];

                            modeList.add(resForMode);
                        }
                    }
                }
            }

            if (modeList.size() > 0) {
                // Each filter can empty the list; the size checks then skip the later steps.
                modeList = checkForHandicap(modeList);
            }

            if (modeList.size() > 0) {
                modeList = checkForRaceCode(modeList);
            }

            if (modeList.size() > 0) {
                for (String s : modeList) {
                    String betMode = "NOBET";
                    String[] tokens = s.split("~");
                    // Record index 2 (row field 3) is compared with three enum values, each
                    // guarded by its own option flag. Any enabled match marks the record BET,
                    // otherwise NOBET. An identical tagged record is not added twice.
                    if (DefaultsPanel.isSteveEnum(0) && Globals.SteveEnum.valueOf(tokens[2]) == Globals.SteveEnum.WIN) {
                        betMode = "BET";
                    }
                    if (DefaultsPanel.isSteveEnum(1) && Globals.SteveEnum.valueOf(tokens[2]) == Globals.SteveEnum.DUTCH) {
                        betMode = "BET";
                    }
                    if (DefaultsPanel.isSteveEnum(2) && Globals.SteveEnum.valueOf(tokens[2]) == Globals.SteveEnum.NOBET) {
                        betMode = "BET";
                    }

                    String betString = s + "~" + betMode;
                    if (!betList.contains(betString)) {
                        betList.add(betString);
                    }
                }
            }

            if (betList.size() > 0) {
                // Worked example: with a 5-minute earliest offset and a race at 14:00:00, the race
                // is added only while Betfair time is before 13:54:50.
                if ((Tracker.getBetfairTime() + 10000) < ro.getStartTimeMillis() - sportHeaderPanel.getEarliestTimeMillis(DefaultsPanel.isBack(), DefaultsPanel.isLay())) {
                    if (maxRaces < 0 || (maxRaces > -1 && nRaces < maxRaces)) {
                        // With minGapMillis of 10 minutes, after a 14:00 race a 14:05 race is
                        // skipped and a 14:10 race is accepted.
                        if (ro.getStartTimeMillis() >= currentRaceTime) {

                            DetailsPanel dp = new DetailsPanel(ro, gridPanel, sportHeaderPanel, eventLevel, betList, marketModeEnum, delayMillis);
                            // closeButtonListener finds the panel by the button's action command,
                            // looked up in detailHash by market id.
                            dp.headerPanel.iconUtilities.closeButton.addActionListener(closeButtonListener);
                            bgPanel.add(dp);

                            detailHash.put(dp.getMarketId(), dp);
                            raceIdList.add(dp.getMarketId());

                            // Staggers the panels' start delays: the first gets 1000 ms, the
                            // second 2000 ms, and so on.
                            delayMillis += 1000;

                            currentRaceTime = ro.getStartTimeMillis() + minGapMillis;

                            // Only the first added race sets the commission rate and the header's
                            // race date.
                            if (raceIdList.size() < 2) {
                                commissionRate = Utils.calcCommission(ro.isDiscountAllowed(), ro.getMarketBaseRate(), AccountDetails.getDiscountRate());
                                sportHeaderPanel.setRaceDate(ro.getDisplayDateString());
                            }
                            nRaces++;
                        }
                    }
                }
            }
        }

        // Shown when no race passed every check, so the header explains the empty stack.
        if (nRaces < 1) {

            String sTxt = "<html><table ><tr><td nowrap align = 'center'>No Races match your Criteria.</td></tr>";
            sTxt += "<tr><td nowrap align = 'center'>NOTE: The Bot must be closed down and restarted to load the latest races.</td></tr></table></html>";

            sportHeaderPanel.setNoMatches(sTxt);
        }

        this.add(bgPanel, BorderLayout.CENTER);

    }//end addEvents

    /**
     * Worked example: reset multiple 3 and target 10 give a reset target of 30. A dutch loss of
     * -25 makes the current target 35, which is over 30, so the target is reset. This happens only
     * when the percent-based reset is 0.
     */
    private boolean checkForReset() {
        boolean reset = false;
        if (DefaultsPanel.isDutch()) {

            double resetTarget = DefaultsPanel.getResetMultiple() * DefaultsPanel.getEqualDutchTarget();

            if (resetTarget > 0) {

                double currentTarget = DefaultsPanel.getEqualDutchTarget() + Math.abs(DefaultsPanel.getDutchLoss());

                if (DefaultsPanel.getResetMultiplePercent() == 0 && currentTarget > resetTarget) {

                    sportHeaderPanel.resetTarget();
                    reset = true;
                }
            }

        }
        return reset;
    }

    /**
     * Chooses one header display: back bank, equal-dutch target with loss sequence, or current lay
     * loss. The reset buttons are shown as the defaults allow.
     */
    private void setBank() {
        if (!DefaultsPanel.isLay()) {
            if (DefaultsPanel.getBankPercent() > 0 && !DefaultsPanel.isEqualDutch() && !DefaultsPanel.isLay()) {

                String backBank = "Back Bank: " + currency + Utils.twoPlaces.format(DefaultsPanel.getBank());
                sportHeaderPanel.setBank(backBank);

            } else if (DefaultsPanel.isEqualDutch()) {

                boolean updateDutchDisplay = true;

                double eqlDutchTgt = DefaultsPanel.getEqualDutchTarget();

                int lossCount = DefaultsPanel.getDutchLoserCount();

                if (DefaultsPanel.isDutchRecoverTarget()) {

                    // A reset returns true, so the header is not overwritten here with the
                    // pre-reset target.
                    updateDutchDisplay = !checkForReset();

                    eqlDutchTgt += Math.abs(DefaultsPanel.getDutchLoss());
                }

                String sDutchBank = "EqlDutch Tgt: " + currency + Utils.twoPlaces.format(Utils.roundDouble(eqlDutchTgt));

                // Loss sequences up to 3 stay plain, 4 to 5 are shown orange, and 6 or more red.
                if (lossCount > 3) {
                    if (lossCount < 6) {
                        sDutchBank += "<font color = '#ff6600'>";
                    } else {
                        sDutchBank += "<font color = '#cc0000'>";
                    }
                }

                sDutchBank += " (loss seq: " + lossCount + ") ";

                if (lossCount > 3) {
                    sDutchBank += "</font>";
                }

                if (updateDutchDisplay) {
                    sportHeaderPanel.setBank(sDutchBank);
                }

                if (DefaultsPanel.showResetButton()) {
                    sportHeaderPanel.showResetButton();
                }

            } else if (DefaultsPanel.showBackResetButton()) {

                sportHeaderPanel.showResetBackButton();
            }

        } else if (DefaultsPanel.showResetLayLossButton()) {

            String sText = "Current Lay Loss: " + currency + Utils.twoPlaces.format(DefaultsPanel.getLayLoss());

            sportHeaderPanel.setBank(sText);
            sportHeaderPanel.showResetLayLossButton();
        }
    }

    /**
     * Keeps records whose index 7 (row field 8) is TRUE when handicaps are enabled, or FALSE when
     * non-handicaps are. With both options on, both kinds stay; with neither on, the result is
     * empty.
     */
    private LinkedList<String> checkForHandicap(LinkedList<String> list) {
        LinkedList<String> newList = new LinkedList<String>();

        String type = "";

        for (String s : list) {
            String[] tokens = s.split("~");
            if (tokens != null && tokens.length > 9) {
                type = tokens[7];
            }

            if (DefaultsPanel.isHandicaps() && type.equals("TRUE")) {
                newList.add(s);
            }

            if (DefaultsPanel.isNonHandicaps() && type.equals("FALSE")) {
                newList.add(s);
            }
        }

        return newList;
    }

    /**
     * Keeps records whose index 8 (row field 9) is FLAT, AW or JUMPS, each only if the matching
     * race-code option is on.
     */
    private LinkedList<String> checkForRaceCode(LinkedList<String> list) {
        LinkedList<String> newList = new LinkedList<String>();

        String code = "";

        for (String s : list) {
            String[] tokens = s.split("~");
            if (tokens != null && tokens.length > 9) {
                code = tokens[8];
            }

            if (DefaultsPanel.isTurf() && code.equals("FLAT")) {
                newList.add(s);
            }

            if (DefaultsPanel.isAW() && code.equals("AW")) {
                newList.add(s);
            }

            if (DefaultsPanel.isJumps() && code.equals("JUMPS")) {
                newList.add(s);
            }
        }

        return newList;
    }

    /**
     * Only panels not yet activated are stopped; activated ones are left running.
     */
    private void stopAtProfitLoss(String sText) {

        for (String id : raceIdList) {

            DetailsPanel panel = detailHash.get(id);

            if (panel != null && !panel.isActivated()) {
                panel.stopRunning(sText);
            }
        }

        keepRunning = false;
    }

    /**
     * Stops every panel, empties detailHash and detaches bgPanel. raceIdList is left as it is, so
     * updater finds no panels for those ids.
     */
    public void closeDetailsPanels(String sText) {

        for (DetailsPanel panel : detailHash.values()) {

            panel.stopRunning(sText);

            panel = null;
        }

        detailHash.clear();

        this.removeAll();
    }//end closeDetailsPanels

    public void stopRunning(String sReason) {

        String sText = "Status Report: Stopped: " + sReason;
        closeDetailsPanels(sText);
        keepRunning = false;

        sportHeaderPanel.sessionLabel.setForeground(Utils.cWarning);
        sportHeaderPanel.setSessionLabel(sText);
    }

    /**
     * The listener's fields keep only the values from the most recent click.
     */
    ActionListener closeButtonListener = new ActionListener() {

        DetailsPanel dp = null;
        JButton bt;
        String marketId = "";

        public void actionPerformed(ActionEvent e) {

            bt = (JButton) e.getSource();

            marketId = bt.getActionCommand();

            dp = detailHash.get(marketId);

            if (dp != null) {

                // The entry is removed before queueing, so updater ignores this id and the
                // thread's cleanUp step finds no panel for it.
                detailHash.remove(marketId);

                if (!removeList.contains(marketId)) {
                    removeList.add(marketId);
                }

                // Any exception from hiding the panel is ignored, so stopRunning still runs.
                try {
                    dp.setVisible(false);
                } catch (Exception ex) {
                }

                dp.stopRunning("Cancelled");
            }
        }
    };

    /**
     * Polls one race. It refreshes the panel's time and ends all tracking if the panel hit a stop.
     * Otherwise it queues the id for removal once the panel is finished.
     */
    private void updater(String id) {

        DetailsPanel dp = detailHash.get(id);

        if (dp != null) {

            if (dp.checkBfTime(Tracker.getBetfairTime())) {
                dp.setBfTime(raceIdList.size());
            }

            // A stop in any one race stops every race not yet activated and ends the poll loop.
            if (dp.isStoppedAtLoss() || dp.isStoppedAtProfit() || dp.getStoppedCount() > 0) {

                String reason = " ";
                String sText = "";

                Color c = Color.blue;

                if (dp.isStoppedAtLoss()) {
                    sText = reason + "Session P/L > StopLoss.";
                    c = Utils.cWarning;

                    DefaultsPanel.setStoppedAtLoss();

                } else if (dp.isStoppedAtProfit()) {
                    sText = reason + "Day P/L > StopProfit.";
                } else {
                    sText = "Last Race was Winner";
                    // A stopped count of 1 gives "Last Race was Winner"; a count of 3 gives
                    // "Winner at 3 from End of Card."
                    if (dp.getStoppedCount() > 1) {
                        sText = "Winner at " + dp.getStoppedCount() + " from End of Card.";
                    }
                }

                sportHeaderPanel.sessionLabel.setForeground(c);
                sportHeaderPanel.setSessionLabel("Stopped " + sText);

                stopAtProfitLoss(sText);
                keepRunning = false;

                return;
            }

            // A race with matched bets is dropped only once its market is settled. A race without
            // matched bets is dropped once it has a stop time.
            if (dp.isHasMatchedBets()) {
                if (dp.isMarketSettled() && !removeList.contains(id)) {
                    removeList.add(id);
                }
            } else if (dp.getStoppedTime() > 0) {
                if (!removeList.contains(id)) {
                    removeList.add(id);
                }
            }
        }
    }

    /**
     * A daemon thread, so it does not keep the JVM alive, and it starts itself from its
     * constructor.
     */
    class UpdateTracker extends Thread {

        private long delay = 100, startTime;

        public UpdateTracker() {
            setDaemon(true);
            start();
        }

        public void run() {

            startTime = System.currentTimeMillis();

            // PLACE markets begin polling one second later than other markets.
            if (marketModeEnum == Utils.MarketModeEnum.PLACE) {
                startTime += 1000;
            }

            while (keepRunning) {

                if (System.currentTimeMillis() >= startTime) {
                    // Every id is polled, followed by a 100 ms sleep. With five races, one pass
                    // takes at least 500 ms. Interrupts are swallowed.
                    for (String marketId : raceIdList) {

                        updater(marketId);

                        try {
                            sleep(delay);
                        } catch (InterruptedException ie) {
                        }

                    }//end for
                }//end if

                // Queued ids leave both lists here, and any panel still in detailHash is cleaned
                // up.
                for (String marketId : removeList) {

                    raceIdList.remove(marketId);
                    removeList.remove(marketId);

                    DetailsPanel dp = detailHash.get(marketId);
                    if (dp != null) {
                        dp.cleanUp();
                    }
                }

                // The loop ends once no races remain to poll.
                if (raceIdList.size() < 1) {
                    keepRunning = false;
                }
            }//end while
        }//end run
    }//end thread

}//end class
