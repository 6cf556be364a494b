package com.calrilia.jsonshared;

/**
 * Race standard times estimated from the distance in a track-and-distance key, at 12 seconds a
 * furlong. There is no table of course times, so the track and the going do not change the
 * result, and a key with no distance gives 0.
 */
public class StandardTimes {

	private static final double SECS_PER_FURLONG		= 12.0;

	/**
	 * Seconds for the first distance token of the key, e.g. "Kempton 2m4f" gives 240.
	 */
	private static double getSeconds(String trackAndDistance){
		for(String token : trackAndDistance.split(" ")){
			int yards									= Utils.getDistanceInYards(token);
			if(yards > 0)return yards / 220.0 * SECS_PER_FURLONG;
		}
		return 0;
	}

	public static int getStandardTime(String trackAndDistance){
		return (int)Math.round(getSeconds(trackAndDistance));
	}

	public static double getGoingAdjustedTime(String trackAndDistance, String going){
		return getSeconds(trackAndDistance);
	}

}
