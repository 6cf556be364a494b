package com.calrilia.jsonshared;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Ranks a market book's active runners by price, favourite first.
 */
public class FavFinder {

	/**
	 * Takes the best back price, or the last traded price when no back offer is shown; runners
	 * with neither are left out. {1: 3.5, 2: 2.1, 3: REMOVED} gives [2, 1].
	 */
	public LinkedList<Long> findNow(JSONArray runners){

		HashMap<Long, Double> priceHash					= new HashMap<Long, Double>();

		for(Object o : runners){
			JSONObject runner							= (JSONObject)o;
			if(!Utils.RunnerStatusEnum.ACTIVE.name().equals(runner.get("status")))continue;
			Object price								= runner.get("lastPriceTraded");
			JSONObject ex								= (JSONObject)runner.get("ex");
			JSONArray backs								= ex == null ? null : (JSONArray)ex.get("availableToBack");
			if(backs != null && backs.size() > 0)price	= ((JSONObject)backs.get(0)).get("price");
			if(price != null)priceHash.put((Long)runner.get("selectionId"), ((Number)price).doubleValue());
		}

		LinkedList<Long> favList						= new LinkedList<Long>(priceHash.keySet());
		favList.sort(Comparator.comparing(priceHash::get));

		return favList;
	}

}
