/*
 * Declares the context a series view reads from: portfolio, config, group and effect-type
 * identifiers, a begin date and a calculation date, a calculation method and a tracking-error
 * flag.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;

public interface ViewSeriesContextProvider {
	/**
	 * These three constants are the values that getCalculMethod can hand back.
	 */
	public enum CalculMethod {
		ALL, EX_ANTE, EX_POST
	}
	public ManagedObject getPortfolioMo();
	
	public Integer getConfigId();
	
	public Date getBeginDate();

	public Date getCalculDate();
	
	public Integer getGroupId();
	
	public CalculMethod getCalculMethod();
	
	public boolean isTrackingError();

	public Integer getEffectTypeId();

	public String getEffectTypeName();
	
	public String getName();
}
