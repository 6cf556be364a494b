/*
 * Wraps the exchange's HTTPS account, betting, scores and heartbeat operations as static methods.
 * Each public method builds a json-simple request object and appends an operation name to a base
 * address. It then posts the request through the makeCall helper, a fresh Caller or a fresh
 * BetCaller, and returns the parsed reply, or null (an empty string for the key helpers) when any
 * step fails. Every request reads the shared static token, and calls that pass useAppKey also read
 * the shared app key, so each request carries whatever credentials were last stored. Scores and
 * heartbeat calls wrap their parameters in a JSON-RPC 2.0 envelope, while account and betting
 * calls post the bare request object.
 */
package com.calrilia.jsonshared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * All members are static, so constructing an instance only writes credentials into the shared
 * fields; a second instance replaces the token seen by every later request from any caller.
 */
public class JSONQuery {
	
	/**
	 * Sent as the X-Application header by every request built with useAppKey true; set only by the
	 * three-argument constructor and read back through getAppKey.
	 */
	private static String appKey="";
	/**
	 * Overwritten by getDeveloperAppKeys and then used there as the name to match against each
	 * returned application.
	 */
	private static String appName;

	/**
	 * Base for betting operations; each method appends an operation name with a trailing slash,
	 * for example "listEvents/".
	 */
	private final static String ukPoint="https://api.betfair.com/exchange/betting/rest/v1.0/";
	
	/**
	 * Base for account operations, extended the same way, for example "getAccountFunds/".
	 */
	private final static String ukAccount="https://api.betfair.com/exchange/account/rest/v1.0/";
	
	/**
	 * Used as-is for scores calls; the operation is chosen by the "method" member of the JSON-RPC
	 * body rather than by the path.
	 */
	private final static String scores="https://api.betfair.com/exchange/scores/json-rpc/v1";
	
	/**
	 * Used as-is by getHeartBeatReport, with the operation named inside the JSON-RPC body.
	 */
	private final static String heartbeatPoint="https://api.betfair.com/exchange/heartbeat/json-rpc/v1";

	/**
	 * Current betting base read by every betting method at call time; swapExchange assigns it.
	 */
	private static String endpoint=ukPoint;
	
	/**
	 * Current account base read by the account methods at call time.
	 */
	private static String accountEndpoint=ukAccount;
	
	/**
	 * Session token sent as X-Authentication on every request; being static, it is shared by all
	 * instances and threads.
	 */
	private static String token=null;

	/**
	 * Calls counted by addCall in the current one-second window; reset to zero when a window
	 * closes.
	 */
	private static int callCount=0;

	/**
	 * Count carried over from the last closed window and reported by getCallsPerSec.
	 */
	private static int avCount=0;

	/**
	 * End of the current counting window in epoch milliseconds; it starts at 0, so the first
	 * addCall closes a window straight away.
	 */
	private static long countEnd;

	/**
	 * Time of the most recent counted call, compared against countEnd in addCall.
	 */
	private static long latestCallTime=0;
	
	/**
	 * Stores only the token; appName and appKey keep whatever values they already hold.
	 */
	public JSONQuery(String token) {
		JSONQuery.token=token;
	}

	public JSONQuery(String token, String appName, String appKey) {
		JSONQuery.token=token;
		JSONQuery.appName=appName;
		JSONQuery.appKey = appKey;
	}

	/**
	 * Replaces the token for requests built after this call; a request already past its header
	 * setup keeps the old value.
	 */
	public static void refreshToken(String token) {
		JSONQuery.token=token;
	}

	/**
	 * The argument is not read: both bases are set to the single pair of addresses defined here.
	 */
	public static void swapExchange(int exchange) {
		endpoint = ukPoint;
		accountEndpoint = ukAccount;
	}
	
	/**
	 * Every value, 0 or otherwise, falls through the default label to the same betting base.
	 */
	private static String getEndPoint(int exchange) {
		switch(exchange) {
			default:
			case 0:
				return ukPoint;
		}
	}
	
	/**
	 * As with getEndPoint, any exchange number yields the one account base.
	 */
	private static String getAccountEndPoint(int exchange) {
		switch(exchange) {
		default:
		case 0:
			return ukAccount;
		}
	}

	/**
	 * Posts the caller's request unchanged to the account base with the app key and expects the
	 * reply to be a JSON array.
	 */
	public static JSONArray listApplicationSubscriptionTokens(JSONObject request) {
		
		JSONArray outArray=null;
		Object outObject=null;
		
		String address=accountEndpoint+"listApplicationSubscriptionTokens/";
		
		try {
			// makeCall returns null on every transport or parse failure, so the null check below
			// is what turns a failed call into a null result.
			outObject=makeCall(address,request,true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			// The cast is outside the try, so a reply that parses to something other than an array
			// throws here instead of returning null.
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}

	/**
	 * Creates a key pair for the named application, sent without X-Application. If the reply
	 * parses to a JSON object, the key is then fetched through getDeveloperAppKeys. The result is
	 * that lookup's key, or an empty string when creation or lookup fails.
	 */
	public static String createDeveloperAppKeys(String appName) {

		String outString="";
		
		JSONObject request=new JSONObject();
		
		Object outObject=null;
		JSONObject jObject=null;
		
		String address=accountEndpoint+"createDeveloperAppKeys/";
		
		request.put("appName", appName);
		
		try {
			outObject=makeCall(address,request,false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			jObject=(JSONObject)outObject;
		}
		
		if(jObject!=null) {
			outString=getDeveloperAppKeys(appName);
		}
		
		return outString;
	}

	/**
	 * Posts the subscription token to the account base without the app key and expects the reply
	 * to parse to a bare JSON string; a failed call leaves the empty string.
	 */
	public static String activateSubscriptionToken(String subToken) {
		String outObject="";
		
		JSONObject request=new JSONObject();
		
		String address=accountEndpoint+"activateApplicationSubscription/";
		
		request.put("subscriptionToken", subToken);
		
		Object oObject=null;
		
		try {
			oObject=makeCall(address,request,false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(oObject!=null) {
			outObject=(String)oObject;
		}
		
		return outObject;
	}

	/**
	 * Lists every application registered to the session, without the app key. It picks the key of
	 * the first version of a matching application whose delayData is false and that has an
	 * applicationKey. For example, versions [{delayData:true, applicationKey:A}, {delayData:false,
	 * applicationKey:B}] give B. The found key is only returned; appKey is not changed.
	 */
	public static String getDeveloperAppKeys(String appName) {
		
		String key="";
		
		// Stored first because the name comparison below reads the static field rather than the
		// parameter.
		JSONQuery.appName=appName;

		JSONArray apps=null;
		JSONObject request=new JSONObject();
		Object outObject=null;
		
		String address=accountEndpoint+"getDeveloperAppKeys/";
		
		try {
			outObject=makeCall(address,request,false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			apps=(JSONArray)outObject;
		}
		
		if(apps!=null && apps.size()>0) {
			
			JSONObject app=null;

			String compName;
			
			// This outer loop has no break, so when several applications share the name, a
			// qualifying key from a later one replaces an earlier one.
			for(int i=0;i<apps.size();i++) {
				
				app=(JSONObject)apps.get(i);

				if(app.containsKey("appName")) {

					compName=(String)app.get("appName");
					
					if(compName!=null && compName.equals(JSONQuery.appName)) {

						if(app.containsKey("appVersions")) {

							JSONArray versions=(JSONArray)app.get("appVersions");

							if(versions!=null) {
								
								JSONObject version;
								
								Boolean delayData;
								
								// take the key of the first version without delayed data
								for(int j=0;j<versions.size();j++) {
									version=(JSONObject)versions.get(j);
									if(version!=null) {
										// Versions lacking delayData are skipped entirely, even if
										// they carry an applicationKey.
										if(version.containsKey("delayData")) {
											delayData=(Boolean)version.get("delayData");
											if(!delayData) {
												if(version.containsKey("applicationKey")) {
													key=(String) version.get("applicationKey");
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return key;
	}

	/**
	 * Posts an empty request with the app key through makeCall; the reply is expected to be a JSON
	 * object.
	 */
	public static JSONObject getAccountDetails() {

		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=accountEndpoint+"getAccountDetails/";
		
		Object outObject=null;

		try {
			outObject=makeCall(address,request,true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			jObject=(JSONObject)outObject;
		}

		return jObject;
		
	}

	/**
	 * Posts an empty request through Caller. The cast sits inside the try, so a reply of the wrong
	 * shape is printed and the method returns null.
	 */
	public static JSONObject getAccountFunds() {

		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=accountEndpoint+"getAccountFunds/";
		
		Caller caller=new Caller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	/**
	 * Same pattern as getAccountDetails: an empty request with the app key, and null when makeCall
	 * fails.
	 */
	public static JSONObject getAccountStatement() {

		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=accountEndpoint+"getAccountStatement/";
		
		Object outObject=null;

		try {
			outObject=makeCall(address,request,true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			jObject=(JSONObject)outObject;
		}

		return jObject;
		
	}

	/**
	 * Asks for current orders matching the given bet ids, with orderProjection ALL so every order
	 * state is included.
	 */
	public static JSONObject listCurrentOrders(JSONArray betIds) {

		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"listCurrentOrders/";
		
		request.put("betIds", betIds);
		request.put("orderProjection", "ALL");
		
		Caller caller=new Caller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	/**
	 * Turns each bet id into its own {betId} instruction, in list order; an empty list sends an
	 * empty instructions array.
	 */
	public static JSONObject cancelOrders(String marketId, LinkedList<String> betIds) {
		
		JSONArray instructions=new JSONArray();
		
		JSONObject instruction;
		
		for(String id:betIds) {
			instruction=new JSONObject();
			instruction.put("betId", id);
			instructions.add(instruction);
		}
		
		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"cancelOrders/";
		
		request.put("marketId", marketId);
		
		request.put("instructions", instructions);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	/**
	 * Same address and market id as cancelOrders but with no instructions member at all.
	 */
	public static JSONObject cancelAllOrders(String marketId) {
		
		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"cancelOrders/";
		
		request.put("marketId", marketId);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	/**
	 * The caller's instructions array is put into the request as-is, so its contents must already
	 * match the replace format.
	 */
	public static JSONObject replaceOrders(String marketId, JSONArray instructions) {
		
		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"replaceOrders/";
		
		request.put("marketId", marketId);
		
		request.put("instructions", instructions);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	/**
	 * placeOrders, placeTestBotOrders, placePythiaOrders and placePlaceBotOrders build the same
	 * request and all send it through BetCaller.
	 */
	public static JSONObject placeOrders(String marketId, JSONArray instructions) {
		
		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"placeOrders/";
		
		request.put("marketId", marketId);
		
		request.put("instructions", instructions);

		BetCaller caller=new BetCaller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	public static JSONObject placeTestBotOrders(String marketId, JSONArray instructions) {
		
		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"placeOrders/";
		
		request.put("marketId", marketId);
		
		request.put("instructions", instructions);

		BetCaller caller=new BetCaller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	public static JSONObject placePythiaOrders(String marketId, JSONArray instructions) {
		
		JSONObject jObject=null;
			
		JSONObject request=new JSONObject();
	
		String address=endpoint+"placeOrders/";
		
		request.put("marketId", marketId);
		
		request.put("instructions", instructions);

		BetCaller caller=new BetCaller(address,request,true);
		
		try {
			jObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject;
		
	}

	public static JSONObject placePlaceBotOrders(String marketId, JSONArray instructions) {
		
			JSONObject jObject=null;
				
			JSONObject request=new JSONObject();
		
			String address=endpoint+"placeOrders/";
			
			request.put("marketId", marketId);
			
			request.put("instructions", instructions);

			BetCaller caller=new BetCaller(address,request,true);
			
			try {
				jObject=(JSONObject)caller.getObject();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jObject;
		}

	/*************************GET EVENT TYPES***************************/
	@SuppressWarnings("unchecked")
	public static JSONArray listEventTypes() {
		
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject filter=new JSONObject();
		
		JSONObject request=new JSONObject();
		
		JSONArray eventTypeIds=new JSONArray();
		
		String address=endpoint+"listEventTypes/";
		
		filter.put("eventTypeIds", eventTypeIds);
		
		request.put("filter", filter);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			outArray=(JSONArray)outObject;
		}

		return outArray;
		
	}

	
	/********************************LIST EVENTS****************************/
	@SuppressWarnings("unchecked")
	public static JSONArray listEvents(JSONObject filter) {
		
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listEvents/";
		
		request.put("filter", filter);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			outArray=(JSONArray)outObject;
		}

		return outArray;
		
	}

	@SuppressWarnings("unchecked")
	public static JSONArray listCompetitions(JSONObject filter) {
		
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listCompetitions/";
		
		request.put("filter", filter);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		if(outObject!=null) {
			
			outArray=(JSONArray)outObject;
		}
			
		return outArray;
		
	}
	
	@SuppressWarnings("unchecked")
	public static JSONArray listCountries(JSONObject filter) {
		
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listCountries/";
		
		request.put("filter", filter);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(outObject!=null) {
			
			outArray=(JSONArray)outObject;
		}

		return outArray;
		
	}

	@SuppressWarnings("unchecked")
	public static JSONArray listMarketCatalogue(JSONArray eventIds, int maxResults, boolean getMarketDescription) {
		
	    // One more result than asked for is requested, so 10 becomes 11 in the request.
	    maxResults++;
	    
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject filter=new JSONObject();
		
		JSONArray marketTypeCodes=new JSONArray();
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listMarketCatalogue/";
		
		// Only event ids are filtered on here; the marketTypeCodes array created above is never
		// put into the filter.
		filter.put("eventIds", eventIds);
		
		JSONArray projection=new JSONArray();
		
		// Start time, event type and event are always projected; getMarketDescription adds the
		// market and runner descriptions.
		projection.add("MARKET_START_TIME");		
		projection.add("EVENT_TYPE");		
		projection.add("EVENT");
		if(getMarketDescription){		
			projection.add("MARKET_DESCRIPTION");		
			projection.add("RUNNER_DESCRIPTION");
		}
		request.put("filter", filter);
		
		request.put("sort", "FIRST_TO_START");
		
		request.put("maxResults", maxResults);
		
		request.put("marketProjection", projection);
		
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {			
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}
	
	/**
	 * Adds a market type filter and an optional RUNNER_METADATA projection to the event-id query;
	 * maxResults is raised by one as in the other overloads.
	 */
	public static JSONArray listMarketCatalogue(JSONArray eventIds, JSONArray marketTypeCodes, int maxResults, boolean getMarketDescription, boolean getRunnerMetadata) {
		
	    maxResults++;
	    
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject filter=new JSONObject();
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listMarketCatalogue/";
		
		filter.put("eventIds", eventIds);
		
		filter.put("marketTypeCodes", marketTypeCodes);
		
		JSONArray projection=new JSONArray();
		
		projection.add("MARKET_START_TIME");		
		projection.add("EVENT_TYPE");		
		projection.add("EVENT");
		if(getRunnerMetadata) {
			projection.add("RUNNER_METADATA");
		}
		if(getMarketDescription){		
			projection.add("MARKET_DESCRIPTION");		
			projection.add("RUNNER_DESCRIPTION");
		}
		request.put("filter", filter);
		
		request.put("sort", "FIRST_TO_START");
		
		request.put("maxResults", maxResults);
		
		request.put("marketProjection", projection);
		
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {			
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}

	
	/**
	 * When eventsLive is true, turnInPlayEnabled true is added to the filter; when false, the key
	 * is absent and markets are not filtered on it.
	 */
	public static JSONArray listMarketCatalogue(JSONArray eventIds, int maxResults, boolean getMarketDescription, boolean getMetadata, boolean eventsLive) {
	    
		maxResults++;
	    
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject filter=new JSONObject();
		
		JSONArray marketTypeCodes=new JSONArray();
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listMarketCatalogue/";
		
		filter.put("eventIds", eventIds);
		
		if(eventsLive) {
			filter.put("turnInPlayEnabled", true);
		}
		
		JSONArray projection=new JSONArray();
		
		projection.add("MARKET_START_TIME");		
		projection.add("EVENT_TYPE");		
		projection.add("EVENT");
		if(getMetadata) {
			projection.add("RUNNER_METADATA");
		}
		if(getMarketDescription){		
			projection.add("MARKET_DESCRIPTION");		
			projection.add("RUNNER_DESCRIPTION");
		}
		request.put("filter", filter);
		
		request.put("sort", "FIRST_TO_START");
		
		request.put("maxResults", maxResults);
		
		request.put("marketProjection", projection);
		
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {			
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}

	@SuppressWarnings("unchecked")
	public static JSONArray listMarketCatalogue(String idStr, int maxResults, boolean getMarketDescription, boolean getMetadata) {
		
		
		Object outObject=null;
		
		JSONArray outArray=null;
		
		JSONObject filter=new JSONObject();	
		
		JSONArray ids=new JSONArray();
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listMarketCatalogue/";
			
		if(maxResults>0) {
			maxResults++;	    
		} else {
			maxResults=1;
		}
		
		ids.add(idStr);
		
		// market ids contain a dot, event ids do not
		if(idStr.indexOf(".")<0) {
			filter.put("eventIds", ids);
		} else {
			filter.put("marketIds", ids);
		}
		
		JSONArray projection=new JSONArray();		
		projection.add("MARKET_START_TIME");
		projection.add("RUNNER_DESCRIPTION");
		projection.add("EVENT_TYPE");
		projection.add("EVENT");
		if(getMetadata) {
			projection.add("RUNNER_METADATA");
		}
		if(getMarketDescription){		
			projection.add("MARKET_DESCRIPTION");
		}
		
		request.put("filter", filter);
		
		request.put("sort", "FIRST_TO_START");
		
		request.put("maxResults", maxResults);
		
		request.put("marketProjection", projection);
		
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}


	/**
	 * Uses the caller's filter as given, with a fixed maxResults of 100 that is not adjusted and a
	 * projection that always includes market and runner descriptions.
	 */
	public static JSONArray listMarketCatalogue(JSONObject filter) {
	
		Object outObject=null;
		
		JSONArray outArray=null;
			
		JSONArray marketTypeCodes=new JSONArray();
		
		JSONObject request=new JSONObject();
		
		String address=endpoint+"listMarketCatalogue/";
		
		request.put("maxResults", 100);
		
		JSONArray projection=new JSONArray();
		
		projection.add("MARKET_START_TIME");
		projection.add("RUNNER_DESCRIPTION");                   
		projection.add("EVENT_TYPE");
		projection.add("MARKET_DESCRIPTION");
		
		
		request.put("filter", filter);
		
		request.put("sort", "FIRST_TO_START");
		
		
		request.put("marketProjection", projection);
		
		Caller caller=new Caller(address,request,true);
		
		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(outObject!=null) {
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}
	
		/**
		 * Asks for the given markets' books with best-price depth 1 in each offer ladder, all
		 * orders, and matches rolled up by average price.
		 */
		public static JSONArray listMarketBook(JSONArray marketIds,JSONArray priceData,boolean virtualise) {
		
		JSONArray outArray=null;
		Object outObject=null;
		
		JSONObject request=new JSONObject();
		JSONObject priceProjection=new JSONObject();
		
		JSONObject bestPricesDepth=new JSONObject();
		
		String address=endpoint+"listMarketBook/";
		
		request.put("marketIds", marketIds);
		
		priceProjection.put("priceData", priceData);
		priceProjection.put("virtualise", virtualise);
		
		bestPricesDepth.put("bestPricesDepth", 1);
		priceProjection.put("exBestOffersOverrides",bestPricesDepth);
		
		request.put("priceProjection",priceProjection);
		
		request.put("orderProjection", "ALL");
		
		request.put("matchProjection", "ROLLED_UP_BY_AVG_PRICE");

		Caller caller=new Caller(address,request,true);

		try {
			outObject=(JSONArray)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(outObject!=null) {
			// Counted only when a reply arrives, so failed calls never raise the rate reported by
			// getCallsPerSec.
			addCall();
			outArray=(JSONArray)outObject;
		}
		
		return outArray;
	}
	
	/**
	 * Enum arguments are sent by constant name, for example a betStatus constant SETTLED becomes
	 * the string "SETTLED".
	 */
	public static JSONObject listClearedOrders(Utils.BetStatusEnum betStatus, JSONObject settledDateRange, Utils.GroupByEnum groupBy, boolean includeItemDescription) {
		
		String address=endpoint+"listClearedOrders/";
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		inObject.put("betStatus", betStatus.name());
		
		inObject.put("settledDateRange",settledDateRange);
		
		inObject.put("groupBy", groupBy.name());
		
		inObject.put("includeItemDescription", includeItemDescription);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outObject;
	}

	/**
	 * Filters cleared orders by both market ids and bet ids; the arrays are put in as given.
	 */
	public static JSONObject listClearedOrders(Utils.BetStatusEnum betStatus,JSONArray marketIds, JSONArray betIds, Utils.GroupByEnum groupBy, boolean includeItemDescription) {
		
		String address=endpoint+"listClearedOrders/";
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		inObject.put("betStatus", betStatus.name());
		
		inObject.put("betIds", betIds);
		
		inObject.put("marketIds",marketIds);
		
		inObject.put("groupBy", groupBy.name());
		
		inObject.put("includeItemDescription", includeItemDescription);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outObject;
	}

	/**
	 * Same as the previous overload but filtered by bet ids alone.
	 */
	public static JSONObject listClearedOrders(Utils.BetStatusEnum betStatus,JSONArray betIds, Utils.GroupByEnum groupBy, boolean includeItemDescription) {
		
		String address=endpoint+"listClearedOrders/";
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		inObject.put("betStatus", betStatus.name());
		
		inObject.put("betIds", betIds);
		
		inObject.put("groupBy", groupBy.name());
		
		inObject.put("includeItemDescription", includeItemDescription);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outObject;
	}
	
	////////////////////////////////////////////LIVE SCORE CALLS//////////////////////////////////////////////////
	
	public static JSONObject getHeartBeatReport(int timeOut) {
		
		// Heartbeat requests use a JSON-RPC envelope with a fixed id of 1; timeOut goes in as
		// preferredTimeoutSeconds.
		String address=heartbeatPoint;
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		JSONObject params=new JSONObject();
		
		inObject.put("jsonrpc", "2.0");
		
		inObject.put("method", "HeartbeatAPING/v1.0/heartbeat");
		
		params.put("preferredTimeoutSeconds", timeOut);
		
		inObject.put("params", params);
		
		inObject.put("id", 1);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outObject;
	}
	
	//////////////***LISTRACEDETAILS Get information that applies to a supplied race/////////////////
	
	public static JSONObject listRaceDetails( JSONArray raceIds) {
		
		// Posts to the scores address; the jsonrpc, method and id members are added whether or not
		// params is present.
		String address=scores;
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		JSONObject params=new JSONObject();
		
		// An empty raceIds list leaves out params altogether.
		if(raceIds.size()>0) {
			
			params.put("raceIds", raceIds);
			
			inObject.put("params", params);
		}
		
		inObject.put("jsonrpc", "2.0");
		
		inObject.put("method", "ScoresAPING/v1.0/listRaceDetails");
		
		inObject.put("id", 1);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outObject;
		
	}

	/**
	 * Wraps the single event id in a one-element eventIds array inside the JSON-RPC params.
	 */
	public static JSONObject listAvailableEvents(String eventId) {
		
		String address=scores;
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		JSONObject params=new JSONObject();
		
		JSONArray eventIds=new JSONArray();
		
		inObject.put("jsonrpc", "2.0");
		
		inObject.put("method", "ScoresAPING/v1.0/listAvailableEvents");
		
		eventIds.add(eventId);
		
		params.put("eventIds", eventIds);
		
		inObject.put("params", params);
		
		inObject.put("id", 1);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return outObject;
	}
	
	/**
	 * Sends one update key holding only the event id; lastUpdateTs is not put into the request.
	 */
	public static JSONObject listScores(String eventId, long lastUpdateTs) {
		
		String address=scores;
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		JSONObject params=new JSONObject();
		
		JSONObject updateKey=new JSONObject();
		
		JSONArray updateKeysArray=new JSONArray();
		
		inObject.put("jsonrpc", "2.0");
		
		inObject.put("method", "ScoresAPING/v1.0/listScores");
		
		
		updateKey.put("eventId",eventId);
		
		updateKeysArray.add(updateKey);
		
		params.put("updateKeys", updateKeysArray);
		
		inObject.put("params", params);
		
		inObject.put("id", 1);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return outObject;
	}
	
	/**
	 * Builds the same one-key request as listScores but names the listIncidents method.
	 */
	public static JSONObject listIncidents(String eventId, long lastUpdateTs) {
		
		String address=scores;
		
		JSONObject outObject=null;
		
		JSONObject inObject=new JSONObject();
		
		JSONObject params=new JSONObject();
		
		JSONObject updateKey=new JSONObject();
		
		JSONArray updateKeysArray=new JSONArray();
		
		inObject.put("jsonrpc", "2.0");
		
		inObject.put("method", "ScoresAPING/v1.0/listIncidents");
		
		
		updateKey.put("eventId",eventId);
		
		updateKeysArray.add(updateKey);
		
		params.put("updateKeys", updateKeysArray);
		
		inObject.put("params", params);
		
		inObject.put("id", 1);
		
		Caller caller=new Caller(address,inObject,true);

		try {
			outObject=(JSONObject)caller.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return outObject;
	}


/**
 * Holds the state of one HTTPS POST in fields. Each method shown creates a fresh Caller per
 * request, so the response buffer and other fields start empty every time.
 */
private static class Caller {
	
	private JSONObject request;
	
	private Object outObject=null;
	
	private BufferedReader in=null;
	
	private URL url;
	
	private HttpsURLConnection connection;
	
	private OutputStream os;
	
	private StringWriter writer;
	
	private int responseCode;
	
	private String address;
	
	private String payload;

	private String line=null;

	private StringBuilder body=new StringBuilder();

	private boolean useAppKey=false;
	
	public Caller(String address,JSONObject request,boolean useAppKey) {
		
		this.address=address;
		
		this.request=request;
		
		this.useAppKey=useAppKey;
		
	}
	
	/**
	 * Serializes the request, opens an HTTPS POST with the token, optional app key and JSON
	 * headers, writes the body, and reads the reply. It returns the parsed JSON, or null as soon
	 * as any stage fails or the status is not 200.
	 */
	public Object getObject() {

		outObject=null;
		
		if(request!=null) {
			
			writer = new StringWriter();
			
			try {
				
				request.writeJSONString(writer);
				
			} catch(Exception e) {
				
				e.printStackTrace();
				
				return outObject;
			}
			
			payload = writer.toString();
			
		}
		
		try {
			
			// A malformed address stops the call here, before any connection is opened.
			url=new URL(address);
			
		} catch (MalformedURLException e) {

			e.printStackTrace();
			
			return outObject;
		}
		
		try {
			
			// The cast requires an https address; any other scheme makes openConnection return a
			// different connection type and the cast throws.
			connection = (HttpsURLConnection) url.openConnection();
			
		} catch (IOException e1) {
			
			e1.printStackTrace();
			
			return outObject;
		}
		
		try {
			
			connection.setRequestMethod("POST");
			
		} catch (ProtocolException e1) {
			
			e1.printStackTrace();
			
			return outObject;
			
		}
		
		// Output must be enabled before getOutputStream is called, or the connection refuses to
		// give a stream for the request body.
		connection.setDoOutput(true);
		connection.setRequestProperty("content-type", "application/json");
		
		connection.setRequestProperty("X-Authentication",token);
		
		if(useAppKey) {
			connection.setRequestProperty("X-Application",appKey);
		}
		
		connection.setRequestProperty("Accept", "application/json");

		// Because compressed replies are requested, the read step below checks Content-Encoding
		// before decoding the stream.
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");

		connection.setRequestProperty("Connection", "keep-alive");

		
		try {
			
			// Obtaining the output stream opens the connection, so the request properties must all
			// be set before this line.
			os=connection.getOutputStream();
			
		} catch (IOException e1) {

			e1.printStackTrace();
			
			return outObject;
		}
		
		byte[] input = payload.getBytes(StandardCharsets.UTF_8); 


		try {

			if(payload!=null) {

				os.write(input);
			}

			os.flush();

		} catch (IOException e1) {
			
			e1.printStackTrace();
			
			return outObject;
		}

		try {
			// Sends the request and blocks until the status line arrives.
			responseCode=connection.getResponseCode();

		} catch (IOException e1) {
			e1.printStackTrace();
			
			return outObject;
		}

		// Any status other than 200, including error replies with a JSON body, disconnects and
		// yields null without reading the body.
		if(responseCode!=200) {
			connection.disconnect();
			return outObject;
		}

		String contentEncoding=connection.getContentEncoding();

		// Only an exact "gzip" encoding is unwrapped; any other or missing value is read as plain
		// UTF-8.
		if("gzip".equals(contentEncoding)) {

			try {
				in=new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
				return outObject;
			}
		} else {
			try {
				in=new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
				return outObject;
			}
		}

		if(in!=null) {
			// Try-with-resources closes the reader and the connection's input stream even when
			// reading fails.
			try (BufferedReader reader=in) {
				do {
					line=null;

					line=in.readLine();
					if (line!=null) {
						// readLine drops line breaks; joining without them is harmless because
						// line breaks in JSON text only occur as whitespace between tokens.
						body.append(line);
					}
				}
				while(line!=null);

				// The joined text becomes a JSONObject, JSONArray, String, Number or Boolean
				// depending on the reply's top-level value.
				outObject=JSONValue.parse(body.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return outObject;
			}

		}

		return outObject;
	}
}


/**
 * Runs the same request and response sequence as Caller; only the four order-placing methods use
 * it.
 */
private static class BetCaller {
	
	private JSONObject request;
	
	private Object outObject=null;
	
	private BufferedReader in=null;
	
	private URL url;
	
	private HttpsURLConnection connection;
	
	private OutputStream os;
	
	private StringWriter writer;
	
	private int responseCode;
	
	private String address;
	
	private String payload;

	private String line=null;

	private StringBuilder body=new StringBuilder();

	private boolean useAppKey=false;
	
	public BetCaller(String address,JSONObject request,boolean useAppKey) {
		
		this.address=address;
		
		this.request=request;
		
		this.useAppKey=useAppKey;
		
	}
	
	/**
	 * Identical steps to Caller.getObject: serialize, POST with the shared token and optional app
	 * key, reject non-200 replies, decode optional gzip, and parse the joined lines.
	 */
	public Object getObject() {

		outObject=null;
		
		if(request!=null) {
			
			writer = new StringWriter();
			
			try {
				
				request.writeJSONString(writer);
				
			} catch(Exception e) {
				
				e.printStackTrace();
				
				return outObject;
			}
			
			payload = writer.toString();
			
		}
		
		try {
			
			url=new URL(address);
			
		} catch (MalformedURLException e) {

			e.printStackTrace();
			
			return outObject;
		}
		
		try {
			
			connection = (HttpsURLConnection) url.openConnection();
			
		} catch (IOException e1) {
			
			e1.printStackTrace();
			
			return outObject;
		}
		
		try {
			
			connection.setRequestMethod("POST");
			
		} catch (ProtocolException e1) {
			
			e1.printStackTrace();
			
			return outObject;
			
		}
		
		connection.setDoOutput(true);
		connection.setRequestProperty("content-type", "application/json");
		
		connection.setRequestProperty("X-Authentication",token);
		
		if(useAppKey) {
			connection.setRequestProperty("X-Application",appKey);
		}
		
		connection.setRequestProperty("Accept", "application/json");

		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");

		connection.setRequestProperty("Connection", "keep-alive");

		
		try {
			
			os=connection.getOutputStream();
			
		} catch (IOException e1) {

			e1.printStackTrace();
			
			return outObject;
		}
		
		byte[] input = payload.getBytes(StandardCharsets.UTF_8); 


		try {

			if(payload!=null) {

				os.write(input);
			}

			os.flush();

		} catch (IOException e1) {
			
			e1.printStackTrace();
			
			return outObject;
		}

		try {
			responseCode=connection.getResponseCode();

		} catch (IOException e1) {
			e1.printStackTrace();
			
			return outObject;
		}

		// As in Caller, a non-200 reply is dropped, so rejected order placements show up to
		// callers only as null.
		if(responseCode!=200) {
			connection.disconnect();
			return outObject;
		}

		String contentEncoding=connection.getContentEncoding();

		if("gzip".equals(contentEncoding)) {

			try {
				in=new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
				return outObject;
			}
		} else {
			try {
				in=new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
				return outObject;
			}
		}

		if(in!=null) {
			try (BufferedReader reader=in) {
				do {
					line=null;

					line=in.readLine();
					if (line!=null) {
						body.append(line);
					}
				}
				while(line!=null);

				outObject=JSONValue.parse(body.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return outObject;
			}

		}
		
	
		return outObject;
	}
}


////////////////////////////////GENERIC CALL//////////////////////////////////////////

private static Object makeCall(String address,JSONObject request,boolean useAppKey) {

	// Performs the same POST sequence as Caller but with local variables only, so it keeps no
	// state between calls. A null request returns null before any connection is made.
	Object outObject=null;
	
	if(request==null) {
		return outObject;
	}

	BufferedReader in=null;

	StringWriter writer = new StringWriter();

	try {
		// Serialization happens before any network work, so a request that cannot be written costs
		// no connection.
		request.writeJSONString(writer);
	} catch(Exception e) {
		e.printStackTrace();
		return outObject;
	}

	String payload = writer.toString();

	String line=null;

	StringBuilder body=new StringBuilder();

	URL url;

	try {
		url=new URL(address);
	} catch (MalformedURLException e) {

		e.printStackTrace();
		return outObject;
	}

	HttpsURLConnection connection;

	try {
		connection = (HttpsURLConnection) url.openConnection();
	} catch (IOException e1) {
		e1.printStackTrace();
		return outObject;
	}

	try {
		connection.setRequestMethod("POST");
	} catch (ProtocolException e1) {
		e1.printStackTrace();
		return outObject;
	}

	connection.setDoOutput(true);
	connection.setRequestProperty("content-type", "application/json");

	connection.setRequestProperty("X-Authentication",token);

	if(useAppKey) {
		connection.setRequestProperty("X-Application",appKey);
	}

	connection.setRequestProperty("Accept", "application/json");

	connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");

	connection.setRequestProperty("Connection", "keep-alive");


	OutputStream os;

	try {
		os=connection.getOutputStream();
	} catch (IOException e1) {

		e1.printStackTrace();
		return outObject;
	}

	byte[] input = payload.getBytes(StandardCharsets.UTF_8); 


	try {

		if(payload!=null) {

			os.write(input);

		}

		os.flush();

	} catch (IOException e1) {

		e1.printStackTrace();
		return outObject;
	}

	int responseCode;

	try {
		responseCode=connection.getResponseCode();

	} catch (IOException e1) {
		e1.printStackTrace();
		return outObject;
	}

	// A non-200 status disconnects and returns null, the same contract the callers' null checks
	// rely on.
	if(responseCode!=200) {
		connection.disconnect();
		return outObject;
	}

	String contentEncoding=connection.getContentEncoding();

	if("gzip".equals(contentEncoding)) {

		try {
			in=new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
			return outObject;
		}
	} else {
		try {
			in=new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
			return outObject;
		}
	}

	if(in!=null) {
		try (BufferedReader reader=in) {
			do {
				line=null;

				line=in.readLine();
				if (line!=null) {
					body.append(line);
				}
			}
			while(line!=null);

			// The parsed value is returned uncast; each caller casts it to the shape it expects.
			outObject=JSONValue.parse(body.toString());

		} catch (Exception e) {
			e.printStackTrace();
			return outObject;
		}

	}

	return outObject;
}

/**
 * Returns the stored key, which only the three-argument constructor sets.
 */
public static String getAppKey() {
	return appKey;
}

/**
 * Counts a call in the current window and closes the window once a call arrives after countEnd.
 * The closing call's count becomes avCount and a new one-second window starts. With countEnd at
 * 1000 and calls at 200, 500, 900 and 1100, the call at 1100 makes callCount 4, so avCount becomes
 * 4 and the next window ends at 2100.
 */
private static void addCall() {
	
	callCount++;
	
	latestCallTime=System.currentTimeMillis();
	
	if(latestCallTime>countEnd) {
		avCount=callCount;
		callCount=0;
		countEnd=(System.currentTimeMillis()+1000L);
	}
}

/**
 * Reports the last window's count, but returns 0 once more than 100 ms have passed beyond the
 * window end without a call closing it; with countEnd 2100, a read at 2250 gives 0.
 */
public static int getCallsPerSec() {
	
	int out=avCount;
	
	if(System.currentTimeMillis()>countEnd+100L) {
		
		out=0;
	}
	
	return out;
}

/**
 * Prints each response header name followed by its values to standard output. The status line
 * appears under a null name, since getHeaderFields keys it that way.
 */
private static void showHeaders(HttpsURLConnection connection) {
	Map<String,List<String>> headers=connection.getHeaderFields();

	Set<String> keys=headers.keySet();

	String key;

	List<String> values;

	for(Iterator<String> iterator=keys.iterator();iterator.hasNext();) {
		key=iterator.next();
		System.out.println(key+" = ");

		values=headers.get(key);

		for(int i=0;i<values.size();i++) {
			Object value=values.get(i);

			System.out.println(value+", ");
		}
	}

	System.out.println("------------------");
}


}
