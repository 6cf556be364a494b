/*
 * Fetches a text file from Tracker's home URL and keeps its last line, parsed as an int, in the
 * static qrc that getQRC returns.
 */
package com.velrolix.FGBOT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class QRCReader {

	private static final String USER_AGENT = "Mozilla/5.0";
	/**
	 * Set to -1 by the constructor and 0 before it runs; setQRC keeps the old value when the
	 * download, read or parse fails.
	 */
	private static int qrc;

	QRCReader() {
		qrc = -1;
	}

	public static void setQRC() {
		URL url = null;
		BufferedReader br = null;
		String lastLine = "";
		String urlString = Tracker.getHomeURL() + "fgbot-assets/botracecount.txt";
		InputStream is = null;
		try {
			url = new URL(urlString);
		} catch (Exception e) {
		}
		HttpsURLConnection con = null;
		if (url != null) {
			try {
				con = (HttpsURLConnection) url.openConnection();
				con.setRequestProperty("User-Agent", USER_AGENT);
				is = con.getInputStream();
			} catch (Exception err) {
			}
		}
		if (is != null) {
			br = new BufferedReader(new InputStreamReader(is));
		}
		if (br != null)
			lastLine = readFile(br);
		// An empty last line, as left by a failed read, leaves qrc unchanged; lines "12" then "37"
		// give 37.
		if (lastLine != null && !lastLine.equals("")) {
			try {
				qrc = Integer.parseInt(lastLine);
			} catch (Exception fmx) {
			}
		}
	}

	// returns the last line of the file
	private static String readFile(BufferedReader br) {
		String lastLine = "";
		String line;
		try {
			while ((line = br.readLine()) != null) {
				lastLine = line;
			}
		} catch (IOException err) {
		}
		try {
			br.close();
		} catch (IOException err) {
		}
		return lastLine;
	}

	public static int getQRC() {
		return qrc;
	}
}
