/*
 * Wraps one market's catalogue JSON and turns it into display names, race classifications and
 * export strings. Either constructor stores the raw object and calls setMarket, which copies JSON
 * fields into plain fields, then derives the display names and builds a Swing menu panel. Those
 * fields are only read afterwards, apart from the related-market setters, the rpData and
 * surface/going setters, getRecordName rewriting its own field, and getRaceData refilling
 * urlTransformList. getRaceData needs setRPData and setSurfaceAndGoing called first to fill its
 * record; otherwise fallbacks are used. getPlaceMarketId runs a blocking catalogue query through
 * JSONQuery.
 */
package com.calrilia.jsonshared;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RaceObject {
	/**
	 * desc first holds the eventType object and is then replaced by the description object when
	 * that key is present, so afterwards it refers to whichever was read last.
	 */
	private JSONObject market, desc, event;
	
	private JSONArray runnerList;
	
	/**
	 * Checkbox, in-play icon and panel are built once by makeMenuPanel; setSelected and isSelected
	 * work on the checkbox.
	 */
	private JCheckBox chBox;
	private JLabel ipDotLabel;
	private JPanel menuPanel;
	
	/**
	 * idString stays null when the JSON has no marketId. Most other strings start empty, so the
	 * equals("") tests below mean "not supplied".
	 */
	private String idString = null, openDateString = null, name = "", venue = "", grandParentString = "", parentString = "";
	private String countryCode = "", eventId = "", eventName = "", parentId;
	private String relatedPlaceMarket = "", relatedWinMarketId = "", relatedTBPMarket = "", relatedRaceType = "";
	private String relatedVenue = "", relatedDisplayName = "";
	private String marketType = "", marketStartTime = "", bettingType = "", wallet = "";
	private String displayTime = "", displayDate = "", displayName = "", trackAndDistance = "", longName = "";
	private String suspendTimeString = "", tabName = "", shortName = "", chBoxName = "", eventTypeId = "", eventTypeName = "";
	private String recordName = "", raceType = "", dataDisplayDate = "";
	private String surfaceAndGoing = "", rpData = "";
	
	private int runnerCount = 0;
	
	private double totalMatched = 0.0;
	/**
	 * Both millisecond times stay -1 when the JSON lacks the matching time string. The formatters
	 * and countdowns then work from -1.
	 */
	private long suspendTimeMillis = -1L;
	/**
	 * Defaults to 1 unless the five-argument constructor supplies one; getRelatedRaceFromMenu uses
	 * it as the prefix of the derived id.
	 */
	private int exchangeId = 1;
	private long marketStartTimeMillis = -1L;
	private boolean marketDataDelayed = false, bspMarket = false, persistenceEnabled = false, discountAllowed = false;
	private boolean turnInPlayEnabled = false, placeMarket = false, jumpsRace = false, exclude = false;
	/**
	 * -1 when the description has no marketBaseRate; getMarketBaseRate rounds it through
	 * Utils.roundDouble.
	 */
	private double marketBaseRate = -1;
	/**
	 * Rebuilt by each getRaceData call, with one silks/cloth snippet for each runner that has
	 * metadata.
	 */
	private LinkedList<String> urlTransformList;
	private Timestamp ts;
	
	/**
	 * Formatter that getLocalURL uses for the twelve-digit date-time prefix of the local URL path.
	 */
	private SimpleDateFormat _urlFormat = new SimpleDateFormat("yyyyMMddHHmm");
	private String silksBaseURL = "https://content.betfair.com/feeds_images/Horses/SilkColours/";
	
	/**
	 * Keeps the default empty venue when venue is null. grandParent must be non-null because it is
	 * trimmed.
	 */
	public RaceObject(JSONObject market, String venue, String grandParent) {
		this.market = market;
		if (venue != null) this.venue = venue;
		grandParentString = grandParent.trim();
		setMarket();
	}
	
	/**
	 * Unlike the other constructor, an empty venue is ignored as well as null, and parent is also
	 * trimmed, so it must be non-null.
	 */
	public RaceObject(JSONObject market, int exchangeId, String venue,
			String grandParent, String parent) {
		
		this.market = market;
		this.exchangeId = exchangeId;
		grandParentString = grandParent.trim();
		parentString = parent.trim();
		// Any venue found in the JSON later overrides this argument.
		if (venue != null && !venue.equals("")) this.venue = venue;
		setMarket();	
	}
	
	/**
	 * Order matters. Venue and country code are overwritten in turn by the market, event and
	 * description values, so the last present source wins. marketType must be set before
	 * setPlaceMarket. runnerCount must be set before makeDisplayNames, and chBoxName before
	 * makeMenuPanel.
	 */
	private void setMarket() {
		if (market.containsKey("marketId")) idString = (String)market.get("marketId");
		if (market.containsKey("marketName")) name = (String)market.get("marketName");
		if (market.containsKey("venue")) venue = (String)market.get("venue");
		if (market.containsKey("countryCode")) countryCode = (String)market.get("countryCode");
		// The casts expect json-simple's Boolean and Double objects for these keys.
		if (market.containsKey("isMarketDataDelayed")) marketDataDelayed = (Boolean)market.get("isMarketDataDelayed");
		if (market.containsKey("marketStartTime")) marketStartTime = (String)market.get("marketStartTime");
		if (market.containsKey("totalMatched")) totalMatched = (Double)market.get("totalMatched");
		
		// Display strings are derived only when a start time exists; otherwise they stay empty and
		// marketStartTimeMillis stays -1.
		if (!marketStartTime.equals("")) {
			marketStartTimeMillis = Utils.jsonToTimestamp(marketStartTime).getTime();
			displayTime = Utils.adjustTimeZone(marketStartTimeMillis);
			displayDate = Utils.adjustTimeZone(marketStartTimeMillis, Utils._graphDate);
			dataDisplayDate = Utils.adjustTimeZone(marketStartTimeMillis, Utils._dataDate);
		}
		
		if (market.containsKey("event")) {
			event = (JSONObject)market.get("event");
			// Event values are read with get() != null rather than containsKey, so a key holding
			// JSON null keeps the earlier value.
			if (event.get("venue") != null) venue = (String)event.get("venue");
			if (event.get("countryCode") != null) countryCode = (String)event.get("countryCode");
			if (event.get("id") != null) eventId = (String)event.get("id");
			if (event.get("name") != null) eventName = (String)event.get("name");
		}
			
		if (market.containsKey("eventType")) {
			desc = (JSONObject)market.get("eventType");
			eventTypeId = (String)desc.get("id");
			eventTypeName = (String)desc.get("name");
		}
		
		if (market.containsKey("description")) {
			desc = (JSONObject)market.get("description");
			if (desc.containsKey("bettingType")) bettingType = (String)desc.get("bettingType");
			if (desc.containsKey("marketType")) marketType = (String)desc.get("marketType");
			// The countdown in getSummaryString depends on this; without a suspendTime,
			// suspendTimeMillis stays -1.
			if (desc.containsKey("suspendTime")) {
				suspendTimeString = (String)desc.get("suspendTime");
				suspendTimeMillis = Utils.jsonToTimestamp(suspendTimeString).getTime();
			}
			if (desc.containsKey("wallet")) wallet = (String)desc.get("wallet");
			if (desc.containsKey("bspMarket")) bspMarket = (Boolean)desc.get("bspMarket");
			if (desc.containsKey("persistenceEnabled")) persistenceEnabled = (Boolean)desc.get("persistenceEnabled");
			if (desc.containsKey("discountAllowed")) discountAllowed = (Boolean)desc.get("discountAllowed");
			if (desc.containsKey("turnInPlayEnabled")) turnInPlayEnabled = (Boolean)desc.get("turnInPlayEnabled");
			if (desc.containsKey("marketBaseRate")) marketBaseRate = (Double)desc.get("marketBaseRate");
			if (desc.containsKey("venue")) venue = (String)desc.get("venue");
			if (desc.containsKey("raceType")) {
				raceType = (String)desc.get("raceType");
			}
		}
		
		setPlaceMarket();
		
		// Without a runners key, runnerList stays null and runnerCount 0. addRunners and
		// getSilksData then have no list to loop over.
		if (market.containsKey("runners")) {
			runnerList = (JSONArray)market.get("runners");
			runnerCount = runnerList.size();
		}
		
		makeDisplayNames();
		makeMenuPanel();
	}
	
	/**
	 * The checkbox action command is the market id, so an action listener can tell which market
	 * was toggled. The in-play dot is added only for markets with turnInPlayEnabled.
	 */
	private void makeMenuPanel() {
		ipDotLabel = new JLabel();
		Utils.makeIconLabel("ipdot", ipDotLabel);
		menuPanel = new JPanel();
		menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.X_AXIS));
		menuPanel.setOpaque(false);
		Utils.setMac(chBox);
		chBox = new JCheckBox(chBoxName);
		chBox.setOpaque(false);
		chBox.setActionCommand(idString);
		menuPanel.add(chBox);
		if (turnInPlayEnabled) menuPanel.add(ipDotLabel);
	}
	
	private void setPlaceMarket() {
		if (marketType.equals("PLACE")) placeMarket = true;
	}
	
	/**
	 * Example: displayTime "14:30", venue "Ascot", name "7f Hcap", 10 runners, not a place market.
	 * tabName becomes "14:30 Ascot", shortName "14:30 Ascot ", recordName "14:30 Ascot" and
	 * displayName "14:30 Ascot 7f Hcap". trackAndDistance becomes "Ascot 7f Hcap" and chBoxName
	 * "14:30 7f Hcap (10)".
	 */
	private void makeDisplayNames() {
		String timeString = "", placeString = "";
		
		if (placeMarket) placeString = " (Place)";
		if (!displayTime.equals("")) timeString = displayTime + " ";
		
		//Use 1st part of venue
		String[] parts = venue.split("-");
		// split always returns at least one element, so an empty venue stays "" and "Ascot-Extra"
		// keeps "Ascot". The shortened venue is stored back in the field.
		if (parts.length > 0) venue = parts[0];
		
		if (venue != null && !venue.equals("")) {
			String timeLocalString = timeString + venue + " ";
			tabName = displayTime + " " + venue + placeString;
			
			if (shortName.equals("")) shortName = timeLocalString + placeString;
			if (displayName.equals("")) displayName = displayTime;
			
			trackAndDistance = venue;
			displayName = displayName + " " + venue;
		}
		
		// Captured before the market name is appended, so the record name holds only time and
		// venue.
		recordName = displayName;
		
		// Skips the name when it already appears. An empty name always matches at index 0, so it
		// is never appended.
		if (displayName.indexOf(name) < 0) displayName = displayName + " " + name;
		
		if (venue == null || venue.equals("")) tabName = displayName;
		
		longName = displayName;
		trackAndDistance = trackAndDistance + " " + name;
		chBoxName = displayTime + " " + name;
		
		if (runnerCount > 0) chBoxName = chBoxName + " (" + runnerCount + ")";
	}
	
	public String getFGBotDisplayName() {
		return getFGBotName() + " " + name;
	}
	
	/**
	 * Builds a two-paragraph HTML label: the display name, then the countdown to the suspend time
	 * measured from the current clock.
	 */
	public String getSummaryString() {
		long timeToOff = (suspendTimeMillis - System.currentTimeMillis());
		
		String summary = "<html><p>" ;
		summary += displayName + " " ;
		
		summary += "</p><p>" ;
			
		summary += "Time to Off: " + Utils.getCountDown(timeToOff, true, false);
		
		summary += "</p></html>";
			
		return summary;
	}
	
	public int getRunnerCount() {
		return runnerCount;
	}
	
	/**
	 * Three places, or four for a handicap with more than 15 runners. Example: a 16-runner
	 * handicap gives 4, a 16-runner stakes race gives 3.
	 */
	public int getPlaces() {
		int places = 3;
		
		if (runnerCount > 15 && isHandicap()) places = 4;
		
		return places;
	}
	
	public void setRelatedPlaceMarketId(String relatedPlaceMarket) {
		this.relatedPlaceMarket = relatedPlaceMarket;
	}
	
	public String getRelatedPlaceMarketId() {
		return relatedPlaceMarket;
	}
	
	public void setRelatedTBPMarketId(String relatedTBPMarket) {
		this.relatedTBPMarket = relatedTBPMarket;
	}
	
	public String getRelatedTBPMarketId() {
		return relatedTBPMarket;
	}
	
	public void setRelatedWinMarketId(String relatedWinMarketId) {
		this.relatedWinMarketId = relatedWinMarketId;
	}
	
	public String getRelatedWinMarketId() {
		return relatedWinMarketId;
	}
	
	//Derive the paired market id: Place markets decrement, Win markets increment
	public String getRelatedRaceFromMenu() {
		String id = "";
		
		// Splits the market id at the dot and adjusts the numeric part. Example: "1.200" as a WIN
		// market with exchangeId 1 gives "1.201". As PLACE it gives "1.199". Other types keep 200.
		// Ids without a dot return "", and a non-numeric second part throws NumberFormatException.
		String[] tokens = idString.split("\\.");
		if (tokens.length > 1) {
			long number = Long.parseLong(tokens[1]);
			
			if (marketType.equals("PLACE")) {
				number--;
			} else if (marketType.equals("WIN")) {
				number++;
			}
			
			id = exchangeId + "." + number;
		}
		
		return id;
		
	}
	
	public void setLongName(String longName) {
		this.longName = longName;
	}
	
	public int getExchangeId() {
		return exchangeId;
	}
	
	public String getIdString() {
		return idString;
	}
	
	public String getMarketId() {
		return idString;
	}
	
	public String getOpenDateString() {
		return openDateString;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCheckBoxName() {
		return chBoxName;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getLongName() {
		return longName;
	}
	
	/**
	 * The start time rendered by Utils.adjustToUKTimeZone, followed by the venue.
	 */
	public String getFGBotName() {
		String ukTime = Utils.adjustToUKTimeZone(marketStartTimeMillis);
		return ukTime + " " + venue;
	}
	
	public String getTabName() {
		return tabName;
	}
	
	/**
	 * Tab-separated: formatted date plus UK time, then UK time, the track name from Utils.getTrack
	 * and the market name. The date is formatted in the JVM default time zone and the time in UK
	 * time.
	 */
	public String getCSVName() {
		String csvName = "";
		
		String ukTime = Utils.adjustToUKTimeZone(marketStartTimeMillis);
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM  yyyy");
		Date date = new Date();
		date.setTime(marketStartTimeMillis);
		String dateString = dateFormat.format(date);
		
		csvName = dateString + " " + ukTime + "\t";
		csvName = csvName + ukTime + " ";
    
		csvName = csvName + Utils.getTrack(venue);
	
		csvName = csvName + " " + name;
		
		return csvName;
	}
	
	/**
	 * Tab-separated fields in order: date and UK time, hash name, country code, race code ("Flat",
	 * "Jumps" or "Trot"), then UK time with full venue and market name.
	 */
	public String getUSCsvName() {
		String csvName = "";
		
		String ukTime = Utils.adjustToUKTimeZone(marketStartTimeMillis);
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM  yyyy");
		Date date = new Date();
		date.setTime(marketStartTimeMillis);
		String dateString = dateFormat.format(date);
		
		csvName = dateString + " " + ukTime + "\t";
		csvName = csvName + getHashName() + "\t";
		csvName = csvName + getCountryCode() + "\t";
		csvName = csvName + getRaceCode() + "\t";
		csvName = csvName + ukTime + " ";
    
		csvName = csvName + venue;
		
		csvName = csvName + " " + name;

		return csvName;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public String getBettingType() {
		return bettingType;
	}
	
	public String getSuspendTimeString() {
		return suspendTimeString;
	}
	
	public String getMarketType() {
		return marketType;
	}
	
	public String getDisplayTimeString() {
		return displayTime;
	}
	
	//For screen scrapes
	public String getScreenScrapeName() {
		String name = "";
		
		String time = this.getScreenScrapeTime();
		name = time + "~" + venue;
		
		return name;
	}
	
	/**
	 * Converts a 24-hour display time to 12-hour form without am/pm. "14:30" becomes "2:30",
	 * "12:15" stays, and "09:05" becomes "9:05" because parseInt drops the zero. Strings without a
	 * colon are returned unchanged.
	 */
	public String getScreenScrapeTime() {
		String time = this.displayTime;
		String[] tokens = time.split(":");
		
		if (tokens != null && tokens.length > 1) {
			int hours = Integer.parseInt(tokens[0]);
			
			if (hours > 12) hours = hours - 12;
			
			time = hours + ":" + tokens[1];
		}
		
		return time;
	}
	
	public String getDisplayDateString() {
		return displayDate;
	}
	
	public String getAllEventsName() {
		return displayTime + " " + venue + " " + name;
	}
	
	private String getWallet() {
		return wallet;
	}
	
	public long getStartTimeMillis(){
		return marketStartTimeMillis;
	}
	
	public boolean isPlaceMarket() {
		
		return placeMarket;
	}
	
	public boolean isBSPMarket() {
		
		return bspMarket;
	}
	
	public boolean isPersistenceEnabled() {
		
		return persistenceEnabled;
	}
	
	public double getMarketBaseRate() {
		
		return Utils.roundDouble(marketBaseRate);
	}
	
	public boolean isDiscountAllowed() {
		
		return discountAllowed;
	}
	
	public boolean isTurnInPlay() {
		
		return turnInPlayEnabled;
	}
	
	public JPanel getMenuPanel() {
		return menuPanel;
	}
	
	public void setSelected(boolean selected) {
		chBox.setSelected(selected);
	}
	
	public boolean isSelected() {
		return chBox.isSelected();
	}
	
	public JSONArray getRunnerList() {
		return runnerList;
	}
	
	/**
	 * Exact, case-sensitive comparison with the event type name read from the JSON.
	 */
	public boolean isSport(String testString) {
		boolean isSport = false;
		
		if (eventTypeName.equals(testString)) isSport = true;
		
		return isSport;
	}
	
	/**
	 * Writes the shortened value back into recordName, so later calls see the already-trimmed
	 * text.
	 */
	public String getRecordName() {
		//Use string to left of dash
		String[] tokens = recordName.split("-");
		
		if (tokens.length > 1) recordName = tokens[0];
		
		//Shorten 'Royal Ascot' to 'Ascot'
		if (recordName.equals("Royal Ascot")) recordName = "Ascot";
		
		return recordName;
	}
	
	/**
	 * Starts from the grandparent label and appends the market name unless it is already there.
	 * For the two event type ids tested, a label with no colon (no time) is rebuilt. Example:
	 * grandparent "Ascot Flat", name "7f Hcap", displayTime "14:30" gives "14:30 Ascot 7f Hcap".
	 */
	public String getMenuName() {
		String menuName = grandParentString;
		
		if (menuName.indexOf(name) < 0) menuName = menuName + " " + name;
		
		if (eventTypeId.equals("7") || eventTypeId.equals("4339")) {
			if (menuName.indexOf(":") < 0) {
				menuName = displayTime + " " + grandParentString.split(" ")[0] + " " + name;
			}
		}
		
		return menuName;
	}
	
	public String getEventTypeId() {
		return eventTypeId;
	}
	
	public String getEventId() {
		return eventId;
	}
	
	/**
	 * With no venue, takes the first entry of Utils.trackArray found in the grandparent label. If
	 * none matches, it tries Utils.trackNameArray, then normalises the hit through
	 * Utils.getForenameFromBfName. Only a non-empty result is combined with the market name by
	 * Utils.getTrackandDistance.
	 */
	public String getTrackandDistance() {
		String venue = "";
		if (this.venue == null || this.venue.equals("")) {
			String[] trackArray = Utils.trackArray;
			for (String track : trackArray) {
				if (grandParentString.indexOf(track) > -1) {
					venue = track;
					break;
				}
			}
			
			if (venue.equals("")) {
				String[] trackNameArray = Utils.trackNameArray;
				for (String track : trackNameArray) {
					if (grandParentString.indexOf(track) > -1) {
						venue = track;
						break;
					}
				}		
			}
			
			venue = Utils.getForenameFromBfName(venue);
		} else {
			venue = this.venue;
		}
         	
        if (!venue.equals("")) venue = Utils.getTrackandDistance(venue, name);
       	
		return venue;
	}
	
	public String getMilesFurlongsName() {
		String nameWithDistance = getDisplayName();
		String distance = getMilesFurlongs();
		
		// Example: displayName "14:30 Ascot 2100m Hcap" with distance "1m3f" becomes "14:30 Ascot
		// 2100m Hcap (1m3f) ", trailing space included. US markets and empty distances keep the
		// plain name.
		if (!countryCode.equals("US") && !distance.equals("")) nameWithDistance = nameWithDistance + " (" + distance + ") ";
		
		return nameWithDistance;
	}
	
	public String getMilesFurlongs() {		
		String text = "";
		String distance = "";
		
		// GB and IE always return "" here. Only US names are parsed: the text from three
		// characters after the first "R" up to the next space. Example: "R5 6f Claim" gives "6f".
		if (countryCode.equals("GB") || countryCode.equals("IE") || countryCode.equals("US")) {
			if (countryCode.equals("US")) {
				int pos = name.indexOf("R");
				int endPos = -1;
				if (pos > -1) {
					pos = pos + 3;
					endPos = name.indexOf(" ", pos);
					if (endPos > -1) distance = name.substring(pos, endPos).trim();
				}
			}
			
			return distance;
		}
		
		// Reads the four characters before "m ". "2100m Hcap" yields "2100". Names with fewer than
		// four characters before "m " give no distance.
		int pos = name.indexOf("m ");
		int startPos;
		
		if (pos > -1) {
			startPos = pos - 4;
			 if (startPos > -1) distance = name.substring(startPos, pos).trim();
		}
		
		if (!distance.equals("")) {
			int yards = -1;
			
			try {
				yards = Integer.parseInt(distance);
			} catch (Exception e) {}
			
			// Example: 2100 gives rem 100 and furlongsDouble 10 (integer division). That is 1 mile
			// and 2 furlongs, plus 1 for the remainder, so "1m3f". 1500 gives 7 furlongs plus 1,
			// which carries to "1m". 1600 gives "1m".
			if (yards > 0) {
				int rem = yards % 200;
				
				//Convert yards to furlongs
				double furlongsDouble = yards / 200;
				
				//Remove miles and retain furlongs
				int miles = (int)(furlongsDouble / 8);
				double furlongs = Math.round(furlongsDouble % 8);
				
				//Add one to furlongs if 100 yds rounded down
				if (rem >= 100) furlongs = furlongs + 1;
				
				//Carry a full mile when furlongs round up past 7
				if (furlongs > 7) {
					miles = miles + 1;
					furlongs = 0;
				}
				
				if (miles > 0) text = text + miles + "m";
				
				if (furlongs > 0) text = text + (int)furlongs + "f";
			}
		}
		
		return text;
	}
	
	public boolean isTrottingRace() {
		boolean result = false;
		
		if (name.indexOf("Trot") > -1 || name.indexOf("Pace") > -1 ||
				raceType.equals("Harness")) result = true;
		
		return result;
	}
	
	/**
	 * The month comes from the current clock, not the race start time; Calendar months start at 0,
	 * so month < 2 is January or February. Venues in the alwt list never count as jumps. NH Flat
	 * races at the intl venues join that list only in those two months.
	 */
	public boolean isJumpsRace() {
		boolean result = false;
		String[] alwtArray = {"Chelmsford City", "Dundalk", "Wolverhampton"};
		String[] intlArray = {"Kempton", "Lingfield", "Newcastle", "Southwell"};
		LinkedList<String> alwt = new LinkedList<String>(Arrays.asList(alwtArray));
		LinkedList<String> intl = new LinkedList<String>(Arrays.asList(intlArray));
		
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		
		//In Jan and Feb, NH Flat races at these tracks are not counted as jumps
		if (month < 2 && intl.contains(venue) &&
				(raceType.equals("NH Flat") || raceType.equals("NHF") || raceType.equals("INHF") ||
				raceType.equals("Bumper") || name.indexOf("NHF") > -1)) alwt.add(venue);
		
		if (!alwt.contains(venue)) {
			// When the feed gives no race type, jumps are recognised by abbreviations in the
			// market name instead.
			if (raceType.equals("NO_VALUE")) {
				if (name.indexOf("Hrd") > -1 || name.indexOf("Chs") > -1 ||
						name.indexOf("Stpl") > -1 || name.indexOf("NHF") > -1 ||
						name.indexOf("INHF") > -1 || name.indexOf("XC") > -1) {
						result = true;
				}
			} else {
				if (raceType.equals("Hurdle") || raceType.equals("Chase") ||
						raceType.equals("Bumper") || raceType.equals("NH Flat") ||
						raceType.equals("NHF") || raceType.equals("INHF")) result = true;
			}
		}
		
		return result;
	}
	
	public boolean isHandicap() {
		boolean result = false;
		
		if (name.indexOf("Hcap") > -1 || name.indexOf("Handicap") > -1 ||
				name.indexOf("Nursery") > -1) result = true;
		
		return result;
	}
	
	/**
	 * Example: 16-runner handicap gives 5; 12 runners of any kind, or 16 in a non-handicap, give
	 * 4; 7 or fewer give 3.
	 */
	public int getOPPplaces() {
		int places = 3;
		
		if (runnerCount > 15 && isHandicap()) {
			places = 5;
		} else if (runnerCount > 7) {
			places = 4;
		}
		
		return places;
	}
	
	/**
	 * "ALL" matches every market; any other type is a case-sensitive substring test on the market
	 * name.
	 */
	public boolean isRaceType(String type) {
		boolean result = false;
		
		if (type.equals("ALL") || name.indexOf(type) > -1) result = true;
		
		return result;
	}
	
	/**
	 * Anything not recognised, including an empty raceType, is reported as "Flat".
	 */
	public String getRaceType() {
		String type = "Flat";
		
		if (raceType.equals("NO_VALUE")) {
			if (name.indexOf("Hrd") > -1 || raceType.equals("Hurdle")) {
				type = "Hrd";
			} else if (name.indexOf("Stpl") > -1 || name.indexOf("Chs") > -1 ||
					raceType.equals("Chase")) {
				type = "Chs";
			} else if (name.indexOf("NHF") > -1 || name.indexOf("INHF") > -1) {
				type = "NHF";
			}
		} else if (raceType.equals("Bumper") || raceType.equals("NH Flat") ||
				raceType.equals("NHF") || raceType.equals("INHF")) {
			type = "NHF";
		} else if (raceType.equals("Hurdle")) {
			type = "Hrd";
		} else if (raceType.equals("Chase")) {
			type = "Chs";
		} else if (raceType.equals("Harness")) {
			type = "Trot";
		}
		
		return type;
	}
	
	/**
	 * The jumps test runs first, so a market matching both tests is reported as "Jumps".
	 */
	public String getRaceCode() {
		String code = "Flat";
		
		if (isJumpsRace()) {
			code = "Jumps";
		} else if (isTrottingRace()) {
			code = "Trot";		
		}
		
		return code;
	}
	
	public String getTrack() {
		return venue;
	}
	
	public String getVenue() {
		return venue;
	}
	
	/**
	 * GB and IE keys use the venue, with "Royal Ascot" folded to "Ascot". Other countries use
	 * getHashName. Examples: "Ascot~Flat"; a US venue "Belmont Park" gives "Belmont (US)~Flat".
	 */
	public String getHashKey() {
		String name = venue;
		
		if (name.equals("Royal Ascot")) name = "Ascot";
		
		if (!countryCode.equals("GB") && !countryCode.equals("IE")) {
			name = this.getHashName();
		}
		
		name = name + "~" + getRaceCode();
		
		return name;
	}
	
	public String getHashName() {
		String name = getShortVenue();
		
		if (!countryCode.equals("GB") && !countryCode.equals("IE")) {
			name = name + " (" + countryCode + ")";
		}
		
		return name;
	}
	
	public String getEventName() {
		return eventName;
	}
	
	/**
	 * GB and IE names go through Utils.getTrack and AU names through Utils.getAusShortName. Others
	 * keep only the first space-separated word.
	 */
	public String getShortVenue() {
		String track = venue;
		
		if (countryCode.equals("GB") || countryCode.equals("IE")) {
			track = Utils.getTrack(track);
		} else if (countryCode.equals("AU")) {
			track = Utils.getAusShortName(track);
		} else {
			//Keep only the first word of the track name
			String[] parts = track.split(" ");

			if (parts != null) track = parts[0];
		}
		
		return track;
	}
	
	/**
	 * Returns the text before the first space of the market name, or "" when there is no space.
	 */
	public String getDistance() {
		String distance = "";
		
		int pos = name.indexOf(" ");
		
		if (pos > -1)
			 distance = name.substring(0, pos);
		
		return distance;
	}
	
	/**
	 * Example: name "2m4f Hcap" gives distance "2m4f" and 2 miles. "7f Hcap" has no "m", and a
	 * non-numeric prefix is swallowed, so both return 0.
	 */
	public int getMiles() {
		int miles = 0;
		
		String distance = getDistance();
		
		if (distance.indexOf("m") > -1) {
			String mString = distance.substring(0, distance.indexOf("m"));
			try {
				miles = Integer.parseInt(mString);
			} catch (Exception e) {}
		}
		
		return miles;
	}
	
	/**
	 * Calendar DAY_OF_WEEK runs from 1 (Sunday) to 7 and is interpreted in the JVM default time
	 * zone; Utils.getDay maps it to a name.
	 */
	public String getStartDay() {
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(this.getStartTimeMillis());
		
		return Utils.getDay(cal.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * Only GB, IE and ZA markets get an id: eventId, a dot, then the start date in
	 * Utils._raceStatusDate format. Other countries return "".
	 */
	public String getRaceStatusId() {
		String statusId = "";
		
		if (countryCode.equals("GB") || countryCode.equals("IE") || countryCode.equals("ZA")) {
			statusId = eventId + ".";
		} else {
			return statusId;
		}
		
		Date date = new Date(this.getStartTimeMillis());
		String dateString = Utils._raceStatusDate.format(date);
		statusId = statusId + dateString;

		return statusId;
	}
	
	public String getStartDate() {
		Date date = new Date(this.getStartTimeMillis());
		
		return Utils._ymd.format(date);
	}
	
	public boolean isSlowRace() {
		boolean slowRace = false;
		
		if (name.indexOf("Mdn") > -1 || name.indexOf("Sell") > -1 || name.indexOf("Claim") > -1) slowRace = true;
		
		return slowRace;
	}
	
	/**
	 * Returns 1.02 for maiden, selling or claiming races and 1.0 otherwise.
	 */
	public double getSlowRaceFactor() {
		double indexFactor = 1.0;
		
		//Add 2% for slow races
		if (isSlowRace()) indexFactor = 1.02;
			
		return indexFactor;
	}
	
	public void setRelatedMarketRaceType(String raceType) {
		relatedRaceType = raceType;
	}
	
	public String getRelatedMarketRaceType() {
		return relatedRaceType;
	}
	
	public void setRelatedVenue(String venue) {
		relatedVenue = venue;
	}
	
	public String getRelatedVenue() {
		return relatedVenue;
	}
	
	public void setRelatedDisplayName(String name) {
		relatedDisplayName = name;
	}
	
	public String getRelatedDisplayName() {
		return relatedDisplayName;
	}
	
	public String getFootballName() {
		return displayTime + " " + eventName + " ";
	}
	
	public double getTotalMatched() {
		return totalMatched;
	}
	
	/**
	 * Returns the event id only for a "Match Odds" market whose matched total reaches the
	 * threshold (inclusive), otherwise "".
	 */
	public String getIncludeId(double matchThreshold) {
		String result = "";
		
		if (name.equals("Match Odds") && totalMatched >= matchThreshold) {
			result = eventId;
		}
		
		return result;
	}
	
	/**
	 * metadata is not reset per runner, so a runner without metadata is checked against the
	 * previous runner's trainer. Names are matched exactly by LinkedList.contains, and the loop
	 * stops at the first hit.
	 */
	public boolean hasTrainers(LinkedList<String> trainers) {
		boolean result = false;
		String trainer = null;
		JSONObject metadata = null, runner = null;
		
		if (runnerList != null) {
			for (int i=0; i<this.runnerList.size(); i++) {
				runner = (JSONObject)runnerList.get(i);
				
				if (runner.containsKey("metadata")) {
					metadata = (JSONObject)runner.get("metadata");
				}
				
				if (metadata != null) {
					trainer = "";
					if (metadata.containsKey("TRAINER_NAME")) {
						trainer = (String)metadata.get("TRAINER_NAME");
						
						if (trainers.contains(trainer)) {
							result = true;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns "PROBLEM" when no catalogue arrives within the timeout or no entry matches. The
	 * filter restricts the query to this market's event and the requested market type.
	 */
	public String getPlaceMarketId(Utils.MarketTypeEnum marketTypeEnum) {
		String marketId = "PROBLEM";
		JSONArray catalogue = null, marketTypeArray;
		JSONObject marketCatalogueFilter = null, catalogueMarket;
		
		//10 second timeout on request
		long timeout = System.currentTimeMillis() + 10000;
		long queryTime = System.currentTimeMillis(); //Throttle query
		
		marketTypeArray = new JSONArray();
		marketCatalogueFilter = new JSONObject();
		
		JSONArray eventIds = new JSONArray();
		eventIds.add(this.eventId);
		marketTypeArray.add(marketTypeEnum.toString());
		
		marketCatalogueFilter.put("eventIds", eventIds);
		marketCatalogueFilter.put("marketTypeCodes", marketTypeArray);
		
		// Blocks the caller, re-checking the clock continuously and issuing a query only once the
		// 100 ms gap has passed. It stops on the first non-null catalogue.
		while (catalogue == null && System.currentTimeMillis() < timeout) {
			if (System.currentTimeMillis() > queryTime) {
				catalogue = JSONQuery.listMarketCatalogue(marketCatalogueFilter);
				queryTime = System.currentTimeMillis() + 100; //Throttle query
			}

		}
		
		if (catalogue != null) {
			String runners = "";
			int places = 0;
			
			// Other-place markets are matched by the leading number in the market name. If
			// getOPPplaces gives 4, the first catalogue entry whose name starts with the token "4"
			// is chosen. Names whose first token is not a number count as 0 and never match.
			if (marketTypeEnum == Utils.MarketTypeEnum.OTHER_PLACE) {
				//Get the number of places
				places = this.getOPPplaces();
				
				//Get the matching Other Place market
				for (int i=0; i<catalogue.size(); i++) {
					String marketName = "";
					int placesCheck = 0; //1st token of the market name
					catalogueMarket = (JSONObject)catalogue.get(i);
					if (catalogueMarket.containsKey("marketName")) marketName = (String)catalogueMarket.get("marketName");
					if (!marketName.equals("")) {
						String[] nameTokens = marketName.split(" ");
						try {
							placesCheck = Integer.parseInt(nameTokens[0]);
						} catch (Exception e) {}
						if (placesCheck == places) {
							catalogueMarket = (JSONObject)catalogue.get(i);
							marketId = (String)catalogueMarket.get("marketId");
							break;
						}
					}
				}
			} else {
				//Use the first result that has a market id
				for (int i=0; i<catalogue.size(); i++) {
					catalogueMarket = (JSONObject)catalogue.get(i);
					if (catalogueMarket.containsKey("marketId")) {
						marketId = (String)catalogueMarket.get("marketId");
						break;
					}
				}
			}
		}
		
		return marketId;
	}
	
	/**
	 * The first match in this order wins, so a maiden handicap is "Maiden". Names with none of the
	 * keywords are returned unchanged.
	 */
	private String getRaceClass() {
		String raceClass = name;
		
		if (name.indexOf("Mdn") > -1) {
			raceClass = "Maiden";
		} else if (name.indexOf("Hcap") > -1) {
			raceClass = "Handicap";
		} else if (name.indexOf("Stks") > -1) {
			raceClass = "Stakes";
		} else if (name.indexOf("Claim") > -1) {
			raceClass = "Claimer";
		} else if (name.indexOf("Nursery") > -1) {
			raceClass = "Nursery";
		}
		
		return raceClass;
	}
	
	public void setRPData(String data) {
		rpData = data;
	}
	
	public void setSurfaceAndGoing(String surfaceAndGoing) {
		this.surfaceAndGoing = surfaceAndGoing;
	}
	
	//surfaceAndGoing = Turf~Firm
	private String getSurface() {
		String surface = "Turf";
		
		if (surfaceAndGoing != null && !surfaceAndGoing.isEmpty()) {
			String[] tokens = surfaceAndGoing.split("~");
			if (tokens != null && tokens.length > 1) {
				surface = tokens[0];
			}
		}
		 
		return surface;
	}
	
	//surfaceAndGoing = Turf~Firm
	private String getGoing() {
		String going = "Good";
		
		if (surfaceAndGoing != null && !surfaceAndGoing.isEmpty()) {
			String[] tokens = surfaceAndGoing.split("~");
			if (tokens != null && tokens.length > 1) {
				going = tokens[1];
			}
		}
		 
		return going;
	}
	
	private String getLongTitle() {
		String title = displayName;
		
		//rpData is '|' separated; the first field is the title
		if (rpData != null && !rpData.isEmpty()) {
			title = rpData;
			String[] tokens = rpData.split("\\|");
			if (tokens != null && tokens.length > 0) title = tokens[0];
		}

		return title;
	}
	
	/**
	 * Looks at the first three characters of the second "|" field and keeps only digits when they
	 * start with "Cl". Example: "Cl4 (3yo+)" gives "4". Missing or shorter data gives "0".
	 */
	private String getClassOfRace() {
		String classOfRace = "0";
		String rp = "";
		
		if (rpData != null && !rpData.isEmpty()) {
			String[] tokens = rpData.split("\\|");
			if (tokens != null && tokens.length > 1) {
				rp = tokens[1];
			
				if (!rp.equals("") && !rp.isEmpty() && rp.length() > 2) {
					String cl = rp.substring(0,  3);
					if (cl.indexOf("Cl") == 0) classOfRace = cl.replaceAll("[^0-9]", "");
					
				}
			}
		}

		return classOfRace;
	}
	
	private int getSexRestriction() {
		int sexRestriction = 0;
		
		if (rpData != null && !rpData.isEmpty()) {
			// Searches the whole rpData text, not a single field.
			if (rpData.indexOf("Fillies") > -1 || rpData.indexOf("Mares") > -1) sexRestriction = 1;
		}

		return sexRestriction;
	}
	
	private int getApprenticeRestriction() {
		int apprenticeRestriction = 0;
		
		if (rpData != null && !rpData.isEmpty()) {
			if (rpData.indexOf("Apprentice") > -1) apprenticeRestriction = 1;
		}

		return apprenticeRestriction;
	}
	
	/**
	 * Takes the text between the first "(" and the first ")" of the second "|" field. Example:
	 * "Cl4 (3yo+)" gives "3yo+", then "3yo plus". "2yo" is three characters and stays as it is.
	 * "3-5yo" has no "+" and is cut after "yo".
	 */
	private String getAgeRestriction() {
		String ageRestriction = "";
		String rp = "";
		
		if (rpData != null && !rpData.isEmpty()) {
			String[] tokens = rpData.split("\\|");
			if (tokens != null && tokens.length > 1) {
				rp = tokens[1];
			
				if (!rp.equals("") && !rp.isEmpty() && rp.indexOf("(") > -1 && rp.indexOf(")") > -1) {
					ageRestriction = rp.substring(rp.indexOf("(") + 1, rp.indexOf(")"));
				}
			}
		}
		
		//Convert e.g. 3yo+ to 3yo plus
		if (ageRestriction.length() > 3) {
			if (ageRestriction.indexOf("+") > -1) {
				ageRestriction = ageRestriction.substring(0, ageRestriction.indexOf("+")) + " plus";
			} else if (ageRestriction.indexOf("yo") > -1) {
				ageRestriction = ageRestriction.substring(0, ageRestriction.indexOf("yo") + 2);
			}		
		}

		return ageRestriction;
	}
	
	public LinkedList<String> getURLTransformList() {
		return urlTransformList;
	}
	
	/**
	 * Adds the Europe/London offset to the start instant, then formats with _urlFormat in the JVM
	 * default time zone. The digits read as London time when that default is UTC. A venue "Royal
	 * Ascot" ends the path as "royal-ascot", since all spaces become dashes.
	 */
	public String getLocalURL() {
		String urlPath = "";
		
		long uktime = this.marketStartTimeMillis;
		
		//Shift to UK local time
		TimeZone timeZoneUK = TimeZone.getTimeZone("Europe/London");
		Date date = new Date(uktime);
		uktime = uktime + timeZoneUK.getOffset(date.getTime());
		date.setTime(uktime);
		
		String dateString = _urlFormat.format(date) + "-";
		
		urlPath = urlPath + dateString + venue.toLowerCase();
		
		urlPath = urlPath.replaceAll(" ", "-");
		
		return urlPath;
	}
	
	/**
	 * Produces one "~"-terminated comma-separated race record followed by one record per runner
	 * from addRunners. The field order is fixed, so any consumer splitting on commas depends on
	 * it. It also replaces urlTransformList, so call it before getURLTransformList.
	 */
	public String getRaceData() {
		urlTransformList = new LinkedList<String>();
		
		int distance = Utils.getDistanceInYards(name);
		String time = displayTime.replace(":", ".");
		
		String url = getLocalURL();
		String raceClass = getRaceClass();
		String type = "Stakes";
		if (isHandicap()) type = "Handicap";			
		String venue = this.venue.toUpperCase();
		String trackAndDistance = this.getTrackandDistance();
		int standardTime = StandardTimes.getStandardTime(trackAndDistance);
		String claimer = "0";
		String maiden = "0";

		// Flags come from getRaceClass, which tests "Mdn" before "Claim", so at most one of the
		// two is set to "1".
		if (raceClass.equals("Maiden")) maiden = "1";
		if (raceClass.equals("Claimer")) claimer = "1";

		String data = "1,";
		data = data + dataDisplayDate + ",";
		data = data + venue + ",";
		
		data = data + time + ",";
		data = data + "E,"; 
		data = data + distance + ",";
		
		data = data + getClassOfRace() + ",";
		
		data = data + type + ",";
		data = data + getSurface() + ",";

		data = data + claimer + ",";

		data = data + maiden + ",";

		data = data + getSexRestriction() + ","; 
		data = data + getAgeRestriction() + ",";
		data = data + getApprenticeRestriction() + ",";
		data = data + "O,";

		data = data + runnerCount + ",";
		data = data + standardTime + ",";
		
		data = data + getGoing() + ",";
		data = data + raceType + ",";
		data = data + displayName + ",";
		
		data = data + getLongTitle();
		
		data = data + "~";

		data = addRunners(data, url);

		return data;
	}
	
	//Called from getRaceData
	private String addRunners(String data, String url) {
		String runnerName = "";
		int iClothNumber = -1;
		JSONObject metadata = null, runner = null;
		String colours = "";
		String silksUrl = "";
		String horseAge = "";
		String snippet = ""; //Silks url and cloth image url
		String daysSinceLastRun  = "";
		String form = "";
		String trainer = "", jockey_allowance = "0";
		String sex = "", sire = "", dam = "", damSire = "", jockey = "", owner = "", wearing = "0";
		String weight = "0", rating = "0", stallDraw = "", clothNumber = "", clothUrl = "", silksLink = "";
		String forecastNumerator = "", forecastDenominator = "", forecast = "";
		
		//Values not supplied for a runner keep those of the previous runner
		for (int i=0; i<this.runnerList.size(); i++) {
			snippet = "";

			// The first field is the list position plus two, so the first runner gets 2,
			// independent of the feed's cloth number.
			iClothNumber = i + 2;
			
			runner = (JSONObject)runnerList.get(i);
			
			if (runner.containsKey("metadata")) {
				metadata = (JSONObject)runner.get("metadata");
			}
			
			if (metadata != null) {
				
				if (metadata.containsKey("COLOURS_FILENAME")) {
					silksLink = (String)metadata.get("COLOURS_FILENAME");
					if (silksLink != null && !silksLink.isEmpty()) {
						silksUrl = silksBaseURL + silksLink;
						snippet = snippet + silksUrl;
					}
				}
				
				if (metadata.containsKey("CLOTH_NUMBER")) {
					String value = (String)metadata.get("CLOTH_NUMBER");
					if (value != null && !value.isEmpty()) {
						clothNumber = value;
						clothUrl = url + "-" + clothNumber + ".jpg";
						snippet = snippet + "~" + clothUrl;
					}
				}
				
				// Added only while some metadata object is in hand, so the list can be shorter
				// than the runner list when the first runners have none.
				urlTransformList.add(snippet);
				
				if (metadata.containsKey("AGE")) {
					String value = (String)metadata.get("AGE");
					if (value != null && !value.isEmpty()) horseAge = value;
				}
				
				if (metadata.containsKey("TRAINER_NAME")) {
					String value = (String)metadata.get("TRAINER_NAME");
					if (value != null && !value.isEmpty()) trainer = value;
				}
				
				if (metadata.containsKey("DAYS_SINCE_LAST_RUN")) {
					String value = (String)metadata.get("DAYS_SINCE_LAST_RUN");
					if (value != null && !value.isEmpty()) daysSinceLastRun = value;
				}
				
				if (metadata.containsKey("SEX_TYPE")) {
					String value = (String)metadata.get("SEX_TYPE");
					if (value != null && !value.isEmpty()) sex = value;
				
					// Single-letter codes f, m, c and g are expanded; any other value passes
					// through as given.
					if (sex.equals("f")) {
						sex = "Filly";
					} else if (sex.equals("m")){
						sex = "Mare";
					} else if (sex.equals("c")) {
						sex = "Colt";
					} else if (sex.equals("g")) {
						sex = "Gelding";
					}
				}
				
				if (metadata.containsKey("SIRE_NAME")) {
					String value = (String)metadata.get("SIRE_NAME");
					if (value != null && !value.isEmpty()) sire = value;
				}
				
				if (metadata.containsKey("DAM_NAME")) {
					String value = (String)metadata.get("DAM_NAME");
					if (value != null && !value.isEmpty()) dam = value;
				}
				
				if (metadata.containsKey("DAMSIRE_NAME")) {
					String value = (String)metadata.get("DAMSIRE_NAME");
					if (value != null && !value.isEmpty()) damSire = value;
				}
				
				if (metadata.containsKey("JOCKEY_NAME")) {
					String value = (String)metadata.get("JOCKEY_NAME");
					if (value != null && !value.isEmpty()) jockey = value;
				}
				
				if (metadata.containsKey("JOCKEY_CLAIM")) {
					String value = (String)metadata.get("JOCKEY_CLAIM");
					if (value != null && !value.isEmpty()) jockey_allowance = value;
				}
				
				if (metadata.containsKey("OWNER_NAME")) {
					String value = (String)metadata.get("OWNER_NAME");
					if (value != null && !value.isEmpty()) owner = value;
				}
				
				if (metadata.containsKey("COLOURS_DESCRIPTION")) {
					String value = (String)metadata.get("COLOURS_DESCRIPTION");
					if (value != null && !value.isEmpty()) colours = value;
				}
				
				if (metadata.containsKey("WEARING")) {
					String value = (String)metadata.get("WEARING");
					if (value != null && !value.isEmpty()) wearing = value;
				}
				
				if (metadata.containsKey("WEIGHT_VALUE")) {
					String value = (String)metadata.get("WEIGHT_VALUE");
					if (value != null && !value.isEmpty()) weight = value;
				}
				
				if (metadata.containsKey("OFFICIAL_RATING")) {
					String value = (String)metadata.get("OFFICIAL_RATING");
					if (value != null && !value.isEmpty()) rating = value;
				}
				
				if (metadata.containsKey("STALL_DRAW")) {
					String value = (String)metadata.get("STALL_DRAW");
					if (value != null && !value.isEmpty()) stallDraw = value;
				}
				
				if (metadata.containsKey("FORECASTPRICE_NUMERATOR")) {
					String value = (String)metadata.get("FORECASTPRICE_NUMERATOR");
					if (value != null && !value.isEmpty()) forecastNumerator = value;
				}
				
				if (metadata.containsKey("FORECASTPRICE_DENOMINATOR")) {
					String value = (String)metadata.get("FORECASTPRICE_DENOMINATOR");
					if (value != null && !value.isEmpty()) forecastDenominator = value;
				}
				
				// With neither part supplied the field is just "/".
				forecast = forecastNumerator + "/" + forecastDenominator;
				
				if (metadata.containsKey("FORM")) {
					String value = (String)metadata.get("FORM");
					if (value != null && !value.isEmpty()) form = value;
				}
				
				if (metadata.containsKey("DAYS_SINCE_LAST_RUN")) {
					String value = (String)metadata.get("DAYS_SINCE_LAST_RUN");
					if (value != null && !value.isEmpty()) daysSinceLastRun = value;
				}
			}
						
			//Horse name
			runnerName = (String)runner.get("runnerName");
			
			//Commas would break the CSV fields
			runnerName = runnerName.replaceAll(",", ":");
			jockey = jockey.replaceAll(",", ":");
			trainer = trainer.replaceAll(",", ":");
			owner = owner.replaceAll(",", ":");
			colours = colours.replaceAll(",", ":");
			wearing = wearing.replaceAll(",", ":");
			
			data = data + iClothNumber + ",";
			data = data + clothNumber + ",";
			
			data = data + runnerName + ",";
	
			//Runner age
			data = data + horseAge + ",";
			data = data + sex + ",";
	
			//Sire, Dam, Dam Sire
			data = data + sire + ",";
			data = data + dam + ",";
			data = data + damSire + ",";
	
			data = data + jockey + ",";
			data = data + jockey_allowance + ",";
			data = data + trainer + ",";
			
			data = data + owner + ",";
			data = data + colours + ",";
			data = data + wearing + ",";
	
			//Horse Weight, Official Rating
			data = data + weight + ",";
			data = data + rating + ",";
	
			data = data + stallDraw + ",";
	
			data = data + form + ",";	
			data = data + forecast + ",";
	
			data = data + daysSinceLastRun + ",";
	
			data = data + clothUrl;
			
			data = data + "~";
			
		}
		
		return data;
	}
	
	/**
	 * Builds an HTML table headed by the short name, with one row per runner that has both a name
	 * and a silks file. As in addRunners, metadata from the previous runner is reused when a
	 * runner has none.
	 */
	public String getSilksData() {
		String data = "";
		JSONObject metadata = null, runner = null;
		String runnerName = "";
		String silksUrl = "";
		
		data = "<table>";
		data = data + "<tr>";
		data = data + "<td>";
		data = data + "</td>";
		data = data + "<td>" + this.getShortName() + "</td>";
		
		data = data + "</tr>";
		
		for (int i=0; i<this.runnerList.size(); i++) {
			silksUrl = "";
				
			runner = (JSONObject)runnerList.get(i);
			
			runnerName = (String)runner.get("runnerName");
			if (runner.containsKey("metadata")) {
				metadata = (JSONObject)runner.get("metadata");
			}
				
			if (metadata != null) {
				if (metadata.containsKey("COLOURS_FILENAME")) {
					String silksFile = (String)metadata.get("COLOURS_FILENAME");
					if (silksFile != null && !silksFile.isEmpty()) {
						silksUrl = silksBaseURL + silksFile;
					}
				}
			}
				
			if (!runnerName.equals("") && !silksUrl.equals("")) {
					
				data = data + "<tr>";
				data = data + "<td>";
					
				data = data + "<img src = '" + silksUrl + "'>";
					
				data = data + "<td align = 'left'>" + runnerName + "</td>";
					
				data = data + "</td></tr>";
					
			}

		}
		
		data = data + "</table>";
		
		return data;
	}
}
