/*
 * Builds a Swing form of betting-bot parameters from shared chooser widgets and exposes getter and
 * setter pairs that read and write those widgets directly, so the widgets themselves are the only
 * place the values are held. The constructor creates the choosers, then makePanel places them into
 * sixteen horizontal row panels nested inside vertical groups: a back group, a lay row, a lay
 * stake plan box beside a super value box, and a profile import panel beside the main rows.
 * Per-bet-type queries such as getStake and getTicks choose the back or lay widget from a
 * BetTypeEnum. lock and lockForEqualDutch switch editing off for groups of controls. The row
 * buttons and the Info button open sections of the online manual in the desktop browser.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.CustomButton;
import com.calrilia.jsonshared.IntegerChooserPanel;
import com.calrilia.jsonshared.OnOffIntegerChooserPanel;
import com.calrilia.jsonshared.OnOffPriceChooserPanel;
import com.calrilia.jsonshared.PriceChooserPanel;
import com.calrilia.jsonshared.StakeOnlyPanel;
import com.calrilia.jsonshared.StakeParamsPanel;
import com.calrilia.jsonshared.TextChooserPanel;
import com.calrilia.jsonshared.Utils;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

////////////////////////////////////////////////////////////////////

public class CustomGridPanel extends JPanel    {
    
    /**
     * Array index does not follow screen order: row 11 sits above row 6, rows 1, 7 and 14 share
     * the back group, and row 8 is nested inside row 7, all decided by the fixed indices used in
     * makePanel.
     */
    private JPanel rowPanel[],betTypePanel,greenTypePanel;
    private JLabel betTypeLabel[];
    private JButton rowButton[];
    /**
     * Index 0 holds the back green settings and index 1 the lay ones; every green and red getter
     * and setter below relies on that order.
     */
    private GreenPanel greenPanel[];
    /**
     * Shared size of the row buttons, 40 wide by rowHeight high; it is built in makePanel after
     * rowHeight already holds 20.
     */
    private Dimension flexiDim;
    private IntegerChooserPanel minRunnersPanel,maxRunnersPanel;
    /**
     * Back minimum, dutch minimum, back maximum and the two super value price choosers each go
     * into a different row in makePanel.
     */
    private PriceChooserPanel backMaxPriceChooser, backMinPriceChooser, dutchMinPriceChooser, superValueMaxChooser, superValueMinChooser;

    private OnOffPriceChooserPanel placeTriggerChooser,layMaxCoupledChooser;
    /**
     * Public, so callers can reach these two choosers directly as well as through
     * getStakePlanTrigger and getInsuranceCount; both routes act on the same widget.
     */
    public  OnOffIntegerChooserPanel stakePlanTriggerChooser, insuranceChooser;
    private OnOffIntegerChooserPanel stakePlanCapChooser,lowestOfXChooser,layTicksChooser;

    /**
     * Each panel holds a stake, stake mode, ticks and price mode; the ticks of layParamsPanel are
     * not read in this class, because lay ticks come from layTicksChooser.
     */
    private StakeParamsPanel backParamsPanel,layParamsPanel;
    private JCheckBox superValueCheck,useTargetPriceCheck,excludeCheck, excludeDutchCheck,layRatedCheck,recoverCheck;
    /**
     * Public like the choosers above; isIntelliSure and setIntelliSure act on this same box.
     */
    public  JCheckBox intelliSureCheck;
    private IntegerChooserPanel minStarsChooser;
    private int rowHeight = 20;
    /**
     * Sizes rowPanel and rowButton. makePanel indexes rows up to 15, so a value below 16 would
     * throw ArrayIndexOutOfBoundsException while the panel is built.
     */
    int rows = 16;
    private StakeOnlyPanel superValueStakePanel, layLossText,backLossText;
    public  JButton  resetButton;
    private TextChooserPanel placeModeChooser;
    /**
     * The two choices placeModeChooser is built from; setPlaceMode and getPlaceMode pass text to
     * and from that chooser.
     */
    private String[] placesString = {"PLACE ONLY", "EACH WAY"};
    private String ls;
    
    /************************************************************************/
    CustomGridPanel()   {
        // rows and the other initialised fields already hold their values here, because Java runs
        // field initialisers before the constructor body.
        rowPanel = new JPanel[rows];
        rowButton = new JButton[rows];
        // makePanel sets text on indices 0 to 7, so the array needs at least eight entries.
        betTypeLabel = new JLabel[10];
        betTypePanel = new JPanel();
        greenTypePanel = new JPanel();
        // Choosers created in the constructor are only configured here; each gets its place on
        // screen in makePanel.
        minRunnersPanel = new IntegerChooserPanel("Min Runners:", "", 2, 8, 1);
        maxRunnersPanel = new IntegerChooserPanel("Max Runners:", "", 2, 200, 1);
        placeModeChooser = new TextChooserPanel(placesString, "Places:");
        lowestOfXChooser = new OnOffIntegerChooserPanel("OFF", "PriceTrend Ticks","", 1, 20, 1);
        stakePlanTriggerChooser  = new OnOffIntegerChooserPanel("OFF", "Trigger:", " *  LayLoss", 1, 10, 1);
        stakePlanCapChooser  = new OnOffIntegerChooserPanel("OFF", "Cap:", " *  LayLoss", 2, 40, 1);
        // Back and lay settings each get their own StakeParamsPanel; getStake, getStakeMode and
        // getPriceMode choose between these two by bet type.
        backParamsPanel = new StakeParamsPanel("Back", Utils.BetTypeEnum.BACK, "X", AccountDetails.getCurrencyString());
        layParamsPanel = new StakeParamsPanel("Lay ", Utils.BetTypeEnum.LAY,"X",AccountDetails.getCurrencyString());
        layMaxCoupledChooser = new OnOffPriceChooserPanel("Max Coupled Price:", 50.0); 
        useTargetPriceCheck = new JCheckBox("Use Target Price (FG Calculated Odds)");
        insuranceChooser = new OnOffIntegerChooserPanel("OFF","Insure on","Runners",1, 3, 1);
        intelliSureCheck = new JCheckBox("Intelli-Stake");
        superValueCheck = new JCheckBox("Use SuperValue");
        superValueMinChooser = new PriceChooserPanel("Min Price: ", "ASC", "");
        superValueMaxChooser = new PriceChooserPanel("Max Price: ", "ASC", "");
        backMinPriceChooser  = new PriceChooserPanel("Min BackPrice:", "ASC", "");
        dutchMinPriceChooser = new PriceChooserPanel("Min DutchPrice:", "ASC", "");
        backMaxPriceChooser = new PriceChooserPanel("Max BackPrice", "ASC", "");
        minStarsChooser = new IntegerChooserPanel("Min Stars","",0,4,1);
        excludeCheck = new JCheckBox("Exclude Race if Fav < MinPrice");
        excludeDutchCheck = new JCheckBox("Exclude Race if Dutch Selection < MinPrice ");
        // excludeDutchLabel is declared below the constructor, which is legal because instance
        // fields are visible throughout the class; it is assigned here before makePanel adds it to
        // row 8.
        excludeDutchLabel = new JLabel(" Runner will be excluded if <Min Price");
        resetButton = new JButton("Reset Loss");
        recoverCheck = new JCheckBox("Recover Previous losses on Top/Insurance runners");
        // makePanel must run last because it calls methods such as setOpaque on the widgets
        // created above; running it earlier would throw NullPointerException on the first one
        // still null.
        makePanel();               
    }
    private JLabel excludeDutchLabel;
    
        /************************************************************************/
    private void makePanel()    {
        
        // Transparent so the parent's background shows between rows; the coloured blocks later in
        // makePanel turn their own opacity on.
        setOpaque(false);
        // Children stack vertically in the order they are added at the end of makePanel, which is
        // not array index order.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // superValueStakePanel, layLossText and backLossText are created here rather than in the
        // constructor; they are non-null once construction ends because the constructor calls
        // makePanel.
        superValueStakePanel = new StakeOnlyPanel("Stake:", AccountDetails.getCurrencyString());
        Utils.setMac(useTargetPriceCheck);
        Utils.setMac(intelliSureCheck);
        Utils.setMac(superValueCheck);
        Utils.setMac(excludeCheck);
        Utils.setMac(excludeDutchCheck);
        Utils.setMac(resetButton);
        Utils.setMac(recoverCheck);
        // Both group panels are transparent vertical stacks; betTypePanel later holds row 0, the
        // back group and row 2.
        betTypePanel.setOpaque(false);
        greenTypePanel.setOpaque(false);
        betTypePanel.setLayout(new BoxLayout(betTypePanel,BoxLayout.Y_AXIS));
        greenTypePanel.setLayout(new BoxLayout(greenTypePanel,BoxLayout.Y_AXIS));
        
        // Each check box is made transparent so the colour of the row or group behind it shows
        // through.
        useTargetPriceCheck.setOpaque(false);
        intelliSureCheck.setOpaque(false);
        superValueCheck.setOpaque(false);
        excludeCheck.setOpaque(false);
        excludeDutchCheck.setOpaque(false);
        recoverCheck.setOpaque(false);
        
        // layLossText goes into the stake plan row, and backLossText sits directly after
        // recoverCheck in row 14, so its "of " label follows the check box text.
        layLossText = new StakeOnlyPanel("LayLoss C/Fwd:", AccountDetails.getCurrencyString());                 
        backLossText = new StakeOnlyPanel("of ", AccountDetails.getCurrencyString());  
         
        JPanel superValuePanel = new JPanel();
        superValuePanel.setOpaque(false);
        superValuePanel.setLayout(new BoxLayout(superValuePanel,BoxLayout.Y_AXIS));
        // Top alignment matters because superValuePanel and stakePlanPanel end up side by side in
        // rowPanel[6]. That row is an X_AXIS BoxLayout, which lines children up by their Y
        // alignment.
        superValuePanel.setAlignmentY(TOP_ALIGNMENT);
        
        JPanel stakePlanPanel = new JPanel();
        stakePlanPanel.setOpaque(false);
        stakePlanPanel.setLayout(new BoxLayout(stakePlanPanel,BoxLayout.Y_AXIS));
        stakePlanPanel.setAlignmentY(TOP_ALIGNMENT);
        
        flexiDim = new Dimension(40, rowHeight) ;
        
        // Each pass makes one row and one button. Every button gets the text "Row i" and the
        // shared help listener; the manual anchor it opens comes from the action command set later
        // in makePanel.
        for (int i = 0; i < rowPanel.length; i++)   {
            
            rowPanel[i] = new JPanel();
            rowPanel[i].setOpaque(false);
            rowPanel[i].setLayout(new BoxLayout(rowPanel[i], BoxLayout.X_AXIS));
            // Left alignment on every row keeps their left edges lined up inside the vertical
            // BoxLayout parents, which place children by their X alignment.
            rowPanel[i].setAlignmentX(LEFT_ALIGNMENT);
            String s = "Row " + i;
            rowButton[i] = new JButton();
            Utils.setMac(rowButton[i]);
            rowButton[i].setFont(Utils.font10);
            rowButton[i].setOpaque(false);
            // With no border and no fill the button reads as a small text tag; helpListener sets
            // its background on hover.
            rowButton[i].setBorder(null);
            Utils.setMac(rowButton[i]);
            rowButton[i].setText(s);
            // Preferred, minimum and maximum sizes are all 40 by 20, so BoxLayout neither
            // stretches nor squeezes the button, whatever the width of the row.
            rowButton[i].setPreferredSize(flexiDim);
            rowButton[i].setMinimumSize(rowButton[i].getPreferredSize());
            rowButton[i].setMaximumSize(rowButton[i].getPreferredSize());
            // helpListener is already assigned here even though it is declared further down,
            // because field initialisers run before the constructor body that calls makePanel.
            rowButton[i].addMouseListener(helpListener);
         }
        // The labels start empty; text, fonts and borders are set below by index.
        for (int i = 0; i < betTypeLabel.length; i++)  {
            
            betTypeLabel[i] = new JLabel();
            Utils.setMac(betTypeLabel[i]);
        }
       // Index 0 is the back green panel and index 1 the lay one, matching the getters and setters
       // further down.
       greenPanel    = new GreenPanel[2];
       greenPanel[0] = new GreenPanel(Utils.BetTypeEnum.BACK );
       greenPanel[1] = new GreenPanel(Utils.BetTypeEnum.LAY );
      
       // Label 2 sits under the Super Value row in superValuePanel. Label 3 goes into rowPanel[10],
       // inside the lay stake plan box.
       betTypeLabel[2].setText("<html><p><i><font color = '#06600'>Bot will submit Back Bets on ANY runner trading at least double FG Target Odds<br>"
               + "(excluding Top rated and disregarding any minimum stars).</font></i></p></html>");
       // Capping the maximum at the preferred size stops the vertical BoxLayout of superValuePanel
       // from widening the label to the full panel width.
       betTypeLabel[2].setMaximumSize(betTypeLabel[2].getPreferredSize());
       betTypeLabel[3].setText("<html><p><i><font color = '#06600'>This feature can only be activated when Submit Lay Bets (row 3) is not set to ‘On Load’.</html>");
       // Label 3 is pinned at both ends, so the stake plan box can neither stretch nor compress
       // it.
       betTypeLabel[3].setMaximumSize(betTypeLabel[3].getPreferredSize());
       betTypeLabel[3].setMinimumSize(betTypeLabel[3].getPreferredSize());
      
       // The label is added now, and rowPanel[10] itself is placed into stakePlanPanel further down.
       rowPanel[10].add(betTypeLabel[3]);  
       
       // setLayTicks, getLayTicks and getTicks(LAY) read and write this chooser rather than
       // layParamsPanel; it sits in row 2 after the lay stake settings.
       layTicksChooser = new OnOffIntegerChooserPanel("OFF", " Target Price of Runner must be <= "," % below FG Odds.",1,90,1);
       layRatedCheck    = new JCheckBox("Lay Cold Top/Dutch:");
       layRatedCheck.setOpaque(false);
       Utils.setMac(layRatedCheck);
       // This chooser goes into row 14; setPlaceTrigger, getPlaceTrigger and setInsuranceEnabled
       // all act on it.
       placeTriggerChooser = new OnOffPriceChooserPanel("Submit Place Back on Top Rated if Win Price >", "ASC");
       betTypeLabel[0].setText("Back: ");
       betTypeLabel[1].setText(" Lay: ");
       // Action commands become the anchor of the manual URL. For example, "params1-4" opens the
       // home URL plus "velrolix-bot/manual/parameters#params1-4". Buttons 5, 6 and 7 all share
       // "params5-7".
       rowButton[4].setActionCommand("params1-4");
       // After its help button, row 0 holds the runner count limits, the place mode choice and the
       // colour key.
       rowPanel[0].add(rowButton[4]);
       rowPanel[0].add(Box.createRigidArea(Utils.spacer));
       rowPanel[0].add(minRunnersPanel);
       rowPanel[0].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[0].add(maxRunnersPanel);

       rowPanel[0].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[0].add(placeModeChooser);
       rowPanel[0].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[0].add(getKeyPanel());
       // Hides the price mode part of both stake panels; setBackPriceMode, getLayPriceMode and the
       // other price mode methods still delegate to these panels.
       backParamsPanel.hidePriceMode();
       layParamsPanel.hidePriceMode();
       // backPanel is opaque in the back colour and holds rows 1, 7 and 14. Those rows are
       // transparent, so they show this colour.
       JPanel backPanel = new JPanel();
       backPanel.setLayout(new BoxLayout(backPanel, BoxLayout.Y_AXIS));
       backPanel.setOpaque(true);
       backPanel.setBackground(Utils.cBack);
       backPanel.setAlignmentX(LEFT_ALIGNMENT);
       // Padding is 4 pixels on top, bottom and right but none on the left, so the help buttons in
       // this block stay flush with row 0's button.
       backPanel.setBorder(new EmptyBorder(4,0,4,4)); //top,left,bottom,right
       rowButton[5].setActionCommand("params5-7");
       // Row 1 holds the back stake settings, price trend ticks, target price, insurance and
       // intelli-stake controls.
       rowPanel[1].add(rowButton[5]);
       rowPanel[1].add(Box.createRigidArea(Utils.spacer));
       rowPanel[1].add(betTypeLabel[0]);
       rowPanel[1].add(backParamsPanel);
       rowPanel[1].add(Box.createRigidArea(Utils.spacer));
       rowPanel[1].add(lowestOfXChooser);
       rowPanel[1].add(Box.createRigidArea(Utils.spacer));
       rowPanel[1].add(useTargetPriceCheck);
       rowPanel[1].add(Box.createRigidArea(Utils.spacer));
       rowPanel[1].add(insuranceChooser);
       rowPanel[1].add(Box.createRigidArea(Utils.spacer));
       rowPanel[1].add(intelliSureCheck);
       
       // Labels 4 to 7 get 2 pixels of padding above and 4 below; they make up the two heading
       // strips of the trading station.
       for (int i = 4; i < 8; i++)   {
           
           betTypeLabel[i].setBorder(new EmptyBorder(2,0,4,0));

       }
       betTypeLabel[4].setText("BACK: ");
       betTypeLabel[5].setFont(Utils.font11i);
       betTypeLabel[5].setText("For automatic and semi-automatic trading with Top Rated and/or Dutch selections.");       
       betTypeLabel[6].setText("LAY: ");
       betTypeLabel[7].setFont(Utils.font11i);
       betTypeLabel[7].setText("For automatic and semi-automatic trading with all others.");
       
       // Rows 12 and 13 are heading strips, painted in the light back and light lay colours.
       rowPanel[12].setOpaque(true);
       rowPanel[13].setOpaque(true);
       rowPanel[12].setBackground(Utils.cLightBack);
       rowPanel[13].setBackground(Utils.cLightLay);
       rowPanel[12].add(betTypeLabel[4]);
       rowPanel[12].add(betTypeLabel[5]);
       rowPanel[12].add(Box.createHorizontalGlue());
       rowPanel[13].add(betTypeLabel[6]);
       rowPanel[13].add(betTypeLabel[7]);
       rowPanel[13].add(Box.createHorizontalGlue());
       betTypeLabel[4].setAlignmentX(LEFT_ALIGNMENT);
       betTypeLabel[5].setAlignmentX(LEFT_ALIGNMENT);
       greenPanel[0].setAlignmentX(LEFT_ALIGNMENT);
       greenPanel[1].setAlignmentX(LEFT_ALIGNMENT);
       // greenTypePanel stacks the back heading, the back green panel, a gap, the lay heading and
       // the lay green panel, in that order.
       greenTypePanel.add(rowPanel[12]);
       greenTypePanel.add(greenPanel[0]);
       greenTypePanel.add(Box.createRigidArea(Utils.leading));
       greenTypePanel.add(rowPanel[13]);
       greenTypePanel.add(greenPanel[1]);
       greenTypePanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(
       "<html><p color = '#ddadca'><strong>TRADING STATION</strong></p></html>"),new EmptyBorder(2,4,4,2))); //top,left,bottom,right
       rowButton[6].setActionCommand("params5-7");
       // Row 7 holds the minimum back price and the favourite exclusion, followed by row 8 nested
       // inside it.
       rowPanel[7].add(rowButton[6]);
       rowPanel[7].add(Box.createRigidArea(Utils.spacer));
       rowPanel[7].add(backMinPriceChooser);
       rowPanel[7].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[7].add(excludeCheck);
       rowPanel[7].add(Box.createRigidArea(Utils.doubleSpacer));
       // Row 8 is opaque in the dutch colour so the minimum dutch price reads as a separate block
       // inside row 7; the key's second swatch shows this same colour.
       rowPanel[8].setOpaque(true);
       rowPanel[8].setBackground(Utils.cDutch);
       rowPanel[8].add(dutchMinPriceChooser);
       // The half spacer joins row 7 after excludeCheck's spacer, so it sits directly in front of
       // the nested row 8, even though it is written between row 8's own adds.
       rowPanel[7].add(Box.createRigidArea(Utils.halfSpacer));
       rowPanel[8].add(excludeDutchLabel);
       rowPanel[7].add(rowPanel[8]);
       // Row 14 holds the maximum back price, minimum stars, place trigger and the recover option
       // with its loss amount.
       rowPanel[14].add(backMaxPriceChooser);
       rowPanel[14].add(Box.createRigidArea(Utils.spacer));
       rowPanel[14].add(minStarsChooser);
       rowPanel[14].add(Box.createRigidArea(Utils.spacer));
       rowPanel[14].add(placeTriggerChooser);
       rowPanel[14].add(Box.createRigidArea(Utils.spacer));
       rowPanel[14].add(Box.createRigidArea(Utils.spacer));
       rowPanel[14].add(recoverCheck);
       rowPanel[14].add(backLossText);
       // The add order sets the screen order of the back group: row 1, a gap, row 7 with row 8
       // inside, then row 14.
       backPanel.add(rowPanel[1]);
       backPanel.add(Box.createRigidArea(Utils.leading));
       backPanel.add(rowPanel[7]);
       backPanel.add(rowPanel[14]);
       
       rowButton[7].setActionCommand("params5-7");
       // Same 4, 0, 4, 4 padding as backPanel, so the contents of the lay row line up with the
       // back rows above.
       rowPanel[2].setBorder(new EmptyBorder(4,0,4,4)); //top,left,bottom,right
       rowPanel[2].add(rowButton[7]);
       rowPanel[2].add(Box.createRigidArea(Utils.spacer));
       // Row 2 paints its own lay colour because it is added straight to betTypePanel, which is
       // transparent, unlike rows 1, 7 and 14 inside backPanel.
       rowPanel[2].setOpaque(true);
       rowPanel[2].setBackground(Utils.cLightLay);
       rowPanel[2].add(betTypeLabel[1]);
       rowPanel[2].add(layParamsPanel);
       rowPanel[2].setBackground(Utils.cLightLay);
       // The lay row mixes layParamsPanel with separate widgets for lay ticks, the maximum coupled
       // price and the cold top or dutch lay option.
       rowPanel[2].add(layTicksChooser);
       rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[2].add(layMaxCoupledChooser);
       rowPanel[2].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[2].add(layRatedCheck);
       // Row 4 is the main row of the stake plan: trigger, cap, the carried-forward lay loss and
       // the reset button.
       rowButton[8].setActionCommand("params8");
       rowPanel[4].setOpaque(true);
       rowPanel[4].setBackground(Utils.cLightLay);
       rowPanel[4].add(rowButton[8]);
       rowPanel[4].add(Box.createRigidArea(Utils.spacer));
       rowPanel[4].add(stakePlanTriggerChooser);
       rowPanel[4].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[4].add(stakePlanCapChooser);
       rowPanel[4].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[4].add(layLossText);
       rowPanel[4].add(Box.createRigidArea(Utils.doubleSpacer));
       // resetButton is public and gets no listener in this class; any action it has is attached
       // from outside through the public field.
       rowPanel[4].add(resetButton);
       
       rowPanel[15].setOpaque(true);
       rowPanel[15].setBackground(Utils.cLightLay);
       stakePlanPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(
                   "<html><p><i> Lay Stake Plan </i></p><html>"),new EmptyBorder(2,4,4,2))); //top,left,bottom,right
       // The box is opaque in the light lay colour, matching rows 4 and 15 inside it.
       stakePlanPanel.setOpaque(true);
       stakePlanPanel.setBackground(Utils.cLightLay);
       stakePlanPanel.add(rowPanel[4]);
       stakePlanPanel.add(Box.createRigidArea(Utils.leading));
       stakePlanPanel.add(rowPanel[15]);
       stakePlanPanel.add(Box.createRigidArea(Utils.leading));
       // rowPanel[10] carries only label 3 and is added last, so that note sits at the foot of the
       // stake plan box.
       stakePlanPanel.add(rowPanel[10]);
       rowButton[9].setActionCommand("params9");
       // Row 5 holds the super value switch, its stake, and its minimum and maximum prices.
       rowPanel[5].add(rowButton[9]);
       rowPanel[5].add(Box.createRigidArea(Utils.spacer));
       rowPanel[5].add(superValueCheck);
       rowPanel[5].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[5].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[5].add(superValueStakePanel);
       rowPanel[5].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[5].add(superValueMinChooser);
       rowPanel[5].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[5].add(superValueMaxChooser);
       superValuePanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(
                   "<html><p><i> Super Value </i></p><html>"),new EmptyBorder(2,4,4,2))); //top,left,bottom,right
       // superValuePanel stacks row 5 above the explanatory label 2.
       superValuePanel.add(rowPanel[5]);
       superValuePanel.add(Box.createRigidArea(Utils.leading));
       superValuePanel.add(betTypeLabel[2]);
       
       stakePlanPanel.setAlignmentY(TOP_ALIGNMENT);
       // Row 6 places the stake plan box first and the super value box to its right, each followed
       // by two double spacers.
       rowPanel[6].add(stakePlanPanel);
       rowPanel[6].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[6].add(Box.createRigidArea(Utils.doubleSpacer));
       superValuePanel.setAlignmentY(TOP_ALIGNMENT);
       rowPanel[6].add(superValuePanel);
       rowPanel[6].add(Box.createRigidArea(Utils.doubleSpacer));
       rowPanel[6].add(Box.createRigidArea(Utils.doubleSpacer));
       // betTypePanel stacks row 0, the back group and the lay row 2, separated by a full and then
       // a half leading gap.
       betTypePanel.add(rowPanel[0]);
       betTypePanel.add(Box.createRigidArea(Utils.leading));
       betTypePanel.add(backPanel);
       betTypePanel.add(Box.createRigidArea(Utils.halfLeading));
       betTypePanel.add(rowPanel[2]);
       betTypePanel.setAlignmentY(TOP_ALIGNMENT);
       // Row 11 puts the main settings on the left and the profile import panel on the right; both
       // are top aligned, so the shorter one does not centre vertically against the taller.
       rowPanel[11].add(betTypePanel);
       rowPanel[11].add(makeImportPanel());
       // Final vertical order of the whole panel: row 11, a gap, row 3, then row 6.
       add(rowPanel[11]);
       add(Box.createRigidArea(Utils.leading));
       add(rowPanel[3]);
       add(rowPanel[6]);
    }
    
    /************************************************************************/
    public void lock()   {

        // Switches off editing on the runner limits, both stake panels, the price and stars
        // choosers, the super value group, both green panels and the target price, exclude,
        // insurance, intelli-stake and recover controls. lockForEqualDutch(false),
        // enableStakePlanTrigger, setStakePlanEnabled and setInsuranceEnabled are the methods here
        // that can switch parts of this back on.
        minRunnersPanel.lock();
        maxRunnersPanel.lock();
        backParamsPanel.lock();
        layParamsPanel.lock();
        placeTriggerChooser.lock();
        lowestOfXChooser.lock();
        stakePlanTriggerChooser.lock();
        stakePlanCapChooser.lock();
        backMinPriceChooser.lock();
        dutchMinPriceChooser.lock();
        minStarsChooser.lock();
        backMaxPriceChooser.lock();
        superValueCheck.setEnabled(false);
        superValueStakePanel.lock();
        superValueMaxChooser.lock();
        superValueMinChooser.lock();
        greenPanel[0].lock();
        greenPanel[1].lock();
        useTargetPriceCheck.setEnabled(false);
        excludeCheck.setEnabled(false);
        insuranceChooser.lock();
        intelliSureCheck.setEnabled(false);
        recoverCheck.setEnabled(false);
    } 
    
    /************************************************************************/
    public void setMinRunners(int n) {
    
        // No check here ties the minimum to getMaxRunners; any limit enforcement belongs to the
        // chooser itself.
        minRunnersPanel.setValue(n);
    }
    
    /************************************************************************/
    public int getMinRunners()  {
    
        return minRunnersPanel.getValue();
    }
    
    /************************************************************************/
    public void setMaxRunners(int n) {
    
        maxRunnersPanel.setValue(n);
    }
    
    /************************************************************************/
    public int getMaxRunners()  {
    
        return maxRunnersPanel.getValue();
    }

    /************************************************************************/
    public void setBackStake(double d) {
    
        // The back stake lives in backParamsPanel; getStake(BACK) reaches it through getBackStake.
        backParamsPanel.setStake(d);
    }
    
    /************************************************************************/
    public double getBackStake()    {
    
        return backParamsPanel.getStake();
    }
    
    /************************************************************************/
    public void setBackStakeMode(Utils.StakeModeEnum e) {

        backParamsPanel.setStakeMode(e);
    }
    
    /************************************************************************/
    public Utils.StakeModeEnum getBackStakeMode()   {
    
        return backParamsPanel.getStakeMode();
    }
    
    /************************************************************************/
    public void setBackTicks(int n) {

        // Back ticks come from backParamsPanel, whereas lay ticks come from the separate
        // layTicksChooser; getTicks picks between the two.
        backParamsPanel.setTicks(n);
    }
    
    /************************************************************************/
    public int getBackTicks()   {
    
        return backParamsPanel.getTicks();
    }

    /************************************************************************/
    public void setBackPriceMode(Utils.PriceModeEnum e)   {
    
        backParamsPanel.setPriceMode(e);
    }
    
    /************************************************************************/
    public Utils.PriceModeEnum getBackPriceMode()    {
    
        return backParamsPanel.getPriceMode();
    }



    /************************************************************************/
    public void setPlaceTrigger(double d)    {
    
        placeTriggerChooser.setValue(d);
    }
    
    /************************************************************************/
    public double getPlaceTrigger() {
    
        return  placeTriggerChooser.getValue(); 
    }
    
    /************************************************************************/
    public void setLowestOfX(int n)    {
    
        // The price trend ticks chooser sits in row 1; lockForEqualDutch locks and unlocks it.
        lowestOfXChooser.setValue(n);
    }
    
    /************************************************************************/
    public int getLowestOfX() {
    
        return  lowestOfXChooser.getValue(); 
    }
    
    /************************************************************************/
    public void setLayStake(double d) {
    
        layParamsPanel.setStake(d);
    }
    
    /************************************************************************/
    public double getLayStake()    {
    
        return layParamsPanel.getStake();
    }
    
    /************************************************************************/
    public void setLayStakeMode(Utils.StakeModeEnum e) {

        layParamsPanel.setStakeMode(e);
    }
    
    /************************************************************************/
    public Utils.StakeModeEnum getLayStakeMode()   {
    
        return layParamsPanel.getStakeMode();
    }
    
    /************************************************************************/
    public void setLayTicks(int n) {

        // Stored in layTicksChooser in row 2, not in layParamsPanel as the back ticks are.
        layTicksChooser.setValue(n);
    }
    
    /************************************************************************/
    public int getLayTicks()   {
    
        return layTicksChooser.getValue();
    }

    /************************************************************************/
    public void setLayPriceMode(Utils.PriceModeEnum e)   {
    
        layParamsPanel.setPriceMode(e);
    }
    
    /************************************************************************/
    public Utils.PriceModeEnum getLayPriceMode()    {
    
        return layParamsPanel.getPriceMode();
    }
     
    /************************************************************************/
    public void setLayMaxCoupledOdds(double d) {
    
        layMaxCoupledChooser.setValue(d);
    }
    
    /************************************************************************/
    public double getLayMaxCoupledOdds() {
    
        return layMaxCoupledChooser.getValue();
    }
    
    /************************************************************************/
    public void setLayRatedRunners(boolean b)  {
    
        layRatedCheck.setSelected(b);
    }
    
    /************************************************************************/
    public boolean isLayRatedRunners()   {
    
       return layRatedCheck.isSelected();
    }
    
    /************************************************************************/
    public double getStake(Utils.BetTypeEnum e)    {
    
        // Only BACK selects the back panel; any other value, including null, falls to the lay
        // branch. For example, getStake(LAY) returns layParamsPanel.getStake().
        if (e == Utils.BetTypeEnum.BACK)    {
            
            return getBackStake();
        }
        else    {
            
            return getLayStake();
        }
    }
    
    /************************************************************************/
    public Utils.StakeModeEnum getStakeMode(Utils.BetTypeEnum e)    {
    
        // Same rule as getStake: BACK gives the back panel's stake mode, and anything else gives
        // the lay one.
        if (e == Utils.BetTypeEnum.BACK)    {
            
            return getBackStakeMode();
        }
        else    {
            
            return getLayStakeMode();
        }
    }
    
    /************************************************************************/
    public int getTicks(Utils.BetTypeEnum e)    {
    
        // getTicks(BACK) returns backParamsPanel.getTicks(), while getTicks(LAY) returns the value
        // of layTicksChooser, so the two results come from differently built widgets.
        if (e == Utils.BetTypeEnum.BACK)    {
            
            return getBackTicks();
        }
        else    {
            
            return getLayTicks();
        }
    }
    
    /************************************************************************/
    public Utils.PriceModeEnum getPriceMode(Utils.BetTypeEnum e)    {
    
        // BACK reads the back panel's price mode and anything else reads the lay panel's, even
        // though makePanel hid both price mode controls.
        if (e == Utils.BetTypeEnum.BACK)    {
            
            return getBackPriceMode();
        }
        else    {
            
            return getLayPriceMode();
        }
    }
  
    
    /************************************************************************/
    public void setStakePlanTrigger(int n)   {
    
        stakePlanTriggerChooser.setValue(n);
    }
    
    /************************************************************************/
    public int getStakePlanTrigger()    {
    
        return stakePlanTriggerChooser.getValue();
    }

    /***********************************************************************/
    public void enableStakePlanTrigger(boolean b)   {

        // Toggles only the inner chooser and leaves the current trigger value in place;
        // setStakePlanEnabled also overwrites the value.
        stakePlanTriggerChooser.chooser.setEnabled(b);
    }
            
    /************************************************************************/
    public void setStakePlanCap(int n)   {
    
        stakePlanCapChooser.setValue(n);
    }
    
    /************************************************************************/
    public int getStakePlanCap()    {
    
        return stakePlanCapChooser.getValue();
    }
    
    /************************************************************************/
    public void setUseTargetPrice(boolean b)    {
    
        useTargetPriceCheck.setSelected(b);
    }
    
    /************************************************************************/
    public boolean isUseTargetPrice()   {
    
        return useTargetPriceCheck.isSelected();
    }
    
    /************************************************************************/
    public void setBackMinPrice(double d) {
    
        backMinPriceChooser.setValue(d);
    }
    
    /************************************************************************/
    public double getBackMinPrice() {
    
        return backMinPriceChooser.getValue();
    }
     
    /************************************************************************/
    public void setDutchMinPrice(double d) {
    
        dutchMinPriceChooser.setValue(d);
    }
    
    /************************************************************************/
    public double getDutchMinPrice() {
    
        return dutchMinPriceChooser.getValue();
    }
    
    /************************************************************************/
    public void setBackMaxPrice(double d) {
    
        backMaxPriceChooser.setValue(d);
    }
    
    /************************************************************************/
    public double getBackMaxPrice() {
    
        return backMaxPriceChooser.getValue();
    }
    
    /************************************************************************/
    public void setBackMinStars(int n)   {
    
        minStarsChooser.setValue(n);
    }
    
    /************************************************************************/
    public int getBackMinStars()    {
    
        return minStarsChooser.getValue();
    }
    
    /************************************************************************/
    public void setSuperValue(boolean b) {
        
        superValueCheck.setSelected(b);
    }
    
    /***********************************************************************/
    public boolean isSuperValue() {
        
        return superValueCheck.isSelected();
    }  
     
     /************************************************************************/
    public void setSuperValueStake(double d) {
    
        superValueStakePanel.setValue(d);
    }
    
    /************************************************************************/
    public double getSuperValueStake() {
    
        return superValueStakePanel.getValue();
    }
    
   
    /************************************************************************/
    public void setSuperValueMinPrice(double d) {
        
        superValueMinChooser.setValue(d);
    }
    
    /***********************************************************************/
    public double getSuperValueMinPrice() {
    
        return superValueMinChooser.getValue();
    }
    
    /************************************************************************/
    public void setSuperValueMaxPrice(double d) {
        
        superValueMaxChooser.setValue(d);
    }
    
    /***********************************************************************/
    public double getSuperValueMaxPrice() {
    
        return superValueMaxChooser.getValue();
    }
    
    /************************************************************************/
    public void setStakePlanEnabled(boolean b)  {
    
        // For both true and false, the trigger is set to -1 before the chooser is enabled or
        // disabled; how -1 is shown is up to OnOffIntegerChooserPanel, and getStakePlanTrigger
        // then returns whatever the chooser holds after that write.
        setStakePlanTrigger(-1);
        stakePlanTriggerChooser.chooser.setEnabled(b);
    }

    /************************************************************************/
    public void setInsuranceCount(int n)   {
    
        // The insurance count lives in insuranceChooser in row 1; the public field reaches the
        // same widget.
        insuranceChooser.setValue(n);
    }
    
    /************************************************************************/
    public int getInsuranceCount()  {
    
        return insuranceChooser.getValue();
    }
    
    /************************************************************************/
    public void setIntelliSure(boolean b)   {
    
        intelliSureCheck.setSelected(b);
    }
    
    /************************************************************************/
    public boolean isIntelliSure()  { 

        return intelliSureCheck.isSelected();
    }

    /************************************************************************/
    public void setBackGreenMode(Utils.GreenModeEnum e)  {
    
        // Index 0 is the back green panel; every back green and red method goes there.
        greenPanel[0].setGreenMode(e);
    }
    
    /************************************************************************/
    public Utils.GreenModeEnum getBackGreenMode()   {
    
        return greenPanel[0].getGreenMode();
    }

    /************************************************************************/
    public void setBackGreenTicks(int n)  {
    
       greenPanel[0].setGreenTicks(n);
    }
    
    /************************************************************************/
    public int getBackGreenTicks()   {
    
        return greenPanel[0].getGreenTicks();
    }

    /************************************************************************/
    public void setBackRedMode(Utils.GreenModeEnum e)   {
    
       greenPanel[0].setRedMode(e);
    }
    
    /************************************************************************/
    public Utils.GreenModeEnum getBackRedMode()    {
    
        return greenPanel[0].getRedMode();
    }

    /************************************************************************/
    public void setBackRedTicks(int n)   {
    
        greenPanel[0].setRedTicks(n);
    }
    
    /************************************************************************/
    public int getBackRedTicks()    {
    
        return greenPanel[0].getRedTicks();
    }

    /************************************************************************/
    public void setLayGreenMode(Utils.GreenModeEnum e)  {
    
        // Index 1 is the lay green panel; every lay green and red method goes there.
        greenPanel[1].setGreenMode(e);
    }
    
    /************************************************************************/
    public Utils.GreenModeEnum getLayGreenMode()   {
    
       return greenPanel[1].getGreenMode();
    }

    /************************************************************************/
    public void setLayGreenTicks(int n)  {
    
        greenPanel[1].setGreenTicks(n);
    }
    
    /************************************************************************/
    public int getLayGreenTicks()   {
    
        return greenPanel[1].getGreenTicks();
    }

    /************************************************************************/
    public void setLayRedMode(Utils.GreenModeEnum e)   {
    
       greenPanel[1].setRedMode(e);
    }
    
    /************************************************************************/
    public Utils.GreenModeEnum getLayRedMode()    {
    
        return greenPanel[1].getRedMode();
    }

    /************************************************************************/
    public void setLayRedTicks(int n)   {
    
        greenPanel[1].setRedTicks(n);
    }
    
    /************************************************************************/
    public int getLayRedTicks()    {
    
        return greenPanel[1].getRedTicks();
    }
    
    /***********************************************************************/  
    public void lockBackStake(boolean b)    {
    
        // Locks or unlocks only the stake text of backParamsPanel; its other settings are left as
        // they are.
        backParamsPanel.lockStakeText(b);
    }
    
    /************************************************************************/
    public void setFavExclude(boolean b)    {
    
        // excludeCheck is the favourite exclusion box in row 7.
        excludeCheck.setSelected(b);
    }
    
    /************************************************************************/
    public boolean isFavExclude()  {
    
        return excludeCheck.isSelected();
    }
    
    /************************************************************************/
    public void setDutchExclude(boolean b)    {
    
        excludeDutchCheck.setSelected(b);
    }
    
    /************************************************************************/
    public boolean isDutchExclude()  {
    
        return excludeDutchCheck.isSelected();
    }
    
    /************************************************************************/
    public void setLayLoss(double d)    {
    
        // Writes through setAllValues, whereas getLayLoss reads back through getValue.
        layLossText.setAllValues(d);
    }
    
    /************************************************************************/
    public double getLayLoss()  {
    
       return layLossText.getValue();
    }
    
    /************************************************************************/
    public void setBackLoss(double d)    {
    
        // Same write and read pair as the lay loss, on the field beside the recover box in row 14.
        backLossText.setAllValues(d);
    }
    
    /************************************************************************/
    public double getBackLoss()  {
    
        return backLossText.getValue();
    }
    
    /************************************************************************/
    public void setBackRecover(boolean b)    {
    
        recoverCheck.setSelected(b);
    }
    
    /************************************************************************/
    public boolean isBackRecover()  {
    
        return recoverCheck.isSelected();
    } 
    
    /************************************************************************/
    public void setPlaceMode(String s)  {
    
        // The chooser was built from placesString, so the text passed here is expected to be one
        // of its two entries.
        placeModeChooser.setValue(s);
    }
    
    /************************************************************************/
    public String getPlaceMode()    {
    
        return placeModeChooser.getValue();
    }
    
    /************************************************************************/
    public void lockForEqualDutch(boolean b)    {
    
        // true disables the target price check, the super value check and the price trend chooser;
        // false enables all three again, even if lock had disabled them before.
        if (b)    {
            
            useTargetPriceCheck.setEnabled(false);
            superValueCheck.setEnabled(false);
            lowestOfXChooser.lock();
        }
        else    {
            
            useTargetPriceCheck.setEnabled(true);
            superValueCheck.setEnabled(true);
            lowestOfXChooser.unLock();
        }
    }

///////////////////////////////////////////////////////////////////////////////
    // Row buttons highlight on hover and open the matching manual section when pressed
    public MouseListener helpListener =     new MouseListener() {
    // The listener is shared by every row button. button, command and url are overwritten on each
    // event, so they carry nothing from one event to the next.
    private JButton button;
    private String command;
    private String url;
    
    // In makePanel this listener is attached only to row buttons; adding it to a component that is
    // not a JButton would throw ClassCastException in each handler below.
    @Override
    public void mouseEntered(MouseEvent evt) {
        
            button = (JButton)evt.getSource();
            button.setBackground(Utils.cLightGreen);
        }

    // Sets white on exit, not the colour the button had before the mouse entered.
    @Override
    public void mouseExited(MouseEvent evt)  {
            
            button = (JButton)evt.getSource();
            button.setBackground(Color.white);
    }

    // Opens the manual on press rather than on release, so pressing and then dragging off the
    // button still opens it. For rowButton[5] the URL is the home URL plus
    // "velrolix-bot/manual/parameters#params5-7".
    @Override
    public void mousePressed(MouseEvent evt) {
            
        button = (JButton)evt.getSource();
        command = button.getActionCommand();
        url = Tracker.getHomeURL()+  "velrolix-bot/manual/parameters#";
        url = url + command;
        // Any exception, such as a desktop without browse support or a malformed URI, is caught
        // and ignored, so a failed open shows nothing to the user.
        try {
                
            Desktop.getDesktop().browse(URI.create(url));
            }
        catch (Exception e) {

        }
    }
    
    // Release and click do nothing; all the work happens in mousePressed.
    @Override
    public void mouseReleased(MouseEvent evt) {

    }

    @Override
    public void mouseClicked(MouseEvent evt) {

        }
    };

    /***********************************************************************/
    private JPanel getKeyPanel()   {
        
        // This builds the colour key of three swatches. Their colours match backPanel (back),
        // rowPanel[8] (dutch) and the lay rows, so the key stays correct only if those colours
        // change together.
        JPanel bigPanel = new JPanel();
        // Transparent horizontal strip holding the legend label and three pairs of swatch and
        // text.
        bigPanel.setOpaque(false);
        bigPanel.setLayout(new BoxLayout(bigPanel,BoxLayout.X_AXIS));
        JPanel littlePanel[] = new JPanel[3];
        CustomButton littleButton[] = new CustomButton[3];
        JLabel littleLabel[] = new JLabel[3];
        // bg and tx start as the back values used by swatch 0; the loop overwrites them at i == 1
        // and i == 2.
        Color bg = Utils.cBack;
        JLabel legendLabel = new JLabel("Key: ");
        legendLabel.setFont(Utils.font11i);
        String tx = "Backing Top & Dutch Rated";
      
        // Spacing per pass: two double spacers before each pair and two after every pair but the
        // last, so three pairs give 6 + 4 = 10 rigid areas.
        for (int i = 0; i < littlePanel.length; i++)    {

            if (i == 1) {
                
                tx = "Dutch Bets only";
                bg = Utils.cDutch;
            }
            else if (i == 2)    {
                
                tx = "Lay only";
                bg = Utils.cLightLay;
            }
            
            littlePanel[i] = new JPanel();
            littlePanel[i].setOpaque(false);
            littlePanel[i].setLayout(new BoxLayout(littlePanel[i], BoxLayout.X_AXIS));
            // Each swatch is a CustomButton given the same colour twice, so it shows the single
            // colour of its group.
            littleButton[i] = new CustomButton("mm", 20, bg, bg);
            littleLabel[i] = new JLabel(tx);
            Utils.setMac(littleLabel[i]);
            // Only the first pair carries the "Key: " label, so it appears once, at the far left.
            if (i == 0) {
                
                littlePanel[i].add(legendLabel);
                littlePanel[i].add(Box.createRigidArea(Utils.doubleSpacer));
            }
            littlePanel[i].add(littleButton[i]);
            littlePanel[i].add(Box.createRigidArea(Utils.spacer));
            littlePanel[i].add(littleLabel[i]);
            littlePanel[i].setAlignmentX(LEFT_ALIGNMENT);
            bigPanel.add(Box.createRigidArea(Utils.doubleSpacer));
            bigPanel.add(Box.createRigidArea(Utils.doubleSpacer));
            bigPanel.add(littlePanel[i]);
            if (i < littlePanel.length -1)  {
                
                bigPanel.add(Box.createRigidArea(Utils.doubleSpacer));
                bigPanel.add(Box.createRigidArea(Utils.doubleSpacer));
            }
        }
        return bigPanel;
    }
    
        /***********************************************************************/
    private JPanel makeImportPanel()  {
    
        // Builds the profile help panel: an HTML explanation, a row with a prompt and the Info
        // button, and a warning note.
        JPanel importPanel = new JPanel();
        JPanel createRow = new JPanel();
        JButton infoButton = new JButton("Info");
        JLabel editLabel = new JLabel();
        JLabel createLabel = new JLabel();
        JLabel noteLabel = new JLabel();
    
        Utils.setMac(editLabel);
        Utils.setMac(createLabel);
        Utils.setMac(noteLabel);
        createLabel.setForeground(Color.blue);
        editLabel.setForeground(Color.blue);
        noteLabel.setForeground(Utils.cWarning);
        
        // infoListener is already assigned here because field initialisers run before the
        // constructor calls makePanel, which calls this method.
        infoButton.addActionListener(infoListener);
        importPanel.setLayout(new BoxLayout(importPanel, BoxLayout.Y_AXIS));
        createRow.setLayout(new BoxLayout(createRow, BoxLayout.X_AXIS));
        importPanel.setOpaque(false);
        createRow.setOpaque(false);
        
        // The text is HTML so the label breaks at each <br> and bolds the button names.
        String editText = "<html><p>";
        editText += "You can edit and preserve Profiles you've imported via VelroLix.com ";
        editText += "<br>";
        editText += "<strong>and then click Save Current Profile</strong> and then <strong>Export Local</strong>.";
        editText += "<br>";
        editText += "This will save the changes to your local drive and can be recalled at any time.";
        editText += "<br><br>";
        editText += "Note: You can't change the Profile number, but you can always re-import";
        editText += "<br>";
        editText += "the original from VelroLix.com.";
        editText += "</p></html>";
        editLabel.setText(editText);  
        importPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(
                       "<html><p color = 'blue'><i>Create/Edit and Save Profiles</i></p></html>"), 
                        new EmptyBorder(0,4,0,4)));
        createLabel.setText("Or you can create your own User Profiles: ");
        noteLabel.setText("*These parameters can be adjusted pro-rata to suit");
        createRow.add(createLabel);
        createRow.add(infoButton);
        // Left X alignment on both children keeps them flush in the vertical layout of
        // importPanel.
        editLabel.setAlignmentX(LEFT_ALIGNMENT);
        createRow.setAlignmentX(LEFT_ALIGNMENT);
        importPanel.add(editLabel);
        importPanel.add(createRow);
        importPanel.add(noteLabel);
        // Top Y alignment matches betTypePanel, so the two sit level at the top of row 11.
        importPanel.setAlignmentY(TOP_ALIGNMENT);
        return importPanel;
    }
    
        /**
         * One shared listener for the Info button; url is rebuilt on every press, so nothing
         * carries over between presses.
         */
        ActionListener infoListener = new ActionListener()  {
    
        String url;
        
        @Override public void actionPerformed(ActionEvent e)    {
        
            url = Tracker.getHomeURL();
            // The anchor is fixed, giving the home URL plus
            // "velrolix-bot/manual/sample-settings#settings-19-25".
            url += "velrolix-bot/manual/sample-settings#settings-19-25";
            
            // As in helpListener, any failure to browse is caught and ignored, so nothing is shown
            // when the page cannot open.
            try {
                
                Desktop.getDesktop().browse(URI.create(url));
            }
            catch (Exception ex)    {
                
            }
        }
    };
    
        /*********************************************************************************/
    public void setInsuranceEnabled(boolean b)   {

        // Enables or disables the inner chooser of placeTriggerChooser in row 14 and leaves its
        // value unchanged.
        placeTriggerChooser.chooser.setEnabled(b);
    }
}
