package com.calrilia.jsonshared;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Holds the "Background Colour" button. The owner adds its listener and applies the colour.
 */
@SuppressWarnings("serial")
public class InfoPanel extends JPanel {

	public JButton ccButton				= new JButton("Background Colour");

	/**
	 * showColourButton false builds the panel without the button showing.
	 */
	public InfoPanel(boolean showColourButton) {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		Utils.setMac(ccButton);
		ccButton.setVisible(showColourButton);
		add(ccButton);
	}
}
