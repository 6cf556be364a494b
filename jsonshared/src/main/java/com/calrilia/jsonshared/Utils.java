package com.calrilia.jsonshared;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Shared statics: the Betfair enums, colours, fonts, sizes and date formats, price ladder maths,
 * time, text and track helpers, and small Swing helpers. Nothing here touches the screen when
 * the class loads.
 */
public class Utils {

	public enum BetTypeEnum { BACK, LAY }
	public enum BotTypeEnum { DEFAULT, LADDER }
	public enum GreenModeEnum { EQUALISE, TICKS, PERCENT }
	public enum MarketModeEnum { WIN, PLACE }
	public enum MarketStatusEnum { INACTIVE, OPEN, SUSPENDED, CLOSED }
	public enum RunnerStatusEnum { ACTIVE, WINNER, LOSER, PLACED, REMOVED_VACANT, REMOVED, HIDDEN }
	public enum StakeModeEnum { STAKE, TARGET, LIABILITY }
	public enum PriceModeEnum { BACKPRICE, LAYPRICE }
	public enum TradeTypeEnum { FIRST, GREEN, RED }
	public enum OrderTypeEnum { LIMIT, LIMIT_ON_CLOSE, MARKET_ON_CLOSE }
	public enum PersistenceTypeEnum { LAPSE, PERSIST, MARKET_ON_CLOSE }
	public enum PriceDataEnum { SP_AVAILABLE, SP_TRADED, EX_BEST_OFFERS, EX_ALL_OFFERS, EX_TRADED }
	public enum MarketTypeEnum { WIN, PLACE, OTHER_PLACE }
	public enum BetStatusEnum { SETTLED, VOIDED, LAPSED, CANCELLED }
	public enum GroupByEnum { EVENT_TYPE, EVENT, MARKET, SIDE, BET }

	public static final SimpleDateFormat _hmsS			= new SimpleDateFormat("HH:mm:ss.SSS");
	public static final SimpleDateFormat _ymd			= new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat _dmy			= new SimpleDateFormat("dd/MM/yyyy");
	public static final SimpleDateFormat _daydmy		= new SimpleDateFormat("EEE dd/MM/yyyy");
	public static final SimpleDateFormat _graphDate		= new SimpleDateFormat("EEE d MMM yyyy");
	public static final SimpleDateFormat _dataDate		= new SimpleDateFormat("dd/MM/yyyy");
	public static final SimpleDateFormat _raceStatusDate	= new SimpleDateFormat("yyyyMMdd");
	public static final DecimalFormat twoPlaces			= new DecimalFormat("0.00");

	public static Color bgColor							= Color.white;
	public static final Color cBack						= new Color(0xa6d8ff);
	public static final Color cLay						= new Color(0xfac9d1);
	public static final Color cLightBack				= new Color(0xd6dceb);
	public static final Color cLightLay					= new Color(0xead1e3);
	public static final Color cWarning					= new Color(0xcc0000);
	public static final Color cLightWarning				= new Color(0xffb3b3);
	public static final Color cFGBOT					= new Color(0x8000c0);
	public static final Color cDutch					= new Color(0xffffcc);
	public static final Color cInPlay					= new Color(0x006600);
	public static final Color cDarkOrange				= new Color(0xff6600);
	public static final Color cLightGreen				= new Color(0xccffcc);
	public static final Color cGreenUp					= new Color(0xe0f5e0);
	public static final Color cRedUp					= new Color(0xf8e0e0);
	public static final Color cLgray					= new Color(0xdddddd);
	public static final Color vLgray					= new Color(0xf2f2f2);

	public static final Font font10						= new Font("SansSerif", Font.PLAIN, 10);
	public static final Font font11						= new Font("SansSerif", Font.PLAIN, 11);
	public static final Font font11b					= new Font("SansSerif", Font.BOLD, 11);
	public static final Font font11i					= new Font("SansSerif", Font.ITALIC, 11);
	public static final Font font12b					= new Font("SansSerif", Font.BOLD, 12);

	public static final Dimension spacer				= new Dimension(5, 0);
	public static final Dimension halfSpacer			= new Dimension(3, 0);
	public static final Dimension doubleSpacer			= new Dimension(10, 0);
	public static final Dimension leading				= new Dimension(0, 5);
	public static final Dimension halfLeading			= new Dimension(0, 2);
	public static final Dimension doubleLeading			= new Dimension(0, 10);

	/**
	 * GB and IE racecourses: trackArray[i] is the short name Betfair puts in event names
	 * ("Kemp 13th Feb"), trackNameArray[i] the venue as Betfair's venue field and the selections
	 * file spell it. RaceObject takes the first entry found in an event name, so no entry may
	 * occur inside another course's event name.
	 */
	public static final String[] trackArray = {
		"Aint", "Asct", "Ayr", "Bang", "Bath", "Bev", "Brig", "Carl", "Cart", "Catt", "Chelm",
		"Chelt", "Chep", "Ches", "Donc", "Epsm", "Extr", "Fake", "Ffos", "Font", "Good", "Hami",
		"Hayd", "Here", "Hexm", "Hunt", "Kels", "Kemp", "Leic", "Ling", "Ludl", "MRas", "Muss",
		"Newb", "Newc", "Newm", "NAbb", "Nott", "Perth", "Plump", "Pont", "Redc", "Ripon", "Salis",
		"Sand", "Sedg", "Sthl", "Strat", "Taun", "Thirsk", "Towc", "Uttox", "Warw", "Weth", "Winc",
		"Wind", "Wolv", "Worc", "Yarm", "York",
		"Ballin", "Bellew", "Clon", "Cork", "Curr", "DRoyal", "Dpat", "Dund", "Fair", "Galw",
		"Gowr", "Kilb", "Killar", "Layt", "Leop", "Limk", "List", "Naas", "Navan", "Punch", "Rosc",
		"Sligo", "Thurl", "Tipp", "Tram", "Wexf"
	};
	public static final String[] trackNameArray = {
		"Aintree", "Ascot", "Ayr", "Bangor", "Bath", "Beverley", "Brighton", "Carlisle", "Cartmel",
		"Catterick", "Chelmsford City", "Cheltenham", "Chepstow", "Chester", "Doncaster", "Epsom",
		"Exeter", "Fakenham", "Ffos Las", "Fontwell", "Goodwood", "Hamilton", "Haydock", "Hereford",
		"Hexham", "Huntingdon", "Kelso", "Kempton", "Leicester", "Lingfield", "Ludlow",
		"Market Rasen", "Musselburgh", "Newbury", "Newcastle", "Newmarket", "Newton Abbot",
		"Nottingham", "Perth", "Plumpton", "Pontefract", "Redcar", "Ripon", "Salisbury", "Sandown",
		"Sedgefield", "Southwell", "Stratford", "Taunton", "Thirsk", "Towcester", "Uttoxeter",
		"Warwick", "Wetherby", "Wincanton", "Windsor", "Wolverhampton", "Worcester", "Yarmouth",
		"York",
		"Ballinrobe", "Bellewstown", "Clonmel", "Cork", "Curragh", "Down Royal", "Downpatrick",
		"Dundalk", "Fairyhouse", "Galway", "Gowran Park", "Kilbeggan", "Killarney", "Laytown",
		"Leopardstown", "Limerick", "Listowel", "Naas", "Navan", "Punchestown", "Roscommon",
		"Sligo", "Thurles", "Tipperary", "Tramore", "Wexford"
	};

	/** Betfair price ladder, 1.01 to 1000, 350 prices. */
	private static final double[] ladder				= makeLadder();
	private static final boolean mac					= System.getProperty("os.name", "").startsWith("Mac");
	private static final FontRenderContext frc			= new FontRenderContext(null, true, true);
	private static final Pattern distance				= Pattern.compile("^(?:(\\d+)m)?(?:(\\d+)f)?(?:(\\d+)y)?");

	private static double[] makeLadder() {
		double[] prices = new double[350];
		int cents = 101;
		for (int i = 0; i < prices.length; i++) {
			prices[i] = cents / 100.0;
			cents += cents < 200 ? 1 : cents < 300 ? 2 : cents < 400 ? 5 : cents < 600 ? 10 : cents < 1000 ? 20
					: cents < 2000 ? 50 : cents < 3000 ? 100 : cents < 5000 ? 200 : cents < 10000 ? 500 : 1000;
		}
		return prices;
	}

	/** Half-up to 2 places; NaN gives 0.0. */
	public static double roundDouble(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** 5.0 gives "5", 5.5 gives "5.5". */
	public static String stripDecimals(double d) {
		return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
	}

	public static String formatDouble(double d) {
		return twoPlaces.format(d);
	}

	/** Shows the P/L with the currency, red when negative, green when positive, blank when zero. */
	public static void formatZeroPlLabel(String currency, JLabel label, double v) {
		double d = roundDouble(v);
		label.setText(d == 0 ? "" : currency + twoPlaces.format(d));
		label.setForeground(d < 0 ? cWarning : cInPlay);
	}

	/** Nearest ladder price, clamped to 1.01..1000. Prices of 0 or less are returned unchanged. */
	public static double getBFPrice(double price) {
		if (price <= 0) return price;
		return ladder[ladderIndex(price)];
	}

	private static int ladderIndex(double price) {
		int i = Arrays.binarySearch(ladder, price);
		if (i >= 0) return i;
		i = -i - 1;
		if (i == 0) return 0;
		if (i == ladder.length) return i - 1;
		return price - ladder[i - 1] < ladder[i] - price ? i - 1 : i;
	}

	/** Moves the price up (+) or down (-) the ladder; prices of 0 or less are returned unchanged. */
	public static double adjustTicks(double price, int ticks) {
		if (price <= 0) return price;
		int i = Math.max(0, Math.min(ladder.length - 1, ladderIndex(price) + ticks));
		return ladder[i];
	}

	/**
	 * Place price from a win price: (win - 1) * f + 1, with f = 1/5 for 3 places in a
	 * non-handicap and 1/4 otherwise. A win price of 1 or less gives -1 (no bet).
	 */
	public static double getPlacePrice(boolean handicap, double winPrice, int places) {
		if (winPrice <= 1) return -1;
		double f = (places == 3 && !handicap) ? 0.2 : 0.25;
		return getBFPrice((winPrice - 1) * f + 1);
	}

	/** For example 5.0 and -4 gives 4.8. */
	public static double adjustPercent(double price, double percent) {
		return roundDouble(price * (1 + percent / 100));
	}

	/** Stake of the closing bet that levels the profit: stake * ratio / price. */
	public static double getEqualStake(double ratio, double stake, double price) {
		return roundDouble(stake * ratio / price);
	}

	/**
	 * Commission as a fraction: base rate percent less the discount percent when allowed. A
	 * missing base rate (-1) is taken as 5.
	 */
	public static double calcCommission(boolean discountAllowed, double baseRate, double discountRate) {
		if (baseRate < 0) baseRate = 5;
		return baseRate / 100 * (discountAllowed ? 1 - discountRate / 100 : 1);
	}

	/** Exchange ISO-8601 UTC time, e.g. "2026-12-17T14:30:00.000Z". */
	public static Timestamp jsonToTimestamp(String s) {
		return Timestamp.from(Instant.parse(s));
	}

	/** "HH:mm" in the JVM default zone. */
	public static String adjustTimeZone(long millis) {
		return adjustTimeZone(millis, new SimpleDateFormat("HH:mm"));
	}

	public static String adjustTimeZone(long millis, SimpleDateFormat format) {
		return format.format(new Date(millis));
	}

	/** "HH:mm" in UK time, whatever the JVM zone. */
	public static String adjustToUKTimeZone(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		return format.format(new Date(millis));
	}

	/** [-][H:]MM[:SS]; hours show when non-zero or when showHours is set. */
	public static String getCountDown(long millis, boolean showSeconds, boolean showHours) {
		long s = Math.abs(millis) / 1000;
		long h = s / 3600;
		String text = (millis < 0 ? "-" : "") + (h > 0 || showHours ? h + ":" : "") + String.format("%02d", s / 60 % 60);
		return showSeconds ? text + String.format(":%02d", s % 60) : text;
	}

	/** Calendar.DAY_OF_WEEK to its English name, 1 gives "Sunday". */
	public static String getDay(int day) {
		return DateFormatSymbols.getInstance(Locale.UK).getWeekdays()[day];
	}

	/** Venue to its short Betfair name, e.g. "Kempton" gives "Kemp"; unknown venues unchanged. */
	public static String getTrack(String venue) {
		int i = Arrays.asList(trackNameArray).indexOf(venue);
		return i < 0 ? venue : trackArray[i];
	}

	/** Short or full track name to the Betfair venue, e.g. "Kemp" gives "Kempton"; unknown gives "". */
	public static String getForenameFromBfName(String track) {
		for (int i = 0; i < trackArray.length; i++) {
			if (trackArray[i].equals(track) || trackNameArray[i].equals(track)) return trackNameArray[i];
		}
		return "";
	}

	/** First word of the venue, e.g. "Moonee Valley" gives "Moonee". */
	public static String getAusShortName(String venue) {
		return venue.split(" ")[0];
	}

	/** Venue and distance token, e.g. ("Ascot", "1m2f Hcap") gives "Ascot 1m2f". */
	public static String getTrackandDistance(String venue, String marketName) {
		return venue + " " + marketName.split(" ")[0];
	}

	/** "2m4f Hcap Chs" gives 4400; 0 when the name starts with no distance. */
	public static int getDistanceInYards(String marketName) {
		Matcher m = distance.matcher(marketName);
		m.lookingAt();
		return toInt(m.group(1)) * 1760 + toInt(m.group(2)) * 220 + toInt(m.group(3));
	}

	private static int toInt(String s) {
		return s == null ? 0 : Integer.parseInt(s);
	}

	/**
	 * Key form of a horse name, the same for the selections file and Betfair: no country suffix
	 * such as " (IRE)", no apostrophes, dots or '~', single spaces, upper case.
	 */
	public static String editRunnerName(String name) {
		return name.trim().replaceAll("\\s*\\([A-Za-z]+\\)$", "").replaceAll("['.~]", "").replaceAll("\\s+", " ")
				.toUpperCase();
	}

	public static String chopString(int max, String s) {
		return s.length() > max ? s.substring(0, max) : s;
	}

	/** On macOS only, asks for the small component size; null is ignored. */
	public static void setMac(JComponent c) {
		if (mac && c != null) c.putClientProperty("JComponent.sizeVariant", "small");
	}

	public static void setBgColor(Color c) {
		bgColor = c;
	}

	/** Width of the sample in font11 plus padding, by the given height. */
	public static Dimension setButtonDim(String sample, int height) {
		return new Dimension(getStringWidth(sample) + 10, height);
	}

	/** Width in pixels of the text in font11. */
	public static int getStringWidth(String s) {
		return (int) Math.ceil(font11.getStringBounds(s, frc).getWidth());
	}

	/** Flat button: colours, font, an empty border of the given padding, fixed size d. */
	public static void customiseButton(JButton b, int vPad, int hPad, Color bg, Color fg, Dimension d, Font f) {
		customise(b, vPad, hPad, bg, fg, d, f);
		b.setFocusPainted(false);
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setOpaque(true);
	}

	public static void customiseLabel(JLabel l, int vPad, int hPad, Color bg, Color fg, Dimension d, Font f) {
		customise(l, vPad, hPad, bg, fg, d, f);
	}

	private static void customise(JComponent c, int vPad, int hPad, Color bg, Color fg, Dimension d, Font f) {
		c.setBorder(new EmptyBorder(vPad, hPad, vPad, hPad));
		c.setOpaque(true);
		c.setBackground(bg);
		c.setForeground(fg);
		c.setFont(f);
		c.setPreferredSize(new Dimension(d));
		c.setMinimumSize(new Dimension(d));
		c.setMaximumSize(new Dimension(d));
	}

	/** Silks from the exchange, or the fallback image when they cannot be read. */
	public static void makeSilksButton(JButton b, URL url, Color bg, BufferedImage fallback, Dimension d) {
		BufferedImage image = null;
		try {
			image = ImageIO.read(url);
		} catch (IOException e) {}
		if (image == null) image = fallback;
		if (image != null) b.setIcon(new ImageIcon(image));
		customiseButton(b, 0, 0, bg, bg, d, font11);
	}

	/** Icon from images/NAME.gif beside this class; no icon when the image is missing. */
	public static void makeIconLabel(String name, JLabel label) {
		URL url = Utils.class.getResource("images/" + name + ".gif");
		if (url != null) label.setIcon(new ImageIcon(url));
	}

	/** Opens an HTML table and adds its title row; the caller closes the table. */
	public static String makeTableHeader(String title, int colspan, int width, String hexBg, boolean bold) {
		return "<table cellspacing = 2 width = " + width + "><tr bgcolor = #" + hexBg + "><td colspan = " + colspan
				+ ">" + (bold ? "<b>" + title + "</b>" : title) + "</td></tr>";
	}

	/** "class com.velrolix.FGBOT.Tracker" and "files" give "FGBOTfiles". */
	public static String setBetRecordDir(String classString, String suffix) {
		String pkg = classString.substring(0, classString.lastIndexOf('.'));
		return pkg.substring(pkg.lastIndexOf('.') + 1) + suffix;
	}
}
