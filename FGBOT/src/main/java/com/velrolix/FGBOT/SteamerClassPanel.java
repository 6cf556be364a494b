/*
 * Shows one check box per steamer class plus two option boxes, and reports their states to
 * callers. The class boxes are labelled with the names of the first three Globals.SteamerClassEnum
 * constants in declaration order, so box index i matches enum constant i. Selecting "Must Inc HOT"
 * forces the first class box on and disables it, whether the user does it or setMustIncludeHot is
 * called.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SteamerClassPanel extends JPanel {

    private JCheckBox[] chBox;
    private JLabel label;
    private JPanel[] rowPanel;
    private JCheckBox coldDutchCheck,mustIncludeHotCheck;
    /**
     * Number of class boxes; SteamerClassEnum needs at least this many constants, or building the
     * labels throws ArrayIndexOutOfBoundsException.
     */
    int count = 3;

    public SteamerClassPanel(){
        makePanel();
    }

    private void makePanel(){
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        // Row 0 holds the class boxes and row 1 the two option boxes.
        rowPanel = new JPanel[2];
        for (int i = 0; i < rowPanel.length; i++) {
            rowPanel[i] = new JPanel();
            rowPanel[i].setOpaque(false);
            rowPanel[i].setLayout(new BoxLayout(rowPanel[i], BoxLayout.X_AXIS));
            rowPanel[i].setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        chBox = new JCheckBox[count];
        for (int i = 0; i < chBox.length; i++) {
            Color txtColor = Color.red;
            String txt = Globals.SteamerClassEnum.values()[i].name();
            // Colours by index: 0 red, 1 blue, 2 the Utils.cFGBOT colour.
            if(i == 1) txtColor = Color.blue;
            else if(i == 2) txtColor = Utils.cFGBOT;

            chBox[i] = new JCheckBox();
            Utils.setMac(chBox[i]);
            chBox[i].setOpaque(false);
            chBox[i].setForeground(txtColor);
            chBox[i].setText(txt);
            rowPanel[0].add(chBox[i]);
        }
        coldDutchCheck = new JCheckBox("Back Single Qualifier");
        mustIncludeHotCheck = new JCheckBox("Must Inc HOT");
        mustIncludeHotCheck.addActionListener(mustIncludeHotListener);

        coldDutchCheck.setOpaque(false);
        mustIncludeHotCheck.setOpaque(false);
        Utils.setMac(coldDutchCheck);
        Utils.setMac(mustIncludeHotCheck);
        rowPanel[1].add(mustIncludeHotCheck);
        rowPanel[1].add(coldDutchCheck);
        for (int i = 0; i < rowPanel.length; i++) {
            add(rowPanel[i]);
        }
    }

    /**
     * Valid indexes run from 0 to count-1; anything else throws ArrayIndexOutOfBoundsException.
     */
    public void setValue(int index, boolean value){
        chBox[index].setSelected(value);
    }

    public boolean getValue(int index){
        return chBox[index].isSelected();
    }

    /**
     * Returns the enum names of the selected class boxes in index order, or an empty list when
     * none are selected.
     */
    public LinkedList<String> getSteamerModes(){
        LinkedList<String> strList = new LinkedList<>();
        for (int i = 0; i <chBox.length ; i++) {
            if(chBox[i].isSelected()) {
                strList.add(Globals.SteamerClassEnum.values()[i].name());
            }
        }
        return strList;
    }

    public void setColdDutch(boolean value){
        this.coldDutchCheck.setSelected(value);
    }

    public boolean isColdDutch(){
        return coldDutchCheck.isSelected();
    }

    /**
     * setSelected does not fire ActionListeners, so this repeats the listener's rule for
     * programmatic changes; clearing the flag re-enables the first box but leaves it selected.
     */
    public void setMustIncludeHot(boolean value){
        mustIncludeHotCheck.setSelected(value);
        if(value){
            chBox[0].setSelected(true);
            chBox[0].setEnabled(false);
        }else{
            chBox[0].setEnabled(true);
        }
    }

    public boolean isMustIncludeHot(){
        return mustIncludeHotCheck.isSelected();
    }

    ActionListener mustIncludeHotListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if(mustIncludeHotCheck.isSelected()){
                chBox[0].setSelected(true);
                chBox[0].setEnabled(false);
            }else {
                chBox[0].setEnabled(true);
            }
        }
    };

}
