package com.calrilia.jsonshared;

import java.util.Currency;
import java.util.Locale;

import org.json.simple.JSONObject;

/**
 * Static account settings: currency symbol, minimum stake and commission discount rate. They hold
 * GBP defaults until load() has read the account.
 */
public class AccountDetails {

	private static String currencyString				= "£";
	private static double minSize						= 2.0;
	private static double discountRate					= 0;

	/**
	 * Reads the account after login. A failed call keeps the current values.
	 */
	public static void load(){

		JSONObject details								= JSONQuery.getAccountDetails();

		if(details == null)return;

		String code										= (String)details.get("currencyCode");
		// For example GBP gives "£", EUR "€", USD "$" and AUD "A$".
		currencyString									= Currency.getInstance(code).getSymbol(Locale.ENGLISH);
		minSize											= getMinSize(code);
		discountRate									= ((Number)details.get("discountRate")).doubleValue();

	}

	/**
	 * Exchange minimum stake per currency; currencies not listed take the GBP value.
	 */
	private static double getMinSize(String currencyCode){
		return switch(currencyCode){
			case "USD"				-> 4.0;
			case "AUD"				-> 5.0;
			case "CAD"				-> 6.0;
			case "HKD"				-> 25.0;
			case "DKK", "NOK", "SEK"	-> 30.0;
			default					-> 2.0;
		};
	}

	public static String getCurrencyString(){
		return currencyString;
	}

	public static double getMinSize(){
		return minSize;
	}

	/**
	 * A stake below the minimum is raised to it when submitMin is set, otherwise it becomes 0,
	 * which means no bet. With a minimum of 2, 1.5 gives 2.0 or 0.
	 */
	public static double getMinSize(double stake, double price, Utils.BetTypeEnum betType, boolean submitMin){
		if(stake >= minSize)return stake;
		return submitMin ? minSize : 0;
	}

	public static double getDiscountRate(){
		return discountRate;
	}

}
