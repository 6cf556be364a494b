package com.calrilia.jsonshared;

import java.awt.Color;

/**
 * Chooses a price from the whole Betfair ladder, ascending ("ASC" is the only order used).
 */
@SuppressWarnings("serial")
public class PriceChooserPanel extends ChooserPanel {

	public PriceChooserPanel(String label, String order) {
		this(label, order, "");
	}

	public PriceChooserPanel(String label, String order, String label2) {
		super(label, label2, null, ladder(1000));
	}

	public void setValue(double price) {
		select(price);
	}

	public double getValue() {
		return value();
	}

	public void setColor(Color c) {
		setOpaque(true);
		setBackground(c);
	}
}
