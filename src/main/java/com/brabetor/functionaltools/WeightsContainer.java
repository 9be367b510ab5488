/*
 * Holds three portfolio weights (overall, begin and end), set once in the constructor and read
 * through getters.
 */
package com.brabetor.functionaltools;

public class WeightsContainer {

	private final Double ptfWeight;

	private final Double ptfBeginWeight;

	private final Double ptfEndWeight;

	public WeightsContainer(Double ptfWeight, Double ptfBeginWeight, Double ptfEndWeight) {
		this.ptfWeight = ptfWeight;
		this.ptfBeginWeight = ptfBeginWeight;
		this.ptfEndWeight = ptfEndWeight;
	}

	public Double getPtfWeight() {
		return ptfWeight;
	}

	public Double getPtfBeginWeight() {
		return ptfBeginWeight;
	}

	public Double getPtfEndWeight() {
		return ptfEndWeight;
	}
}
