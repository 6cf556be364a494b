package com.calrilia.jsonshared;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * Close buttons, one pair per instance, so each race or tab has its own button and action
 * command. No icon images ship, so they show a cross as text.
 */
public class IconUtilities {

	public JButton closeButton			= makeButton(Utils.font11);
	public JButton closeButtonLarge		= makeButton(Utils.font12b);

	private static JButton makeButton(Font font) {
		JButton b						= new JButton("X");
		b.setFont(font);
		b.setForeground(Color.darkGray);
		b.setBorder(new EmptyBorder(0, 2, 0, 2));
		b.setFocusPainted(false);
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		return b;
	}
}
