/*
 * A row of check boxes, one per FG user mode, each labelled with an FGEnum constant name and
 * coloured from Globals.fgColor at the same index. Callers read and set each mode by index.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FGModePanel extends JPanel {
	
	/**
	 * Must not exceed the number of FGEnum constants or fgColor entries (three each), or makePanel
	 * throws ArrayIndexOutOfBoundsException.
	 */
	int count = 3;
	
	private JCheckBox[] chBox;
	private JLabel label;
	private String modeName;
	
	public FGModePanel() {
		makePanel();
	}

	private void makePanel() {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		chBox = new JCheckBox[count];
		
		label = new JLabel("FG User Modes: ");		
		Utils.setMac(label);

		for(int i=0; i<chBox.length; i++) {
			chBox[i] = new JCheckBox();
			Utils.setMac(chBox[i]);
			chBox[i].setOpaque(false);
			modeName = Globals.FGEnum.values()[i].name();			
			chBox[i].setForeground(Globals.fgColor[i]);
			chBox[i].setText(modeName);
			add(chBox[i]);
		}
		
	}
	
	public void setValue(int index, boolean isSelected) {
		chBox[index].setSelected(isSelected);
	}
	
	public boolean getValue(int index) {
		return chBox[index].isSelected();
	}

}
