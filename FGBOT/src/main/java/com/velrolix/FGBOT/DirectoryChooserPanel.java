/*
 * A pair of mutually exclusive radio buttons chooses where bet records live: a folder under the
 * user's home directory or a fixed server path. getValue turns the selection into an index, and
 * getDir maps that index to the matching path.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileSystemView;

public class DirectoryChooserPanel extends JPanel {
	
	/**
	 * Index 0 is Local and index 1 is Server. dir uses the same indices.
	 */
	public JRadioButton[] button = new JRadioButton[2];
	private String[] dir = new String[2];
	
	private ButtonGroup bGroup = new ButtonGroup();
	
	public DirectoryChooserPanel() {
		makePanel();
	}
	
	private void makePanel() {
		dir[0] = FileSystemView.getFileSystemView().getHomeDirectory().toString();
		dir[0] = dir[0] + File.separator + Utils.setBetRecordDir(Tracker.class.toString(),"files");
		
		dir[1] = "Z:" + File.separator + "VelroLixServer";
		
		setOpaque(false);
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		for(int i=0; i<button.length; i++) {
			button[i] = new JRadioButton();
			button[i].setOpaque(false);
			Utils.setMac(button[i]);
			if (i == 0) {
				button[i].setText("Local");
			} else {
				button[i].setText("Server");
			}
			bGroup.add(button[i]);
			add(button[i]);
		}
	}
	
	/**
	 * The index must be 0 or 1. The button group deselects the other button.
	 */
	public void setValue(int index) {
		button[index].setSelected(true);
	}
	
	/**
	 * Returns 0 whenever Server is not selected, including when neither button has been selected
	 * yet.
	 */
	public int getValue() {
		int value = 0;
		if (button[1].isSelected()) {
			value = 1;
		}
		return value;
	}
	
	public String getDir() {
		return dir[getValue()];
	}
}
