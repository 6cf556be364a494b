package com.calrilia.betting;

import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JButton;

import org.json.simple.JSONObject;

import com.calrilia.jsonshared.Utils;

/**
 * One order: what was asked (side, size, price), its exchange state (id, matched, remaining),
 * its P/L, its placeOrders instruction, and the cancel and matched buttons that show it. A test
 * bet gets its id "T1", "T2"... at construction and is filled by setTestOrderStatus.
 */
public class JSONBet {

	private static final AtomicLong testCount		= new AtomicLong();

	public JButton[] cancelButton					= {new JButton()};
	private JButton[] matchedButton					= {new JButton()};

	private Utils.BetTypeEnum betType;
	private Utils.TradeTypeEnum tradeType;
	private Utils.BotTypeEnum botType;
	private Utils.OrderTypeEnum orderType;
	private Utils.PersistenceTypeEnum persistenceType;
	private long selectionId;
	private String marketId;
	private String currency;
	private String runnerName;
	private String betId							= "";
	private double size;
	private double price;
	private double sizeMatched						= 0;
	private double sizeRemaining;
	private double avgPriceMatched					= 0;
	private int transactionId						= -1;
	private boolean committed						= false;
	private boolean submitted						= false;
	private boolean active							= false;
	private boolean cancelled						= false;

	/**
	 * keep asks the exchange to persist the bet in-play (PERSIST), otherwise it lapses (LAPSE).
	 * The size is rounded to 2 places and the price to the ladder.
	 */
	public JSONBet(Utils.BetTypeEnum betType, Utils.TradeTypeEnum tradeType, Utils.BotTypeEnum botType,
			Utils.OrderTypeEnum orderType, long selectionId, String marketId, double size, double price,
			String currency, String runnerName, boolean testMode, boolean keep) {
		this.betType				= betType;
		this.tradeType				= tradeType;
		this.botType				= botType;
		this.orderType				= orderType;
		this.persistenceType		= keep ? Utils.PersistenceTypeEnum.PERSIST : Utils.PersistenceTypeEnum.LAPSE;
		this.selectionId			= selectionId;
		this.marketId				= marketId;
		this.size					= Utils.roundDouble(size);
		this.price					= Utils.getBFPrice(price);
		this.currency				= currency;
		this.runnerName				= runnerName;
		sizeRemaining				= this.size;
		Utils.setMac(cancelButton[0]);
		Utils.setMac(matchedButton[0]);
		if(testMode)
			setBetId("T" + testCount.incrementAndGet());
		update();
	}

	/** The placeOrders instruction (a LIMIT order) for this bet. */
	public JSONObject getInstruction() {
		JSONObject limitOrder = new JSONObject();
		limitOrder.put("size", size);
		limitOrder.put("price", price);
		limitOrder.put("persistenceType", persistenceType.name());
		JSONObject instruction = new JSONObject();
		instruction.put("selectionId", selectionId);
		instruction.put("handicap", 0.0);
		instruction.put("side", betType.name());
		instruction.put("orderType", orderType.name());
		instruction.put("limitOrder", limitOrder);
		return instruction;
	}

	/** Sets the exchange id; the cancel button's command becomes "selectionId~betId". */
	public void setBetId(String betId) {
		this.betId = betId;
		cancelButton[0].setActionCommand(selectionId + "~" + betId);
	}

	/**
	 * Copies the matched state from an exchange order: a market-book order (avgPriceMatched),
	 * a current order (averagePriceMatched) or a place report (no sizeRemaining). An order
	 * completed with a cancelled or lapsed part is marked cancelled.
	 */
	public void setOrderStatus(JSONObject order, boolean crossMatched) {
		sizeMatched			= number(order, "sizeMatched", 0);
		avgPriceMatched		= number(order, order.containsKey("avgPriceMatched") ? "avgPriceMatched" : "averagePriceMatched", 0);
		sizeRemaining		= number(order, "sizeRemaining", size - sizeMatched);
		if("EXECUTION_COMPLETE".equals(order.get("status"))
				&& number(order, "sizeCancelled", 0) + number(order, "sizeLapsed", 0) > 0)
			cancelled = true;
		update();
	}

	public void setOrderStatus(JSONObject order) {
		setOrderStatus(order, false);
	}

	private static double number(JSONObject o, String key, double absent) {
		Object v = o.get(key);
		return v == null ? absent : ((Number)v).doubleValue();
	}

	/**
	 * Test mode: the whole bet fills at its own price once the last traded price reaches it
	 * (back: ltp >= price, lay: ltp <= price). No trade yet (ltp -1), a cancelled or an already
	 * filled bet changes nothing.
	 */
	public void setTestOrderStatus(double ltp) {
		if(ltp <= 0 || sizeRemaining <= 0 || (betType == Utils.BetTypeEnum.BACK ? ltp < price : ltp > price))
			return;
		sizeMatched			= size;
		sizeRemaining		= 0;
		avgPriceMatched		= price;
		update();
	}

	/** Local only: the unmatched part is dropped, the matched part and its P/L stay. */
	public void cancelBet() {
		cancelled			= true;
		sizeRemaining		= 0;
		update();
	}

	private void update() {
		cancelButton[0].setText(runnerName + " " + currency + Utils.twoPlaces.format(sizeRemaining) + " @ " + price);
		cancelButton[0].setVisible(!cancelled && sizeRemaining > 0);
		matchedButton[0].setText(runnerName + " " + currency + Utils.twoPlaces.format(sizeMatched) + " @ " + avgPriceMatched);
		matchedButton[0].setVisible(sizeMatched > 0);
	}

	public void showButton() {
		cancelButton[0].setVisible(true);
	}

	public JButton getCancelButton(int n) {
		return cancelButton[n];
	}

	public JButton getMatchedButton(int n) {
		return matchedButton[n];
	}

	/** For example "10.00@4.8". */
	public String getBetString() {
		return Utils.twoPlaces.format(size) + "@" + price;
	}

	/** P/L of the matched part if the selection wins. */
	public double getIfWins() {
		double backProfit = Utils.roundDouble(sizeMatched * (avgPriceMatched - 1));
		return betType == Utils.BetTypeEnum.BACK ? backProfit : -backProfit;
	}

	/** P/L of the matched part if the selection loses. */
	public double getIfLoses() {
		return betType == Utils.BetTypeEnum.BACK ? -sizeMatched : sizeMatched;
	}

	/** What the whole bet risks: a back's size, a lay's size * (price - 1). */
	public double getSubmittedLiability() {
		return betType == Utils.BetTypeEnum.BACK ? size : Utils.roundDouble(size * (price - 1));
	}

	/** What the whole bet wins: a back's size * (price - 1), a lay's size. */
	public double getSubmittedProfit() {
		return betType == Utils.BetTypeEnum.BACK ? Utils.roundDouble(size * (price - 1)) : size;
	}

	public String getBetId() {
		return betId;
	}

	public long getSelectionId() {
		return selectionId;
	}

	public String getMarketId() {
		return marketId;
	}

	public String getRunnerName() {
		return runnerName;
	}

	public Utils.BetTypeEnum getBetType() {
		return betType;
	}

	public Utils.TradeTypeEnum getTradeType() {
		return tradeType;
	}

	public Utils.BotTypeEnum getBotType() {
		return botType;
	}

	public double getPrice() {
		return price;
	}

	public double getSizeMatched() {
		return sizeMatched;
	}

	public double getSizeRemaining() {
		return sizeRemaining;
	}

	public double getAvgPriceMatched() {
		return avgPriceMatched;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public void setCommitted() {
		committed = true;
	}

	public boolean isCommitted() {
		return committed;
	}

	public void setSubmitted() {
		submitted = true;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public void setActive() {
		active = true;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
