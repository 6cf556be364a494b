package com.calrilia.jsonshared;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StakeOnlyPanel extends JPanel {
        
    public JTextField stakeText = new JTextField(6);
        
    private JLabel stakeLabel;
    private String labelString;
    private String currencyString;
    private boolean opaque = false;
    private Color bgColor = Utils.cLightBack;
    private Color fgColor = Color.black;
    private int layout = BoxLayout.X_AXIS;
    private double stake = 0d;
    
    public StakeOnlyPanel(String _labelStr, String _currencyStr) {
        labelString = _labelStr;
        currencyString = _currencyStr;
        
        setOpaque(opaque);
        setPanel();
    }
    
    public StakeOnlyPanel(String _labelStr, String _currencyStr, Color _fgColor) {
        labelString = _labelStr;
        currencyString = _currencyStr;
        fgColor = _fgColor;
        
        setOpaque(opaque);
        setPanel();
    }
    
    public StakeOnlyPanel(String _labelStr, String _currencyStr, Color _fgColor, int _layout) {
        layout = _layout;
        labelString = _labelStr;
        currencyString = _currencyStr;
        fgColor = _fgColor;
        
        setOpaque(opaque);
        setPanel();
    }
        
    public StakeOnlyPanel(Utils.BetTypeEnum bte, String _currencyStr) {
        labelString = bte.name();
        setOpaque(true);
       
        if( bte == Utils.BetTypeEnum.LAY ) bgColor = Utils.cLightLay;
        setBackground(bgColor);
        
        currencyString = _currencyStr;
                
        setPanel();
    }
        
    /**
     * Reads layout, colours and both strings, so constructors set them first.
     */
    private void setPanel() {
        setLayout(new BoxLayout(this, layout));
                
        String labelString2 = labelString + ' ' + currencyString;
        
        Utils.setMac(stakeText);
        stakeText.setHorizontalAlignment( JLabel.RIGHT);
        // Pinning min and max to the preferred size stops BoxLayout stretching the field.
        stakeText.setMinimumSize(stakeText.getPreferredSize());
        stakeText.setMaximumSize(stakeText.getPreferredSize());
                                                
        if( layout == BoxLayout.Y_AXIS ) {
            stakeLabel = new JLabel(labelString2, JLabel.LEFT);
            Utils.setMac(stakeLabel);
            stakeLabel.setHorizontalAlignment( JLabel.LEFT );
            // Y_AXIS lines items up by alignmentX, so field and label share the left edge.
            stakeLabel.setAlignmentX(LEFT_ALIGNMENT);
            stakeText.setAlignmentX(LEFT_ALIGNMENT);
            
            add(stakeText);
            stakeLabel.setText(labelString2);
            add(stakeLabel);
        } else {
            stakeLabel = new JLabel(labelString2);
            Utils.setMac(stakeLabel);

            add(stakeLabel);
            add(Box.createRigidArea(Utils.halfSpacer));
            stakeLabel.setText(labelString2);
            add(stakeText);
        }
        
        stakeLabel.setForeground(fgColor);
    }
        
    public void setValue(double dV) {
        double dV2 = Utils.roundDouble(dV);
        // Zero and negative rounded values show as an empty field.
        if( dV2 > 0d ) {
            stakeText.setText(Utils.twoPlaces.format(dV2));
        } else {
            stakeText.setText("");
        }
    }
       
    public void setAllValues(double dV) {
        double dV2 = Utils.roundDouble(dV);
        // Either zero compares equal here, so a rounded negative zero is stored as positive zero
        // before formatting.
        if( dV2 == -0d ) dV2 = 0d;
        stakeText.setText(Utils.twoPlaces.format(dV2));
    }
        
    /**
     * Unlike setValue, no rounding and negatives are shown.
     */
    public void setPL(double dV) {
        stakeText.setText(Utils.twoPlaces.format(dV));
    }
                
    public double getValue() {
        double dV = 0d;
        String tS = stakeText.getText();
        if( !tS.equals("") ) {
            //fix up decimal points
            tS = tS.replaceAll(",", ".");
            try {
                dV = Double.parseDouble(tS);
            } catch(Exception er){}
            if( Double.isNaN(dV) ) {
                dV = 0d;
            } else if( dV == -0d ) {
                dV = 0d;
            }
        }
        
        return Utils.roundDouble(dV);
    }
    
    public void lock() {
        stakeText.setEnabled(false);
    }
    
    public void unLock() {
        stakeText.setEnabled(true);
    }
    
    /**
     * true enables the field, so lock(true) unlocks it.
     */
    public void lock(boolean _b) {
        stakeText.setEnabled(_b);
    }
            
    /**
     * Clears the field on focus; removing itself from stakeText on focus loss limits this to the
     * first focus there.
     */
    public FocusListener focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            stakeText.setText("");
        }
        public void focusLost(FocusEvent e) {
            stakeText.removeFocusListener(this); 
        }
    }; 
}
