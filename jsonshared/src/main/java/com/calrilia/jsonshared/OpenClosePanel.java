package com.calrilia.jsonshared;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A show/hide button for a section named by text. The owner adds the listener and calls
 * setButton with the section's new state.
 */
@SuppressWarnings("serial")
public class OpenClosePanel extends JPanel {

	public JButton openButton			= new JButton();

	private String text;

	/**
	 * align and n are not used; the button sits at the panel's left.
	 */
	public OpenClosePanel(String text, String align, int n) {
		this.text						= text;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		Utils.setMac(openButton);
		setButton(false);
		add(openButton);
	}

	public void setButton(boolean open) {
		openButton.setText(open ? "Hide " + text + " \u25b2" : "Show " + text + " \u25bc");
	}
}
