/*
 * Exercises the staking-profile chooser in ordered tests on one program run, sharing panel and
 * profiles between them. Test 1 replaces both with a fresh DefaultsPanel, so later tests read what
 * was saved. Max liability and back stake come from DefaultsPanel's static getters, so each check
 * sees whichever profile was loaded last.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The staking profiles on the Parameters tab, in one program run. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProfilesTest {

	static DefaultsPanel	panel;
	static ProfilesChooser	profiles;

	@BeforeAll
	static void start() throws Exception {
		Bot.profile();
		// The second published profile's description breaks its listing line in two.
		Bot.serve(Bot.card("1.0", Bot.race("Kempton", 30, "7f Hcap", 101, 101)).replace("}}],",
				"}},{\"name\":\"Remote Two\",\"about\":\"Two\\nlines\",\"prefs\":{}}],"));
		Bot.main(false);
		panel		= Tracker.defaultsPanel;
		profiles	= Bot.find(panel, ProfilesChooser.class).get(0);
	}

	@Test
	@Order(1)
	void savedParametersAreReadBackByANewPanel() throws Exception {
		// Bot.edt takes a block that returns a value, hence the return null; the steps run in this
		// order on the event thread.
		Bot.edt(() -> {
			panel.setMaxLiability(45);
			Bot.button(profiles, "Save Current Profile").doClick();
			panel		= new DefaultsPanel(new JLabel());
			profiles	= Bot.find(panel, ProfilesChooser.class).get(0);
			return null;
		});
		assertTrue(Bot.dialogs.contains("Defaults Saved"));
		assertEquals(45, DefaultsPanel.getMaxLiability());
	}

	@Test
	@Order(2)
	void choosingAProfileLoadsItAndTypingANameRenamesIt() throws Exception {
		Bot.edt(() -> {
			profiles.chooser.setSelectedIndex(2);
			return null;
		});
		assertEquals(30, DefaultsPanel.getMaxLiability());
		Bot.edt(() -> {
			JTextField editor	= (JTextField) profiles.chooser.getEditor().getEditorComponent();
			editor.setText("My Best");
			// postActionEvent commits the typed text as if Enter were pressed, which renames the
			// selected slot 2 rather than adding an item; the name is also stored under PROFILE_2.
			editor.postActionEvent();
			profiles.chooser.setSelectedIndex(0);
			return null;
		});
		assertEquals(45, DefaultsPanel.getMaxLiability());
		assertEquals("My Best", profiles.chooser.getItemAt(2));
		assertEquals("My Best", Preferences.userNodeForPackage(Tracker.class).node("profiles").get("PROFILE_2", ""));
	}

	@Test
	@Order(3)
	void anExportedProfileLoadsBack() throws Exception {
		Bot.click(profiles, "Export Local");
		// The stored preference is changed after the export, so reading 45 after the load shows
		// the value came from the exported copy, not from prefs0.
		Preferences.userNodeForPackage(Tracker.class).node("prefs0").put("user_max_liability", "60");
		Bot.click(profiles, "Load Profile");
		assertEquals(45, DefaultsPanel.getMaxLiability());
	}

	@Test
	@Order(4)
	void aPublishedProfileIsLoadedSavedAndExported() throws Exception {
		Bot.edt(() -> {
			// The published list is the combo box other than chooser. Importing its entry 1 puts
			// Remote One into slot 0, the slot test 2 left selected.
			Bot.find(profiles, JComboBox.class).stream().filter(c -> c != profiles.chooser).findFirst().get().setSelectedIndex(1);
			Bot.button(profiles, "Import Profile").doClick();
			return null;
		});
		assertEquals(7.0, DefaultsPanel.getBackStake());
		assertEquals("Remote One", profiles.chooser.getItemAt(0));
		assertTrue(Files.readString(Path.of(profiles.getLocalDirectory(), "profile1.xml")).contains("key=\"backstake\" value=\"7.0\""));
	}
}
