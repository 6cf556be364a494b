package com.calrilia.jsonshared;

import java.awt.Color;
import java.util.Arrays;

/**
 * Chooses the Betfair jurisdiction, which sets the identity (login) endpoint.
 */
@SuppressWarnings("serial")
public class JurisdictionChooser extends ChooserPanel {

	private static final String[] NAMES		= {"UK/International", "Italy", "Spain", "Romania", "Sweden"};
	private static final String[] ENDPOINTS	= {
		"https://identitysso.betfair.com/api/",
		"https://identitysso.betfair.it/api/",
		"https://identitysso.betfair.es/api/",
		"https://identitysso.betfair.ro/api/",
		"https://identitysso.betfair.se/api/"};

	public JurisdictionChooser() {
		super("Jurisdiction:", "", NAMES);
		setMaximumSize(getPreferredSize());
	}

	public void setTextColor(Color c) {
		label1.setForeground(c);
	}

	/**
	 * An unknown name selects the first entry.
	 */
	public void setValue(String jurisdiction) {
		chooser.setSelectedIndex(Math.max(0, Arrays.asList(NAMES).indexOf(jurisdiction)));
	}

	public String getValue() {
		return (String) chooser.getSelectedItem();
	}

	/**
	 * The identity base URL, ending in "/api/".
	 */
	public String getEndpoint() {
		return ENDPOINTS[chooser.getSelectedIndex()];
	}
}
