package com.calrilia.jsonshared;

import javax.swing.JLabel;

/**
 * A label whose horizontal alignment is given by name: "LEFT", "RIGHT", anything else centres.
 */
@SuppressWarnings("serial")
public class CustomLabel extends JLabel {

	public CustomLabel(String text, String align) {
		super(text, align.equals("LEFT") ? LEFT : align.equals("RIGHT") ? RIGHT : CENTER);
	}
}
