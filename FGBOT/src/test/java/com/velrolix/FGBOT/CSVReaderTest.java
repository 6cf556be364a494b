/*
 * readFile is driven directly with in-memory lines, bypassing any download, to check which
 * selection rows are kept. It also checks how a kept row is rewritten into the list.
 */
package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class CSVReaderTest {

	/** Feeds the lines to CSVReader.readFile and returns the reader's list. */
	private static List<String> read(CSVReader reader, boolean steamers, String... lines) throws Exception {
		// readFile is private, so it is reached through reflection. Its second argument chooses
		// steamer handling.
		Method readFile	= CSVReader.class.getDeclaredMethod("readFile", BufferedReader.class, boolean.class);
		readFile.setAccessible(true);
		readFile.invoke(reader, new BufferedReader(new StringReader(String.join("\n", lines))), steamers);
		return reader.getList();
	}

	/** A full 38-field selections row. */
	private static String row(String track, String date, String bet) {
		// The row's last two fields are 3.4 and 0, so replaceFirst(",0$", "") leaves a row one
		// field short.
		return track + "," + date + ",15:30,Alpha Dancer," + bet
				+ ",1001,Super,3.25,,,,,1.00,,,,,,,,,,,Good to Soft,,,,,,,TRUE,,,Chase,,,3.4,0";
	}

	@Test
	void keepsFullRowsWithKnownBetTypeAndTrack() throws Exception {
		List<String> list	= read(new CSVReader(new JLabel(), ""), false,
				row("Kempton", "2026-12-17", "Win"),
				row("Kempton", "2026-12-17", "Win").replaceFirst(",0$", ""),
				row("Kempton", "2026-12-17", "Back"),
				row("Nowhere Park", "2026-12-17", "Win"));
		// Only the first row survives: the short row, the Back bet type and the unknown track are
		// each dropped. The kept row's name is upper-cased and Chase appears as JUMPS.
		assertEquals(List.of("15:30 Kempton~ALPHA DANCER~3.4~WIN~SUPER~4~1001~3.25~TRUE~JUMPS~Good to Soft~X~ALL"), list);
	}

	@Test
	void steamerFileIsReadOnlyWhenDatedToday() throws Exception {
		// Today is taken from the Betfair-adjusted clock in the local zone, so the dated rows line
		// up with the program's own day.
		LocalDate today		= Instant.ofEpochMilli(Tracker.getBetfairTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		CSVReader reader	= new CSVReader(new JLabel(), "");
		assertTrue(read(reader, true, row("Kempton", today.plusDays(1).toString(), "Win")).isEmpty());
		assertEquals(1, read(reader, true, row("Kempton", today.toString(), "Win")).size());
	}

}
