/*
 * Numeric chooser without an OFF entry, built from range(min, max, step); setValue with an
 * unlisted number leaves the selection unchanged.
 */
package com.calrilia.jsonshared;

import java.awt.Color;

/**
 * Chooses an integer from min to max inclusive.
 */
@SuppressWarnings("serial")
public class IntegerChooserPanel extends ChooserPanel {

	public IntegerChooserPanel(String label1, String label2, int min, int max, int step) {
		super(label1, label2, null, range(min, max, step));
	}

	public void setValue(int value) {
		select(value);
	}

	public int getValue() {
		return (int) value();
	}

	public void setPanelBackground(Color c) {
		// ChooserPanel starts transparent, so the colour only shows once opaque.
		setOpaque(true);
		setBackground(c);
	}
}
