/*
 * Holds static state and constants shared across the bot: enums for steamer classes and FG modes,
 * a running session profit and loss, an open-tab counter, and record and profile limits. It also
 * holds a table width derived from a sample bet string. Every member is static, so all callers see
 * the same values.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Currency;

public class Globals {

	public static enum SteamerClassEnum {
		HOT, COLD, WARM, ALL, ZERO
	};
	
	public static enum FGEnum {
		EXTREME, SUPER, POWER
	};

	/**
	 * Indexed by FGEnum ordinal: EXTREME, SUPER, POWER.
	 */
	public static Color[] fgColor = new Color[]{Utils.cWarning, Utils.cFGBOT, Color.blue};
	
	private static double sessionProfitLoss = 0;
	private static int maxRecords = 600;
	private static int maxProfiles = 30;
	private static boolean analyser;
	private static boolean steamersFound = false;
	private static String betString = "mmmmmmmmmmmmm \u00a310000 @ 00.00";
	/**
	 * Static fields initialise in declaration order, so betString must stay above stringDim, and
	 * stringDim above tableWidth. Moving them would pass null or unset values.
	 */
	private static Dimension  stringDim = Utils.setButtonDim(betString, 20);
	private static int tableWidth = (int)stringDim.getWidth(); 

	public static enum SteveEnum {
		WIN, DUTCH, NOBET
	};

	private static int tabCount = 0;
	private static int inPlayCount = 0;


	private static Currency currency;

	/**
	 * Constructing an instance resets the shared tab count.
	 */
	public Globals() {
		tabCount = 0;
	}

	public static void addTab() {
		tabCount++;
	}

	public static void removeTab() {
		tabCount--;
	}

	public static int getTabCount() {
		return tabCount;
	}

	public static void setAnalyser(boolean isAnalyser) {
		analyser = isAnalyser;
	}

	public static boolean isAnalyser() {
		return analyser;
	}

	public static void setMaxRecords(int number) {
		maxRecords = number;
	}

	public static int getMaxRecords() {
		return maxRecords;
	}

	public static int getMaxProfiles() {
		return maxProfiles;
	}
	
	

	public static int getTableWidth() {
		return tableWidth;
	}

	public static Dimension  getStringDim() {
		return stringDim;
	}

	/**
	 * Accumulates the raw total. Rounding happens only in getSessionPL, so repeated rounding does
	 * not build up error.
	 */
	public static void addSessionPL(double deltaAmount) {
		sessionProfitLoss += deltaAmount;
	}
	
	public static double getSessionPL() {
		return Utils.roundDouble(sessionProfitLoss);
	}	

	public static void resetProfitLoss() {
		sessionProfitLoss = 0;
	}

	public static String getBetString() {
		return betString;
	}
	

}
