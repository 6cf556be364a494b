/*
 * Fills the combo with every GreenModeEnum constant name in declaration order, so setEnum selects
 * by that name and getEnum maps the selected text back through valueOf.
 */
package com.calrilia.jsonshared;

/**
 * Chooses a green-up mode. The trade type has no effect.
 */
@SuppressWarnings("serial")
public class GreenModeChooser extends ChooserPanel {

	public GreenModeChooser(String label, Utils.TradeTypeEnum tradeType) {
		super(label, "", names());
	}

	private static String[] names() {
		Utils.GreenModeEnum[] modes = Utils.GreenModeEnum.values();
		String[] names = new String[modes.length];
		for (int i = 0; i < modes.length; i++) {
			names[i] = modes[i].name();
		}
		return names;
	}

	public void setEnum(Utils.GreenModeEnum mode) {
		chooser.setSelectedItem(mode.name());
	}

	public Utils.GreenModeEnum getEnum() {
		// An item that is not a constant name makes valueOf throw.
		return Utils.GreenModeEnum.valueOf((String) chooser.getSelectedItem());
	}
}
