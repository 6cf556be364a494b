package com.calrilia.jsonshared;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the chooser panels: a transparent X_AXIS row [label1][combo][label2]. A numeric chooser
 * keeps its values; with an off text, index 0 is that OFF entry and reads as -1.
 */
@SuppressWarnings("serial")
class ChooserPanel extends JPanel {

	public JComboBox<String> chooser	= new JComboBox<String>();
	JLabel label1, label2;
	private double[] values;
	private int offset;

	ChooserPanel(String text1, String text2, String[] items) {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		for (String item : items) {
			chooser.addItem(item);
		}
		Utils.setMac(chooser);
		chooser.setMaximumSize(chooser.getPreferredSize());
		label1 = new JLabel(text1);
		label2 = new JLabel(text2);
		Utils.setMac(label1);
		Utils.setMac(label2);
		add(label1);
		add(Box.createRigidArea(Utils.halfSpacer));
		add(chooser);
		add(Box.createRigidArea(Utils.halfSpacer));
		add(label2);
	}

	/**
	 * Numeric chooser; offText null means there is no OFF entry.
	 */
	ChooserPanel(String text1, String text2, String offText, double[] values) {
		this(text1, text2, items(offText, values));
		this.values = values;
		offset = (offText == null) ? 0 : 1;
	}

	private static String[] items(String offText, double[] values) {
		int offset = (offText == null) ? 0 : 1;
		String[] items = new String[values.length + offset];
		if (offText != null) items[0] = offText;
		for (int i = 0; i < values.length; i++) {
			double v = values[i];
			items[i + offset] = (v == (int) v) ? String.valueOf((int) v) : String.valueOf(v);
		}
		return items;
	}

	/**
	 * min to max inclusive in steps of step, rounded so that decimal steps do not drift.
	 */
	static double[] range(double min, double max, double step) {
		double[] values = new double[(int) Math.round((max - min) / step) + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = Utils.roundDouble(min + i * step);
		}
		return values;
	}

	/**
	 * The Betfair price ladder from 1.01 up to max, one tick at a time.
	 */
	static double[] ladder(double max) {
		List<Double> prices = new ArrayList<Double>();
		double price = 1.01, next;
		while (price <= max) {
			prices.add(price);
			next = Utils.adjustTicks(price, 1);
			if (next <= price) break;
			price = next;
		}
		return prices.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/**
	 * The selected value, or -1 on the OFF entry.
	 */
	double value() {
		int i = chooser.getSelectedIndex() - offset;
		return (i < 0) ? -1 : values[i];
	}

	/**
	 * Selects v; a value not in the list selects OFF, or leaves a chooser without OFF unchanged.
	 */
	void select(double v) {
		for (int i = 0; i < values.length; i++) {
			if (Math.abs(values[i] - v) < 1e-6) {
				chooser.setSelectedIndex(i + offset);
				return;
			}
		}
		if (offset > 0) chooser.setSelectedIndex(0);
	}

	public void lock() {
		chooser.setEnabled(false);
	}
}
