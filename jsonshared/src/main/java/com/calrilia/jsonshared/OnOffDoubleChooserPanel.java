package com.calrilia.jsonshared;

/**
 * Chooses OFF (index 0, value -1) or a number from min to max inclusive. The trailing String and
 * boolean have no effect.
 */
@SuppressWarnings("serial")
public class OnOffDoubleChooserPanel extends ChooserPanel {

	public OnOffDoubleChooserPanel(String label1, String label2, double min, double max, double step, String s, boolean b) {
		super(label1, label2, "OFF", range(min, max, step));
	}

	public OnOffDoubleChooserPanel(String label1, double min, double max, double step, String s, boolean b) {
		this(label1, "", min, max, step, s, b);
	}

	public void setValue(double value) {
		select(value);
	}

	public double getValue() {
		return value();
	}
}
