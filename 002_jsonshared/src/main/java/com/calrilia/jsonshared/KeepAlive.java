package com.calrilia.jsonshared;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Calls the identity service's keepAlive and logout methods and records the server clock from each
 * response's Date header.
 */
public class KeepAlive {

    /**
     * Static, so the URL constructor changes the target for every caller. A logout resets it to
     * this default for all later calls.
     */
    private static String target = "https://identitysso.betfair.com/api/";
    private static int dayOfWeek = -1;
    private static int hourOfDay = 0;
    private static int reLogInHour = 8;
    private static long timeDifference = 0L;
    private static long serverTime = 0L;
    private static SimpleDateFormat format = new SimpleDateFormat
                    ("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);

    public KeepAlive () {
        
    }

    public KeepAlive (String url) {
        target = url;
    }

    /**
     * setReLogInHour(8) stores 7, so isNewDay can report a new day from 07:00.
     */
    public void setReLogInHour (int hr) {
        // Allow an hour of slack before the requested login hour.
        reLogInHour = hr - 1;
    }

    public static String keepAlive(String isoToken, String appKey) {

        // Stays "PROBLEM" if the call fails, returns a status other than 200, or has no token.
        String keepAliveStatus = "PROBLEM";
        JSONObject jsonResponse = null;
        Object jParser = makeCall("keepAlive", isoToken, appKey);
        if (jParser != null){
            jsonResponse = (JSONObject) jParser;
            if (jsonResponse.containsKey("token")){
                keepAliveStatus = (String)jsonResponse.get("token");
            }
        }
        return keepAliveStatus;
    }

    public static String logout(String isoToken, String appKey) {

        String logoutStatus = "PROBLEM";
        JSONObject jsonResponse = null;
        Object jParser = makeCall("logout", isoToken, appKey);
        if (jParser != null){
            jsonResponse = (JSONObject) jParser;
            if (jsonResponse.containsKey("status")){
                logoutStatus = (String)jsonResponse.get("status");
            }
        }
        return logoutStatus;
    }

  private static Object makeCall(String methodName, String isoToken, String appKey) {
     BufferedReader reader = null;
     HttpsURLConnection connection = null;
     String response = "";
     Object jParser = null;
     Object jsonObject = null;
     if (methodName.equals("logout")) {
         target = "https://identitysso.betfair.com/api/";
     }
     String merge = target + methodName;
     try{
         connection = (HttpsURLConnection)new URL(merge).openConnection();
         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         connection.setRequestProperty("Accept", "application/json");
         connection.setRequestProperty("X-Application", appKey);
         connection.setRequestProperty("X-Authentication", isoToken);
         if (connection != null){
             DataOutputStream out = new DataOutputStream(
                     connection.getOutputStream());
             out.flush();
             out.close();
             connection.disconnect();
             if (connection.getResponseCode() == 200){
                 reader = new BufferedReader(new InputStreamReader(
                         connection.getInputStream()));
                 if (reader != null){
                     String line;
                     do{
                         line = reader.readLine();
                         if (line != null) {
                             response = response + line;
                         }
                     } while (line != null);
                     jParser = JSONValue.parse(response);
                     jsonObject = jParser;
                 }
                 // The pattern reads up to the seconds, and parse ignores the trailing zone text.
                 // The stored difference is server time minus local time in milliseconds, so a
                 // positive value means the server is ahead.
                 String dateString = connection.getHeaderField("Date");
                 Date date = null;
                 try {
                     date = format.parse(dateString);
                 } catch (Exception ex) {
                     System.out.println(ex.getMessage());
                 }
                 if (date != null) {
                     serverTime = date.getTime();
                     long tS = System.currentTimeMillis();
                     timeDifference = serverTime - tS;
                 }
             }
         }
     } catch(Exception e) {
     e.printStackTrace();
     return jsonObject;
    }
    // The starting weekday is fixed from serverTime after the first call that completes without an
    // exception.
    if (dayOfWeek < 0) {
        setStartTime();
    }
    return jsonObject;
  }

  public static long getTimeDifference() {
      return timeDifference;
  }

  public static long getServerTime() {
      return serverTime;
  }

  private static void setStartTime() {
      // run once
      Calendar today = Calendar.getInstance();
      today.setTimeInMillis(serverTime);
      dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Uses serverTime, which changes only after a call completes. It returns true once per weekday
   * change, and only at or after reLogInHour, because it then stores the new day.
   */
  public static boolean isNewDay () {
      boolean newDay = false;
      Calendar today = Calendar.getInstance();
      today.setTimeInMillis(serverTime);
      int day = today.get(Calendar.DAY_OF_WEEK);
      if (day != dayOfWeek) {
          // it's a new day, but have we reset from last
          // session after midnight
          int hr = today.get(Calendar.HOUR_OF_DAY);
          if (hr >= reLogInHour) {
            newDay = true;
            dayOfWeek = day;
          }
      }
      return newDay;
  }

}
