/*
 * Tracks one race market in a Swing panel, from a countdown to activation through live price
 * polling, bet placement and settlement. The constructor picks the win or place market id and
 * loads the settings. checkBfTime runs the countdown, and setBfTime, once activated, runs
 * day-level stop checks and then starts an UpdateTracker thread. That thread builds the panels and
 * then calls updater in a loop: each new market book updates every CustomRunner, runs the omission
 * checks, computes dutch and insurance stakes, and submits or test-records bets. On close,
 * setMarketClosed builds result sets and an UpdateResults thread waits for settlement to post P/L
 * and records; stopRunning is the one place keepRunning is cleared.
 */
package com.velrolix.FGBOT;

import com.calrilia.betting.BetRoutines;
import com.calrilia.betting.DelayBets;
import com.calrilia.betting.Dutcher;
import com.calrilia.betting.JSONBet;
import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.BetSummary;
import com.calrilia.jsonshared.BetsPanel;
import com.calrilia.jsonshared.FavFinder;
import com.calrilia.jsonshared.JSONQuery;
import com.calrilia.jsonshared.MarketFetcherx;
import com.calrilia.jsonshared.MyMenuBar;
import com.calrilia.jsonshared.RaceObject;
import com.calrilia.jsonshared.RealResultSet;
import com.calrilia.jsonshared.ResultFetcher;
import com.calrilia.jsonshared.RunnerResultSet;
import com.calrilia.jsonshared.ScoresPanel;
import com.calrilia.jsonshared.StandardTimes;
import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DetailsPanel extends JPanel
{

	/**
	 * WIN or PLACE. PLACE switches marketId to the related place market, adds placesDelay to the
	 * start time, and sends updater down the place-back branch instead of the win back/lay/dutch
	 * branch.
	 */
	private Utils.MarketModeEnum marketModeEnum = Utils.MarketModeEnum.WIN;
	private RaceObject raceObject;
	private CustomGridPanel gridPanel;
	private SportHeaderPanel sportHeaderPanel;
	private UpdateTracker updateTracker;
	private BetsPanel betsPanel;
	private BetRoutines betRoutines;
	private RunnerResultSet runnerResultSet;
	private RealResultSet realResultSet;
	private DelayBets delayBets;
	private FavFinder favFinder;
	private ScoresPanel scoresPanel;
	private Dutcher dutcher;
	public HeaderPanel headerPanel;
	private RunnerUpdatePanel topTablePanel;
	private JPanel contentPanel = new JPanel();
	private JPanel rightPanel;
	private JPanel rightBgPanel = new JPanel(new BorderLayout());
	private JPanel tableBgPanel = new JPanel(new BorderLayout());
	private JPanel tablePanel = new JPanel();
	private JPanel nonRunnersPanel = new JPanel(new BorderLayout());
	private JPanel paramsPanel = new JPanel();
	private JPanel paramsBgPanel;
	private JPanel scoresContainer;
	private JLabel nonRunnersLabel = new JLabel();
	private JLabel sessionPLLabel;
	private JLabel dayPLLabel;
	private JLabel targetLabel = new JLabel();
	private JLabel combinedPriceLabel = new JLabel();
	private JLabel minCombinedPriceLabel = new JLabel();
	private JLabel minDutchPriceLabel = new JLabel();
	private JLabel plLabel = new JLabel("", SwingConstants.CENTER);
	private JLabel insuranceLabel = new JLabel("", SwingConstants.LEFT);
	private JLabel maxDutchesLabel = new JLabel("", SwingConstants.LEFT);
	
	private String marketName;
	private String eventTypeId;
	private String eventId;
	private String marketId;
	private String winMarketId;
	private String placeMarketId;
	private String nonRunnerString = "";
	private String currency;
	private String activationString = "";
	private String ls = System.lineSeparator();
	private String noBetsString = "";
	private String linearString;
	private String analysisString;
	private String targetReducedString = "";
	private int iterations = 0;
	private int inPlayFlag = 0;
	private int minRunners = 0;
	private int maxRunners = 0;
	private int nonRunnerCount = 0;
	private int matchedBetCount = 0;
	private int maxDutches = 0;
	/**
	 * Stays -1 unless the defaults give a positive count. A positive count enables reading
	 * intelliSure and lets getInsuranceBets run, and insurance runners are rated up to
	 * insuranceCount + 1.
	 */
	private int insuranceCount = -1;
	private long placeMarketPlaces = 0;
	/**
	 * Percent of the going-adjusted standard race time, counted from the in-play start, during
	 * which lays may still be placed. A value of zero or less leaves cancelLaysMillis at 0 and
	 * turns off the lay countdown and the lay cancel.
	 */
	private int cancelLaysPercent = -1;
	/**
	 * Stays -1 unless a stop-at-winner rule fires. It is then 1, or the races-from-end count plus
	 * one, and callers read it through getStoppedCount.
	 */
	private int stoppedCount = -1;
	private int stopAtWinner = 0;
	private int plusOneTrigger = -1;
	private int plusOneRunners = 8;
	private int reducedDutches = 0;
	private int dutchThreshold = -1;
	private int defaultDutches = 4;
	/**
	 * Epoch millis at which checkBfTime flips to activated. setStartTime derives it from the
	 * earliest back/lay lead, and overrideStartTime resets it to now plus delayMillis.
	 */
	private long startTrackerTime = -1;
	private long layTime = -1;
	private long backTime = -1;
	private long stoppedTime = -1;
	private long inPlayTime = 0;
	/**
	 * Time of the first qualifying suspended tick. setSuspendedKill measures its kill delay from
	 * here and clears isSuspendedKill when the market is no longer suspended.
	 */
	private long suspendedKillStart = 0;
	private long showBetsTime = 0;
	/**
	 * Refresh time of the last book that was unpacked. A newer refresh time is needed before a
	 * book is processed, and setNoPrices also measures outages from this value.
	 */
	private long lastUpdateMillis = 0;
	/**
	 * 600000 ms is ten minutes. After that long with no fresh book, setNoPrices stops the race.
	 */
	private long maxOutageMillis = 600000;
	private long cancelLaysMillis = 0;
	private long cancelLaysTime = 0;
	private long activation = 0;
	private long bfTime = 0;
	/**
	 * Milliseconds added to a place market's activation time, so a place panel activates just
	 * after the matching win panel.
	 */
	private long placesDelay = 300;
	private boolean startRunning = false;
	private boolean isBetting = false;
	private boolean testMode = true;
	private boolean inPlayMarket = true;
	private boolean isSuspendedKill = false;
	private boolean firstBetSubmitted = false;
	private boolean firstBetSent = false;
	private boolean hasMatchedBets = false;
	private boolean marketSettled = false;
	private boolean stoppedAtProfit = false;
	private boolean stoppedAtLoss = false;
	private boolean stoppedAtWinner = false;
	private boolean jumpsRace = false;
	private boolean eventLevel;
	private boolean winnerFound = false;
	private boolean useMarketFetcher = false;
	private boolean findFavs = true;
	private boolean inPlayOnly = false;
	private boolean equalDutch = false;
	private boolean dutchRecoverTarget = false;
	private boolean dutchLossRecover = true;
	private boolean bankSet = false;
	private boolean favExclude = false;
	private boolean dutchExclude = false;
	private boolean betRunnersSet = false;
	private boolean checkedForDutch = false;
	private boolean favsSet = false;
	private boolean applyMaxCombinedPrice = false;
	private boolean intelliSure = false;
	private boolean intelliSureSet = false;
	private boolean insuranceLabelSet = false;
	private boolean phasedMaxLiability = false;
	private boolean respectMinDutchPrice = false;
	private boolean dutchCountChecked = false;
	private boolean combinedChecked = false;
	private boolean virtualResult = false;
	private boolean virtualResultsEnabled = false;
	private boolean pauseProvisionalResults = false;
	private boolean layStakePlan = false;
	private boolean layLossSet = false;
	private boolean overrideMinDutchPrice = false;
	private boolean halfStake = false;
	private boolean inRange = false;
	private boolean backRecover = false;
	private boolean layRatedRunners = false;
	private boolean fluidStopProfit = false;
	private boolean BACK = false;
	private boolean LAY = false;
	private boolean DUTCH = false;
	private boolean backBetsCancelled = false;
	private boolean layBetsCancelled = false;
	private boolean sessionPLSet = false;
	private boolean virtual = false;
	private boolean dutchBoostEnabled = false;
	/**
	 * Volatile because the UpdateTracker and UpdateResults threads read it, while stopRunning and
	 * the public cleanUp can be reached from other callers.
	 */
	private volatile boolean keepRunning = false;
	/**
	 * Bet ids whose cancel buttons are already on betsPanel. Back and lay buttons share this list,
	 * so each bet id is shown once.
	 */
	private LinkedList<String> betDisplayIdList = new LinkedList<String>();
	private LinkedList<String> matchedBetDisplayIdList = new LinkedList<String>();
	private LinkedList<Long> runnerIdList = new LinkedList<Long>();
	private LinkedList<JSONBet> cancelBetList = new LinkedList<JSONBet>();
	/**
	 * Adjustment factors of removed non-runners. checkForAdjustment sums them, and a sum over 15
	 * promotes COLD entries.
	 */
	private LinkedList<Double> nonRunnerReductionList = new LinkedList<Double>();
	private LinkedList<String> steamerModeList;
	
	/**
	 * Keyed by selection id. setNonRunner removes non-runners from this map, from runnerIdList and
	 * from runnerNameHash, so later lookups for them return null.
	 */
	private Hashtable<Long, CustomRunner> runnerHash = new Hashtable<Long, CustomRunner>();
	/**
	 * Maps a runner's edited name to its selection id. It is how the "~"-separated bet-runner
	 * strings, whose first field is the name, are tied back to CustomRunner objects.
	 */
	private HashMap<String, Long> runnerNameHash;
	
	private JSONObject marketBook;
	private boolean inPlay;
	private Utils.MarketStatusEnum marketStatus;
	private long betDelay;
	private boolean complete;
	private long numberOfWinners;
	private long numberOfRunners;
	private long numberOfActiveRunners;
	private long delayMillis;
	private double commissionRate = 0;
	private double bank = 0.00d;
	private double totalMatched;
	private double totalAvailable;
	private double marketPL = 0;
	private double stopProfit;
	private double stopLoss;
	private double maxLayPrice;
	private double minBackPrice;
	private double maxBackPrice;
	private double minDutchPrice;
	private double defaultMinDutchPrice;
	private double layMaxCombinedPrice;
	private double maxCombinedPrice;
	private double defaultMinCombinedPrice;
	private double maxMultiple;
	private double resetMultiple;
	private double resetMultiplePercent;
	private double placeBackTrigger = -1;
	private double bankPercent = -1d;
	private double nonQualMultiple;
	private double nonQualSoloMultiple;
	private double maxLiability = 100.00d;
	private double defaultEqualDutchTarget = 0.00;
	private double equalDutchTarget = 0.00;
	private double virtualPL = 0;
	private double maxTarget;
	private double resetLimit;
	private double dutchBoost = 0;
	private double lowestCurrentPrice = 1000;
	private double thirdDutchMin = 4.0;
	/**
	 * Replaced on each betting tick by calcInsuranceArray with a four-element array: stake
	 * direction, summed probability, next-runner probability and a stake multiplier.
	 */
	private double [] insuranceArray = new double [] {0, 0, 0}; 
	private double displayDutchTarget = 0;
	private double lossCF = 0;
	
	private boolean crossMatching;
	private boolean runnersVoidable;
	private long version;
	private JSONArray runnerList;
	/**
	 * Cleared at the start of each updater tick. Bets built during the tick collect here and are
	 * then submitted, or recorded directly in test mode.
	 */
	private LinkedList<JSONBet> botBetList = new LinkedList<JSONBet>();
	private LinkedList<String> betRunnerList = new LinkedList<String>();
	
	
	/**
	 * Wires the panel to its race and settings but does not start tracking; activation waits for
	 * checkBfTime and setBfTime. betRunnerList must hold at least one entry, since getFirst throws
	 * on an empty list. A place market with no related place id is stopped at once and gets no
	 * table.
	 */
	public DetailsPanel(RaceObject raceObject
			,CustomGridPanel gridPanel
			,SportHeaderPanel sportHeaderPanel
			, boolean eventLevel, LinkedList<String> betRunnerList
			,Utils.MarketModeEnum marketModeEnum
			,long delayMillis)	
	{
		// Styles the labels that were created as field initialisers, before any of them is shown.
		setMac();
		this.currency = AccountDetails.getCurrencyString();
		this.eventLevel = eventLevel;
		this.marketModeEnum = marketModeEnum;
		this.gridPanel = gridPanel;
		this.sportHeaderPanel = sportHeaderPanel;
		testMode = this.sportHeaderPanel.isTestMode();
		this.betRunnerList = betRunnerList;
		this.raceObject = raceObject;
		this.delayMillis = delayMillis;
		// Win and place ids are both kept. marketId starts as the win id and is switched below for
		// place mode, and every fetcher and bet call then uses marketId.
		marketId = this.raceObject.getIdString();	
		winMarketId = this.raceObject.getIdString();
		placeMarketId = this.raceObject.getRelatedPlaceMarketId();
		eventTypeId = this.raceObject.getEventTypeId();
		eventId = this.raceObject.getEventId();
		if(this.raceObject.isJumpsRace())
		{
			jumpsRace = true;
		}
		marketName = this.raceObject.getFGBotDisplayName();
		headerPanel = new HeaderPanel(this.eventLevel);
	
		headerPanel.setMarketName(marketName);
		headerPanel.setFGMode(this.betRunnerList.getFirst());
		// A place market with no related place id stops here, before the layout is built, and
		// never counts down, so its stop stays shown. Otherwise `marketId` switches to the place id.
		if(this.marketModeEnum == Utils.MarketModeEnum.PLACE)
		{
			if(placeMarketId.equals(""))
			{
				activation = -1;
				stopRunning("Race Omitted: No Places");
				return;
			}
			marketId = placeMarketId;
		}
		
		setOpaque(false);
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		// The close button carries the market id as its action command, so a shared listener can
		// tell which market panel it belongs to.
		headerPanel.iconUtilities.closeButton.setActionCommand(marketId);
		
		contentPanel.setOpaque(false);
		contentPanel.setBorder(new EmptyBorder(1,1,1,1));
		contentPanel.setLayout(new BorderLayout(16,0));
		sessionPLLabel = new JLabel();
		dayPLLabel = new JLabel();
		sessionPLLabel = new JLabel("", SwingConstants.LEFT);
		Utils.setMac(sessionPLLabel);
		dayPLLabel = new JLabel("", SwingConstants.LEFT);
		Utils.setMac(dayPLLabel);
		
		// Must run before setStartTime, because setStartTime reads the BACK and LAY flags loaded
		// here.
		setDefaults();
		
		setStartTime();
		// The rate used on positive provisional results and passed to the result sets. It comes
		// from the market base rate and the account discount, and the discount counts only where
		// the race allows it.
		commissionRate = Utils.calcCommission
		(
			this.raceObject.isDiscountAllowed()
			,this.raceObject.getMarketBaseRate(),
			AccountDetails.getDiscountRate()
		);
		
		
		// Built after the place switch, so in PLACE mode bet submission and cancels go to the
		// place market.
		betRoutines = new BetRoutines(marketId, this.sportHeaderPanel.isAlarm());
	}
	
	private void setMac()
	{
		Utils.setMac(nonRunnersLabel);
		Utils.setMac(combinedPriceLabel);
		Utils.setMac(minCombinedPriceLabel);
		Utils.setMac(minDutchPriceLabel);
		Utils.setMac(targetLabel);
		Utils.setMac(insuranceLabel);
		Utils.setMac(maxDutchesLabel);
		Utils.setMac(plLabel);
		maxDutchesLabel.setFont(Utils.font11i);
		maxDutchesLabel.setForeground(Utils.cWarning);
	}
	
	/**
	 * Copies every strategy setting from DefaultsPanel and the grid panel into fields, so one race
	 * keeps the same settings for its whole life. Values derived here include the fluid stop
	 * profit, maxTarget, resetLimit and the lay cancel window.
	 */
	private void setDefaults()
	{
		BACK = DefaultsPanel.isBack();
		DUTCH = DefaultsPanel.isDutch();
		LAY = DefaultsPanel.isLay();
		lossCF = Tracker.getDutchLossCfwd();
		minRunners = gridPanel.getMinRunners();
		maxRunners = gridPanel.getMaxRunners();
		placeBackTrigger = gridPanel.getPlaceTrigger();
		// The lay stake plan applies only when laying is on and the grid's trigger is positive. It
		// then drives lay-loss tracking in the result handlers.
		if(LAY && gridPanel.getStakePlanTrigger() > 0)
		{
			layStakePlan = true;
		}
		
		if(LAY && gridPanel.isLayRatedRunners())
		{
			layRatedRunners = true;
		}
		stopLoss = DefaultsPanel.getStopLoss();
		maxLiability = DefaultsPanel.getMaxLiability();
		inPlayOnly = DefaultsPanel.isInPlayOnly();
		maxLayPrice = DefaultsPanel.getMaxLayPrice();
		minBackPrice = DefaultsPanel.getBackMinPrice();
		maxBackPrice = DefaultsPanel.getBackMaxPrice();
		minDutchPrice = DefaultsPanel.getDutchMinPrice();
		defaultMinDutchPrice = minDutchPrice;
		defaultMinCombinedPrice = DefaultsPanel.getMinCombinedPrice();
		layMaxCombinedPrice = DefaultsPanel.getLayMaxCoupledOdds();
		maxCombinedPrice = DefaultsPanel.getMaxCombinedPrice();							
		fluidStopProfit = DefaultsPanel.isFSP();
		stopProfit = DefaultsPanel.getStopProfit();
		nonQualMultiple = DefaultsPanel.getNonQualMultiple();
		nonQualSoloMultiple = DefaultsPanel.getNonQualSoloMultiple();
		// Fluid stop profit replaces the fixed stop profit with the fluid amount scaled by its
		// reduction, e.g. 200 × 0.5 = 100.
		if(fluidStopProfit)
		{
			stopProfit = DefaultsPanel.getFluidStopProfit();
			stopProfit = Utils.roundDouble(stopProfit * DefaultsPanel.getFSPReduction());
		}
		// The max coupled price check is on only when a positive limit is set. checkDutchPlus may
		// turn it off, and promotion of a COLD runner turns it back on.
		if(maxCombinedPrice > 0)
		{
			applyMaxCombinedPrice = true;
		}
		maxMultiple = DefaultsPanel.getMaxMultiple();
		resetMultiple = DefaultsPanel.getResetMultiple();
		resetMultiplePercent = DefaultsPanel.getResetMultiplePercent();
		insuranceCount = DefaultsPanel.getInsuranceCount();
		backRecover = DefaultsPanel.isBackRecover();
		dutchThreshold = DefaultsPanel.getDutchThreshold();
		// intelliSure is read only when insurance is active; otherwise it stays false, and
		// calcInsuranceArray and the insurance label stay inert.
		if(insuranceCount > 0)
		{
			intelliSure = DefaultsPanel.isIntelliSure();
		}
		maxDutches = DefaultsPanel.getMaxDutches();
		plusOneTrigger = DefaultsPanel.getPlusOneTrigger();
		plusOneRunners = DefaultsPanel.getPlusOneRunners();

		equalDutch = DefaultsPanel.isEqualDutch();
		defaultEqualDutchTarget = DefaultsPanel.getEqualDutchTarget();
		cancelLaysPercent = DefaultsPanel.getCancelLaysPercent();
		overrideMinDutchPrice = DefaultsPanel.isOverrideDynamic();
		
		// Caps and reset points are multiples of the base equal-dutch target, e.g. maxMultiple 5 ×
		// target 10 = 50 for maxTarget, and resetMultiple 10 × 10 = 100 for resetLimit.
		maxTarget = Utils.roundDouble(maxMultiple * defaultEqualDutchTarget);
		resetLimit = Utils.roundDouble(resetMultiple * defaultEqualDutchTarget);
		dutchRecoverTarget = DefaultsPanel.isDutchRecoverTarget();

		bankPercent = DefaultsPanel.getBankPercent();
		virtual = DefaultsPanel.isVirtual();
		favExclude = DefaultsPanel.isFavExclude();
		// Set to true here whatever the defaults say, so the min dutch price check in
		// checkDutchCount runs for every race.
		dutchExclude = true;
		dutchBoostEnabled = DefaultsPanel.isDutchBoost();
		virtualResult = DefaultsPanel.isVirtualResult();
		pauseProvisionalResults = DefaultsPanel.isPauseProvisional();
		stopAtWinner = DefaultsPanel.getStopAtWinner();
		steamerModeList = DefaultsPanel.getSteamerModes();
		phasedMaxLiability = DefaultsPanel.isPhasedMaxLiability();
		
		// The lay window exists only for win markets. The standard time for "Good" going is cast
		// to int seconds before the ×1000, so fractions of a second are dropped; e.g. 62 s at 50%
		// gives 62000 × 50 / 100 = 31000 ms.
		if(marketModeEnum == Utils.MarketModeEnum.WIN)
		{
			int standardTimeMillis = (int)StandardTimes.getGoingAdjustedTime
			(
					raceObject.getTrackandDistance()
					,"Good"
			) * 1000;	
			
			if(cancelLaysPercent > 0)
			{
				cancelLaysMillis = (standardTimeMillis * cancelLaysPercent)/100; 
			}
		}
		// HTML shown in the results area when the market closes or is killed with no matched bet.
		noBetsString = "<html>";
		noBetsString += "<p align = 'center'>No Bets Matched.<br></p>";
		noBetsString += "<p align = 'center'>The bot was unable to match any bets<br>";
		noBetsString += "to return a profit.</p>";
		noBetsString += "<p align = 'center'>NOTE: If no prices are shown in the odds-columns then<br>";
		noBetsString += "it's most likely a dropped internet connection.<br/>";
		noBetsString += "See manual for advice.";
		noBetsString += "</p></html>";
	}
	
	/**
	 * Turns the header's lead times into absolute times measured from the race start. A lead that
	 * is not positive leaves backTime or layTime at 0, so the later "bf time >= backTime" gates
	 * pass at once.
	 */
	private void setStartTime()
	{
		backTime = 0;
		layTime = 0;
		
		if(sportHeaderPanel.getBackTimeMillis() > 0)
		{
			backTime = raceObject.getStartTimeMillis() - sportHeaderPanel.getBackTimeMillis();
		}
		
		if(sportHeaderPanel.getLayTimeMillis() > 0)
		{
			layTime = raceObject.getStartTimeMillis() - sportHeaderPanel.getLayTimeMillis();
		}
		
		// With no positive earliest lead, activation falls delayMillis after the current exchange
		// time instead of before the off.
		if(sportHeaderPanel.getEarliestTimeMillis(BACK, LAY) < 0)
		{
			startTrackerTime = Tracker.getBetfairTime() + delayMillis;
		}
		else
		{
			startTrackerTime = raceObject.getStartTimeMillis() 
					- sportHeaderPanel.getEarliestTimeMillis(BACK, LAY);
		}
		
		if(marketModeEnum == Utils.MarketModeEnum.PLACE)
		{
			startTrackerTime += placesDelay;
		}
		
	}

	/**
	 * Forces activation delayMillis from now and opens back and lay betting one second after that,
	 * whatever the configured leads.
	 */
	public void overrideStartTime()
	{
		startTrackerTime = Tracker.getBetfairTime() + delayMillis;
		backTime = startTrackerTime + 1000;
		layTime = startTrackerTime + 1000;
	}

	/**
	 * Builds one CustomRunner for each listed runner that carries a name, and indexes it by id and
	 * by edited name. Table rows are then added in betRunnerList order, so runners not named in
	 * that list get no row. It must run after makeTable, so the rows follow the header row.
	 */
	private void makeRunnerList()
	{
		runnerList = raceObject.getRunnerList();
		runnerNameHash = new HashMap<String, Long>();
		for(int i = 0; i < runnerList.size(); i++)
		{
			JSONObject object = (JSONObject) runnerList.get(i);
			if(object.containsKey("runnerName"))
			{
				CustomRunner cr = new CustomRunner
				(
					object
					, marketId
					, testMode
					, marketModeEnum
					, raceObject.isHandicap()
					,maxLayPrice
					,maxDutches
					,maxLiability
					,LAY
				);
				
				runnerHash.put(cr.getSelectionId(), cr);
				runnerNameHash.put(cr.getEditedRunnerName(), cr.getSelectionId());
				runnerIdList.add(cr.getSelectionId());
				cr.setParams(gridPanel);
			}
		}
		
		for(String betRunner: betRunnerList)
		{
			for(Long l: runnerIdList)
			{
				CustomRunner cr = runnerHash.get(l);
				
				// Matches when the runner's name appears anywhere inside the first "~" field of
				// the entry, unlike the exact name match in getLiveRunnerList.
				if(
					cr != null
					&&
					betRunner.split("~")[0].indexOf(cr.getEditedRunnerName()) > -1
				)
				{
					tablePanel.add(cr.getRunnerUpdatePanel());
				}
			}
		}
		
	}
	
	/**
	 * Decides from the running dutch loss whether this race gets one extra dutch and whether
	 * maxDutches should be cut. It applies only to dutching with a back lead set. The plus-one
	 * flag lives in DefaultsPanel, so once triggered it carries over to later races until the loss
	 * falls back to maxTarget or below, or the loser count returns to zero.
	 */
	private boolean checkDutchPlus()
	{
		boolean dutchPlus = false;
		double dutchLoss = 0;
		if(DUTCH && sportHeaderPanel.getBackTimeMillis() > 0)
		{
			if(DefaultsPanel.getDutchLoserCount() > 0)
			{
				dutchLoss = Math.abs(DefaultsPanel.getDutchLoss());
			
				// Plus-one needs a field larger than plusOneRunners and a positive trigger. It
				// then fires when the loser count exceeds the trigger or the flag is still set
				// from an earlier race.
				if(numberOfActiveRunners > plusOneRunners && plusOneTrigger > 0)
				{
					if(dutchLoss <= maxTarget)
					{
						DefaultsPanel.setPlusOneTriggered(false);
					}
					if(DefaultsPanel.getDutchLoserCount() > plusOneTrigger
							|| DefaultsPanel.isPlusOneTriggered()
					)
					{
							
						dutchPlus = true;
						DefaultsPanel.setPlusOneTriggered(true);
							
						
					}
				}
				// Cuts dutches as the loss grows past maxTarget. With maxTarget 50, a loss of 80
				// gives 2 dutches and a loss of 120 (over 100) gives 1 and also turns off the max
				// coupled price check.
				if(numberOfActiveRunners > 2 && maxDutches > 1)
				{
					if(maxTarget > 0)
					{
						if(dutchLoss > maxTarget)
						{
							reducedDutches = 2;
							if(dutchLoss > (maxTarget * 2))
							{
								applyMaxCombinedPrice = false;
								reducedDutches = 1;
							}
						}
					}
				}
			}
			else
			{
				DefaultsPanel.setPlusOneTriggered(false);
			}
			
		}
		
		return dutchPlus;
	}	
	
	
	/**
	 * Returns the betRunnerList entries, unchanged and in their original order, whose first "~"
	 * field exactly equals the edited name of a runner that is still declared. Entries for
	 * non-runners or unknown names are dropped.
	 */
	private LinkedList<String> getLiveRunnerList()
	{
		LinkedList<String> runnerList = new LinkedList<String>();
		LinkedList<String> runnerNameList = new LinkedList<String>();
		
		long selectionId;
		String name;
		CustomRunner cr;
		
		for(Long runnerId: runnerIdList)
		{
			selectionId = runnerId;
			cr = runnerHash.get(selectionId);
			if(cr != null)
			{
				if(!cr.isNonRunner())
				{
					name = cr.getEditedRunnerName();
					runnerNameList.add(name);
				}
			}
		}
		
		for(String s: betRunnerList)
		{
			if(runnerNameList.contains(s.split("~")[0]))
			{
				runnerList.add(s);
			}
		}
		
		return runnerList;
	}
	
	/**
	 * Returns a copy of the list. When the summed non-runner reductions exceed 15 (e.g. 10 + 7 =
	 * 17), every entry marked COLD is rebuilt as a promoted WARM bet. Each such entry must have at
	 * least ten "~" fields, since the first ten are copied.
	 */
	private LinkedList<String> checkForAdjustment(LinkedList<String> runnerList)
	{
		LinkedList<String> dutchRunners = new LinkedList<String>();
		
		for(String s: runnerList)
		{
			dutchRunners.add(s);
		}
		
		double combinedReductions = 0;
		
		for(Double d: nonRunnerReductionList)
		{
			combinedReductions += d;
		}
		
		if(combinedReductions > 15)
		{
			dutchRunners.clear();
			for(String runner: runnerList)
			{
				if(runner.indexOf("~COLD~") > -1)
				{
					String[] parts = runner.split("~");
					String promotedRunner = "";
					
					for(int i = 0; i < 10; i++)
					{
						// Keeps fields 0 to 9 and appends "Promoted", "WARM" and "BET". That puts
						// "Promoted" at index 10 and "WARM" at index 11, where setBetRunners reads
						// the steamer change and the mode.
						promotedRunner += parts[i] + "~";
					}
					promotedRunner += "Promoted~WARM~BET";
					
					runner = promotedRunner;
					
					if(maxCombinedPrice > 0)
					{
						applyMaxCombinedPrice = true;
					}
				}
				dutchRunners.add(runner);
			}
		}
		return dutchRunners;
	}

	/**
	 * Returns a copy of the list. When fewer entries carry "~BET" than maxDutches allows, only the
	 * first COLD entry whose runner's best back price is at or below getCombinedPriceThreshold is
	 * promoted. Every COLD name met before that promotion must be in runnerNameHash, since the
	 * Long lookup is unboxed.
	 */
	private LinkedList<String> checkForThreshold(LinkedList<String> runnerList)
	{
		LinkedList<String> dutchRunners = new LinkedList<String>();
		
		for(String s: runnerList)
		{
			dutchRunners.add(s);
		}
		
		int betCount = 0;
		
		for(String s: runnerList)
		{
			if(s.indexOf("~BET") > -1)
			{
				betCount++;
			}
		}
		
		if(betCount < maxDutches)
		{
			dutchRunners.clear();
			double combinedPriceThreshold = getCombinedPriceThreshold();
			boolean promoted = false;
			
			for(String runner: runnerList)
			{
				if(!promoted)
				{
					if(runner.indexOf("~COLD~") > -1)
					{
						String[] parts = runner.split("~");
						String runnerName = parts[0];
						long selectionId = runnerNameHash.get(runnerName);
						CustomRunner cr = runnerHash.get(selectionId);
						
						if(cr.getBestBackPrice() <= combinedPriceThreshold)
						{
							promoted = true;
							String promotedRunner = "";
							
							for(int i = 0; i < 10; i++)
							{
								promotedRunner += parts[i] + "~";
							}
							promotedRunner += "Promoted~WARM~BET";
							
							runner = promotedRunner;
							if(maxCombinedPrice > 0)
							{
								applyMaxCombinedPrice = true;
							}
						}
					}		
				}
				dutchRunners.add(runner);
			}
		}
		
		
		return dutchRunners;
	}
	

	// Swaps a COLD runner with the first affordable ZERO runner, promoting the latter to a dutch bet
	private LinkedList<String> checkForColdRunners(LinkedList<String> runnerList)
	{
		LinkedList<String> dutchRunners = new LinkedList<String>();
		
		for(String s: runnerList)
		{
			dutchRunners.add(s);
		}
		
		// The swap runs only when COLD is not one of the accepted steamer modes. Otherwise the
		// copy is returned unchanged.
		if(!steamerModeList.contains(Globals.SteamerClassEnum.COLD.name()))
		{
			dutchRunners.clear();
			String coldRunner = null;
			int position = -1;
			int indexPosition = 0;
			
			for(String runner: runnerList)
			{
				String[] parts = runner.split("~");
				dutchRunners.add(runner);
				
				// The position is overwritten on every match, so the last COLD entry in list order
				// is the one swapped.
				if(parts[11].equals(Globals.SteamerClassEnum.COLD.name()))
				{
					coldRunner = runner;
					position = indexPosition;
				}
				indexPosition++;
			}
			
			// A COLD entry at index 0 is left in place, because only a positive position is
			// swapped.
			if(position > 0)
			{
				int zeroPosition = -1;
				
				for(int i = 0; i < dutchRunners.size(); i++)
				{
					String runner = dutchRunners.get(i);
					String[] parts = runner.split("~");
					
					if
					(
						parts[11].equals(Globals.SteamerClassEnum.ZERO.name())
					)
					{
						String runnerName = parts[0];
						long selectionId = runnerNameHash.get(runnerName);
						CustomRunner cr = runnerHash.get(selectionId);
						// A ZERO runner qualifies only if its last matched price is within
						// maxBackPrice. The first one in list order is taken.
						if(cr.getLastMatchedPrice() <= maxBackPrice)
						{
							zeroPosition = i;
							break;
						}
					}
				}
				
				if(zeroPosition > -1)
				{
					String[] coldParts = coldRunner.split("~");
					String[] zeroParts = dutchRunners.get(zeroPosition).split("~");
					String runnerString = zeroParts[0] + "~";
					runnerString += zeroParts[1] + "~";
					runnerString += "DUTCH~";
					runnerString += zeroParts[3] + "~";
					runnerString += zeroParts[4] + "~";
					// The promoted entry keeps the ZERO runner's fields but takes field 5 from the
					// COLD entry. It then takes the COLD entry's slot, and the COLD entry moves to
					// the ZERO slot, so betIndex in setBetRunners follows the new order.
					runnerString += coldParts[5] + "~";
					runnerString += zeroParts[6] + "~";
					runnerString += zeroParts[7] + "~";
					runnerString += zeroParts[8] + "~";
					runnerString += zeroParts[9] + "~";
					runnerString += "Promoted~";
					runnerString += "WARM~";
					runnerString += "BET";
					
					dutchRunners.set(position, runnerString);
					dutchRunners.set(zeroPosition, coldRunner);

				}
				
				
			}
		}
		return dutchRunners;
	}

	/**
	 * Returns the id of the first entry in list order containing "~HOT~", or -1 when there is
	 * none. That runner is exempt from setOmitSteamerMode.
	 */
	private long getHighestHotRunnerId(LinkedList<String> list)
	{
		long selectionId = -1;
		
		for(String s: list)
		{
				int position = s.indexOf("~HOT~");
				if(position > -1)
				{
					selectionId = runnerNameHash.get(s.split("~")[0]);
					break;
				}
		}
		return selectionId;
	}
	
	/**
	 * Assigns each live bet runner its role once per race, once numberOfActiveRunners is known
	 * from a book. Position in the final list decides the role: index 1 is the lead (WIN) bet, and
	 * later indexes become DUTCH or NOBET depending on defaultDutches, field size and the
	 * BACK/DUTCH/LAY flags. Setting isBetting here is what lets updater start checking and
	 * betting.
	 */
	private void setBetRunners()
	{
		if(!betRunnersSet)
		{
			String steveName;
			String triggerPrice;
			CustomRunner cr;
			String runner;
			String stars;
			String maxDutchesText = "";
			String betMode;
			
			String steamerChange;
			String steamerModeString;
			boolean plusLimitTrigger;
			long selectionId;
			
			String [] parts;
			defaultDutches = 4;
			
			// The dutch count follows field size: under 7 active runners gives 2, 7 to 14 gives 3,
			// and 15 or more gives 4.
			if(numberOfActiveRunners < 15)
			{
				defaultDutches = 3;
			}
			if(numberOfActiveRunners < 7)
			{
				defaultDutches = 2;
			}
			boolean dutchPlus = checkDutchPlus();

			// E.g. maxDutches 3 with reducedDutches 2 and plus-one set gives maxDutches 2 then 3,
			// and the label reads "MaxDutches reduced to 2 increased = 3".
			if(reducedDutches > 0 || dutchPlus)
			{
				maxDutchesText = "MaxDutches";
				
				if(reducedDutches > 0)
				{
					maxDutches = reducedDutches;
					defaultDutches = reducedDutches;
					maxDutchesText += " reduced to " + reducedDutches;
				}
				
				if(dutchPlus)
				{
					maxDutches++;
					defaultDutches++;
					maxDutchesText += " increased";
					maxDutchesText += " = " + maxDutches;
				}
				
			}
			
			maxDutchesLabel.setText(maxDutchesText);
			
			
			LinkedList<String> finalList = getLiveRunnerList();
			long hotRunnerId = -1;
			
			
			if(DUTCH)
			{
				if(Tracker.isSteamers())
				{
					// With steamers on, the list passes through the non-runner promotion, then the
					// threshold promotion, then the COLD/ZERO swap, in that order.
					finalList = checkForColdRunners(checkForThreshold(checkForAdjustment(finalList)));
					if(hotRunnerId < 0)
					{
						hotRunnerId = getHighestHotRunnerId(finalList);
					}
				}
				
				 
			}
			
			int betIndex = 1;
			String commitBet = "BET";
			// With neither backing nor dutching on, the lead runner is marked NOBET rather than
			// BET.
			if(!BACK && !DUTCH)
			{
				commitBet = "NOBET";
			}
			
			
			for(String s: finalList)
			{
				parts = s.split("~");
				runner = parts[0];
				plusLimitTrigger = false;
				// The Long lookup is unboxed, so every name in finalList must be in
				// runnerNameHash; getLiveRunnerList ensures this for names it keeps. Field 2 must
				// be a SteveEnum name, or valueOf throws.
				selectionId = runnerNameHash.get(runner);
				cr = runnerHash.get(selectionId);
				Globals.SteveEnum steveEnum = Globals.SteveEnum.WIN;
				Globals.SteveEnum fgOdds = Globals.SteveEnum.valueOf(parts[2]);
				
				if(cr != null)
				{
					triggerPrice = parts[1];
					steveName = parts[2];
					stars = parts[3];
					betMode = commitBet;
					steamerChange = parts[10];
					steamerModeString = parts[11];
					
					// Laying rated runners only: every listed runner becomes a NOBET runner with
					// betMode BET.
					if(LAY && layRatedRunners) //LAY Rated Runners only
					{
						steveEnum = Globals.SteveEnum.NOBET;
						betMode = "BET";
						steveName = "NOBET";
					}
					else
					{
					
						// Trace with 10 active runners, defaultDutches 3 and LAY off. Index 1, not
						// marked DUTCH, stays WIN with the commit mode. Index 2, not marked DUTCH,
						// becomes DUTCH with NOBET. Index 4 becomes NOBET. An entry marked DUTCH
						// keeps BET whenever DUTCH is on, up to the 3-runner cut.
						if(betIndex > 1 || fgOdds == Globals.SteveEnum.DUTCH) // not a solo bet
						{
							steveEnum = Globals.SteveEnum.DUTCH;
							betMode = "BET";
							// Flags the last dutch slot when the plus-one extra dutch is in force,
							// i.e. the extra runner.
							if
							(
									dutchPlus && betIndex == defaultDutches
							)
							{
								plusLimitTrigger = true;
							}
							
							if(!DUTCH)
							{
								betMode = "NOBET";
							}
							
							// In fields of fewer than 4 active runners, index 3 and beyond are
							// NOBET runners, bet only when laying.
							if(betIndex > 2 && numberOfActiveRunners < 4)
							{
								steveEnum = Globals.SteveEnum.NOBET;
								betMode = "BET";
								if(!LAY)
								{
									betMode = "NOBET";
								}
								
							}
							else
							{
								if(fgOdds != Globals.SteveEnum.DUTCH)
								{
									if(betIndex > defaultDutches)
									{
										steveEnum = Globals.SteveEnum.NOBET;
									}
									betMode = "BET";
									if(!LAY)
									{
										betMode = "NOBET";
									}
								}
							}
						}
					}
					cr.setBetRunner
					(
						triggerPrice
						, steveEnum
						, stars
						, betIndex
						, betMode
						, steveName
						, DUTCH
						, defaultDutches
						, plusLimitTrigger
						, dutchPlus
						, reducedDutches
					);
					cr.setIndustryOdds(parts[6]);
					cr.setSteamerChange(steamerChange);	
					// Promoted runners keep the mode they were given when promoted; only others
					// take the list's steamer mode.
					if(!cr.isPromoted())
					{
						cr.setSteamerMode(steamerModeString);
					}
					if(
							!steamerModeString.equals(Globals.SteamerClassEnum.ALL.name())
							&&
							selectionId != hotRunnerId
					)
					{
						cr.setOmitSteamerMode(steamerModeString, steamerModeList);
					}
					
					betIndex++;
				}
			}
			
			// Opens the betting block in updater from the next tick. betRunnersSet is set outside
			// the guard, so this method has no effect after its first call.
			isBetting = true;
		}
		betRunnersSet = true;
	}
	
	/**
	 * Stacks the right column: insurance label (intelliSure only), max-dutches label (DUTCH only),
	 * bets panel, then market, session and day P/L labels. It relies on setDefaults having already
	 * set intelliSure and DUTCH.
	 */
	private void makeRightPanel()
	{
		JPanel rp = new JPanel(new BorderLayout());
		rp.setOpaque(false);
		betsPanel = new BetsPanel(testMode, Globals.getTableWidth(), 0 );
		betsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		rightPanel = new JPanel();
		rightBgPanel.setOpaque(false);
		rightPanel.setOpaque(false);
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		if(intelliSure)
		{
			rightPanel.add(insuranceLabel);
		}
		if(DUTCH) //max dutches label
		{
			rightPanel.add(maxDutchesLabel);
		}
		rightPanel.add(betsPanel);
		rightPanel.add(Box.createRigidArea(Utils.leading));
		rightPanel.add(plLabel);
		rightPanel.add(Box.createRigidArea(Utils.leading));
		rightPanel.add(sessionPLLabel);
		rightPanel.add(Box.createRigidArea(Utils.leading));
		rightPanel.add(dayPLLabel);
		rp.add(rightPanel, BorderLayout.WEST);
		rightBgPanel.add(rp, BorderLayout.NORTH);
	}
	
	
	/**
	 * Builds the row above the table: the price parameter labels on the left and the target label
	 * on the right, padded by fixed spacer counts.
	 */
	private void makeParamsBgPanel()
	{
		paramsBgPanel = new JPanel(new BorderLayout());
		paramsBgPanel.setOpaque(false);
		makeParamsPanel();
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	
		for(int i = 0; i < 4; i++)
		{
			panel.add(Box.createRigidArea(Utils.doubleSpacer));
		}
		panel.add(targetLabel);
		for(int i = 0; i < 16; i++)
		{
			panel.add(Box.createRigidArea(Utils.doubleSpacer));
		}
		
		paramsBgPanel.add(paramsPanel, BorderLayout.WEST);
		paramsBgPanel.add(panel, BorderLayout.EAST);
		
		contentPanel.add(paramsBgPanel, BorderLayout.NORTH);
	}

	
	private void makeParamsPanel()
	{
		paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.X_AXIS));
		paramsPanel.setBackground(Color.white);
		for(int i = 0; i < 3; i++)
		{
			paramsPanel.add(Box.createRigidArea(Utils.spacer));
		}
		paramsPanel.add(minDutchPriceLabel);
		paramsPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		paramsPanel.add(minCombinedPriceLabel);
		paramsPanel.add(Box.createRigidArea(Utils.doubleSpacer));
		paramsPanel.add(combinedPriceLabel);
	}
	
	/**
	 * Builds the header row and the table, non-runner and right-column containers, and adds the
	 * content to this panel. It must run before makeRunnerList, so the header is the first child
	 * of tablePanel.
	 */
	public void makeTable()
	{
		topTablePanel = new RunnerUpdatePanel
		(
			Color.white
			,-1
			," "
			, ""
			, "HEADER"
			, marketId
			, 21
			, true
			, true
			, currency
			, marketModeEnum
			, LAY
		);
		
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
		tablePanel.setBackground(Utils.vLgray);
		tableBgPanel.setBackground(Utils.bgColor);
		topTablePanel.setBackground(Utils.vLgray);
		tablePanel.add(topTablePanel);
		tablePanel.add(Box.createRigidArea(new Dimension(1,1)));
		
		
		nonRunnersPanel.setBackground(Utils.bgColor);
		nonRunnersPanel.setLayout(new BorderLayout());
		nonRunnersPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		nonRunnersLabel.setForeground(Color.gray);
		nonRunnersPanel.add(nonRunnersLabel, BorderLayout.NORTH);
		tableBgPanel.add(tablePanel, BorderLayout.NORTH);
		contentPanel.add(tableBgPanel, BorderLayout.WEST);
		contentPanel.add(rightBgPanel, BorderLayout.CENTER);
		contentPanel.add(nonRunnersPanel, BorderLayout.SOUTH);
		add(contentPanel, BorderLayout.CENTER);
	
	}

	
	/**
	 * Updates the countdown and returns true only on the call where the start time has just
	 * passed. Later calls, and a place market omitted in the constructor (activation -1), return
	 * false at once. The labelled break leaves the block early, and the label still gets
	 * "Activated" after it.
	 */
	public boolean checkBfTime(long betfairTime)
	{
		if(activation < 0)
		{
			return false;
		}
		active: {       
			activationString = "Time to Activation: ";
			activation = startTrackerTime - betfairTime;
			if(activation >= 0)
				
			{
				activationString += Utils.getCountDown(activation, true, false);
			}
			else
			{
				startRunning = true;
				activationString = "Activated";
				headerPanel.timeLabel.setForeground(Utils.cWarning);
				break active;
			}
		}
		headerPanel.timeLabel.setText(activationString);
		return startRunning;
	}
	
	
	/**
	 * Starts tracking once, after checkBfTime reports activation. keepRunning is set before the
	 * stop checks so any of them can clear it, and the UpdateTracker is created only if none did.
	 */
	public void setBfTime(int stopRacesFromEnd)
	{
		
		if(startRunning)
		{
			if(updateTracker == null && stoppedTime < 0)
			{
				startRunning = false;
				keepRunning = true;
				virtualResultsEnabled = sportHeaderPanel.isVirtualResultEnabled();
				
				setSessionPlLabel(0, "Pre-result:");
					
				checkStopProfit(stopRacesFromEnd);
				checkForUnsettled();
				adjustMaxLiability();
				if(keepRunning)
				{
					updateTracker = new UpdateTracker();	
				}
			}
		}
	}
	
	/**
	 * When provisional results are not both on, it blocks a race that would bet while earlier
	 * races with matched bets remain unsettled. The count grows in updater when matches appear and
	 * shrinks in UpdateResults.
	 */
	private void checkForUnsettled()
	{
		if(!virtualResult || !virtualResultsEnabled)
		{
			if(BACK && sportHeaderPanel.getBackTimeMillis() > 0
				||
			   DUTCH && sportHeaderPanel.getBackTimeMillis() > 0
			   	||
			   LAY && sportHeaderPanel.getLayTimeMillis() > 0
			)
			{
				int unsettled = DefaultsPanel.getUnsettledMarkets();
				if(unsettled > 0)
				{
					stopRunning("Race Omitted: " + unsettled + " Previous Races not Settled.");
				}
			}
		}
	}
	
	public int getStoppedCount()
	{
		return stoppedCount;
	}
	
	
	/**
	 * True once the countdown has passed, and also for a place market omitted in the constructor,
	 * since both leave activation negative.
	 */
	public boolean isActivated()
	{
		boolean activated = false;
		if(activation < 0)
		{
			
			activated = true;
		}
		return activated;
	}
	
	/**
	 * Queries one market's book with best offers. It returns the first result, or null when the
	 * query throws or returns nothing.
	 */
	private JSONObject getMarketBook()
	{
		JSONArray jaMarketIds = new JSONArray();
		JSONArray jaPriceData = new JSONArray();
		JSONArray jaResults = null;
		JSONObject marketBook = null;
		jaMarketIds.add(marketId);
		jaPriceData.add(Utils.PriceDataEnum.EX_BEST_OFFERS.name());
		
		try
		{
			jaResults = JSONQuery.listMarketBook(jaMarketIds, jaPriceData, virtual);
		}
		catch(Exception ex)
		{
			System.out.println("Missed: " + marketName);
		}
		
		if(jaResults != null)
		{
			if(jaResults.size() > 0)
			{
				marketBook = (JSONObject)jaResults.get(0);
			}
		}
		
		return marketBook;
		
	}

	/**
	 * Runs its check on the first betting tick only: favExclude is cleared afterwards. With
	 * backing and the favourite exclusion on, any declared runner priced below minBackPrice stops
	 * the race.
	 */
	private void checkLowestPrice()
	{
		if(BACK && favExclude)
		{
			CustomRunner cr = null;

			for(Long rId: runnerIdList)
			{
				cr = runnerHash.get(rId);
				if(cr != null)
				{
					if(!cr.isNonRunner())
					{
						if(cr.getBestBackPrice() < minBackPrice)
						{
							stopRunning("Race Omitted: A Runner(s) < Min Back Price of " + minBackPrice);
							break;
						}
					}
				}
			}
		}
		favExclude = false;
	}

	/**
	 * Ranks the sorted prices once per race: each distinct price gets the next order number, and
	 * tied runners share it. E.g. prices 2.5, 2.5 and 4.0 give order 1 to two runners and order 2
	 * to one. The sum of the runners' setDutchFav returns is what the dutch boost compares with
	 * maxDutches.
	 */
	private int setDutchFavs(LinkedList<Double> favList)
	{
		int dutchFavs = 0;
		if(!favsSet)
		{
			int order = 1;
			double lastVal = -1;
			CustomRunner cr = null;

			for(double d: favList)
			{
				if(d != lastVal)
				{
					for(Long rId: runnerIdList)
					{
						cr = runnerHash.get(rId);
						if(cr != null)
						{
							if(!cr.isNonRunner())
							{
								if(cr.getBestBackPrice() == d)
								{
									dutchFavs += cr.setDutchFav(order);
								}
							}
						}
					}
					lastVal = d;
					order++;
				}
			}
			favsSet = true;
		}
		
		return dutchFavs;
	}
	
	/**
	 * Estimates a result before settlement when provisional results are on, and feeds it into the
	 * loss trackers as provisional. It runs at most once, since virtualResult is cleared at the
	 * end.
	 */
	private void checkForVirtualWinner()
	{
		if(virtualResult && virtualResultsEnabled)
		{
			CustomRunner cr;
			double lowestPrice = 1000;
			double secondLowestPrice = 1000;
			double commission = 0;
			double sp = 0;
			long lowestPriceId = -1;
			long secondLowestPriceId = -1;
			long selectionId;
			boolean secondWin = false;
			LinkedList<Long> matchedList = new LinkedList<Long>();
			
			
			for(Long runnerId: runnerIdList)
			{
				selectionId = runnerId;
				cr = runnerHash.get(selectionId);
				if(cr != null)
				{
					if(!cr.isNonRunner())
					{
						// Starts from the sum of every matched runner's if-loses amount, e.g. -10
						// and -10 give -20.
						if(cr.isMatchedBets())
						{
							virtualPL += cr.getIfLoses();
							matchedList.add(runnerId);
						}
						sp = cr.getLastMatchedPrice();
						if(sp > 0)
						{
							if(sp < lowestPrice)
							{
								lowestPriceId = cr.getSelectionId();
								
								lowestPrice = sp;
								
							}
						}
					}
				}
			}

			for(Long runnerId: runnerIdList)
			{
				selectionId = runnerId;
				cr = runnerHash.get(selectionId);
				if(cr != null)
				{
					if(!cr.isNonRunner())
					{
						if(selectionId != lowestPriceId)
						{
							sp = cr.getLastMatchedPrice();
							if(sp > 0)
							{
								if(sp < secondLowestPrice)
								{
									secondLowestPriceId = cr.getSelectionId();
									secondLowestPrice = sp;
								}
							}
						}
					}
				}
			}
			
			// A favourite is treated as the winner when its last matched price is under 1.61, or
			// when the second-lowest-priced runner carries matched bets.
			if(matchedList.contains(secondLowestPriceId))
			{
				secondWin = true;
			}
			cr = runnerHash.get(lowestPriceId);
			if(cr != null && !cr.isNonRunner())
			{
				
				if(cr.getLastMatchedPrice() < 1.61 ||	secondWin)
				{
					cr.setVirtualWinner(true);
					
					
					// For a matched DUTCH/WIN favourite, its own if-loses is taken back out and
					// its if-wins added, e.g. -20 + 10 + 15 = 5. Commission applies only to a
					// positive total: 5 at 5% gives 4.75.
					if(matchedList.contains(lowestPriceId))
					{
						if(cr.getSteveEnum() == Globals.SteveEnum.DUTCH
										||
								cr.getSteveEnum() == Globals.SteveEnum.WIN
								
						)
						{
							virtualPL += Math.abs(cr.getIfLoses());
							virtualPL += cr.getIfWins();
						}
						else if(cr.getSteveEnum() == Globals.SteveEnum.NOBET)
						{
							virtualPL += cr.getIfWins();
							virtualPL -= cr.getIfLoses();
						}
					}
					
					
					
					
					commission = virtualPL * commissionRate;
					boolean winner = false;
					if(virtualPL > 0)
					{
						winner = true;
						virtualPL -= commission;
					}
					
					DefaultsPanel.setLastRaceWinner(winner);
				}
			}
			
			// Lay-only races feed the lay-loss plan; others feed the dutch and back loss trackers
			// with the provisional flag, then redraw the target as stage 2 ("Prov.").
			if(!BACK && !DUTCH)
			{
				if(layStakePlan)
				{
					DefaultsPanel.incrementLayLoss(true, virtualPL, marketPL);
					String s = "Current Lay Loss: " + currency + Utils.twoPlaces.format(Utils.roundDouble(DefaultsPanel.getLayLoss()));
					sportHeaderPanel.setBank(s);
				}
			}
			else
			{
				DefaultsPanel.incrementDutchLoss(true, virtualPL, marketPL, raceObject.getFGBotName(), true);
				DefaultsPanel.incrementBackLoss(true, virtualPL, marketPL, raceObject.getFGBotName());
				calcDutchTarget(2);
			}
			showVirtualResult(matchedList, commission);			
		}
		virtualResult = false;
	}

	/**
	 * Builds one HTML table row per matched runner plus a market P/L row. Every id in matchedList
	 * must still be in runnerHash.
	 */
	private void showVirtualResult(LinkedList<Long> matchedList, double commission)
	{
		CustomRunner cr;
		String resultString = "<html>";
		long selectionId;
		resultString += "<table cellspacing = 2 width = " + (Utils.getStringWidth("results") - 12) + ">";
		
		for(Long l: matchedList)
		{
			selectionId = l;
			cr = runnerHash.get(selectionId);
			resultString += cr.getVirtualResultString();
		}
		
		resultString += "<tr><td colspan = 2 nowrap align = center>" + "Market P/L: ";
		resultString += getRedGreenPLString(virtualPL);
		resultString += "</td>";
		resultString += "</tr>";

		resultString += "</table></html>";
		
		betsPanel.setProvisionalResults(resultString);
	}
	
	/**
	 * Runs its checks once, on the first betting tick, over runners that count toward the combined
	 * price. It counts DUTCH/WIN runners at or above minDutchPrice, finds the lowest of their
	 * prices, sets inRange and halfStake, and may omit the race for a missing HOT runner, a dutch
	 * price below the minimum or too few dutch runners.
	 */
	private void checkDutchCount()
	{
		
		if(DUTCH && !dutchCountChecked)
		{
			CustomRunner cr = null;
			LinkedList<Double> sortList = new LinkedList<Double>();
			double sp;
			long selectionId;
			int inWindow = 0;
			int inRng = 0;
			double startRange = 0;
			double rawMinDutchPrice = 1000;
			boolean hotFound = false;
			
			minDutchPriceLabel.setText(" Current Min Dutch Price: " + minDutchPrice);
			
			for(Long runnerId: runnerIdList)
			{
				selectionId = runnerId;
				cr = runnerHash.get(selectionId);
				
				if(cr != null && !cr.isNonRunner() && cr.isCombinedPriceRunner())
				{
					sp = cr.getBestBackPrice();
					sortList.add(sp);
					if
					(
						cr.getSteveEnum() == Globals.SteveEnum.DUTCH
						||
						cr.getSteveEnum() == Globals.SteveEnum.WIN)
					{
						if(sp < rawMinDutchPrice)
						{
							rawMinDutchPrice = sp;
						}
						if(sp >= minDutchPrice)
						{
							inWindow ++;
						}
						if(cr.getSteamerMode().equals("HOT"))
						{
							hotFound = true;
						}
					
					}
				}
			}
			
			if(Tracker.isSteamers() && DefaultsPanel.isMustIncludeHot())
			{
				if(!hotFound)
				{
					stopRunning("Race Omitted: No HOT Runner found.");
				}
			}
			
			// The range price is the lowest-price runner at index min(runner count, 3,
			// defaultDutches) - 1. E.g. prices 2.0, 3.5, 5.0, 8.0 with defaultDutches 3 give index
			// 2 and a range price of 5.0. Fewer than two prices skip the range test.
			if(keepRunning)
			{
				Collections.sort(sortList);
				int end = sortList.size();
				if(end > 3)
				{
					end = 3;
				}
				if(end > defaultDutches)
				{
					end = defaultDutches;
				}
				end--;
					
				if(end > 0)
				{
					startRange = sortList.get(end);
					
					for(Long runnerId: runnerIdList)
					{
						selectionId = runnerId;
						cr = runnerHash.get(selectionId);
						
						if(cr != null && !cr.isNonRunner())
						{
								inRng += cr.checkPosition(startRange);
							
						}
					}
					
					if(inRng > 2 || inRng >= defaultDutches)
					{
						inRange = true;
					}
				}
				
				if(dutchExclude)
				{
					if(rawMinDutchPrice < minDutchPrice)
					{
						// Override case: after more than one losing dutch, a lowest price inside
						// [default min, 2) with a default min under 2 is allowed at half stake and
						// counted as in window.
						if
						(
							DefaultsPanel.getDutchLoserCount() > 1
							&&
							defaultMinDutchPrice < 2
							&&
							rawMinDutchPrice < 2
							&&
							rawMinDutchPrice >= defaultMinDutchPrice
							&&
							overrideMinDutchPrice
						)
						{
							halfStake = true;
							inWindow++;
						}
						else
						{
							if(respectMinDutchPrice)
							{
								stopRunning("Race Omitted: Dutch Selection(s) < Min Dutch Price of " + minDutchPrice);
							}	
						}
					}
				}
				if(respectMinDutchPrice)
				{
					int exclude = checkForExcludeCold();
					
					if(keepRunning)
					{
						if(maxDutches > 1 && inWindow < exclude)
						{
							stopRunning("Race Omitted: Less than " + exclude + " Dutch Runners.");
						}
					}
				}
			}
		}
		dutchCountChecked = true;
	}
	
	/**
	 * The minimum number of dutch runners: 2, or 1 when steamers and COLD dutching are both on.
	 */
	private int checkForExcludeCold()
	{
		int exclude = 2;
		if(Tracker.isSteamers() && DefaultsPanel.isColdDutch())
		{
			exclude = 1;
		}
		return exclude;
	}
	
	/**
	 * Called from the tracker loop on its first pass only. With the min coupled price linked and
	 * equal-dutch recovery on, a very low coupled price makes it cut the dutch to its two
	 * lowest-priced runners.
	 */
	private void penultimateCombinedPriceCheck()
	{
		if(DefaultsPanel.isLinkMinCombinedPrice())
		{
			
			if(DUTCH)
			{
				if(equalDutch)
				{
					if(dutchRecoverTarget)
					{
						CustomRunner cr;
						long selectionId;
						LinkedList<Double> sortList = new LinkedList<Double>();
						double sp = 0;
						boolean trigger = false;
						
						selectionId = -1;
						for(Long runnerId: runnerIdList)
						{
							selectionId = runnerId;
							cr = runnerHash.get(selectionId);
							
							if(cr != null && !cr.isNonRunner())
							{
								if(cr.getSteveEnum() == Globals.SteveEnum.DUTCH
										||
										cr.getSteveEnum() == Globals.SteveEnum.WIN)
								{
									if(cr.isCombinedPriceRunner())
									{
										sp = cr.getBestBackPrice();
										sortList.add(sp);
									}
								}
							}
						}
						
						if(sortList.size() > 2)
						{
							double combinedPrice = -1;
							double dutchLoss;
							Collections.sort(sortList);
							
							// Coupled price is the mean of the two lowest prices less one each,
							// e.g. 2.0 and 2.6 give (1.0 + 1.6) / 2 = 1.3.
							combinedPrice = ((sortList.get(0) - 1) + (sortList.get(1) - 1)) / 2;
							combinedPrice = Utils.roundDouble(combinedPrice);
							
							// The trigger level is (base target + loss) / 2 / 100, capped at 4.
							// E.g. base 10 and loss 70 give 0.4, so a coupled price of 0.4 or less
							// cuts the dutch.
							double targetAmount = defaultEqualDutchTarget;
							dutchLoss = Math.abs(DefaultsPanel.getDutchLoss());
							targetAmount += dutchLoss;
							targetAmount *= 0.5;
							targetAmount = targetAmount / 100;
							
							if(targetAmount > 4)
							{
								targetAmount = 4;
							}
							
							if(combinedPrice <= targetAmount)
							{
								
								trigger = true;
							} 
							
							if(trigger)
							{
								LinkedList<Long> resellList = new LinkedList<Long>();
								selectionId = -1;
								
								for(Long runnerId: runnerIdList)
								{
									selectionId = runnerId;
									cr = runnerHash.get(selectionId);
									
									if(cr != null && !cr.isNonRunner())
									{
										if(cr.getSteveEnum() == Globals.SteveEnum.DUTCH
												||
												cr.getSteveEnum() == Globals.SteveEnum.WIN)
										{
											if(cr.isCombinedPriceRunner())
											{
												
												// Runners priced strictly above the second lowest
												// have their back bets cancelled, which leaves the
												// two lowest (and any runner tied with them).
												if(cr.getBestBackPrice() > sortList.get(1))
												{
													resellList.add(runnerId);
												}
											}
										}
									}
								}
								for(Long myId: resellList)
								{
									cr = runnerHash.get(myId);
									cr.cancelBackBetRunner();
								}
								
								String s = "<html><p align = 'center'>MaxDutches reduced to 2 lowest odds.<br>";
								s += "MinCoupled linked to Target";
								s += "</p></html>";
								maxDutchesLabel.setText(s);
								s = combinedPriceLabel.getText();
								targetReducedString = "(" + Utils.roundDouble(targetAmount) + ")";
								s += targetReducedString;
								targetReducedString = " <font color = '#cc0000'>" + targetReducedString + "</font>";
								combinedPriceLabel.setText(s);
								
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gives the best-back price a COLD runner must be within to be promoted: 6 + 6 / coupled. E.g.
	 * lowest prices 2.0 and 3.0 give coupled (1 + 2) / 2 = 1.5 and a threshold of 10. With fewer
	 * than two runners, or a coupled price of 0, the threshold stays 6.
	 */
	private double getCombinedPriceThreshold()
	{
		double coupledPrice = -1;
		double threshold = 6;
		LinkedList<Double> sortList = new LinkedList<Double>();
		CustomRunner cr = null;
		long selectionId;
		
		for(Long runnerId: runnerIdList)
		{
			selectionId = runnerId;
			cr = runnerHash.get(selectionId);
			
			if(cr != null && !cr.isNonRunner())
			{
				sortList.add(cr.getBestBackPrice());
			}
		}
		
		if(sortList.size() > 1)
		{
			Collections.sort(sortList);
			coupledPrice = (sortList.get(0) - 1) + (sortList.get(1) - 1);
			coupledPrice = Utils.roundDouble(coupledPrice / 2);
		}
		
		if(coupledPrice > 0)
		{
			threshold += threshold * (1/coupledPrice);
		}
		return threshold;
	}
	
	/**
	 * Checks the coupled price once per race and returns it. Every later call skips the checks and
	 * returns -1, so the callers in updater that need a positive coupled price act only on the
	 * first betting tick. It also sets the price labels, may set halfStake or a dutch boost, and
	 * runs a separate coupled check for lays.
	 */
	private double finalCombinedPriceCheck()
	{
		double coupledPrice = -1;
		LinkedList<Double> sortList = new LinkedList<Double>();
		LinkedList<Double> lowerList = new LinkedList<Double>();
		CustomRunner cr = null;
		long selectionId;
		
		if(!combinedChecked)
		{
			for(Long runnerId: runnerIdList)
			{
				selectionId = runnerId;
				cr = runnerHash.get(selectionId);
				if(cr != null && !cr.isNonRunner())
				{
					// sortList holds only combined-price runners for the coupled price; lowerList
					// holds every DUTCH/WIN price for the boost and lay checks.
					if(cr.getSteveEnum() == Globals.SteveEnum.DUTCH
							||
							cr.getSteveEnum() == Globals.SteveEnum.WIN)
					{
						if(cr.isCombinedPriceRunner())
						{
							sortList.add(cr.getBestBackPrice());
						}
						lowerList.add(cr.getBestBackPrice());
					}
				}
			}
			
			
			String str = marketName + " " + "backList size: " + sortList.size();
			str += " " + "maxDutches: " + maxDutches;
			str += " " + "applyMaxCombinedPrice: " + applyMaxCombinedPrice;
			
			if(sortList.size() > 1)
			{
				Collections.sort(sortList);
				coupledPrice = (sortList.get(0) - 1) + (sortList.get(1) - 1);
				coupledPrice = Utils.roundDouble(coupledPrice / 2);
				String reason = "Race Omitted: Coupled Price: ";
	
				
				if(DUTCH && maxDutches > 1)
				{
					double minCombinedPrice = DefaultsPanel.calcMinCombinedPrice();
					String minCombinedString = "Current MinCoupled Price: ";
					if(minCombinedPrice > 0)
					{
						minCombinedString += minCombinedPrice;
					}
					else
					{
						minCombinedString += "Off";
					}
	
					minCombinedPriceLabel.setText(minCombinedString);
					// Below the current minimum, a price still above the default minimum is
					// allowed at half stake when the override is on; otherwise the race is stopped
					// with the reason matching the threshold that was broken.
					if(coupledPrice < minCombinedPrice)
					{
						if
						(
							overrideMinDutchPrice
							&&
							coupledPrice > defaultMinCombinedPrice
						)
						{
							halfStake = true;
						}
						else
						{
							if(coupledPrice <= defaultMinCombinedPrice)
							{
								reason += coupledPrice + " <= Default MinCoupled Price: " + defaultMinCombinedPrice;
							}
							else
							{
								reason += coupledPrice + " < Current MinCoupled Price: " + minCombinedPrice;
							}
							
							if(coupledPrice < 0)
							{
								reason = " Connection to Betfair server dropped.";
							}
							stopRunning(reason);
						}
					}
					
					if(keepRunning)
					{
						if(applyMaxCombinedPrice && maxCombinedPrice > 0)
						{
							if(coupledPrice > maxCombinedPrice)
							{
								reason += coupledPrice + " > MaxCoupled Price: " + maxCombinedPrice;
								stopRunning(reason);
							}
						}
					}
					
					String s = "<html><p>";
					if(inRange)
					{
						s += "<font color = '#006600'>";
					}
					s += "Lowest Dutch: " + sortList.get(0);
					s += " 2nd Lowest Dutch: " + sortList.get(1);
					s += " Coupled: " + coupledPrice;
					
					if(inRange)
					{
						s += "</font>";
					}
					
					s += targetReducedString;
					
					s += "</p></html>";
					combinedPriceLabel.setText(s);
					
					// The boost is considered only with fewer than 4 losing dutches. The lowest
					// DUTCH/WIN price must exceed five times the coupled price (e.g. coupled 1.2
					// needs over 6.0), and the favourite ranking must supply at least maxDutches
					// runners.
					if(keepRunning && dutchBoostEnabled)
					{
						if(DefaultsPanel.getDutchLoserCount() < 4)
						{
							Collections.sort(lowerList);
							if(lowerList.size() > 0)
							{
								if (
										lowerList.get(0) > (coupledPrice * 5)
										&&
										setDutchFavs(sortList) >= maxDutches
										)
								{
									if(maxDutches > 2)
									{
										dutchBoost = 2;
									}
									else if(maxDutches == 2)
									{
										// With exactly two dutches, the third combined price must
										// also exceed five times the coupled price.
										if
										(
											sortList.size() > 2
											&&
											sortList.get(2) > (coupledPrice * 5)
										)
										{
											dutchBoost = 2;
										}
									}
								}
							}
						}
					}
					
				}
	
			}
			
			if(LAY && lowerList.size() > 0)
			{
				Collections.sort(lowerList);
				
				if(layMaxCombinedPrice > 0)
				{
					// The lay check uses the raw price when there is one runner, and otherwise the
					// same less-one mean as the back check. It also replaces the returned coupled
					// price.
					double backCombo = 0;
					if(lowerList.size() < 2)
					{
						backCombo = lowerList.get(0);
					}
					else
					{
						backCombo = (lowerList.get(0) - 1) + (lowerList.get(1) - 1);
						
						backCombo /= 2;
					}
	
					backCombo = Utils.roundDouble(backCombo);
					coupledPrice = backCombo;
					String reason = "Race Omitted: Coupled Price: ";
					if(backCombo > layMaxCombinedPrice)
					{
						reason += backCombo + " > MaxCoupled Price: " + layMaxCombinedPrice;
						stopRunning(reason);
					}
					String s = "Lowest Back Price: " + lowerList.get(0);
					if(lowerList.size() > 1)
					{
						s += " 2nd Lowest Back Price: " + lowerList.get(1);
					}
					
					s += " Coupled: " + backCombo;
	
					combinedPriceLabel.setText(s);
	
				}
	
	
			}
			
		}
		combinedChecked = true;
		return coupledPrice;
	}

	/**
	 * Runs only until the first bet is sent. With exactly one back-bet runner, the lowest
	 * best-back price among the other runners must not fall below that runner's price ×
	 * nonQualSoloMultiple. E.g. back 3.0 with multiple 2 gives 6.0, so a rival at 5.0 stops the
	 * race.
	 */
	public void checkHighestSoloNoBetRunner()
	{
		if(!firstBetSent)
		{
			int backBetCount = 0;
			double backPrice = 0;
			long selectionId;
			CustomRunner cr;
			LinkedList<Double> sortList = new LinkedList<Double>();
			
			for(Long runnerId: runnerIdList)
			{
				selectionId = runnerId;
				cr = runnerHash.get(selectionId);
				
				if(cr.getSteveEnum() == Globals.SteveEnum.WIN)
				{
					System.out.println(cr.getRunnerName());
				}
				
				if(cr.isBackBetRunner())
				{
					backPrice = cr.getBestBackPrice();
					backBetCount++;
				}
				else
				{
					sortList.add(cr.getBestBackPrice());
				}
			}
			
			if(backBetCount == 1)
			{
				String checkStringPre = " the Nearest Danger ";
				String checkStringPost = " < DutchRunner Price * ";
				double thisPrice;
				double comparePrice;
				Collections.sort(sortList);
				
				if(sortList.size() > 0)
				{
					thisPrice = sortList.getFirst();
					comparePrice = Utils.roundDouble(backPrice * nonQualSoloMultiple);
					if(thisPrice < comparePrice)
					{
						checkStringPre += "(" + thisPrice + ")";
						checkStringPost += Utils.roundDouble(nonQualSoloMultiple) + " (" + comparePrice + ")";
						stopRunning(checkStringPre + checkStringPost);
					}
				}
			}
		}
	}
	
	/**
	 * Runs with dutching and a positive coupled price before the first bet. Any non-back runner
	 * whose last matched price is positive but below coupled × nonQualMultiple stops the race,
	 * e.g. coupled 1.5 × 4 = 6.0. A zero price is skipped as having no data.
	 */
	private void checkHighestNoBetRunner(double coupledBackPrice)
	{
		if(!firstBetSent && DUTCH)
		{
			if(coupledBackPrice > 0)
			{
				long selectionId;
				double nearest;
				CustomRunner cr;
				String checkStringPre = " the Nearest Danger";
				String checkStringPost = " < CoupledPrice * ";
				double comparePrice = Utils.roundDouble(coupledBackPrice * nonQualMultiple);
				
				for(Long l: runnerIdList)
				{
					selectionId = l;
					cr = runnerHash.get(selectionId);
					
					if(cr != null && !cr.isNonRunner())
					{
						if(!cr.isBackBetRunner())
						{
							nearest = cr.getLastMatchedPrice();
							if(nearest > 0)
							{
								if(nearest < comparePrice)
								{
									checkStringPost += Utils.roundDouble(nonQualMultiple);
									checkStringPost += " (" + comparePrice + ")";
									stopRunning(checkStringPre + checkStringPost);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Applies day-level stops before tracking starts. For dutching, the checked P/L adds the
	 * carried-forward loss, e.g. day 30 + c/f -50 = -20; other modes check day P/L alone. Several
	 * stops can fire, but stopRunning keeps only the first reason.
	 */
	private void checkStopProfit(int stopRacesFromEnd)
	{
		ResultFetcher.getSessionPL();
		double checkPL = DefaultsPanel.getDayPL();
		if(DUTCH)
		{
			String s = "<html><p>DayP/L: " + getRedGreenPLString(checkPL);
			checkPL += lossCF;
			if(lossCF < 0)
			{
				s += " (c/f ";
				s += getRedGreenPLString(lossCF);
				s += ") ";
				s += getRedGreenPLString(checkPL);
			}
			headerPanel.setDayPl(s);
		}
		
		// Stop at winner needs the last race to be a winner and the checked P/L not negative. A
		// setting of 1 stops at once; e.g. a setting of 3 with 2 races from the end stops with
		// stoppedCount 3.
		if(stopAtWinner > 0)
		{
			if
			(
				DefaultsPanel.isLastRaceWinner()
				&&
				checkPL >= 0
			)
			{
				if(stopAtWinner == 1)
				{
					stoppedCount = 1;
					stoppedAtWinner = true;
					stopRunning("Stopped at Winner. ");
				
				}
				else
				{
					if(stopRacesFromEnd > 0 && stopRacesFromEnd < stopAtWinner)
					{
						stoppedCount = stopRacesFromEnd + 1;
						stoppedAtWinner = true;
						stopRunning("Winner at " + stoppedCount + " Races from End of Card.");
					}
				}
			}
		}
		
		
		if(checkPL > stopProfit)
		{
			stoppedAtProfit = true;
			stopRunning
			(
				"Day Profit "
				+ currency
					+ Utils.twoPlaces.format(Utils.roundDouble(checkPL))
						+ " > "
						+ currency
						+ stopProfit
			);
		}
		
		if(checkPL < -stopLoss)
		{
			stoppedAtLoss = true;
			stopRunning("Day Loss > " + AccountDetails.getCurrencyString() + stopLoss);
		}
	}
	
	/**
	 * Runs once per race with dutching on. It returns the qualifying back-bet runner ids in
	 * ascending price order, an empty list on repeat calls or without DUTCH, or null after a price
	 * message stops the race. Each runner's firstCheckForDutch gives "price~id" when it qualifies.
	 */
	private LinkedList<Long> checkForDutch()
	{
		LinkedList<Long> list = new LinkedList<Long>();
		if(DUTCH && !checkedForDutch)
		{
			checkedForDutch = true;
			long selectionId;
			CustomRunner cr;
			findDutch: {
				LinkedList<Long> finalList = new LinkedList<Long>();
				LinkedList<Double> priceList = new LinkedList<Double>();
				LinkedList<String> reverseList = new LinkedList<String>();
				double selectedPrice;
				
				for(Long l: runnerIdList)
				{
					selectionId = l;
					cr = runnerHash.get(selectionId);
					if
					(
						cr != null
						&& 
						!cr.isNonRunner()
						&
						cr.isBackBetRunner()
					)
					{
						String s = cr.firstCheckForDutch();
						if(s.indexOf("~") > -1)
						{
							selectedPrice = Double.valueOf(s.split("~")[0]);
							priceList.add(Double.valueOf(selectedPrice));
							reverseList.add(s);
						}
						else if(respectMinDutchPrice && s.indexOf("price") > -1)
						{
							stopRunning(s);
							list = null;
							break findDutch;
						}
					}
				}
				
				Collections.sort(priceList);
				String[] parts;
				Long selectedId;
				
				// Orders ids by price; tied prices keep reverseList order, and contains stops an
				// id being added twice.
				for(double price: priceList)
				{
					selectedPrice = price;
					for(String revStr: reverseList)
					{
						parts = revStr.split("~");
						if(Double.valueOf(parts[0]) == selectedPrice)
						{
							selectedId = Long.valueOf(parts[1]);
							if(!finalList.contains(selectedId))
							{
								finalList.add(selectedId);
							}
						}
					}
				}

				for(String revStr: reverseList)
				{
					parts = revStr.split("~");
					selectedId = Long.valueOf(parts[1]);
					if(!finalList.contains(selectedId))
					{
						cr = runnerHash.get(selectedId);
						cr.cancelDutch();
					}
				}
				list = finalList;
			}
		}
		return list;
	}

	/**
	 * Computes the intelli-stake adjustment once per win-market race without dutching. It returns
	 * {direction, summed probability, next-runner probability, multiplier}, and the neutral {0, 0,
	 * 0, 1} otherwise, including every call after intelliSureSet is true. The WIN runner's implied
	 * probability plus the two lowest insurance runners' probabilities is compared with the
	 * next-best runner's.
	 */
	private double[] calcInsuranceArray()
	{
		double [] array = new double[] {0, 0, 0, 1};
		if(intelliSure && !intelliSureSet && !DUTCH && marketModeEnum == Utils.MarketModeEnum.WIN)
		{
			double lastMatchedPrice;
			double insurancePrice = 1000;
			double otherInsurancePrice = 1000;
			double nextRunnerPrice = 1000;
			double winProb = 0;
			long selectionId;
			long winnerId = -1;
			long insuranceId = -1;
			CustomRunner cr;
			int maxInsuranceRating = insuranceCount + 1;
			LinkedList<Long> insList = new LinkedList<Long>();
			
			for(Long l: runnerIdList)
			{
				selectionId = l;
				cr = runnerHash.get(selectionId);
				if(cr != null && !cr.isNonRunner())
				{
					// If several runners are WIN, the last one in runnerIdList is used. winProb
					// holds its price here, not yet a probability.
					if(cr.getSteveEnum() == Globals.SteveEnum.WIN)
					{
						winnerId = cr.getSelectionId();
						lastMatchedPrice = cr.getLastMatchedPrice();
						winProb = lastMatchedPrice;
						cr.getRunnerName();
					}
					if(cr.isInsurance(maxInsuranceRating))
					{
						insList.add(cr.getSelectionId());
					}
				}
			}
	
			double winPrice = winProb;
			
			// Without a WIN runner carrying a price, the market is stopped. The `insurancePrice` and
			// `otherInsurancePrice` values of 1000 mean no insurance runner was found.
			if(winnerId > 0 && winPrice > 0)
			{
				//check for lowest insurance
				for(Long l: insList)
				{
					cr = runnerHash.get(l);
					lastMatchedPrice = cr.getLastMatchedPrice();
					
					if(lastMatchedPrice < insurancePrice)
					{
						insurancePrice = lastMatchedPrice;
						insuranceId = cr.getSelectionId();
					}
				}
				
				if(insuranceId > 0)
				{
					for(Long l: insList)
					{
						if(l != insuranceId)
						{
							cr = runnerHash.get(l);
							
							lastMatchedPrice = cr.getLastMatchedPrice();
							if(lastMatchedPrice < otherInsurancePrice)
							{
								otherInsurancePrice = lastMatchedPrice;
							}
						}
					}
				}
					
				//winner odds
				winProb = 1/winPrice;
				double invested = winProb;
				double insuranceProb = 0;
				double otherInsuranceProb = 0;
	
				//insurance
				if(insurancePrice > 0 && insurancePrice < 1000)
				{
					insuranceProb = 1/insurancePrice;
					invested += insuranceProb;
				}
	
				//other
				if(otherInsurancePrice > 0 && otherInsurancePrice < 1000)
				{
					otherInsuranceProb = 1/otherInsurancePrice;
					invested += otherInsuranceProb;
				}
	
				
				// The next runner is the lowest-priced declared runner that is neither the WIN
				// runner nor an insurance runner. Its price stays 1000 when none exists.
				for(Long l: runnerIdList)
				{
					//skip winner
					if
					(
						l != winnerId
						&
						l != insuranceId
						&
						!insList.contains(l)
					)
					{
						cr = runnerHash.get(l);
						if(cr != null && !cr.isNonRunner())
						{
							lastMatchedPrice = cr.getLastMatchedPrice();
							if(lastMatchedPrice < nextRunnerPrice)
							{
								nextRunnerPrice = lastMatchedPrice;
							}
						}
					}
				}
				
				if(invested > 0 && nextRunnerPrice > 0)
				{
					array[1] = invested;
					double probability = (1/nextRunnerPrice);
					array[2] = probability;	
					
					// Trace: WIN 2.0 (0.5), insurance 5.0 (0.2), other 8.0 (0.125) give 0.825.
					// Next runner 10.0 gives 0.1, and the ratio 0.121 is at most 0.2, so the stake
					// goes up; 0.5 > 2 × 0.2 also sets a ×1.3 multiplier.
					if(probability / invested <= 0.2)            // very safe
					{
						array[0] = 1; //increase stake
						if(winProb > insuranceProb * 2) //boost - SuperNap
						{
							array[3] = 1.3;
						}
					}
					else if(probability/ invested >= 0.65)        // not safe
					{
						// A ratio of 0.65 or more lowers the stake, and an insurance probability
						// above 0.75 × the win probability sets a ×0.7 multiplier.
						array[0] = -1; //decrease stake
						if(insuranceProb > winProb * 0.75) //safen
						{
							array[3] = 0.7;
						}
					}
				}
		
			}
			else
			{
				stopRunning("Win Runner not present");
				
			}
		}
		return array;
	}
	
	/**
	 * Builds lay bets that cover a matched back stake across the insurance runners, in win markets
	 * without dutching. posStake is the submitted liability of the last matched runner in
	 * runnerIdList. While no runner is matched, dutcher stays null and the next tick tries again;
	 * once built, dutcher blocks any repeat.
	 */
	private LinkedList<JSONBet> getInsuranceBets()
	{
		LinkedList<JSONBet> insuranceList = new LinkedList<JSONBet>();
		JSONBet betObj;
				
		long selectionId;
		CustomRunner cr;
		
		if
		(
				dutcher == null
				&& !DUTCH && marketModeEnum == Utils.MarketModeEnum.WIN
				&& insuranceCount > 0
		)
		{


			double posStake = 0;
			double layStake;
			
			for(Long l: runnerIdList)
			{
				selectionId = l;
				cr = runnerHash.get(selectionId);
				
				if(cr != null && !cr.isNonRunner())
				{
					if(cr.isMatchedBets())
					{
						posStake = Math.abs(cr.getSubmittedLiability());
						cr.getSubmittedProfit();
					}
				}
			}
			
			
			if(posStake > 0)
			{
	
				boolean restart = false;
				LinkedList<Long> excludeIds = new LinkedList<Long>();
				LinkedList<Long> incIds = new LinkedList<Long>();
				
				// Each pass rebuilds the dutch from the runners not yet excluded. Any runner whose
				// lay stake at its last matched price exceeds maxLiability is excluded and the
				// dutch rebuilt. It ends because every restart excludes at least one more runner.
				do
				{
					restart = false;
					incIds.clear();
					dutcher = new Dutcher(posStake);
					
					for(Long l: runnerIdList)
					{
						if(!excludeIds.contains(l))
						{
							selectionId = l;
							cr = runnerHash.get(selectionId);
							
							if(cr != null && !cr.isNonRunner())
							{
								if(cr.isInsurance(insuranceCount + 1))
								{
									dutcher.addPrice(cr.getInsurancePrice());
									incIds.add(l);
								}
							}
						}
					}
	
					for(Long l: incIds)
					{
						selectionId = l;
						cr = runnerHash.get(selectionId);
						layStake = dutcher.getLayStake(cr.getLastMatchedPrice());
						
						if(layStake > maxLiability)
						{
							restart = true;
							excludeIds.add(l);
						}
					}
				}
				while(restart);
	
				for(Long l: incIds)
				{
					selectionId = l;
					cr = runnerHash.get(selectionId);
		 			layStake = dutcher.getLayStake(cr.getInsurancePrice());
	 				betObj = null;
	 			
	 				betObj = cr.setInsuranceBet(layStake);
	 				
	 				if(betObj != null)
	 				{
	 					insuranceList.add(betObj);
	 				}
				}
			}
		}

		return insuranceList;
	}
	
	/**
	 * Sets the label once, after the first back bet: blue "Increased" (with "+" when the
	 * multiplier is over 1), warning-coloured "Decreased" (with "-" under 1), or "Unchanged".
	 */
	private void setInsuranceLabel(double [] stakeAdjustment, String stake)
	{
		if(intelliSure && intelliSureSet && !insuranceLabelSet)
		{
			Color labelColor = Utils.cFGBOT;
			String labelText = "Intelli-Stake " + stake;
			if(stakeAdjustment[0] < 0)
			{
				labelColor = Utils.cWarning;
				labelText += "Decreased";
				if(stakeAdjustment[3] < 1)
				{
					labelText += "-";
				}
			}
			else if(stakeAdjustment[0] > 0)
			{
				labelColor = Color.blue;
				labelText += "Increased";
				if(stakeAdjustment[3] > 1)
				{
					labelText += "+";
				}
			}
			else
			{
				labelText += "Unchanged";
			}
			insuranceLabel.setForeground(labelColor);
			insuranceLabel.setText(labelText);
			insuranceLabelSet = true;
		}
	}
	
	/**
	 * Kills a market that stays suspended well into the race. After 45 s in play (120 s for jumps
	 * races), a suspended tick starts a timer, and once it reaches the header's delay the market
	 * is closed. A delay of 0 closes on the first such tick, and a negative delay turns this off.
	 * Any tick that does not qualify resets the timer.
	 */
	private void setSuspendedKill()
	{
		long delay = sportHeaderPanel.getSuspendedKillDelay();
		long inplayLimit = 45;
		
		if(jumpsRace)
		{
			inplayLimit = 120;
		}
		if
		(
			delay >= 0
				&&
			inPlayFlag > 0
				&&
			marketStatus == Utils.MarketStatusEnum.SUSPENDED
				&&
			System.currentTimeMillis() > (inPlayTime + (inplayLimit * 1000))
		)
		{
			long timeNow = System.currentTimeMillis();
			if(!isSuspendedKill)
			{
				isSuspendedKill = true;
				suspendedKillStart = timeNow;
			}
			
			if(timeNow - delay >= suspendedKillStart)
			{
				long seconds = 0;
				if(delay > 0)
				{
					seconds = delay / 1000;
				}
				// E.g. a 5000 ms delay reads " Suspended 5 secs."; exactly 1000 ms reads "1 sec.".
				String reason = " Suspended " + seconds;
				if(seconds == 1)
				{
					reason += " sec.";
				}
				else
				{
					reason += " secs.";
				}
				isBetting = false;
				if(!hasMatchedBets)
				{
					betsPanel.setResults(noBetsString);
				}
				setMarketClosed(reason);
			}
		}
		else
		{
			isSuspendedKill = false;
		}
	}
	
	/**
	 * One poll of the market, run by the tracker loop. A newer book updates every runner and the
	 * header, checks for closure, and while betting is on runs the one-shot checks, sizes dutch
	 * and insurance stakes, collects back, lay, place, scratch and cancel bets, and submits them.
	 * Without a newer book it only checks for an outage. The bets and P/L panels are refreshed
	 * after every poll.
	 */
	private void updater()
	{
		if(!keepRunning)
		{
			return;
		}
		marketBook = null;
		botBetList.clear();
		cancelBetList.clear();
		long refreshTime = -1;
		
		// Before the off the book comes from ResultFetcher; from the first in-play tick,
		// MarketFetcherx serves it.
		if(useMarketFetcher)
		{
			marketBook = MarketFetcherx.getMarketBook(marketId);
			refreshTime = MarketFetcherx.getRefreshTime(marketId);
		}
		else
		{
			marketBook = ResultFetcher.getMarketBook(marketId);
			refreshTime = ResultFetcher.getRefreshTime();
		}
		
		// Only a book newer than the last one processed is unpacked, so a repeated snapshot counts
		// toward the outage timeout instead.
		if(refreshTime > lastUpdateMillis)
		{
			if(unPackBook(marketBook))
			{
				lastUpdateMillis = refreshTime;
				headerPanel.setTime();
				// First in-play tick: move the market to the in-play fetcher, start the race clock
				// and set inPlayFlag to 1. inPlayFlag is then incremented on every in-play tick.
				if(inPlay && inPlayFlag == 0)
				{
					if(!useMarketFetcher)
					{
						
						ResultFetcher.removeMarket(marketId);
						MarketFetcherx.startMarket(marketId, 5);
						useMarketFetcher = true;
					}
					inPlayFlag = 1;
					headerPanel.setInPlay();
					inPlayTime = System.currentTimeMillis();
					setSessionPlLabel(0, "Pre-result:");
				}
				
				headerPanel.setInPlayDelay(betDelay);
				headerPanel.setMarketStatus(marketStatus.name());
				
				if(marketStatus == Utils.MarketStatusEnum.INACTIVE)
				{
					stopRunning("Race Omitted: Market Inactive");
				}
				
				if(!keepRunning)
				{
					return;
				}
				
				if(runnerHash == null || runnerHash.isEmpty())
				{
					stopRunning("Race Omitted: No Runners Found");
					return;
				}
				
				//SUSPENDED
				if(!eventLevel && inPlayMarket)
				{
					setSuspendedKill();
				}
				
				// Field size is checked only until a bet is sent, so later non-runners cannot stop
				// a race that is already betting.
				if(!firstBetSent)
				{
					checkRunnerCount();
				}
				
				if(keepRunning)
				{
					if(numberOfActiveRunners > 0)
					{
						headerPanel.setRunners(numberOfActiveRunners);
					}
				
					if(findFavs)
					{
						if(favFinder == null)
						{
							favFinder = new FavFinder();
							favFinder.findNow(runnerList);
						}	
					}
					
					long selectionId;
					JSONObject runner = null;
					long rid;
					CustomRunner cr;
					JSONBet newBet;
					
					// runnerList now holds the latest book's runners, since unPackBook replaces
					// it. Runners already removed as non-runners give a null lookup and are
					// skipped.
					for(int i = 0; i < runnerList.size(); i++)
					{
						runner = null;
						runner = (JSONObject)runnerList.get(i);
						
						if(runner != null)
						{
							rid = (long)runner.get("selectionId");
	
							cr = runnerHash.get(rid);
							
							if(cr != null)
							{
								cr.update(runner, marketStatus, inPlay);
							}
							if
							(
								cr != null
								&&
								cr.isNonRunner()
							)
							{
								setNonRunner(cr);
							}
							else
							{
								if(cr != null)
								{
									if(cr.isWinner())
									{
										winnerFound = true;
									}
									// hasMatchedBets is latched, so the unsettled-market count
									// goes up once per race. UpdateResults takes it back down
									// after settlement.
									if(!hasMatchedBets)
									{
										hasMatchedBets = cr.isMatchedBets();
										
										if(hasMatchedBets)
										{
											DefaultsPanel.incrementUnsettled(true);
										}												
									}
									
									// inPlayFlag equals 1 only on the first in-play tick, so test
									// bets are cancelled once, at the off.
									if(inPlayFlag == 1 && testMode)
									{
										cr.cancelTestBetsInPlay();
									}
								}
							}
						}
					}
	
					if(!keepRunning)
					{
						return;
					}
					
					if(inPlay)
					{
						
						if(marketStatus != Utils.MarketStatusEnum.SUSPENDED)
						{
							headerPanel.setStopWatch(System.currentTimeMillis() - inPlayTime);
						}
						inPlayFlag++;
					}
					
					// Test races have no real settlement, so a winner flag in the book also closes
					// them; live races wait for CLOSED.
					if(testMode)
					{
						if(winnerFound || marketStatus == Utils.MarketStatusEnum.CLOSED)
						{
							setMarketClosed(marketStatus.name());
							return;
						}
					}
					else
					{
						if(marketStatus == Utils.MarketStatusEnum.CLOSED)
						{
							setMarketClosed(marketStatus.name());
							return;
						}
					}
					
					
					if(isBetting)
					{
						// The first three calls do their work only on the first betting tick;
						// calcInsuranceArray reruns each tick until the insurance label has been
						// set.
						checkLowestPrice();
						checkDutchCount();
						double coupledPrice = finalCombinedPriceCheck();
						insuranceArray = calcInsuranceArray();
	
						if(!keepRunning)
						{
							return;
						}
						
						if(hasMatchedBets)
						{
							for(JSONBet insuranceObj: getInsuranceBets())
							{
								botBetList.add(insuranceObj);
							}
						}
	
						if(marketModeEnum == Utils.MarketModeEnum.PLACE)
						{
							// The number of places is taken once, from the book's winner count.
							if(placeMarketPlaces < 1)
							{
								placeMarketPlaces = numberOfWinners;
								headerPanel.setPlaces(placeMarketPlaces);
							}
						}
						// No new bets are built while the market is suspended. Cancels already
						// queued are still sent below.
						if(marketStatus != Utils.MarketStatusEnum.SUSPENDED)
						{
							// Bank and targets are pushed to the runners once, on the first
							// unsuspended betting tick, as stage 0.
							if(!bankSet)
							{
								calcDutchTarget(0);
								calcLayStake(0);
								bankSet = true;
							}
						
						
							if(marketModeEnum == Utils.MarketModeEnum.WIN && !inPlay
									&& Tracker.getBetfairTime() >= backTime)
							{
								if(nonQualMultiple > 1)
								{
									checkHighestNoBetRunner(coupledPrice);
								}
								else if(nonQualSoloMultiple > 1)
								{
									checkHighestSoloNoBetRunner();
								}
								
								if(!keepRunning)
								{
									return;
								}
							
								// Builds the equal dutch once. The target is the recovery target
								// plus any boost, e.g. 30 + 10 × 2 = 50. Without a boost, half
								// stake uses half the running loss, and the target is capped at
								// maxTarget unless dutches were reduced.
								if(dutcher == null && equalDutch && equalDutchTarget > 0)
								{
									double target = equalDutchTarget;
									target += (defaultEqualDutchTarget * dutchBoost);
									if(dutchBoost < 1) //Dutch Boost not activated
									{
										if(halfStake)
										{
											target = Math.abs(DefaultsPanel.getDutchLoss());
											target /= 2;
											String message = "50% Target: "
													+ currency + Utils.twoPlaces.format(Utils.roundDouble(target));
											headerPanel.setOverride(message);
										}
										if(maxTarget > 0)
										{
											if(target > maxTarget && reducedDutches < 1)
											{
												target = maxTarget;
											}
										}
									}
									LinkedList<Long> tempList = new LinkedList<Long>();
									
									LinkedList<Long> dutchList = checkForDutch();
									if(dutchList == null)
									{
										return;
									}
									
									dutcher = new Dutcher(target);
									displayDutchTarget = target;
									double sp;
									
									for(Long l: dutchList)
									{
										selectionId = l;
										cr = runnerHash.get(selectionId);
										if(cr != null && !cr.isNonRunner())
										{
											sp = cr.checkForDutch();
											
											if(sp > 0)
											{
												dutcher.addPrice(sp);
												tempList.add(selectionId);
											}
										}
									}
									
									
									// The dutch needs a total implied probability strictly between
									// 0 and 1, e.g. prices 3 and 4 give 1/3 + 1/4 = 0.583;
									// otherwise the race stops.
									double totalProbability = dutcher.getTotalWinProbability();
									if(totalProbability > 0 && totalProbability < 1)
									{
										double layStake;
										double largestStake = 0;
										double stakeScale = 1;
										
										//check for maxLiability
										for(Long l: tempList)
										{
											selectionId = l;
											cr = runnerHash.get(selectionId);
											if(cr != null)
											{
												layStake = dutcher.getLayStake(cr.checkForDutch());
												
												if(layStake > largestStake)
												{
													largestStake = layStake;
												}
											}
										}
										
										// Stakes over maxLiability are scaled down together, e.g.
										// largest 150 against 100 gives 66.67%. A cut of more than
										// 75% instead drops the dutch to the base target unscaled,
										// and the second pass stops the race if any stake still
										// exceeds maxLiability.
										if(largestStake > maxLiability)
										{
											stakeScale = maxLiability / largestStake;
											double stakePercent = 	Utils.roundDouble(stakeScale * 100);
											String message = "";
											if(stakePercent < 25)
											{
												dutcher.setStake(defaultEqualDutchTarget);
												message = "An Eq Dutch Stake would be reduced by > 75% ";
												message += "so recovering Default only: " + currency 
														+ Utils.twoPlaces.format(defaultEqualDutchTarget);
												
												stakeScale = 1;
											}
											else
											{
												message = "An Eq. Dutch Stake > MaxLiability. Stakes Reduced to "
														+ stakePercent
														+ "%";
											}
											headerPanel.setOverride(message);
										}
										
										largestStake = 0;
										for(Long l: tempList)
										{
											selectionId = l;
											cr = runnerHash.get(selectionId);
											if(cr != null)
											{
												layStake = Utils.roundDouble(dutcher.getLayStake(cr.checkForDutch()) * stakeScale);
												cr.setEqualDutchStake(layStake);
												
												if(layStake > largestStake)
												{
													largestStake = layStake;
												}
											}
										}
										if(largestStake > maxLiability)
										{
											stopRunning("A Dutch Stake was > "
												+ currency
												+ Utils.twoPlaces.format(maxLiability));
										}
									}
									else
									{
										String message = "No qualifying Dutches";
										if(totalProbability >= 1)
										{
											message = "Total Win Probability " + Utils.roundDouble(totalProbability) + "> 1";
										}
										stopRunning(message);
									}
								}
								else
								{
									// Without equal dutching, the once-only dutch check still runs
									// so non-qualifying dutches are cancelled.
									if(DUTCH)
									{
										checkForDutch();
									}
								}
	
							}
							
							// Repeats the danger checks on every unsuspended tick. The coupled
							// check acts only when finalCombinedPriceCheck returned a positive
							// price, which happens on the first betting tick.
							if(nonQualMultiple > 1)
							{
								checkHighestNoBetRunner(coupledPrice);
							}
							else if(nonQualSoloMultiple > 1)
							{
								checkHighestSoloNoBetRunner();
							}
							
							if(!keepRunning)
							{
								return;
							}
							
							for(Long l: runnerIdList)
							{
								selectionId = l;
							
								cr = runnerHash.get(selectionId);
	
								if(cr != null)
								{
									
									if(marketModeEnum == Utils.MarketModeEnum.WIN)
									{
										newBet = null;
										newBet = cr.getScratchBet();
										if(newBet != null)
										{
											botBetList.add(newBet);
										}
										
										// Back bets are built only before the off, outside
										// place-only mode, and from backTime on;
										// setSuperValueRunner is called for each runner before
										// that.
										if(!inPlay && !Tracker.isPlaceOnly())
										{
											cr.setSuperValueRunner();
											newBet = null;
											
											if(BACK && Tracker.getBetfairTime() >= backTime)
											{
												newBet = cr.setBackBet(DUTCH, equalDutch, insuranceArray);
											}
											if(newBet != null)
											{
												botBetList.add(newBet);
											}
											
											// The intelli-stake label is fixed after the first
											// back bet is built, or after bets were submitted.
											if(newBet != null || firstBetSubmitted)
											{
												intelliSureSet = true;
												setInsuranceLabel(insuranceArray, cr.getBackStakeString());
											}
											
										}
										
										if(inPlay && LAY && cancelLaysPercent > 0)
										{
											long now = System.currentTimeMillis();
											long countdown = inPlayTime + cancelLaysMillis - now;										
											headerPanel.setCancelLayCountdown(countdown);
										}
										
										// Lays may be placed before the off, when the cancel
										// percentage is off, or within the in-play window; e.g.
										// cancelLaysMillis 31000 allows lays for 31 s after the
										// off.
										if(!Tracker.isSuspendLays())
										{
											if(
													cancelLaysPercent < 0
													||
													inPlayTime < 1
													||
													System.currentTimeMillis() < (inPlayTime + cancelLaysMillis)
											)
											{
												//Lay
												
												newBet = null;
												
												if(LAY && Tracker.getBetfairTime() >= layTime)
												{
													newBet = cr.setLayBet();
													
												}
												
												if(newBet != null)
												{
													botBetList.add(newBet);
												}
	
											}
										}
										
										// One second after the window closes, lays are cancelled
										// once for the market. `layBetsCancelled` is set on the
										// last runner visited, so every runner adds its lay
										// cancels in that tick.
										if(inPlay && cancelLaysPercent > 0)
										{
											long now = System.currentTimeMillis();
											if
											(
												now > (inPlayTime + cancelLaysMillis + 1000)
												&&
												!layBetsCancelled
											)
											{
												if(testMode)
												{
													cr.cancelTestBets(Utils.BetTypeEnum.LAY);
													
												}
												else
												{
													LinkedList<JSONBet> laysCancel = cr.getCancelLayBetList();
													for(JSONBet layCancelObj: laysCancel)
													{
														cancelBetList.add(layCancelObj);
													}
												}
												layBetsCancelled = l.equals(runnerIdList.getLast());
											}
										}
										
										// Queued cancels are moved into this tick's batch and
										// cleared on the runner, so each is sent once.
										LinkedList<JSONBet> cancelList = cr.getCancelBetList();
										for(JSONBet cancelObj: cancelList)
										{
											cancelBetList.add(cancelObj);
										}
										cr.clearCancelBetList();
									
									}
									else
									{
										newBet = null;
										if(!inPlay)
										{
											// Place markets only back, before the off, using the
											// number of places.
											newBet = cr.setPlaceBackBet((int)placeMarketPlaces);
											if(newBet != null)
											{
												botBetList.add(newBet);
											}
										}
									}
								}
								
							}	
						}
						
						// Cancels are sent before the new bets are submitted.
						if(cancelBetList.size() > 0)
						{
							cancelBets(cancelBetList);
						}
						
						if(keepRunning)
						{
							// Any bet built marks firstBetSent, which ends the pre-bet danger and
							// field-size checks. Live bets go on a SubmitBets thread; test bets
							// are recorded on the runners at once, with the cancel listener
							// attached.
							if(botBetList.size() > 0)
							{
								firstBetSent = true;
								if(!testMode)
								{
									SubmitBets bets = new SubmitBets(botBetList);
									bets.start();
								}
								else
								{
									firstBetSubmitted = true;
									CustomRunner bettingRunner;
									
									for(JSONBet bet: botBetList)
									{
										bettingRunner = runnerHash.get(bet.getSelectionId());
										bet.cancelButton[0].addActionListener(cancelBetListener);
										if(bettingRunner != null)
										{
											bettingRunner.setBetSubmitted(bet);
										}
									}
								}
							}
						}
					}
				}
			}
			else
			{
				setNoPrices();
			}
		}
		else
		{
			setNoPrices();
		}
		setSubmittedPanels();
		if(DUTCH || insuranceCount > 0)
		{
			setPLPanel();
		}
	}
	
	/**
	 * Stops the race once no fresh book has arrived for maxOutageMillis, e.g. 600000 ms reads as
	 * "600 secs".
	 */
	private void setNoPrices()
	{
		long timeNow = System.currentTimeMillis();
		if (
				timeNow > (lastUpdateMillis + maxOutageMillis)
		)
		{
			stopRunning("Race Omitted: Failed to get Market for "
					+ (int)(maxOutageMillis / 1000) + " secs (possible Bot restart required)");
		}
	}

	/**
	 * Raises maxLiability once at activation when equal-dutch recovery is in phased mode. A loss
	 * of at least 4× maxLiability gives ×1.5, 8× gives ×2, 12× ×3 and 16× ×4. E.g. maxLiability
	 * 100 with a loss of 900 becomes 200, and the new limit is pushed to every runner.
	 */
	private void adjustMaxLiability()
	{
		if(phasedMaxLiability && equalDutch && dutchRecoverTarget)
		{
			double adjust = 1;
			double dutchLoss = Math.abs(DefaultsPanel.getDutchLoss());
			
			if(dutchLoss >= maxLiability * 4)
			{
				if(dutchLoss >= maxLiability * 16)
				{
					adjust = 4;
				}
				else if(dutchLoss >= maxLiability * 12)
				{
					adjust = 3;
				}
				else if(dutchLoss >= maxLiability * 8)
				{
					adjust = 2;
				}
				else
				{
					adjust = 1.5;
				}
				
				maxLiability = Utils.roundDouble(maxLiability * adjust);
				CustomRunner cr = null;
				long selectionId;
				
				for(Long rId: runnerIdList)
				{
					selectionId = rId;
					cr = runnerHash.get(selectionId);
					if(cr != null)
					{
						cr.adjustMaxLiability(maxLiability);
					}
				}
				
				String s = "MaxLiability per Bet: " + currency + Utils.twoPlaces.format(maxLiability);
				headerPanel.setMaxLiabilityText
				(
						s
						,Utils.cWarning
				);
				
				if(DefaultsPanel.isLinkPhased())
				{
					adjustMaxCombinedPrice(adjust);
				}
			}
		}
	}
	
	/**
	 * Raises the max coupled price by the phase factor, except that ×1.5 adds 1. E.g. 2.0 with
	 * factor 3 becomes 5.0, and the label records the sum.
	 */
	private void adjustMaxCombinedPrice(double adjust)
	{
		String s = "MaxCpld Price: " + maxCombinedPrice + " + ";
		if(adjust > 1)
		{
			if(adjust == 1.5)
			{
				adjust = 1;
			}
			maxCombinedPrice += adjust;
		}
		s += adjust + " = " + maxCombinedPrice + " ";
		headerPanel.setLinkPhased(s);
	}
	
	/**
	 * For each runner as the assumed winner, it totals that runner's if-wins with the if-loses of
	 * every other matched runner. It shows the highest such total as max profit and the lowest
	 * if-loses total as max loss. The ±1000 starting values are placeholders that the first runner
	 * replaces.
	 */
	private void setPLPanel()
	{
		if(hasMatchedBets)
		{
			String labelString = "";
			double ifLose = 0;
			double ifWin = 0;
			long selectionId;
			long otherId;
			double maxProfit = -1000;
			double maxLoss = 1000;
			CustomRunner cr;
			
			for(Long l: runnerIdList)
			{
				selectionId = l;
				ifLose = 0;
				ifWin = 0;
				cr = runnerHash.get(selectionId);
				
				if(cr != null && cr.isMatchedBets())
				{
					ifWin += cr.getIfWins();
					ifLose += cr.getIfLoses();
				}
				
				for(Long l2: runnerIdList)
				{
					otherId = l2;
					if(otherId != selectionId)
					{
						cr = null;
						cr = runnerHash.get(otherId);
						if(cr != null && cr.isMatchedBets())
						{
							ifLose += cr.getIfLoses();
							ifWin += cr.getIfLoses();
						}
					}
				}
				if(ifWin > maxProfit)
				{
					maxProfit = ifWin;
				}
				if(ifLose < maxLoss)
				{
					maxLoss = ifLose;
				}
				
			}
			labelString = "<html><table><tr>";
			labelString += "<td color = 'blue' align = 'left'><i>Max Profit: " + currency
					+ Utils.twoPlaces.format(maxProfit) + "</i></td>";
			labelString += "<td color = '#cc0000' align = 'right'> <i>"
					+ "Max Loss: " + currency + Utils.twoPlaces.format(maxLoss) + "</i></td>";
			labelString += "</tr></table>";
			
			plLabel.setText(labelString);
		}
	}
	
	/**
	 * Handles a runner the first time it is seen as a non-runner: its adjustment factor is kept
	 * for checkForAdjustment, and it is removed from every index so later loops skip it. The count
	 * is incremented before the test, so each 4th, 8th… non-runner starts a new table row after
	 * the "NonRunners:" cell.
	 */
	private void setNonRunner(CustomRunner cr)
	{
		if(runnerIdList.contains(cr.getSelectionId()))
		{
			double adjustmentFactor = 0;
			String resultString = "<html><table><tr><td>NonRunners: </td>";
			nonRunnerCount++;
			adjustmentFactor = cr.getAdjustmentFactor();
			runnerHash.remove(cr.getSelectionId());
			runnerIdList.remove(cr.getSelectionId());
			if(nonRunnerCount % 4 == 0)
			{
				nonRunnerString += "</tr><tr>";
			}
			nonRunnerString += cr.getNonRunnerString();
			resultString += nonRunnerString;
			resultString += "</tr></table></html>";
			nonRunnersLabel.setText(resultString);
			nonRunnerReductionList.add(adjustmentFactor);
			runnerNameHash.remove(cr.getEditedRunnerName());
		}
	}

	/**
	 * Adds any new cancel button to the bets panel and rebuilds the matched-bets tables. A
	 * button's action command is "selectionId~betId", and the bet id keeps the same bet from being
	 * added twice.
	 */
	private void setSubmittedPanels()
	{
		String avBackString = "";
		String avLayString = "";
		CustomRunner cr;
		String betId;
		String[] parts;
		
		for(Long l: runnerHash.keySet())
		{
			cr = null;
			cr = runnerHash.get(l);
			
			if(cr != null)
			{
				betId = "";
				for(JButton b: cr.getCancelBackButtonList(0))
				{
					parts = b.getActionCommand().split("~");
					if(parts != null && parts.length > 1)
					{
						betId = parts[1];
						if(!betDisplayIdList.contains(betId))
						{
							betsPanel.addBackButton(b);
							betDisplayIdList.add(betId);
						}
					}
				}
				
				for(JButton b: cr.getCancelLayButtonList(0))
				{
					parts = b.getActionCommand().split("~");
					if(parts != null && parts.length > 1)
					{
						betId = parts[1];
						if(!betDisplayIdList.contains(betId))
						{
							betsPanel.addLayButton(b);
							betDisplayIdList.add(betId);
						}
					}
				}
				avBackString += cr.getAvBackString();
				avLayString += cr.getAvLayString();
			}
		}
		
		if(!avBackString.equals(""))
		{
			String labelText = "<html>";
			labelText += Utils.makeTableHeader("Matched Back Bets", 2, Globals.getTableWidth(), "b8c1da", true);
			labelText += avBackString + "</table></html>";
			betsPanel.setMatchedBacksLabel(labelText);
		}
		
		if(!avLayString.equals(""))
		{
			String labelText = "<html>";
			labelText += Utils.makeTableHeader("Matched Lay Bets", 2, Globals.getTableWidth(), "ddadca", true);
			labelText += avLayString + "</table></html>";
			betsPanel.setMatchedLaysLabel(labelText);
		}
		
		
	}

	/**
	 * Copies the book's fields into the market state and returns false only for a null book. A
	 * missing or differently typed field throws from the cast. The runner list is replaced only
	 * when the book has "runners".
	 */
	private boolean unPackBook(JSONObject book)
	{
		boolean unpacked = false;
		
		if (book != null)
		{
			unpacked = true;
			if(unpacked)
			{
				marketStatus = Utils.MarketStatusEnum.valueOf((String)book.get("status"));
				betDelay = (long)book.get("betDelay");
				version = (long)book.get("version");
				complete = (boolean)book.get("complete");
				inPlay = (boolean)book.get("inplay");
				numberOfWinners = (long)book.get("numberOfWinners");
				numberOfRunners = (long)book.get("numberOfRunners");
				numberOfActiveRunners = (long)book.get("numberOfActiveRunners");
				totalMatched = (double)book.get("totalMatched");
				totalAvailable = (double)book.get("totalAvailable");
				crossMatching = (boolean)book.get("crossMatching");
				runnersVoidable = (boolean)book.get("runnersVoidable");
				
				if(book.containsKey("runners"))
				{
					runnerList = (JSONArray)book.get("runners");
				}	
			}
		}
		return unpacked;
	}

	
	/**
	 * Omits a race whose active field is outside [minRunners, maxRunners], e.g. 4 runners with a
	 * minimum of 5, and hides its table. Closed and inactive markets are not checked.
	 */
	private void checkRunnerCount()
	{
		if(marketStatus != Utils.MarketStatusEnum.CLOSED 
				&&
				marketStatus != Utils.MarketStatusEnum.INACTIVE)
		{
			String reason = "Race Omitted: ";
		
			if(numberOfActiveRunners < minRunners)
			{
				stopRunning(" < " + minRunners + " Runners");
				contentPanel.setVisible(false);
			}
			
			if(numberOfActiveRunners > maxRunners)
			{
				stopRunning(" > " + maxRunners + " Runners");
				contentPanel.setVisible(false);
			}
		}
	}


	public String getMarketId()
	{
		return marketId;
	}
	
	public String getMarketName()
	{
		return marketName;
	}
	
	public long getStoppedTime()
	{
		return stoppedTime;
	}
	
	public void stopRunning(String reason)
	{
		// Only the first stop, started or not, records its reason and `stoppedTime` and
		// deregisters the market. Later calls only clear `keepRunning`.
		if(stoppedTime < 0)
		{	
			keepRunning = false;
			if(useMarketFetcher)
			{

				MarketFetcherx.removeMarket(marketId);
			}
			else

			{

				ResultFetcher.removeMarket(marketId);
			}
	
			// The stop reason stays in the time label; setBfTime will not restart a panel whose
			// stoppedTime is set.
			headerPanel.timeLabel.setText("Status Report: Stopped: " + reason);
			stoppedTime = System.currentTimeMillis();
		}
		keepRunning = false;
	}

	public boolean isStoppedAtProfit()
	{
		return stoppedAtProfit;
	}
	
	public boolean isStoppedAtLoss()
	{
		return stoppedAtLoss;
	}
	
	public boolean isStoppedAtWinner()
	{
		return stoppedAtWinner;
	}
	
	public boolean isHasMatchedBets()
	{
		return hasMatchedBets;
	}
	
	public boolean isMarketSettled()
	{
		return marketSettled;
	}
	
	public void cleanUp()
	{
		stopRunning("");
	}

	/**
	 * Submits one batch of live bets off the tracker thread and records each accepted bet on its
	 * runner with the cancel listener attached.
	 */
	public class SubmitBets extends Thread
	{
		private LinkedList<JSONBet> submittedBetList;
		private LinkedList<JSONBet> betList = new LinkedList<JSONBet>();
		
		public SubmitBets(LinkedList<JSONBet> bets)
		{
			// Copies the bets because updater clears botBetList on its next tick while this thread
			// may still be running.
			for(JSONBet bet: bets)
			{
				betList.add(bet);
			}
		}
		public void run()
		{
			if(betList.size() < 1)
			{
				return;
			}
			submittedBetList = null;
			submittedBetList = betRoutines.getSubmittedBets(betList);
			CustomRunner cr;
			
			if(submittedBetList != null)
			{
				if(submittedBetList.size() > 0)
				{
					firstBetSubmitted = true;
					MyMenuBar.setBetTime(betRoutines.getBetDelay());
				}
				
				for(JSONBet bet: submittedBetList)
				{
					cr = runnerHash.get(bet.getSelectionId());
					bet.cancelButton[0].addActionListener(cancelBetListener);
					if(cr != null)
					{
						cr.setBetSubmitted(bet);
					}
				}
			}
		}
	}
	
	/**
	 * Shared by every bet's cancel button. It reads "selectionId~betId" from the action command
	 * and cancels that one bet, on the runner in test mode or through betRoutines when live.
	 */
	ActionListener cancelBetListener = new ActionListener()
	{
		JButton button;
		String command;
		String[] parts;
		Long selectionId;
		String betId;
		LinkedList<String> idList;
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			idList = new LinkedList<String>();

			button = (JButton)e.getSource();
			command = button.getActionCommand();
			parts = command.split("~");
			selectionId = Long.parseLong(parts[0]);
			betId = parts[1];
			idList.add(betId);
			CustomRunner cr;
			
			if(testMode)
			{
				cr = runnerHash.get(selectionId);
				if(cr != null)
				{
					cr.cancelTestBet(betId);
				}
				
			}
			else
			{
				betRoutines.cancelBets(idList);
			}
		}
	};
	
	/**
	 * Test mode cancels each bet object directly; live mode sends one cancel request with all the
	 * bet ids.
	 */
	private void cancelBets(LinkedList<JSONBet> bets)
	{
		if(bets.size() > 0)
		{
			LinkedList<String> betIdList = new LinkedList<String>();
			
			for(JSONBet bet: bets)
			{
				betIdList.add(bet.getBetId());
				if(testMode)
				{
					bet.cancelBet();
				}
			}
			
			if(!testMode)
			{
				betRoutines.cancelBets(betIdList);
			}
		}
	}

	
	
	/**
	 * Stores session P/L less the total submitted liability as the bank needed, e.g. 50 - 120 =
	 * -70. A positive sum is negated so it always reduces the figure.
	 */
	private void getMaxRequiredBank()
	{
		double required = 0.0;
		double ifLose = 0.00;
		CustomRunner cr;
		double sessionPL = ResultFetcher.getSessionPL();
		for(Long rid: runnerIdList)
		{
			cr = runnerHash.get(rid);
			if(cr != null && !cr.isNonRunner())
			{

				ifLose += cr.getSubmittedLiability();
			}
		}

		if(ifLose > 0)
		{
			ifLose = 0 - ifLose;
		}
		required = sessionPL + ifLose;
		DefaultsPanel.setMaxRequiredBank(Utils.roundDouble(required));
		

	}
	
	/**
	 * Builds the CSV prefix for result lines: date, day, market, absolute required bank and the
	 * mode. BACK wins over LAY, and DUTCH is the fallback label.
	 */
	private void makeLinearString()
	{
		linearString = raceObject.getStartDate() + ",";
		linearString += raceObject.getStartDay() + ",";
		linearString += marketName + ",";
		double req = DefaultsPanel.getMaxRequiredBank();
		linearString += Utils.twoPlaces.format(Utils.roundDouble(Math.abs(req))) + ",";
		if(BACK)
		{
			linearString += "BACK,";
		}
		else if(LAY)
		{
			linearString += "LAY,";
		}
		else
		{
			linearString += "DUTCH,";
		}
	}

	/**
	 * Builds the dutch analysis CSV prefix from the race's settings. A negative reset or max
	 * multiple is written as 0, and a negative maxTarget as "0".
	 */
	private void makeAnalysisString()
	{
		analysisString = raceObject.getStartDate() + ",";
		analysisString += raceObject.getStartDay() + ",";
		analysisString += DefaultsPanel.getProfileText() + ",";
		analysisString += marketName + ",";
			
		analysisString += maxDutches + ",";
		analysisString += Utils.twoPlaces.format(Utils.roundDouble(maxLiability)) + ",";
		analysisString += minBackPrice + ",";
		analysisString += gridPanel.getBackMaxPrice() + ",";
		analysisString += Utils.twoPlaces.format(Utils.roundDouble(displayDutchTarget)) + ",";
		analysisString += defaultMinCombinedPrice + ",";
		analysisString += maxCombinedPrice + ",";
		int resetInt = DefaultsPanel.getResetMultiple();
		if(resetInt < 0)
		{
			resetInt = 0;
		}
		analysisString += resetInt + ",";
		
		int maxMultipleInt = DefaultsPanel.getMaxMultiple();
		if(maxMultipleInt < 0)
		{
			maxMultipleInt = 0;
		}
		analysisString += maxMultipleInt + ",";
		if(maxTarget < 0)
		{
			analysisString += "0,";
		}
		else
		{
			analysisString += Utils.twoPlaces.format(Utils.roundDouble(maxTarget)) + ",";
		}
	}

	/**
	 * Daemon thread, started by its own constructor, that waits for settlement and then posts
	 * results, loss recovery, bank and CSV records. The runner result set is polled every second
	 * with no time limit; a live race then waits up to 15 minutes for the real result set.
	 */
	class UpdateResults extends Thread
	{
		private long delay = 1000;
		private String resultString = "";
		private CustomRunner cr;
		private String resultsTable;
		private String csvString;
		
		public UpdateResults()
		{
			csvString = "";
			setDaemon(true);
			start();
		}
		
		public void run()
		{
			while(!runnerResultSet.isSettled())
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException ie) {}
			}
			
			
			for(Long id: runnerIdList)
			{
				cr = runnerHash.get(id);
				if(cr != null && !cr.isNonRunner())
				{
					cr.setVirtualWinner(false);
				}
			}
			
			for(Long id: runnerResultSet.getWinnerList())
			{
				cr = runnerHash.get(id);
				if(cr != null)
				{
					cr.setWinner();
				}
			}

			if(testMode)
			{
				resultString = runnerResultSet.getDetailsTable();
				if(resultString.length() > 0)
				{
					resultString = "<html>" + resultString + "</html>";
					csvString = runnerResultSet.getCSV();
				}
			}
			else
			{
				long timeout = System.currentTimeMillis() + (60000 * 15);
				while(!realResultSet.isSettled() && System.currentTimeMillis() < timeout)
				{
					resultsTable = realResultSet.getDetailsTable();
					try
					{
						Thread.sleep(delay);

					}
					catch (InterruptedException ex)	{}
				}
				
				if(realResultSet.isSettled())
				{
					resultString = "<html>" + realResultSet.getDetailsTableString() + "</html>";
					csvString = realResultSet.getCSV();
				}
			}
			
			// An empty result string means settlement was not confirmed, so the unsettled count,
			// bank and summary are not updated and an error message is shown instead.
			if(resultString.length() > 0)
			{
				DefaultsPanel.incrementUnsettled(false);
				betsPanel.setResults(resultString);
				
				if(testMode)
				{
					marketPL = runnerResultSet.getMarketPL();
					resultString = runnerResultSet.getResultsTable();
				}
				else
				{
					marketPL = realResultSet.getMarketPL();
					resultString = realResultSet.getResultsTable();
				}
				
				DefaultsPanel.incrementBank(marketPL);
				
				BetSummary.setDayPL
				(
					DefaultsPanel.getDayPL()
					, DefaultsPanel.getDayMarkets()
					, DefaultsPanel.getDayWinners()
				);
				
				BetSummary.addResult(resultString, Tracker.getBetfairTime());
				headerPanel.setMarketStatus("CLOSED");
				headerPanel.timeLabel.setText("Market Settled");
			}
			
			else
			{
				resultString = "<html><p align = center>Problem Retrieving<br />Results.</p></html>";
				betsPanel.setResults(resultString);
			}
			
			// Loss trackers are updated with the final P/L. The false flag marks these as settled
			// updates, unlike the provisional ones from checkForVirtualWinner.
			if(backRecover)
			{
				DefaultsPanel.incrementBackLoss(false, virtualPL, marketPL, raceObject.getFGBotName());
			}

			if(dutchLossRecover)
			{
				if(equalDutch && equalDutchTarget > 0)
				{
					DefaultsPanel.incrementDutchLoss(false, virtualPL, marketPL, raceObject.getFGBotName(),virtualResultsEnabled);
				}
			}
			
			
			if(layStakePlan)
			{
				DefaultsPanel.incrementLayLoss(false, virtualPL, marketPL);
				String s = "Current Lay Loss: " + currency + Utils.twoPlaces.format(Utils.roundDouble(DefaultsPanel.getLayLoss()));
				sportHeaderPanel.setBank(s);
			}
			
			if(bankPercent > 0 && !equalDutch && !layStakePlan)
			{
				String s = "Back Bank" + currency + Utils.twoPlaces.format(DefaultsPanel.getBank());
				sportHeaderPanel.setBank(s);
			}
			setSessionPlLabel(1, "Post-result");
			String profileText = DefaultsPanel.getProfileText();
			double netPL = ResultFetcher.getSessionPL();

			BetSummary.setFooterString
			(
					profileText
					, currency
					, netPL
					, DefaultsPanel.getSummaryString()
			);
			
			String s = BetSummary.getSummaryString
			(
					profileText
					, currency
					, netPL
					, DefaultsPanel.getRawSummaryString()
			);
	
		
			if(Tracker.getBetRecord(2) != null && csvString.length() > 0)
			{
				Tracker.getBetRecord(2).addSummary(s);
			}
			
			sportHeaderPanel.updateFunds();
			
			if(Tracker.getBetRecord(0) != null && csvString.length() > 0)
			{
				Tracker.getBetRecord(0).addRecord(csvString);
			}
			
			if(DUTCH & dutchRecoverTarget)
			{
				csvString = getDutchCsvString(csvString);
				if(Tracker.getBetRecord(1) != null && csvString.length() > 0)
				{
					Tracker.getBetRecord(1).addRecord(csvString);
				}
			}


			// calcDutchTarget(1) shows the "Next" target and may disable provisional results
			// through setVariableStopProfit; marketSettled then reports completion to callers.
			ResultFetcher.removeMarket(marketId);
			calcDutchTarget(1);
			marketSettled = true;
		}
		
	}
	
	/**
	 * Records are split on "~" and fields on ",". Each record's first five fields are replaced by
	 * analysisString and a "~" is appended. E.g. "a,b,c,d,e,f,g" becomes analysisString + "f,g,~".
	 */
	private String getDutchCsvString(String originalCsvString)
	{
		String dutchCsvString = "";
		String s;
		String[] parts = null;
		String[] elements = null;

		parts = originalCsvString.split("~");
		if(parts != null)
		{
			for(String record: parts)
			{
				elements = null;
				s = null;
				elements = record.split(",");
				s = dutchCsvString;
				
				if(elements != null)
				{
					s += analysisString;
					if(elements.length > 5)
					{
						for(int i = 5; i < elements.length; i++)
						{
							s += elements[i] + ",";
						}
					}
				} 
				
				s += "~";
				dutchCsvString = s;
			}
		}
		
		if(dutchCsvString.length() > 0)
		{
			dutchCsvString = dutchCsvString.substring(0, dutchCsvString.length());
		}
		
		return dutchCsvString;
	}
	
	/**
	 * Ends the market: betting stops, status is shown, tracking is stopped and the required bank
	 * is stored. With matched bets, it runs the provisional result and hands the runners' bets to
	 * fresh result sets. If no runner supplies a result, the no-bets message is shown and
	 * UpdateResults is not started.
	 */
	private void setMarketClosed(String reason)
	{
		isBetting = false;

		headerPanel.hideInPlay();
		int resultRunnerCount = 0;
		String marketName = "Test Race";
		String status = "CLOSED";
		
		if(testMode)
		{
			status = "Test Race Completed";
		}
		else
		{
			status = marketStatus.name();
		}
		headerPanel.setMarketStatus(status);
		if(!hasMatchedBets)
		{
			betsPanel.setResults(noBetsString);
		}
		
		plLabel.setVisible(false);
		stopRunning(status);
		getMaxRequiredBank();
	
		
		if(hasMatchedBets)
		{
			if(marketModeEnum == Utils.MarketModeEnum.WIN)
			{
				checkForVirtualWinner();
			}
			
			makeLinearString();
			makeAnalysisString();
			CustomRunner cr;
			
			marketName = this.marketName;

			if(marketModeEnum == Utils.MarketModeEnum.PLACE)
			{
				marketName += "(Pl)";
			}
			runnerResultSet = new RunnerResultSet
			(
				marketId
				, numberOfWinners
				, marketName
				, commissionRate
				, currency
				, linearString
				, testMode
			);

			runnerResultSet.setFormatFGBOT();
			realResultSet = new RealResultSet
			(
				marketId
				, numberOfWinners
				, marketName
				, commissionRate
				, currency
				, linearString
			);
			
			realResultSet.setFormatFGBOT();
			
			for(Long runnerId: runnerIdList)
			{
				cr = runnerHash.get(runnerId);
				
				if(cr != null && !cr.isNonRunner())
				{
					// Test mode sends each runner's simulated result; live mode sends the matched
					// bet ids, names and steamer mode for later lookup.
					if(testMode)
					{
						
						if(cr.getRunnerResult() != null)
						{
							runnerResultSet.addRunner(runnerId, cr.getRunnerResult());
							resultRunnerCount++;
						}
						
					}
					else
					{
						if(cr.getMatchedBetIdList().size() > 0)
						{
							realResultSet.addRunner
							(
									runnerId
									,cr.getMatchedBetIdList()
							);
							realResultSet.addRunnerName
							(runnerId
									, cr.getRunnerBetName()
							);
							realResultSet.addShortRunnerName
							(
									runnerId
									, cr.getRunnerName()
							);
							realResultSet.addSteamerMode
							(
									runnerId
									, cr.getSteamerMode()
							);
							resultRunnerCount++;
						}
					}
				}
			}
			
			if(resultRunnerCount > 0)
			{
				ResultFetcher.addRunnerResultSet(runnerResultSet);
				new UpdateResults();

			}
			else
			{
				betsPanel.setResults(noBetsString);
				stopRunning(status);
			}		
		}
	}
	
	/**
	 * Asks for live bet status at most once a second, across every transaction of every runner,
	 * and only after a bet was submitted.
	 */
	private void showBets()
	{
		if(!testMode && firstBetSubmitted)
		{
			if(System.currentTimeMillis() < showBetsTime)
			{
				return;
			}
			
			showBetsTime = System.currentTimeMillis() + 1000;
			
			LinkedList<JSONBet> betStatusList = new LinkedList<JSONBet>();
			CustomRunner cr;
			
			for(Long runnerId: runnerHash.keySet())
			{
				cr = runnerHash.get(runnerId);
				
				if(cr != null)
				{
					for(Transaction trans: cr.getTransactionList())
					{
						betStatusList.add(trans.getBet(0));
					}
				}
			}
			
			betRoutines.getBetStatus(betStatusList);
		}
	}
	
	/**
	 * Target 0 writes the session and day P/L to the header; any positive target writes them to
	 * the right-column labels. For dutching, a negative carry-forward is shown with the net
	 * figure, e.g. day 30, c/f -50, net -20.
	 */
	private void setSessionPlLabel(int target, String suffix)
	{
		double netPL = ResultFetcher.getSessionPL();
		String s = "<html><p>" + suffix + " Session P/L: " + getRedGreenPLString(netPL);
		s += "</p></html>";
		if(target < 1)
		{
			headerPanel.setSessionPl(s);
		}
		else
		{
			sessionPLLabel.setText(s);
		}
		
		netPL = DefaultsPanel.getDayPL();
		s = "<html><p>DayP/L: " + getRedGreenPLString(netPL);
		
		if(DUTCH)
		{
			double checkPL = netPL + lossCF;
			if(lossCF < 0)
			{
				s += " (c/f ";
				s += getRedGreenPLString(lossCF);
				s += ") ";
				s += getRedGreenPLString(checkPL);
			}
			
		}
		s += "</p></html>";
	
		if(target < 1)
		{
			headerPanel.setDayPl(s);
		}
		else
		{
			dayPLLabel.setText(s);
		}
	}

	/**
	 * Recomputes each runner's lay stake. The label shows the lay loss and the stake from the last
	 * runner in runnerIdList, and only with the lay stake plan.
	 */
	private void calcLayStake(int stage)
	{
		CustomRunner cr = null;
		long selectionId;
			String s = "<html><p>BetTime Lay Loss: ";
			
			double loss = DefaultsPanel.getLayLoss();
			double stake = 0;
			s += this.getPLString(loss);
			
			for(Long runnerId: runnerIdList)
			{
				selectionId = runnerId;
				cr = runnerHash.get(selectionId);
				if(cr != null)
				{
					stake = cr.calcLayStake();
				}
			}

			s += " Lay Stake: " + currency + Utils.twoPlaces.format(Utils.roundDouble(stake));
			s += "</p></html>";
			
			if(layStakePlan)
			{
				targetLabel.setText(s);	
			}
	}

	/**
	 * Returns the factor applied to the recovered loss: 1, unless recovery is on and base target +
	 * loss exceeds resetLimit. Then it is resetMultiplePercent / 100, e.g. 50 gives 0.5, or, with
	 * no percent, the header target is reset at stages 0 and 1 and 1 is returned.
	 */
	private double checkForReset(int stage, double dutchLoss)
	{
		double target = 1;
		
		if(dutchRecoverTarget)
		{
			double sum = defaultEqualDutchTarget + dutchLoss;
			
			if(resetLimit > 0)
			{
				if(sum > resetLimit)
				{
					if(resetMultiplePercent > 0)
					{
						target = resetMultiplePercent / 100;
					}
					else
					{
						if(stage < 2)
						{
							sportHeaderPanel.resetTarget();
						}
					}
				}
			}
		}
		
		return Utils.roundDouble(target);
	}
	
	/**
	 * Sets bank, back recovery and equal-dutch targets for a stage: 0 at bet time (runners and
	 * target label), 1 after settlement ("Next"), 2 for a provisional result ("Prov."). The
	 * recovered target is base + |loss| × reset factor once the loss reaches dutchThreshold ×
	 * base; a negative threshold lets any loss qualify. E.g. base 10, loss 40, threshold 3 gives
	 * 50, then 2.5 commission at 5% makes 52.5.
	 */
	private void calcDutchTarget(int stage)
	{
		headerPanel.setInRecovery(false);
		if(BACK || DUTCH)
		{
			bank = DefaultsPanel.getBank();
			if(stage < 1)
			{
				CustomRunner cr = null;
				long selectionId;
				for(Long runnerId: runnerIdList)
				{
					selectionId = runnerId;
					cr = runnerHash.get(selectionId);
					if(cr != null)
					{
						cr.setBank(bank, bankPercent);
					}
				}
			}
		}
		
		
		if(BACK && !DUTCH && backRecover)
		{
		
			
			double loss = Math.abs(DefaultsPanel.getBackLoss());
			String s = "";
			if(loss > 0)
			{
				s = "Retrieving Loss of "
						+ currency + Utils.twoPlaces.format(loss);
				CustomRunner cr = null;
				long selectionId;
				for(Long runnerId: runnerIdList)
				{
					selectionId = runnerId;
					cr = runnerHash.get(selectionId);
					if(cr != null && !cr.isNonRunner())
					{
						cr.setBackRecoveryTarget(loss);
					}
				}
			}
			if(stage < 1)
			{
				targetLabel.setForeground(Utils.cWarning);
				targetLabel.setText(s);
			}
			sportHeaderPanel.setBackLossLabel();

		}
		
		if(DUTCH)
		{
			equalDutchTarget = defaultEqualDutchTarget;
			double checkReset = 1;
			String recoverComm = "";
			double dutchLoss;
			double targetVal = 0;
			double commission = 0;
			if(equalDutch)
			{
				if(equalDutchTarget > 0)
				{		
					dutchLoss = DefaultsPanel.getDutchLoss();	
					
					checkReset = checkForReset(stage, Math.abs(dutchLoss));
									
					if(dutchRecoverTarget)
					{
						if(Math.abs(dutchLoss) >= (dutchThreshold * defaultEqualDutchTarget))
						{
							equalDutchTarget += (Math.abs(dutchLoss) * checkReset);
							headerPanel.setInRecovery(true);
						}


						targetVal = equalDutchTarget;
						commission = (equalDutchTarget * commissionRate);
						equalDutchTarget += commission;
						recoverComm = " + "
								+ currency
								+ Utils.twoPlaces.format
								(
										Utils.roundDouble(commission)) + " comm.";	
					}
					else
					{
						if(bankPercent > 0)
						{
							// Without recovery, a bank percentage sets the target, e.g. 1000 × 2 /
							// 100 = 20, before commission.
							equalDutchTarget = (bank * bankPercent) / 100;
						}
						
						targetVal = equalDutchTarget;
						commission = (equalDutchTarget * commissionRate);
						equalDutchTarget += commission;
					}
					
					if(stage < 1)
					{
						String s = "<html><p align = 'center'>BetTime Dutch Loss: ";
						
						// The label shows maxTarget when the grossed-up target exceeds it and
						// dutches were not reduced; the commission note is then left as set
						// earlier.
						if(maxTarget > 0 && equalDutchTarget > maxTarget && reducedDutches < 1)
						{
							targetVal = maxTarget;
						}
						else
						{
							recoverComm = " + "
									+ currency
									+ Utils.twoPlaces.format
									(
											Utils.roundDouble(commission)) + " comm.";	
						}
	
						s += getPLString(dutchLoss);
						s += "&nbsp;&nbsp;";
						
						if(checkReset < 1)
						{
							s += "<font color = '#cc0000'>";
							s += (int)resetMultiplePercent + "% Target: </font>";
						}
						else
						{
							s += " Target: ";
						}

						s += currency + Utils.twoPlaces.format(Utils.roundDouble(targetVal));
						s += recoverComm;
						int dutchLosers = DefaultsPanel.getDutchLoserCount();
						if(dutchLosers > 3)
						{
							if(dutchLosers < 6)
							{
								s += "<font color = '#ff6600'>";

							}
							else
							{
								s += "<font color = '#cc0000'>";
							}
						}
						s += " (" + dutchLosers + ") ";
						if(dutchLosers > 3)
						{
							s += "</font>";
						}
		
						//Dutch BOOSTER
						if(dutchBoost > 1)
						{
							s += "<strong><br> + BOOSTER: " + currency
									+ Utils.twoPlaces.format(
											Utils.roundDouble(defaultEqualDutchTarget * dutchBoost))
									+ "</strong>";
						}
						
						s += "</p></html>";
						
						targetLabel.setText(s);
					}
				}
			}	
			
			
			String s = "";
			if(stage == 2)
			{
				s = "Prov. ";
			}
			if(stage > 0)
			{
				s += "Next ";
			}
			if(!equalDutch)
			{	
				s += "Bank: " + currency + Utils.twoPlaces.format(bank);
			}
			else
			{
					int dutchLosers = DefaultsPanel.getDutchLoserCount();
					if(checkReset < 1)
					{
						s += "<font color = '#cc0000'>";
						s += (int)resetMultiplePercent + "% Tgt: </font>";
					}
					else
					{
						s += "EqlDutch Tgt: ";
					}
	
				
				s += currency + Utils.twoPlaces.format(targetVal);
				s += recoverComm;
				if(dutchLosers > 3)
				{
					if(dutchLosers < 6)
					{
						s += "<font color = '#ff6600'>";

					}
					else
					{
						s += "<font color = '#cc0000'>";
					}
				}
				s += " (loss seq.: " + dutchLosers + ") ";
				if(dutchLosers > 3)
				{
					s += "</font>";
				}
				
				//Dutch BOOSTER
				if(stage < 1)
				{
					if(dutchBoost > 1)
					{
						s += "<strong> + BOOSTER: " + currency
								+ Utils.twoPlaces.format(
										Utils.roundDouble(defaultEqualDutchTarget * dutchBoost))
								+ "</strong>";
					}
				}
				sportHeaderPanel.setCapped(-1);
				if(stage == 1)
				{
					setVariableStopProfit(equalDutchTarget);
				}
			}	
			sportHeaderPanel.setBank(s);
		}
	}
	
	/**
	 * With fluid stop profit and provisional results, the headroom is the fluid stop less day P/L,
	 * plus any carried loss. E.g. 200 - 150 = 50, so a next target of 60 disables provisional
	 * results when the pause option is on.
	 */
	private void setVariableStopProfit(double amount)
	{
		if(amount > 0)
		{
			if(fluidStopProfit)
			{
				if(DefaultsPanel.isVirtualResult())
				{
					boolean enabled = true;
					double FSP = DefaultsPanel.getFluidStopProfit();
					double pl = DefaultsPanel.getDayPL();
					ResultFetcher.getSessionPL();
					double available = FSP - pl;
					
					if(lossCF < 0)
					{
						available += Math.abs(lossCF);
					}
					
					if(maxTarget > 0)
					{
						if(amount > maxTarget && reducedDutches < 1)
						{
							amount = maxTarget;
						}
					}
					
					if(amount >= available)
					{
						if(pauseProvisionalResults)
						{
							enabled = false;
						}
					}
					sportHeaderPanel.setVirtualResultEnabled(enabled);
				}
			}
		}
	}
	
	/**
	 * Shows a currency amount in red when negative and uncoloured otherwise; getRedGreenPLString
	 * also colours non-negative amounts green.
	 */
	private String getPLString(double number)
	{
		String s = "";
		if(number < 0)
		{
			s += "<font color = '#cc0000'>";
		}
		s +=  currency + Utils.twoPlaces.format(Utils.roundDouble(number));
		
		if(number < 0)
		{
			s += "</font>";
		}
		return s;
	}
	
	private String getRedGreenPLString(double number)
	{
		String s = "";
		if(number < 0)
		{
			s += "<font color = '#cc0000'>";
		}
		else
		{
			s += "<font color = '#006600'>";
		}
		s +=  currency + Utils.twoPlaces.format(Utils.roundDouble(number));
		
		s += "</font>";
		return s;
	}
	
	/**
	 * Builds the layout once, on the tracker thread. The order matters: right column, then table,
	 * then parameter row, then runner rows under the table header.
	 */
	private void makePanels()
	{
		if(rightPanel == null)
		{
			makeRightPanel();
			makeTable();
			makeParamsBgPanel();
			makeRunnerList();
			String s = "MaxLiability per Bet: " + currency + Utils.twoPlaces.format(maxLiability);
			headerPanel.setMaxLiabilityText(s, Color.BLACK);
		}
	}

	/**
	 * The per-market polling thread. It builds the panels, registers the market with the active
	 * fetcher and starts the outage clock, then polls until stopped. The first poll waits 1000 ms
	 * and later ones 50 ms.
	 */
	class UpdateTracker extends Thread
	{
		private long delay = 1000;
		
		public UpdateTracker()
		{
			start();
		}
		
		public void run()
		{
			makePanels();
			
			if(!keepRunning)
			{
				return;
			}
			if(useMarketFetcher)
			{
				MarketFetcherx.startMarket(marketId, 1);
			}
			else
			{
				ResultFetcher.addMarket(marketId);
			}
			lastUpdateMillis = System.currentTimeMillis();
			
			while(keepRunning)
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException ie) {}
				// updater runs before setBetRunners, so the first tick only reads the book.
				// Betting starts from the next tick, once numberOfActiveRunners is known and roles
				// are set.
				updater();
				MarketFetcherx.setRefreshRate(marketId, 5);
				if(numberOfActiveRunners > 0)
				{
					setBetRunners();
					// The penultimate coupled check runs only on the first pass, and only if that
					// pass already had an active runner count; the delay drops to 50 ms right
					// after.
					if(delay == 1000)
					{
						penultimateCombinedPriceCheck();
					}
				}
				delay = 50;
			}
		}
		
	}
	
}
