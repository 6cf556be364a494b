/*
 * Starts one program run against a site whose card offers version 2.0, then checks the Parameters
 * tab's controls: the colour chooser, the help and update links, the loss resets and the funds
 * display. The two link tests read the address each listener holds in its private url field,
 * through url().
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.Timer;
import javax.swing.UIManager;

import com.calrilia.jsonshared.AccountDetails;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings, links and buttons of the Parameters tab, the site offering version 2.0. */
class SettingsTest {

	static DefaultsPanel panel;

	@BeforeAll
	static void start() throws Exception {
		Bot.profile();
		Bot.serve(Bot.card("2.0", Bot.race("Kempton", 30, "7f Hcap", 101, 101)));
		Bot.main(false);
		panel	= Tracker.defaultsPanel;
	}

	/** The URL the listener last handed to the browser, which it keeps in its field url. */
	static Object url(Object listener) throws Exception {
		// getDeclaredField looks only at the listener's own class, so the field must be declared
		// there, not inherited.
		Field f	= listener.getClass().getDeclaredField("url");
		f.setAccessible(true);
		return f.get(listener);
	}

	@Test
	void aChosenBackgroundColourIsShown() throws Exception {
		Color chosen	= new Color(40, 90, 160);
		// The Timer fires every 100 ms on the event thread, so it can find the colour dialog once
		// it shows, set the colour and press the look-and-feel's OK button.
		Timer answer	= new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog d && d.isShowing() && !Bot.find(d, JColorChooser.class).isEmpty()) {
					Bot.find(d, JColorChooser.class).get(0).setColor(chosen);
					Bot.button(d, UIManager.getString("ColorChooser.okText")).doClick();
				}
			}
		});
		answer.start();
		Bot.click(panel, "Background Colour");
		// Stopped once the click returns, so it does not keep scanning windows during the other
		// tests.
		answer.stop();
		assertEquals(chosen, panel.getBackground());
	}

	@Test
	void theManualOpensAtTheRowsHelp() throws Exception {
		Bot.edt(() -> {
			AbstractButton row	= Bot.button(panel, "Row 1");
			// The help responds to a mouse press, which doClick does not produce; the event has
			// click count 1 at point (1, 1).
			row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			return null;
		});
		assertEquals(Tracker.getHomeURL() + "velrolix-bot/manual/parameters#params1-4", url(panel.helpListener));
	}

	@Test
	void aNewerVersionOnTheSiteOffersTheDownload() throws Exception {
		// The expected text has two spaces before "available".
		assertTrue(Bot.shown(panel).contains("New version (2.0)  available"));
		Bot.click(panel, "Download Update");
		assertEquals(Tracker.getHomeURL() + "velrolix-bot/download", url(panel.updateListener));
	}

	@Test
	void theResetButtonsClearTheRunningFigures() throws Exception {
		Bot.edt(() -> {
			DefaultsPanel.setDutchLoss(-20);
			DefaultsPanel.setDutchLoserCount(3);
			DefaultsPanel.setLayLoss(-15);
			// Every button labelled Reset Loss is clicked, since one label serves more than one
			// reset.
			Bot.find(panel, AbstractButton.class).stream().filter(b -> b.getText().equals("Reset Loss")).forEach(AbstractButton::doClick);
			return null;
		});
		assertEquals(0, DefaultsPanel.getDutchLoss());
		assertEquals(0, DefaultsPanel.getDutchLoserCount());
		assertEquals(0, DefaultsPanel.getLayLoss());
	}

	@Test
	void showFundsShowsTheBalance() throws Exception {
		String funds	= "Funds: " + AccountDetails.getCurrencyString() + "500.00";
		assertFalse(Bot.shown(panel).contains(funds));
		Bot.click(panel, "Show Funds");
		Bot.await("the balance", 10, () -> Bot.shown(panel).contains(funds));
	}
}
