package com.calrilia.jsonshared;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Result of one closed market in live mode, read from the exchange's cleared orders. It does no
 * I/O until getDetailsTable is polled; it settles once every matched bet is cleared, and then adds
 * its market P/L to the session once.
 */
public class RealResultSet extends RunnerResultSet {

	private LinkedHashMap<Long, LinkedList<String>> betIdHash	= new LinkedHashMap<Long, LinkedList<String>>();
	private HashMap<Long, String> betNameHash			= new HashMap<Long, String>();
	private HashMap<Long, String> shortNameHash			= new HashMap<Long, String>();
	private HashMap<Long, String> steamerModeHash		= new HashMap<Long, String>();

	public RealResultSet(String marketId, long numberOfWinners, String marketName, double commissionRate,
			String currency, String linearString){
		super(marketId, numberOfWinners, marketName, commissionRate, currency, linearString, false);
	}

	public void addRunner(Long selectionId, LinkedList<String> matchedBetIds){
		betIdHash.put(selectionId, matchedBetIds);
	}

	/**
	 * betName is the runner's bet type and name, e.g. "BACK Horse Name".
	 */
	public void addRunnerName(Long selectionId, String betName){
		betNameHash.put(selectionId, betName);
	}

	public void addShortRunnerName(Long selectionId, String name){
		shortNameHash.put(selectionId, name);
	}

	public void addSteamerMode(Long selectionId, String mode){
		steamerModeHash.put(selectionId, mode);
	}

	/**
	 * Polled about once a second until settled: each call asks for the cleared orders first.
	 */
	@Override
	public String getDetailsTable(){
		if(!isSettled())fetchResults();
		return getDetailsTableString();
	}

	public String getDetailsTableString(){
		return super.getDetailsTable();
	}

	private static double getNumber(JSONObject order, String key){
		return ((Number)order.get(key)).doubleValue();
	}

	/**
	 * Each runner's P/L is the sum of its bets' profit, its stake the back stakes and lay
	 * liabilities, its price the stake-weighted price matched.
	 */
	private void fetchResults(){

		JSONArray marketIds								= new JSONArray();
		JSONArray betIds								= new JSONArray();
		marketIds.add(marketId);
		for(LinkedList<String> ids : betIdHash.values())betIds.addAll(ids);

		JSONObject report								= JSONQuery.listClearedOrders(Utils.BetStatusEnum.SETTLED, marketIds, betIds, Utils.GroupByEnum.BET, false);
		if(report == null)return;

		HashMap<String, JSONObject> orderHash			= new HashMap<String, JSONObject>();
		for(Object o : (JSONArray)report.get("clearedOrders")){
			orderHash.put((String)((JSONObject)o).get("betId"), (JSONObject)o);
		}
		if(!orderHash.keySet().containsAll(betIds))return;

		for(Map.Entry<Long, LinkedList<String>> entry : betIdHash.entrySet()){

			Long selectionId							= entry.getKey();
			double profit								= 0;
			double stake								= 0;
			double priceSize							= 0;
			double size									= 0;
			boolean won									= false;

			for(String betId : entry.getValue()){
				JSONObject order						= orderHash.get(betId);
				boolean back							= order.get("side").equals("BACK");
				double price							= getNumber(order, "priceMatched");
				double sizeSettled						= getNumber(order, "sizeSettled");
				profit									+= getNumber(order, "profit");
				stake									+= back ? sizeSettled : sizeSettled * (price - 1);
				priceSize								+= price * sizeSettled;
				size									+= sizeSettled;
				// A back bet wins and a lay bet loses when the runner wins.
				won										= order.get("betOutcome").equals("WON") == back;
			}

			String betName								= betNameHash.get(selectionId);
			RunnerResult runner							= new RunnerResult(selectionId, marketId, shortNameHash.get(selectionId), profit, profit,
															currency, Utils.BetTypeEnum.valueOf(betName.split(" ")[0]), 0, 0, 0);
			runner.setStake(stake);
			runner.setPrice(priceSize / size);
			runner.setSteamerClass(steamerModeHash.get(selectionId));
			runner.setStatus(won ? Utils.RunnerStatusEnum.WINNER : Utils.RunnerStatusEnum.LOSER);
			if(won)addWinner(selectionId);
			addRunner(selectionId, runner);
		}

		ResultFetcher.addSessionPL(getMarketPL());
		setSessionPL(ResultFetcher.getSessionPL());
		setSettled();

	}

}
