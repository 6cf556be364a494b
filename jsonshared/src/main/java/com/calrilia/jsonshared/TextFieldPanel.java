/*
 * Lays out a label and one text field in a row with a half-spacer gap; setValue and getValue pass
 * text straight to and from the field.
 */
package com.calrilia.jsonshared;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A label and a text field; the boolean says whether the field is editable.
 */
@SuppressWarnings("serial")
public class TextFieldPanel extends JPanel {

	private JTextField textField;

	public TextFieldPanel(String label, String text, int columns, boolean editable) {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JLabel jLabel = new JLabel(label);
		textField = new JTextField(text, columns);
		textField.setEditable(editable);
		Utils.setMac(jLabel);
		Utils.setMac(textField);
		add(jLabel);
		add(Box.createRigidArea(Utils.halfSpacer));
		add(textField);
		// Fixed at the preferred size so a containing box layout keeps the field at its column
		// width.
		setMaximumSize(getPreferredSize());
	}

	public void setValue(String text) {
		textField.setText(text);
	}

	public String getValue() {
		return textField.getText();
	}
}
