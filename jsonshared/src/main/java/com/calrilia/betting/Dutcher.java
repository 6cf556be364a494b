package com.calrilia.betting;

/**
 * Equal-profit dutch: the stake on each runner such that whichever added runner wins, the dutch
 * returns the target profit. With P the sum of 1/price, a runner at p takes T / (p * (1 - P)).
 * Example: target 10 at 3.0 and 5.0 gives 7.14 and 4.29.
 */
public class Dutcher {

	private double target;
	private double totalWinProbability				= 0;

	public Dutcher(double target) {
		this.target = target;
	}

	public void addPrice(double price) {
		totalWinProbability += 1 / price;
	}

	public double getTotalWinProbability() {
		return totalWinProbability;
	}

	/** Also for a price never added. 0 when no prices were added or they add up to 1 or more. */
	public double getLayStake(double price) {
		if(totalWinProbability <= 0 || totalWinProbability >= 1)
			return 0;
		return target / (price * (1 - totalWinProbability));
	}

	/** A new target; the prices stay. */
	public void setStake(double target) {
		this.target = target;
	}
}
