/*
 * Downloads a text file from the home URL and returns its last line as the steamer release time,
 * falling back to a fixed value when the file can't be read.
 */
package com.velrolix.FGBOT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JPanel;

public class SteamerTimeLoader extends JPanel {

    private String steamerTime = "12:00";
    private BufferedReader br = null;
    private InputStream content = null;
    private static final String USER_AGENT = "Mozilla/5.0";

    public SteamerTimeLoader() {

    }

    public String getSteamerTime() {

        String urlString = Tracker.getHomeURL() + "fgbot-assets/steamer_release.txt";

        // Reset on each call, so a failed fetch or an empty file returns this value rather than an
        // earlier result.
        steamerTime = "12:01";

        br = null;
        URL url = null;
        // A malformed URL leaves url null; openConnection below then throws NullPointerException,
        // which that catch absorbs.
        try {
            url = new URL(urlString);
        } catch (Exception ex) {

        }

        content = null;
        try {

            // The cast fails for a non-HTTPS URL; the catch absorbs that too, leaving content null
            // and the fallback in place.
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            // add request header
            con.setRequestProperty("User-Agent", USER_AGENT);
            content = con.getInputStream();

        } catch (Exception ex) {
        }

        if (content != null) {
            br = new BufferedReader(new InputStreamReader(content));
        }

        String strLine = "";

        if (br != null) {

            // the last line of the file is the release time
            try {
                // Each line overwrites steamerTime, so the last line wins. A read error keeps the
                // last line read so far.
                while ((strLine = br.readLine()) != null) {
                    steamerTime = strLine;
                }
            } catch (IOException ex) {
            }

            try {
                br.close();
            } catch (IOException ex) {
            }
        }
        return steamerTime;
    }
}
