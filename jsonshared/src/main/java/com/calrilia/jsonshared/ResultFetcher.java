/*
 * Polls market books on a daemon thread and turns settled markets into profit-and-loss totals and
 * an HTML results table. Callers register markets through addMarket, refreshMarket and
 * addRunnerResultSet. Each poll copies the run list, fetches books through
 * JSONQuery.listMarketBook and keeps the latest array for getMarketBook. When a tracked market
 * shows a winning runner, setSettled removes its result sets, updates session, day and month P/L,
 * and appends its table and CSV. All state is static, and the public list-changing methods lock on
 * the class.
 */
package com.calrilia.jsonshared;

import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.JButton;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ResultFetcher extends Thread {

	/**
	 * Acts as a reference count per market: each addMarket or result set adds one entry, and each
	 * removal takes one away. runList keeps a market while any entry remains, so two addMarket
	 * calls followed by one removeMarket leave it polled.
	 */
	private static JSONArray cumList					= new JSONArray();
	/**
	 * Distinct market ids to poll, copied under the class lock at the start of each loop.
	 */
	private static JSONArray runList					= new JSONArray();
	/**
	 * One market id per registered result set; only markets listed here are checked for
	 * settlement.
	 */
	private static JSONArray resultList				= new JSONArray();
	private static JSONArray outBookArray 				= new JSONArray();
	private static JSONArray priceDataArray;
	private static LinkedList<RunnerResultSet> runnerResultSetList;
	private static LinkedList<RunnerResultSet> settledResultList;
	private static LinkedList<String> marketSettledList;
	private static JSONArray marketBookArray 			= new JSONArray();
	private static double sessionPL						= 0;
	private static double dayPL							= 0;
	private static double monthPL						= 0;
	private static double highestSessionPL				= 0;

	public static JButton newResultButton;
	public static int resultCount						= 0;

	private static int columns;
	private static int colCount							= 0;
	private static int refreshRate;
	private static int day								= -1;
	private static int month							= -1;

	private static String resultString					= "";
	private static String outString						= "";
	private static String resultCSV						= "";
	private static long refreshTime 					= 0;
	private static long roundTrip						= 0;
	private long delay									= 1000;
	private long rtStart								= 0;
	private boolean virtualise							= false;
	private static volatile boolean keepRunning			= false;

	private static Calendar cal;

	public ResultFetcher(JSONArray priceDataArray, int maxRefresh, int cols, boolean virtualise){

		ResultFetcher.priceDataArray					= priceDataArray;
		this.virtualise									= virtualise;
		columns											= cols;
		// Poll interval in ms: maxRefresh 4 gives 250. maxRefresh 0 throws ArithmeticException,
		// and values above 1000 give 0, so the loop does not pause.
		delay 											= 1000 / maxRefresh;

		cal 											= Calendar.getInstance();
		day 											= cal.get(Calendar.DAY_OF_WEEK);
		month 											= cal.get(Calendar.MONTH);
    	runnerResultSetList 							= new LinkedList<RunnerResultSet>();
    	marketSettledList								= new LinkedList<String>();

		newResultButton									= new JButton();

    	// allow threads to run continuously
    	keepRunning 									= true;
    	// Daemon, so this thread does not keep the JVM alive; start runs last, after the fields it
    	// reads are set.
    	setDaemon(true);
    	start();

	}

	public void run(){

	  	// stay in this loop until stopped
	  	while(keepRunning){

	    	JSONArray runMarkets;
	    	// Cloning under the lock lets other threads change runList while the network call
	    	// works on the copy.
	    	synchronized(ResultFetcher.class){ runMarkets = (JSONArray) runList.clone(); }

	    	if(runMarkets.size() > 0){

	    		marketBookArray 						= null;
	    		rtStart									= System.currentTimeMillis();

	    		// A null result keeps the previous outBookArray and refreshTime, so getMarketBook
	    		// still serves the last books received.
	    		marketBookArray 						= JSONQuery.listMarketBook(runMarkets, priceDataArray,virtualise);

	    		roundTrip								= System.currentTimeMillis() - rtStart;

	    		if(marketBookArray != null){
	    			outBookArray						= marketBookArray;
	    			refreshTime							= System.currentTimeMillis();
	    			checkForSettledMarket(outBookArray);
	    		}

	    	}

	    	try{
	    		sleep(delay);
	    	}catch(InterruptedException e){}
	  	}

	}

	private static void checkForSettledMarket(JSONArray bookArray){

	    String marketString							= "";
	    JSONObject marketObject						= null;
	    JSONArray runnerArray 						= null;

		// look for settled market
	    // process each market book in array
	    for (int marketNo = 0; marketNo < bookArray.size(); marketNo++) {

			int winnerCount							= 0;
	        // retrieve a marketBook object
	        marketObject 							= (JSONObject) outBookArray.get(marketNo);

	        // get marketId
	        marketString 							= (String)marketObject.get("marketId");

	    	if(resultList.contains(marketString)){

	    		if(marketObject.containsKey("runners")){
	    			runnerArray						= (JSONArray) marketObject.get("runners");
	    			if(runnerArray != null){
	    				// process each runner in array
	    				for (int runnerNo = 0; runnerNo < runnerArray.size(); runnerNo++) {
	    					// retrieve a runner object
	    			        JSONObject runnerObject 		= (JSONObject) runnerArray.get(runnerNo);
	    			        Utils.RunnerStatusEnum status	= Utils.RunnerStatusEnum.valueOf((String)runnerObject.get("status"));
	    			        if(status == Utils.RunnerStatusEnum.WINNER)winnerCount++;
	    				}
	    			}
	    		}

	    		// Settles at most one market per poll; other settled markets are found on later
	    		// polls.
	    		if(winnerCount > 0){
	    			setSettled(marketString,marketObject, runnerArray);
	    			break;
	    		}

	    	}

	    }
	}

	private synchronized static void setSettled(String marketId,JSONObject marketObject,JSONArray runnerArray){

		// Gathered into a separate list first because removeRunnerResultSet changes
		// runnerResultSetList, which cannot be modified while it is being iterated.
		settledResultList			= new LinkedList<RunnerResultSet>();

		// get market results
		for(RunnerResultSet resultSet:runnerResultSetList){
			if(resultSet.getMarketId().equals(marketId)) settledResultList.add(resultSet);
		}

		// process each settled result set
		for(RunnerResultSet resultSet:settledResultList){

			removeRunnerResultSet(resultSet);

			// for each runner in this book then get runner details
	        for (int ii = 0; ii < runnerArray.size(); ii++) {
	            // retrieve a runner object
	            JSONObject runnerObject 						= (JSONObject) runnerArray.get(ii);
	            Long selectionId								= (Long)runnerObject.get("selectionId");
	            Utils.RunnerStatusEnum status					= Utils.RunnerStatusEnum.valueOf((String)runnerObject.get("status"));
	            if(status == Utils.RunnerStatusEnum.WINNER)resultSet.addWinner(selectionId);
	            RunnerResult runner								= resultSet.getRunner(selectionId);
	            if(runner != null)runner.setStatus(status);
	        }

	        resultSet.setSettled();
			// Adds the market P/L to all three totals, and the result set records the running
			// session total for its table.
			sessionPL								+= resultSet.getMarketPL();
			dayPL									+= resultSet.getMarketPL();
			monthPL									+= resultSet.getMarketPL();
			resultSet.setSessionPL(sessionPL);
			addResult(resultSet.getResultsTable(), resultSet.isTestMode());
			addCSV(resultSet.getCSV());

		}

	}

	private static void setMarketSettled(String marketId){
		if(!marketSettledList.contains(marketId)) marketSettledList.add(marketId);
		removeRealResultMarket(marketId);
	}

	public static void addCSV(String csvString){
		if(csvString.equals(""))return;
		resultCSV				+= csvString;
	}

	public static void addResult(String resultTable,boolean testMode){

		if(resultTable.equals(""))return;

		// start / end new row
		if(colCount == 0){
			if(columns > 1){
				ResultFetcher.resultString			+= "<tr>";
			}else{
				ResultFetcher.resultString			= "<tr><td>Date</td><td>Country</td><td>Race</td><td align = center>Threshold</td><td align = center>Start</td><td align = center>End</td><td align = center>Min SP</td><td align = center>Reduction %</td><td>Runner</td><td>Runner P/L</td><td align = right>Session P/L</td></tr>";
			}
		}

		if(columns > 1){
			ResultFetcher.resultString				+= "<td valign = top>" + resultTable + "</td>";
		}else{
			ResultFetcher.resultString				+= resultTable;
		}

		colCount++;

		// start / end new row
		if(columns > 1 && colCount % columns == 0){
			ResultFetcher.resultString				+= "</tr>";
			colCount								= 0;
		}

		outString									= "<html><table cellspacing = 2>" + ResultFetcher.resultString + "</table></html>";

		// doClick fires the button's action listeners to announce the new result.
		if(testMode)newResultButton.doClick();

	}

    public static String getResultString() {
        return outString;
    }

	public static String getCSVString() {
        return resultCSV;
    }

	public static JSONObject getMarketBook(String marketId) {

		JSONObject marketObject						= null;

		String marketString							= "";

		// Returns null for an empty id or for an id not found in the latest books.
		if(!marketId.equals("")){

			// process each market book in array
		    for(int marketNo = 0; marketNo < outBookArray.size(); marketNo++){

		        // retrieve a marketBook object
		        marketObject							= (JSONObject) outBookArray.get(marketNo);

		        // get marketId
		        marketString							= (String)marketObject.get("marketId");

		        if(marketString.equals(marketId))return marketObject;

		    }

		}

		return null;
	}

	public synchronized static void addRunnerResultSet(RunnerResultSet resultSet){

		String marketId										= resultSet.getMarketId();

		runnerResultSetList.add(resultSet);
		// Each result set adds one entry to resultList and cumList, so two sets on one market add
		// two entries, both removed when setSettled handles that market.
		resultList.add(marketId);
		cumList.add(marketId);
		if(!runList.contains(marketId))runList.add(marketId);

	}

	private static void removeRunnerResultSet(RunnerResultSet resultSet){

		String marketId										= resultSet.getMarketId();

		runnerResultSetList.remove(resultSet);
		resultList.remove(marketId);
		cumList.remove(marketId);
		// runList drops the market only when no cumList entry remains for it.
		if(!cumList.contains(marketId))runList.remove(marketId);

	}

	private static void removeRealResultMarket(String marketId){

		if(!marketId.equals("")){
			resultList.remove(marketId);
			cumList.remove(marketId);
			if(!cumList.contains(marketId))runList.remove(marketId);
		}
	}

	public synchronized static void addMarket(String marketId){
		if(!marketId.equals("")){
			cumList.add(marketId);
			if(!runList.contains(marketId)) runList.add(marketId);
		}
	}

	public synchronized static void refreshMarket(String marketId){
		if(!marketId.equals("")){
			// Adds a reference only when none exists, so repeated refreshes do not raise the count
			// that removeMarket has to bring back to zero.
			if(!cumList.contains(marketId)){
				cumList.add(marketId);
				if(!runList.contains(marketId)) runList.add(marketId);
			}
		}
	}

	public synchronized static void removeMarket(String marketId){
		if(!marketId.equals("")){
			cumList.remove(marketId);
			if(!cumList.contains(marketId))runList.remove(marketId);
		}
	}

	public static double getSessionPL(){
		return sessionPL;
	}

	public static double getDayPL(){

		// The total is read before the day check, so the first call on a new day returns the
		// previous day's total and only later calls see the reset to 0.
		double dayProfit 									= dayPL;

		cal													= Calendar.getInstance();

		// if day changed..reset day PL
		int checkDay 										= cal.get(Calendar.DAY_OF_WEEK);

		// Compares only the day of week, so two calls exactly one week apart with none in between
		// see no change.
		if(checkDay != day){
			dayPL											= 0;
			day												= checkDay;
		}

		return dayProfit;

	}

public static double getMonthPL(){

	double monthProfit 									= monthPL;

	cal													= Calendar.getInstance();

	// if month changed..reset month PL
	int checkMonth 										= cal.get(Calendar.MONTH);

	// As with the day total, the first call in a new month returns the old month's total before it
	// is cleared.
	if(checkMonth != month){
		monthPL											= 0;
		month											= checkMonth;
	}

	return monthProfit;

}

	public static double getTrailingStopLoss(double trailStop){

		// Tracks the highest session P/L seen by calls here: a peak of 50 with trailStop 20
		// returns 30, even after P/L falls back.
		if(sessionPL > highestSessionPL)highestSessionPL	= sessionPL;

		return Utils.roundDouble(highestSessionPL - trailStop);

	}

	public synchronized static void addSessionPL(double marketPL){
		sessionPL							+= marketPL;
		dayPL								+= marketPL;
		monthPL								+= marketPL;
	}

	public synchronized static void resetSessionPL(){
		// highestSessionPL is left unchanged, so getTrailingStopLoss keeps measuring from the
		// earlier peak.
		sessionPL							= 0;
		dayPL								= 0;
		monthPL								= 0;
	}

	public static long getRefreshTime(){
		return refreshTime;
	}

	public static long getRoundTrip(){
		return roundTrip;
	}

	public static void stopRunning(){
		// The loop ends after its current sleep; the flag is volatile, so the polling thread sees
		// the change.
		keepRunning = false;
	}

	public static void initialize(){
		// Clears only the CSV; the HTML results and the totals keep their content.
		resultCSV					= "";
	}


}
