/*
 * Tests the chooser panels. It covers the on/off integer chooser's -1 for off, the price choosers'
 * ladder items, and the endpoint the jurisdiction chooser picks.
 */
package com.calrilia.jsonshared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChoosersTest {

	@Test
	void onOffChooserReadsMinusOneWhenOff() {
		OnOffIntegerChooserPanel panel = new OnOffIntegerChooserPanel("OFF", "Cap:", "", 2, 40, 1);
		assertEquals(-1, panel.getValue());
		panel.setValue(40);
		assertEquals(40, panel.getValue());
		panel.setValue(-1);
		// Setting -1 selects index 0, the OFF item.
		assertEquals(0, panel.chooser.getSelectedIndex());
		assertEquals(-1, panel.getValue());
		// 41 leaves the value at -1.
		panel.setValue(41);
		assertEquals(-1, panel.getValue());
	}

	@Test
	void priceChoosersStepAlongTheLadder() {
		PriceChooserPanel full = new PriceChooserPanel("Max Price:", "ASC");
		// The full chooser lists the whole 350-price ladder, from 1.01 to 1000.
		assertEquals(350, full.chooser.getItemCount());
		assertEquals("1.01", full.chooser.getItemAt(0));
		assertEquals("1000", full.chooser.getItemAt(349));
		full.setValue(2.0);
		// One item past 2.0 is 2.02, the next ladder price.
		full.chooser.setSelectedIndex(full.chooser.getSelectedIndex() + 1);
		assertEquals(2.02, full.getValue(), 1e-9);

		OnOffPriceChooserPanel capped = new OnOffPriceChooserPanel("MinCpld:", 5.0);
		// Its last item is the 5.0 cap, shown without decimals.
		assertEquals("5", capped.chooser.getItemAt(capped.chooser.getItemCount() - 1));
		capped.setValue(3.1);
		assertEquals(3.1, capped.getValue(), 1e-9);
	}

	@Test
	void jurisdictionSetsTheIdentityEndpoint() {
		JurisdictionChooser chooser = new JurisdictionChooser();
		chooser.setValue("Italy");
		assertEquals("https://identitysso.betfair.it/api/", chooser.getEndpoint());
	}
}
