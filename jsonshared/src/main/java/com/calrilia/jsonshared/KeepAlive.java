/*
 * Keeps a login session alive or ends it by POSTing empty requests to a session endpoint, and
 * records the server clock from each successful reply. keepAlive and logout both go through
 * makeCall, which sends the session token and application key as headers, parses a 200 response
 * body as JSON, and stores the reply's Date header as serverTime along with its offset from the
 * local clock. Every field is static, so all instances and callers share one endpoint, one server
 * time and one day marker. isNewDay compares the latest server time against that marker, which
 * makeCall first sets after its first call that throws nothing.
 */
package com.calrilia.jsonshared;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class KeepAlive {

	/**
	 * Base endpoint that the method name is appended to; it is static, so the sitePrefix
	 * constructor changes it for every caller.
	 */
	private static String target							= "https://identitysso.betfair.com/api/";
	/**
	 * Holds -1 until makeCall first sets it from the server time; after that, isNewDay moves it to
	 * each newly seen day.
	 */
	private static int dayOfWeek							= -1;
	private static int hourOfDay							= 0;
	private static int reLogInHour							= 8;
	private static long timeDifference 						= 0;
	private static long serverTime 							= 0;
	private static SimpleDateFormat format 					= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	static { format.setTimeZone(TimeZone.getTimeZone("GMT")); }

	public KeepAlive(){}

	public KeepAlive(String sitePrefix){
		target 												= sitePrefix;
	}

	public void setReLogInHour(int hour){
		// Stores one hour less than given: setReLogInHour(9) keeps 8, so isNewDay can report a new
		// day from 08:00 onward.
		reLogInHour 										= hour - 1;
	}

	public static String keepAlive(String sessionToken, String applicationKey){

		String returnString								= "PROBLEM";
    	JSONObject jsonObject                           = null;
		Object obj 										= makeCall ("keepAlive", sessionToken, applicationKey);

		// A call that fails or does not return 200 leaves obj null, so the caller gets "PROBLEM".
		if(obj != null)jsonObject						= (JSONObject)obj;
		else{
			return returnString;
		}

		// A parsed response without a token field also yields "PROBLEM".
		if (jsonObject.containsKey("token")){
			returnString								= (String) jsonObject.get("token");
			System.out.println("Token: " + returnString);
		}

		return returnString;

	}

	/**
	 * Follows the same flow as keepAlive, but returns the response's status field instead of a
	 * token.
	 */
	public static String logout(String sessionToken, String applicationKey){

		String returnString								= "PROBLEM";
    	JSONObject jsonObject                           = null;
		Object obj 										= makeCall ("logout", sessionToken, applicationKey);

		if(obj != null)jsonObject						= (JSONObject)obj;
		else{
			return returnString;
		}

		if (jsonObject.containsKey("status")){
			returnString								= (String) jsonObject.get("status");
		}

		return returnString;

	}

    private static Object makeCall(String methodName,  String sessionToken, String applicationKey) {
        HttpsURLConnection connection               = null;
        DataOutputStream wr 						= null;
        BufferedReader rd 							= null;
        String response 							= "";
        String line 								= null;
        Object obj 									= null;
        String endPoint 							= null;

        // logout always uses the default endpoint; because target is static, this reset also
        // applies to later keepAlive calls.
        if(methodName.equals("logout")){
        	target 									= "https://identitysso.betfair.com/api/";
        }

		endPoint 									= target + methodName;

		try{

			URL url 								= new URL(endPoint);
            connection 								= (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Application", applicationKey);
            connection.setRequestProperty("X-Authentication", sessionToken);

            if (connection != null) {
            	// The request body is empty, so opening and closing the output stream sends the
            	// POST with only the headers.
            	wr 		= new DataOutputStream(connection.getOutputStream());
                wr.flush();
                wr.close();
	            connection.disconnect();

	            // Verify request sent ok
	            if(connection.getResponseCode() == 200){

	                rd = new BufferedReader(new InputStreamReader((connection.getInputStream())));
		            if (rd != null) {
		                line = null;
		                while ((line = rd.readLine()) != null) {
		                    response = response + line;
		                }
		                rd.close();
		                obj = JSONValue.parse(response);
		            }

		            // Get response date
		            String responseDate 				= connection.getHeaderField("Date");

		            // Parse date
		            Date responseDateObj 					= null;
		            try{
		            	// parse reads only the leading text; the header's time is GMT.
		            	responseDateObj						= format.parse(responseDate);
		            }catch(Exception e){
		            	System.out.println(e.getMessage());
		            }

		            if(responseDateObj != null){

		            	// serverTime is the header's GMT instant. timeDifference is positive when
		            	// the server clock is ahead, e.g. server 12:00:05 against local 12:00:00
		            	// gives 5000.
		            	serverTime 							= responseDateObj.getTime();
		            	long currentTime 					= System.currentTimeMillis();
		            	timeDifference 						= serverTime - currentTime;

		            }

	            }

            }

        }catch(Exception e){
        	e.printStackTrace();
        	// Any exception returns whatever was parsed so far and skips setStartTime.
        	return obj;
        }

        // Taken from serverTime as it stands, which a non-200 reply leaves at its previous value.
        if(dayOfWeek < 0)setStartTime();

        return obj;
    }

    public static long getTimeDifference(){
    	long timeDiff                               = 0;
    	if(timeDifference != 0)timeDiff				= timeDifference;
    	return timeDiff;
    }

    public static long getServerTime(){
    	return serverTime;
    }

    private static void setStartTime(){
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(serverTime);

    	dayOfWeek 									= cal.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isNewDay(){
    	boolean newDay									= false;
    	Calendar cal = Calendar.getInstance();
    	// Uses the JVM's default time zone, unlike the GMT parse, so day and hour are local
    	// readings of the server instant.
    	cal.setTimeInMillis(serverTime);

    	// if day differs from non active day..initiate reLogin
    	int day 										= cal.get(Calendar.DAY_OF_WEEK);

    	// Fires at most once per day change, because the marker is then updated. With reLogInHour
    	// 8, a call at 07:30 on a new day returns false, a call at 08:10 returns true, and later
    	// calls that day return false.
    	if((day != dayOfWeek) && (cal.get(Calendar.HOUR_OF_DAY) >= reLogInHour)){
    		newDay 										= true;
    		dayOfWeek									= day;
    	}

    	return newDay;
    }

}
