package com.calrilia.jsonshared;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Today's horse-racing WIN markets in GB, and in IE when asked, as RaceObjects in start order,
 * each with the id of its event's PLACE market that starts at the same time.
 */
public class AllEventsFetcher {

	private static final ZoneId UK						= ZoneId.of("Europe/London");
	private volatile LinkedList<RaceObject> raceList	= new LinkedList<RaceObject>();

	/**
	 * Replaces the races with those of the current UK day. Events come from listEvents, and each
	 * event's WIN and PLACE markets from one catalogue call with event, descriptions and runner
	 * metadata. A race without a PLACE market keeps "" as its place market id.
	 */
	@SuppressWarnings("unchecked")
	public void load(boolean addIrish){

		LinkedList<RaceObject> races					= new LinkedList<RaceObject>();
		ZonedDateTime dayStart							= LocalDate.now(UK).atStartOfDay(UK);
		JSONArray eventTypeIds							= new JSONArray();
		JSONArray countries								= new JSONArray();
		JSONArray marketTypeCodes						= new JSONArray();
		JSONObject startTime							= new JSONObject();
		JSONObject filter								= new JSONObject();

		eventTypeIds.add("7");
		countries.add("GB");
		if(addIrish)countries.add("IE");
		marketTypeCodes.add("WIN");
		marketTypeCodes.add("PLACE");
		startTime.put("from", dayStart.toInstant().toString());
		startTime.put("to", dayStart.plusDays(1).toInstant().toString());
		filter.put("eventTypeIds", eventTypeIds);
		filter.put("marketCountries", countries);
		filter.put("marketStartTime", startTime);

		JSONArray events								= JSONQuery.listEvents(filter);

		for(Object o : events == null ? new JSONArray() : events){

			JSONObject event							= (JSONObject)((JSONObject)o).get("event");
			JSONArray eventIds							= new JSONArray();
			eventIds.add(event.get("id"));

			// 2 weight points a market (description and metadata) allow 100 markets a call.
			JSONArray markets							= JSONQuery.listMarketCatalogue(eventIds, marketTypeCodes, 99, true, true);
			if(markets == null)continue;

			LinkedList<RaceObject> winRaces				= new LinkedList<RaceObject>();
			HashMap<Long, String> placeIdHash			= new HashMap<Long, String>();

			for(Object m : markets){
				RaceObject race							= new RaceObject((JSONObject)m, null, (String)event.get("name"));
				if(race.isPlaceMarket())placeIdHash.put(race.getStartTimeMillis(), race.getMarketId());
				else if(race.getMarketType().equals("WIN"))winRaces.add(race);
			}

			for(RaceObject race : winRaces){
				race.setRelatedPlaceMarketId(placeIdHash.getOrDefault(race.getStartTimeMillis(), ""));
				races.add(race);
			}
		}

		races.sort(Comparator.comparingLong(RaceObject::getStartTimeMillis));
		raceList										= races;

	}

	/**
	 * The loaded races of one code from RaceObject.getRaceCode(), or all of them for "ALL". Never
	 * null.
	 */
	public LinkedList<RaceObject> getRaceCodeRaces(String raceCode){

		LinkedList<RaceObject> races					= new LinkedList<RaceObject>();

		for(RaceObject race : raceList){
			if(raceCode.equals("ALL") || race.getRaceCode().equals(raceCode))races.add(race);
		}

		return races;
	}

}
