package com.calrilia.betting;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.Utils;

/**
 * Turns a runner's stake settings into a priced bet: moves the price by the ticks, caps a lay's
 * price, sizes the stake by its mode, caps the liability and applies the minimum stake.
 */
public class BetSetter {

	private boolean testMode;
	private String marketId;
	private double maxLiability;
	private double maxLayPrice;
	private boolean submitMin;
	private boolean inPlayMarket;
	private boolean keep;
	private Utils.OrderTypeEnum orderType;
	private String currency;
	private boolean stakeReduced					= false;

	/** minSize is not kept: AccountDetails.getMinSize applies the account's minimum. */
	public BetSetter(boolean testMode, String marketId, double minSize, double maxLiability, double maxLayPrice,
			boolean submitMin, boolean inPlayMarket, boolean keep, Utils.OrderTypeEnum orderType, String currency) {
		this.testMode			= testMode;
		this.marketId			= marketId;
		this.maxLiability		= maxLiability;
		this.maxLayPrice		= maxLayPrice;
		this.submitMin			= submitMin;
		this.inPlayMarket		= inPlayMarket;
		this.keep				= keep;
		this.orderType			= orderType;
		this.currency			= currency;
	}

	public void adjustMaxLiability(double maxLiability) {
		this.maxLiability = maxLiability;
	}

	/**
	 * STAKE is the size, TARGET the profit wanted and LIABILITY the amount risked. Example
	 * (max liability 30): LAY 10 LIABILITY at 5.0 gives LAY 2.50 @ 5.0; LAY 10 STAKE at 5.0
	 * risks 40, so it is cut to 7.50. Returns null when no bet is left (price 1 or less, size 0
	 * or less, or under the minimum without submitMin).
	 */
	public JSONBet makeBet(Utils.BetTypeEnum betType, Utils.TradeTypeEnum tradeType, Utils.BotTypeEnum botType,
			long selectionId, String runnerName, double stake, double price, Utils.StakeModeEnum stakeMode,
			int ticks, Utils.PersistenceTypeEnum persistence) {
		stakeReduced = false;
		price = Utils.getBFPrice(Utils.adjustTicks(price, ticks));
		boolean back = betType == Utils.BetTypeEnum.BACK;
		if(!back && price > maxLayPrice)
			price = Utils.getBFPrice(maxLayPrice);
		if(price <= 1)
			return null;
		double risk = back ? 1 : price - 1;		// liability per unit staked
		double win = back ? price - 1 : 1;		// profit per unit staked
		double size = stakeMode == Utils.StakeModeEnum.TARGET ? stake / win
				: stakeMode == Utils.StakeModeEnum.LIABILITY ? stake / risk : stake;
		if(size * risk > maxLiability) {
			size = maxLiability / risk;
			stakeReduced = true;
		}
		size = AccountDetails.getMinSize(Utils.roundDouble(size), price, betType, submitMin);
		if(size <= 0)
			return null;
		return new JSONBet(betType, tradeType, botType, orderType, selectionId, marketId, size, price, currency,
				runnerName, testMode, inPlayMarket && (keep || persistence == Utils.PersistenceTypeEnum.PERSIST));
	}

	/** True when the last bet made was cut to the max liability. */
	public boolean isStakeReduced() {
		return stakeReduced;
	}
}
