/*
 * A Swing panel pairs a label showing the label text and currency with a six-column text field for
 * entering or showing an amount. Each constructor sets fields first and then calls setPanel, which
 * reads them to build the layout. setValue, setAllValues and setPL write formatted amounts into
 * the field, and getValue parses the field text back into a rounded double.
 */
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
        
    /**
     * The label comes from the enum constant's name. The panel is made opaque, and LAY gets its
     * own background. The layout stays at the X_AXIS default.
     */
    public StakeOnlyPanel(Utils.BetTypeEnum bte, String _currencyStr) {
        labelString = bte.name();
        setOpaque(true);
       
        if( bte == Utils.BetTypeEnum.LAY ) bgColor = Utils.cLightLay;
        setBackground(bgColor);
        
        currencyString = _currencyStr;
                
        setPanel();
    }
        
    private void setPanel() {
        setLayout(new BoxLayout(this, layout));
                
        String labelText = labelString + ' ' + currencyString;
        
        Utils.setMac(stakeText);
        stakeText.setHorizontalAlignment( JLabel.RIGHT);
        // Pinning minimum and maximum to the preferred size stops BoxLayout from stretching the
        // field.
        stakeText.setMinimumSize(stakeText.getPreferredSize());
        stakeText.setMaximumSize(stakeText.getPreferredSize());
                                                
        // Y_AXIS stacks the field above the label, both left aligned. Any other layout value puts
        // the label, a spacer and the field in a row.
        if( layout == BoxLayout.Y_AXIS ) {
            stakeLabel = new JLabel(labelText, JLabel.LEFT);
            Utils.setMac(stakeLabel);
            stakeLabel.setHorizontalAlignment( JLabel.LEFT );
            stakeLabel.setAlignmentX(LEFT_ALIGNMENT);
            stakeText.setAlignmentX(LEFT_ALIGNMENT);
            
            add(stakeText);
            stakeLabel.setText(labelText);
            add(stakeLabel);
        } else {
            stakeLabel = new JLabel(labelText);
            Utils.setMac(stakeLabel);

            add(stakeLabel);
            add(Box.createRigidArea(Utils.halfSpacer));
            stakeLabel.setText(labelText);
            add(stakeText);
        }
        
        stakeLabel.setForeground(fgColor);
    }
        
    public void setValue(double value) {
        double rounded = Utils.roundDouble(value);
        // Amounts whose rounded value is zero or negative leave the field empty.
        if( rounded > 0d ) {
            stakeText.setText(Utils.twoPlaces.format(rounded));
        } else {
            stakeText.setText("");
        }
    }
       
    public void setAllValues(double value) {
        double rounded = Utils.roundDouble(value);
        // Because -0d == 0d is true, both zeros become positive zero, so the field never shows a
        // minus sign on zero.
        if( rounded == -0d ) rounded = 0d;
        stakeText.setText(Utils.twoPlaces.format(rounded));
    }
        
    public void setPL(double value) {
        // The value is not rounded here, and negatives and zero are written as they are.
        stakeText.setText(Utils.twoPlaces.format(value));
    }
                
    public double getValue() {
        double value = 0d;
        String text = stakeText.getText();
        if( !text.equals("") ) {
            //fix up decimal points
            text = text.replaceAll(",", ".");
            try {
                value = Double.parseDouble(text);
            } catch(Exception er){}
            // parseDouble accepts "NaN", so it is folded to zero, along with negative zero.
            if( Double.isNaN(value) ) {
                value = 0d;
            } else if( value == -0d ) {
                value = 0d;
            }
        }
        
        return Utils.roundDouble(value);
    }
    
    public void lock() {
        stakeText.setEnabled(false);
    }
    
    public void unLock() {
        stakeText.setEnabled(true);
    }
    
    public void lock(boolean enabled) {
        // The argument is the enabled state, so lock(true) enables the field.
        stakeText.setEnabled(enabled);
    }
            
    /**
     * On focus gain it clears the field, and on focus loss it removes itself from stakeText.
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
