package com.calrilia.jsonshared;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

/**
 * Result of one closed market in test mode. ResultFetcher adds the winners and settles it on its
 * own thread, while DetailsPanel waits on isSettled.
 */
public class RunnerResultSet {

	protected String marketId;
	protected String currency;
	private String marketName;
	private String linearString;
	private double commissionRate;
	private double sessionPL							= 0;
	private boolean testMode;
	private boolean formatFGBOT							= false;
	private volatile boolean settled					= false;
	private LinkedHashMap<Long, RunnerResult> runners	= new LinkedHashMap<Long, RunnerResult>();
	private LinkedList<Long> winnerList					= new LinkedList<Long>();

	/**
	 * commissionRate is a fraction, e.g. 0.05. linearString holds the first CSV columns of every
	 * record and ends with a comma.
	 */
	public RunnerResultSet(String marketId, long numberOfWinners, String marketName, double commissionRate,
			String currency, String linearString, boolean testMode){
		this.marketId									= marketId;
		this.marketName									= marketName;
		this.commissionRate								= commissionRate;
		this.currency									= currency;
		this.linearString								= linearString;
		this.testMode									= testMode;
	}

	/**
	 * The FGBOT format adds each runner's steamer class to its line and record.
	 */
	public void setFormatFGBOT(){
		formatFGBOT										= true;
	}

	public void addRunner(Long selectionId, RunnerResult runner){
		runners.put(selectionId, runner);
	}

	public RunnerResult getRunner(Long selectionId){
		return runners.get(selectionId);
	}

	public String getMarketId(){
		return marketId;
	}

	public void addWinner(Long selectionId){
		winnerList.add(selectionId);
	}

	public LinkedList<Long> getWinnerList(){
		return winnerList;
	}

	public void setSettled(){
		settled											= true;
	}

	public boolean isSettled(){
		return settled;
	}

	public void setSessionPL(double sessionPL){
		this.sessionPL									= sessionPL;
	}

	public boolean isTestMode(){
		return testMode;
	}

	private double getRunnerPL(Long selectionId, RunnerResult runner){
		return winnerList.contains(selectionId) ? runner.getWinPL() : runner.getLosePL();
	}

	/**
	 * Sum of each winner's win P/L and each loser's lose P/L, less commission when positive.
	 * 5 at a 5% rate gives 4.75.
	 */
	public double getMarketPL(){

		double marketPL									= 0;

		for(Map.Entry<Long, RunnerResult> entry : runners.entrySet()){
			marketPL									+= getRunnerPL(entry.getKey(), entry.getValue());
		}

		if(marketPL > 0)marketPL						-= marketPL * commissionRate;

		return Utils.roundDouble(marketPL);
	}

	private String getPLString(double pl){
		String s										= currency + Utils.twoPlaces.format(Utils.roundDouble(pl));
		return pl < 0 ? "<font color = '#cc0000'>" + s + "</font>" : s;
	}

	private String getSteamerColumn(RunnerResult runner, String start, String end){
		return formatFGBOT ? start + runner.getSteamerClass() + end : "";
	}

	/**
	 * One BetSummary cell: market name, a line per runner with "(BACK)" or "(LAY)", market and
	 * session P/L. Empty when no runner was added.
	 */
	public String getResultsTable(){

		if(runners.isEmpty())return "";

		String table									= "<table cellspacing = 0><tr><td colspan = 2 nowrap><b>" + marketName + "</b></td></tr>";

		for(Map.Entry<Long, RunnerResult> entry : runners.entrySet()){
			RunnerResult runner							= entry.getValue();
			table										+= "<tr><td nowrap>" + runner.getRunnerName() + " (" + runner.getBetType() + ")"
														+ getSteamerColumn(runner, " ", "") + "</td><td align = right>"
														+ getPLString(getRunnerPL(entry.getKey(), runner)) + "</td></tr>";
		}

		table											+= "<tr><td>Market P/L:</td><td align = right>" + getPLString(getMarketPL()) + "</td></tr>";
		table											+= "<tr><td>Session P/L:</td><td align = right>" + getPLString(sessionPL) + "</td></tr></table>";

		return table;
	}

	/**
	 * Table for the market's results area: one row per runner with bet, stake, price, result and
	 * P/L, then the market P/L. Empty when no runner was added.
	 */
	public String getDetailsTable(){

		if(runners.isEmpty())return "";

		int columns										= formatFGBOT ? 7 : 6;
		String table									= "<table cellspacing = 2><tr><td colspan = " + columns + " nowrap><b>" + marketName + "</b></td></tr>";

		for(Map.Entry<Long, RunnerResult> entry : runners.entrySet()){
			RunnerResult runner							= entry.getValue();
			table										+= "<tr><td nowrap>" + runner.getRunnerName() + "</td><td>" + runner.getBetType()
														+ "</td><td align = right>" + currency + Utils.twoPlaces.format(runner.getStake())
														+ "</td><td align = right>" + Utils.twoPlaces.format(runner.getPrice()) + "</td>"
														+ getSteamerColumn(runner, "<td>", "</td>") + "<td>" + Objects.toString(runner.getStatus(), "")
														+ "</td><td align = right>" + getPLString(getRunnerPL(entry.getKey(), runner)) + "</td></tr>";
		}

		table											+= "<tr><td colspan = " + columns + " nowrap align = center>Market P/L: " + getPLString(getMarketPL()) + "</td></tr></table>";

		return table;
	}

	/**
	 * One "~" terminated record per runner: linearString, then runner, bet type, stake, price,
	 * (steamer class,) result, runner P/L, market P/L and session P/L. Empty when no runner was
	 * added.
	 */
	public String getCSV(){

		String csv										= "";
		String marketPL									= Utils.twoPlaces.format(getMarketPL());

		for(Map.Entry<Long, RunnerResult> entry : runners.entrySet()){
			RunnerResult runner							= entry.getValue();
			csv											+= linearString + runner.getRunnerName() + "," + runner.getBetType() + ","
														+ Utils.twoPlaces.format(runner.getStake()) + "," + Utils.twoPlaces.format(runner.getPrice()) + ","
														+ getSteamerColumn(runner, "", ",") + Objects.toString(runner.getStatus(), "") + ","
														+ Utils.twoPlaces.format(getRunnerPL(entry.getKey(), runner)) + "," + marketPL + ","
														+ Utils.twoPlaces.format(sessionPL) + "~";
		}

		return csv;
	}

}
