/*
 * Declares a stateless service for firm data. It looks up one firm and a firm's children, tells
 * whether a firm is a parent, and finds a portfolio's firm associations over a period. It also
 * gives a firm's portfolio ids, composites, period associations and a portfolio constraint. Most
 * queries take a firm or portfolio id and a begin and end date.
 */
package com.brabetor.functionaltools.gips;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.Date;
import java.util.Set;

@SuppressWarnings("unused")
public interface FirmManager extends StatelessService<FirmManager> {

	ManagedObject getFirmMo(int firmId);

	/**
	 * Takes a boxed Integer, so callers may pass null.
	 */
	Set<Integer> getFirmAndChildren(Integer firmId);

	boolean isParent(int firmId);

	MoList getGipsFirmAssocsUsing(int ptfId, Date beginDate, Date endDate, boolean selectOnlyNotLoadedPeriod);

	MoList getLomFirmAssocsUsing(int ptfId, Date beginDate, Date endDate, boolean selectOnlyNotLoadedPeriod);

	Set<Integer> getPtfIds(int firmId, Date beginDate, Date endDate, int userId);

	Set<Integer> getGipsUsedPtfIds(int firmId, Date beginDate, Date endDate, int userId);

	Constraint getPortfoliosConstraint(int firmId, Date beginDate, Date endDate, int userId);

	MoList getFirmComposites(int firmId);

	MoList getFirmAssocsDuringPeriod(int firmId, Date beginDate, Date endDate);

	MoList getFirmAssocsDuringPeriod(int firmId, int portfolioId, Date beginDate, Date endDate);

}
