/*
 * Builds a race-tracking panel in one of two modes. The event-level mode shows a single race. The
 * sport-level mode starts on the race selection panel and replaces it with a tracker for every
 * race fetched for the current race code. Each constructor first runs setDefaults, which creates
 * the grid and header panels and loads them from DefaultsPanel, then makePanel, which wires the
 * listeners and lays out the header, the scrolling centre and the bottom bar. The sport-level
 * constructors then click Go programmatically, so goButtonListener runs once before construction
 * returns, and the new TrackerPanel shares the grid and header panels.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.RaceObject;
import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class SportLevelPanel extends JPanel {
    public TrackerPanel trackerPanel;
    public SportHeaderPanel sportHeaderPanel;
    private JTabbedPane triggerPanel = new JTabbedPane();
    private JPanel bottomPanel = new JPanel(new BorderLayout());
    private JPanel buttonPanel = new JPanel();
    private Utils.MarketModeEnum marketModeEnum = null;
    /**
     * Starts true, so only the RaceObject constructor keeps event-level mode; the other two
     * constructors clear it before setDefaults reads it.
     */
    private boolean eventLevel = true;
    private String currency;
    /**
     * Race code passed to the events fetcher when Go is clicked; no shown code changes it from
     * "ALL".
     */
    private String raceCode = "ALL";
    private CustomGridPanel gridPanel;
    private JScrollPane eventScroller = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private String marketId;
    private JButton goButton = new JButton("<html><p><br>Go<br>&nbsp;</p></html>");

    /**
     * showGrid is the state flipped by showListener and drives triggerPanel visibility;
     * showTriggers only sets the header button's initial state in makePanel.
     */
    private boolean showGrid = true,   showTriggers = false;
    private Utils.BetTypeEnum betTypeEnum = null;
    /**
     * Holds the single race in event-level mode; in sport-level mode goButtonListener replaces it
     * with the fetched list.
     */
    private LinkedList<RaceObject> raceObjectList = new LinkedList<>();

    SportLevelPanel(){
        // Cleared before setDefaults so that SportHeaderPanel is built in its sport-level form.
        eventLevel = false;
        currency = AccountDetails.getCurrencyString();
        setDefaults();
        makePanel();
        // doClick runs goButtonListener synchronously on this thread, so either the tracker for
        // all races is built or the no-races warning is shown before the constructor returns.
        goButton.doClick();
    }

    SportLevelPanel(Utils.MarketModeEnum mode){
        eventLevel = false;
        // Set before setDefaults so the PLACE branch there can see it; the no-arg constructor
        // leaves it null and always takes the other branch.
        marketModeEnum = mode;
        currency = AccountDetails.getCurrencyString();
        setDefaults();
        makePanel();
        goButton.doClick();
    }

    SportLevelPanel(RaceObject raceObject) {
        raceObjectList.add(raceObject);
        currency = AccountDetails.getCurrencyString();
        setDefaults();
        // setDefaults must run first because it creates gridPanel and sportHeaderPanel, which
        // would otherwise be passed as null; the tracker must also exist before makePanel, which
        // puts it straight into the scroller in event-level mode. marketModeEnum is still null
        // here.
        trackerPanel = new TrackerPanel(raceObjectList, gridPanel, sportHeaderPanel, eventLevel, marketModeEnum);
        makePanel();
    }

    private void makePanel(){
        setBackground(Utils.bgColor);
        setLayout(new BorderLayout());
        Utils.setMac(this.goButton);
        // The header's show-triggers button toggles triggerPanel through showListener.
        sportHeaderPanel.showTriggersPanel.openButton.addActionListener(showListener);
        sportHeaderPanel.showTriggersPanel.setButton(showTriggers);
        sportHeaderPanel.lockDefaults();
        bottomPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        goButton.addActionListener(goButtonListener);
        buttonPanel.add(goButton);
        // Sport-level panels get the Go button at the east of the bottom bar; event-level panels
        // put the grid settings panel there instead and never show Go.
        if(!eventLevel) {
            setTriggerPanel();

            bottomPanel.add(buttonPanel, BorderLayout.EAST);
        } else {
            bottomPanel.add(gridPanel, BorderLayout.CENTER);
        }
        add(sportHeaderPanel,BorderLayout.PAGE_START);
        add(eventScroller,BorderLayout.CENTER);
        eventScroller.setBorder(new EmptyBorder(1,1,1,1));
        eventScroller.getViewport().setBackground(Utils.bgColor);
        if(eventLevel){
            eventScroller.setViewportView(trackerPanel);
        } else {
            // Until Go succeeds, the centre shows the shared race selection panel;
            // goButtonListener later replaces the viewport with the tracker.
            eventScroller.setViewportView(Tracker.selectRacesPanel);
            sportHeaderPanel.hideItems();
        }
        add(bottomPanel,BorderLayout.PAGE_END);
    }

    private void setTriggerPanel(){
        triggerPanel.setBackground(Utils.bgColor);

        Utils.setMac(triggerPanel);

    }

    /**
     * Creates fresh grid and header panels and copies each default from DefaultsPanel into them,
     * so every SportLevelPanel gets its own pair initialised from the current defaults.
     */
    private void setDefaults(){

        sportHeaderPanel = new SportHeaderPanel(eventLevel);
        gridPanel = new CustomGridPanel();

        gridPanel.setMinRunners(DefaultsPanel.getMinRunners());
        gridPanel.setMaxRunners(DefaultsPanel.getMaxRunners());
        gridPanel.setBackStake(DefaultsPanel.getBackStake());
        gridPanel.setBackStakeMode(DefaultsPanel.getBackStakeMode());
        gridPanel.setBackTicks(DefaultsPanel.getBackTicks());
        gridPanel.setBackPriceMode(DefaultsPanel.getBackPriceMode());
        gridPanel.setPlaceTrigger(DefaultsPanel.getPlaceTrigger());
        gridPanel.setUseTargetPrice(DefaultsPanel.isUseTargetPrice());
        gridPanel.setBackMinPrice(DefaultsPanel.getBackMinPrice());
        gridPanel.setBackMaxPrice(DefaultsPanel.getBackMaxPrice());
        gridPanel.setBackMinStars(DefaultsPanel.getBackMinStars());
        gridPanel.setBackRecover(DefaultsPanel.isBackRecover());
        gridPanel.setInsuranceCount(DefaultsPanel.getInsuranceCount());
        gridPanel.setIntelliSure(DefaultsPanel.isIntelliSure());
        gridPanel.setDutchMinPrice(DefaultsPanel.getDutchMinPrice());
        gridPanel.setLayStake(DefaultsPanel.getLayStake());
        gridPanel.setLayStakeMode(DefaultsPanel.getLayStakeMode());
        gridPanel.setLayTicks(DefaultsPanel.getLayTicks());
        gridPanel.setLayPriceMode(DefaultsPanel.getLayPriceMode());
        gridPanel.setLayRatedRunners(DefaultsPanel.isLayRatedRunners());
        gridPanel.setLowestOfX(DefaultsPanel.getLowestOfX());
        gridPanel.setStakePlanTrigger(DefaultsPanel.getStakePlanTrigger());
        gridPanel.setStakePlanCap(DefaultsPanel.getStakePlanCap());
        gridPanel.setSuperValue(DefaultsPanel.isSuperValue());
        gridPanel.setSuperValueStake(DefaultsPanel.getSuperValueStake());
        gridPanel.setSuperValueMinPrice(DefaultsPanel.getSuperValueMinPrice());
        gridPanel.setSuperValueMaxPrice(DefaultsPanel.getSuperValueMaxPrice());
        gridPanel.setBackGreenMode(DefaultsPanel.getBackGreenMode());
        gridPanel.setBackGreenTicks(DefaultsPanel.getBackGreenTicks());
        gridPanel.setBackRedMode(DefaultsPanel.getBackRedMode());
        gridPanel.setBackRedTicks(DefaultsPanel.getBackRedTicks());
        gridPanel.setLayGreenMode(DefaultsPanel.getLayGreenMode());
        gridPanel.setLayGreenTicks(DefaultsPanel.getLayGreenTicks());
        gridPanel.setLayRedMode(DefaultsPanel.getLayRedMode());
        gridPanel.setLayRedTicks(DefaultsPanel.getLayRedTicks());

        sportHeaderPanel.setTestMode(DefaultsPanel.isTestMode());
        sportHeaderPanel.setShowFunds(DefaultsPanel.isShowFunds());
        sportHeaderPanel.setBackTime(DefaultsPanel.getBackTime());
        sportHeaderPanel.setLayTime(DefaultsPanel.getLayTime());
        sportHeaderPanel.setStopSecs(DefaultsPanel.getStopSecs());
        sportHeaderPanel.setRefreshRate(DefaultsPanel.getRefreshRate());
        sportHeaderPanel.setAlarm(DefaultsPanel.isAlarm());
        sportHeaderPanel.setInPlayOnly(DefaultsPanel.isInPlayOnly());

        // Only a panel built with MarketModeEnum.PLACE shows the place-trigger label; every other
        // panel, including those whose mode is null, takes the lay branch.
        if(marketModeEnum == Utils.MarketModeEnum.PLACE) {
            sportHeaderPanel.setPlaceTriggerLabel(DefaultsPanel.getPlaceTrigger(), Tracker.isPlaceOnly());
        } else {
            if(DefaultsPanel.isLay()){
                sportHeaderPanel.setLayTime(DefaultsPanel.getLayTime());
            }
        }
    }

    /**
     * Does nothing when no tracker exists, as after a Go click that found no races; otherwise the
     * message is prefixed, e.g. "X" becomes "Status Report: Stopped: X".
     */
    public void stopThisPanel(String message){
        String msg = "Status Report: Stopped: " + message;
        if(trackerPanel != null) trackerPanel.stopRunning(msg);
    }

    ActionListener goButtonListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // An empty result shows a warning and returns with the Go button still active and its
            // listener attached, so the user can click again.
            raceObjectList = Tracker.allEventsFetcher.getRaceCodeRaces(raceCode);
            if(raceObjectList.size() < 1){
                JOptionPane.showMessageDialog(null, "No Races found.",
                        "Please shut down the application and Log-In again.", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Both panels are locked and then handed to the new TrackerPanel, which shares them
            // with this panel.
            gridPanel.lock();
            sportHeaderPanel.lock();
            trackerPanel = new TrackerPanel(raceObjectList,gridPanel, sportHeaderPanel, eventLevel,
                    marketModeEnum);
            eventScroller.setViewportView(trackerPanel);
            goButton.setVisible(false);
            sportHeaderPanel.showTriggersPanel.setVisible(true);
            // Removing the listener and disabling the button make a successful Go run only once
            // per panel.
            goButton.removeActionListener(goButtonListener);
            goButton.setEnabled(false);
        }
    };

    ActionListener showListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Flips showGrid and applies the new value to both triggerPanel visibility and the
            // header button: true becomes false on the first click, then back to true on the next.
            if(showGrid) {
                showGrid = false;
                triggerPanel.setVisible(showGrid);
                sportHeaderPanel.showTriggersPanel.setButton(showGrid);
            } else {
                showGrid = true;
                triggerPanel.setVisible(showGrid);
                sportHeaderPanel.showTriggersPanel.setButton(showGrid);
            }
        }
    };

}
