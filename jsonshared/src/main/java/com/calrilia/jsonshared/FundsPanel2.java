package com.calrilia.jsonshared;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.simple.JSONObject;

/**
 * Shows the account's available-to-bet balance. It is fetched once when built and again on each
 * getFunds call.
 */
@SuppressWarnings("serial")
public class FundsPanel2 extends JPanel {

	private JLabel fundsLabel			= new JLabel();
	private String currency;
	private double funds				= 0;

	public FundsPanel2(String currency) {
		this.currency					= currency;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		Utils.setMac(fundsLabel);
		fundsLabel.setText("Funds: " + currency);
		add(fundsLabel);
		new Thread(this::getFunds).start();
	}

	/**
	 * Fetches the balance and shows it. When the request fails the last value is kept and
	 * returned.
	 */
	public double getFunds() {
		JSONObject account				= JSONQuery.getAccountFunds();
		if(account != null) {
			funds						= ((Number) account.get("availableToBetBalance")).doubleValue();
			fundsLabel.setText("Funds: " + currency + Utils.twoPlaces.format(funds));
		}
		return funds;
	}
}
