/*
 * Builds a Swing settings panel for a betting bot's dutching strategy: which runner groups to
 * back, dutch or lay, the dutch target stake, combined price limits, loss recovery and
 * multiple-based caps. The constructor reads the account currency and lays out the controls once.
 * Callers then push saved values in through the setters and read them back through the getters,
 * which wrap the check boxes and chooser panels. Listeners attached during construction keep the
 * three group check boxes consistent with each other and rebuild currency labels that are derived
 * from the target stake times a multiple. Those labels are rebuilt only inside listeners,
 * setTargetStake and setDutchThreshold, so the order of setter calls matters.
 */
package com.velrolix.FGBOT;

import com.calrilia.jsonshared.AccountDetails;
import com.calrilia.jsonshared.IntegerChooserPanel;
import com.calrilia.jsonshared.OnOffDoubleChooserPanel;
import com.calrilia.jsonshared.OnOffIntegerChooserPanel;
import com.calrilia.jsonshared.OnOffPriceChooserPanel;
import com.calrilia.jsonshared.StakeOnlyPanel;
import com.calrilia.jsonshared.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WinDutchPanel  extends JPanel {

	/**
	 * Sizes chBox and panel; the listeners hard-code chBox index 0 as Top Rated, 1 as Dutch Rated
	 * and 2 as Lays.
	 */
	int count=3;
	int bgCount=3;
	private JCheckBox[] chBox;
	private JPanel[] panel;
	private JPanel[] bgPanel;
	private JLabel[] label;
	private VPanel[] vPanel;
	private OnOffIntegerChooserPanel maxMultipleChooser=new OnOffIntegerChooserPanel("OFF","","Max Target Multiple",2,300,1);
	private OnOffIntegerChooserPanel resetMultipleChooser=new OnOffIntegerChooserPanel("OFF","","Target Multiple",2,400,1);
	private IntegerChooserPanel maxDutchChooser=new IntegerChooserPanel("Max Dutch Quals","",1,5,1);
	private OnOffPriceChooserPanel minCombinedChooser=new OnOffPriceChooserPanel("MinCpld:",5.0);
	private OnOffPriceChooserPanel maxCombinedChooser=new OnOffPriceChooserPanel("MaxCpld:",50.0);
	private OnOffIntegerChooserPanel plusOneLoserChooser=new OnOffIntegerChooserPanel("OFF","Plus 1 if LosSeq >"," ",1,12,1);
	private IntegerChooserPanel plusOneRunnersChooser=new IntegerChooserPanel("& >","Run",5,15,1);
	
	private IntegerChooserPanel resetMultiplePercentChooser=new IntegerChooserPanel("Reset/Adjust Target to ","% of Dutch Loss",0,80,5);
	private OnOffIntegerChooserPanel thresholdChooser=new OnOffIntegerChooserPanel("OFF","",	" * Dutch Target",1,20,1);
	private OnOffDoubleChooserPanel nonQualChooser=new OnOffDoubleChooserPanel("ND Mult:",1.0,5.1,0.1,"",false);
	private OnOffDoubleChooserPanel nonQualSoloChooser=new OnOffDoubleChooserPanel("ND Solo:",1.0,5.1,0.1,"",false);
	private String text;
	private StakeOnlyPanel stakePanel;
	private StakeOnlyPanel dutchLossText;
	private StakeOnlyPanel dutchProfitText;
	
	/**
	 * Public so outside code can read these boxes or attach listeners directly, alongside the
	 * isX/setX accessors below.
	 */
	public JCheckBox equalCheck=new JCheckBox("Equalize Dutch Bets ");
	public JCheckBox recoverTargetCheck=new JCheckBox("Recover Previous Losing Stake");
	public JCheckBox virtualCheck=new JCheckBox("Use Provisional Results");
	public JCheckBox pauseProvisionalCheck=new JCheckBox("Pause");
	private JCheckBox dynamicMinCheck=new JCheckBox("DynamicMinCp");
	private JCheckBox overrideDynamicCheck=new JCheckBox("Override 50% Tgt");
	private JCheckBox dutchBoostCheck=new JCheckBox("Booster");
	private JCheckBox linkMinCombinedCheck=new JCheckBox("Link MinCoupled Price to Target");
	private JCheckBox dutchThirdCheck=new JCheckBox("3rd shortest odds must be >4");
	private JButton boosterButton=new JButton();
	
	private JLabel maxMultipleLabel=new JLabel();
	private JLabel resetMultipleLabel=new JLabel();
	public JButton resetDutchLossButton=new JButton("Reset Loss");
	
	private boolean showProfitRoutines=false;
	/**
	 * Captured once in the constructor and prefixed to every derived amount label built in this
	 * class.
	 */
	private String currency;
	
	/**
	 * Field initializers, including every listener field declared further down, run before this
	 * body, so makePanel can attach them without meeting null.
	 */
	public WinDutchPanel() {
		currency=AccountDetails.getCurrencyString();
		makePanel();
	}
		
/**
 * Builds each column as a VPanel whose first addComponent/addText argument is a row index, so
 * components given the same index share a row.
 */
private void makePanel(){
	
	
	setOpaque(false);
	setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	stakePanel=new StakeOnlyPanel(" *Dutch Target:",AccountDetails.getCurrencyString(),Utils.cWarning);
	// A committed edit of the target stake rebuilds the booster, max-multiple, reset-multiple and
	// threshold labels through stakeListener.
	stakePanel.stakeText.addActionListener(stakeListener);
	dutchLossText=new StakeOnlyPanel("Dutch Loss C/Fwd:",AccountDetails.getCurrencyString());
	dutchProfitText=new StakeOnlyPanel("Current Dutch Profit:",AccountDetails.getCurrencyString());
	
	chBox=new JCheckBox[count];
	panel=new JPanel[count];
	equalCheck.setOpaque(false);
	recoverTargetCheck.setOpaque(false);
	dynamicMinCheck.setOpaque(false);
	overrideDynamicCheck.setOpaque(false);
	virtualCheck.setBackground(Color.white);
	pauseProvisionalCheck.setBackground(Color.white);
	dutchBoostCheck.setOpaque(false);
	dutchThirdCheck.setOpaque(false);
	linkMinCombinedCheck.setOpaque(false);
	
	thresholdChooser.chooser.addActionListener(thresholdListener);
	nonQualChooser.chooser.addActionListener(nonQualListener);
	nonQualSoloChooser.chooser.addActionListener(nonQualSoloListener);
	
	Dimension dimension=Utils.setButtonDim("mmmmm", 20);
	Utils.customiseButton(boosterButton,0,0,Utils.cDutch,Color.blue, dimension,Utils.font11i);
	
	bgPanel=new JPanel[bgCount];
	
	Utils.setMac(equalCheck);
	Utils.setMac(recoverTargetCheck);
	Utils.setMac(pauseProvisionalCheck);
	Utils.setMac(virtualCheck);
	Utils.setMac(equalCheck);
	Utils.setMac(dynamicMinCheck);
	Utils.setMac(overrideDynamicCheck);
	Utils.setMac(dutchBoostCheck);
	Utils.setMac(maxMultipleLabel);
	Utils.setMac(resetMultipleLabel);
	Utils.setMac(dutchThirdCheck);
	Utils.setMac(linkMinCombinedCheck);
	
	
	label=new JLabel[2];
	// Each VPanel is a stacked column with a 4-pixel vertical gap, top-aligned so columns of
	// different heights line up inside a horizontal row.
	vPanel=new VPanel[6];
		
	for(int ct=0;ct<vPanel.length;ct++){
		vPanel[ct]=new VPanel(new Dimension(0,4));
		vPanel[ct].setAlignmentY(Component.TOP_ALIGNMENT); 
	}
	for(int ct=0;ct<label.length;ct++){
		label[ct]= new JLabel();
		label[ct].setForeground(Utils.cFGBOT);
		label[ct].setFont(Utils.font11i);
		Utils.setMac(label[ct]);
	}
	
	recoverTargetCheck.addActionListener(recoverListener);
	// Both listeners run on every click; one manages the Lays box and the other forces Equalize,
	// so they do not depend on each other's order.
	recoverTargetCheck.addActionListener(recoverTargetListener);
	
	//build panels
	for(int ct=0;ct<chBox.length;ct++){
		panel[ct]=new JPanel();
		panel[ct].setLayout(new BoxLayout(panel[ct],BoxLayout.X_AXIS));
		panel[ct].setBackground(Utils.cDutch);
	}
	
	for(int ct=0;ct<bgPanel.length;ct++){
		bgPanel[ct]=new JPanel();
		bgPanel[ct].setLayout(new BoxLayout(bgPanel[ct],BoxLayout.X_AXIS));
		bgPanel[ct].setOpaque(false);
		bgPanel[ct].setAlignmentX(Component.LEFT_ALIGNMENT);
	}
	
	Color background;
	// Index 0 keeps the default background and "TOP RATED"; only indexes 1 and 2 override the
	// colour and text, matching the index meaning the listeners rely on.
	for(int ct=0;ct<chBox.length;ct++){
		chBox[ct]=new JCheckBox();
		Utils.setMac(chBox[ct]);
	    
		chBox[ct].setOpaque(true);
		Utils.setMac(chBox[1]);
		background=Utils.cBack;
		text="TOP RATED";
		if(ct==1){
			background=Utils.cDutch;
			text="DUTCH RATED";
		}else if (ct==2){
			chBox[ct].setOpaque(true);
			background=Utils.cLightLay;
			text="LAYS (all runners not rated Top or Dutch)";
		}
		chBox[ct].setBackground(background);
		chBox[ct].setText(text);
	}
	
	// Each group box gets its own rule listener; only user clicks trigger them, since setSelected
	// raises no ActionEvent.
	chBox[0].addActionListener(backListener);
	chBox[1].addActionListener(dutchListener);
	chBox[2].addActionListener(layListener);
	
	
	//start building dutch/back panel
	vPanel[0].addComponent(0,chBox[0]);
	// Top Rated and Dutch Rated share row 0; the hint text explains that dutching also backs Top
	// Rated, which dutchListener enforces.
	vPanel[0].addComponent(0,chBox[1]);
	vPanel[0].addText(0,"(Include Top Rated if Dutching)");
	vPanel[0].addComponent(1,maxDutchChooser);
	vPanel[0].addComponent(2,plusOneLoserChooser);
	vPanel[0].addComponent(2,plusOneRunnersChooser);
	vPanel[0].addComponent(3,chBox[2]);
	
	panel[0].add(vPanel[0]);
	panel[0].add(Box.createRigidArea(Utils.spacer));//horizontal spacer
	
	//start building dutch/stake panel
	vPanel[1].addComponent(0,equalCheck);
	vPanel[1].addComponent(0,stakePanel);
	vPanel[1].addText(0,"Win same amount regardless of winner");
	vPanel[1].addComponent(1,minCombinedChooser);
	vPanel[1].addComponent(1,maxCombinedChooser);
	vPanel[1].addComponent(1,Box.createHorizontalGlue());
	vPanel[1].addComponent(1,nonQualChooser);
	// This local is reused further down for the booster row.
	JPanel rowPanel=new JPanel();
	rowPanel.setOpaque(false);
	rowPanel.setLayout(new BoxLayout(rowPanel,BoxLayout.X_AXIS));
	// Glue between the dynamic-min boxes and the solo chooser pushes the chooser to the right edge
	// of the row.
	rowPanel.add(dynamicMinCheck);
	rowPanel.add(overrideDynamicCheck);
	rowPanel.add(Box.createHorizontalGlue());
	rowPanel.add(nonQualSoloChooser);
	
	
	vPanel[1].addComponent(2,rowPanel);
	vPanel[1].addText(2,"Increase Min Prices during losing sequence");
	
	this.panel[1].add(vPanel[1]);
	this.panel[1].add(Box.createRigidArea(Utils.spacer));//horizontal spacer
	
	vPanel[2].addComponent(0,recoverTargetCheck);
	vPanel[2].addText(0,"(add loss sequence to Target)");
	vPanel[2].addComponent(1,virtualCheck);
	vPanel[2].addComponent(1,pauseProvisionalCheck);
	vPanel[2].addText(1,"Anticipate offcial result(fast stake adjust)");
	
	vPanel[2].addComponent(2,linkMinCombinedCheck);
	
	
	this.panel[1].add(vPanel[2]);
	this.panel[1].add(Box.createRigidArea(Utils.spacer));//horizontal spacer
	
	//add to dutch stake panel
	maxMultipleLabel.setForeground(Utils.cWarning);
	maxMultipleLabel.setFont(Utils.font11i);
	resetMultipleLabel.setForeground(Utils.cWarning);
	resetMultipleLabel.setFont(Utils.font11i);
	
	maxMultipleChooser.chooser.addActionListener(maxMultipleListener);
	resetMultipleChooser.chooser.addActionListener(resetMultipleListener);
	
	vPanel[3].addComponent(0,maxMultipleChooser);
	vPanel[3].addComponent(0,maxMultipleLabel);
	vPanel[3].addText(0,"Reduce Dutch Qualifiers When Reached");
	
	vPanel[3].addComponent(1,resetMultipleChooser);
	vPanel[3].addComponent(1,resetMultipleLabel);
	vPanel[3].addComponent(2,resetMultiplePercentChooser);
	// A fresh row panel for the booster, which pairs the check box with a button whose text
	// setBoosterLabel fills with twice the target.
	rowPanel=new JPanel();
	rowPanel=new JPanel();
	rowPanel.setOpaque(false);
	rowPanel.setLayout(new BoxLayout(rowPanel,BoxLayout.X_AXIS));
	dutchBoostCheck.addActionListener(boostListener);
	rowPanel.add(dutchBoostCheck);
	JLabel boosterLabel=new JLabel("2x Default Target for specials");
	boosterLabel.setForeground(Utils.cFGBOT);
	boosterLabel.setFont(Utils.font11i);
	Utils.setMac(boosterLabel);
	rowPanel.add(boosterLabel);
	
	
	rowPanel.add(boosterButton);
	vPanel[3].addComponent(3,rowPanel);
	
	this.panel[1].add(vPanel[3]);
	this.panel[1].add(Box.createRigidArea(Utils.spacer));//horizontal spacer
	
	// Uses addLeftComponent for this column; row 2 holds an empty HTML paragraph that acts as a
	// blank spacer line.
	vPanel[4].addText(0,"Dutch Recovery Threshold:");
	vPanel[4].addLeftComponent(1,thresholdChooser);
	
	vPanel[4].addText(2,"<html><p>&nbsp;</p></html>");
	vPanel[4].addLeftComponent(3,dutchLossText);
	vPanel[4].addLeftComponent(4,resetDutchLossButton);
	
	this.panel[1].add(vPanel[4]);
	
	//add sub panels to front and do backColour
	bgPanel[0].setOpaque(true);
	// panel[0] and panel[1] sit side by side in this X-axis background panel, which is the only
	// child added to this panel.
	bgPanel[0].setBackground(Utils.cDutch);	
	bgPanel[0].add(this.panel[0]);
	bgPanel[0].add(this.panel[1]);
	add(bgPanel[0]);
			
}
	
	/**
	 * Index must be 0, 1 or 2, otherwise an ArrayIndexOutOfBoundsException; setSelected raises no
	 * ActionEvent, so the group rules in the listeners do not run and enable states stay as they
	 * were.
	 */
	public void setValue(int index,boolean onOff){
		chBox[index].setSelected(onOff);
	}
	
	
	
	public boolean getValue(int index){
		
		return chBox[index].isSelected();
	}
	
public void setMaxDutches(int num){
		
		maxDutchChooser.setValue(num);
	}
	
	
	
	public int getMaxDutches(){
		
		return maxDutchChooser.getValue();
	}
	
	//add in plus signs for loser and runner in dutch sequence
	public void setPlusOneTrigger(int num){
		plusOneLoserChooser.setValue(num);
	}
		
		
		
	public int getPlusOneTrigger(){
			
			return plusOneLoserChooser.getValue();
		}
	
	public void setPlusOneRunners(int num){
		plusOneRunnersChooser.setValue(num);
	}
		
		
		
	public int getPlusOneRunners(){
			
			return plusOneRunnersChooser.getValue();
		}
	
	
	
	public void setEqualDutch(boolean equal){
		
		equalCheck.setSelected(equal);
		
	}
	
	public boolean isEqualDutch(){
		
		return equalCheck.isSelected();
		
	}
	
	
	
	/**
	 * Only the booster button text is refreshed here; the max-multiple, reset-multiple and
	 * threshold labels keep their old amounts until a listener fires or setDutchThreshold runs.
	 */
	public void setTargetStake(double targetStake){
		stakePanel.setValue(targetStake);
		setBoosterLabel();
	}

	public double getTargetStake(){
		
		return stakePanel.getValue();
	}
	
	public void setRecoverTarget(boolean recover){
		recoverTargetCheck.setSelected(recover);
		
	}
	
	public boolean isRecoverTarget(){
		return recoverTargetCheck.isSelected();
	}
	
	public void setPauseProvisional(boolean pause){
		pauseProvisionalCheck.setSelected(pause);
		
	}
	

	public boolean isPauseProvisional(){
		return pauseProvisionalCheck.isSelected();
	}
	
	public void setVirtualResult(boolean virtual){
		virtualCheck.setSelected(virtual);
		
	}

	public boolean isVirtualResult(){
		return virtualCheck.isSelected();
	}
	
	public void setMaxMultiple(int max){
		
		maxMultipleChooser.setValue(max);
		
		
	}
	
	public int getMaxMultiple(){
		
		return maxMultipleChooser.getValue();
		
		
	}
	public void setMinCombinedPrice(double price){
		
		minCombinedChooser.setValue(price);
		
		
	}
	
	public double getMinCombinedPrice(){
		
		return minCombinedChooser.getValue();
		
		
	}
	
	public void setMaxCombinedPrice(double price){
		
		maxCombinedChooser.setValue(price);
		
	}
	
	public double getMaxCombinedPrice(){
		return maxCombinedChooser.getValue();
		
	}
	
	public void setNonQualMultiple(double multiple){
		nonQualChooser.setValue(multiple);
		
		
	}
	
	public double getNonQualMultiple(){
		
		return nonQualChooser.getValue();
	}
	
	public void setNonQualSoloMultiple(double multiple){
		nonQualSoloChooser.setValue(multiple);
		
		
	}
	
	public double getNonQualSoloMultiple(){
		
		return nonQualSoloChooser.getValue();
	}
	
	
	public void setDynamicMin(boolean dynamic){
		
		dynamicMinCheck.setSelected(dynamic);
	}
	
	public boolean isDynamicMin(){
		
		return dynamicMinCheck.isSelected();
	}
	
	public void setOverrideDynamic(boolean override){
		
		overrideDynamicCheck.setSelected(override);
	}
	
	public boolean isOverrideDynamic(){
		
		return overrideDynamicCheck.isSelected();
	}
	
	public void setResetMultiple(int multiple){
			
		resetMultipleChooser.setValue(multiple);
	}
		
	public int getResetMultiple(){
			
		return resetMultipleChooser.getValue();
	}
	
	public void setResetMultiplePercent(int percent){
		
		resetMultiplePercentChooser.setValue(percent);
	}
	
	public int getResetMultiplePercent(){
		
		return resetMultiplePercentChooser.getValue();
	}
	
	public void setDutchLoss(double loss){
			
			dutchLossText.setAllValues(loss);
	}
		
	public double getDutchLoss(){
			return dutchLossText.getValue();
	}
	
	public void setDutchProfit(double profit){
	
			dutchProfitText.setAllValues(profit);
	}
	
	public double getDutchProfit(){
		
			return dutchProfitText.getValue();
	}
	
	public void setDutchBoost(boolean booster){
			
		dutchBoostCheck.setSelected(booster);
	}
	
	public boolean isDutchBoost(){
		
		return dutchBoostCheck.isSelected();
	}
	
	public void setDutchThird(boolean dutch){
		
		dutchThirdCheck.setSelected(dutch);
	}
	
	public boolean isDutchThird(){
		
		return dutchThirdCheck.isSelected();
	}
	
	public void setLinkMinCombinedPrice(boolean link){
		
		linkMinCombinedCheck.setSelected(link);
	}
	
	public boolean isLinkMinCombinedPrice(){
		return linkMinCombinedCheck.isSelected();
	}
	
	/**
	 * The label is computed from the current target stake, so call this after setTargetStake when
	 * restoring settings.
	 */
	public void setDutchThreshold(int threshold){
		thresholdChooser.setValue(threshold);
		resetDutchTargetLabel();
	}
	
	public int getDutchThreshold(){
		
		return thresholdChooser.getValue();
	}
	
	/**
	 * Appends the threshold times the target stake, rounded to two places, e.g. threshold 3 and
	 * target 10.0 give " * Dutch Target: " + currency + "30.00"; a product of zero or less, such
	 * as with a zero stake, leaves the plain text.
	 */
	private void resetDutchTargetLabel(){
		String labelText=" * Dutch Target";	
		double amount;
		amount=getDutchThreshold()*getTargetStake();
		if(amount>0.0){
			labelText=labelText+": "+currency;
			amount=Utils.roundDouble(amount);
			labelText=labelText+Utils.twoPlaces.format(amount);
		}
		thresholdChooser.setLabel2(labelText);
	}
	
	/**
	 * True only when Equalize and Recover are both ticked; recoverTargetListener forces Equalize
	 * on whenever Recover is ticked by the user.
	 */
	public boolean showResetButton(){
		boolean show=false;
		if(isEqualDutch()&&isRecoverTarget())show=true;
		return show;
	}
	

	
	/**
	 * Shows the loser-sequence chooser label in the warning colour when on, otherwise in black.
	 */
	public void setPlusOneChooserColor(boolean on){
		Color textColor=Color.black;
		if(on){
			textColor=Utils.cWarning;
		}
	    plusOneLoserChooser.setLabelForeground(textColor);
	}
	
	/*******************************LISTENERS******************************/
	ActionListener dutchListener=new ActionListener(){//if dutching then ensure backing is switched on
		JCheckBox box;
		// Ticking Dutch Rated also ticks Top Rated and locks Lays off. Unticking it clears
		// Equalize and unlocks Lays only if Top Rated is also off, because either back group keeps
		// Lays disabled.
		public void actionPerformed(ActionEvent e){
			box=(JCheckBox)e.getSource();
			if(box.isSelected()){
				chBox[0].setSelected(true);
				chBox[2].setSelected(false);
				chBox[2].setEnabled(false);
			}else{
				equalCheck.setSelected(false);
				if(!chBox[0].isSelected())chBox[2].setEnabled(true);
				
			}
	
		}
	};
	
	ActionListener backListener=new ActionListener(){//if NON-dutching but backing them then ensure layging is switched off
		JCheckBox box;
		// Mirrors dutchListener for Top Rated: ticking it locks Lays off, and unticking it unlocks
		// Lays only when Dutch Rated is off as well.
		public void actionPerformed(ActionEvent e){
			box=(JCheckBox)e.getSource();
			if(box.isSelected()){
				chBox[2].setSelected(false);
				chBox[2].setEnabled(false);
			}else{
				if(!chBox[1].isSelected())chBox[2].setEnabled(true);
			}
	
		}
	};
	
	ActionListener layListener=new ActionListener(){//if layging cannot back or dutch
		JCheckBox box;
		// Laying excludes both back groups, so ticking Lays clears and disables Top Rated and
		// Dutch Rated; unticking re-enables them without re-selecting them.
		public void actionPerformed(ActionEvent e){
			box=(JCheckBox)e.getSource();
			if(box.isSelected()){
				chBox[0].setSelected(false);
				chBox[1].setSelected(false);		
				chBox[0].setEnabled(false);
				chBox[1].setEnabled(false);
			}else{
				chBox[0].setEnabled(true);
				chBox[1].setEnabled(true);
				
			}
	
		}
	};
	
	
	
	ActionListener targetListener=new ActionListener(){//if target recovering then force equal 
		JCheckBox box;
		public void actionPerformed(ActionEvent e){
			box=(JCheckBox)e.getSource();
			if(box.isSelected()){
				equalCheck.setSelected(true);
				equalCheck.setEnabled(false);
				recoverTargetCheck.setSelected(false);
			}else{
				if(!recoverTargetCheck.isSelected())equalCheck.setEnabled(true);
				
			}
	
		}
	};
	
	
	ActionListener recoverListener=new ActionListener(){//if recovering while backing or dutching then ensure laying is switched off
		JCheckBox box;
		// Lays is locked off only when Top or Dutch is already ticked at the moment Recover is
		// ticked; unticking Recover re-enables Lays whatever the back groups hold.
		public void actionPerformed(ActionEvent e){
			box=(JCheckBox)e.getSource();
			if(box.isSelected()){
				if(chBox[0].isSelected()||chBox[1].isSelected()){
					chBox[2].setSelected(false);
					chBox[2].setEnabled(false);
				}
			}else{
				chBox[2].setEnabled(true);
			}
	
		}
	};
	
	ActionListener recoverTargetListener=new ActionListener(){//if recovering then force equal
		JCheckBox box;
		// While Recover is ticked, Equalize is forced on and greyed out so the user cannot turn it
		// off; unticking only unlocks it and leaves its value.
		public void actionPerformed(ActionEvent e){
			box=(JCheckBox)e.getSource();
			if(box.isSelected()){
				equalCheck.setSelected(true);
				equalCheck.setEnabled(false);
			}else{
				equalCheck.setEnabled(true);
			}
	
		}
	};
	
	
	ActionListener maxMultipleListener=new ActionListener(){
		String labelText;
		double amount;
		// Shows the cap as the multiple times the target stake, e.g. multiple 5 and stake 20.0
		// give currency + "100.00"; a value of zero or less clears the label.
		public void actionPerformed(ActionEvent e){
			labelText="";	
			amount=getMaxMultiple();
			
			if(amount>0){
				labelText=labelText+currency;
				amount=amount*getTargetStake();
				amount=Utils.roundDouble(amount);
				labelText=labelText+Utils.twoPlaces.format(amount);
			}
			
			maxMultipleLabel.setText(labelText);
		}
	};

	ActionListener resetMultipleListener=new ActionListener(){
		String labelText;
		double amount;
		// Same calculation as maxMultipleListener but for the reset multiple, e.g. 4 times a 12.5
		// stake shows currency + "50.00".
		public void actionPerformed(ActionEvent e){
			labelText="";	
			amount=getResetMultiple();
			
			if(amount>0){
				labelText=labelText+currency;
				amount=amount*getTargetStake();
				amount=Utils.roundDouble(amount);
				labelText=labelText+Utils.twoPlaces.format(amount);
			}
			
			resetMultipleLabel.setText(labelText);
		}
	};
	
	ActionListener stakeListener=new ActionListener(){
		String labelText;
		double amount;
		double stake;
		// Reads the stake once and reuses it for both multiple labels, then rebuilds the booster
		// and threshold labels, so every amount shown matches the newly entered stake.
		public void actionPerformed(ActionEvent e){
			setBoosterLabel();
			labelText="";	
			amount=getMaxMultiple();
			stake=getTargetStake();
			if(amount>0){
				
				amount=amount*stake;
			
				labelText=currency+Utils.twoPlaces.format(Utils.roundDouble(amount));
				
			}
			
			maxMultipleLabel.setText(labelText);
			
			labelText="";	
			amount=getResetMultiple();
			
			if(amount>0){
				
				amount=amount*stake;
			
				labelText=currency+Utils.twoPlaces.format(Utils.roundDouble(amount));
				
			}
			
			resetMultipleLabel.setText(labelText);
			
			resetDutchTargetLabel();
			
		}
	};
	
	
	
	/**
	 * Reads the stake straight from the stake panel; with Booster ticked a 12.5 stake shows
	 * currency + "25.00", otherwise the button shows blank padding.
	 */
	private void setBoosterLabel(){
		double value=stakePanel.getValue();
		String labelText="       ";
		if(dutchBoostCheck.isSelected()){
			labelText=currency+Utils.twoPlaces.format(Utils.roundDouble(value*2));
		}
		boosterButton.setText(labelText);
	}
	
	ActionListener thresholdListener=new ActionListener(){
		
		// Rebuilds the threshold label whenever the threshold chooser fires.
		public void actionPerformed(ActionEvent e){
			resetDutchTargetLabel();
		}
	};
	
	
	ActionListener boostListener=new ActionListener(){
		JCheckBox box;
		String s;
		double d;
		double stake;
		// Refreshes the booster amount as soon as the box is toggled, so the button text appears
		// or blanks out with it.
		public void actionPerformed(ActionEvent e){
			setBoosterLabel();
		}
	};
	
	/**
	 * Disabling clears Equalize, Dutch Rated, Recover and Booster, then greys out the dutch
	 * controls; enabling only re-enables them and restores no selection. Because setSelected
	 * raises no ActionEvent, the Lays box and the booster button text are not updated here.
	 */
	public void setInsuranceEnabled(boolean enable){
		if(!enable){
			equalCheck.setSelected(enable);
			chBox[1].setSelected(enable);
			recoverTargetCheck.setSelected(enable);
			dutchBoostCheck.setSelected(enable);
		}
			
		equalCheck.setEnabled(enable);
		chBox[1].setEnabled(enable);
		stakePanel.setEnabled(enable);
		recoverTargetCheck.setEnabled(enable);
		minCombinedChooser.chooser.setEnabled(enable);
		maxCombinedChooser.chooser.setEnabled(enable);
		dutchBoostCheck.setEnabled(enable);
	}
	
	/**
	 * Has no effect while Recover is ticked, so the stake panel keeps whatever lock state it
	 * already had.
	 */
	public void lockDutchStake(boolean lock){
		if(!isRecoverTarget()){
			stakePanel.lock(lock);
		}
	}
	
	ActionListener nonQualListener=new ActionListener(){
		double d;
		// A positive Dutch multiple writes -1 into the solo chooser, so a user change leaves at
		// most one of the two non-qualifier settings positive.
		public void actionPerformed(ActionEvent e){
			d=nonQualChooser.getValue();
			if(d>0)
				setNonQualSoloMultiple(-1);
		}
	};
	
	ActionListener nonQualSoloListener=new ActionListener(){
		double d;
		// A positive solo value writes -1 into the Dutch multiple and also clears and disables
		// Dutch Rated; a value of zero or less only re-enables Dutch Rated without re-ticking it.
		public void actionPerformed(ActionEvent e){
			d=nonQualSoloChooser.getValue();
			if(d>0){
				setNonQualMultiple(-1);
				chBox[1].setSelected(false);
				chBox[1].setEnabled(false);
			}else{
				chBox[1].setEnabled(true);
			}
		}
	};
	
	

	
	
}
