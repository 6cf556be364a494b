/*
 * Builds a horizontal Swing menu bar with one drop-down menu, followed by status labels for two
 * stream messages, the bet round-trip time and the last order update. The labels, the menu and the
 * item array are static, so static setters can change the text from anywhere without a reference
 * to the bar, and each new bar replaces the shared menu and items. The constructor fixes the
 * left-to-right order of components, and addFeature appends more after it.
 */
package com.calrilia.jsonshared;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MyMenuBar extends JMenuBar {

	/**
	 * Replaced by each constructor call, so getMenuItems returns the items of the most recently
	 * built bar.
	 */
	public static JMenu menu;

	public static JMenuItem[] menuItems;

	private static JLabel betTimeLabel				= new JLabel("");
	private static JLabel streamLabel				= new JLabel("");
	private static JLabel marketStreamLabel			= new JLabel("");
	private static JLabel updateOrderTimeLabel		= new JLabel("");
	private static boolean active					= false;
	private static boolean showTripTime				= false;
	private static Dimension dim;
	private static long nextUpdate					= -1;
	private static LinkedList<Long> timeList		= new LinkedList<Long>();

	public MyMenuBar(String[] menuItemsText, String menuText) {

    	Utils.setMac(this);

    	Utils.setMac(betTimeLabel);

    	menu 										= new JMenu(menuText);
    	Utils.setMac(menu);

    	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        menuItems 									= new JMenuItem[menuItemsText.length];

    	menu.setBackground(Utils.cBack);
    	setBorderPainted(false);

    	setBackground(Utils.cBack);

        // Sized from a sample made of the label's prefix plus five digits.
        dim                                         = Utils.setButtonDim("Bet RoundTrip: 00000",16);
    	int width 									= (int) dim.getWidth();
    	int height 									= (int) dim.getHeight();

    	betTimeLabel.setPreferredSize(new Dimension(width,height));
    	betTimeLabel.setMinimumSize(betTimeLabel.getPreferredSize());
    	betTimeLabel.setHorizontalAlignment(JLabel.LEFT);

        // build menu items
        for(int itemNo = 0; itemNo < menuItems.length; itemNo++) {
            // One item per text entry, in the given order; an empty array leaves the menu with no
            // items.
            menuItems[itemNo] 						= new JMenuItem();
        	menuItems[itemNo].setBackground(Utils.cBack);
            menuItems[itemNo].setText(menuItemsText[itemNo]);
            Utils.setMac(menuItems[itemNo]);
            menu.add(menuItems[itemNo]);
        }

        dim                                         = Utils.setButtonDim("Options.....",16);
    	width 										= (int) dim.getWidth();
    	height 										= (int) dim.getHeight();

    	menu.setPreferredSize(new Dimension(width,height));
    	menu.setMinimumSize(menu.getPreferredSize());

    	// The order of these adds fixes the left-to-right layout. addFeature appends further
    	// components after the update-time label.
    	this.add(menu);
    	this.add(Box.createRigidArea(Utils.doubleSpacer));
    	this.add(streamLabel);
    	this.add(Box.createRigidArea(Utils.doubleSpacer));
    	this.add(marketStreamLabel);
    	this.add(Box.createRigidArea(Utils.doubleSpacer));
    	this.add(betTimeLabel);
    	this.add(Box.createRigidArea(Utils.doubleSpacer));
    	this.add(updateOrderTimeLabel);

	}

	public void addFeature(Component component){
    	this.add(Box.createRigidArea(Utils.doubleSpacer));
		this.add(component);
	}

    public static JMenuItem[] getMenuItems() {
        return menuItems;
    }

    public static void setBetTime(long milliseconds){
    	betTimeLabel.setText("Bet RoundTrip: " + milliseconds);
    }

    /**
     * Turns the label to the warning colour when this call arrives later than the interval set by
     * the previous call. With interval 1000 at 10:00:00.000 the deadline is 10:00:01.000, so a
     * next call at 10:00:01.400 is late. The first call has no deadline and stays black.
     */
    public void updateOrderTime(long now, long interval){

    	Color colour 								= Color.black;

    	if(nextUpdate > 0){
    		if(System.currentTimeMillis() > nextUpdate) colour = Utils.cWarning;
    	}

    	// The deadline comes from the wall clock rather than from now, so only the arrival time of
    	// calls decides the colour.
    	nextUpdate 									= System.currentTimeMillis() + interval;

    	Date date 									= new Date(now);
    	String time 								= Utils._hmsS.format(date);

    	// Requires the formatted time to have at least two characters, since the last two are cut
    	// off.
    	time										= time.substring(0, time.length() - 2);

    	updateOrderTimeLabel.setForeground(colour);
    	updateOrderTimeLabel.setText("Update: " + time);
    }

    public static void setStreamMessage(String message){
    	streamLabel.setText(message);
    }

    public static void setMarketStreamMessage(String message){
    	marketStreamLabel.setText(message);
    }

    public static String getStreamMessage(){
    	return streamLabel.getText();
    }

}
