/*
 * Supplies portfolio, share, source-holding and benchmark ids, along with composite-return and
 * share switches, for one setting context. Several methods take the portfolio record and a date.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.utils.Entity;

import java.util.Date;

/**
 * Benchmark ids come from two separate methods, getBenchmarkId and
 * getBenchmarkIdFromConfiguration, both taking the same portfolio and date.
 */
public interface SettingParameterProvider {
	Integer getPortfolioId();
	Integer getShareId();
	Integer getSourceHoldingId(ManagedObject portfolio);
	Integer getBenchmarkId(ManagedObject portfolio, Date date);
	Integer getBenchmarkIdFromConfiguration(ManagedObject portfolio, Date date);
	Entity getReferenceEntityForGips(ManagedObject portfolio, Date date);
	int getCompositeReturnType();
	boolean useLoadedAum();
	boolean isDefaultShare();
}
