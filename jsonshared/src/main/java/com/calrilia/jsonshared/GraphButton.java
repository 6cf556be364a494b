package com.calrilia.jsonshared;

import java.awt.Color;

import javax.swing.JButton;

/**
 * A small runner-row button that opens a price graph of the runner set by setParams.
 */
@SuppressWarnings("serial")
public class GraphButton extends JButton {

	private String marketId;
	private String handicap;
	private long selectionId;
	private String runnerName;

	public GraphButton(Color background) {
		super("G");
		Utils.customiseButton(this, 0, 0, background, Color.black, Utils.setButtonDim("G", 20), Utils.font11);
		// The market number is the part of the id after the '.', as BfGraphFrame takes it.
		addActionListener(e -> new BfGraphFrame(Integer.parseInt(marketId.substring(marketId.indexOf(".") + 1)),
				(int) Double.parseDouble(handicap), (int) selectionId, runnerName, getLocationOnScreen()));
	}

	public void setParams(String marketId, String handicap, long selectionId, String runnerName) {
		this.marketId					= marketId;
		this.handicap					= handicap;
		this.selectionId				= selectionId;
		this.runnerName					= runnerName;
	}

	/**
	 * For rows without a runner, such as the header row.
	 */
	public void disableButton() {
		setEnabled(false);
	}
}
