/*
 * Wraps the shared chooser for whole numbers: getValue truncates the stored double to int, and the
 * other methods reach the inherited combo and labels to re-enable, relabel or recolour them.
 */
package com.calrilia.jsonshared;

import java.awt.Color;

/**
 * Chooses OFF (index 0, value -1) or an integer from min to max inclusive.
 */
@SuppressWarnings("serial")
public class OnOffIntegerChooserPanel extends ChooserPanel {

	public OnOffIntegerChooserPanel(String offText, String label1, String label2, int min, int max, int step) {
		super(label1, label2, offText, range(min, max, step));
	}

	public void setValue(int value) {
		select(value);
	}

	public int getValue() {
		return (int) value();
	}

	public void unLock() {
		chooser.setEnabled(true);
	}

	public void setLabel2(String text) {
		label2.setText(text);
	}

	public void setLabelForeground(Color c) {
		label1.setForeground(c);
		label2.setForeground(c);
	}
}
