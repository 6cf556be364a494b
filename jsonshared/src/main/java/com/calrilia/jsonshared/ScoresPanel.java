package com.calrilia.jsonshared;

import javax.swing.JPanel;

/**
 * Placeholder panel: the race panel declares one but never builds or shows it.
 */
@SuppressWarnings("serial")
public class ScoresPanel extends JPanel {

	public ScoresPanel() {
	}
}
