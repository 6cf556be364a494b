/*
 * Builds a row of two colored sub-panels, green on the left and red on the right. Each sub-panel
 * holds a mode chooser followed by a tick chooser. The paired setters and getters pass values
 * straight to the matching chooser. The constructor builds everything through makePanel, so every
 * chooser exists before any accessor or lock can be called. The green and red modes both use the
 * GreenModeEnum type; only the TradeTypeEnum given to each mode chooser differs.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.GreenModeChooser;
import com.calrilia.jsonshared.OnOffIntegerChooserPanel;
import com.calrilia.jsonshared.Utils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class GreenPanel extends JPanel {
    private Utils.BetTypeEnum betTypeEnum;
    private JPanel greenPanel, redPanel;
    private OnOffIntegerChooserPanel greenTicksChooser, redTicksChooser;
    private GreenModeChooser greenModeChooser, redModeChooser;

    GreenPanel(Utils.BetTypeEnum betTypeEnum) {
        this.betTypeEnum = betTypeEnum;
        makePanel();
    }

    private void makePanel() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Both tick choosers get identical arguments, so green and red ticks share one range
        // setup, which OnOffIntegerChooserPanel interprets.
        greenTicksChooser = new OnOffIntegerChooserPanel("Off", "GreenTicks", "", 1, 50, 1);
        redTicksChooser = new OnOffIntegerChooserPanel("Off", "RedTicks", "", 1, 50, 1);
        greenModeChooser = new GreenModeChooser("GreenMode:", Utils.TradeTypeEnum.GREEN);
        redModeChooser = new GreenModeChooser("RedMode:", Utils.TradeTypeEnum.RED);

        // panels
        greenPanel = new JPanel();
        greenPanel.setLayout(new BoxLayout(greenPanel, BoxLayout.X_AXIS));
        greenPanel.setBackground(Utils.cGreenUp);
        // The 4-pixel left and bottom padding keeps the choosers inside the colored background
        // instead of against its edges.
        greenPanel.setBorder(new EmptyBorder(0, 4, 4, 0));

        redPanel = new JPanel();
        redPanel.setLayout(new BoxLayout(redPanel, BoxLayout.X_AXIS));
        redPanel.setBackground(Utils.cRedUp);
        redPanel.setBorder(new EmptyBorder(0, 4, 4, 0));

        // build green and red
            greenPanel.add(greenModeChooser);
            greenPanel.add(Box.createRigidArea(Utils.doubleSpacer));
            greenPanel.add(greenTicksChooser);

            redPanel.add(redModeChooser);
            redPanel.add(Box.createRigidArea(Utils.doubleSpacer));
            redPanel.add(redTicksChooser);

        add(greenPanel);
        add(Box.createRigidArea(Utils.halfSpacer));
        add(redPanel);
    }

    /**
     * Locks all four choosers at once, green and red alike, by calling each chooser's own lock.
     */
    public void lock() {
        greenTicksChooser.lock();
        greenModeChooser.lock();
        redTicksChooser.lock();
        redModeChooser.lock();
    }
    
    public void setGreenTicks(int ticks) {
        greenTicksChooser.setValue(ticks); 
    }
    
    public int getGreenTicks() {
        return greenTicksChooser.getValue();
    }
    
    public void setGreenMode(Utils.GreenModeEnum greenModeEnum) {
        greenModeChooser.setEnum(greenModeEnum);
    }

    public Utils.GreenModeEnum getGreenMode() {
        return greenModeChooser.getEnum();
    }

    public void setRedTicks(int ticks) {
        redTicksChooser.setValue(ticks);
    }
    
    public int getRedTicks() {
        return redTicksChooser.getValue();
    }

    public void setRedMode(Utils.GreenModeEnum redModeEnum) {
        redModeChooser.setEnum(redModeEnum);
    }

    public Utils.GreenModeEnum getRedMode() {
        return redModeChooser.getEnum();
    }
}
