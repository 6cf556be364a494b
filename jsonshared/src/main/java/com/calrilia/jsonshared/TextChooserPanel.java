package com.calrilia.jsonshared;

/**
 * Chooses one of the given texts.
 */
@SuppressWarnings("serial")
public class TextChooserPanel extends ChooserPanel {

	public TextChooserPanel(String[] items, String label) {
		super(label, "", items);
	}

	/**
	 * A text not in the list leaves the selection unchanged.
	 */
	public void setValue(String text) {
		chooser.setSelectedItem(text);
	}

	public String getValue() {
		return (String) chooser.getSelectedItem();
	}

	public void setIndex(int index) {
		chooser.setSelectedIndex(index);
	}

	public int getIndex() {
		return chooser.getSelectedIndex();
	}
}
