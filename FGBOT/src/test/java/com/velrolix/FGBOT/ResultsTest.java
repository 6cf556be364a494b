package com.velrolix.FGBOT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import com.calrilia.jsonshared.KeepAlive;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Settling, recording and the next day's load in one run: Kempton, the one race of Max Races 1, is
 * dutched with "Recover Previous Losing Stake" ticked, £2 at two ticks under each rated runner's
 * price (2.96, 3.9, 5.8), and its Win runner wins: 3.92 - 2 - 2 = -0.08. Ascot, later, is left for
 * the next day's load.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResultsTest {

	static final Path	FILES	= Path.of(System.getProperty("user.home"), "FGBOTfiles");

	@BeforeAll
	static void settle() throws Exception {
		Bot.serve(Bot.card("1.0", Bot.race("Kempton", 0.5, "7f Hcap", 101, 101), Bot.race("Ascot", 3, "5f Stks", 201, 201)));
		Bot.profile("bankprcent", "-1", "maxraces", "1", "dutchrecovertarget", "true", "mincombinedutchProfitrice", "2.0");
		Preferences.userNodeForPackage(Tracker.class).putBoolean("autoLoad", true);
		// The session's first keep-alive reads the server clock where it is another date already,
		// so the day the session started is not today and the next keep-alive finds a new day.
		TimeZone zone	= TimeZone.getDefault();
		String west		= "Etc/GMT+12";
		TimeZone.setDefault(TimeZone.getTimeZone(LocalDate.now(ZoneId.of(west)).equals(LocalDate.now()) ? "Etc/GMT-14" : west));
		KeepAlive.keepAlive("", "");
		TimeZone.setDefault(zone);
		if (Files.exists(FILES)) {
			Files.walk(FILES).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		Bot.main(false);
		Bot.edt(() -> {
			Tracker.defaultsPanel.scheduleButton.doClick();
			return null;
		});
		Bot.await("Kempton settled", 60, () -> Bot.panel("Kempton").isMarketSettled());
	}

	static String summary() {
		return Bot.shown(Tracker.betSummary).replaceAll("<[^>]*>", "");
	}

	@Test
	@Order(1)
	void theSummaryShowsTheSessionDayAndMonthPL() throws Exception {
		String month	= new SimpleDateFormat("MMMM").format(new Date());
		Bot.await("the P/L labels", 10, () -> summary().contains("Session P/L £-0.08") && summary().contains("Day P/L £-0.08")
				&& summary().contains(month + " P/L £-0.08"));
		assertTrue(Bot.edt(ResultsTest::summary).contains("Kempton 7f HcapAble Seaman (BACK) ALL£3.92"), "the race's result cell");
	}

	@Test
	@Order(2)
	void theResultsAnalysisAndSummaryAreRecorded() throws Exception {
		List<String> results	= Files.readAllLines(FILES.resolve("FGBOTresults.csv"));
		List<String> analysis	= Files.readAllLines(FILES.resolve("FGBOTanalysis.csv"));
		assertEquals(3, results.size());
		assertTrue(results.get(0).contains("Kempton 7f Hcap,6.00,BACK,Able Seaman,BACK,2.00,2.96,ALL,WINNER,3.92,-0.08"), results.get(0));
		assertEquals(3, analysis.size());
		assertTrue(analysis.get(0).contains(",Profile #1,") && analysis.get(0).contains("Able Seaman,BACK,2.00,2.96"), analysis.get(0));
		assertTrue(Files.readString(FILES.resolve("Summary/FGBOTsummary.txt")).startsWith("Profile #1,SessionPL: £-0.08,"));
	}

	@Test
	@Order(3)
	void aKeepAliveOnANewDayReloadsTheDaysRacesAndStartsTheDayPLAgain() throws Exception {
		new KeepAlive().setReLogInHour(1);		// re-login from 00:00, whatever the hour now
		Bot.edt(() -> {
			Tracker.keepAlive();
			String shown			= summary();
			assertTrue(shown.contains("Day P/L £0.00") && shown.contains("Session P/L £-0.08"), shown);
			List<DetailsPanel> races	= Bot.find(Tracker.racePanels.getFirst(), DetailsPanel.class);
			assertEquals(1, races.size());
			assertTrue(races.get(0).getMarketName().contains("Ascot"), "the day's races loaded again, Kempton gone");
			return null;
		});
	}
}
