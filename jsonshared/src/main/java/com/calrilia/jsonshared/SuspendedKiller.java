package com.calrilia.jsonshared;

/**
 * Chooses how long an in-play market may stay suspended before its race is closed: OFF (-1) or 1
 * to 60 seconds.
 */
@SuppressWarnings("serial")
public class SuspendedKiller extends OnOffIntegerChooserPanel {

	public SuspendedKiller() {
		super("OFF", "Close if Suspended for:", " secs", 1, 60, 1);
	}

	/**
	 * Milliseconds, or -1 when OFF.
	 */
	public int getSuspendedKillDelay() {
		int secs = getValue();
		return (secs < 0) ? -1 : secs * 1000;
	}
}
