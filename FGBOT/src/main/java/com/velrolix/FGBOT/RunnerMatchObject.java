package com.velrolix.FGBOT;

/**
 * The back trigger price stays 0.0 until one of the setters assigns it.
 */
public class RunnerMatchObject {
private long runnerId;
private  double price;
private  double backTriggerPrice;

public RunnerMatchObject(long id,double price) {
	this.runnerId = id;
	this.price = price;
}
/**
 * Updates both prices together.
 */
public void setPrice(double price,double amt) {
	this.price = price;
	backTriggerPrice = amt;
}
public double getPrice() {
	return price;
}
public void setBackTriggerPrice(double title) {
	backTriggerPrice = title;
}
public double getBackTriggerPrice() {
	return backTriggerPrice;
}
}
