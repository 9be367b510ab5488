/*
 * Declares a closeable, stateless service for portfolio lookups, keyed mainly by an Integer
 * portfolio id and often by a date or a date range. It returns dates, currencies, single records
 * as ManagedObject, record lists as MoList, query Constraints and configuration objects. Callers
 * first get a Configuration from getConfiguration and then query it per date, for example for
 * benchmark ids. Membership of composites over periods and benchmark-link records are the two
 * largest groups of lookups.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.CloseableService;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.KeyPair;
import com.brabetor.functionaltools.calculationoptions.EntityConfiguration;
import com.brabetor.functionaltools.calculationoptions.SecurityReturnsOptions;
import com.brabetor.functionaltools.calculationoptions.TotalReturnOptions;
import com.brabetor.functionaltools.transaction.TransactionCategoryManager;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Implementations must satisfy the StatelessService contract parameterised on this interface as
 * well as the close contracts of CloseableService and Closeable, so holders of an instance are
 * expected to close it when done.
 */
public interface PortfolioManager extends StatelessService<PortfolioManager>, CloseableService, Closeable {
	Date getRealCalculationDate(Integer portfolioId, Date date, Date sourceHoldingDate);
	Date getNearestDate(Integer portfolioId, Date date);
	Date findNearestDate(Integer portfolioId, int daysMargin, Date date);
	Date getFirstDate(Integer portfolioId);
	Currency getPortfolioCurrency(Integer portfolioId);
	/**
	 * Unlike getPortfolioCurrency, this returns an Optional, so callers must handle the empty case
	 * explicitly instead of testing for null.
	 */
	Optional<Currency> getPortfolioCurrencyWithValuationPoint(Integer portfolioId);
	/**
	 * The two-argument getPortfolio overloads take (String, int), (Integer, int) and (Integer,
	 * Date); a literal null first argument with an int second matches both of the first two and
	 * will not compile unless cast.
	 */
	ManagedObject getPortfolio(String portfolioCode, int extId);
	ManagedObject getPortfolio(Integer extId, int sourceHoldingId);
	ManagedObject getPortfolio(Integer portfolioId);
	ManagedObject getPortfolioEvenIfClosed(Integer portfolioId);
	ManagedObject getComposite(Integer portfolioId);
	ManagedObject getPortfolio(Integer portfolioId, Date date);
	ManagedObject getExtPortfolio(Integer portfolioId);
	ManagedObject getExtPortfShare(Integer portfolioId);
	MoList getHistoCharacMos(Integer portfolioId, Integer charactId, Date beginDate, Date endDate);
	Date getLockingDate(Integer portfolioId);
	String getPortfolioName(Integer portfolioId);
	String getPortfolioCode(Integer portfolioId);
	Integer getFreeValue(Integer portfolioId, Integer valueDef, Date date);
	Configuration getConfiguration(Integer portfolioId,Integer segmentId);
	EntityConfiguration getPortfolioConfiguration(Integer portfolioId,Integer compositeId);
	/**
	 * Every benchmark-link lookup that returns an MoList declares InvalidDataException. The
	 * single-record forms by segment and date declare none, except getAttrLinkPtfBenchWithFlag, so
	 * only those call sites must catch or rethrow it.
	 */
	MoList getAttrLinkPtfBench(Integer portfolioId, Integer segmentId) throws InvalidDataException;
	MoList getAttrLinkPtfBench(Integer portfolioId, Date date) throws InvalidDataException;
	/**
	 * Besides the date, the caller supplies a composite switch and the BooleanField to test, so
	 * one method covers the flag-specific lookups.
	 */
	MoList getAttrLinkPtfBenchForFlag(Integer portfolioId, Date date, boolean isComposite, BooleanField flag) throws InvalidDataException;
	MoList getAttrLinkPtfBenchForEquity(Integer portfolioId, Date date) throws InvalidDataException;
	ManagedObject getAttrLinkPtfBenchForEquity(Integer portfolioId, Integer segmentId, Date date);
	ManagedObject getAttrLinkPtfBenchForRiskReconciliation(Integer portfolioId, Integer segmentId, Date date);
	ManagedObject getAttrLinkPtfBenchForAssetBreakdown(Integer portfolioId, Integer segmentId, Date date);
	ManagedObject getAttrLinkPtfBenchForFixedIncome(Integer portfolioId, Integer segmentId, Date date);
	ManagedObject getAttrLinkPtfBench(Integer portfolioId, Integer segmentId, Date date);
	ManagedObject getAttrLinkPtfBenchWithFlag(Integer portfolioId, Integer segmentId, Date date, BooleanField flag) throws InvalidDataException;
	Integer getDefaultConfigId(Integer portfolioId);
	TransactionCategoryManager getTransactionCategoryManager();
	ManagedObject getPortfShare(Integer portfolioId);	
	ManagedObject getShareSourceHolding(Integer shareId);
	MoList getAllShareSourceHoldingMos(Integer shareId, Date startDate, Date endDate);
	MoList getAllPortfShareMos(Integer portfolioId);
	/**
	 * The fee option is read through a caller-supplied LinkField and returned as an Integer id,
	 * while the isFees predicates below take only the portfolio id.
	 */
	Integer getFeesOptions(Integer portfolioId, LinkField field);
	boolean isFeesRatio(Integer portfolioId);
	boolean isFeesAmount(Integer portfolioId);	
	boolean isFeesProportionalArithmetic(Integer portfolioId);
	boolean isFeesEquivalentGeometric(Integer portfolioId);
	ManagedObject getDefaultPortfShareMo(Integer portfolioId);
	ManagedObject getSafeGipsPortfShareMo(Integer portfolioId);
	ManagedObject getGipsPortfShareMo(Integer portfolioId);
	ManagedObject getLomPortfShareMo(Integer portfolioId);
	ManagedObject getLomOrGipsShareMo(Integer portfolioId, boolean gips);	
	MoList getFirmsUsingShare(Integer shareId);
	MoList getCompositionDuringPeriod(Integer firmId, Date startDate, Date endDate, Constraint constraintForExternalPortfolio);
	MoList getCompositionDuringPeriod(Integer firmId, Date startDate, Date endDate);
	MoList getCompositionDuringPeriod(Integer portfolioId, Integer compositeId, Date startDate, Date endDate);
	/**
	 * Returns a Constraint rather than rows, so the result can be combined into another query
	 * instead of being executed here.
	 */
	Constraint getPortfoliosInCompositeDuringPeriodConstraint(Integer firmId, Date startDate, Date endDate);
	MoList getHierarchyDuringPeriod(Integer firmId, Date startDate, Date endDate);
	MoList getHierarchyAtDate(Integer firmId, Date endDate);
	MoList getCompositionDetailsDuringPeriod(Integer firmId, Date startDate, Date endDate);	
	MoList getGipsCompositionUsingPtfDuringPeriod(Integer portfolioId, Date startDate, Date endDate);
	MoList getLomCompositionUsingPtfDuringPeriod(Integer portfolioId, Date startDate, Date endDate);
	MoList getCompositionUsingPtfDuringPeriod(Integer portfolioId, Date startDate, Date endDate);
	MoList getCompositionOnFullPeriod(Integer firmId, Date startDate, Date endDate);
	/**
	 * Returns a primitive count, so an empty period gives 0 rather than null.
	 */
	int countAlivePortfolioOnFullPeriod(Integer firmId, Date startDate, Date endDate);
	MoList getCompositionAtDate(Integer firmId, Date endDate);
	MoList getActiveCompositionAtDate(Integer firmId, Date date);
	boolean isForwardDataSearch(ManagedObject mo);
	Constraint getBenchConfigConstraint(Integer portfolioId, Date startDate, Date endDate);
	Constraint getCurrentBenchConfigConstraint(Integer portfolioId);
	
	void preLoadPortfolios(List<Field> portfolioFields);
	/**
	 * The pair holds an Integer id then a Date; the same computeEx switch also selects the
	 * LinkField returned by getCompositePortfolioConfigField and getBenchmarkField.
	 */
	KeyPair<Integer, Date> getCompositeReferenceIdWithDate(Integer portfolioId, Date date, boolean computeEx);
	SecurityReturnsOptions getSecurityReturnsOptions(Integer shareId);
	TotalReturnOptions getTotalReturnOptions(Integer shareId);
	LinkField getCompositePortfolioConfigField(boolean computeEx);
	LinkField getBenchmarkField(boolean computeEx);
	MoList getLifePeriodMos(Integer portfolioId);
	Set<Integer> getPartialPeriodIds(Integer portfolioId);
	MoList getLifePeriodMosBetween(Integer portfolioId, Date startDate, Date endDate);
	/**
	 * The pairs here are ordered Date then Integer, the reverse of
	 * getCompositeReferenceIdWithDate, so take care when reading key and value.
	 */
	List<KeyPair<Date, Integer>> getPeriodsEndDateForLifePeriodMode(Integer portfolioId, Date endDate);
	boolean isSimulation();
	int getDefaultPortfolioConfigSourceId(Integer portfolioId);
	

	/**
	 * Per-portfolio and per-segment settings returned by getConfiguration. getBenchId is its only
	 * member that declares InvalidDataException, getMasterConfiguration returns another
	 * Configuration, and compliantWithMasterConfig checks this one against a given master over a
	 * begin and end date.
	 */
	public interface Configuration {
		Currency getCurrency();
		Currency getCurrencyWithValuationPoint();
		Integer getSegmentId();
		Integer getBenchId(Date date) throws InvalidDataException;
		Date[] getDates();
		Integer getPortfolioId();
		Integer getPortfolioConfigId();
		Configuration getMasterConfiguration();
		boolean compliantWithMasterConfig(Configuration masterConfiguration, Date beginDate, Date endDate);
		Integer getSecuritizationSettingId();
		Integer getPeriodsSettingId();
	}
}
