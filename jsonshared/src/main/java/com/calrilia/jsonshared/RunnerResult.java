package com.calrilia.jsonshared;

/**
 * One runner's matched position at the close: what its bets return if it wins or loses, with the
 * stake, price and steamer class shown in the results.
 */
public class RunnerResult {

	private String runnerName;
	private double winPL;
	private double losePL;
	private Utils.BetTypeEnum betType;
	private double stake								= 0;
	private double price								= 0;
	private String steamerClass							= "";
	private Utils.RunnerStatusEnum status;

	/**
	 * The set keys runners by selection id, and handicap is 0 for horse racing. The average prices
	 * are not kept: the caller sets the one that applies with setPrice.
	 */
	public RunnerResult(long selectionId, String marketId, String runnerName, double winPL, double losePL,
			String currency, Utils.BetTypeEnum betType, double handicap, double avBackPrice, double avLayPrice){
		this.runnerName									= runnerName;
		this.winPL										= winPL;
		this.losePL										= losePL;
		this.betType									= betType;
	}

	public String getRunnerName(){
		return runnerName;
	}

	public double getWinPL(){
		return winPL;
	}

	public double getLosePL(){
		return losePL;
	}

	public Utils.BetTypeEnum getBetType(){
		return betType;
	}

	public void setStake(double stake){
		this.stake										= stake;
	}

	public double getStake(){
		return stake;
	}

	public void setPrice(double price){
		this.price										= price;
	}

	public double getPrice(){
		return price;
	}

	public void setSteamerClass(String steamerClass){
		this.steamerClass								= steamerClass;
	}

	public String getSteamerClass(){
		return steamerClass;
	}

	public void setStatus(Utils.RunnerStatusEnum status){
		this.status										= status;
	}

	public Utils.RunnerStatusEnum getStatus(){
		return status;
	}

}
