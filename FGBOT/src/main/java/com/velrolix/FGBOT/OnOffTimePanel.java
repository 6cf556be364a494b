/*
 * Shows a label, a drop-down of times and a second label in one row. Item 0 is the off text, and
 * the remaining items are times from start up to end in steps of inc. setValue and getValue
 * therefore work with item indexes, not seconds. getValueMillis converts the index at 10 seconds
 * per item: index 3 gives 30000, which matches the shown "00:30" only when start and inc are both
 * 10.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OnOffTimePanel extends JPanel {
    private String first, second, off;
    private int start, end, inc;
    private JLabel firstLabel;
    private JLabel secondLabel;
    private JComboBox<String> chooser;

    public OnOffTimePanel(String first, String second, String off, int start, int end, int inc) {
        this.first = first;
        this.second = second;
        this.off = off;
        this.start = start;
        this.end = end;
        this.inc = inc;
        makePanel();
    }

    private void makePanel() {
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        // create labels
        firstLabel = new JLabel();
        firstLabel.setText(first);
        secondLabel = new JLabel();
        secondLabel.setText(second);
        
        // create combo box
        chooser = new JComboBox<String>();
        chooser.setEditable(false);
        
        chooser.addItem(off);
        String display;
        // Runs from start up to but excluding end, so inc must be positive. For example, 90 shows
        // "1:30" and 30 shows "00:30". Seconds are zero-padded, so 65 shows "1:05".
        for (int i = start; i < end; i += inc) {
            display = "";
            double mins = i / 60;
            int minutes = (int)mins;
            display += (minutes < 1) ? "00" : minutes; 
            display += ":"; 
            display += (i % 60 < 10) ? "0" + i % 60 : i % 60; 
            chooser.addItem(display);
        }
        // Appending ".." only affects the prototype width, because the off item was already added
        // with the original text. The prototype together with setMaximumSize keeps BoxLayout from
        // stretching the box wider than that.
        off += "..";
        chooser.setPrototypeDisplayValue(off);
        chooser.setMaximumSize(chooser.getPreferredSize());

        add(firstLabel);
        add(Box.createRigidArea(Utils.halfSpacer));
        add(chooser);
        add(Box.createRigidArea(Utils.halfSpacer));
        add(secondLabel);
    }
    
    public void setValue(int i) {
        chooser.setSelectedIndex(i);
    }

    public int getValue() {
        return chooser.getSelectedIndex();
    }

    public long getValueMillis() {
        return chooser.getSelectedIndex() * 1000 * 10;
    }
    
}
