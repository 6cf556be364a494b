/*
 * Checks that MyMenuBar.updateOrderTime leaves a JLabel whose text starts with "Update: " among
 * the bar's direct components.
 */
package com.calrilia.jsonshared;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class MenuBarTest {

	@Test
	void updateTimeIsShownOnTheBar() {
		MyMenuBar bar = new MyMenuBar(new String[] {"Exit"}, "Options");
		bar.updateOrderTime(System.currentTimeMillis(), 1000);
		assertTrue(Arrays.stream(bar.getComponents())
				.anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Update: ")));
	}
}
