package com.calrilia.jsonshared;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A button whose text colour alternates between two colours every period while it is enabled.
 * Disabled, it keeps the second colour.
 */
@SuppressWarnings("serial")
public class FlashButton extends JButton {

	private boolean firstColour			= false;

	public FlashButton(String text, Color colour1, Color colour2, int periodMs) {
		super(text);
		setForeground(colour2);
		new Timer(periodMs, e -> {
			firstColour					= isEnabled() && !firstColour;
			setForeground(firstColour ? colour1 : colour2);
		}).start();
	}
}
