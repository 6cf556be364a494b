/*
 * Holds one selection's state for one market and drives the bets placed on it. The constructor
 * reads the runner's JSON, builds its RunnerUpdatePanel and a BetSetter. setParams and
 * setBetRunner then fix stakes, price limits and whether the runner is a back or lay candidate. On
 * each market tick, update refreshes prices, matches incoming orders to the Transaction list and
 * rebuilds matched totals and profit/loss. The set*Bet methods return bets for the caller to
 * submit, and setBetSubmitted turns confirmed bets into Transactions. Tracker.runnerMatchHash is
 * shared between WIN and other market modes, so a non-WIN runner can read the win price and
 * trigger of the same selectionId.
 */
package com.velrolix.FGBOT;

import com.calrilia.betting.BetSetter;
import com.calrilia.betting.JSONBet;
import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.RunnerResult;
import com.calrilia.jsonshared.Utils;
import com.calrilia.jsonshared.Utils.BetTypeEnum;
import com.calrilia.jsonshared.Utils.BotTypeEnum;
import com.calrilia.jsonshared.Utils.GreenModeEnum;
import com.calrilia.jsonshared.Utils.MarketModeEnum;
import com.calrilia.jsonshared.Utils.MarketStatusEnum;
import com.calrilia.jsonshared.Utils.OrderTypeEnum;
import com.calrilia.jsonshared.Utils.PersistenceTypeEnum;
import com.calrilia.jsonshared.Utils.RunnerStatusEnum;
import com.calrilia.jsonshared.Utils.StakeModeEnum;
import com.calrilia.jsonshared.Utils.TradeTypeEnum;
import com.velrolix.FGBOT.Globals.SteveEnum;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Setup should run in this order: constructor, setParams, setBetRunner. Only then are
 * triggerPrice, layTriggerPrice and the stakes meaningful for the bet methods and for update. Most
 * bet methods count their attempts, so each kind of opening bet is produced at most once per
 * runner.
 */
public class CustomRunner {
	private Utils.BotTypeEnum botTypeEnum = Utils.BotTypeEnum.DEFAULT;

	private SteveEnum steveEnum = null;

	private BetSetter betSetter;

	private Utils.OrderTypeEnum orderTypeEnum = Utils.OrderTypeEnum.LIMIT;

	private Utils.MarketModeEnum marketModeEnum = Utils.MarketModeEnum.WIN;
	
	private Utils.PersistenceTypeEnum persistenceTypeEnum = Utils.PersistenceTypeEnum.LAPSE;

	private Utils.BetTypeEnum betTypeEnum = null;

	private JSONBet backBet = null;

	private JSONBet layBet = null;

	private JSONBet placeBet = null;

	private JSONBet scratchBet = null;

	private RunnerUpdatePanel runnerUpdatePanel;

	private RunnerResult runnerResult;

	private JSONObject runnerObject;

	private String runnerName;

	private String longRunnerName;

	private RunnerStatusEnum runnerStatus;

	private long selectionId;

	private int betCount = 0;

	private int layBetCount = 0;

	private int placeBetCount = 0;

	private int scratchBetCount = 0;

	/**
	 * Window length for the lowest-of-X check. Any value of 0 or below turns the check off in both
	 * addLastXPrice and setBackBet.
	 */
	private int xPrices = -1;

	private int stars = -1;

	private int dutchRating = -1;

	private int maxDutches = 0;

	/**
	 * Next key for transactionHash. setTransaction increments it after each insert, so keys run 0,
	 * 1, 2 in creation order.
	 */
	private int transactionId = 0;

	private int dutchFav = -1;

	private int backTicks;

	private int stakePlanTrigger = -1;

	private int stakePlanCap = -1;

	private long nonRunnerTimeMillis;

	/**
	 * Percentage by which the lay trigger is reduced from triggerPrice. setParams fills it from
	 * getLayTicks. Only values above -1 apply; -1 or less makes the lay trigger fall back to
	 * maxLayPrice.
	 */
	private double layPercent;

	private String marketId;

	private String placeMarketId = "0.0";

	private String betMarketId = "0.0";

	private String status = "";

	private String currency;

	private String nonRunnerString = "";

	private String avBackString = "";

	private String avLayString = "";

	private String silksString = "";

	private String clothNumber = "";

	/**
	 * Steamer class as set through setSteamerMode. setLayBet only proceeds for "COLD", "ALL" or
	 * "ZERO". setOmitSteamerMode checks it against an allowed list.
	 */
	private String displaySteamerMode = "ZERO";

	private double bestBackPrice;

	private double bestLayPrice;

	private double lastMatchedPrice = -1;

	private double placeBackPrice = -1;

	private double placeLayPrice = -1;

	private double placeLastMatchedPrice = -1;

	private double lastWinPrice = -1;

	private double backMinPrice;

	private double dutchMinPrice;

	private double backMaxPrice;

	private int backMinStars;

	/**
	 * Lowest positive traded price seen so far. It starts at 1000.0 so the first real trade
	 * replaces it.
	 */
	private double lowestMatch = 1000.0;

	/**
	 * Minimum of the price window before the newest price was added. addLastXPrice compares each
	 * new price against it.
	 */
	private double lowestOfXPrice = 1000.0;

	private double maxLiability = 100;

	private double maxLayPrice = 20;

	private double adjustmentFactor = 0;

	private double matchedBackStake = 0;

	private double matchedBackReturn = 0;

	private double avBackPrice = 0;

	private double matchedLayStake = 0;

	private double matchedLayReturn = 0;

	private double avLayPrice = 0;

	private double backStake;

	private double defaultBackStake;

	private double layStake;

	private double defaultLayStake;

	private double placeBackTrigger = -1;

	private double triggerPrice = -1;

	private double layTriggerPrice = -1;

	private double superValueStake = -1;

	private double superValueMaxPrice = -1;

	private double superValueMinPrice = 1000.0;

	private double minSize = 2.0;

	private double submittedLiability = 0;

	private double submittedProfit = 0;

	private double winPL = 0;

	private double losePL = 0;

	private boolean nonRunner = false;

	private boolean winner = false;

	private boolean virtualWinner = false;

	private boolean testMode = true;

	private boolean submitMin = true;

	private boolean keep = false;

	private boolean inPlayMarket = true;

	private boolean matchedBets = false;

	private boolean backBetRunner = false;

	private boolean layBetRunner = false;

	private boolean inPlay;

	private boolean handicap = false;

	private boolean lowestOfX = false;

	private boolean useTargetPrice = false;

	private boolean superValue = false;

	private boolean superValueRunner = false;

	private boolean checkedForSuperValue = false;

	private boolean virtualGreen = false;

	private boolean equalDutch = false;

	private boolean dutchCancelled = false;

	private boolean safeDutch = false;

	private boolean omitSteamerClass = false;

	private boolean promoted = false;

	private boolean fav = false;

	private GreenModeEnum backGreenMode;

	private GreenModeEnum backRedMode;

	private GreenModeEnum layGreenMode;

	private GreenModeEnum layRedMode;

	private int backGreenTicks;

	private int backRedTicks;

	private int layGreenTicks;

	private int layRedTicks;
	
	private JSONObject metaObject = null;

	private Utils.StakeModeEnum backStakeMode;

	private Utils.PriceModeEnum backPriceMode;

	private Utils.StakeModeEnum layStakeMode;

	private Utils.PriceModeEnum layPriceMode;

	/**
	 * Bets that scratch found still unmatched. The caller reads them with getCancelBetList and
	 * empties them with clearCancelBetList.
	 */
	private LinkedList<JSONBet> cancelBetList = new LinkedList<JSONBet>();

	private LinkedList<Transaction> transactionList = new LinkedList<>();

	/**
	 * Sliding window of recent traded prices. The constructor seeds it with 1000.0 so that
	 * Collections.min never sees an empty list.
	 */
	private LinkedList<Double> lastXPriceList = new LinkedList<>();

	/**
	 * Same Transaction objects as transactionList, keyed by transactionId for lookup by number.
	 */
	private HashMap<Integer, Transaction> transactionHash = new HashMap<>();

	public CustomRunner(JSONObject runnerObject,
			String marketId,
			boolean testMode,
			MarketModeEnum marketModeEnum,
			boolean handicap,
			double maxLayPrice,
			int maxDutches,
			double maxLiability,
			boolean showPanel) {


		this.runnerObject = runnerObject;
		// runnerName goes through Utils.chopString with 16 for panel and log text. longRunnerName
		// keeps the untouched value for results and the graph button.
		runnerName = (String) this.runnerObject.get("runnerName");
		runnerName = Utils.chopString(16, runnerName);
		longRunnerName = (String) this.runnerObject.get("runnerName");
		// json-simple returns integers as Long, so this unboxing cast needs selectionId to be
		// present and integral. Otherwise it throws.
		selectionId = (long) this.runnerObject.get("selectionId");

		currency = AccountDetails.getCurrencyString();
		minSize = AccountDetails.getMinSize();

		this.marketModeEnum = marketModeEnum;
		this.handicap = handicap;
		this.marketId = marketId;
		betMarketId = this.marketId;

		this.testMode = testMode;
		this.maxLayPrice = maxLayPrice;
		this.maxDutches = maxDutches;
		this.maxLiability = maxLiability;

		// Metadata is read before the panel is built, because silksString and clothNumber are
		// handed to the panel just below.
		if (this.runnerObject.containsKey("metadata")) {
			metaObject = (JSONObject) runnerObject.get("metadata");
			setMetaData();
		}

		runnerUpdatePanel = new RunnerUpdatePanel(Color.white,
				selectionId,
				runnerName,
				longRunnerName,
				silksString,
				this.marketId,
				21,
				true,
				true,
				currency,
				this.marketModeEnum,
				showPanel);
		runnerUpdatePanel.graphButton.setParams(this.marketId,
				"0.0",
				selectionId,
				longRunnerName);
		runnerUpdatePanel.setClothNumber(clothNumber);
		runnerUpdatePanel.setRunnerName(runnerName);

		// The BetSetter takes its flags from the field initialisers: submitMin true, inPlayMarket
		// true, keep false, LIMIT orders. Changing those fields later does not reach this
		// instance.
		betSetter = new BetSetter(this.testMode,
				betMarketId,
				AccountDetails.getMinSize(),
				this.maxLiability,
				this.maxLayPrice,
				submitMin,
				inPlayMarket,
				keep,
				orderTypeEnum,
				AccountDetails.getCurrencyString());

		lastXPriceList.add(lowestOfXPrice);
	}

	public void adjustMaxLiability(double newMaxLiability) {
		this.maxLiability = newMaxLiability;
		// The BetSetter keeps its own copy of the limit, so it must be pushed there as well as
		// stored here.
		betSetter.adjustMaxLiability(this.maxLiability);
	}

	private void setMetaData() {
		if (metaObject.containsKey("CLOTH_NUMBER"))
			clothNumber = (String) metaObject.get("CLOTH_NUMBER");
		if (metaObject.containsKey("COLOURS_FILENAME")) {
			silksString = (String) metaObject.get("COLOURS_FILENAME");
		}
	}

	/**
	 * Skips any tick with no data, a removed runner, a non-ACTIVE status or a market that is not
	 * OPEN. The order of the three steps matters: updatePrices sets lastMatchedPrice, which
	 * updateOrders uses to simulate or check fills, and updateTransactions applies order statuses
	 * before updateOrders sums them.
	 */
	public void update(JSONObject runnerJsonObject, MarketStatusEnum marketStatus, boolean inPlay) {
		if (runnerJsonObject == null || nonRunner)
			return;

		if (setRunnerStatus(runnerJsonObject) != RunnerStatusEnum.ACTIVE)
			return;

		if (marketStatus != MarketStatusEnum.OPEN)
			return;

		this.inPlay = inPlay;

		updatePrices(runnerJsonObject);
		updateTransactions(runnerJsonObject);
		updateOrders();
	}

	private RunnerStatusEnum setRunnerStatus(JSONObject runnerJsonObject) {
		// A missing "status" key leaves runnerStatus null, and update then stops for this tick. An
		// unknown status string makes RunnerStatusEnum.valueOf throw IllegalArgumentException.
		runnerStatus = null;
		String removalDate = "";
		if (runnerJsonObject.containsKey("status"))
			runnerStatus = RunnerStatusEnum.valueOf((String) runnerJsonObject.get("status"));
		if (!(runnerStatus == RunnerStatusEnum.REMOVED || runnerStatus == RunnerStatusEnum.REMOVED_VACANT)) {
			if (runnerStatus == RunnerStatusEnum.WINNER)
				setWinner();
		} else {
			// The removal branch runs only once per runner. After nonRunner is set, update returns
			// before reaching here again.
			if (!nonRunner) {
				if (runnerJsonObject.containsKey("adjustmentFactor")) {
					adjustmentFactor = (double) runnerJsonObject
							.get("adjustmentFactor");
				}
				long removalTime = 0;
				if (runnerJsonObject.containsKey("removalDate")) {
					removalTime = Utils
							.jsonToTimestamp((String) runnerJsonObject.get("removalDate")).getTime();

				}

				// Builds an HTML table cell such as "<td>Name: (12.5%) " plus the adjusted removal
				// time when one was given. The cell is read later through getNonRunnerString.
				nonRunnerString = "<td>" + runnerName + ": (" + adjustmentFactor + "%) ";
				if (removalTime > 0)
					nonRunnerString += Utils.adjustTimeZone(removalTime);
				nonRunnerString += "</td>";
				nonRunner = true;
				runnerUpdatePanel.setNonRunner();
				runnerUpdatePanel.setVisible(false);
			}
		}
		return runnerStatus;
	}

	/**
	 * Returns 1 and sets safeDutch only when this runner's rating and the given favourite position
	 * are both within maxDutches. Example: rating 2, maxDutches 3, dutchFav 1 gives 1. The default
	 * rating of -1 always gives 0.
	 */
	public int setDutchFav(int dutchFav) {
		int retval = 0;
		this.dutchFav = dutchFav;
		if (dutchRating > 0 && dutchRating <= maxDutches && dutchFav <= maxDutches) {
			safeDutch = true;
			retval = 1;
		}
		return retval;
	}

	public int getFav() {
		return dutchFav;
	}

	public void setWinner() {
		this.winner = true;
		runnerUpdatePanel.setWinner();
	}

	public void setVirtualWinner(boolean virtualWinner) {
		this.virtualWinner = virtualWinner;
		runnerUpdatePanel.setVirtualWinner(this.virtualWinner);
	}

	/**
	 * Builds one HTML row of virtual profit/loss. For a NOBET runner the winning figure is shown
	 * in red. For any other runner the losing figure is shown in red.
	 */
	public String getVirtualResultString() {
		String line = "<tr>" + "<td>" + runnerName + "</td>";
		if (steveEnum == SteveEnum.NOBET) {
			if (virtualWinner) {
				line += "<td align = 'right'><font color = '#cc0000'>" + currency + Utils.twoPlaces.format(Utils.roundDouble(winPL)) + "</font></td>";
			} else {
				line += "<td align = 'right'>" + currency + Utils.twoPlaces.format(Utils.roundDouble(losePL)) + "</td>";
			}
		} else {
			if (virtualWinner) {
				line += "<td align = 'right'>" + currency + Utils.twoPlaces.format(Utils.roundDouble(winPL)) + "</td>";
			} else {
				line += "<td align = 'right'><font color = '#cc0000'>" + currency + Utils.twoPlaces.format(Utils.roundDouble(losePL)) + "</font></td>";
			}
		}
		line += "</tr>";
		return line;
	}

	public void setBetRunner(String sTriggerPrice,
			SteveEnum steveEnum,
			String sStars,
			int dutchRating,
			String betType,
			String steveName,
			boolean promoteDutch,
			int dutchLimit,
			boolean steveVisible,
			boolean extraDutch,
			int maxDutches) {

		// A non-positive maxDutches keeps the constructor's value. extraDutch adds one on top of
		// whichever value is kept.
		if (maxDutches > 0)
			this.maxDutches = maxDutches;
		if (extraDutch)
			this.maxDutches++;

		// A non-numeric sStars leaves stars unchanged, which is -1 unless an earlier call set it.
		try {
			stars = Integer.parseInt(sStars);
		} catch (Exception e) {
			;
		}
		runnerUpdatePanel.setStars(stars);
		this.dutchRating = dutchRating;
		this.steveEnum = steveEnum;

		boolean isANB = false;
		
		// steveEnum must be non-null here, since its name is compared with steveName. A NOBET name
		// on a DUTCH runner is promoted only with promoteDutch and a rating within dutchLimit, and
		// that also forces betType to "BET". Any other name mismatch marks the runner promoted
		// without changing betType.
		if (!steveName.equals(this.steveEnum.name())) {
			if (steveName.equals("NOBET") && this.steveEnum == SteveEnum.DUTCH) {
				if (promoteDutch) {
					if (this.dutchRating <= dutchLimit) {
						betType = "BET";
						this.steveEnum = SteveEnum.DUTCH;
						promoted = true;
					}
				}
			} else {
				promoted = true;
			}
		}

		if (Tracker.isSteamers() && promoted)
			setSteamerMode("WARM");

		runnerUpdatePanel.setSteveEnum(this.steveEnum.name(),
				promoted,
				isANB,
				steveVisible);

		// The trigger is reset on every call. A blank or non-numeric sTriggerPrice leaves it at
		// -1, and then none of the roles below are assigned.
		triggerPrice = -1;

		try {
			triggerPrice = Double.parseDouble(sTriggerPrice);
		} catch (NumberFormatException nofe) {
		}

		if (triggerPrice > 0) {
			// The lay trigger is derived before triggerPrice is snapped with getBFPrice, so it
			// uses the raw parsed value. layPercent comes from setParams; if setParams has not
			// run, the default 0 leaves the lay trigger equal to the trigger.
			layTriggerPrice = triggerPrice;
			if (layPercent > -1)
				layTriggerPrice = Utils.adjustPercent(layTriggerPrice, -layPercent);
			else
				layTriggerPrice = maxLayPrice;

			triggerPrice = Utils.getBFPrice(triggerPrice);

			if (betType.equals("BET")) {
				if (this.steveEnum == SteveEnum.WIN || this.steveEnum == SteveEnum.DUTCH) {
					backBetRunner = true;
					if (marketModeEnum == Utils.MarketModeEnum.WIN) {
						// In a WIN market the back runner registers a RunnerMatchObject under its
						// selectionId, once per selectionId. updatePrices in other market modes
						// reads the win price and back trigger from it.
						if (!Tracker.runnerMatchHash.containsKey(selectionId)) {
							RunnerMatchObject runnerMatchObject = null;
							runnerMatchObject = new RunnerMatchObject(selectionId, -1);
							if (runnerMatchObject != null) {
								Tracker.runnerMatchHash.put(selectionId, runnerMatchObject);
							}
						}
					}
					runnerUpdatePanel.setBackBetRunner(triggerPrice,
							Utils.cLightBack,
							Color.black);

				} else {
					// Non-WIN/DUTCH runners with betType "BET" become lay runners only in WIN
					// markets. In other modes they get no role.
					if (marketModeEnum == Utils.MarketModeEnum.WIN) {
						layBetRunner = true;
						runnerUpdatePanel.setLayBetRunner(layPercent,
								layTriggerPrice,
								superValue);
						if (superValue)
							runnerUpdatePanel.setBackBetRunner(triggerPrice,
									Color.white,
									Color.gray);
					}
				}
			} else {
				if (superValue && marketModeEnum == Utils.MarketModeEnum.WIN) {
					runnerUpdatePanel.setBackBetRunner(triggerPrice,
							Color.white,
							Color.gray);
				}
			}
		}
	}

	public void setSteamerChange(String change) {
		runnerUpdatePanel.setSteamerChange(change);
	}

	public boolean isPromoted() {
		return promoted;
	}

	public void setSteamerMode(String steamerMode) {
		displaySteamerMode = steamerMode;
		// The "ZERO" mode is stored but not sent to the panel.
		if (!steamerMode.equals("ZERO"))
			runnerUpdatePanel.setSteamerMode(steamerMode);
	}

	public String getSteamerMode() {
		return displaySteamerMode;
	}

	public void setOmitSteamerMode(String mode, LinkedList<String> omitSteamerList) {
		if (!mode.equals("ZERO"))
			runnerUpdatePanel.setOmitSteamerMode(mode);
		// If the current steamer class is not in the allowed list, the runner loses its back role.
		// omitSteamerClass is also set, which blocks setSuperValueRunner later.
		if (!omitSteamerList.contains(displaySteamerMode)) {
			backBetRunner = false;
			omitSteamerClass = true;
		}
	}

	/**
	 * Returns 1 when this back runner's best back price is at or below bfPrice. With no back
	 * offers bestBackPrice is -1, so such a runner also counts as in range.
	 */
	public int checkPosition(double bfPrice) {
		int inRange = 0;
		if (backBetRunner && bestBackPrice <= bfPrice)
			inRange = 1;
		return inRange;
	}

	public void setIndustryOdds(String odds) {
		runnerUpdatePanel.setIndustryOdds(odds);
	}

	public void adjustTriggerPrice(double reductionPercent) {
		if (reductionPercent >= 2.5 && triggerPrice > 0) {
			// Lowers the trigger by reductionPercent percent, and only when the reduction is at least
			// 2.5 percent. Example: trigger 5.0 with 4 gives 4.8. The lay trigger is then rebuilt
			// from the new trigger, and the panel is refreshed for whichever role the runner
			// holds.
			double reduction = (triggerPrice * reductionPercent) / 100;
			triggerPrice -= reduction;
			layTriggerPrice = triggerPrice;
			if (layPercent > -1)
				layTriggerPrice = Utils.adjustPercent(layTriggerPrice, -layPercent);
			else
				layTriggerPrice = maxLayPrice;

			if (backBetRunner) {
				runnerUpdatePanel.setBackBetRunner(triggerPrice,
						Utils.cLightBack,
						Color.black);
			} else if (layBetRunner) {
				if (marketModeEnum == Utils.MarketModeEnum.WIN) {
					runnerUpdatePanel.setLayBetRunner(layPercent,
							layTriggerPrice,
							superValue);
					if (superValue)
						runnerUpdatePanel.setBackBetRunner(triggerPrice,
								Color.white,
								Color.gray);
				}
			} else if (superValue && marketModeEnum == Utils.MarketModeEnum.WIN) {
				runnerUpdatePanel.setBackBetRunner(triggerPrice,
						Color.white,
						Color.gray);
			}
		}
	}

	private void updatePrices(JSONObject runnerJsonObject) {
		double price = -1;
		JSONObject exObject = (JSONObject) runnerJsonObject.get("ex");
		JSONArray offers = null;

		// All three prices are reset every tick, so any missing data shows as -1 instead of a
		// stale value.
		lastMatchedPrice = -1;
		bestBackPrice = -1;
		bestLayPrice = -1;

		if (runnerJsonObject.containsKey("lastPriceTraded")) {
			price = -1;
			try {
				// The cast needs a Double. Any other type is caught and leaves -1, which skips the
				// lowest-match and window updates.
				price = (double) runnerJsonObject.get("lastPriceTraded");
			} catch (Exception e) {
				;
			}

			lastMatchedPrice = price;
			if (lastMatchedPrice > 0) {
				setLowestMatch();
				addLastXPrice(lastMatchedPrice);
			}
		}

		// Only the first entry of each offer list is used as the best price. The "ex" object must
		// be present, or this call throws NullPointerException.
		offers = (JSONArray) exObject.get("availableToBack");
		if (offers != null && offers.size() > 0) {
			JSONObject priceObject = (JSONObject) offers.get(0);
			if (priceObject != null) {
				price = -1;
				try {
					price = (double) priceObject.get("price");
				} catch (Exception e) {
					;
				}

				bestBackPrice = price;
			}
		}

		offers = (JSONArray) exObject.get("availableToLay");
		if (offers != null && offers.size() > 0) {
			JSONObject priceObject = (JSONObject) offers.get(0);
			if (priceObject != null) {
				price = -1;
				try {
					price = (double) priceObject.get("price");
				} catch (Exception e) {
					;
				}

				bestLayPrice = price;
			}
		}

		runnerUpdatePanel.setBestBackPrice(bestBackPrice);
		runnerUpdatePanel.setLastMatchedPrice(lastMatchedPrice);

		runnerUpdatePanel.setBestLayPrice(bestLayPrice);
		RunnerMatchObject runnerMatchObject = Tracker.runnerMatchHash
				.get(selectionId);
		// A WIN-market runner publishes its traded price and trigger to the shared object. A
		// runner in any other mode takes the win price and back trigger from it, overwriting its
		// own triggerPrice on every tick.
		if (runnerMatchObject != null) {
			if (marketModeEnum == Utils.MarketModeEnum.WIN) {
				runnerMatchObject.setPrice(lastMatchedPrice, triggerPrice);
			} else {
				lastWinPrice = runnerMatchObject.getPrice();
				triggerPrice = runnerMatchObject.getBackTriggerPrice();

				if (backBetRunner) {
					runnerUpdatePanel.setBackBetRunner(triggerPrice,
							Utils.cLightBack,
							Color.black);
				}

				if (!inPlay)
					runnerUpdatePanel.setWinPrice(lastWinPrice);
			}
		}
	}

	/**
	 * The minimum is taken before the new price is added, so the new price is compared only with
	 * earlier ones. lowestOfX can be true only once the window has been full. Example with xPrices
	 * 3 and list [1000]: 5.0 gives [1000, 5]; 4.8 gives [1000, 5, 4.8]. Then 4.6 compares against
	 * min 4.8, the size reaches 4, 1000 is dropped, and since 4.6 < 4.8 lowestOfX becomes true.
	 */
	private void addLastXPrice(double newPrice) {
		if (xPrices > 0) {
			lowestOfXPrice = Collections.min(lastXPriceList);
			lastXPriceList.add(newPrice);
			lowestOfX = false;
			if (lastXPriceList.size() > xPrices) {
				lastXPriceList.removeFirst();
				if (newPrice < lowestOfXPrice)
					lowestOfX = true;
			}
		}
	}

	public double getLastMatchedPrice() {
		return lastMatchedPrice;
	}

	public double getBestBackPrice() {
		return bestBackPrice;
	}

	public double getBestLayPrice() {
		return bestLayPrice;
	}

	public double getAdjustmentFactor() {
		return adjustmentFactor;
	}

	/**
	 * betTypeEnum is null until one of the bet methods sets it, and calling this before then
	 * throws NullPointerException.
	 */
	public String getRunnerBetName() {
		return betTypeEnum.name() + " " + runnerName;
	}

	/**
	 * Each order in the runner JSON is matched by betId against slots 0 to 2 of every transaction.
	 * An order with no matching bet is ignored.
	 */
	private void updateTransactions(JSONObject runnerJsonObject) {
		JSONArray orders = null;
		JSONBet bet = null;
		if (runnerJsonObject.containsKey("orders")) {
			orders = (JSONArray) runnerJsonObject.get("orders");
			for (int i = 0; i < orders.size(); i++) {
				JSONObject orderObject = (JSONObject) orders.get(i);
				String betId = (String) orderObject.get("betId");
				for (Transaction transaction : getTransactionList()) {
					for (int j = 0; j < 3; j++) {
						bet = transaction.getBet(j);
						if (bet != null) {
							if (bet.getBetId().equals(betId)) {
								transaction.setOrderStatus(j, orderObject);
							}
						}
					}
				}
			}
		}
	}

	private void updateOrders() {
		// All totals are rebuilt from the transactions on every call, so they always reflect the
		// current bet states.
		winPL = 0;
		losePL = 0;

		matchedBackStake = 0;
		matchedBackReturn = 0;
		matchedLayStake = 0;
		matchedLayReturn = 0;
		avBackPrice = 0;
		avLayPrice = 0;

		for (Transaction transaction : getTransactionList()) {
			if (testMode) {
				// In test mode fills are simulated against the last traded price. In live mode
				// checkForRedBet is called with the same price instead.
				transaction.setTestOrderStatus(lastMatchedPrice);
			} else {
				transaction.checkForRedBet(lastMatchedPrice);
			}
			for (int i = 0; i < 3; i++) {
				JSONBet bet = transaction.getBet(i);
				if (bet != null) {
					if (bet.getBetType() == BetTypeEnum.BACK) {
						if (bet.getSizeMatched() > 0.0) {
							matchedBets = true;
							matchedBackStake += bet.getSizeMatched();
							// Return is matched size times (average price - 1). Example: 10
							// matched at 3.0 adds 20.
							matchedBackReturn += (bet.getSizeMatched() * (bet
									.getAvgPriceMatched() - 1));
						}
					} else {
						if (bet.getSizeMatched() > 0.0) {
							matchedBets = true;
							matchedLayStake += bet.getSizeMatched();
							matchedLayReturn += (bet.getSizeMatched() * (bet
									.getAvgPriceMatched() - 1));
						}
					}

					// matchedBets is only ever set to true in this class. The scratch listener is
					// attached only while the button is not yet enabled, so it is added once.
					if (matchedBets) {
						if (!runnerUpdatePanel.isScratchEnabled()) {
							runnerUpdatePanel.enableScratchButton();
							runnerUpdatePanel.button[12]
									.addMouseListener(scratchListener);
						}
					}

					// Slot 0 is always shown on the panel. Slots 1 and 2 are shown only after they
					// are submitted.
					if (i == 0 || bet.isSubmitted()) {
						runnerUpdatePanel.setBetButton(bet);
					}
				}
			}
			winPL += transaction.getIfWins();
			losePL += transaction.getIfLoses();
		}

		if (matchedBets) {
			if (matchedBackStake > 0) {
				// The average price comes back from the sums as return/stake + 1. Example: 10 at
				// 3.0 and 10 at 5.0 give returns 20 + 40 = 60 on stake 20, so 60/20 + 1 = 4.0.
				avBackPrice = matchedBackReturn / matchedBackStake + 1;
				avBackString = "<tr bgcolor = #d6dceb><td>" + runnerName
						+ "</td><td align = right>" + currency
						+ Utils.twoPlaces.format(matchedBackStake) + " @ " + Utils.roundDouble(avBackPrice)
						+ "</td></tr>";
			}
			if (matchedLayStake > 0) {
				avLayPrice = matchedLayReturn / matchedLayStake + 1;
				avLayString = "<tr bgcolor = #ead1e3><td>" + runnerName
						+ "</td><td align = right>" + currency
						+ Utils.twoPlaces.format(matchedLayStake)
						+ " @ " + Utils.roundDouble(avLayPrice) + "</td></tr>";
			}

			runnerUpdatePanel.setIfWins(winPL);
			runnerUpdatePanel.setIfLoses(losePL);
		}
	}

	public String getAvBackString() {
		return avBackString;
	}

	public String getAvLayString() {
		return avLayString;
	}

	public double getMatchedBackStake() {
		return matchedBackStake;
	}

	/**
	 * Only WIN runners are changed. In STAKE mode the default stake is turned into the profit it
	 * would make at the tick-adjusted price, and target is added to that. Example: stake 10 at
	 * base price 4.0 gives 30, plus target 5 gives 35. The mode then becomes TARGET. A later call
	 * therefore adds target to defaultBackStake without multiplying.
	 */
	public void setBackRecoveryTarget(double target) {
		if (steveEnum == SteveEnum.WIN) {
			backStake = defaultBackStake;
			if (target > 0) {
				int backFixedTicks = DefaultsPanel.getBackFixedTicks();
				double baseTarget = defaultBackStake;

				double basePrice = Utils.adjustTicks(lastMatchedPrice,
						backFixedTicks);
				if (backStakeMode == StakeModeEnum.STAKE)
					baseTarget *= (basePrice - 1.0);

				backStake = baseTarget + target;
				backStakeMode = StakeModeEnum.TARGET;
			}
		}
	}

	public void setParams(CustomGridPanel customGridPanel) {
		backStake = customGridPanel.getBackStake();
		defaultBackStake = backStake;
		backStakeMode = customGridPanel.getBackStakeMode();
		backTicks = customGridPanel.getBackTicks();
		backPriceMode = customGridPanel.getBackPriceMode();
		placeBackTrigger = customGridPanel.getPlaceTrigger();
		backMinPrice = customGridPanel.getBackMinPrice();
		backMaxPrice = customGridPanel.getBackMaxPrice();
		backMinStars = customGridPanel.getBackMinStars();
		dutchMinPrice = customGridPanel.getDutchMinPrice();
		backMinStars = customGridPanel.getBackMinStars();
		layStakeMode = customGridPanel.getLayStakeMode();
		// layPercent is filled from getLayTicks, so the grid's lay value acts as the percentage
		// used in setBetRunner and adjustTriggerPrice.
		layPercent = customGridPanel.getLayTicks();
		layPriceMode = customGridPanel.getLayPriceMode();
		xPrices = customGridPanel.getLowestOfX();
		stakePlanTrigger = customGridPanel.getStakePlanTrigger();
		stakePlanCap = customGridPanel.getStakePlanCap();
		useTargetPrice = customGridPanel.isUseTargetPrice();
		superValue = customGridPanel.isSuperValue();
		superValueStake = customGridPanel.getSuperValueStake();
		superValueMinPrice = customGridPanel.getSuperValueMinPrice();
		superValueMaxPrice = customGridPanel.getSuperValueMaxPrice();

		backGreenMode = customGridPanel.getBackGreenMode();
		backRedMode = customGridPanel.getBackRedMode();
		backGreenTicks = customGridPanel.getBackGreenTicks();
		backRedTicks = customGridPanel.getBackRedTicks();
		layGreenMode = customGridPanel.getLayGreenMode();
		layRedMode = customGridPanel.getLayRedMode();
		layGreenTicks = customGridPanel.getLayGreenTicks();
		layRedTicks = customGridPanel.getLayRedTicks();

		// With super value off the stake is forced to -1, so the superValueStake > 0 test in
		// setSuperValueRunner always fails.
		if (!superValue)
			superValueStake = -1;
		defaultLayStake = customGridPanel.getLayStake();
		layStake = defaultLayStake;
	}

	/**
	 * Stake becomes percentBank percent of singleBet. Example: 200 and 5 give 10. It applies only
	 * when both values are positive.
	 */
	public void setBank(double singleBet, double percentBank) {
		if (percentBank > 0 && singleBet > 0)
			backStake = (singleBet * percentBank) / 100;
	}

	public String getRunnerName() {
		return runnerName;
	}

	public String getEditedRunnerName() {
		return Utils.editRunnerName(longRunnerName);
	}

	public long getSelectionId() {
		return selectionId;
	}

	public RunnerUpdatePanel getRunnerUpdatePanel() {
		return runnerUpdatePanel;
	}

	public String getStatus() {
		return status;
	}

	public boolean isNonRunner() {
		return nonRunner;
	}

	public String getNonRunnerString() {
		return nonRunnerString;
	}

	public boolean isMatchedBets() {
		return matchedBets;
	}

	private void setLowestMatch() {
		if (lastMatchedPrice > 0 && lastMatchedPrice < lowestMatch) {
			lowestMatch = lastMatchedPrice;
		}
	}

	/**
	 * A bet with an empty betId is ignored. A FIRST bet opens a new transaction. A GREEN bet marks
	 * slot 1 and any other trade type marks slot 2, on every existing transaction rather than one
	 * chosen by betId.
	 */
	public void setBetSubmitted(JSONBet bet) {
		if (!bet.getBetId().equals("")) {
			if (bet.getTradeType() == TradeTypeEnum.FIRST) {
				setTransaction(bet);
			} else {
				for (Transaction transaction : transactionList) {
					if (bet.getTradeType() == TradeTypeEnum.GREEN)
						transaction.setBetSubmitted(1);
					else
						transaction.setBetSubmitted(2);
				}
			}

			submittedLiability += bet.getSubmittedLiability();
			submittedProfit += bet.getSubmittedProfit();

		}
	}

	public void setSuperValueRunner() {
		// Qualifies at most once, and never for WIN runners. The traded price must be at least
		// double the trigger's odds above 1. Example: trigger 4.0 needs 1 + 3.0 * 2 = 7.0 or more,
		// and the price must also lie within the super value min and max.
		if (!omitSteamerClass && !superValueRunner
				&& superValueStake > 0
				&& steveEnum != SteveEnum.WIN
				&& lastMatchedPrice >= (1.0 + (triggerPrice - 1.0) * 2.0)
				&& lastMatchedPrice <= superValueMaxPrice
				&& lastMatchedPrice >= superValueMinPrice) {
			backStake = superValueStake;
			superValueRunner = true;
			backBetRunner = true;
			layBetRunner = false;
			runnerUpdatePanel.setSuperValueRunner();
		}
	}

	/**
	 * Only the top-rated runner (dutchRating 1) can get a place back, and only once. lastWinPrice
	 * stays -1 without a shared RunnerMatchObject, and that case logs "No TopRated".
	 */
	public JSONBet setPlaceBackBet(int places) {

		if (placeBetCount > 0)
			return null;

		if (placeBackTrigger < 0)
			return null;

		if (dutchRating != 1)
			return null;

		if (lastWinPrice < placeBackTrigger) {
			String log = "";
			if (lastWinPrice > 0 && placeBackTrigger > 0) {
				log = Utils.stripDecimals(lastWinPrice) + " < " + Utils.stripDecimals(placeBackTrigger);
			} else if (lastWinPrice < 0) {
				log = "No TopRated";
			}
			runnerUpdatePanel.setPlaceUnderBackMin(log);
			return null;
		}

		if (stars < backMinStars) {
			runnerUpdatePanel.setNoStars(backMinStars);
			return null;
		}

		// The count is raised before the max-price check, so a runner rejected for price is not
		// tried again.
		placeBetCount++;

		betTypeEnum = BetTypeEnum.BACK;
		Utils.StakeModeEnum stakeModeEnum = backStakeMode;
		double stake = backStake;

		double betTriggerPrice = lastMatchedPrice;

		// With no traded price yet, the price comes from Utils.getPlacePrice using the win trigger
		// and the number of places.
		if (betTriggerPrice <= 0)
			betTriggerPrice = Utils.getPlacePrice(handicap, triggerPrice, places);

		if (betTriggerPrice > backMaxPrice) {
			runnerUpdatePanel.setOverBackMax(betTriggerPrice,
					backMaxPrice);
			return null;
		}

		if (betTriggerPrice > 0) {
			placeBet = betSetter.makeBet(betTypeEnum,
					TradeTypeEnum.FIRST,
					botTypeEnum,
					selectionId,
					runnerName,
					stake,
					betTriggerPrice,
					stakeModeEnum,
					0,
					persistenceTypeEnum);
		}

		return placeBet;
	}

	/**
	 * Returns -1 unless this is a back runner with no back bet yet. Otherwise it returns the last
	 * traded price moved by the default fixed ticks.
	 */
	public double checkForDutch() {
		double betTriggerPrice = -1;
		if (backBetRunner && betCount <= 0) {
			betTriggerPrice = Utils.adjustTicks(lastMatchedPrice,
					DefaultsPanel.getBackFixedTicks());
			return betTriggerPrice;
		} else {
			return betTriggerPrice;
		}
	}

	public void setEqualDutchStake(double dutchStake) {
		backStake = dutchStake;
		backStakeMode = Utils.StakeModeEnum.STAKE;
	}

	public LinkedList<JSONBet> getCancelBetList() {
		return cancelBetList;
	}

	public void clearCancelBetList() {
		cancelBetList.clear();
	}

	public void cancelTestBets(BetTypeEnum betType) {
		for (String betId : getCancelBetIdList(betType)) {
			cancelTestBet(betId);
		}
	}

	/**
	 * For back-first transactions, unmatched remainders of slots 0 and 1 are cancelled. Slot 2 is
	 * cancelled too unless a scratch bet exists. For lay-first transactions only slot 2 is
	 * cancelled, under the same scratch rule.
	 */
	public void cancelTestBetsInPlay() {
		JSONBet bet = null;
		for (Transaction transaction : transactionList) {
			if (transaction.getFirstBetType() == BetTypeEnum.BACK) {
				for (int i = 0; i < 3; i++) {
					if (i != 2) {
						bet = transaction.getBet(i);
					} else {
						if (scratchBet == null) {
							bet = transaction.getBet(2);
						} else {
							bet = null;
						}
					}
					if (bet != null && bet.getSizeRemaining() > 0.0) {
						bet.cancelBet();
						runnerUpdatePanel.setBetCancelled(bet);
					}
				}
			} else if (transaction.getFirstBetType() == BetTypeEnum.LAY) {
				if (scratchBet == null) {
					bet = transaction.getBet(2);
					if (bet != null && bet.getSizeRemaining() > 0.0) {
						bet.cancelBet();
						runnerUpdatePanel.setBetCancelled(bet);
					}
				}
			}
		}
	}

	/**
	 * Returns each opening lay bet that is not yet fully matched. Lay-first transactions with
	 * other unmatched slots are not included.
	 */
	public LinkedList<JSONBet> getCancelLayBetList() {
		LinkedList<JSONBet> betList = new LinkedList<JSONBet>();
		for (Transaction transaction : transactionList) {
			if (transaction.getFirstBetType() == BetTypeEnum.LAY
					&& !transaction.isFirstBetFullyMatched()) {
				betList.add(transaction.getBet(0));
			}
		}
		return betList;
	}

	public void cancelTestBet(String betId) {
		for (Transaction transaction : transactionList) {
			for (int i = 0; i < 3; i++) {
				JSONBet bet = transaction.getBet(i);
				if (bet != null && bet.getBetId().equals(betId)) {
					bet.cancelBet();
					runnerUpdatePanel.setBetCancelled(bet);
				}
			}
		}
	}

	public void cancelDutch() {
		backBetRunner = false;

		double backDutchPrice = Utils.adjustTicks(lastMatchedPrice,
				DefaultsPanel.getBackFixedTicks());
		runnerUpdatePanel.setUnderDutchMin(backDutchPrice,
				dutchMinPrice);
	}

	/**
	 * dutchRating defaults to -1, so a back runner with no rating counts as within maxDutches.
	 */
	public boolean isCombinedPriceRunner() {
		boolean combinedPriceRunner = false;
		if (backBetRunner)
			combinedPriceRunner = true;
		if (dutchRating > maxDutches)
			combinedPriceRunner = false;
		return combinedPriceRunner;
	}

	public boolean isBackBetRunner() {
		return backBetRunner;
	}

	public void cancelBackBetRunner() {
		backBetRunner = false;
		runnerUpdatePanel.cancelBackBetRunner();
	}

	/**
	 * Returns "" when the runner cannot take part or has too high a rating. When the price is
	 * below a minimum it returns a reason text and drops the back role. A valid runner gets
	 * "price~selectionId". dutchMinPrice is checked before backMinPrice. A super value runner may
	 * pass above backMaxPrice.
	 */
	public String firstCheckForDutch() {
		String checkPrice = "";

		if (!backBetRunner || betCount >= 1)
			return checkPrice;

		if (dutchRating > maxDutches) {
			backBetRunner = false;
			runnerUpdatePanel.setNoDutch(maxDutches);
			return checkPrice;
		}

		double backDutchPrice = Utils.adjustTicks(lastMatchedPrice,
				DefaultsPanel.getBackFixedTicks());

		if (backDutchPrice < dutchMinPrice) {
			runnerUpdatePanel.setUnderBackMin(backDutchPrice,
					dutchMinPrice);
			backBetRunner = false;
			return " " + runnerName + " price " + backDutchPrice + " < "
				+ dutchMinPrice;
		} else if (backDutchPrice < backMinPrice) {
				runnerUpdatePanel.setUnderBackMin(backDutchPrice,
						backMinPrice);
				backBetRunner = false;
				return " " + runnerName + " price " + backDutchPrice + " < "
					+ backMinPrice;
		} else if (backDutchPrice > backMaxPrice) {
			if (!superValueRunner) {
				runnerUpdatePanel.setOverBackMax(backDutchPrice,
						backMaxPrice);
				backBetRunner = false;
				return checkPrice;
			}
		}

		checkPrice = backDutchPrice + "~" + selectionId;
		return checkPrice;
	}

	public JSONBet setBackBet(boolean retain, boolean insurance, double[] checkSteamer) {
		// Guards run in order: role and no earlier back bet, then the lowest-of-X window when
		// enabled, then a positive stake.
		if (!backBetRunner || betCount > 0)
			return null;

		if (xPrices > 0 && !lowestOfX)
			return null;

		if (backStake <= 0)
			return null;

		betTypeEnum = BetTypeEnum.BACK;
		Utils.StakeModeEnum stakeModeEnum = backStakeMode;
		double stake = backStake;
		// checkSteamer must hold at least three values, and four when the first three are all
		// non-zero. Example: stake 10 with {1, 0.5, 0.2, 2} gives 20, then margin 10. A positive
		// first value gives 10 + 10 * 0.8 = 18. A negative one gives 10 * 0.8 = 8, and zero keeps
		// 20.
		if (checkSteamer[0] != 0 && checkSteamer[1] != 0 && checkSteamer[2] != 0) {
			stake *= checkSteamer[3];
			double marginAdjustment = stake * checkSteamer[1];
			if (checkSteamer[0] > 0) {
				stake = marginAdjustment + marginAdjustment * (1.0 - checkSteamer[2]);
			} else if (checkSteamer[0] < 0) {
				stake = marginAdjustment *  (1.0 - checkSteamer[2]);
			}
		}

		int backFixedTicks = DefaultsPanel.getBackFixedTicks();
		double betTriggerPrice = lastMatchedPrice;

		// These checks are skipped only when retain and insurance are both true. A star failure
		// raises betCount, so no further back bet is tried. A price under the minimum does not, so
		// the runner is retried on later ticks.
		if ((!retain || !insurance)) {
			if (stars < backMinStars && !superValueRunner) {
				runnerUpdatePanel.setNoStars(backMinStars);
				betCount++;
				return null;
			}

			if (useTargetPrice && !superValueRunner) {
				if (betTriggerPrice < triggerPrice) {
					betTriggerPrice = Utils.getBFPrice(triggerPrice);
				}
			}
			
			if (betTriggerPrice < backMinPrice) {
				runnerUpdatePanel.setUnderBackMin(betTriggerPrice,
						backMinPrice);
				return null;
			}
		}

		// The maximum price applies in every case, with super value runners the only exception.
		if (betTriggerPrice > backMaxPrice) {
			if (!superValueRunner) {
				runnerUpdatePanel.setOverBackMax(betTriggerPrice,
						backMaxPrice);
				return null;
			}
		}

		betCount++;
		backBet = betSetter.makeBet(betTypeEnum,
				TradeTypeEnum.FIRST,
				botTypeEnum,
				selectionId,
				runnerName,
				stake,
				betTriggerPrice,
				stakeModeEnum,
				backFixedTicks,
				persistenceTypeEnum);


		return backBet;
	}
	
	public String getBackStakeString() {
		String bAnalysis = "";
		if (backStake > 0.0) {
			String backMode = "Stake";
			if (backStakeMode != StakeModeEnum.STAKE)
				backMode = "Target";
			bAnalysis = "Core " + backMode + " (" + currency + Utils.twoPlaces.format(backStake) + ") ";
		}
		return bAnalysis;
	}

	/**
	 * Needs no role, stars or price limits, only that no back bet was made yet. The stake is
	 * always a plain stake at the last traded price.
	 */
	public JSONBet setInsuranceBet(double insuranceStake) {
		if (betCount > 0)
			return null;
		betTypeEnum = BetTypeEnum.BACK;
		Utils.StakeModeEnum stakeModeEnum = StakeModeEnum.STAKE;
		double betTriggerPrice = lastMatchedPrice;
		int backFixedTicks = DefaultsPanel.getBackFixedTicks();

		betCount++;
		backBet = betSetter.makeBet(betTypeEnum,
				TradeTypeEnum.FIRST,
				botTypeEnum,
				selectionId,
				runnerName,
				insuranceStake,
				betTriggerPrice,
				stakeModeEnum,
				backFixedTicks,
				persistenceTypeEnum);

		return backBet;
	}

	public boolean isStakeReduced() {
		return betSetter.isStakeReduced();
	}

	/**
	 * Lay bets need an allowed steamer class, the lay role, no earlier lay bet and a set lay
	 * trigger. The price must be at or under both the lay trigger and maxLayPrice. An unset
	 * trigger of -1 fails the 1.01 test.
	 */
	public JSONBet setLayBet() {
		boolean runnerBetOK = false;
		if (displaySteamerMode.equals("COLD") || displaySteamerMode.equals("ALL") || displaySteamerMode.equals("ZERO"))
			runnerBetOK = true;

		if (!runnerBetOK)
			return null;

		if (!layBetRunner || layBet != null)
			return null;

		if (layBetCount > 0)
			return null;

		if (layTriggerPrice < 1.01)
			return null;

		if (lastMatchedPrice > layTriggerPrice)
			return null;

		if (lastMatchedPrice > maxLayPrice)
			return null;

		if (layStake <= 0)
			return null;

		layBetCount++;
		betTypeEnum = BetTypeEnum.LAY;
		int layTicks = 0;

		Utils.PersistenceTypeEnum layPersistence = PersistenceTypeEnum.PERSIST;

		layBet = betSetter.makeBet(betTypeEnum,
				TradeTypeEnum.FIRST,
				botTypeEnum,
				selectionId,
				runnerName,
				layStake,
				layTriggerPrice,
				layStakeMode,
				layTicks,
				layPersistence);

		return layBet;
	}

	/**
	 * When the stake plan is on, an outstanding lay loss is added to the default stake. The loss
	 * must exceed trigger times stake and stay within cap times stake; a negative cap means no
	 * cap. Example: stake 2, trigger 3, cap 10 and a loss of -8: 8 ≤ 20 and 8 > 6 give a stake of
	 * 10.
	 */
	public double calcLayStake() {
		layStake = defaultLayStake;
		if (stakePlanTrigger > 0) {
			double layLoss = DefaultsPanel.getLayLoss();
			layStakeMode = StakeModeEnum.STAKE;
			if (layLoss < 0) {
				layLoss = Math.abs(layLoss);
				if (stakePlanCap < 0 || layLoss <= layStake * stakePlanCap)
					if (layLoss > layStake * stakePlanTrigger)
						layStake += layLoss;
			}
		}
		return layStake;
	}

	private void setTransaction(JSONBet bet) {
		int greenTicks = -1;
		int redTicks = -1;
		Utils.GreenModeEnum greenMode = Utils.GreenModeEnum.EQUALISE;
		Utils.GreenModeEnum redMode = Utils.GreenModeEnum.EQUALISE;

		// In PLACE markets transactions get EQUALISE modes with -1 ticks. Other markets take the
		// back or lay green/red settings from the opening bet's type.
		if (marketModeEnum != Utils.MarketModeEnum.PLACE) {
			if (bet.getBetType() == BetTypeEnum.BACK) {
				greenTicks = backGreenTicks;
				greenMode = backGreenMode;
				redTicks = backRedTicks;
				redMode = backRedMode;
			} else {
				greenTicks = layGreenTicks;
				greenMode = layGreenMode;
				redTicks = layRedTicks;
				redMode = layRedMode;
			}
		}

		Transaction transaction = new Transaction(transactionId,
				bet,
				greenMode,
				redMode,
				greenTicks,
				redTicks,
				inPlayMarket,
				currency,
				AccountDetails.getMinSize(),
				submitMin,
				maxLiability,
				testMode,
				virtualGreen);

		transactionList.add(transaction);
		transactionHash.put(transactionId, transaction);
		transactionId++;
	}

	public LinkedList<Transaction> getTransactionList() {
		return transactionList;
	}

	/**
	 * Collects the ids of opening bets of the given type that are not fully matched. Later slots
	 * are not examined.
	 */
	public LinkedList<String> getCancelBetIdList(Utils.BetTypeEnum betType) {
		LinkedList<String> cancelBetIdList = new LinkedList<>();
		for (Transaction transaction : transactionList) {
			if (transaction.getFirstBetType() == betType
					&& !transaction.isFirstBetFullyMatched()) {
				cancelBetIdList.add(transaction.getBet(0).getBetId());
			}
		}
		return cancelBetIdList;
	}

	public LinkedList<JButton> getCancelBackButtonList(int buttonNo) {
		LinkedList<JButton> cancelBackButtonList = new LinkedList<>();
		JSONBet bet = null;
		JButton button = null;
		for (Transaction transaction : transactionList) {
			for (int i = 0; i < 3; i++) {
				bet = transaction.getBet(i);
				if (bet != null) {
					if (bet.getBetType() == BetTypeEnum.BACK) {
						if (bet.getCancelButton(buttonNo) != null) {
							button = bet.getCancelButton(buttonNo);
							// Only cancel buttons that carry an action command are returned.
							if (button.getActionCommand() != null)
								cancelBackButtonList.add(button);
						}
					}
				}
			}
		}
		return cancelBackButtonList;
	}

	public LinkedList<JButton> getCancelLayButtonList(int buttonNo) {
		LinkedList<JButton> cancelLayButtonList = new LinkedList<>();
		JSONBet bet = null;
		JButton button = null;
		for (Transaction transaction : transactionList) {
			for (int i = 0; i < 3; i++) {
				bet = transaction.getBet(i);
				if (bet != null) {
					if (bet.getBetType() == BetTypeEnum.LAY) {
						if (bet.getCancelButton(buttonNo) != null) {
							button = bet.getCancelButton(buttonNo);
							if (button.getActionCommand() != null)
								cancelLayButtonList.add(button);
						}
					}
				}
			}
		}
		return cancelLayButtonList;
	}

	public LinkedList<JButton> getMatchedBackButtonList(int buttonNo) {
		LinkedList<JButton> matchedBackButtonList = new LinkedList<>();
		JSONBet bet = null;
		JButton button = null;
		for (Transaction transaction : transactionList) {
			for (int i = 0; i < 3; i++) {
				bet = transaction.getBet(i);
				if (bet != null) {
					if (bet.getBetType() == BetTypeEnum.BACK) {
						if (bet.getMatchedButton(buttonNo) != null) {
							button = bet.getMatchedButton(buttonNo);
							if (button != null) {
								// Only matched buttons currently visible are returned.
								if (button.isVisible())
									matchedBackButtonList.add(button);
							}
						}
					}
				}
			}
		}
		return matchedBackButtonList;
	}

	public LinkedList<JButton> getMatchedLayButtonList(int buttonNo) {
		LinkedList<JButton> matchedLayButtonList = new LinkedList<>();
		JSONBet bet = null;
		JButton button = null;
		for (Transaction transaction : transactionList) {
			for (int i = 0; i < 3; i++) {
				bet = transaction.getBet(i);
				if (bet != null) {
					if (bet.getBetType() == BetTypeEnum.LAY) {
						if (bet.getMatchedButton(buttonNo) != null) {
							button = bet.getMatchedButton(buttonNo);
							if (button != null) {
								if (button.isVisible())
									matchedLayButtonList.add(button);
							}
						}
					}
				}
			}
		}
		return matchedLayButtonList;
	}

	public LinkedList<String> getMatchedBetIdList() {
		LinkedList<String> matchedBetIdList = new LinkedList<>();
		for (Transaction transaction : transactionList) {
			for (String betId : transaction.getMatchedBetIdList()) {
				matchedBetIdList.add(betId);
			}
		}
		return matchedBetIdList;
	}

	public boolean isWinner() {
		return winner;
	}

	/**
	 * A new result is built only once bets have matched. Otherwise the last result is returned,
	 * which is null before any match. Back runners report the size of losePL as stake, and lay
	 * runners the size of winPL.
	 */
	public RunnerResult getRunnerResult() {
		if (matchedBets) {
			BetTypeEnum betType = BetTypeEnum.LAY;
			if (backBet != null || placeBet != null)
				betType = BetTypeEnum.BACK;

			runnerResult = new RunnerResult(selectionId,
					marketId,
					longRunnerName,
					winPL,
					losePL,
					currency,
					betType,
					0,
					avBackPrice,
					avLayPrice);

			if (backBetRunner) {
				runnerResult.setStake(Math.abs(losePL));
				runnerResult.setPrice(avBackPrice);
				runnerResult.setSteamerClass(displaySteamerMode);
			} else {
				runnerResult.setStake(Math.abs(winPL));
				runnerResult.setPrice(avLayPrice);
				runnerResult.setSteamerClass(displaySteamerMode);
			}
		}
		return runnerResult;
	}

	/**
	 * Hover changes the source's background and needs it to be a JLabel. A press starts scratch
	 * only while no scratch bet has been built.
	 */
	public MouseListener scratchListener = new MouseListener() {
		JLabel label;

		@Override
		public void mouseEntered(MouseEvent e) {
			label = (JLabel) e.getSource();
			label.setBackground(Utils.cWarning);

		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (scratchBet == null)
				scratch();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
			label = (JLabel) e.getSource();
			label.setBackground(Utils.cLightWarning);
		}
	};

	/**
	 * The exposure to close is the size of losePL for a back runner and of winPL otherwise, and
	 * zero does nothing. The button is disabled first, so a second press cannot repeat the work.
	 */
	private void scratch() {
		double availBet = 0.0;

		if (backBetRunner) {
			availBet = losePL;
		} else {
			availBet = winPL;
		}

		if (availBet < 0.0)
			availBet = Math.abs(availBet);

		if (availBet > 0) {
			disableScratch();
			for (Transaction transaction : transactionList) {
				for (int i = 0; i < 3; i++) {
					JSONBet bet = transaction.getBet(i);
					if (bet != null) {
						// Live unmatched bets are queued in cancelBetList for the caller to
						// cancel. Fully matched ones are only marked cancelled locally.
						if (!bet.isCancelled()) {
							if (bet.getSizeRemaining() > 0.0) {
								cancelBetList.add(bet);
							} else {
								bet.cancelBet();
							}
						}
					}
				}
				double stake = availBet;
				double price = bestLayPrice;
				BetTypeEnum betType = BetTypeEnum.LAY;
				// The closing bet is opposite to the opening bet and sized with
				// Utils.getEqualStake. scratchBet is reassigned per transaction, so with several
				// transactions the bet from the last one is kept.
				if (transaction.getFirstBetType() == BetTypeEnum.LAY) {
					betType = BetTypeEnum.BACK;
					stake = Utils.getEqualStake(
							((Math.abs(losePL) / Math.abs(winPL)) + 1),
							stake,
							bestBackPrice);
					price = bestBackPrice;
					if (stake > maxLiability)
						stake = maxLiability;
				} else {
					stake = Utils.getEqualStake(
							(Math.abs(winPL) / Math.abs(losePL)) + 1,
							stake,
							price);
					if (price > maxLayPrice)
						price = maxLayPrice;
					// Lay liability is held to maxLiability. Example: maxLiability 100 at price 6
					// gives a stake of 100 / 5 = 20.
					if (Utils.roundDouble(stake * (price - 1)) > maxLiability)
						stake = Utils.roundDouble(maxLiability / (price - 1));
				}

				stake = AccountDetails
						.getMinSize(stake, price, betType, submitMin);
				// A stake of 0 after the minimum-size adjustment builds no bet.
				if (stake > 0) {
					scratchBet = new JSONBet(betType,
							TradeTypeEnum.RED,
							BotTypeEnum.DEFAULT,
							OrderTypeEnum.LIMIT,
							selectionId,
							marketId,
							stake,
							price,
							currency,
							runnerName,
							testMode,
							true);
				}
			}
		}
	}

	/**
	 * The scratch bet is handed out once. On that call it is also given to every transaction.
	 */
	public JSONBet getScratchBet() {
		JSONBet bet = null;
		if (scratchBetCount > 0)
			return bet;
		if (scratchBet != null) {
			bet = scratchBet;
			scratchBetCount++;
			for (Transaction transaction : transactionList) {
				transaction.setScratchBet(scratchBet);
			}
		}
		return bet;
	}

	public void disableScratch() {
		runnerUpdatePanel.button[12].removeMouseListener(scratchListener);
		runnerUpdatePanel.disableScratchButton();
	}

	/**
	 * Insurance applies only to DUTCH runners rated from 2 to dutchAllowed whose traded price is
	 * within backMaxPrice. A runner above the maximum is only flagged on the panel.
	 */
	public boolean isInsurance(int dutchAllowed) {
		boolean isInsurance = false;
		if (getSteveEnum() == SteveEnum.DUTCH) {
			if (dutchRating > 1 && dutchRating <= dutchAllowed) {
				if (lastMatchedPrice > backMaxPrice) {
					runnerUpdatePanel.setOverBackMax(lastMatchedPrice,
							backMaxPrice);
				} else {
					runnerUpdatePanel.setInsurance();
					isInsurance = true;
				}
			}
		}
		return isInsurance;
	}

	public SteveEnum getSteveEnum() {
		return steveEnum;
	}

	public double getInsurancePrice() {
		return Utils.adjustTicks(lastMatchedPrice,
				DefaultsPanel.getBackFixedTicks());
	}

	/**
	 * Uses the winning figure for a settled winner and the losing figure for any other runner.
	 */
	public double getPL() {
		double pl = 0.0;
		if (winner)
			pl = winPL;
		else
			pl = losePL;
		return pl;
	}

	public double getIfLoses() {
		return losePL;
	}

	public double getIfWins() {
		return winPL;
	}

	public double getSubmittedLiability() {
		return submittedLiability;
	}

	public double getSubmittedProfit() {
		return submittedProfit;
	}

	public void setFav() {
		fav = true;
	}

	public boolean isFav() {
		return fav;
	}
}
