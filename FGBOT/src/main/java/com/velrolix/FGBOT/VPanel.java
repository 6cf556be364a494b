/*
 * Builds a transparent vertical stack of six rows, each a horizontal panel with an italic label
 * under it. Callers fill a row by its index, 0 to 5, adding components that each get a trailing
 * gap, and they can set, recolour or hide that row's text.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class VPanel extends JPanel {
  /**
   * Six horizontal row panels, matched by index with the label entries; any index outside 0 to 5
   * throws ArrayIndexOutOfBoundsException.
   */
  private JPanel[] panel;
  private JLabel[] label;
  /**
   * Zero-sized by default, so the no-argument constructor inserts a gap with no height.
   */
  private Dimension spacer = new Dimension(0, 0);

  public VPanel() {
    makePanel();
  }

  public VPanel(Dimension space) {
    spacer = space;
    makePanel();
  }
  private void makePanel() {
    setOpaque(false);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(new EmptyBorder(0, 0, 0, 0));
    panel = new JPanel[6];
    label = new JLabel[6];
    for (int i = 0; i < panel.length; i++) {
      panel[i] = new JPanel();
      panel[i].setOpaque(false);
      panel[i].setLayout(new BoxLayout(panel[i], BoxLayout.X_AXIS));
      panel[i].setAlignmentX(LEFT_ALIGNMENT);
      panel[i].setBorder(new EmptyBorder(0, 0, 0, 0));
      label[i] = new JLabel();
      label[i].setForeground(Utils.cFGBOT);
      Utils.setMac(label[i]);
      label[i].setFont(Utils.font11i);
      label[i].setAlignmentX(LEFT_ALIGNMENT);
      add(panel[i]);
      add(label[i]);
      // only the first row is followed by the spacer
      if (i < 1) {
        add(Box.createRigidArea(spacer));
      }
    }
  }

  public void addLeftComponent(int n, Component comp) {
    panel[n].setAlignmentX(LEFT_ALIGNMENT);
    panel[n].add(comp);
    panel[n].add(Box.createRigidArea(Utils.spacer));
  }

  public void addCentredComponent(int n, Component comp) {
    // Centres the whole row inside the vertical box, not just this component, and the setting
    // stays for later additions.
    panel[n].setAlignmentX(CENTER_ALIGNMENT);
    panel[n].add(comp);
    panel[n].add(Box.createRigidArea(Utils.spacer));
  }

  public void addComponent(int n, Component comp) {
    panel[n].add(comp);
    panel[n].add(Box.createRigidArea(Utils.spacer));
  }

  public void addText(int n, String s) {
    label[n].setText(s);
  }

  /**
   * The new colour replaces the default for this label and stays for later addText calls.
   */
  public void addTextandColor(int n, String s, Color c) {
    label[n].setForeground(c);
    label[n].setText(s);
  }

  public void setTextVisible(int n, boolean visible) {
    label[n].setVisible(visible);
  }
}
