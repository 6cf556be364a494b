package com.calrilia.jsonshared;

import java.awt.Color;

import javax.swing.JButton;

/**
 * A flat fixed-size button, sized from sample text. With equal colours it is a plain colour swatch.
 */
@SuppressWarnings("serial")
public class CustomButton extends JButton {

	public CustomButton(String sizeText, int height, Color background, Color foreground) {
		super(sizeText);
		Utils.customiseButton(this, 0, 0, background, foreground, Utils.setButtonDim(sizeText, height), Utils.font11);
	}
}
