/*
 * Holds a runner id with its price and a back trigger price; the trigger stays 0.0 until setPrice
 * or setBackTriggerPrice sets it, and setPrice updates both together.
 */
package com.velrolix.FGBOT;

public class RunnerMatchObject {
private long runnerId;
private  double price;
private  double backTriggerPrice;

public RunnerMatchObject(long id,double price) {
	this.runnerId = id;
	this.price = price;
}
public void setPrice(double price,double triggerPrice) {
	this.price = price;
	backTriggerPrice = triggerPrice;
}
public double getPrice() {
	return price;
}
public void setBackTriggerPrice(double triggerPrice) {
	backTriggerPrice = triggerPrice;
}
public double getBackTriggerPrice() {
	return backTriggerPrice;
}
}
