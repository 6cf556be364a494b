package com.calrilia.jsonshared;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Daemon thread that polls the market book of each started market at that market's own rate,
 * fetching every market that is due in one call. The first startMarket starts the thread.
 */
public class MarketFetcherx extends Thread {

	private static final long TICK						= 50;
	private static Map<String, Long> delayHash			= new ConcurrentHashMap<String, Long>();
	private static Map<String, Long> dueHash			= new ConcurrentHashMap<String, Long>();
	private static Map<String, Long> refreshHash		= new ConcurrentHashMap<String, Long>();
	private static Map<String, JSONObject> bookHash		= new ConcurrentHashMap<String, JSONObject>();
	private static JSONArray priceDataArray				= new JSONArray();
	private static MarketFetcherx fetcher;

	private MarketFetcherx(){
		priceDataArray.add(Utils.PriceDataEnum.EX_BEST_OFFERS.name());
		setDaemon(true);
		start();
	}

	/**
	 * Registers the market, or changes its rate when already started. A rate of 5 polls every
	 * 200 ms.
	 */
	public static synchronized void startMarket(String marketId, int refreshesPerSec){
		delayHash.put(marketId, 1000L / refreshesPerSec);
		if(fetcher == null)fetcher						= new MarketFetcherx();
	}

	/**
	 * Does nothing for a market that has not been started.
	 */
	public static void setRefreshRate(String marketId, int refreshesPerSec){
		delayHash.computeIfPresent(marketId, (id, delay) -> 1000L / refreshesPerSec);
	}

	public static void removeMarket(String marketId){
		delayHash.remove(marketId);
		dueHash.remove(marketId);
		refreshHash.remove(marketId);
		bookHash.remove(marketId);
	}

	/**
	 * The latest book of the market, or null before the first one arrives.
	 */
	public static JSONObject getMarketBook(String marketId){
		return bookHash.get(marketId);
	}

	/**
	 * Time of the market's latest book, or -1 before the first one arrives.
	 */
	public static long getRefreshTime(String marketId){
		return refreshHash.getOrDefault(marketId, -1L);
	}

	/**
	 * A failed fetch keeps the previous books and times. Virtual prices are never asked for.
	 */
	public void run(){

		while(true){

			long now									= System.currentTimeMillis();
			JSONArray dueMarkets						= new JSONArray();

			for(Map.Entry<String, Long> entry : delayHash.entrySet()){
				if(now >= dueHash.getOrDefault(entry.getKey(), 0L)){
					dueMarkets.add(entry.getKey());
					dueHash.put(entry.getKey(), now + entry.getValue());
				}
			}

			if(dueMarkets.size() > 0){
				JSONArray bookArray						= JSONQuery.listMarketBook(dueMarkets, priceDataArray, false);
				if(bookArray != null){
					long refreshTime					= System.currentTimeMillis();
					for(Object o : bookArray){
						JSONObject book					= (JSONObject)o;
						String marketId					= (String)book.get("marketId");
						if(delayHash.containsKey(marketId)){
							bookHash.put(marketId, book);
							refreshHash.put(marketId, refreshTime);
						}
					}
				}
			}

			try{
				sleep(TICK);
			}catch(InterruptedException e){}
		}

	}

}
