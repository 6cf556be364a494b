package com.calrilia.jsonshared;

/**
 * Chooses OFF (index 0, value -1) or a Betfair ladder price from 1.01 up to a top price.
 */
@SuppressWarnings("serial")
public class OnOffPriceChooserPanel extends ChooserPanel {

	public OnOffPriceChooserPanel(String label, double maxPrice) {
		super(label, "", "OFF", ladder(maxPrice));
	}

	/**
	 * The whole ladder, ascending.
	 */
	public OnOffPriceChooserPanel(String label, String order) {
		this(label, 1000);
	}

	public void setValue(double price) {
		select(price);
	}

	public double getValue() {
		return value();
	}
}
