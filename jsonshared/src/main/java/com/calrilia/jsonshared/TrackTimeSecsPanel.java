package com.calrilia.jsonshared;

/**
 * Chooses how many seconds before the off bets are submitted. Index 0 is "On Load", which reads
 * as -1 (no timed start). The boolean has no effect.
 */
@SuppressWarnings("serial")
public class TrackTimeSecsPanel extends ChooserPanel {

	private static final double[] SECS	= {5, 10, 15, 20, 30, 45, 60, 90, 120, 180, 240, 300, 360, 420, 480, 540, 600, 900};

	public TrackTimeSecsPanel(String label1, String label2, boolean b) {
		super(label1, label2, "On Load", SECS);
	}

	public void setValue(int secs) {
		select(secs);
	}

	public int getValue() {
		return (int) value();
	}

	public int getTrackTime() {
		return getValue();
	}

	/**
	 * Negative for "On Load".
	 */
	public long getTrackTimeMillis() {
		return getValue() * 1000L;
	}
}
