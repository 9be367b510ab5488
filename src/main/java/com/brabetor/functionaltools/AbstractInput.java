package com.brabetor.functionaltools;

import java.util.Date;

/**
 * Input data of one instrument, optionally seen through its father instrument, on one date.
 */
public abstract class AbstractInput {

	private final Integer instrId;
	private final Integer fatherInstrId;
	private Date date;

	protected AbstractInput(Integer instrId, Integer fatherInstrId, Date date) {
		this.instrId = instrId;
		this.fatherInstrId = fatherInstrId;
		this.date = date;
	}

	public Integer getInstrId() {
		return instrId;
	}

	public Integer getFatherInstrId() {
		return fatherInstrId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
