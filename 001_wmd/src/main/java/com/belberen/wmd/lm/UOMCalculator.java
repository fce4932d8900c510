package com.belberen.wmd.lm;

import com.belberen.moca.MocaException;

/**
 * Callers run calculateUnitOfMeasureQuantity before reading the getters. In PlaceUOMCalculator the
 * getters only return fields that this method sets.
 */
public interface UOMCalculator { 
	
	/**
	 * Calculate the unit of measure and quantity after selecting the inventory
	 */
	public void calculateUnitOfMeasureQuantity() throws MocaException;
	
	/**
	 * Get unit of measure
	 * @return unit of measure
	 */
	public String getUnitOfMeasure();
	
	/**
	 * Get unit of measure quantity
	 * @return unit of measure quantity for the selected inventory
	 */
	public int getUnitOfMeasureQuantity();

	
	/**
	 * Get total weight for the unit of measure for the selected inventory
	 * @return weight
	 */
	public double getUnitOfMeasureWeight();

	
	/**
	 * Get total volume for the selected inventory's shipping container
	 * @return volume
	 */
	public double getUnitOfMeasureVolume();

	
	/**
	 * Get the item number for this calculator
	 * @return item number
	 */
	public String getItemNumber();

	
	/**
	 * Get the item client id
	 * @return item client id
	 */
	public String getItemClientId();

	
	/**
	 * Get the item number description
	 * @return item description
	 */
	public String getItemNumberDescription();

	
}
