package com.calrilia.jsonshared;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stake, stake mode, ticks and price mode of one bet type, tinted by that bet type. The text
 * before the ticks combo is the third constructor argument.
 */
@SuppressWarnings("serial")
public class StakeParamsPanel extends JPanel {

	private JTextField stakeText							= new JTextField(6);
	private JComboBox<Utils.StakeModeEnum> stakeModeChooser	= new JComboBox<Utils.StakeModeEnum>(Utils.StakeModeEnum.values());
	private JComboBox<Integer> ticksChooser					= new JComboBox<Integer>();
	private JComboBox<Utils.PriceModeEnum> priceModeChooser	= new JComboBox<Utils.PriceModeEnum>(Utils.PriceModeEnum.values());

	public StakeParamsPanel(String label, Utils.BetTypeEnum betType, String ticksLabel, String currency) {
		setOpaque(true);
		setBackground(betType == Utils.BetTypeEnum.LAY ? Utils.cLightLay : Utils.cLightBack);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		for (int i = -10; i <= 10; i++) {
			ticksChooser.addItem(i);
		}
		JLabel stakeLabel = new JLabel(label + " " + currency);
		JLabel ticksJLabel = new JLabel(ticksLabel);
		stakeText.setHorizontalAlignment(JLabel.RIGHT);
		JComponent[] parts = {stakeLabel, stakeText, stakeModeChooser, ticksJLabel, ticksChooser, priceModeChooser};
		for (JComponent part : parts) {
			Utils.setMac(part);
			part.setMaximumSize(part.getPreferredSize());
			add(part);
			add(Box.createRigidArea(Utils.halfSpacer));
		}
	}

	public void setStake(double stake) {
		stakeText.setText(Utils.twoPlaces.format(Utils.roundDouble(stake)));
	}

	/**
	 * Commas count as decimal points; text that is not a number gives 0.
	 */
	public double getStake() {
		try {
			return Utils.roundDouble(Double.parseDouble(stakeText.getText().replaceAll(",", ".")));
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	public void setStakeMode(Utils.StakeModeEnum mode) {
		stakeModeChooser.setSelectedItem(mode);
	}

	public Utils.StakeModeEnum getStakeMode() {
		return (Utils.StakeModeEnum) stakeModeChooser.getSelectedItem();
	}

	public void setTicks(int ticks) {
		ticksChooser.setSelectedItem(ticks);
	}

	public int getTicks() {
		return (Integer) ticksChooser.getSelectedItem();
	}

	public void setPriceMode(Utils.PriceModeEnum mode) {
		priceModeChooser.setSelectedItem(mode);
	}

	public Utils.PriceModeEnum getPriceMode() {
		return (Utils.PriceModeEnum) priceModeChooser.getSelectedItem();
	}

	/**
	 * Hides the price mode combo; its value still reads and sets.
	 */
	public void hidePriceMode() {
		priceModeChooser.setVisible(false);
	}

	public void lock() {
		stakeText.setEnabled(false);
		stakeModeChooser.setEnabled(false);
		ticksChooser.setEnabled(false);
		priceModeChooser.setEnabled(false);
	}

	/**
	 * true enables the stake field, as StakeOnlyPanel.lock(boolean) does.
	 */
	public void lockStakeText(boolean enabled) {
		stakeText.setEnabled(enabled);
	}
}
