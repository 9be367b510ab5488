/*
 * Carries the objects, dates, caches and validity periods that a filter evaluation works against,
 * and is built fluently. init returns an empty context, and each with* method sets one or more
 * fields and returns the same instance, so calls chain in any order. Most getters are
 * package-private, so only this package reads the values back. Unset objects stay null, except
 * instrumentGroup, which starts as InstrumentGroup.NULL, and portfolioSourceId, which starts at 0.
 * The validity-period set is mutable shared state: addValidityPeriod grows it and
 * getValidityPeriods hands out the live set.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.lotcomposition.PortfolioCompositionCache;
import com.brabetor.functionaltools.lotcomposition.PortfolioHistoCharacCache;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolutionPeriod;
import com.brabetor.metamodel.source.rules.InstrumentGroup;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterContext {

	private ManagedObject settingMo;
	private ManagedObject portfolioMo;
	private ManagedObject shareMo;
	private ManagedObject benchMo;
	private ManagedObject indexMo;
	private ManagedObject refBenchMo;
	private ManagedObject refIndexMo;
	private ManagedObject refConfigMo;
	private ManagedObject attrInstrMo;
	private Date instrumentDate;
	private ManagedObject gipsFirmMo;
	private ManagedObject gipsCompositeMo;
	private ManagedObject processExecMo;
	private ManagedObject instrumentMo;
	private PortfolioLotResolutionPeriod filterResolutionPeriod;
	/**
	 * Starts empty. As a HashSet it relies on ValidityPeriod.equals and hashCode, so an equal
	 * period added twice is kept only once.
	 */
	private final Set<ValidityPeriod> validityPeriods = new HashSet<>();
	private PortfolioHistoCharacCache portfolioHistoCharacCache;
	private PortfolioCompositionCache portfolioCompositionCache;
	/**
	 * Non-null default, so reading the group before withAttrInstrMo has run yields
	 * InstrumentGroup.NULL rather than null.
	 */
	private InstrumentGroup instrumentGroup = InstrumentGroup.NULL;
	private int portfolioSourceId;

	/**
	 * Each call yields a fresh, independent context; no state is shared between contexts.
	 */
	public static FilterContext init() {
		return new FilterContext();
	}

	ManagedObject getSettingMo() {
		return settingMo;
	}

	ManagedObject getPortfolioMo() {
		return portfolioMo;
	}

	ManagedObject getShareMo() {
		return shareMo;
	}

	ManagedObject getBenchMo() {
		return benchMo;
	}

	ManagedObject getIndexMo() {
		return indexMo;
	}

	ManagedObject getRefBenchMo() {
		return refBenchMo;
	}

	ManagedObject getRefIndexMo() {
		return refIndexMo;
	}

	ManagedObject getRefConfigMo() {
		return refConfigMo;
	}

	ManagedObject getAttrInstrMo() {
		return attrInstrMo;
	}

	public Date getInstrumentDate() {
		return instrumentDate;
	}

	public ManagedObject getInstrumentMo() {
		return instrumentMo;
	}

	public InstrumentGroup getInstrumentGroup() {
		return instrumentGroup;
	}

	public int getPortfolioSourceId() {
		return portfolioSourceId;
	}

	ManagedObject getGipsFirmMo() {
		return gipsFirmMo;
	}

	ManagedObject getGipsCompositeMo() {
		return gipsCompositeMo;
	}

	public ManagedObject getProcessExecMo() {
		return processExecMo;
	}

	PortfolioLotResolutionPeriod getFilterResolutionPeriod() {
		return filterResolutionPeriod;
	}

	/**
	 * Delegates to the cache supplied through withPortfolioHistoCharacCache; when no cache was
	 * set, every lookup yields an empty list instead of failing.
	 */
	List<ManagedObject> getPortfolioHistoCharacMos(ManagedObject portfolioMo, Integer characId, Integer typogenTypeId) {
		if (portfolioHistoCharacCache == null) {
			return Collections.emptyList();
		}
		return portfolioHistoCharacCache.getHistoCharacMos(portfolioMo, characId, typogenTypeId);
	}

	/**
	 * Same fallback as the histo-charac lookup: without a composition cache the answer is an empty
	 * list.
	 */
	List<ManagedObject> getCompositionContainingChild(ManagedObject portfolioMo) {
		if (portfolioCompositionCache == null) {
			return Collections.emptyList();
		}
		return portfolioCompositionCache.getCompositionContainingChild(portfolioMo);
	}

	/**
	 * Null is ignored. A real period first evicts ALWAYS_VALID_PERIOD, matched through equals, so
	 * the unbounded period is not kept next to a narrower one added after it; e.g.
	 * {ALWAYS_VALID_PERIOD} plus [day 1, day 5] becomes {[day 1, day 5]}.
	 */
	void addValidityPeriod(ValidityPeriod validityPeriod) {
		if (validityPeriod != null) {
			validityPeriods.remove(ValidityPeriod.ALWAYS_VALID_PERIOD);
			validityPeriods.add(validityPeriod);
		}
	}

	/**
	 * Returns the live set, not a copy, so changes made by the caller show up in this context.
	 */
	Set<ValidityPeriod> getValidityPeriods() {
		return validityPeriods;
	}

	public FilterContext withSettingMo(final ManagedObject settingMo) {
		this.settingMo = settingMo;
		return this;
	}

	public FilterContext withPortfolioMo(final ManagedObject portfolioMo) {
		this.portfolioMo = portfolioMo;
		return this;
	}

	/**
	 * Sets the portfolio and the share in one step, overwriting any portfolio given earlier
	 * through withPortfolioMo.
	 */
	public FilterContext withPortfolioShareMo(final ManagedObject portfolioMo, final ManagedObject shareMo) {
		this.portfolioMo = portfolioMo;
		this.shareMo = shareMo;
		return this;
	}

	public FilterContext withBenchMo(final ManagedObject benchMo) {
		this.benchMo = benchMo;
		return this;
	}

	public FilterContext withIndexMo(final ManagedObject indexMo) {
		this.indexMo = indexMo;
		return this;
	}

	public FilterContext withRefBenchMo(ManagedObject refBenchMo) {
		this.refBenchMo = refBenchMo;
		return this;
	}

	public FilterContext withRefIndexMo(final ManagedObject refIndexMo) {
		this.refIndexMo = refIndexMo;
		return this;
	}

	public FilterContext withRefConfigMo(ManagedObject refConfigMo) {
		this.refConfigMo = refConfigMo;
		return this;
	}

	/**
	 * Sets the four instrument-related values together. Passing a null group replaces the
	 * InstrumentGroup.NULL default with null.
	 */
	public FilterContext withAttrInstrMo(final ManagedObject attrInstrMo, final Date instrumentDate, final InstrumentGroup instrumentGroup, final int portfolioSourceId) {
		this.attrInstrMo = attrInstrMo;
		this.instrumentDate = instrumentDate;
		this.instrumentGroup = instrumentGroup;
		this.portfolioSourceId = portfolioSourceId;
		return this;
	}

	public FilterContext withInstrumentMo(final ManagedObject instrumentMo) {
		this.instrumentMo = instrumentMo;
		return this;
	}

	public FilterContext withGipsFirmMo(final ManagedObject gipsFirmMo) {
		this.gipsFirmMo = gipsFirmMo;
		return this;
	}

	public FilterContext withGipsCompositeMo(final ManagedObject gipsCompositeMo) {
		this.gipsCompositeMo = gipsCompositeMo;
		return this;
	}
	
	public FilterContext withProcessExecMo(final ManagedObject processExecMo) {
		this.processExecMo = processExecMo;
		return this;
	}
	
	public FilterContext withFilterResolutionPeriod(final PortfolioLotResolutionPeriod filterResolutionPeriod) {
		this.filterResolutionPeriod = filterResolutionPeriod;
		return this;
	}
	
	public FilterContext withPortfolioHistoCharacCache(final PortfolioHistoCharacCache portfolioHistoCharacCache) {
		this.portfolioHistoCharacCache = portfolioHistoCharacCache;
		return this;
	}
	
	public FilterContext withPortfolioCompositionCache(final PortfolioCompositionCache portfolioCompositionCache) {
		this.portfolioCompositionCache = portfolioCompositionCache;
		return this;
	}
}
