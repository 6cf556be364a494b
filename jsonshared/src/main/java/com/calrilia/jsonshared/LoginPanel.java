/*
 * Builds one row of labelled username and password fields and the Login button, with fixed gaps
 * between them. The fields and button are public so the owner can read the text and wire the
 * button, and setTextColor recolours only the two labels.
 */
package com.calrilia.jsonshared;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Username and password fields with a Login button, which the main class wires to the login. The
 * bot type has no effect.
 */
@SuppressWarnings("serial")
public class LoginPanel extends JPanel {

	public JTextField usernameText		= new JTextField(14);
	public JPasswordField passwordText	= new JPasswordField(14);
	public JButton loginButton			= new JButton("Login");
	private JLabel usernameLabel		= new JLabel("Username:");
	private JLabel passwordLabel		= new JLabel("Password:");

	public LoginPanel(Utils.BotTypeEnum botType) {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		Utils.setMac(usernameText);
		Utils.setMac(passwordText);
		Utils.setMac(loginButton);
		Utils.setMac(usernameLabel);
		Utils.setMac(passwordLabel);
		add(usernameLabel);
		add(Box.createRigidArea(Utils.halfSpacer));
		add(usernameText);
		add(Box.createRigidArea(Utils.spacer));
		add(passwordLabel);
		add(Box.createRigidArea(Utils.halfSpacer));
		add(passwordText);
		add(Box.createRigidArea(Utils.spacer));
		add(loginButton);
		// Caps the width at the preferred size so an enclosing box layout does not stretch the
		// fields.
		setMaximumSize(getPreferredSize());
	}

	public void setTextColor(Color c) {
		usernameLabel.setForeground(c);
		passwordLabel.setForeground(c);
	}

	/**
	 * Names the account as a Betfair one.
	 */
	public void setBetfair() {
		usernameLabel.setText("Betfair Username:");
		passwordLabel.setText("Betfair Password:");
		// Recomputed because the longer labels widen the row; otherwise the constructor's cap
		// would hold the panel at the old width.
		setMaximumSize(getPreferredSize());
	}
}
