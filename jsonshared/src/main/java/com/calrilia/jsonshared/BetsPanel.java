package com.calrilia.jsonshared;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A race's bets column: cancel buttons of unmatched backs and lays, then the matched backs,
 * matched lays, provisional result and final result tables (html text from the race panel).
 */
@SuppressWarnings("serial")
public class BetsPanel extends JPanel {

	private JPanel backPanel			= new JPanel();
	private JPanel layPanel				= new JPanel();
	private JLabel matchedBacksLabel	= new JLabel();
	private JLabel matchedLaysLabel		= new JLabel();
	private JLabel provisionalLabel		= new JLabel();
	private JLabel resultsLabel			= new JLabel();

	/**
	 * testMode, width and n are not used: the callers' html carries its own width and test text.
	 */
	public BetsPanel(boolean testMode, int width, int n) {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		for(JPanel p: new JPanel[] {backPanel, layPanel}) {
			p.setOpaque(false);
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		}
		for(JComponent c: new JComponent[] {backPanel, layPanel, matchedBacksLabel, matchedLaysLabel, provisionalLabel, resultsLabel}) {
			Utils.setMac(c);
			c.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(c);
		}
	}

	public void addBackButton(JButton b) {
		addButton(backPanel, b);
	}

	public void addLayButton(JButton b) {
		addButton(layPanel, b);
	}

	private void addButton(JPanel panel, JButton b) {
		b.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(b);
		panel.revalidate();
		panel.repaint();
	}

	public void setMatchedBacksLabel(String html) {
		matchedBacksLabel.setText(html);
	}

	public void setMatchedLaysLabel(String html) {
		matchedLaysLabel.setText(html);
	}

	public void setProvisionalResults(String html) {
		provisionalLabel.setText(html);
	}

	public void setResults(String html) {
		resultsLabel.setText(html);
	}
}
