/*
 * Builds one horizontal row of a Swing runner table: an optional graph button, a silks button, a
 * cloth-number button, a narrow win/dutch marker and fifteen label cells, laid out left to right.
 * The constructor sizes the fixed buttons and calls makePanel to create and add the cells, then
 * starts a thread that loads the silks icon. A negative selectionId makes the row a header with
 * column titles; otherwise it is a runner row whose cells the public setters later fill with
 * prices, bets, profit and loss, and mode markers. Several setters share cells: column 8 holds
 * either the back bet or a warning, and column 1 holds price, rating or mode text. nonRunnerCount
 * grows as targets are set and adds that many asterisks to later target text in WIN mode.
 */
package com.velrolix.FGBOT;

import com.calrilia.betting.JSONBet;
import com.calrilia.jsonshared.BfGraphFrame;
import com.calrilia.jsonshared.GraphButton;
import com.calrilia.jsonshared.Utils;
import com.calrilia.jsonshared.Utils.BetTypeEnum;
import com.calrilia.jsonshared.Utils.MarketModeEnum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({ "serial", "unused" })
public class RunnerUpdatePanel extends JPanel
{
	// Number of label cells, which sets the size of the button array and the loop bounds in
	// makePanel; makePanel indexes cells up to 14 directly, so it must stay at least 15.
	private int count = 15;
	// Despite its name, only the target setters change this count; in WIN mode it is the number of
	// asterisks added after a target price.
	public int nonRunnerCount = 0;
	private int rowHeight = 20;
	private long selectionId;
	private boolean showGraphButton = false;
	private boolean showLow = false;
	private boolean scratchEnabled = false;
	// When false, the scratch column is never added, the header gets no "Scratch" text and
	// setNotLay does nothing.
	private boolean LAY = true;
	// Once cancelBackBetRunner sets this, the name keeps its warning colour, because setWinner and
	// setVirtualWinner then leave the foreground alone.
	private boolean backRunnerCancelled = false;
	private Color color = Color.white;
	private String currency;
	private boolean nonRunner = false;
	private Utils.MarketModeEnum marketModeEnum = Utils.MarketModeEnum.WIN;
	
	private String runnerName = "";
	private String longRunnerName = "";
	private String marketId;
	// Base address for remote silks images; makeSilksButton appends the silks name to it.
	private String silksString = "https://content.betfair.com/feeds_images/Horses/SilkColours/";
	private URL silksURL = null;
	private JButton silksButton; 
	private JButton clothButton;
	private JButton winDutchButton; 
	// Arrow characters used in the mode text of column 1 and the steamer-change text of column 13.
	private String upArrow = "\u2191";
	private String downArrow = "\u2193";
	
	// Both stay -1 until setBackButton and setLayButton run; the runner branch of makePanel sets
	// them to 4 and 6, and the hover listeners and setNonRunner index cells with them.
	int backColumn = -1, layColumn = -1;
	
    JButton betButton = new JButton();
    
    GraphButton graphButton;
    
    // Cells indexed as in the column table above makePanel, plus 13 for the steamer change and 14
    // for the steamer mode (header texts "Steamin'" and "Class").
    JLabel[] button = new JLabel[count];
    
    // Shared size object: the constructor resizes it before each customise call, and makePanel
    // replaces it for every cell.
    Dimension flexiDim = new Dimension();
    
    BetTypeEnum outBetType = null;

    // A negative selectionId builds a header row. marketId is used later by the graph listener,
    // and silksName picks the silks mode described in makeSilksButton.
    public RunnerUpdatePanel(Color col, long selectionId, String runnerName, String longRunnerName, String silksName, String marketId, int rowHeight,
    		boolean showGraphButton, boolean showLow, String currency, MarketModeEnum marketModeEnum, boolean LAY) 
	{
		this.color = col;
		this.selectionId = selectionId;
		this.runnerName = runnerName;
		this.rowHeight = rowHeight;
		this.currency = currency;
		this.marketModeEnum = marketModeEnum;
		this.marketId = marketId;
		this.longRunnerName = longRunnerName;
		this.showLow = showLow;
		this.showGraphButton = showGraphButton;
		graphButton = new GraphButton(Color.white);
		silksButton = new JButton();
		clothButton = new JButton();
		winDutchButton = new JButton();
		this.LAY = LAY;
		
		// The win/dutch marker is 8 pixels wide and the cloth button is 14, both at the row
		// height. flexiDim is resized before each call so each button gets its own width.
		flexiDim.setSize(8, rowHeight);
		winDutchButton = new JButton();
		Utils.customiseButton(winDutchButton, 0, 0, Color.white, Color.white, flexiDim, Utils.font11);
		
		flexiDim.setSize(14, this.rowHeight);
		Utils.customiseButton(clothButton, 0, 0, Color.white, Color.white, flexiDim, Utils.font11);
		clothButton.setHorizontalAlignment(SwingConstants.CENTER);
		// With an X_AXIS BoxLayout, components appear in the order they are added, so the add
		// sequence in makePanel sets the column order.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(true);
		setBackground(Utils.vLgray);
		// A one-pixel empty bottom border leaves a gap between stacked rows.
		this.setBorder(new EmptyBorder(0, 0, 1, 0));
		makePanel();
		
		// Silks are built on a separate thread once the row is made, so the silks button may get
		// its icon and size after this panel has been laid out, and the row is then laid out again.
		MakeSilks makeSilks = new MakeSilks(silksName);
		makeSilks.start();
	}
    
    // Runs makeSilksButton off the constructor's thread, then calls revalidate so the row is laid
    // out again with the icon's size.
    public class MakeSilks extends Thread
    {
    	private String silksName;
    	public MakeSilks(String silksName)
    	{
    		this.silksName = silksName;
    	}
    	
    	@Override
    	public void run()
    	{
    		makeSilksButton(silksName);
    		revalidate();
    	}
    }
    
    /**The function which manages the making of Silks Buttons - it decides whether to use a prewritten button
     * for header purposes or a normal button
     * 
     */
    private void makeSilksButton(String silksName)
    {
    	// The default size is used if the local placeholder image fails to load; otherwise the
    	// icon's own width and height apply.
    	Dimension iconDimension = new Dimension(26,21);
    	BufferedImage bufferedImage = null;
		// The resource is looked up relative to Tracker's package. An IOException from the read is
		// swallowed, which leaves silksIcon null and keeps the default size.
		URL resourceURL = Tracker.class.getResource("images/silks.gif");
		ImageIcon silksIcon = null;
		try
		{
			bufferedImage = ImageIO.read(resourceURL);
			silksIcon = new ImageIcon(bufferedImage);
		}
		catch (IOException e)
		{
		}
		
		if(silksIcon != null)
			iconDimension = new Dimension(silksIcon.getIconWidth(), silksIcon.getIconHeight());
		
    	// There are three cases. A real name, such as "123.jpg", becomes the base address plus
    	// "123.jpg" and goes to Utils.makeSilksButton. "HEADER" gives a plain button with black
    	// text, which makePanel labels "Silks". Null or empty shows the local placeholder icon
    	// with no border or fill.
    	if(silksName != null && !silksName.equals("") && !silksName.equals("HEADER"))
    	{
    		silksString = silksString + silksName;
    		try
    		{
    			silksURL = new URL(silksString);
    			Utils.makeSilksButton(silksButton, silksURL, Color.white, bufferedImage, iconDimension);
    		} 
    		catch (IOException e) {}
    	}
    	else
    	{
    		if("HEADER".equals(silksName))
    			Utils.customiseButton(silksButton, 0, 0, Color.white, Color.black, iconDimension, Utils.font11);
    		else
    		{
    			silksButton.setIcon(silksIcon);
    			silksButton.setMaximumSize(iconDimension);
    			silksButton.setBackground(Color.white);
    			silksButton.setBorder(new EmptyBorder(0,0,0,0));
    			silksButton.setFocusPainted(false); 
    			silksButton.setBorderPainted(false); 
    			silksButton.setContentAreaFilled(false); 
    		}
    	}
    }
	
	/* 
	 *  0 = Name
	 *  1 = Mkt Prob
	 *  2 = Win Target
	 *  3 = Lay Target
	 *  4 = Best Back
	 *  5 = Last Match
	 *  6 = Best Lay
	 *  7 = Industry Odds
	 *  8 = Back Bet
	 *  9 = Lay Bet
	 * 10 = If Win
	 * 11 = If Lose
	 * 12 = Scratch Button
	 */
    private void makePanel() 
    {
    	// The graph button, when shown, is the leftmost component. It is disabled on header rows
    	// because they have no selection to graph.
    	if(showGraphButton)
    	{
    		if(selectionId < 0)
    			graphButton.disableButton();
    		add(graphButton);
    		add(Box.createRigidArea(new Dimension(4, 1)));
    	}

    	
    	// Each cell's width comes from a sample string. Index 7 is tested before the i < 8 branch
    	// so it gets the wider "Ind F/C Odds." width; for example, index 5 falls through to
    	// "000.000". Indices 12 and 13 use "Scratch." and 14 uses "WARM.", each with a white
    	// foreground.
    	for (int i = 0; i < count; i++) 
    	{
    		button[i] = new JLabel();

    		
    		if (i == 0) 
    		{
    			flexiDim = Utils.setButtonDim("mmmmmmmmmmmmmmmmm", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.black, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.LEFT);
    		} 
    		else if (i < 4) 
    		{
    			flexiDim = Utils.setButtonDim("Win Tgt***", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.black, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    			
    			// In WIN mode, column 1 shows rating or mode text rather than a number, so it is
    			// left-aligned.
    			if(marketModeEnum == MarketModeEnum.WIN && i == 1)
    				button[i].setHorizontalAlignment(SwingConstants.LEFT);
    		}
    		else if(i == 7) 
    		{
    			flexiDim = Utils.setButtonDim("Ind F/C Odds.", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.black, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    		}
    		else if (i < 8) 
    		{
    			flexiDim = Utils.setButtonDim("000.000", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.black, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    		} 
    		else if (i < 10) 
    		{
    			flexiDim = Utils.setButtonDim("000.00@0.000000", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.black, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    		} 
    		else if(i < 12) 
    		{
    			flexiDim = Utils.setButtonDim("mmmmmmmmm", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.black, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    		}
    		else if(i < 14) 
    		{
    			flexiDim = Utils.setButtonDim("Scratch.", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.white, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    		}
    		else 
    		{
    			flexiDim = Utils.setButtonDim("WARM.", rowHeight);
    			Utils.customiseLabel(button[i], 0, 0, Color.white, Color.white, flexiDim, Utils.font11);
    			button[i].setHorizontalAlignment(SwingConstants.CENTER);
    		}
    	}
    	
    	// Header row: back and lay columns get the full back and lay colours, and every cell gets
    	// its title.
    	if(selectionId < 0)
    	{		    		
    		clothButton.setBackground(Color.white);
    		clothButton.setForeground(Color.black);
    		clothButton.setText("#");
    		
    		button[0].setBackground(Color.white);
    		button[1].setBackground(Color.white);
    		button[2].setBackground(Color.white);
    		button[3].setBackground(Color.white);
    		button[4].setBackground(Utils.cBack);
    		button[5].setBackground(Color.white);
    		button[6].setBackground(Utils.cLay);
    		button[7].setBackground(Color.white);
    		button[8].setBackground(Utils.cBack);
    		button[9].setBackground(Utils.cLay);
    		button[10].setBackground(Color.white);
    		button[11].setBackground(Color.white);
    		button[12].setBackground(Color.white);
    		button[13].setBackground(Color.white);
    		button[13].setForeground(Color.black);
    		button[14].setBackground(Color.white);
    		button[14].setForeground(Color.black);
    		
    		silksButton.setForeground(Color.black);
    		silksButton.setText("Silks");
    		button[0].setText("Runner");
    		button[1].setText("Win");
    		if(marketModeEnum == MarketModeEnum.WIN)
    			button[1].setText("FG Rating");
    		button[2].setText("FG Odds");
    		button[3].setText("Lay Target");
    		button[4].setText("Back");
    		button[5].setText("M'tchd");
    		button[6].setText("Lay");
    		button[7].setText("FC Odds");
    		button[8].setText("BackBet");
    		button[9].setText("LayBet");
    		button[10].setText("If Wins");
    		button[11].setText("If Loses");
    		button[12].setForeground(Utils.cWarning);
    		// The scratch title appears only when laying is enabled, matching the rule for adding
    		// column 12 below.
    		if(LAY)
    			button[12].setText("Scratch");
    		if(marketModeEnum == MarketModeEnum.PLACE)
    		{
    			button[10].setText("If Places");
    			button[11].setText("If Unplcd");
    		}
    		button[13].setText("Steamin'");
    		button[14].setText("Class");
    	}
    	else
    	{
    		// Runner row: columns 4 and 6 get the light back and lay colours and become the cells
    		// that the back and lay hover listeners recolour.
    		setBackButton(4);
    		setLayButton(6);
    		clothButton.setBackground(Color.gray);
    		clothButton.setForeground(Color.white);
    	}
    	// Fixed leading order: silks, cloth, name, column 1 and the win/dutch marker, then the
    	// optional steamer cells, then industry odds (7).
    	add(silksButton);    
    	add(Box.createRigidArea(new Dimension(1, 1)));
    	add(clothButton);
    	add(Box.createRigidArea(new Dimension(4, 1)));
    	add(button[0]);
    	add(Box.createRigidArea(new Dimension(1, 1)));
    	add(button[1]);
    	add(Box.createRigidArea(new Dimension(1, 1)));
		add(winDutchButton);
    	add(Box.createRigidArea(new Dimension(1, 1)));
    	
    	// Steamer columns are added only if Tracker.isSteamers() is true when the row is built;
    	// later calls have no effect on layout.
    	if(Tracker.isSteamers())
    	{
    		add(button[13]);
    		add(Box.createRigidArea(new Dimension(1, 1)));
    		add(button[14]);
    		add(Box.createRigidArea(new Dimension(1, 1)));
    	}
    	
    	add(button[7]);
    	add(Box.createRigidArea(new Dimension(1, 1)));
    	
    	// Lay target and scratch button are only shown in WIN mode
		for (int i = 2; i < count-1; i++) 
		{
			// The loop runs i from 2 to 13. In PLACE mode it adds 2, 4, 5, 6, 8, 9, 10 and 11; WIN
			// mode also adds 3, and 12 when LAY is set. Cell 13 is never added here.
			if(i != 3 && i != 7 && i != 12 && i != 13 && i != 14) 
			{
				add(button[i]);
			}
			
			if(marketModeEnum == MarketModeEnum.WIN)
			{
				if(i == 3)
					add(button[i]);
				if(i == 12 && LAY)
					add(button[12]);
			}
			
			// This is always true inside the loop, so a spacer follows every index, skipped ones
			// included.
			if(i <count-1)
				add(Box.createRigidArea(new Dimension(1, 1)));
		}
		
		// Rows with a positive id start with "X" in the scratch cell, and selectionId 0 does not.
		if(selectionId > 0)
		{
			button[12].setText("X");
		}
    }
    
	// Records the column for backListener and setNonRunner, and paints it the light back colour.
	public void setBackButton(int column)
	{
		backColumn = column;
		button[column].setBackground(Utils.cLightBack);
	}
	
	public void setLayButton(int column)
	{
		layColumn = column;
		button[column].setBackground(Utils.cLightLay);
	}
	
	// Hover only: darkens the scratch cell on enter and restores the light warning colour on exit.
	// enableScratchButton attaches it; disableScratchButton and setNonRunner remove it.
	public MouseListener scratchListener = new MouseListener()
	{
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) 
		{
		}
		public void mouseClicked(MouseEvent e) 
		{
		}

		public void mouseEntered(MouseEvent e) 
		{
			button[12].setBackground(Utils.cWarning);
		}

		public void mouseExited(MouseEvent e) 
		{
			button[12].setBackground(Utils.cLightWarning);
		}
	};

	// Hover highlight for the back column, using whatever index setBackButton stored.
	public MouseListener backListener = new MouseListener()
	{
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) 
		{
		}
		public void mouseClicked(MouseEvent e) 
		{
		}

		public void mouseEntered(MouseEvent e) 
		{
			button[backColumn].setBackground(Utils.cBack);
		}

		public void mouseExited(MouseEvent e) 
		{
			button[backColumn].setBackground(Utils.cLightBack);
		}
	};
	
	// Hover highlight for the lay column, using whatever index setLayButton stored.
	public MouseListener layListener = new MouseListener()
	{
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) 
		{
		}
		public void mouseClicked(MouseEvent e) 
		{
		}

		public void mouseEntered(MouseEvent e) 
		{
			button[layColumn].setBackground(Utils.cLay);
		}

		public void mouseExited(MouseEvent e) 
		{
			button[layColumn].setBackground(Utils.cLightLay);
		}
	};
	
	// The name cell is set to light grey, but the loop then resets every background to white, so
	// the name ends as light grey text on white. This also removes the back, lay and scratch hover
	// listeners.
	public void setNonRunner()
	{
		nonRunner = true;
		button[0].setBackground(Color.lightGray);
		for(JLabel label : button)
		{
			label.setEnabled(false);
			label.setBackground(Color.white);
		}
		button[0].setForeground(Color.lightGray);
		button[backColumn].removeMouseListener(backListener);
		button[layColumn].removeMouseListener(layListener);
		button[12].removeMouseListener(scratchListener);
	}
	
	public void setClothNumber(String number)
	{
		clothButton.setText(number);
	}
	
	public void setRunnerName(String runnerName)
	{
		this.runnerName = runnerName;
		button[0].setText(this.runnerName);
	}
	
	// Green name background; the text turns black unless the back runner was cancelled.
	public void setWinner()
	{
		button[0].setBackground(Utils.cLightGreen);
		if(!backRunnerCancelled)
			button[0].setForeground(Color.black);
	}
	
	// The in-play colour marks a virtual win, and black is used otherwise; a cancelled back runner
	// keeps its warning colour.
	public void setVirtualWinner(boolean win)
	{
		Color col = Color.black;
		if(win)
			col = Utils.cInPlay;
		
		if(!backRunnerCancelled)
			button[0].setForeground(col);
	}
	
	// In WIN mode this restores the win target to white and the lay target to its light lay
	// colour; in all modes it clears the back-bet text.
	public void cancelBackBet()
	{
		if(marketModeEnum == MarketModeEnum.WIN)
		{
			button[2].setBackground(Color.white);
			button[3].setBackground(Utils.cLightLay);
		}
		button[8].setText("");
	}
	
	// The price is formatted first, then in WIN mode one asterisk is added per earlier target. For
	// example, a third call shows the price followed by "**". The count is raised after the text
	// is set, so the first call adds none.
	public void setBackBetRunner(double triggerPrice, Color background, Color foreground)
	{
		String str = Utils.stripDecimals(Utils.roundDouble(triggerPrice));
		
		button[2].setBackground(background);
		button[2].setForeground(foreground);
		if(marketModeEnum == MarketModeEnum.WIN)
		{
			for(int i = 0; i < nonRunnerCount; i++)
			{
				str += "*";
			}
		}
		button[2].setText(str);
		nonRunnerCount++;
	}
	
	public void cancelBackBetRunner()
	{
		backRunnerCancelled = true;
		button[0].setForeground(Utils.cWarning);
	}

	// The light lay background is always set, but the text is written only when threshold is above
	// -1. A stacked target does not raise the asterisk count.
	public void setLayBetRunner(double threshold, double triggerPrice, boolean stack)
	{
		String str = Utils.stripDecimals(Utils.roundDouble(triggerPrice));
		
		button[3].setBackground(Utils.cLightLay);
		if(marketModeEnum == MarketModeEnum.WIN)
		{
			for(int i = 0; i < nonRunnerCount; i++)
			{
				str += "*";
			}
		}
		
		if(threshold > -1)
		{
			button[3].setText(str);
		}
		
		if(!stack)
			nonRunnerCount++;
	}

	// Zero or negative prices show an empty cell instead of a number.
	public void setBestBackPrice(double d)
	{
		String str = "";
		if(d > 0)
			str = Utils.formatDouble(d);
		
		button[4].setText(str);
	}
	
	public void setLastMatchedPrice(double d)
	{
		String str = "";
		if(d > 0)
			str = Utils.formatDouble(d);
		
		button[5].setText(str);
	}
	
	public void setBestLayPrice(double d)
	{
		String str = "";
		if(d > 0)
			str = Utils.formatDouble(d);
		
		button[6].setText(str);
	}
	
	// Back bets go to column 8 and lay bets to column 9. An unmatched bet shows grey text on
	// white; any matched amount gives black text on the light back or lay colour.
	public void setBetButton(JSONBet jsonBet)
	{	
		Color bcol = Color.white;
		Color fcol = Color.gray;
		int column = 8;
		
		if(jsonBet.getBetType() == Utils.BetTypeEnum.LAY)
			column = 9;
		
		if(jsonBet.getSizeMatched() > 0)
		{
			fcol = Color.black;
			if(jsonBet.getBetType() == Utils.BetTypeEnum.BACK)
				bcol = Utils.cLightBack;
			else
				bcol = Utils.cLightLay;
		}
		
		button[column].setBackground(bcol);
		button[column].setForeground(fcol);
		button[column].setText(jsonBet.getBetString());
	}

	// Profit or loss if the runner wins, formatted with the row's currency by the shared utility.
	public void setIfWins(double d)
	{
		Utils.formatZeroPlLabel(currency, button[10], d);
	}
	
	public void setIfLoses(double d)
	{
		Utils.formatZeroPlLabel(currency, button[11], d);
	}
	
	public void setLowestMatch(double d)
	{
		button[1].setText(Utils.formatDouble(d));
	}
	
	// Grey text marks a bet that is sent but not yet shown as matched; the background is left
	// unchanged.
	public void setBetSubmitted(JSONBet jsonBet)
	{
		int column = 8;
		
		if(jsonBet.getBetType() == Utils.BetTypeEnum.LAY)
			column = 9;
		
		button[column].setForeground(Color.gray);
		button[column].setText(jsonBet.getBetString());
	}
	
	// Clears only the text of the bet's column, 8 for back and 9 for lay, and leaves the colours
	// unchanged.
	public void setBetCancelled(JSONBet jsonBet)
	{
		int column = 8;
		if(jsonBet.getBetType() == Utils.BetTypeEnum.LAY)
			column = 9;
		button[column].setText("");
	}
	
	// Zero or negative prices leave column 1 empty.
	public void setWinPrice(double d)
	{
		String str = "";
		
		if(d > 0)
			str = Utils.formatDouble(d);
		
		button[1].setText(str);
	}
	
	public void setSuperValueRunner()
	{
		button[1].setText("SV");
		button[2].setBackground(Utils.cLightBack);
	}
	
	// mode must be non-null. "WIN" shows "Top" with a blue marker; "DUTCH" shows "Dutch" and the
	// marker ends light back, since the second setBackground wins; anything else shows "Lay-SV".
	// inc outranks decr, and posVal overrides the background. For example, "DUTCH" with inc set
	// shows "Dutch ↑" on yellow.
	public void setSteveEnum(String mode, boolean inc, boolean decr, boolean posVal)
	{
		Color col = new Color(0, 51, 204);
		String modeStr = "Top";
		if(mode.equals("WIN"))
		{
			modeStr = "Top";
			col = new Color(0, 51, 204);
			winDutchButton.setBackground(col);
		}
		else if(mode.equals("DUTCH"))
		{
			modeStr = "Dutch";
			col = new Color(103, 103, 255);
			winDutchButton.setBackground(col);
			winDutchButton.setBackground(Utils.cLightBack);
		}
		else
		{
			modeStr = "Lay-SV";
		}
		
		if(inc)
		{
			col = new Color(255, 212, 0);
			button[1].setBackground(col);
			modeStr += " " + upArrow;
		}
		else if(decr)
		{
			button[1].setBackground(Utils.cLightLay);
			modeStr += " " + downArrow;
		}
		
		if(posVal)
		{
			col = new Color(255, 0, 255);
			button[1].setBackground(col);
		}
		
		button[1].setText(modeStr);		
	}
	
	public void setInsurance()
	{
		button[1].setText("Dutch/Ins");
	}
	
	// Only when laying is on: any mode other than COLD, ALL or ZERO clears the lay target cell, so
	// "HOT" clears it.
	public void setNotLay(String mode)
	{
		if(LAY)
		{
			boolean keepLayTarget = false;
			
			if(mode.equals("COLD") || mode.equals("ALL") || mode.equals("ZERO"))
				keepLayTarget = true;
			
			if(!keepLayTarget)
			{
				button[3].setBackground(Color.white);
				button[3].setText("");
			}
		}
	}
	
	// "ALL" changes nothing. HOT is red, COLD blue and any other mode the app colour, written in
	// the back-bet column, and then the lay target rule is applied.
	public void setOmitSteamerMode(String mode)
	{
		Color col = Color.black;
		if(!mode.equals("ALL"))
		{
			if(mode.equals("HOT"))
				col = Color.red;
			else if(mode.equals("COLD"))
				col = Color.blue;
			else
				col = Utils.cFGBOT;
			
			button[8].setForeground(col);
			button[8].setText(mode);
			setNotLay(mode);
		}
	}
	
	// Same colour rules as setOmitSteamerMode, but the mode goes in column 14.
	public void setSteamerMode(String mode)
	{
		Color col = Color.black;
		if(!mode.equals("ALL"))
		{
			if(mode.equals("HOT"))
				col = Color.red;
			else if(mode.equals("COLD"))
				col = Color.blue;
			else
				col = Utils.cFGBOT;
			
			button[14].setForeground(col);
			button[14].setText(mode);
			setNotLay(mode);
		}
	}
	
	// "Promoted" shows three up arrows and "X" changes nothing. Otherwise "a->b" is parsed as
	// integers: "5->3" shows "5 ↑ 3" in the warning colour, and "3->5" shows "3 ↓ 5" in the
	// in-play colour. Unparsable, negative or equal values leave the cell unchanged.
	public void setSteamerChange(String change)
	{
		if(change.equals("Promoted"))
		{
			button[13].setForeground(Utils.cWarning);
			button[13].setText(upArrow + " " + upArrow + " " + upArrow);
		}
		else if(change.equals("X"))
		{
		}
		else
		{
			Color col = Utils.cWarning;
			String direction = " " + upArrow + " ";
			
			String changes[] = change.split("->");
			if(changes.length > 1)
			{
				int origPrice = -1;
				int newPrice = -1;
				
				try
				{
					origPrice = Integer.parseInt(changes[0]);
				}catch(NumberFormatException nfe)	{}
				
				try
				{
					newPrice = Integer.parseInt(changes[1]);
				}catch(NumberFormatException nfe)	{}
				
				if(origPrice >= 0 && newPrice >= 0 && origPrice != newPrice)
				{
					if(origPrice < newPrice)
					{
						col = Utils.cInPlay;
						direction = " " + downArrow + " ";
					}
					
					String str = "" + origPrice + direction + newPrice;
					
					button[13].setForeground(col);
					button[13].setText(str);
				}
			}
		}
	}
	
	// This and the next three setters write a warning comparison into the back-bet column, for
	// example val 2 and min 3 as "2 < 3", after Utils.stripDecimals formatting.
	public void setUnderBackMin(double val, double min)
	{
		String str = Utils.stripDecimals(val) + " < " + Utils.stripDecimals(min);
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);		
	}
	public void setUnderDutchMin(double val, double min)
	{
		String str = Utils.stripDecimals(val) + " <= " + Utils.stripDecimals(min);
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);		
	}
	
	public void setOverBackMax(double val, double max)
	{
		String str = Utils.stripDecimals(val) + " > " + Utils.stripDecimals(max);
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);		
	}
	
	public void setOverSVMaxPrice(double val, double max)
	{
		String str = Utils.stripDecimals(val) + " > " + Utils.stripDecimals(max);
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);				
	}
	
	public void setPlaceUnderBackMin(String str)
	{
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);
	}
	
	// Uses the stored runnerName, so it should follow setRunnerName. Zero stars leaves the name
	// followed by a single space.
	public void setStars(int stars)
	{
		String str = " ";
		for(int i = 0; i < stars; i++)
		{
			str += "*";
		}
		
		String htmlStr = "<html><p>"+ runnerName + " <font color = '#cc0000'>" + str + "</font></p></html>";
				
		button[0].setText(htmlStr);
	}
	
	// Shows the star threshold as a warning in the back-bet column, for example 3 as "< 3 stars".
	public void setNoStars(int stars)
	{
		String str = "< " + stars + " stars";
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);
	}
	
	public void setNoDutch(int dutches)
	{
		String str = "> " + dutches + " Dutches";
		button[8].setForeground(Utils.cWarning);
		button[8].setText(str);	
	}
	
	// Any parse failure, including one caused by a null string, clears the cell instead of showing
	// odds.
	public void setIndustryOdds(String odds)
	{
		double d = 0;
		try
		{
			d = Double.parseDouble(odds);
		}
		catch(Exception e)
		{
			button[7].setText("");
			return;
		}
		button[7].setText(Utils.formatDouble(Utils.roundDouble(d)));
	}
	
	// Blanks and disables the scratch cell and detaches its hover listener; it leaves
	// scratchEnabled unchanged.
	public void disableScratchButton()
	{
		button[12].setBackground(Color.white);
		button[12].setText("");
		button[12].setEnabled(false);
		button[12].removeMouseListener(scratchListener);
	}
	
	// Sets the flag that isScratchEnabled reports, shows "X" and attaches the hover listener.
	public void enableScratchButton()
	{
		scratchEnabled = true;
		button[12].setBackground(Utils.cLightWarning);
		button[12].setText("X");
		button[12].setEnabled(true);
		button[12].addMouseListener(scratchListener);
	}
	
	public boolean isScratchEnabled()
	{
		return scratchEnabled;
	}
	
	ActionListener graphButtonListener = new ActionListener()
	{
		Point point;
		String mkt;
		String plc;
		int mktId;
		double x, y;

		// The part of marketId after the first dot is parsed as the market number, so "1.234"
		// gives 234; with no dot the whole string is parsed. The graph frame opens at the silks
		// button's screen position, with selectionId narrowed to int.
		public void actionPerformed(ActionEvent e)
		{
			point = silksButton.getLocationOnScreen();
			mkt = marketId.substring(marketId.indexOf(".") + 1, marketId.length());
			mktId = Integer.parseInt(mkt);
			BfGraphFrame bfGraphHolder = new BfGraphFrame(mktId,0, (int) selectionId, longRunnerName, point);
		}
	};
}
