/*
 * Builds the scrollable settings screen for the bot and acts as the static store that the rest of
 * the program reads its settings from. The constructor lays out rows of choosers and checkboxes,
 * opens one Preferences node per profile slot, then loads the slot that the profiles chooser
 * reports as current; saving writes every control's value back to the chooser's last selected slot
 * and reloads it. Nearly all fields are static, so most public static getters read straight from
 * the widgets, while helpers such as incrementBank, incrementDutchLoss and setLayLoss update both
 * the widgets and the current slot's node as markets settle. Listeners keep dependent controls in
 * step, open help pages, and drive local and remote profile import and export.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.FlashButton;
import com.calrilia.jsonshared.FundsPanel2;
import com.calrilia.jsonshared.InfoPanel;
import com.calrilia.jsonshared.IntegerChooserPanel;
import com.calrilia.jsonshared.OnOffDoubleChooserPanel;
import com.calrilia.jsonshared.OnOffIntegerChooserPanel;
import com.calrilia.jsonshared.PriceChooserPanel;
import com.calrilia.jsonshared.StakeOnlyPanel;
import com.calrilia.jsonshared.TextChooserPanel;
import com.calrilia.jsonshared.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A JScrollPane whose viewport shows bgPanel; every section hangs off prefsBgPanel, which sits at
 * bgPanel's north edge so the sections keep their preferred height instead of stretching to the
 * viewport. Because the widgets are held in static fields, building a second instance replaces the
 * widgets that all the static accessors read from.
 */
public class DefaultsPanel extends JScrollPane {

    /**
     * Its ccButton opens the background colour chooser wired up in makePrefsPanel.
     */
    private InfoPanel infoPanel;

    /**
     * Shared by every static helper: getIndex gives the slot that loss and loser-count writes go
     * to, getLastSelected gives the slot savePrefs writes, and it also supplies the remote import
     * name, XML name and index.
     */
    private static ProfilesChooser profilesChooser;
    /**
     * One node per profile slot, sized from Globals.getMaxProfiles() in the constructor; static
     * helpers index it with profilesChooser.getIndex(), so that index has to fall inside the array
     * or the write throws.
     */
    private static Preferences[] prefs;

    private JPanel prefsPanel, bgPanel;

    private JPanel 
        raceCodePanel = new JPanel(),
        raceTypePanel = new JPanel(), 
        updatePanel, 
        bottomPanel, 
        topPanel,
        menuBgPanel,
        prefsBgPanel;

    private JLabel 
        placesLabel, 
        botLabel, 
        activateLabel, 
        modeLabel,
        steamerLabel,
        autoLoadLabel,
        countdownLabel;

    /**
     * Holds most back and lay parameters; the majority of setters and getters below simply forward
     * to it, so it must exist before getPrefs runs.
     */
    private static CustomGridPanel gridPanel;

    private static SportHeaderPanel sportHeaderPanel;

    /**
     * Its visibility follows showFundsCheck, both on user clicks and when setShowFunds loads a
     * profile.
     */
    private static FundsPanel2 fundsPanel;

    private static JCheckBox 
        showFundsCheck, 
        fspCheck ;

    private static JButton resetWinnersButton;

    private static JLabel fspLabel;

    /**
     * Created when the class loads, so the dutch loss, targets and multiples it holds exist before
     * the constructor and are shared by every static helper.
     */
    private static WinDutchPanel winDutchPanel = new WinDutchPanel();

    private static FGModePanel fgModePanel = new FGModePanel();

    private static SteamerClassPanel steamerClassPanel = new SteamerClassPanel();

    /**
     * Bounds and step passed here are 1 to 80 in steps of 1; getPrefs loads 1 when a profile has
     * no saved value.
     */
    private static IntegerChooserPanel cancelLaysPercentChooser = new IntegerChooserPanel(" Stop Laying & Cancel @", "% of Standard Time ", 1, 80, 1);

    private static StakeOnlyPanel bankField;

    /**
     * Runs from 0.5 to 100 in steps of 0.5 and starts switched off. Two listeners hang on its
     * chooser: bankListener locks the bank field when getValue is negative, and
     * bankPercentListener locks the back and dutch stakes while the first entry is selected.
     */
    private static OnOffDoubleChooserPanel bankPercentChooser = new OnOffDoubleChooserPanel("", "%", 0.50, 100, 0.5, "", false);

    /**
     * Steps of 10 from 10 up to (60 * 15) + 10 = 910, with "OFF" as its off label; getMinGapMillis
     * hands the chosen value to callers in milliseconds.
     */
    private static OnOffTimePanel minGapChooser = new OnOffTimePanel("Min time between races", "", "OFF", 10, (60 * 15) + 10, 10);

    /*
     * Layout GUI
     */
    private int rows = 15;
    /**
     * Only rowPanel indexes 1, 2, 3, 4, 6, 7, 9, 10, 11 and 12 receive content. rowPanel[12] is
     * shown first on screen because it wraps rows 1 to 3 together with the profiles chooser.
     */
    private JPanel[] rowPanel = new JPanel[rows];
    private JPanel[] paramPanel = new JPanel[rows];
    /**
     * Each row button opens the manual at an anchor equal to its action command: buttons 1 to 3
     * use params1-4, button 10 uses params10, and buttons 11 to 13 use params11-13.
     */
    private JButton[] rowButton = new JButton[rows];

    /**
     * General-purpose columns: 0 holds the bank and bank percent, 1 the max liability with up to
     * four phase text lines, 2 the cancel-lays chooser, 3 stop profit with the FSP check, and 4
     * the help button.
     */
    private static VPanel[] vPanel = new VPanel[5];

    /**
     * raceCodeCheck holds Turf Flat, A.W. and Jumps at indexes 0 to 2, and raceTypeCheck holds
     * H'caps and Non-H'caps at 0 and 1; the setTurf through isNonHandicaps accessors index these
     * arrays directly.
     */
    private static JCheckBox[] 
        raceCodeCheck, 
        raceTypeCheck;

    /**
     * The chosen position in this array is what gets saved under STOPATWINNER, so reordering or
     * inserting entries changes the meaning of every stored profile.
     */
    private static String[] stopText = {
        "DON'T STOP",
        "Stop at Winner",
        "End on High: Miss last Race",
        "End on High: Miss last 2 races",
        "End on High: Miss last 3 Races"
    };

    private static TextChooserPanel 
        stopAtChooser = new TextChooserPanel(stopText, "Stop at");

    private JButton helpButton;

    /*
     * Properties for Preferences
     */
    private static final String BG_COLOR = "bg_color";
    /**
     * These strings name each value inside a slot's node and inside exported XML. They are matched
     * exactly, so changing one, even to fix its spelling, makes every saved profile fall back to
     * the getPrefs default for that setting.
     */
    private static final String PROFILE_NAME = "profile_name";
    private static final String PHASED_MAX_LIABILITY = "phased_maxLiability";
    private static final String LINK_PHASED = "link_phased";
    private static final String MAX_LIABILITY = "user_max_liability";
    private static final String MAX_LAYPRICE = "user_max_layprice";
    private static final String TESTMODE = "testmode";
    private static final String STOPLOSS = "stoploss";
    private static final String STOPPROFIT = "stoprofit";
    private static final String STOPATWINNER = "stopatwinner";
    private static final String VIRTUAL = "virtual";
    private static final String MAXRACES = "maxraces";
    private static final String MINGAP = "mingap";
    private static final String MINRUNNERS = "minrunners";
    private static final String MAXRUNNERS = "maxrunners";

    private static final String SHOWFUNDS = "showfunds";

    private static final String STARTSECS = "startsecs";
    private static final String LAYSECS = "laysecs";
    private static final String STOPSECS = "stopsecs";
    private static final String REFRESHRATE = "refreshrate";
    private static final String ALARM = "alarm";
    private static final String INPLAYONLY = "inplayonly";
    private static final String BANK = "bank";
    private static final String BANKPERCENT = "bankprcent";

    private static final String BACKSTAKE = "backstake";
    private static final String BACKSTAKEMODE = "backstakemade";
    private static final String BACKTICKS = "backticks";
    private static final String BACKPRICEMODE = "backpricemode";
    private static final String PLACETRIGGER = "placeTrigger";
    private static final String PLACEMODE = "placeMode";
    private static final String USETARGETPRICE = "usetargetprice";
    private static final String BACKMINPRICE = "backminprice";
    private static final String BACKMAXPRICE = "backmaxprice";
    private static final String BACKMINSTARS = "backminstars";
    private static final String BACKRECOVER = "backrecover";
    private static final String BACKLOSS = "backloss";

    private static final String INSURANCE_COUNT = "insuranceCount";
    private static final String INTELLISURE = "intellisure";

    private static final String MINCOMBINEDPRICE = "mincombinedutchProfitrice";
    private static final String LIMITMINCOMBINEDPRICE = "limitMinCombinedPrice";
    private static final String MAXCOMBINEDPRICE = "maxcombinedutchProfitrice";
    private static final String NONQUALMULTIPLE = "nonQualMultiple";
    private static final String NONQUALSOLOMULTIPLE = "nonQualSoloMultiple";
    private static final String DYNAMICMIN = "dtnamicmin";
    private static final String OVERRIDE_DYNAMIC = "override_dynamic";

    private static final String FAVEXCLUDE = "favexclude";
    private static final String DUTCHEXCLUDE = "dutchexclude";
    private static final String DUTCHBOOST = "dutchboost";
    private static final String DUTCHTHIRD = "dutchthird";

    private static final String LAYSTAKE = "laystake";
    private static final String LAYSTAKEMODE = "laystakemade";
    private static final String LAYTICKS = "layticks";
    private static final String LAYPRICEMODE = "laypricemode";
    private static final String LAYLOSS = "layloss";
    private static final String LAYMAXCOUPLEDODDS = "laymaxcoupledodds";
    private static final String LAYRATEDRUNNERS = "layRatedRunners";
    private static final String GREENINC = "greeninc";

    /**
     * These three keys hold winDutchPanel values 0, 1 and 2, which isSteveEnum, isBack, isDutch
     * and isLay read back by index.
     */
    private static final String WIN = "steveback";
    private static final String DUTCH = "stevedutch";
    private static final String NOBET = "stevenobet";
    private static final String EQUALDUTCH = "steveequaldutch";
    private static final String EQUALDUTCHTARGET = "equaldutchtarget";
    private static final String DUTCHRECOVERTARGET = "dutchrecovertarget";

    private static final String DUTCHLOSS = "dutchloss";
    private static final String DUTCHTHRESHOLD = "dutchThreshold";
    private static final String DUTCHLOSERCOUNT = "dutchlosercount";
    private static final String OLDDUTCHLOSERCOUNT = "olddutchlosercount";
    private static final String DUTCHMINPRICE = "dutchminprice";
    private static final String VIRTUALRESULT = "virtualresult";
    private static final String PAUSE_PROVISIONAL_RESULTS = "pause_provisional_results";

    private static final String MAXMULTIPLE = "maxmultiple";
    private static final String DUTCHRESETMULTIPLE = "dutchresetmultiple";
    private static final String RESETMULTIPLEPERCENT = "resetmultiplepercent";
    private static final String FSP = "fsp";

    /**
     * These keys hold fgModePanel values 0, 1 and 2, in the same order that getPrefs and savePrefs
     * use.
     */
    private static final String EXTREME = "fgextreme";
    private static final String SUPER = "fgsuper";
    private static final String POWER = "fgpower";

    /**
     * These keys hold steamerClassPanel values 0, 1 and 2, in the order HOT, COLD, WARM.
     */
    private static final String HOT = "steamerModeHot";
    private static final String COLD = "steamerModeCold";
    private static final String WARM = "steamerModeSteady";

    private static final String COLDDUTCH = "coldDutch";
    private static final String MUSTINCLUDEHOT = "mustIncludeHot";
    private static final String LOWESTOFX = "lowestofx";

    private static final String STAKEPLANTRIGGER = "stakeplantrigger";
    private static final String STAKEPLANCAP = "stakeplancap";
    private static final String CANCELLAYSPERCENT = "cancellayspercent";

    private static final String SUPERVALUE = "supervalue";
    private static final String SUPERVALUESTAKE = "supervaluestake";
    private static final String SUPERVALUEMAXPRICE = "supervaluemaxPrice";
    private static final String SUPERVALUEMINPRICE = "supervalueminPrice";

    private static final String TURF = "turf";
    private static final String AW = "aw";
    private static final String JUMPS = "jumps";

    private static final String HANDICAPS = "handicaps";
    private static final String NONHANDICAPS = "nonhandicaps";

    private static final String MAXDUTCHES = "maxdutches";
    private static final String PLUSONETRIGGER = "plusonetrigger";
    private static final String PLUSONERUNNERS = "plusonerunners";

    private static final String BACKGREENMODE = "backgreenmode";
    private static final String BACKGREENTICKS = "backgreenticks";

    private static final String BACKREDMODE = "backredmode";
    private static final String BACKREDTICKS = "backredticks";

    private static final String LAYGREENMODE = "laygreenmode";
    private static final String LAYGREENTICKS = "laygreenticks";

    private static final String LAYREDMODE = "layredmode";
    private static final String LAYREDTICKS = "layredticks";

    /**
     * The -1 default turns into white once it reaches new Color(colorInt), because Color(int)
     * keeps only the low 24 bits; the value is applied only where initialisePanel, savePrefs or
     * the colour chooser use it.
     */
    private static int colorInt = -1;
    /**
     * Session counters. incrementBank raises both, and getSummaryString reports them;
     * resetWinnersListener zeroes winningMarkets but leaves markets alone.
     */
    private static int markets = 0;
    private static int winningMarkets = 0;
    /**
     * Only read back by getBackFixedTicks; nothing shown here assigns it again.
     */
    private static int backFixedTicks = -2;

    /**
     * Holds whether the amount passed to the latest incrementBank call was positive.
     */
    private static boolean lastRaceWinner = false;
    /**
     * getPrefs clears it on every profile load, and setPlusOneTriggered also recolours the
     * plus-one chooser to match.
     */
    private static boolean plusOneTriggered = false;

    /**
     * Starts at 0 and is only ever lowered by setMaxRequiredBank, so it ends up holding the most
     * negative value reported; the summary shows its absolute value.
     */
    private static double maxRequiredBank = 0;

    /**
     * The day totals are kept apart from markets and winningMarkets, and only resetDayPL clears
     * them.
     */
    private static double dayPL = 0;

    private static int dayMarkets = 0, dayWinners = 0, unsettledMarkets = 0;

    /**
     * Once setStoppedAtLoss is called it stays true; no shown code sets it back to false.
     */
    private static boolean stoppedAtLoss = false;
    private static int qrc = -1;
    /**
     * Read once in the constructor and then baked into labels and into every text built later, so
     * a later change of account currency does not show until the panel is rebuilt.
     */
    private static String currency;

    /**
     * Public so the owning frame can attach its own listener; makePrefsPanel sets its initial
     * action command to "STOPPED".
     */
    public FlashButton scheduleButton
            = new FlashButton("Activate Races & Execute Bets", Utils.cWarning, Color.black, 1000);

    public JButton resetButton = new JButton("Reset Menu");

    private JPanel buttonPanel;

    private Dimension flexiDim;

    private int rowHeight = 20;

    private static PriceChooserPanel maxLayPriceChooser = new PriceChooserPanel(" GlobalMax LayPrice:", "ASC");

    private static StakeOnlyPanel maxLiabilityPanel, stopLossPanel, stopProfitPanel;

    private static JCheckBox phasedMaxLiabilityCheck, linkPhasedCheck;

    /**
     * Offers 1 to 40 in steps of 1, with "ALL" as its off label; getPrefs loads -1 when a profile
     * has no saved value.
     */
    private static OnOffIntegerChooserPanel maxRacesChooser = new OnOffIntegerChooserPanel("ALL", "Max Races:", "", 1, 40, 1);

    private static JCheckBox virtualCheck;
    
    static {
        // Created in the static initialiser, so the constructor's Utils.setMac call already has
        // the checkbox to work on.
        virtualCheck  = new JCheckBox("Use Cross Matching ");
    }
    private String ls;

    /**
     * The order of steps matters: the prefs array is sized, the chooser and widgets are built, the
     * nodes are opened, and only then is the current slot loaded. The supplied label ends up at
     * the west side of the bottom bar.
     */
    public DefaultsPanel(JLabel label) {
        prefs = new Preferences[Globals.getMaxProfiles()];
        Utils.setMac(virtualCheck);
        botLabel = label;
        bgPanel = new JPanel(new BorderLayout());
        bgPanel.setOpaque(false);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        Utils.setMac(this);
        setBorder(new EmptyBorder(0, 0, 0, 0));
        getViewport().setBackground(Utils.bgColor);
        // This has to come before makePrefsPanel, because the funds panel and the stake panels
        // receive the currency string when they are constructed.
        currency = AccountDetails.getCurrencyString();
        ls = System.lineSeparator();

        // The chooser has to exist before makePrefsPanel adds it to rowPanel[12] and before
        // initialisePanel asks it for the current index.
        makeProfilesChooser();
        setProfilesChooser();
        makePrefsPanel();

        // Opens the child nodes "prefs0", "prefs1" and so on under Tracker's package node. They
        // must be filled in before initialisePanel, because getPrefs reads from them straight
        // away.
        for (int loop = 0; loop < prefs.length; loop++) {
            prefs[loop] = Preferences.userNodeForPackage(Tracker.class).node("prefs" + loop);
        }

        initialisePanel();
        bgPanel.add(prefsBgPanel, BorderLayout.NORTH);
    }

    /**
     * Import and export share one listener, which tells them apart by the clicked button's action
     * command; save goes to savePrefs.
     */
    private void makeProfilesChooser() {
        profilesChooser = new ProfilesChooser();

        profilesChooser.saveButton.addActionListener(saveDefaultsListener);
        profilesChooser.importButton.addActionListener(importExportListener);
        profilesChooser.exportButton.addActionListener(importExportListener);

    }

    /**
     * Lets the chooser load its own stored state and initialise itself before any index is read
     * from it.
     */
    private void setProfilesChooser() {
        profilesChooser.getPrefs();
        profilesChooser.init();
    }

    /**
     * Builds every widget and nests them: rows 1 to 3 go into activePanel, which sits in
     * rowPanel[12] with the profiles chooser. prefsPanel then stacks rowPanel[12], the grid in row
     * 4, the dutching row 6, the strip in row 10, and a bottom bar built from row 9.
     */
    private void makePrefsPanel() {

        activateLabel = new JLabel();

        resetWinnersButton = new JButton("Reset Winners");

        modeLabel = new JLabel();
        autoLoadLabel = new JLabel();
        autoLoadLabel.setForeground(Utils.cWarning);

        steamerLabel = new JLabel();
        countdownLabel = new JLabel();
        steamerLabel.setBorder(new EmptyBorder(0, 2, 0, 2));

        fspCheck = new JCheckBox("Var. StopProfit");
        fspLabel = new JLabel();

        phasedMaxLiabilityCheck = new JCheckBox("Phased");
        phasedMaxLiabilityCheck.addActionListener(phasedListener);

        linkPhasedCheck = new JCheckBox("Link Phased");

        Utils.setMac(scheduleButton);
        Utils.setMac(botLabel);
        Utils.setMac(activateLabel);
        Utils.setMac(resetWinnersButton);
        Utils.setMac(modeLabel);
        Utils.setMac(autoLoadLabel);
        Utils.setMac(steamerLabel);
        Utils.setMac(countdownLabel);
        Utils.setMac(fspCheck);
        Utils.setMac(fspLabel);
        Utils.setMac(phasedMaxLiabilityCheck);
        Utils.setMac(linkPhasedCheck);

        // Stays hidden until a caller uses showCountDown(true).
        countdownLabel.setVisible(false);

        fspCheck.setOpaque(false);
        fspCheck.addActionListener(fspListener);

        phasedMaxLiabilityCheck.setOpaque(false);
        linkPhasedCheck.setOpaque(false);

        // updatePanel must exist before rowPanel[9] adds it, and setIcons needs countdownLabel,
        // which was created above.
        makeUpdatePanel();
        setIcons();

        resetWinnersButton.addActionListener(resetWinnersListener);

        // Have an array of Gen Purpose panels which we fill
        // initially with Labels, then may change contents
        //
        for (int loop = 0; loop < vPanel.length; loop++) {
            // Columns are aligned to the top so that BoxLayout lines up their first rows within
            // each horizontal row.
            vPanel[loop] = new VPanel();
            vPanel[loop].setAlignmentY(Component.TOP_ALIGNMENT);
        }

        // Ticking the recover target forces equal dutching on, through recoverListener.
        winDutchPanel.recoverTargetCheck.addActionListener(recoverListener);

        winDutchPanel.resetDutchLossButton.addActionListener(resetDutchLossListener);

        JPanel activePanel = new JPanel();
        activePanel.setOpaque(false);
        activePanel.setLayout(new BoxLayout(activePanel, BoxLayout.Y_AXIS));
        String activeText = "<html><p align = 'right'><i>ONLY click once per loaded profile <br> to avoid duplicating bets:</i></p></html>";
        activateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        activateLabel.setForeground(Utils.cFGBOT);
        activateLabel.setText(activeText);

        // Builds placesLabel, a titled HTML label that explains how a place bet price is worked
        // out from the win price when no place price is available.
        formatPlacesLabel();

        prefsBgPanel = new JPanel(new BorderLayout());
        prefsBgPanel.setOpaque(false);

        bottomPanel = new JPanel();
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBorder(new EmptyBorder(0, 2, 0, 2));

        gridPanel = new CustomGridPanel();
        gridPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The grid's reset button clears only the accumulated lay loss, through
        // resetLayProfitLoss.
        gridPanel.resetButton.addActionListener(resetLayLossListener);

        gridPanel.insuranceChooser.chooser.addActionListener(insuranceListener);

        gridPanel.intelliSureCheck.addActionListener(intelliSureListener);

        sportHeaderPanel = new SportHeaderPanel(false);

        virtualCheck.setOpaque(false);

        showFundsCheck = new JCheckBox("Show Funds");
        Utils.setMac(showFundsCheck);
        showFundsCheck.addActionListener(showFundsListener);

        showFundsCheck.setOpaque(false);

        fundsPanel = new FundsPanel2(currency);

        bankField = new StakeOnlyPanel("Back Bank: ", AccountDetails.getCurrencyString());

        // First of the two listeners on the bank percent chooser; it locks or unlocks the bank
        // field from the sign of the chooser's value.
        bankPercentChooser.chooser.addActionListener(bankListener);

        vPanel[0].addComponent(0, bankField);
        vPanel[0].addComponent(0, bankPercentChooser);
        vPanel[0].addText(0, "Select 'OFF' to edit Stake Row 5");

        flexiDim = new Dimension(40, rowHeight);
        for (int loop = 0; loop < rowPanel.length; loop++) {
            rowPanel[loop] = new JPanel();

            rowPanel[loop].setOpaque(false);

            rowPanel[loop].setLayout(new BoxLayout(rowPanel[loop], BoxLayout.X_AXIS));

            rowPanel[loop].setAlignmentX(Component.LEFT_ALIGNMENT);

            paramPanel[loop] = new JPanel();

            paramPanel[loop].setOpaque(false);
            paramPanel[loop].setLayout(new BoxLayout(paramPanel[loop], BoxLayout.X_AXIS));
            paramPanel[loop].setAlignmentX(Component.LEFT_ALIGNMENT);

            flexiDim = new Dimension(40, rowHeight);
            // Row 10's button shows "10" rather than "Row 10" (its text is set later), so it gets
            // a 20-pixel width instead of 40.
            if (loop == 10) { // Adjust width of Line Buttons
                flexiDim = new Dimension(20, rowHeight);
            }

            String butText = "Row " + loop;

            rowButton[loop] = new JButton();
            Utils.setMac(rowButton[loop]);
            rowButton[loop].setFont(Utils.font10);

            rowButton[loop].setBorder(null);

            Utils.setMac(rowButton[loop]);
            rowButton[loop].setText(butText);
            rowButton[loop].setPreferredSize(flexiDim);
            // A maximum size equal to the preferred size stops BoxLayout from stretching the
            // button across the row.
            rowButton[loop].setMaximumSize(rowButton[loop].getPreferredSize());

            // Help opens on mousePressed, so the row buttons need no ActionListener; the same
            // listener also handles hover colours.
            rowButton[loop].addMouseListener(helpListener);
            rowButton[loop].setAlignmentY(Component.CENTER_ALIGNMENT);
        }

        // HELP BUTTONS
        helpButton = new JButton();
        Utils.setMac(helpButton);
        helpButton.setHorizontalAlignment(SwingConstants.CENTER);
        helpButton.setText(" Getting Started/Help ");
        // helpListener looks for this exact command and sends it to the troubleshooting page
        // instead of a parameters anchor.
        helpButton.setActionCommand("index.html");
        helpButton.addMouseListener(helpListener);
        Utils.setMac(helpButton);

        helpButton.setMaximumSize(helpButton.getPreferredSize());

        maxLiabilityPanel = new StakeOnlyPanel("*MaxLiability:", currency, Utils.cWarning);
        stopLossPanel = new StakeOnlyPanel("*StopLoss", currency, Utils.cWarning, 1);
        stopProfitPanel = new StakeOnlyPanel("*StopProfit", currency, Utils.cWarning, 1);

        prefsPanel = new JPanel();
        prefsPanel.setOpaque(false);
        prefsPanel.setLayout(new BoxLayout(prefsPanel, BoxLayout.Y_AXIS));

        // TOP SECTION before scroll
        sportHeaderPanel.layTimePanel.chooser.addActionListener(layStartTimeListener);

        // Second listener on the same chooser; it locks the back and dutch stakes while the first
        // entry is selected.
        bankPercentChooser.chooser.addActionListener(bankPercentListener);

        rowButton[1].setActionCommand("params1-4");
        rowButton[1].setAlignmentY(Component.TOP_ALIGNMENT);
        
        rowPanel[1].add(rowButton[1]);
        rowPanel[1].add(Box.createRigidArea(Utils.spacer));
        sportHeaderPanel.testModeCheck.setAlignmentY(Component.TOP_ALIGNMENT);
        sportHeaderPanel.testModeCheck.addActionListener(modeListener);
        rowPanel[1].add(sportHeaderPanel.testModeCheck);
        rowPanel[1].add(Box.createRigidArea(Utils.doubleSpacer));
        maxRacesChooser.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[1].add(maxRacesChooser);
        rowPanel[1].add(Box.createRigidArea(Utils.doubleSpacer));
        minGapChooser.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[1].add(minGapChooser);
        rowPanel[1].add(Box.createRigidArea(Utils.doubleSpacer));
        sportHeaderPanel.alarmCheck.setAlignmentY(Component.TOP_ALIGNMENT);
        
        rowPanel[1].add(sportHeaderPanel.alarmCheck);
        rowPanel[1].add(Box.createRigidArea(Utils.doubleSpacer));
        showFundsCheck.setAlignmentY(Component.TOP_ALIGNMENT);;
        rowPanel[1].add(showFundsCheck);
        rowPanel[1].add(Box.createRigidArea(Utils.doubleSpacer));
        fundsPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[1].add(fundsPanel);
        rowPanel[1].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[1].add(vPanel[0]);

        vPanel[1].addComponent(0, maxLiabilityPanel);

        vPanel[1].addComponent(0, phasedMaxLiabilityCheck);

        vPanel[1].addComponent(0, linkPhasedCheck);

        // Placeholder text lines that setMaxLiabilityText later overwrites with the phase
        // descriptions.
        vPanel[1].addText(0, "");
        vPanel[1].addText(1, "");
        vPanel[1].addText(2, "");

        // Draws the liability text before any profile has loaded; getPrefs redraws it through
        // setDutchLoss once the phased checkbox and the saved loss are known.
        showMaxLiability(1);

        rowButton[2].setAlignmentY(Component.TOP_ALIGNMENT);;
        rowButton[2].setActionCommand("params1-4");
        rowPanel[2].add(rowButton[2]);
        rowPanel[2].add(Box.createRigidArea(Utils.spacer));

        rowPanel[2].add(vPanel[1]);
        rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));
        
        maxLayPriceChooser.setAlignmentY(Component.TOP_ALIGNMENT);;
        maxLayPriceChooser.setColor(Utils.cLightLay);
        
        rowPanel[2].add(maxLayPriceChooser);
        rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));
        
        stopLossPanel.setAlignmentY(Component.TOP_ALIGNMENT);;
        rowPanel[2].add(stopLossPanel);
        rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));

        // Pairs the FSP check with the label that getFluidStopProfit fills with the computed stop
        // profit.
        JPanel fspPanel = new JPanel();
        
        fspPanel.setOpaque(false);
        fspPanel.setLayout(new BoxLayout(fspPanel, BoxLayout.X_AXIS));
        fspPanel.add(fspCheck);
        fspPanel.add(Box.createRigidArea(Utils.halfSpacer));
        fspPanel.add(fspLabel);
       

        vPanel[3].addComponent(0, stopProfitPanel);
        vPanel[3].addComponent(1, fspPanel);

        stopProfitPanel.setAlignmentY(Component.TOP_ALIGNMENT);;
        rowPanel[2].add(vPanel[3]);
        rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));
        stopAtChooser.setAlignmentY(Component.TOP_ALIGNMENT);
        
        rowPanel[2].add(stopAtChooser);
        resetWinnersButton.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));

        // Stacks rows 1, 2 and then 3 vertically; row 3 is appended further down, once it has been
        // built.
        activePanel.add(rowPanel[1]);
        activePanel.add(Box.createRigidArea(Utils.leading));
        activePanel.add(rowPanel[2]);
        activePanel.add(Box.createRigidArea(Utils.leading));
        rowPanel[12].add(activePanel);
        rowPanel[12].add(profilesChooser);

        // The light lay colour groups this chooser visually with the lay timing in the same row.
        cancelLaysPercentChooser.setPanelBackground(Utils.cLightLay);
        vPanel[2].addComponent(0, cancelLaysPercentChooser);
        vPanel[2].addText(0, "(Duration at which bot will submit LAYS InPlay)");

        rowButton[3].setAlignmentY(Component.TOP_ALIGNMENT);
        rowButton[3].setActionCommand("params1-4");
        rowPanel[3].add(rowButton[3]);
        sportHeaderPanel.backTimePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[3].add(Box.createRigidArea(Utils.spacer));
        sportHeaderPanel.backTimePanel.setOpaque(true);
      

        sportHeaderPanel.backTimePanel.setBackground(Utils.cBack);

        rowPanel[3].add(sportHeaderPanel.backTimePanel);
        sportHeaderPanel.layTimePanel.setAlignmentY(Component.TOP_ALIGNMENT);

        JPanel layPanel = new JPanel();

        layPanel.setLayout(new BoxLayout(layPanel, BoxLayout.X_AXIS));
        layPanel.setBackground(Utils.cLightLay);


        layPanel.add(sportHeaderPanel.layTimePanel);
        
        rowPanel[3].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[3].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[3].add(layPanel);
        rowPanel[3].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[3].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[3].add(vPanel[2]);

        activePanel.add(rowPanel[3]);

        rowPanel[4].add(gridPanel);

        rowButton[10].setActionCommand("params10");

        // Row 6 holds the win and dutch settings panel, with row button 10 for help.
        rowPanel[6].setBorder(new CompoundBorder(BorderFactory.createTitledBorder("<html><p><i> Select Rating Types and Dutching Parameters</i></p><html>"), new EmptyBorder(0, 2, 0, 2)));

        rowButton[10].setText("10");

        rowPanel[6].add(rowButton[10]);
        rowPanel[6].add(Box.createRigidArea(Utils.spacer));

        winDutchPanel.equalCheck.addActionListener(equalListener);

        rowPanel[6].add(winDutchPanel);

        // Row 7 (FG modes) and row 11 (steamer classes) are placed later side by side inside
        // rowPanel[10].
        rowPanel[7].setBorder(new CompoundBorder(BorderFactory.createTitledBorder("<html><p><i> FG User Modes </i></p><html>"), new EmptyBorder(0, 2, 0, 2)));

        rowButton[11].setActionCommand("params11-13");

        rowPanel[7].add(rowButton[11]);
        rowPanel[7].add(Box.createRigidArea(Utils.spacer));

        rowPanel[7].add(fgModePanel);

        rowPanel[11].setBorder(new CompoundBorder(BorderFactory.createTitledBorder("<html><p><i> Steamer Class </i></p><html>"), new EmptyBorder(0, 2, 0, 2)));

        rowPanel[11].add(steamerClassPanel);

        JPanel raceCodePanel = new JPanel();
        JPanel raceTypePanel = new JPanel();
        raceCodePanel.setOpaque(false);
        raceCodePanel.setLayout(new BoxLayout(raceCodePanel, BoxLayout.X_AXIS));

        String raceCodeTitle = "<html><p><i> Race Codes </i></p><html>";
        raceCodePanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(raceCodeTitle), new EmptyBorder(0, 2, 0, 2)));
        rowButton[12].setActionCommand("params11-13");
        raceCodePanel.add(rowButton[12]);

        String raceTypeTitle = "<html><p><i> Race Types </i></p><html>";

        raceTypePanel.setOpaque(false);
        raceTypePanel.setLayout(new BoxLayout(raceTypePanel, BoxLayout.X_AXIS));
        raceTypePanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(raceTypeTitle), new EmptyBorder(0, 2, 0, 2)));
        rowButton[13].setActionCommand("params11-13");
        raceTypePanel.add(rowButton[13]);

        // Array order matters here: index 0 is Turf, 1 is A.W. and 2 is Jumps, matching setTurf,
        // setAW and setJumps.
        raceCodeCheck = new JCheckBox[3];
        for (int loop = 0; loop < raceCodeCheck.length; loop++) {
            raceCodeCheck[loop] = new JCheckBox();
            raceCodeCheck[loop].setOpaque(false);

            Utils.setMac(raceCodeCheck[loop]);
            String text = "Turf Flat";
            if (loop == 1) {
                text = "A.W.";
            } else if (loop == 2) {
                text = "Jumps";
            }
            raceCodeCheck[loop].setText(text);
            raceCodePanel.add(raceCodeCheck[loop]);
        }

        // Index 0 is handicaps and 1 is non-handicaps, matching setHandicaps and setNonHandicaps.
        raceTypeCheck = new JCheckBox[2];
        for (int loop = 0; loop < raceTypeCheck.length; loop++) {
            raceTypeCheck[loop] = new JCheckBox();
            raceTypeCheck[loop].setOpaque(false);

            Utils.setMac(raceTypeCheck[loop]);
            String text = "H'caps";
            if (loop == 1) {
                text = "Non-H'caps";
            }
            raceTypeCheck[loop].setText(text);
            raceTypePanel.add(raceTypeCheck[loop]);

        }

        // Vertical order on screen: active rows with the profiles chooser, then the grid, the
        // dutching row, the row 10 strip, and finally the bottom bar.
        prefsPanel.add(rowPanel[12]);
        prefsPanel.add(Box.createRigidArea(Utils.leading));
        prefsPanel.add(rowPanel[4]);
        prefsPanel.add(Box.createRigidArea(Utils.leading));
        prefsPanel.add(rowPanel[6]);
        prefsPanel.add(Box.createRigidArea(Utils.leading));

        infoPanel = new InfoPanel(true);
        // Picking a colour changes the screen straight away, but it is only stored when the
        // profile is saved.
        infoPanel.ccButton.addActionListener(ccButtonListener);

        vPanel[4].addComponent(0, helpButton);
        vPanel[4].addText(0, "(Click row numbers for help)");

        vPanel[4].setAlignmentY(Component.TOP_ALIGNMENT);

        // Row 9 is the bottom bar: help, info panel, update notice, auto-load message, countdown
        // icon and steamer message, from left to right.
        rowPanel[9].add(vPanel[4]);
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        infoPanel.setAlignmentY(Component.TOP_ALIGNMENT);;
        rowPanel[9].add(infoPanel);
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        
        updatePanel.setAlignmentY(Component.TOP_ALIGNMENT);;
        rowPanel[9].add(updatePanel);
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));

        autoLoadLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        rowPanel[9].add(autoLoadLabel);
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        countdownLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[9].add(countdownLabel);
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[9].add(Box.createRigidArea(Utils.doubleSpacer));
        steamerLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        rowPanel[9].add(steamerLabel);

        rowPanel[9].setAlignmentX(Component.CENTER_ALIGNMENT);

        // Row 10 is a single horizontal strip of FG modes, steamer class, race codes, race types,
        // the mode label and the schedule button.
        rowPanel[10].add(rowPanel[7]);
        rowPanel[10].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[10].add(rowPanel[11]);
        rowPanel[10].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[10].add(raceCodePanel);
        rowPanel[10].add(Box.createRigidArea(Utils.doubleSpacer));
        rowPanel[10].add(raceTypePanel);
        rowPanel[10].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[10].add(modeLabel);
        rowPanel[10].add(Box.createRigidArea(Utils.doubleSpacer));

        rowPanel[10].add(Box.createRigidArea(Utils.spacer));
        rowPanel[10].add(scheduleButton);

        // Minimum and maximum are pinned to the preferred size, so the flashing button keeps its
        // width as the strip resizes.
        scheduleButton.setMaximumSize(scheduleButton.getPreferredSize());
        scheduleButton.setMinimumSize(scheduleButton.getPreferredSize());
        scheduleButton.setActionCommand("STOPPED");

        prefsPanel.add(rowPanel[10]);
        // The caller's label goes to the west side, and row 9 takes the remaining centre of the
        // bottom bar.
        bottomPanel.add(botLabel, BorderLayout.WEST);

        bottomPanel.add(rowPanel[9], BorderLayout.CENTER);
        bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        prefsPanel.add(Box.createRigidArea(Utils.leading));
        prefsPanel.add(bottomPanel);

        prefsBgPanel.add(prefsPanel, BorderLayout.NORTH);

        setViewportView(bgPanel);
    }

    /**
     * Hooks up the profile change and remote import buttons, then loads the current slot and
     * applies its background colour.
     */
    private void initialisePanel() {

        profilesChooser.changeButton.addActionListener(profilesListener);
        profilesChooser.remoteImportButton.addActionListener(remoteImportListener);
        // updatePanel is built hidden and only shown here, when Tracker reports that an update
        // exists.
        if (Tracker.isUpdated()) {
            updatePanel.setVisible(true);
        }

        int currentIndex = profilesChooser.getIndex();

        try {
            // Load Prefs from Settings
            //
            getPrefs(currentIndex);
        } catch (Exception e) {
            // A failure part-way through, such as Enum.valueOf meeting an unknown stored name,
            // leaves the settings loaded before that point in place and the rest at their current
            // values.
            System.out.println(e.getMessage());
        }
        // If loading failed before BG_COLOR was read, colorInt still holds -1 and the background
        // turns white.
        Utils.setBgColor(new Color(colorInt));

        setBackground(Utils.bgColor);
    }

    /**
     * Pushes every stored value into its widget, using the given default when a key is missing;
     * Preferences' typed getters also fall back to that default when the stored string fails to
     * parse. The enum modes use valueOf, which throws on an unknown name instead of falling back.
     */
    private void getPrefs(int index) {

        // Only records the colour; initialisePanel and savePrefs apply it, so loading a profile
        // from the chooser leaves the current background on screen.
        colorInt = prefs[index].getInt(BG_COLOR, -1);

        setPhasedMaxLiability(prefs[index].getBoolean(PHASED_MAX_LIABILITY, false));

        setLinkPhased(prefs[index].getBoolean(LINK_PHASED, false));

// Main Parameters
//
        setMaxLiability(prefs[index].getDouble(MAX_LIABILITY, 30));
        setMaxLayPrice(prefs[index].getDouble(MAX_LAYPRICE, 4));
        setStopLoss(prefs[index].getDouble(STOPLOSS, 100));
        setStopProfit(prefs[index].getDouble(STOPPROFIT, 100));
        setStopAtWinner(prefs[index].getInt(STOPATWINNER, 0));

        setVirtual(prefs[index].getBoolean(VIRTUAL, false));
        setTestMode(prefs[index].getBoolean(TESTMODE, true));
        setMaxRaces(prefs[index].getInt(MAXRACES, -1));
        setMinGap(prefs[index].getInt(MINGAP, 0));

        setBank(prefs[index].getDouble(BANK, 100));
        setBankPercent(prefs[index].getDouble(BANKPERCENT, 10));

        setMinRunners(prefs[index].getInt(MINRUNNERS, 2));
        setMaxRunners(prefs[index].getInt(MAXRUNNERS, 50));

        setShowFunds(prefs[index].getBoolean(SHOWFUNDS, false));

        setBackTime(prefs[index].getInt(STARTSECS, -1));
        setLayTime(prefs[index].getInt(LAYSECS, 15));
        setStopSecs(prefs[index].getInt(STOPSECS, 1));
        setRefreshRate(prefs[index].getInt(REFRESHRATE, 1));
        setAlarm(prefs[index].getBoolean(ALARM, false));
        setInPlayOnly(prefs[index].getBoolean(INPLAYONLY, false));

        setBackStake(prefs[index].getDouble(BACKSTAKE, 2));
        // Stake and price modes are stored by name() and read back with valueOf, so renaming an
        // enum constant makes older profiles throw here.
        setBackStakeMode(Utils.StakeModeEnum.valueOf(prefs[index].get(BACKSTAKEMODE, Utils.StakeModeEnum.STAKE.name())));
        setBackTicks(prefs[index].getInt(BACKTICKS, 1));
        setBackPriceMode(Utils.PriceModeEnum.valueOf(prefs[index].get(BACKPRICEMODE, Utils.PriceModeEnum.BACKPRICE.name())));

        setPlaceTrigger(prefs[index].getDouble(PLACETRIGGER, -1));
        setPlaceMode(prefs[index].get(PLACEMODE, "PLACE ONLY"));

        setUseTargetPrice(prefs[index].getBoolean(USETARGETPRICE, false));
        setBackMinPrice(prefs[index].getDouble(BACKMINPRICE, 1.2));
        setBackMaxPrice(prefs[index].getDouble(BACKMAXPRICE, 60));
        setBackMinStars(prefs[index].getInt(BACKMINSTARS, 1));
        setBackRecover(prefs[index].getBoolean(BACKRECOVER, false));
        // setBackLoss, setLayLoss and setDutchLoss write back to the node at
        // profilesChooser.getIndex(), which is not necessarily the index being loaded here.
        setBackLoss(prefs[index].getDouble(BACKLOSS, 0));

        setFavExclude(prefs[index].getBoolean(FAVEXCLUDE, false));
        setDutchExclude(prefs[index].getBoolean(DUTCHEXCLUDE, false));
        setDutchBoost(prefs[index].getBoolean(DUTCHBOOST, false));
        setDutchThird(prefs[index].getBoolean(DUTCHTHIRD, false));
        setDutchMinPrice(prefs[index].getDouble(DUTCHMINPRICE, 1.2));

        setMinCombinedPrice(prefs[index].getDouble(MINCOMBINEDPRICE, 3.1));
        setLinkMinCombinedPrice(prefs[index].getBoolean(LIMITMINCOMBINEDPRICE, false));
        setMaxCombinedPrice(prefs[index].getDouble(MAXCOMBINEDPRICE, 16));

        setNonQualMultiple(prefs[index].getDouble(NONQUALMULTIPLE, 1));
        setNonQualSoloMultiple(prefs[index].getDouble(NONQUALSOLOMULTIPLE, -1));

        setDynamicMin(prefs[index].getBoolean(DYNAMICMIN, false));
        setOverrideDynamic(prefs[index].getBoolean(OVERRIDE_DYNAMIC, false));

        setInsuranceCount(prefs[index].getInt(INSURANCE_COUNT, -1));
        setIntelliSure(prefs[index].getBoolean(INTELLISURE, false));

        setLayStake(prefs[index].getDouble(LAYSTAKE, 10.0));
        setLayStakeMode(Utils.StakeModeEnum.valueOf(prefs[index].get(LAYSTAKEMODE, Utils.StakeModeEnum.LIABILITY.name())));
        setLayTicks(prefs[index].getInt(LAYTICKS, 1));
        setLayPriceMode(Utils.PriceModeEnum.valueOf(prefs[index].get(LAYPRICEMODE, Utils.PriceModeEnum.LAYPRICE.name())));
        setLayLoss(prefs[index].getDouble(LAYLOSS, 0));

        setLayMaxCoupledOdds(prefs[index].getDouble(LAYMAXCOUPLEDODDS, -1));

        setLayRatedRunners(prefs[index].getBoolean(LAYRATEDRUNNERS, false));

        // Index 0 is stored under WIN, 1 under DUTCH and 2 under NOBET; isBack checks 0 or 1 and
        // isLay checks 2.
        setSteveEnum(0, prefs[index].getBoolean(WIN, true));
        setSteveEnum(1, prefs[index].getBoolean(DUTCH, true));
        setSteveEnum(2, prefs[index].getBoolean(NOBET, false));

        setFGMode(0, prefs[index].getBoolean(EXTREME, true));
        setFGMode(1, prefs[index].getBoolean(SUPER, true));
        setFGMode(2, prefs[index].getBoolean(POWER, true));

        setSteamerMode(0, prefs[index].getBoolean(HOT, true));
        setSteamerMode(1, prefs[index].getBoolean(COLD, true));
        setSteamerMode(2, prefs[index].getBoolean(WARM, true));

        setColdDutch(prefs[index].getBoolean(COLDDUTCH, false));
        setMustIncludeHot(prefs[index].getBoolean(MUSTINCLUDEHOT, false));

        // A saved value may not survive the load: lockForEqualDutch at the end resets lowestOfX to
        // -1, turns off use-target-price and turns off super value whenever equal dutch is loaded
        // as on.
        setLowestOfX(prefs[index].getInt(LOWESTOFX, -1));

        setStakePlanCap(prefs[index].getInt(STAKEPLANCAP, 10));

        setCancelLaysPercent(prefs[index].getInt(CANCELLAYSPERCENT, 1));

        setSuperValue(prefs[index].getBoolean(SUPERVALUE, false));
        setSuperValueStake(prefs[index].getDouble(SUPERVALUESTAKE, 2));
        setSuperValueMaxPrice(prefs[index].getDouble(SUPERVALUEMAXPRICE, 34));
        setSuperValueMinPrice(prefs[index].getDouble(SUPERVALUEMINPRICE, 16));

        setTurf(prefs[index].getBoolean(TURF, true));
        setAW(prefs[index].getBoolean(AW, true));
        setJumps(prefs[index].getBoolean(JUMPS, true));

        setHandicaps(prefs[index].getBoolean(HANDICAPS, true));
        setNonHandicaps(prefs[index].getBoolean(NONHANDICAPS, true));

        setMaxDutches(prefs[index].getInt(MAXDUTCHES, 4));
        setPlusOneTrigger(prefs[index].getInt(PLUSONETRIGGER, -1));
        setPlusOneRunners(prefs[index].getInt(PLUSONERUNNERS, 8));

        setBackGreenMode(Utils.GreenModeEnum.valueOf(prefs[index].get(BACKGREENMODE, Utils.GreenModeEnum.EQUALISE.name())));
        setBackGreenTicks(prefs[index].getInt(BACKGREENTICKS, -1));
        setBackRedMode(Utils.GreenModeEnum.valueOf(prefs[index].get(BACKREDMODE, Utils.GreenModeEnum.EQUALISE.name())));
        setBackRedTicks(prefs[index].getInt(BACKREDTICKS, -1));

        setLayGreenMode(Utils.GreenModeEnum.valueOf(prefs[index].get(LAYGREENMODE, Utils.GreenModeEnum.EQUALISE.name())));
        setLayGreenTicks(prefs[index].getInt(LAYGREENTICKS, -1));
        setLayRedMode(Utils.GreenModeEnum.valueOf(prefs[index].get(LAYREDMODE, Utils.GreenModeEnum.EQUALISE.name())));
        setLayRedTicks(prefs[index].getInt(LAYREDTICKS, -1));

        setEqualDutchTarget(prefs[index].getDouble(EQUALDUTCHTARGET, 0));
        setDutchRecoverTarget(prefs[index].getBoolean(DUTCHRECOVERTARGET, false));

        // The loser counts live only in the slot's node; this reads them and writes them back to
        // the node at getIndex(), without any widget involved.
        setDutchLoserCount(prefs[index].getInt(DUTCHLOSERCOUNT, 0));
        setOldDutchLoserCount(prefs[index].getInt(OLDDUTCHLOSERCOUNT, 0));
        setVirtualResult(prefs[index].getBoolean(VIRTUALRESULT, false));
        setPauseProvisional(prefs[index].getBoolean(PAUSE_PROVISIONAL_RESULTS, false));

        setEqualDutch(prefs[index].getBoolean(EQUALDUTCH, false));

        // Besides setting the value, this always enables the trigger control; only
        // layStartTimeListener disables it again, and only when the user changes the lay time.
        setStakePlanTrigger(prefs[index].getInt(STAKEPLANTRIGGER, -1));
        setMaxMultiple(prefs[index].getInt(MAXMULTIPLE, 5));

        setResetMultiple(prefs[index].getInt(DUTCHRESETMULTIPLE, -1));
        setResetMultiplePercent(prefs[index].getInt(RESETMULTIPLEPERCENT, 50));
        // Also redraws the phased liability text, which relies on the phased, dutch, equal dutch
        // and recover target settings loaded above.
        setDutchLoss(prefs[index].getDouble(DUTCHLOSS, 0));
        setDutchThreshold(prefs[index].getInt(DUTCHTHRESHOLD, -1));

        setFSP(prefs[index].getBoolean(FSP, false));
        // Runs after every dutch setting is loaded, because isEnableFSPCheck reads dutch, equal
        // dutch and the target; getFluidStopProfit then refreshes the FSP label.
        fspCheck.setEnabled(isEnableFSPCheck());
        getFluidStopProfit();

        // The active profile name comes from the stored node, not from the chooser's text field.
        String name = prefs[index].get(PROFILE_NAME, "");
        profilesChooser.setLoadedProfileLabel(
                "<html><p>" + "<font color = '#06600'><i>Active Profile: </i></font>" + name + "</html>");
        // Applied last so that equal dutching overrides whatever the grid values above were loaded
        // as.
        lockForEqualDutch(isEqualDutch());
        setPlusOneTriggered(false);
    }

    /**
     * Saves to the chooser's last selected slot, shows a confirmation, and reloads the result.
     */
    ActionListener saveDefaultsListener = new ActionListener() {
        // Save Prefs as a New Default
        //
        public void actionPerformed(ActionEvent event) {
            savePrefs();
        }
    };

    private void savePrefs() {
        String message = "Defaults Saved";

        // Uses getLastSelected rather than getIndex, so the target slot is whatever the chooser
        // last had selected.
        int index = profilesChooser.getLastSelected();
        try {
            // Every value is stored as a string; getPrefs reads it back with the typed getters,
            // which parse that string.
            prefs[index].put(BG_COLOR, String.valueOf(colorInt));
            prefs[index].put(PROFILE_NAME, String.valueOf(getProfileName()));
            prefs[index].put(PHASED_MAX_LIABILITY, String.valueOf(isPhasedMaxLiability()));
            prefs[index].put(LINK_PHASED, String.valueOf(isLinkPhased()));
            prefs[index].put(MAX_LIABILITY, String.valueOf(getMaxLiability()));
            prefs[index].put(MAX_LAYPRICE, String.valueOf(getMaxLayPrice()));
            prefs[index].put(STOPLOSS, String.valueOf(getStopLoss()));
            prefs[index].put(STOPPROFIT, String.valueOf(getStopProfit()));
            prefs[index].put(FSP, String.valueOf(isFSP()));
            prefs[index].put(STOPATWINNER, String.valueOf(getStopAtWinner()));

            prefs[index].put(VIRTUAL, String.valueOf(isVirtual()));

            prefs[index].put(MINRUNNERS, String.valueOf(getMinRunners()));
            prefs[index].put(MAXRUNNERS, String.valueOf(getMaxRunners()));

            prefs[index].put(MAXRACES, String.valueOf(getMaxRaces()));
            prefs[index].put(MINGAP, String.valueOf(getMinGap()));

            prefs[index].put(TESTMODE, String.valueOf(isTestMode()));
            prefs[index].put(SHOWFUNDS, String.valueOf(isShowFunds()));

            prefs[index].put(STARTSECS, String.valueOf(getBackTime()));
            prefs[index].put(BANK, String.valueOf(getBank()));
            prefs[index].put(BANKPERCENT, String.valueOf(getBankPercent()));

            prefs[index].put(LAYSECS, String.valueOf(getLayTime()));
            prefs[index].put(STOPSECS, String.valueOf(getStopSecs()));

            prefs[index].put(REFRESHRATE, String.valueOf(getRefreshRate()));
            prefs[index].put(ALARM, String.valueOf(isAlarm()));
            prefs[index].put(INPLAYONLY, String.valueOf(isInPlayOnly()));

            prefs[index].put(BACKSTAKE, String.valueOf(getBackStake()));
            // name() is stored so that valueOf in getPrefs can rebuild the enum.
            prefs[index].put(BACKSTAKEMODE, getBackStakeMode().name());
            prefs[index].put(BACKTICKS, String.valueOf(getBackTicks()));
            prefs[index].put(BACKPRICEMODE, getBackPriceMode().name());
            prefs[index].put(PLACETRIGGER, String.valueOf(getPlaceTrigger()));
            prefs[index].put(PLACEMODE, String.valueOf(getPlaceMode()));
            prefs[index].put(USETARGETPRICE, String.valueOf(isUseTargetPrice()));
            prefs[index].put(BACKMINPRICE, String.valueOf(getBackMinPrice()));
            prefs[index].put(BACKMAXPRICE, String.valueOf(getBackMaxPrice()));
            prefs[index].put(BACKMINSTARS, String.valueOf(getBackMinStars()));
            prefs[index].put(BACKRECOVER, String.valueOf(isBackRecover()));
            prefs[index].put(BACKLOSS, String.valueOf(getBackLoss()));
            prefs[index].put(FAVEXCLUDE, String.valueOf(isFavExclude()));
            prefs[index].put(DUTCHEXCLUDE, String.valueOf(isDutchExclude()));
            prefs[index].put(DUTCHBOOST, String.valueOf(isDutchBoost()));
            prefs[index].put(DUTCHTHIRD, String.valueOf(isDutchThird()));
            prefs[index].put(DUTCHMINPRICE, String.valueOf(getDutchMinPrice()));
            prefs[index].put(MINCOMBINEDPRICE, String.valueOf(getMinCombinedPrice()));
            prefs[index].put(LIMITMINCOMBINEDPRICE, String.valueOf(isLinkMinCombinedPrice()));
            prefs[index].put(MAXCOMBINEDPRICE, String.valueOf(getMaxCombinedPrice()));
            prefs[index].put(NONQUALMULTIPLE, String.valueOf(getNonQualMultiple()));
            prefs[index].put(NONQUALSOLOMULTIPLE, String.valueOf(getNonQualSoloMultiple()));
            prefs[index].put(DYNAMICMIN, String.valueOf(isDynamicMin()));
            prefs[index].put(OVERRIDE_DYNAMIC, String.valueOf(isOverrideDynamic()));
           
            prefs[index].put(INSURANCE_COUNT, String.valueOf(getInsuranceCount()));
            prefs[index].put(INTELLISURE, String.valueOf(isIntelliSure()));

            prefs[index].put(LAYSTAKE, String.valueOf(getLayStake()));
            prefs[index].put(LAYSTAKEMODE, getLayStakeMode().name());
            prefs[index].put(LAYTICKS, String.valueOf(getLayTicks()));
            prefs[index].put(LAYPRICEMODE, getLayPriceMode().name());
            prefs[index].put(LAYLOSS, String.valueOf(getLayLoss()));
            prefs[index].put(LAYMAXCOUPLEDODDS, String.valueOf(getLayMaxCoupledOdds()));
            prefs[index].put(LAYRATEDRUNNERS, String.valueOf(isLayRatedRunners()));

            prefs[index].put(WIN, String.valueOf(isSteveEnum(0)));
            prefs[index].put(DUTCH, String.valueOf(isSteveEnum(1)));
            prefs[index].put(NOBET, String.valueOf(isSteveEnum(2)));
            prefs[index].put(EQUALDUTCH, String.valueOf(isEqualDutch()));
// checkboxes
//
            prefs[index].put(EXTREME, String.valueOf(isFGMode(0)));
            prefs[index].put(SUPER, String.valueOf(isFGMode(1)));
            prefs[index].put(POWER, String.valueOf(isFGMode(2)));

            prefs[index].put(HOT, String.valueOf(isSteamerMode(0)));
            prefs[index].put(COLD, String.valueOf(isSteamerMode(1)));
            prefs[index].put(WARM, String.valueOf(isSteamerMode(2)));
            prefs[index].put(COLDDUTCH, String.valueOf(isColdDutch()));
            prefs[index].put(MUSTINCLUDEHOT, String.valueOf(isMustIncludeHot()));
            prefs[index].put(LOWESTOFX, String.valueOf(getLowestOfX()));
            prefs[index].put(STAKEPLANTRIGGER, String.valueOf(getStakePlanTrigger()));
            prefs[index].put(MAXMULTIPLE, String.valueOf(getMaxMultiple()));
            prefs[index].put(STAKEPLANCAP, String.valueOf(getStakePlanCap()));
            prefs[index].put(CANCELLAYSPERCENT, String.valueOf(getCancelLaysPercent()));
            prefs[index].put(SUPERVALUE, String.valueOf(isSuperValue()));
            prefs[index].put(SUPERVALUESTAKE, String.valueOf(getSuperValueStake()));
            prefs[index].put(SUPERVALUEMAXPRICE, String.valueOf(getSuperValueMaxPrice()));
            prefs[index].put(SUPERVALUEMINPRICE, String.valueOf(getSuperValueMinPrice()));
            prefs[index].put(TURF, String.valueOf(isTurf()));
            prefs[index].put(AW, String.valueOf(isAW()));
            prefs[index].put(JUMPS, String.valueOf(isJumps()));
            prefs[index].put(HANDICAPS, String.valueOf(isHandicaps()));
            prefs[index].put(NONHANDICAPS, String.valueOf(isNonHandicaps()));
            prefs[index].put(MAXDUTCHES, String.valueOf(getMaxDutches()));
            prefs[index].put(PLUSONETRIGGER, String.valueOf(getPlusOneTrigger()));
            prefs[index].put(PLUSONERUNNERS, String.valueOf(getPlusOneRunners()));
            prefs[index].put(EQUALDUTCH, String.valueOf(isEqualDutch()));
            prefs[index].put(EQUALDUTCHTARGET, String.valueOf(getEqualDutchTarget()));

            prefs[index].put(BACKGREENMODE, getBackGreenMode().name());
            prefs[index].put(BACKGREENTICKS, String.valueOf(getBackGreenTicks()));
            prefs[index].put(BACKREDMODE, getBackRedMode().name());
            prefs[index].put(BACKREDTICKS, String.valueOf(getBackRedTicks()));

            prefs[index].put(LAYGREENMODE, getLayGreenMode().name());
            prefs[index].put(LAYGREENTICKS, String.valueOf(getLayGreenTicks()));
            prefs[index].put(LAYREDMODE, getLayRedMode().name());
            prefs[index].put(LAYREDTICKS, String.valueOf(getLayRedTicks()));

            prefs[index].put(DUTCHLOSS, String.valueOf(getDutchLoss()));
            prefs[index].put(DUTCHTHRESHOLD, String.valueOf(getDutchThreshold()));
            prefs[index].put(DUTCHLOSERCOUNT, String.valueOf(getDutchLoserCount()));
            prefs[index].put(OLDDUTCHLOSERCOUNT, String.valueOf(getOldDutchLoserCount()));
            prefs[index].put(DUTCHRECOVERTARGET, String.valueOf(isDutchRecoverTarget()));
            prefs[index].put(VIRTUALRESULT, String.valueOf(isVirtualResult()));
            prefs[index].put(PAUSE_PROVISIONAL_RESULTS, String.valueOf(isPauseProvisional()));
            prefs[index].put(EQUALDUTCH, String.valueOf(isEqualDutch()));
            prefs[index].put(DUTCHRESETMULTIPLE, String.valueOf(getResetMultiple()));
            prefs[index].put(RESETMULTIPLEPERCENT, String.valueOf(getResetMultiplePercent()));

            // flush forces the puts to the backing store now instead of whenever Preferences
            // chooses to write them.
            prefs[index].flush();

            // Reloading runs the same cross-setting rules as a profile load, such as
            // lockForEqualDutch and the FSP enable state.
            getPrefs(index); // Reset everything
            Utils.bgColor = new Color(colorInt);

            // Falls back to "UnKnown" when no name was stored, so the chooser always receives some
            // label.
            String currentFriendlyName = prefs[index].get(PROFILE_NAME, "UnKnown");

            profilesChooser.saveProfileName(index, currentFriendlyName);
        } catch (Exception e) {
            // On failure only the dialog text changes; any puts made before the exception stay in
            // the node.
            String problem = "There was a problem saving your Defaults\n" + e.getMessage();

            message = problem + "Using System defaults";

        }
        JOptionPane.showMessageDialog(null, message);

    }

    /**
     * A negative lay time disables the stake plan in the grid, and any other value enables it.
     */
    public ActionListener layStartTimeListener = new ActionListener() {

        public void actionPerformed(ActionEvent event) {
            boolean enable = true;
            if (sportHeaderPanel.getLayTime() < 0) {
                enable = false;
            }
            gridPanel.setStakePlanEnabled(enable);
        }
    };

    ActionListener ccButtonListener = new ActionListener() {
        // Just set the background color to show
        //
        public void actionPerformed(ActionEvent e) {

            // The current colorInt is offered as the starting colour; cancelling returns null and
            // leaves everything unchanged.
            Color c = JColorChooser.showDialog(infoPanel.ccButton, "Choose Background Color", new Color(colorInt));

            if (c != null) {
                colorInt = c.getRGB();
                Utils.setBgColor(c);
                setBackground(Utils.bgColor);
            }
        }
    };

    /**
     * Visibility of the funds panel follows the checkbox directly.
     */
    ActionListener showFundsListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            fundsPanel.setVisible(showFundsCheck.isSelected());
        }
    };

    public static String getProfileName() {
        return profilesChooser.getProfileName();
    }

    /**
     * From here on, setters are instance methods while most getters are static and forward to the
     * same widget, so the widget holds the only copy of each setting and there is nothing separate
     * to keep in sync.
     */
    public void setMaxLiability(double max) {
        maxLiabilityPanel.setValue(max);
    }

    public static double getMaxLiability() {
        return maxLiabilityPanel.getValue();
    }

    public void setMaxLayPrice(double price) {
        maxLayPriceChooser.setValue(price);
    }

    public static double getMaxLayPrice() {
        return maxLayPriceChooser.getValue();
    }

    public void setStopProfit(double profit) {
        stopProfitPanel.setValue(profit);
    }

    public static double getStopProfit() {
        return stopProfitPanel.getValue();
    }

    public void setFSP(boolean b) {
        fspCheck.setSelected(b);
    }

    public static boolean isFSP() {
        return fspCheck.isSelected();

    }

    public void setStopLoss(double loss) {
        stopLossPanel.setValue(loss);
    }

    public static double getStopLoss() {
        return stopLossPanel.getValue();
    }

    public void setPhasedMaxLiability(boolean b) {
        phasedMaxLiabilityCheck.setSelected(b);
    }

    public static boolean isLinkPhased() {
        return linkPhasedCheck.isSelected();
    }

    public void setLinkPhased(boolean b) {
        linkPhasedCheck.setSelected(b);
    }

    public static boolean isPhasedMaxLiability() {
        return phasedMaxLiabilityCheck.isSelected();
    }

    public void setStopAtWinner(int index) {
        stopAtChooser.setIndex(index);
    }

    public static int getStopAtWinner() {
        return stopAtChooser.getIndex();
    }

    /**
     * Also rewrites the mode label text and colour to match the new mode.
     */
    public void setTestMode(boolean b) {
        sportHeaderPanel.setTestMode(b);
        setTestModeLabel(b);
    }

    public static boolean isTestMode() {
        return sportHeaderPanel.isTestMode();
    }

    public void setMaxRaces(int max) {
        maxRacesChooser.setValue(max);
    }

    public static int getMaxRaces() {
        return maxRacesChooser.getValue();
    }

    public void setMinGap(int gap) {
        minGapChooser.setValue(gap);
    }

    public static int getMinGap() {
        return minGapChooser.getValue();
    }

    /**
     * Sets the checkbox without firing its listener, so the panel's visibility is updated here as
     * well.
     */
    public void setShowFunds(boolean b) {
        showFundsCheck.setSelected(b);
        fundsPanel.setVisible(b);
    }

    public static boolean isShowFunds() {
        return showFundsCheck.isSelected();
    }

    public void setBackTime(int secs) {
        sportHeaderPanel.setBackTime(secs);
    }

    public static int getBackTime() {
        return sportHeaderPanel.getBackTime();
    }

    public void setLayTime(int secs) {
        sportHeaderPanel.setLayTime(secs);
    }

    public static int getLayTime() {
        return sportHeaderPanel.getLayTime();
    }

    public void setStopSecs(int secs) {
        sportHeaderPanel.setStopSecs(1);
    }

    public static int getStopSecs() {
        return 1;
    }

    public void setRefreshRate(int rate) {
        sportHeaderPanel.setRefreshRate(rate);
    }

    public static int getRefreshRate() {
        return sportHeaderPanel.getRefreshRate();
    }

    public void setAlarm(boolean alarmed) {
        sportHeaderPanel.setAlarm(alarmed);
    }

    public static boolean isAlarm() {
        return sportHeaderPanel.isAlarm();
    }

    public void setInPlayOnly(boolean b) {
        sportHeaderPanel.setInPlayOnly(b);
    }

    public static boolean isInPlayOnly() {
        return sportHeaderPanel.isInPlayOnly();
    }

    public void setVirtual(boolean virtual) {
        virtualCheck.setSelected(false);
    }

    public static boolean isVirtual() {
        return false;
    }

    /**
     * Static so that incrementBank can write the new bank without an instance.
     */
    public static void setBank(double bank) {
        bankField.setValue(bank);
    }

    public static double getBank() {
        return bankField.getValue();
    }

    public void setBankPercent(double value) {
        bankPercentChooser.setValue(value);
    }

    public static double getBankPercent() {
        return bankPercentChooser.getValue();
    }

    public void setMinRunners(int count) {
        gridPanel.setMinRunners(count);
    }

    public static int getMinRunners() {
        return gridPanel.getMinRunners();
    }

    public void setMaxRunners(int count) {
        gridPanel.setMaxRunners(count);
    }

    public static int getMaxRunners() {
        return gridPanel.getMaxRunners();
    }

    public void setBackMinStars(int stars) {
        gridPanel.setBackMinStars(stars);
    }

    public static int getBackMinStars() {
        return gridPanel.getBackMinStars();
    }

    public void setBackRecover(boolean recover) {
        gridPanel.setBackRecover(recover);
    }

    public static boolean isBackRecover() {
        return gridPanel.isBackRecover();
    }

    public void setInsuranceCount(int value) {
        gridPanel.setInsuranceCount(value);
    }

    public static int getInsuranceCount() {
        return gridPanel.getInsuranceCount();
    }

    public void setIntelliSure(boolean flag) {
        gridPanel.setIntelliSure(flag);
    }

    public static boolean isIntelliSure() {
        return gridPanel.isIntelliSure();
    }

    public void setFavExclude(boolean flag) {
        gridPanel.setFavExclude(flag);
    }

    public static boolean isFavExclude() {
        return gridPanel.isFavExclude();
    }

    public void setDutchExclude(boolean flag) {
        gridPanel.setDutchExclude(flag);
    }

    public static boolean isDutchExclude() {
        return gridPanel.isDutchExclude();
    }

    public void setBackStake(double stake) {
        gridPanel.setBackStake(stake);
    }

    public static double getBackStake() {
        return gridPanel.getBackStake();
    }

    public void setBackStakeMode(Utils.StakeModeEnum stakeModeEnum) {
        gridPanel.setBackStakeMode(stakeModeEnum);
    }

    public static Utils.StakeModeEnum getBackStakeMode() {
        return gridPanel.getBackStakeMode();
    }

    public void setBackTicks(int ticks) {
        gridPanel.setBackTicks(ticks);
    }

    public static int getBackTicks() {
        return gridPanel.getBackTicks();
    }

    public void setBackPriceMode(Utils.PriceModeEnum priceModeEnum) {
        gridPanel.setBackPriceMode(priceModeEnum);
    }

    public static Utils.PriceModeEnum getBackPriceMode() {
        return gridPanel.getBackPriceMode();
    }

    public void setPlaceTrigger(double value) {
        gridPanel.setPlaceTrigger(value);
    }

    public static double getPlaceTrigger() {
        return gridPanel.getPlaceTrigger();
    }

    public void setLayStake(double stake) {
        gridPanel.setLayStake(stake);
    }

    public static double getLayStake() {
        return gridPanel.getLayStake();
    }

    public void setLayStakeMode(Utils.StakeModeEnum stakeModeEnum) {
        gridPanel.setLayStakeMode(stakeModeEnum);
    }

    public static Utils.StakeModeEnum getLayStakeMode() {
        return gridPanel.getLayStakeMode();
    }

    public void setLayTicks(int ticks) {
        gridPanel.setLayTicks(ticks);
    }

    public static int getLayTicks() {
        return gridPanel.getLayTicks();
    }

    public void setLayPriceMode(Utils.PriceModeEnum priceModeEnum) {
        gridPanel.setLayPriceMode(priceModeEnum);
    }

    public static Utils.PriceModeEnum getLayPriceMode() {
        return gridPanel.getLayPriceMode();
    }

    public void setLayMaxCoupledOdds(double odds) {
        gridPanel.setLayMaxCoupledOdds(odds);
    }

    public static double getLayMaxCoupledOdds() {
        return gridPanel.getLayMaxCoupledOdds();
    }

    public void setLayRatedRunners(boolean b) {
        gridPanel.setLayRatedRunners(b);
    }

    public static boolean isLayRatedRunners() {
        return gridPanel.isLayRatedRunners();
    }

    public void setBackMinPrice(double price) {
        gridPanel.setBackMinPrice(price);
    }

    public static double getBackMinPrice() {
        return gridPanel.getBackMinPrice();
    }

    public void setDutchMinPrice(double price) {
        gridPanel.setDutchMinPrice(price);
    }

    public static double getDutchMinPrice() {
        return gridPanel.getDutchMinPrice();
    }

    public void setBackMaxPrice(double price) {
        gridPanel.setBackMaxPrice(price);
    }

    public static double getBackMaxPrice() {
        return gridPanel.getBackMaxPrice();
    }

    public void setSteveEnum(int index, boolean flag) {
        winDutchPanel.setValue(index, flag);
    }

    public static boolean isSteveEnum(int index) {
        return winDutchPanel.getValue(index);
    }

    /**
     * True when winDutchPanel entry 1 is selected.
     */
    public static boolean isDutch() {
        return (isSteveEnum(1));
    }

    public static boolean isLay() {
        return (isSteveEnum(2));
    }

    /**
     * Backing counts as selected when either entry 0 or entry 1 is ticked, so a dutch profile also
     * reports isBack true.
     */
    public static boolean isBack() {

        boolean b = false;

        if (isSteveEnum(0) || isSteveEnum(1)) {
            b = true;
        }

        return b;
    }

    public void setFGMode(int index, boolean flag) {
        fgModePanel.setValue(index, flag);
    }

    public static boolean isFGMode(int index) {
        return fgModePanel.getValue(index);
    }

    public void setSteamerMode(int index, boolean flag) {
        steamerClassPanel.setValue(index, flag);
    }

    public static boolean isSteamerMode(int index) {
        return steamerClassPanel.getValue(index);
    }

    public void setColdDutch(boolean flag) {
        steamerClassPanel.setColdDutch(flag);
    }

    public static boolean isColdDutch() {
        return steamerClassPanel.isColdDutch();
    }

    public void setMustIncludeHot(boolean flag) {
        steamerClassPanel.setMustIncludeHot(flag);
    }

    public static boolean isMustIncludeHot() {
        return steamerClassPanel.isMustIncludeHot();
    }

    public static LinkedList<String> getSteamerModes() {
        return steamerClassPanel.getSteamerModes();
    }

    /**
     * The size test is below 2 and the list must contain "HOT", so this is true only when "HOT" is
     * the sole steamer mode.
     */
    public static boolean isHotOnly() {
        boolean b = false;
        if (getSteamerModes().size() < 2 && getSteamerModes().contains("HOT")) {
            b = true;
        }

        return b;
    }

    public void setLowestOfX(int count) {
        gridPanel.setLowestOfX(count);
    }

    public static int getLowestOfX() {
        return gridPanel.getLowestOfX();
    }

    /**
     * Enables the trigger control every time it is called, whatever the lay time is.
     */
    public void setStakePlanTrigger(int odds) {
        gridPanel.setStakePlanTrigger(odds);
        gridPanel.enableStakePlanTrigger(true);
    }

    public static int getStakePlanTrigger() {
        return gridPanel.getStakePlanTrigger();
    }

    public void setStakePlanCap(int value) {
        gridPanel.setStakePlanCap(value);
    }

    public static int getStakePlanCap() {
        return gridPanel.getStakePlanCap();
    }

    public void setCancelLaysPercent(int value) {
        cancelLaysPercentChooser.setValue(value);
    }

    public static int getCancelLaysPercent() {
        return cancelLaysPercentChooser.getValue();
    }

    public void setUseTargetPrice(boolean b) {
        gridPanel.setUseTargetPrice(b);
    }

    public static boolean isUseTargetPrice() {
        return gridPanel.isUseTargetPrice();
    }

    public void setEqualDutch(boolean b) {
        winDutchPanel.setEqualDutch(b);
    }

    public static boolean isEqualDutch() {
        return winDutchPanel.isEqualDutch();
    }

    public void setEqualDutchTarget(double value) {
        winDutchPanel.setTargetStake(value);
    }

    public static double getEqualDutchTarget() {
        return winDutchPanel.getTargetStake();
    }

    public void setResetMultiple(int value) {
        winDutchPanel.setResetMultiple(value);
    }

    public static int getResetMultiple() {
        return winDutchPanel.getResetMultiple();
    }

    public void setResetMultiplePercent(int value) {
        winDutchPanel.setResetMultiplePercent(value);
    }

    public static int getResetMultiplePercent() {
        return winDutchPanel.getResetMultiplePercent();
    }

    public void setMinCombinedPrice(double price) {
        winDutchPanel.setMinCombinedPrice(price);
    }

    public static double getMinCombinedPrice() {
        return winDutchPanel.getMinCombinedPrice();
    }

    public void setLinkMinCombinedPrice(boolean b) {
        winDutchPanel.setLinkMinCombinedPrice(b);
       
    }

    public static boolean isLinkMinCombinedPrice() {
        return winDutchPanel.isLinkMinCombinedPrice();
    }
    
    public void setMaxCombinedPrice(double price) {
        winDutchPanel.setMaxCombinedPrice(price);
    }

    public static double getMaxCombinedPrice() {
        return winDutchPanel.getMaxCombinedPrice();
    }

    public void setNonQualMultiple(double value) {
        winDutchPanel.setNonQualMultiple(value);
    }

    public static double getNonQualMultiple() {
        return winDutchPanel.getNonQualMultiple();
    }

    public void setNonQualSoloMultiple(double value) {
        winDutchPanel.setNonQualSoloMultiple(value);
    }

    public static double getNonQualSoloMultiple() {
        return winDutchPanel.getNonQualSoloMultiple();
    }

    public void setDynamicMin(boolean b) {
        winDutchPanel.setDynamicMin(b);
    }

    public static boolean isDynamicMin() {
        return winDutchPanel.isDynamicMin();

    }

    
    public void setOverrideDynamic (boolean b) {
        winDutchPanel.setOverrideDynamic(b);
    }
    
    public static boolean isOverrideDynamic() {
        return winDutchPanel.isOverrideDynamic();
    }
 
    public void setDutchBoost(boolean b) {
        winDutchPanel.setDutchBoost(b);
    }

    public static boolean isDutchBoost() {
        return winDutchPanel.isDutchBoost();
    }

    public void setDutchThird(boolean b) {
        winDutchPanel.setDutchThird(b);
    }

    public static boolean isDutchThird() {
        return winDutchPanel.isDutchThird();
    }

    public void setDutchThreshold(int divisor) {
        winDutchPanel.setDutchThreshold(divisor);
    }

    public static int getDutchThreshold() {
        return winDutchPanel.getDutchThreshold();
    }

    public void setSuperValue(boolean b) {
        gridPanel.setSuperValue(b);
    }

    public static boolean isSuperValue() {
        return gridPanel.isSuperValue();
    }

    public void setSuperValueStake(double amount) {
        gridPanel.setSuperValueStake(amount);
    }

    public static double getSuperValueStake() {
        return gridPanel.getSuperValueStake();
    }

    public void setSuperValueMaxPrice(double price) {
        gridPanel.setSuperValueMaxPrice(price);
    }

    public static double getSuperValueMaxPrice() {
        return gridPanel.getSuperValueMaxPrice();
    }

    public void setSuperValueMinPrice(double price) {
        gridPanel.setSuperValueMinPrice(price);
    }

    public static double getSuperValueMinPrice() {
        return gridPanel.getSuperValueMinPrice();
    }

    public void setTurf(boolean b) {
        raceCodeCheck[0].setSelected(b);
    }

    public static boolean isTurf() {
        return raceCodeCheck[0].isSelected();
    }

    public void setAW(boolean b) {
        raceCodeCheck[1].setSelected(b);
    }

    public static boolean isAW() {
        return raceCodeCheck[1].isSelected();
    }

    public void setJumps(boolean b) {
        raceCodeCheck[2].setSelected(b);
    }

    public static boolean isJumps() {
        return raceCodeCheck[2].isSelected();
    }

    public void setHandicaps(boolean b) {
        raceTypeCheck[0].setSelected(b);
    }

    public static boolean isHandicaps() {
        return raceTypeCheck[0].isSelected();
    }

    public void setNonHandicaps(boolean b) {
        raceTypeCheck[1].setSelected(b);
    }

    public static boolean isNonHandicaps() {
        return raceTypeCheck[1].isSelected();
    }

    public void setMaxDutches(int value) {
        winDutchPanel.setMaxDutches(value);
    }

    public static int getMaxDutches() {
        return winDutchPanel.getMaxDutches();
    }

    public void setPlusOneTrigger(int ticks) {
        winDutchPanel.setPlusOneTrigger(ticks);
    }

    public static int getPlusOneTrigger() {
        return winDutchPanel.getPlusOneTrigger();
    }

    public void setPlusOneRunners(int count) {
        winDutchPanel.setPlusOneRunners(count);
    }

    public static int getPlusOneRunners() {
        return winDutchPanel.getPlusOneRunners();
    }

    /**
     * FSP can only be chosen when dutching with equal dutch and a target above 0; the same three
     * tests gate getFluidStopProfit and getFSPReduction.
     */
    private boolean isEnableFSPCheck() {
        boolean b = false;
        if (isDutch() && isEqualDutch() && getEqualDutchTarget() > 0) {
            b = true;
        }
        return b;
    }

    public void setDutchRecoverTarget(boolean b) {
        winDutchPanel.setRecoverTarget(b);
    }

    public static boolean isDutchRecoverTarget() {
        return winDutchPanel.isRecoverTarget();
    }

    public void setVirtualResult(boolean b) {
        winDutchPanel.setVirtualResult(b);
    }

    public static boolean isVirtualResult() {
        return winDutchPanel.isVirtualResult();
    }

    public void setPauseProvisional(boolean b) {
        winDutchPanel.setPauseProvisional(b);
    }

    public static boolean isPauseProvisional() {
        return winDutchPanel.isPauseProvisional();
    }

    public void setPlaceMode(String value) {
        gridPanel.setPlaceMode(value);
    }

    public static String getPlaceMode() {
        return gridPanel.getPlaceMode();
    }

    /**
     * Exact comparison with the same "PLACE ONLY" text that getPrefs uses as its default place
     * mode.
     */
    public static boolean isPlaceOnly() {
        boolean placeMode = false;
        if (getPlaceMode().equals("PLACE ONLY")) {
            placeMode = true;
        }
        return placeMode;
    }

    /**
     * Needs both dutching and the dutch panel's own test to pass.
     */
    public static boolean showResetButton() {
        boolean show = false;
        if (isDutch() && winDutchPanel.showResetButton()) {
            show = true;
        }
        return show;
    }

    /**
     * Shown only for backing without dutching, and only while back recovery is on.
     */
    public static boolean showBackResetButton() {
        boolean show = false;
        if (!isDutch() && isBack() && isBackRecover()) {
            show = true;
        }
        return show;
    }
    
    /**
     * Any stake plan trigger above 0 shows the lay loss reset; the -1 default hides it.
     */
    public static boolean showResetLayLossButton() {
        boolean show = false;
        if ( getStakePlanTrigger() > 0)  {
            show = true;
        }
        return show;
    }

    public void setBackGreenMode(Utils.GreenModeEnum greenMode) {
        gridPanel.setBackGreenMode(greenMode);
    }

    public static Utils.GreenModeEnum getBackGreenMode() {
        return gridPanel.getBackGreenMode();
    }

    public void setBackRedMode(Utils.GreenModeEnum greenMode) {
        gridPanel.setBackRedMode(greenMode);
    }

    public static Utils.GreenModeEnum getBackRedMode() {
        return gridPanel.getBackRedMode();
    }

    public void setBackGreenTicks(int ticks) {
        gridPanel.setBackGreenTicks(ticks);
    }

    public static int getBackGreenTicks() {
        return gridPanel.getBackGreenTicks();
    }

    public void setBackRedTicks(int ticks) {
        gridPanel.setBackRedTicks(ticks);
    }

    public static int getBackRedTicks() {
        return gridPanel.getBackRedTicks();
    }

    public void setLayGreenMode(Utils.GreenModeEnum greenMode) {
        gridPanel.setLayGreenMode(greenMode);
    }

    public static Utils.GreenModeEnum getLayGreenMode() {
        return gridPanel.getLayGreenMode();
    }

    public void setLayRedMode(Utils.GreenModeEnum greenMode) {
        gridPanel.setLayRedMode(greenMode);
    }

    public static Utils.GreenModeEnum getLayRedMode() {
        return gridPanel.getLayRedMode();
    }

    public void setLayGreenTicks(int ticks) {
        gridPanel.setLayGreenTicks(ticks);
    }

    public static int getLayGreenTicks() {
        return gridPanel.getLayGreenTicks();
    }

    public void setLayRedTicks(int ticks) {
        gridPanel.setLayRedTicks(ticks);
    }

    public static int getLayRedTicks() {
        return gridPanel.getLayRedTicks();
    }

    public static String getProfileText() {
        return profilesChooser.getProfileName();
    }

    /**
     * Lets callers use the gap without knowing the chooser's own units.
     */
    public static long getMinGapMillis() {
        return minGapChooser.getValueMillis();
    }

    public void setMaxMultiple(int value) {
        winDutchPanel.setMaxMultiple(value);
    }

    public static int getMaxMultiple() {
        return winDutchPanel.getMaxMultiple();
    }

    public static int getCurrentProfile() {
        return profilesChooser.getIndex();
    }

    public static void enableProfiles(boolean enable) {
        profilesChooser.enableProfiles(enable);
    }

    /**
     * The HTML label is built in a single pass; setting its maximum size to its preferred size
     * keeps BoxLayout from stretching it.
     */
    private void formatPlacesLabel() {

        String placeText = "<html><p>";

        placesLabel = new JLabel();
        Utils.setMac(placesLabel);

        placesLabel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(" Place Rules "), new EmptyBorder(0, 2, 0, 2)));

        placeText = placeText + "If no Place Price is available at BetTime, the submit Price for Place Bets is calculated as:";
        placeText = placeText + "<ul>";
        placeText = placeText + "<li>If 2 Places: WinTriggerPrice * 0.25<br>e.g WinPrice = 13.0: Place Price = ((13.0 - 1) * 0.25) + 1 = 4.0<br><br></li>";
        placeText = placeText + "<li>If 3 Places:";
        placeText = placeText + "<ul>";
        placeText = placeText + "<li>If Handicap: WinTriggerPrice * 0.25</li>";
        placeText = placeText + "<li>If nonHandicap: WinTriggerPrice * 0.2</li>";
        placeText = placeText + "</ul>";
        placeText = placeText + "</li>";
        placeText = placeText + "<li>If 4 Places: WinTriggerPrice * 0.25</li>";
        placeText = placeText + "</ul>";
        placeText = placeText + "</p></html>";
        placesLabel.setText(placeText);
        placesLabel.setMaximumSize(placesLabel.getPreferredSize());

    }

    /**
     * Shared by every row button and the help button. The pressed button's action command picks
     * the page, and hovering tints every button except helpButton.
     */
    public MouseListener helpListener = new MouseListener() {
        private JButton button;
        private String command, url;

        public void mousePressed(MouseEvent event) {
            // The cast assumes every component given this listener is a JButton.
            button = (JButton) event.getSource();
            command = String.valueOf(button.getActionCommand());
            url = Tracker.getHomeURL() + "velrolix-bot/manual/parameters#";
            url = url + command;
            // "index.html" goes to the troubleshooting page; any other command is added after "#"
            // on the parameters page.
            if (command.equals("index.html")) {
                url = Tracker.getHomeURL() + "velrolix-bot/manual/troubleshooting";
            }
            System.out.println(url);
            try {
                // Desktop.getDesktop throws when desktop browsing is unsupported, and that failure
                // is swallowed along with any browse error.
                Desktop.getDesktop().browse(URI.create(url));
            } catch (Exception e) {
                // Not much we can do here
            }
        }

        public void mouseReleased(MouseEvent event) {
        }

        public void mouseClicked(MouseEvent event) {
        }

        public void mouseEntered(MouseEvent event) {
            button = (JButton) event.getSource();
            if (button != helpButton) {
                button.setBackground(Utils.cLightGreen);
            }
        }

        public void mouseExited(MouseEvent event) {
            button = (JButton) event.getSource();
            if (button != helpButton) {
                button.setBackground(Color.white);
            }
        }
    };

    /**
     * Loads the newly chosen slot into the widgets; indexes below 0 (nothing selected) are
     * ignored.
     */
    ActionListener profilesListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            int index = profilesChooser.getIndex();

            if (index >= 0) {
                profilesChooser.clearChangeLabel();
                getPrefs(index);
            }

        }
    };

    /**
     * Locking forces use-target-price off, lowestOfX to -1 and super value off before locking the
     * grid; unlocking only releases the grid and restores none of those values.
     */
    private void lockForEqualDutch(boolean lock) {
        if (lock) {
            setUseTargetPrice(false);
            setLowestOfX(-1);
            setSuperValue(false);
            gridPanel.lockForEqualDutch(true);
        } else {
            gridPanel.lockForEqualDutch(false);
        }
    }

    /**
     * Runs each time the equal dutch box is toggled, so the grid lock always tracks the box.
     */
    ActionListener equalListener = new ActionListener() {
        JCheckBox box;

        public void actionPerformed(ActionEvent event) {
            box = (JCheckBox) event.getSource();
            lockForEqualDutch(box.isSelected());
        }
    };

    /**
     * Adds a settled amount to the bank and counts the market, and a positive amount also counts
     * as a winning market. Example: bank 100 and amount -2.5 give 97.5, markets goes up by one,
     * winningMarkets stays the same and lastRaceWinner becomes false.
     */
    public static void incrementBank(double amount) {
        double bank = getBank();
        boolean win = false;
        double newBank = Utils.roundDouble(bank + amount);
        markets++;
        if (amount > 0) {
            winningMarkets++;
            win = true;
        }
        setBank(newBank);
        setLastRaceWinner(win);
        incrementDayPL(amount);
        // Save to individual Prefs to allow quick switch of profiles
        //
        for (int loop = 0; loop < prefs.length; loop++) {
            // Copies the new bank into every slot, not just the current one, so switching profiles
            // keeps the same running bank.
            prefs[loop].put(BANK, String.valueOf(newBank));
        }
    }

    /**
     * Same counting rule as incrementBank: every call counts a market and only positive amounts
     * count as winners.
     */
    private static void incrementDayPL(double amount) {
        dayPL = dayPL + amount;
        dayMarkets++;
        if (amount > 0) {
            dayWinners++;
        }
    }

    /**
     * Floored at zero. Example: from 0, a decrement gives -1, which is reset to 0, so extra
     * decrements never build a negative count.
     */
    public static void incrementUnsettled(boolean increment) {
        if (increment) {
            unsettledMarkets++;
        } else {
            unsettledMarkets--;
        }

        if (unsettledMarkets < 1) {
            unsettledMarkets = 0;
        }
    }

    public static int getUnsettledMarkets() {
        return unsettledMarkets;
    }

    public static void resetUnsettledMarkets() {
        unsettledMarkets = 0;
    }

    /**
     * Clears only the day totals; markets, winningMarkets and the bank keep their values.
     */
    public static void resetDayPL() {
        dayPL = 0;
        dayMarkets = 0;
        dayWinners = 0;

    }

    public static double getDayPL() {
        return dayPL;
    }

    public static int getDayMarkets() {
        return dayMarkets;
    }

    public static int getDayWinners() {
        return dayWinners;
    }

    /**
     * One-way flag; nothing shown resets it.
     */
    public static void setStoppedAtLoss() {
        stoppedAtLoss = true;
    }

    public static boolean isStoppedAtLoss() {
        return stoppedAtLoss;
    }

    public static void setLastRaceWinner(boolean set) {
        lastRaceWinner = set;
    }

    public static boolean isLastRaceWinner() {
        return lastRaceWinner;
    }

    /**
     * Updates the running dutch loss and the loser count. A virtual call adds virtualProfit. A
     * settled call takes virtualProfit back out and adds settledProfit, so if the virtual call
     * came first, its figure is swapped for the settled one. Example: loss -20 with virtual -5
     * gives -25 and the loser count goes up; settling with +3 gives (-25 + 5) + 3 = -17.
     */
    public static void incrementDutchLoss(boolean virtualCompare, double virtualProfit, double settledProfit, String marketName, boolean win) {

        double dutchLoss = getDutchLoss();
        int loserCount = getDutchLoserCount();
        int oldLoserCount = getOldDutchLoserCount();

        String text = marketName;
        double newPL = 0;

        if (virtualCompare) {
            text = text + " Virtual";
        } else {

            text = text + " Settled";
        }

        text = text + " LoserCount B/F: " + oldLoserCount;;

        // Step 1 deal with Cumulative Losses
        //
        if (virtualCompare) {
            // For a virtual result, only the sign of virtualProfit decides whether the count
            // resets or goes up by one.
            newPL = dutchLoss + virtualProfit;
            if (virtualProfit >= 0) {
                loserCount = 0;
            } else {
                loserCount++;
            }
        } else {
            //
            // true market
            //
            newPL = (dutchLoss - virtualProfit) + settledProfit;
            // With virtual results on and win set, only a disagreement changes the count: virtual
            // lost but settled won resets it to 0, and virtual won but settled lost sets it to the
            // brought-forward count plus one. Agreeing results keep the stored count.
            if (isVirtualResult() && win) {
                if (virtualProfit < 0) {
                    if (settledProfit >= 0) {
                        loserCount = 0;
                    }
                } else {
                    if (settledProfit < 0) {
                        loserCount = oldLoserCount + 1;
                    }
                }
                // Only this branch updates the brought-forward count; the settled-only branch
                // below leaves it as it was.
                oldLoserCount = loserCount;
            } else {
                if (settledProfit >= 0) {
                    loserCount = 0;
                } else {
                    loserCount++;
                }
            }

        }

        // The accumulator is capped at zero, so profits clear the recorded loss but never bank a
        // credit for later.
        if (newPL > 0) {
            newPL = 0;
        }

        text = text + " VirtualPL: " + Utils.twoPlaces.format(Utils.roundDouble(virtualProfit));
        text = text + " SettledPL: " + Utils.twoPlaces.format(Utils.roundDouble(settledProfit));
        text = text + " Next Loser Count: " + loserCount;
        // The loser counts go only into the current slot's node, while the loss goes to the
        // widget, the node and the liability text.
        setDutchLoserCount(loserCount);
        setOldDutchLoserCount(oldLoserCount);
        setDutchLoss(newPL);
    }


    /**
     * Writes to the widget and the current slot's node without flushing, then redraws the phased
     * liability text for the new loss.
     */
    public static void setDutchLoss(double loss) {
        winDutchPanel.setDutchLoss(loss);
        int index = profilesChooser.getIndex();
        prefs[index].put(DUTCHLOSS, String.valueOf(loss));
        showMaxLiability(loss);
    }

    /**
     * Chooses the phase multiple from the absolute loss measured against max liability, but only
     * when phased liability, dutching, equal dutch and recover target are all on. Example: max
     * liability 30 and loss -300 give 300, which is at least 240 (8×) but below 360 (12×), so the
     * multiple is 2.
     */
    private static void showMaxLiability(double loss) {
        double multiple = 1;
        if (isPhasedMaxLiability() && isDutch() && isEqualDutch() && isDutchRecoverTarget()) {
            double absLoss = Math.abs(loss);
            double maxLiability = getMaxLiability();
            if (absLoss >= maxLiability * 4) {
                if (absLoss >= maxLiability * 16) {
                    multiple = 4;
                } else if (absLoss >= maxLiability * 12) {
                    multiple = 3;
                } else if (absLoss >= maxLiability * 8) {
                    multiple = 2;
                } else {
                    multiple = 1.5;
                }
            }
        }
        setMaxLiabilityText(multiple);
    }

    public static void setMaxLiabilityText(double multiple) {
        boolean phased = false;
        if (isPhasedMaxLiability()) {
            double baseMaxLiability = getMaxLiability();
            String text01 = "Phase2: " + currency + (int) (baseMaxLiability * 1.5) + " (When Current Loss >" + (int) (baseMaxLiability * 4) + ")";
            String text02 = "Phase3: " + currency + (int) (baseMaxLiability * 2) + " (When Current Loss >" + (int) (baseMaxLiability * 8) + ")";
            String text03 = "Phase 4: " + currency + (int) (baseMaxLiability * 3) + " (When Current Loss >" + (int) (baseMaxLiability * 12) + ")";
            String text04 = "Phase 5: " + currency + (int) (baseMaxLiability * 4) + " (When Current Loss >" + (int) (baseMaxLiability * 16) + ")";
            vPanel[1].addTextandColor(0, text01, Utils.cDarkOrange);
            vPanel[1].addTextandColor(1, text02, Utils.cDarkOrange);
            vPanel[1].addTextandColor(2, text03, Utils.cDarkOrange);
            vPanel[1].addTextandColor(3, text04, Utils.cDarkOrange);
            // Exact equality works because the callers shown pass only the constants 1, 1.5, 2, 3
            // or 4; a multiple of 1 leaves all four phase lines as they are.
            if (multiple == 1.5) {
                String raisedText = "Currently Raised by 50%: " + currency + (int) (baseMaxLiability * 1.5);
                vPanel[1].addTextandColor(0, raisedText, Utils.cWarning);
            } else if (multiple == 2) {
                String raisedText = "Currently Raised by 100%: " + currency + (int) (baseMaxLiability * 2);
                vPanel[1].addTextandColor(1, raisedText, Utils.cWarning);
            } else if (multiple == 3) {
                String raisedText = "Currently Raised by 200%: " + currency + (int) (baseMaxLiability * 3);
                vPanel[1].addTextandColor(2, raisedText, Utils.cWarning);
            } else if (multiple == 4) {
                String raisedText = "Currently Raised by 300%: " + currency + (int) (baseMaxLiability * 4);
                vPanel[1].addTextandColor(3, raisedText, Utils.cWarning);
            }
            phased = true;
        } else {
            vPanel[1].addTextandColor(0, "Per Runner", Utils.cFGBOT);
        }

        for (int loop = 1; loop < 4; loop++) {
            vPanel[1].setTextVisible(loop, phased);
        }
    }

    public static double getDutchLoss() {
        return winDutchPanel.getDutchLoss();
    }

    /**
     * Same accumulation as the dutch loss: a true win adds virtualProfit, and otherwise the
     * virtual figure is swapped for the settled one. Example: -10 with virtual -4 and settled +6
     * gives (-10 + 4) + 6 = 0. friendlyName is not used in the calculation.
     */
    public static void incrementBackLoss(boolean win, double virtualProfit, double settledProfit, String friendlyName) {
        double backLoss = getBackLoss();
        double newPL = 0;

        if (win) {
            newPL = backLoss + virtualProfit;
        } else {
            //
            // true market
            newPL = (backLoss - virtualProfit) + settledProfit;
        }
        // Capped at zero, as with the dutch and lay losses.
        if (newPL > 0) {
            newPL = 0;
        }

        setBackLoss(newPL);
    }

    /**
     * Written to the current slot's node but not flushed.
     */
    public static void setBackLoss(double loss) {
        gridPanel.setBackLoss(loss);
        int index = profilesChooser.getIndex();
        prefs[index].put(BACKLOSS, String.valueOf(loss));
    }

    public static double getBackLoss() {
        return gridPanel.getBackLoss();
    }

    public static void resetBackLoss() {
        setBackLoss(0);
    }

    /**
     * Clears the loss, both loser counts and the unsettled market count together, so the dynamic
     * minimum prices go back to their base values.
     */
    public static void resetDutchProfitLoss() {
        System.out.println("Resetting Dutch Profit / Loss");
        setDutchLoss(0);
        setDutchLoserCount(0);
        setOldDutchLoserCount(0);
        resetUnsettledMarkets();
    }

    /**
     * Stored only in the node, which makes the current slot's node the single copy of this count.
     */
    public static void setDutchLoserCount(int loserCount) {
        int index = profilesChooser.getIndex();
        prefs[index].put(DUTCHLOSERCOUNT, String.valueOf(loserCount));
    }

    public static int getDutchLoserCount() {
        int index = profilesChooser.getIndex();
        return prefs[index].getInt(DUTCHLOSERCOUNT, 0);
    }

    public static void setOldDutchLoserCount(int loserCount) {
        int index = profilesChooser.getIndex();
        prefs[index].put(OLDDUTCHLOSERCOUNT, String.valueOf(loserCount));
    }

    public static int getOldDutchLoserCount() {
        int index = profilesChooser.getIndex();
        return prefs[index].getInt(OLDDUTCHLOSERCOUNT, 0);
    }

    public static void setPlusOneTriggered(boolean triggered) {
        plusOneTriggered = triggered;
        winDutchPanel.setPlusOneChooserColor(triggered);
    }

    public static boolean isPlusOneTriggered() {
        return plusOneTriggered;
    }

    /**
     * Raises the base by 5% for each consecutive loser, capped at six losers, and only while
     * dynamic minimum is on. Example: base 3.1 with two losers gives 3.1 × 1.05² ≈ 3.418 before
     * Utils.roundDouble; ten losers count as six.
     */
    public static double calcMinCombinedPrice() {
        double minPrice = getMinCombinedPrice();
        int counter = getDutchLoserCount();
        if (counter > 6) {
            counter = 6;
        }
        if (isDynamicMin() && counter > 0) {
            minPrice = minPrice * (Math.pow(1.05, counter));
        }
        return Utils.roundDouble(minPrice);
    }

    /**
     * Same growth rule as calcMinCombinedPrice, applied to the dutch minimum price. Example: 1.2
     * with three losers gives about 1.389 before rounding.
     */
    public static double calcMinDutchPrice() {
        double minPrice = getDutchMinPrice();
        int counter = getDutchLoserCount();
        if (counter > 6) {
            counter = 6;
        }
        if (isDynamicMin() && counter > 0) {
            minPrice = minPrice * (Math.pow(1.05, counter));
        }
        return Utils.roundDouble(minPrice);
    }

    /**
     * Same accumulation and zero cap as incrementBackLoss. Example: a lay loss of -8 with a true
     * win and virtual -2 gives -10.
     */
    public static void incrementLayLoss(boolean win, double virtualProfit, double settledProfit) {
        double layLoss = getLayLoss();
        double newPL = 0;

        if (win) {
            newPL = layLoss + virtualProfit;
        } else {
            //
            // true market
            newPL = (layLoss - virtualProfit) + settledProfit;
        }
        if (newPL > 0) {
            newPL = 0;
        }

        setLayLoss(newPL);
    }

    public static void setLayLoss(double loss) {
        gridPanel.setLayLoss(loss);
        int index = profilesChooser.getIndex();
        prefs[index].put(LAYLOSS, String.valueOf(loss));
    }

    public static double getLayLoss() {
        return gridPanel.getLayLoss();
    }

    public static void resetLayProfitLoss() {

        setLayLoss(0);
    }

    public static int getBackFixedTicks() {

        return backFixedTicks;
    }

    public void enableScheduleButton(boolean enable) {
        scheduleButton.setEnabled(enable);
    }

    /**
     * Only values below the current one are kept, so positive values never replace the 0 start and
     * the field tracks the lowest figure reported.
     */
    public static void setMaxRequiredBank(double value) {
        if (value < maxRequiredBank) {
            maxRequiredBank = value;
        }
    }

    public static double getMaxRequiredBank() {

        return maxRequiredBank;
    }

    public String getLocalDirectory() {
        return profilesChooser.getLocalDirectory();
    }

    /**
     * The colour tells test from live mode; the suffix comes from Tracker's steamers flag, not
     * from this panel's settings.
     */
    private void setTestModeLabel(boolean testMode) {
        String infoPrefix = "BOT IN TEST MODE";
        Color color = Color.blue;
        if (!testMode) {
            infoPrefix = "BOT IN LIVE MODE";
            color = Utils.cWarning;
        }
        String infoSuffix = " - REGULAR";

        if (Tracker.isSteamers()) {
            infoSuffix = " - STEAMERS";
        }

        infoPrefix = infoPrefix + infoSuffix;
        modeLabel.setForeground(color);
        modeLabel.setText(infoPrefix);

    }

    /**
     * Built hidden. The version text is filled only when Tracker checks versions, and the download
     * button opens the download page through updateListener.
     */
    private void makeUpdatePanel() {
        updatePanel = new JPanel();
        updatePanel.setLayout(new BoxLayout(updatePanel, BoxLayout.Y_AXIS));
        updatePanel.setOpaque(false);
        String updateString = "";
        if (Tracker.isCheckVersions()) {
            updateString = "New version (" + Tracker.getLatestVersion() + ")  available";
        }
        JLabel versionLabel = new JLabel();
        versionLabel.setForeground(Utils.cWarning);
        versionLabel.setFont(Utils.font11b);
        versionLabel.setText(updateString);
        JButton downloadButton = new JButton("Download Update");
        downloadButton.addActionListener(updateListener);

        Utils.setMac(versionLabel);
        Utils.setMac(downloadButton);
        versionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        downloadButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        updatePanel.add(versionLabel);
        updatePanel.add(downloadButton);
        updatePanel.setVisible(false);
    }

    /**
     * If the image resource is missing, the countdown label simply has no icon.
     */
    private void setIcons() {
        URL url = Tracker.class.getResource("images/countdown.jpg");

        if (url != null) {
            countdownLabel.setIcon(new ImageIcon(url));
        }

    }

    /**
     * Builds HTML summary text, with an optional max-bank part when Tracker asks for it. Example:
     * 8 markets with 2 successful give a strike rate of 2 / 8 × 100 = 25.0%.
     */
    public static String getSummaryString() {

        String summary = "";

        double strikeRate = Utils.roundDouble((winningMarkets / (double) markets * 100.0));

        if (Tracker.showMaxBank()) {

            summary = summary + " Max Required Bank: ";

            summary = summary + currency;
            summary = summary + Utils.twoPlaces.format(Utils.roundDouble(Math.abs(maxRequiredBank)));
            // The three-&nbsp; separator must match the string getRawSummaryString replaces with
            // commas. Changing it here alone leaves the raw summary unconverted.
            summary = summary + "&nbsp;&nbsp;&nbsp;";
        }
        summary = summary + "Markets: " + markets;
        summary = summary + "&nbsp;&nbsp;&nbsp;";
        summary = summary + "Successful Markets: " + winningMarkets;
        summary = summary + "&nbsp;&nbsp;&nbsp;";

        summary = summary + "Strike Rate: " + strikeRate + "%";
        return summary;
    }

    /**
     * Example output: "Markets: 8,Successful Markets: 2,Strike Rate: 25.0%".
     */
    public static String getRawSummaryString() {
        return getSummaryString().replace("&nbsp;&nbsp;&nbsp;", ",");

    }

    public void setSteamerMessage(String message, Color color) {
        steamerLabel.setForeground(color);
        steamerLabel.setText(message);

    }

    public void setAutoLoadMessage(String message) {
        autoLoadLabel.setText(message);

    }

    public void showCountDown(boolean visible) {
        countdownLabel.setVisible(visible);

    }

    /**
     * With FSP on and the dutch conditions met, the stop profit is worked out from QRCReader's
     * value, which is raised to at least 16. Example: a value of 20 and target 10 give (int)(20 ×
     * 0.25) = 5, then 5 × 10 × 0.9 - 10 = 35. In every other case the plain stop profit comes
     * back.
     */
    public static double getFluidStopProfit() {
        double stopProfit = getStopProfit();
        String label = "";
        if (isFSP()) {
            int qr = -1;
            double eqTarget = getEqualDutchTarget();
            if (isDutch() && isEqualDutch() && eqTarget > 0) {
                qr = QRCReader.getQRC();
                // A value of -1 from the reader keeps the plain stop profit and leaves the label
                // empty.
                if (qr > -1) {
                    if (qr < 16) {
                        qr = 16;
                    }
                    stopProfit = (int) (qr * 0.25) * eqTarget * 0.9 - eqTarget;
                    label = currency + Utils.twoPlaces.format(stopProfit);
                }
            }
        }
        // Runs on every call, so the label is cleared whenever the conditions above are not met.
        fspLabel.setText(label);

        return Utils.roundDouble(stopProfit);
    }

    /**
     * Returns 0.8 only when virtual results are off and FSP with equal dutch and a positive target
     * is in force; otherwise it returns 1.
     */
    public static double getFSPReduction() {
        double value = 1;
        if (!isVirtualResult() && isFSP() && isDutch() && isEqualDutch() && getEqualDutchTarget() > 0) {

            value = 0.8;
        }

        return value;

    }

    /**
     * For LOCAL it shows an information dialog and returns 1. For anything else it asks yes or no
     * and returns JOptionPane's answer, where 0 is YES_OPTION.
     */
    private int showMessage(String friendlyName, int profileNumber, String source) {
        int value = 1;

        String message = "<html><p align = 'center'>";
        message = message + "You have successfully Imported 'profile" + profileNumber + ".xml' from";
        message = message + "<br>";
        if (source.equals("LOCAL")) {
            message = message + profilesChooser.getLocalDirectory();
        } else {
            message = message + profilesChooser.getRemoteDirectory();
        }
        message = message + "</p><p align = 'center'>";

        // "UnNamed" matches the default that dealWithImport passes in, and marks a profile with no
        // stored name.
        if (!friendlyName.equals("UnNamed")) {
            message = message + "Its 'friendly' name is " + friendlyName;
        }
        message = message + "</p><p align = 'center'>";
        message = message + "<br>If you wish to keep this Profile you should";
        if (source.equals("LOCAL")) {
            if (friendlyName.equals("UnNamed")) {
                message = message + "<br>give it a 'friendly' name,  by overtyping 'Profile #" + profileNumber + "'";
                message = message + "<br>";
                message = message + "in the dropdown with e.g 'MyBestProfile' and then";
                message = message + "<br>";
            }

            message = message + "click 'Save Current Profile'.";
            message = message + "</p><p align = 'center'>";
            message = message + "<br>Once Saved, you can also Export the Profile";
            message = message + "<br>";
            message = message + "to your desktop FGBotprofiles folder";
            message = message + "<br>";
            message = message + "by clicking 'Export'.";
            JOptionPane.showMessageDialog(null, message + "<br></p></html>", "Profile Imported", JOptionPane.INFORMATION_MESSAGE);

        } else {
            message = message + " choose <br>";
            message = message + "'Yes'<br>";
            message = message + "and the Profile will be Saved and Exported to your<br>";
            message = message + "FGBotProfiles folder<br><br>";
            message = message + "If you do not wish to Save and Export the imported profile automatically<br><br>";
            message = message + "you should choose<br>";
            message = message + "'No'<br>";
            message = message + "You will still be able to Save/Export it later.";
            value = JOptionPane.showConfirmDialog(null, message + "<br></p></html>", "Save and Export imported Profile", JOptionPane.YES_NO_OPTION);
        }

        return value;
    }

    /**
     * Any entry after the first unlocks the stakes; the first entry locks both the grid and the
     * dutch stakes.
     */
    ActionListener bankPercentListener = new ActionListener() {
        boolean locked;

        public void actionPerformed(ActionEvent event) {
            locked = true;
            if (bankPercentChooser.chooser.getSelectedIndex() > 0) {
                locked = false;
            }
            gridPanel.lockBackStake(locked);
            winDutchPanel.lockDutchStake(locked);
        }
    };

    /**
     * Only ever switches equal dutch on; unticking the recover target leaves equal dutch as it is.
     */
    ActionListener recoverListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (isDutchRecoverTarget()) {
                setEqualDutch(true);
            }
        }
    };

    ActionListener resetDutchLossListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            resetDutchProfitLoss();
        }
    };

    ActionListener resetLayLossListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            resetLayProfitLoss();
        }
    };

    /**
     * Zeroes the winner count without touching markets, so the strike rate falls to 0% until new
     * winners come in.
     */
    ActionListener resetWinnersListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            winningMarkets = 0;
            lastRaceWinner = false;
        }
    };

    /**
     * The label follows the test mode box as soon as it is toggled.
     */
    ActionListener modeListener = new ActionListener() {
        JCheckBox box;

        public void actionPerformed(ActionEvent event) {
            box = (JCheckBox) event.getSource();
            setTestModeLabel(box.isSelected());
        }

    };

    /**
     * A negative chooser value locks manual editing of the bank field; zero or above unlocks it.
     */
    ActionListener bankListener = new ActionListener() {
        // Either lock the Bank Field or unlock it
        //
        public void actionPerformed(ActionEvent event) {
            if (bankPercentChooser.getValue() < 0) {
                bankField.lock();
            } else {
                bankField.unLock();
            }
        }
    };

    /**
     * Export writes the current slot's node. Any other action command is treated as an import into
     * that slot.
     */
    ActionListener importExportListener = new ActionListener() {

        JButton button;
        String command;
        int index;

        public void actionPerformed(ActionEvent event) {
            index = profilesChooser.getIndex();

            button = (JButton) event.getSource();

            command = button.getActionCommand();

            if (command.equals("EXPORT")) {
                profilesChooser.exportPrefs(index, prefs[index]);
            } else {
                dealWithImport(index);
            }
        }
    };

    ActionListener insuranceListener = new ActionListener() {
        JComboBox<?> box;
        boolean enabled;

        public void actionPerformed(ActionEvent event) {
            box = (JComboBox) event.getSource();
            enabled = false;
            // An index below 1, meaning the first entry or nothing selected, enables the insurance
            // controls on both panels.
            if (box.getSelectedIndex() < 1) {
                enabled = true;
            }

            winDutchPanel.setInsuranceEnabled(enabled);
            gridPanel.setInsuranceEnabled(enabled);
        }
    };

    ActionListener intelliSureListener = new ActionListener() {
        JCheckBox box;
        String message = "";

        public void actionPerformed(ActionEvent event) {
            box = (JCheckBox) event.getSource();
            // Only warns when the box is ticked; unticking shows nothing.
            if (box.isSelected()) {
                message = "To allow increases to stakes,\n";
                message = message + "Max Liability per Bet must be at least\n";
                message = message + " 2 X Back Stake when using Intelli-Stake";
                JOptionPane.showMessageDialog(gridPanel, message);
            }
        }
    };

    /**
     * Recomputes the stop profit label whenever the FSP box changes.
     */
    ActionListener fspListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {

            getFluidStopProfit();
        }
    };

    /**
     * Replaces the slot's node with whatever the chooser returns from importPrefs, reloads the
     * widgets from it, and labels it as a local profile.
     */
    private void dealWithImport(int index) {

        prefs[index] = profilesChooser.importPrefs(index, prefs[index]);

        getPrefs(index);
        String defaultName = "UnNamed";
        int profileNumber = index + 1;
        String name = prefs[index].get(PROFILE_NAME, defaultName);

        // The dialog's return value is not used for local imports, because the user saves
        // manually.
        showMessage(name, profileNumber, "LOCAL");

        profilesChooser.setFriendlyName(index, name);
        profilesChooser.setLoadedProfileLabel(
                "<html><p>" + "<font color = '#06600'><i>Loaded Local Profile: </i></font>" + name + "</html>");

    }

    // Shenanigans to get the inputStream
    //
    private void dealWithRemoteImport(String defaultName, String xmlUrl, int profileNumber) {
        // profileNumber counts from 1, and slot profileNumber - 1 is the one reloaded afterwards.
        // Preferences.importPreferences writes into the nodes named inside the XML document. The
        // slot therefore shows the import only when the file targets that slot's node. If the
        // stream cannot be opened, a message is printed and nothing is imported.
        URL url = null;
        InputStream inputStream = null;
        HttpsURLConnection urlConnection = null;

        try {
            // A malformed address leaves url null; openConnection below then throws, and the
            // exception is caught and printed.
            url = new URL(xmlUrl);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        try {
            // The cast throws for a connection that is not HTTPS, and that failure is also only
            // printed.
            urlConnection = (HttpsURLConnection) url.openConnection();

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        if (urlConnection != null) {
            try {
                inputStream = urlConnection.getInputStream();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                Preferences prefs2 = prefs[profileNumber - 1];
                Preferences.importPreferences(inputStream);
                int index = profileNumber - 1;
                // Reloads the slot from its node after the import has written into Preferences.
                getPrefs(index);
                String name = prefs[index].get(PROFILE_NAME, defaultName);

                // Yes saves to the chooser's last selected slot, exports this slot and counts the
                // import; No only updates the chooser's name and label.
                if (showMessage(name, profileNumber, "REMOTE") == 0) {
                    profilesChooser.setFriendlyName(index, name);
                    profilesChooser
                            .setLoadedProfileLabel("<html><p>" + "<font color = '#06600'><i>Loaded Remote Profile: </i></font>" + name + "</html>");
                    savePrefs();
                    profilesChooser.exportPrefs(index, prefs[index]);
                    profilesChooser.incrementImportCount();
                } else {
                    profilesChooser.setFriendlyName(index, name);
                    profilesChooser
                            .setLoadedProfileLabel("<html><p>" + "<font color = '#06600'><i>Loaded Remote Profile: </i></font>" + name + "</html>");
                }

            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "There was a problem importing the Profile\n" + e.getMessage());
            }
            try {
                // Closes the stream whether or not the import succeeded; errors on close are
                // ignored.
                inputStream.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * A remote index of 0 or below imports nothing. Otherwise the index is passed as
     * profileNumber, which counts from 1.
     */
    ActionListener remoteImportListener = new ActionListener() {
        String name;
        String xml;
        int index;

        public void actionPerformed(ActionEvent event) {
            index = profilesChooser.getRemoteIndex();

            if (index > 0) {
                name = profilesChooser.getRemoteName();
                xml = profilesChooser.getXMLName();

                dealWithRemoteImport(name, xml, index);
            }

        }
    };

    ActionListener updateListener = new ActionListener() {
        String url;

        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the download page in the system browser; a failure to open it is swallowed.
            url = Tracker.getHomeURL() + "velrolix-bot/download";
            System.out.println("DOWNLOAD: " + url);
            try {
                Desktop.getDesktop().browse(URI.create(url));
            } catch (Exception e) {
                // Not much we can do here
            }
        }
    };

    ActionListener phasedListener = new ActionListener() {
        JCheckBox chBox;

        public void actionPerformed(ActionEvent actionEvent) {
            chBox = (JCheckBox) actionEvent.getSource();
            if (chBox.isSelected()) {
                showMaxLiability(getDutchLoss());
            } else {
                setMaxLiabilityText(1);
            }
        }
    };
}
