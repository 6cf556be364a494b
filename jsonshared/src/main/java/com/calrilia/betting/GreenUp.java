package com.calrilia.betting;

import com.calrilia.jsonshared.Utils;

/**
 * The closing legs of a matched opening bet, on the other side: the green bet locks in a profit
 * some ticks in the opening bet's favour, the red bet cuts the loss the same way against it.
 * Example: back 10 @ 4.0, 2 ticks, equalised: green LAY 10.26 @ 3.9, red LAY 9.52 @ 4.2.
 */
public class GreenUp {

	private boolean layFirst;
	private String currency;
	private double minSize;
	private boolean submitMin;
	private double maxLiability;
	private boolean testMode;

	public GreenUp(boolean layFirst, String currency, double minSize, boolean submitMin, double maxLiability,
			boolean testMode) {
		this.layFirst			= layFirst;
		this.currency			= currency;
		this.minSize			= minSize;
		this.submitMin			= submitMin;
		this.maxLiability		= maxLiability;
		this.testMode			= testMode;
	}

	/** percent and percent2 are not used; null when ticks is off (below 1) or no bet is left. */
	public JSONBet calcGreenBet(JSONBet first, int ticks, int percent, boolean equalise, int percent2) {
		return calcBet(first, ticks, layFirst ? ticks : -ticks, equalise, Utils.TradeTypeEnum.GREEN);
	}

	public JSONBet calcRedBet(JSONBet first, int ticks, int percent, boolean equalise, int percent2) {
		return calcBet(first, ticks, layFirst ? -ticks : ticks, equalise, Utils.TradeTypeEnum.RED);
	}

	/**
	 * An equalised leg gives the same P/L whether the runner wins or loses; otherwise the leg
	 * takes the opening size and the P/L falls on the runner winning.
	 */
	private JSONBet calcBet(JSONBet first, int ticks, int move, boolean equalise, Utils.TradeTypeEnum tradeType) {
		if(ticks < 1)
			return null;
		double size = first.getSizeMatched();
		double price = first.getAvgPriceMatched() > 0 ? first.getAvgPriceMatched() : first.getPrice();
		double closePrice = Utils.getBFPrice(Utils.adjustTicks(price, move));
		if(equalise)
			size = Utils.getEqualStake(price, size, closePrice);
		Utils.BetTypeEnum side = layFirst ? Utils.BetTypeEnum.BACK : Utils.BetTypeEnum.LAY;
		// The leg's own price is its lay cap, so only the liability and minimum-stake caps act.
		BetSetter betSetter = new BetSetter(testMode, first.getMarketId(), minSize, maxLiability, closePrice,
				submitMin, true, false, Utils.OrderTypeEnum.LIMIT, currency);
		return betSetter.makeBet(side, tradeType, first.getBotType(), first.getSelectionId(), first.getRunnerName(),
				size, closePrice, Utils.StakeModeEnum.STAKE, 0, Utils.PersistenceTypeEnum.LAPSE);
	}
}
