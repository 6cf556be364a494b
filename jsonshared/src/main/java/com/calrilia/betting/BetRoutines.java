package com.calrilia.betting;

import java.awt.Toolkit;
import java.util.LinkedList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.calrilia.jsonshared.JSONQuery;

/**
 * A market's order calls to the exchange: place, cancel and read orders. Used from several
 * threads, so it keeps no per-call state beyond the last round-trip time.
 */
public class BetRoutines {

	private String marketId;
	private boolean alarm;
	private volatile long betDelay					= 0;

	public BetRoutines(String marketId, boolean alarm) {
		this.marketId		= marketId;
		this.alarm			= alarm;
	}

	/**
	 * Places the bets in one call and returns those the exchange accepted, each with its bet id
	 * and any size matched at once; null when the call failed. Beeps on success when alarmed.
	 */
	public LinkedList<JSONBet> getSubmittedBets(LinkedList<JSONBet> bets) {
		JSONArray instructions = new JSONArray();
		for(JSONBet bet: bets)
			instructions.add(bet.getInstruction());
		long start = System.currentTimeMillis();
		JSONObject reply = JSONQuery.placeOrders(marketId, instructions);
		betDelay = System.currentTimeMillis() - start;
		if(reply == null || reply.get("instructionReports") == null)
			return null;
		LinkedList<JSONBet> placed = new LinkedList<JSONBet>();
		JSONArray reports = (JSONArray)reply.get("instructionReports");
		// The reports come back in instruction order.
		for(int i = 0; i < reports.size(); i++) {
			JSONObject report = (JSONObject)reports.get(i);
			if("SUCCESS".equals(report.get("status"))) {
				JSONBet bet = bets.get(i);
				bet.setBetId((String)report.get("betId"));
				bet.setOrderStatus(report, false);
				placed.add(bet);
			}
		}
		if(alarm && placed.size() > 0)
			Toolkit.getDefaultToolkit().beep();
		return placed;
	}

	/** Round trip of the last placeOrders call in milliseconds. */
	public long getBetDelay() {
		return betDelay;
	}

	/**
	 * Cancels the unmatched part of the given bets. Empty ids are dropped, and nothing is sent
	 * when none is left: the exchange reads a cancel without bets as "cancel every bet".
	 */
	public void cancelBets(LinkedList<String> betIds) {
		LinkedList<String> ids = new LinkedList<String>(betIds);
		ids.removeIf(String::isEmpty);
		if(!ids.isEmpty())
			JSONQuery.cancelOrders(marketId, ids);
	}

	/** Refreshes the bets from the exchange's current orders, matched by bet id. */
	public void getBetStatus(LinkedList<JSONBet> bets) {
		JSONArray betIds = new JSONArray();
		for(JSONBet bet: bets)
			if(!bet.getBetId().isEmpty())
				betIds.add(bet.getBetId());
		JSONObject reply = JSONQuery.listCurrentOrders(betIds);
		if(reply == null || reply.get("currentOrders") == null)
			return;
		for(Object o: (JSONArray)reply.get("currentOrders")) {
			JSONObject order = (JSONObject)o;
			for(JSONBet bet: bets)
				if(bet.getBetId().equals(order.get("betId")))
					bet.setOrderStatus(order, false);
		}
	}
}
