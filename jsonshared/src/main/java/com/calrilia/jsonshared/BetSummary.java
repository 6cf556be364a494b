/*
 * Keeps a Swing panel that shows settled bet results as an HTML table inside one shared label,
 * with labels above it for day, yesterday, month and session P/L. Almost all state is static, so
 * every instance and every static caller add to the same table string, column counter and P/L
 * figures, and the last constructor call sets the column count for all of them. Results arrive
 * through one of two addResult paths. The plain path fills rows of the set width. The millis path
 * and setNewDay build dated rows that end with a day P/L summary row. setSessionPL, setDayPL and
 * setFooterString feed the figures that the labels and summary rows show.
 */
package com.calrilia.jsonshared;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Panel showing the settled bets summary as an html table, with day,
 * month and session P/L labels.
 */
public class BetSummary extends JPanel {

    /**
     * Static, so every instance and the static methods write to this one label, and each new
     * instance adds it to its own panel.
     */
    private static CustomLabel summaryLabel = new CustomLabel("", "CENTER");
    private JScrollPane eventScroller = new JScrollPane(20,30);
    private JPanel contentPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel labelBgPanel = new JPanel(new BorderLayout());
    private JPanel topPanel = new JPanel();
    private JPanel footerPanel = new JPanel();
    private static JLabel sessionPlLabel = new JLabel("");
    private static JLabel dayPlLabel = new JLabel("");
    private static JLabel yesterdayPlLabel = new JLabel("");
    private static JLabel monthPlLabel = new JLabel("");
    private static JLabel dateLabel = new JLabel();
    private static JLabel footerLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Opening table markup that is put before the whole accumulated betSummary string on every
     * redraw; constructors and setHeader change it.
     */
    private static String tableStart = "<html><table cellspacing = '8'>";
    private static String betSummary = "";
    private static String currency = "";
    private String header = "";
    private static int recordCount = 0;
    private static int columns = 1;     // No. of columns in table to display results
    private static int columnCount = 0; // Increments as columns are added
    /**
     * Day of week seen by the last checkDailyDisplay call; it starts at -1, so the first call with
     * daily display on always counts as a new day.
     */
    private static int day = -1;
    private static int today = -1;
    private static int iterations = 0;
    private static int dayMarkets = 0;
    private static int dayWinners = 0;
    private static double dayPL = 0D;
    /**
     * Starting values chosen so that the first setDayPL call replaces both: a first day P/L of 5
     * gives a high of 5 and a low of 5.
     */
    private static double dayLow = 10000D;
    private static double dayHigh = -10000D;
    private static double monthPL = 0D;
    /**
     * Same starting values for the session range, which only setFooterString updates.
     */
    private static double sessionLow = 10000D;
    private static double sessionHigh = -10000D;
    private static boolean dailyDisplay = false;
    private static boolean showButton = false;
    private static boolean showFooter = false;
    private static boolean autoLoad = false;
    public JButton saveButton = new JButton("Save to .csv");
    private Utils.BetTypeEnum betTypeEnum = null;
    private static SimpleDateFormat _month = new SimpleDateFormat("MMMM");

    /**
     * Writes straight into static fields, so a second instance changes the column count and button
     * choice for the first one as well.
     */
    public BetSummary(boolean showButton, int columns) {
        
        Utils.setMac(summaryLabel);
        Utils.setMac(eventScroller);
        Utils.setMac(saveButton);
        Utils.setMac(dateLabel);
        Utils.setMac(sessionPlLabel);
        Utils.setMac(dayPlLabel);
        Utils.setMac(yesterdayPlLabel);
        Utils.setMac(monthPlLabel);
        BetSummary.showButton = showButton;
        BetSummary.columns = columns;
        // With one column the cellspacing becomes 4; with more, tableStart keeps whatever an
        // earlier instance or setHeader left in it.
        if (BetSummary.columns == 1) {
            tableStart = "<html><table cellspacing = '4'>";
        }
        makeSummary();         
    }
    
    
    public BetSummary(boolean showButton, boolean showFooter, int columns) {
        
        Utils.setMac(summaryLabel);
        Utils.setMac(eventScroller);
        Utils.setMac(saveButton);
        Utils.setMac(dateLabel);
        Utils.setMac(sessionPlLabel);
        Utils.setMac(dayPlLabel);
        Utils.setMac(yesterdayPlLabel);
        Utils.setMac(monthPlLabel);
        BetSummary.showButton = showButton;
        BetSummary.showFooter = showFooter;
        BetSummary.columns = columns;
        if (BetSummary.columns == 1) {
            tableStart = "<html><table cellspacing = '4'>";
        }
        makeSummary();         
    }

    /**
     * Appends a header to the start of the summary table.
     * @param header
     */
    public void setHeader (String header) {
        // Appends to the static opening markup, so calling this twice puts the header in twice.
        tableStart = tableStart + header;
    }

    public void setDailyDisplay () {
        dailyDisplay = true;
    }

    public void setBetType(Utils.BetTypeEnum betTypeEnum) {
        this.betTypeEnum = betTypeEnum;
    }

    public void setCurrency (String currency) {
        BetSummary.currency = currency;
    }

    public void setAutoLoad (boolean autoLoad) {
        BetSummary.autoLoad = autoLoad;
    }

    private void makeSummary(){
        setBackground(Utils.bgColor);
        setLayout(new BorderLayout());
        topPanel.setBorder(new EmptyBorder(0,8,0,8));
        topPanel.setOpaque(false);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(dateLabel);
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(dayPlLabel);
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(yesterdayPlLabel);
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(monthPlLabel);
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(Box.createRigidArea(Utils.doubleSpacer));
        topPanel.add(sessionPlLabel);
        this.add(topPanel,BorderLayout.NORTH);
        footerPanel.setOpaque(false);
        footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.Y_AXIS));
        footerPanel.setBorder(new EmptyBorder(8, 4, 8, 4));
        footerLabel.setForeground(Color.blue);
        footerLabel.setAlignmentX(0.5f);
        footerPanel.add(footerLabel);
        labelBgPanel.setBackground(Utils.bgColor);
        buttonPanel.setOpaque(false);
        buttonPanel.add(saveButton);
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(Box.createRigidArea(Utils.doubleLeading));
        labelBgPanel.add(summaryLabel, BorderLayout.NORTH);
        eventScroller.setBorder(new CompoundBorder(BorderFactory.
                createTitledBorder(" Settled Bets Summary "), new EmptyBorder(0, 0, 0, 0)));
        eventScroller.setBackground(Utils.bgColor);
        eventScroller.getViewport().setBackground(Utils.bgColor);
        eventScroller.setViewportView(labelBgPanel);
        contentPanel.add(eventScroller);
        this.add(contentPanel, BorderLayout.CENTER);
        // Each instance adds its own listener, so two instances both react to one press of the
        // result button.
        ResultFetcher.newResultButton.addActionListener(newResultListener);
        // The button takes precedence; the footer is only added when the button is not shown.
        if (showButton) {
            add(buttonPanel, BorderLayout.SOUTH);
        } else if (showFooter) {
            this.add(footerPanel, BorderLayout.SOUTH);
        }
    }

    /*
     * Method to receive and display results.
     * What starts as a simple text string is iterated
     * to build a table given the number of columns requested.
     * <p>
     * This method is also the entry point for building the actual
     * html table for displaying the results.
     * @param resultString
     */
    public static synchronized void addResult(String resultString) {
        
        // With daily display on, a change of day empties the table before this result is added.
        checkDailyDisplay();
        // For example, with 3 columns the first call opens a row and wraps the result in a cell,
        // and the third call closes the row and resets the count to 0. With 1 column the result
        // goes into the table unwrapped.
        if (columns > 1 && columnCount == 0) {
            betSummary = betSummary + "<tr>";
        }
        if (columns > 1) {
            betSummary = betSummary + "<td valign = 'top'>";
        }
        betSummary = betSummary + resultString;
        if (columns > 1) {
            betSummary = betSummary + "</td>";
        }
        columnCount++;
        if (columns > 1 && columnCount == columns) {
            betSummary = betSummary + "</tr>";
            columnCount = 0;
        }
        // Build the display table array
        String start = tableStart + betSummary;
        String end = "";
        end = end + "</table></html>";
        resultString = start + end;
        summaryLabel.setText(resultString);
        summaryLabel.repaint();
        iterations++;
    }

    /**
     * With 3 columns and one cell in the open row, this adds two empty cells and closes the row.
     * It then adds the day P/L row and opens a new row whose first cell is the date one day after
     * millis, so that date cell counts as column 1.
     */
    public void setNewDay (long millis) {
        // Adds the day P/L row and starts a new row dated the following day
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(millis);
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        // we need to end the column row and then add the day P/L in a single column row.
        if (columnCount > 0) {
            while (columnCount < columns) {
                betSummary = betSummary + "<td></td>";
                columnCount++;
            }
            betSummary = betSummary + "</tr>";
            // now add the row for day P/L
        }
        betSummary = betSummary + getDayPLRow();
        // now reset high/low and columns
        dayLow = 10000D;
        dayHigh= -10000D;
        betSummary = betSummary + "<tr>";
        betSummary = betSummary + "<td align = 'left' valign = " +
                     "'top' color = '#0000ff'>" +
                     Utils._daydmy.format(nextDay.getTime()) + "</td>";
        columnCount = 1;
        // true stops showTable from adding a second day row, because one is now stored in
        // betSummary.
        showTable(true);
    }

    /**
     * Unlike the single-argument form, every result here goes in its own cell whatever the column
     * count, and checkFGBotDisplay decides where rows open and close.
     */
    public static synchronized void addResult(String resultString, long millis) {
        String newLine = BetSummary.checkFGBotDisplay(millis);
        betSummary = betSummary + newLine;
        betSummary = betSummary + "<td valign = 'top'>";
        betSummary = betSummary + resultString;
        betSummary = betSummary + "</td>";
        columnCount++;
        showTable(false);
    }

    private static void showTable (boolean newDay) {
        
        String start = tableStart + betSummary;
        String end = "";
        // Pads a local copy of the count, so the empty cells and closing tag exist only in the
        // shown markup, and the stored row stays open for the next result.
        int j = columnCount;
        while (j < columns) {
            end = end + "<td></td>";
            j++;
        }
        end = end + "</tr>";
        // With auto load on, a live day P/L row is shown after the open row but never stored, so
        // it changes on each redraw.
        if (autoLoad && !newDay) {
            end = end + getDayPLRow();
        }
        end = end + "</table></html>";
        // Build the display table array
        String resultString = start + end;
        summaryLabel.setVisible(false);
        summaryLabel.setText(resultString);
        summaryLabel.setVisible(true);
    }

    /**
     * Returns the markup to put before the next cell and updates columnCount. The first result
     * opens a row with a date cell. When a row is full, it is closed and a new one opens with an
     * empty first cell under the date column. For example, with 4 columns a fifth call returns a
     * closing tag, a new row and an empty cell, and the count goes back to 1.
     */
    public static String checkFGBotDisplay(long millis) {
        String startLine = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        if (betSummary.equals("") ) {
            startLine = startLine + "<tr>";
            startLine = startLine + "<td align = 'left' valign = " +
                     "'top' color = '#0000ff'>" +
                     Utils._daydmy.format(calendar.getTime()) + "</td>";
            columnCount = 1;
        }
        if (columnCount < 1 || columnCount == columns) {
            if (columnCount == columns) {
                // Replaces rather than appends, because this branch only closes a row that is
                // already full.
                startLine = "</tr>";
                columnCount = 0;
            }
            startLine = startLine + "<tr>" + "<td></td>";
            columnCount = 1;
        }
        return startLine;
    }

    /**
     * Puts the fetched result string in place of the whole table text; the stored betSummary is
     * untouched, so the next addResult redraws the table.
     */
    ActionListener newResultListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            String resultString = ResultFetcher.getResultString();
            /*
             *  When a bet type is set, LAY results are not
             *  shown on the summary panel.
             */
            if (betTypeEnum != null) {
                if ( resultString.indexOf("(LAY)") >= 0) {
                    return;
                }
            }
            summaryLabel.setText(resultString);
            summaryLabel.repaint();
        }
    };

    /**
     * Compares the day of the week in a local variable, not the date. The yesterday label gets the
     * dayPL held before this call, and the table and column count start empty.
     */
    public static void checkDailyDisplay () {
        if (dailyDisplay) {
            Calendar rightNow = Calendar.getInstance();
            int today = rightNow.get(Calendar.DAY_OF_WEEK);
            if (today != day) {
                betSummary = "";
                columnCount = 0;
                day = today;
                yesterdayPlLabel.setText(makeDisplayString(currency, "Yesterday P/L:", dayPL));
            }
        }
    }

    /**
     * Stores the currency and day P/L in the shared fields that later day P/L rows use; the date
     * label always shows the current date, not the date of any bet.
     */
    public synchronized static void setSessionPL(String currency, double sPL, double dPL) {
        BetSummary.currency = currency;
        BetSummary.dayPL = dPL;
        Date today = new Date();
        dateLabel.setText(Utils._dmy.format(today));
        String dString = makeDisplayString(BetSummary.currency, "Day P/L", BetSummary.dayPL);
        dayPlLabel.setText(dString);
        dString = makeDisplayString (BetSummary.currency, "Session P/L", sPL);
        sessionPlLabel.setText(dString);
    }

    /**
     * Labels the month figure with the full month name of the current date, through the "MMMM"
     * pattern.
     */
    public synchronized static void setSessionPL(String currency, double sPL, double dPL, double mPL) {

        BetSummary.currency = currency;
        BetSummary.dayPL = dPL;
        BetSummary.monthPL = mPL;
        Date today = new Date();
        dateLabel.setText(Utils._dmy.format(today));
        String dString = makeDisplayString(BetSummary.currency, "Day P/L", BetSummary.dayPL);
        dayPlLabel.setText(dString);
        dString = _month.format(today) + " P/L";
        dString = makeDisplayString(BetSummary.currency, dString, BetSummary.monthPL);
        monthPlLabel.setText(dString);
        dString = makeDisplayString (BetSummary.currency, "Session P/L", sPL);
        sessionPlLabel.setText(dString);
    }

    /**
     * Wraps the coloured caption and value in its own HTML block so that it can stand as a label's
     * whole text.
     */
    private static String makeDisplayString(String currency, String caption, double value) {
        String string = "<html><p>" + makeInLineString(currency, caption, value);
        string = string + "</p></html>";
        return string;
    }

    /**
     * Zero and positive values are green and negative ones red; the value is formatted to two
     * places after the currency text.
     */
    private static String makeInLineString (String currency, String caption, double value) {

        String string = caption + " ";
        if (value < 0) {
            string = string + "<font color = '#cc0000'>";
        } else string = string + "<font color = '#006600'>";
        string = string + currency + Utils.twoPlaces.format(value);
        string = string + "</font>";
        return string;
    }

    /**
     * Updates the session high and low as a side effect before showing them. For example, calls
     * with 5, -3 and 2 leave a high of 5 and a low of -3.
     */
    public synchronized static String setFooterString(String leadingText, String currency, double sessionPL, String trailingText) {

        String displayString = "<html><p align = 'center'>" + leadingText;
        displayString = displayString + "&nbsp;&nbsp;&nbsp;";
        displayString = displayString + makeInLineString
                (currency, "SessionPL: ", sessionPL);
        displayString = displayString + "&nbsp;&nbsp;&nbsp;";
        if (sessionPL > BetSummary.sessionHigh) {
            BetSummary.sessionHigh = sessionPL;
        }
        displayString = displayString + makeInLineString
                (currency, "Session High: ", BetSummary.sessionHigh);
        displayString = displayString + "&nbsp;&nbsp;&nbsp;";
        if (sessionPL < BetSummary.sessionLow) {
            BetSummary.sessionLow = sessionPL;
        }
        displayString = displayString + makeInLineString
                (currency, "Session Low: ", BetSummary.sessionLow);
        displayString = displayString + "&nbsp;&nbsp;&nbsp;";
        displayString = displayString + trailingText;
        displayString = displayString + "</p></html>";

        footerLabel.setText(displayString);
        return displayString;
    }

    /**
     * Plain comma-separated text for saving. It reads the high and low without updating them, so
     * before any setFooterString call it shows their starting values.
     */
    public synchronized static String getSummaryString(String leadingText, String currency, double sessionPL, String trailingText) {
        
        String summaryString = leadingText + ",";
        summaryString = summaryString + "SessionPL: " + currency + 
                Utils.twoPlaces.format(sessionPL);
        summaryString = summaryString + ",";
        summaryString = summaryString + "Session High: " + currency + 
                Utils.twoPlaces.format(BetSummary.sessionHigh);
        summaryString = summaryString + ",";
        summaryString = summaryString + "Session Low: " + currency + 
                Utils.twoPlaces.format(BetSummary.sessionLow);
        summaryString = summaryString + ",";
        summaryString = summaryString + trailingText;
        return summaryString;
    }

    /**
     * Only these calls move the day high and low, and setNewDay resets them, so they track the
     * values passed in since the last new day.
     */
    public static void setDayPL(double value, int markets, int winners) {
        BetSummary.dayPL = value;
        BetSummary.dayMarkets = markets;
        BetSummary.dayWinners = winners;
        if (BetSummary.dayPL > dayHigh) {
            dayHigh = BetSummary.dayPL;
        }
        if (BetSummary.dayPL < dayLow) {
            dayLow = BetSummary.dayPL;
        }
    }

    /**
     * Spans all columns so that the summary row fits whatever the table width. The strike rate
     * stays 0 unless both counts are positive: 3 winners from 8 markets gives 37.5 before
     * Utils.roundDouble.
     */
    private static String getDayPLRow() {
        double strikeRate = 0;
        String dString = "<tr><td nowrap align = 'left' color = '#0000ff' colspan = '" + columns + "'>";
        dString = dString + "Day P/L: ";
        dString = dString + makeInLineString (currency, "", dayPL);
        dString = dString + "&nbsp;&nbsp;&nbsp;";
        dString = dString + makeInLineString (currency, " Day High: ", dayHigh);
        dString = dString + "&nbsp;&nbsp;&nbsp;";
        dString = dString + makeInLineString (currency, " Day Low: ", dayLow);
        dString = dString + "&nbsp;&nbsp;&nbsp;";
        dString = dString + " Markets: " + dayMarkets;
        dString = dString + "&nbsp;&nbsp;&nbsp;";
        dString = dString + " Successful Markets: " + dayWinners;
        dString = dString + "&nbsp;&nbsp;&nbsp;";
        dString = dString + " Strike Rate: ";
        if (dayMarkets > 0 && dayWinners > 0) {
            strikeRate = Utils.roundDouble((double) dayWinners/dayMarkets * 100D);
        }
        dString = dString + strikeRate + "%";
        dString = dString + "</td></tr>";
        return dString;
    }
    
    
}
