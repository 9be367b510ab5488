/*
 * Computes the period (begin date, end date) of a fund-in-fund data object by finding an
 * underlying composition date for each bound. For each bound, the search algorithm comes from the
 * fund-in-fund setting manager for the underlying portfolio and its ancestor chain, or from the
 * global parameter when that yields null. A visitor then runs one of two searches. The day-offset
 * search looks at holdings before a shifted date and then at internal performance dates. The other
 * search matches a holding with recent share net values. The safeDateSearch flag decides whether
 * missing data yields null or raises an error.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManagerProvider;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType.DayOffsetAlgo;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType.SearchDateAlgo;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;
import java.util.List;
import java.util.Stack;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

/**
 * Provides the period lag of a fund-in-fund data.
 */
class FundInFundPeriodLagProvider extends AbstractUnderlyingDateProvider {

	private final DataType dataType;
	private final FundInFundChecker fundInFundChecker;
	private final Constraint simulationDateConstraint;

	/**
	 * safeDateSearch and shareManager are not declared in this class, so these assignments set
	 * fields inherited from the superclass; the date searches below read both.
	 */
	FundInFundPeriodLagProvider(ManagerProvider managerProvider, DataType dataType, boolean safeDateSearch,
			ShareManager shareManager, FundInFundChecker fundInFundChecker, TechnicalContext technicalContext,
			Constraint simulationDateConstraint) {
		super(managerProvider, technicalContext.getDb(), technicalContext.getServicesRepository());
		this.dataType = dataType;
		this.fundInFundChecker = fundInFundChecker;
		this.simulationDateConstraint = simulationDateConstraint;
		this.safeDateSearch = safeDateSearch;
		this.shareManager = shareManager;
	}

	/**
	 * Each bound resolves its algorithm and runs its search separately, so the two bounds may come
	 * from different holdings. If either bound is null, the whole period is null rather than
	 * half-open.
	 */
	Period getPeriodLag(ManagedObject dataMo, Stack<Integer> ancestorPtfIds) {
		Date beginDate = getUnderlyingCompoDate(dataMo, dataType.getBeginDateField(), PortfolioInternalPerfType.BEGIN_DATE, ancestorPtfIds);
		Date endDate = getUnderlyingCompoDate(dataMo, dataType.getEndDateField(), PortfolioInternalPerfType.END_DATE, ancestorPtfIds);

		if (beginDate != null && endDate != null) {
			return new PeriodImpl(beginDate, endDate);
		} else {
			return null;
		}
	}

	private Date getUnderlyingCompoDate(ManagedObject dataMo, DateField dateField, DateField internalPerfField, Stack<Integer> ancestorPtfIds) {
		// shareManager.getPortfId throws InvalidDataException when the data's instrument has no
		// live share class or more than one, so this can fail before any algorithm is chosen.
		SearchDateAlgo algo = servicesRepository.get(FundInFundSettingManagerProvider.class).get().getDateAlgorithm(shareManager.getPortfId(dataMo), ancestorPtfIds);
		if (algo == null) {
			algo = servicesRepository.get(ParamManager.class).getFifDateSearchAlgorithm();
		}
		SearchDateAlgoVisitor algoVisitor = new SearchDateAlgoVisitor(dataMo, dateField, internalPerfField);
		// Double dispatch: the algorithm calls back the visitor overload for its own kind, and the
		// visitor stores the computed date for getDate.
		algo.visit(algoVisitor);

		return algoVisitor.getDate();
	}

	/**
	 * Worked example: with a holding date of 31 March, an offset of 5 and a lookback of 10, the
	 * search date is 26 March and the minimum is 16 March. Both bounds are exclusive, so only
	 * dates from 17 to 25 March qualify, and the latest one wins.
	 */
	private Date getDateForDayOffsetAlgo(DayOffsetAlgo dayOffsetAlgo, ManagedObject dataMo, DateField dateField, DateField internalPerfField) {
		Integer numberOfDays = dayOffsetAlgo.getDayOffset();
		Date holdingDate = dataMo.get(dateField);
		Date dateToSearchForFundHolding = DateUtils.removeDaysFromDate(holdingDate, numberOfDays);

		Integer portfId = shareManager.getPortfId(dataMo);
		ManagedObject portfMo = servicesRepository.get(PortfolioManager.class).getPortfolio(portfId);
		// GIPS composites are rejected before any query is run.
		if (TPortfolioTypeType.isGipsComposite(portfMo)) {
			throw new InvalidDataException(Message.error("msg.equity.noGips")
					.set("PORTF_NAME", portfMo.get(PortfolioType.NAME)));
		}

		Date minDateToSearchForFundHolding = DateUtils.removeDaysFromDate(dateToSearchForFundHolding, dayOffsetAlgo.getLookbackDays());
		Date nearestDate;
		// Standard portfolios search their own holdings. Any other portfolio type searches the
		// holdings of the children in its composition on the holding date, passed as a one-day
		// period.
		if (TPortfolioTypeType.isStandard(portfMo)) {
			nearestDate = db.getAggregateBuilder(ATTRHoldingType.INSTANCE,
					and(equal(ATTRHoldingType.PORTFOLIO_ID, portfId),
							lesserThan(ATTRHoldingType.DATE, dateToSearchForFundHolding),
							greaterThan(ATTRHoldingType.DATE, minDateToSearchForFundHolding),
							simulationDateConstraint)
			).getMaxQuery(ATTRHoldingType.DATE).getUniqueValue();

			// The sub-fund closest-date check runs only in the standard branch, and it receives
			// nearestDate even when nearestDate is null.
			fundInFundChecker.checkSubFundClosestDate(dateToSearchForFundHolding, nearestDate, minDateToSearchForFundHolding, portfId);
		} else {
			List<ManagedObject> portfCompoMos = servicesRepository.get(PortfolioManager.class).getCompositionDuringPeriod(portfId, holdingDate, holdingDate);
			List<Integer> childPtfIds = MoUtils.getValues(portfCompoMos, PortfolioCompositionType.CHILD_PTF_ID);

			nearestDate = db.getAggregateBuilder(ATTRHoldingType.INSTANCE,
					and(in(ATTRHoldingType.PORTFOLIO_ID, childPtfIds),
							lesserThan(ATTRHoldingType.DATE, dateToSearchForFundHolding),
							greaterThan(ATTRHoldingType.DATE, minDateToSearchForFundHolding),
							simulationDateConstraint)
			).getMaxQuery(ATTRHoldingType.DATE).getUniqueValue();
		}
		// When no holding date is found, the fallback below always queries the portfolio's own
		// internal performance rows, even for non-standard portfolios. Unlike the holding queries,
		// it does not apply the simulation date constraint.
		if (nearestDate != null) {
			return nearestDate;
		}

		// No holding found: fall back on the internal performance dates
		return db.getAggregateBuilder(PortfolioInternalPerfType.INSTANCE,
				and(equal(PortfolioInternalPerfType.PORTF_ID, portfId),
						lesserThan(internalPerfField, dateToSearchForFundHolding),
						greaterThan(internalPerfField, minDateToSearchForFundHolding))
		).getMaxQuery(internalPerfField).getUniqueValue();
	}

	/**
	 * Returns null early when no matching holding or share class is found. getHolding returns null
	 * only in safe mode, and getShareMo throws rather than returning null when no live share class
	 * exists.
	 */
	private Date getDateFromShareNetValueAndHolding(ManagedObject dataMo, DateField beginDateField) {

		ManagedObject holdingMo = getHolding(dataMo, beginDateField);
		if (holdingMo == null) {
			return null;
		}
		ManagedObject shareMo = shareManager.getShareMo(dataMo);
		if (shareMo == null) {
			return null;
		}
		// Net values are loaded in the 30-day window that ends just before the holding's date.
		List<ManagedObject> shareNetValueMos = shareManager.loadShareNetValue(holdingMo.get(ATTRHoldingType.DATE), shareMo);
		if (shareNetValueMos.isEmpty()) {
			// In safe mode, an empty net-value window gives a null date. Otherwise the error
			// reports the same 30-day window that loadShareNetValue searched.
			if (safeDateSearch) {
				return null;
			}
			Date endDate = holdingMo.get(ATTRHoldingType.DATE);
			Date beginDate = DateUtils.removeDaysFromDate(endDate, 30);
			String ptfName = servicesRepository.get(PortfolioManager.class).getPortfolioName(shareMo.get(PortfolioShareClassType.PORTF_ID));
			throw new MessageException(Message.error("msg.fif.noShareNetValues")
					.set("BEGIN_DATE", beginDate).set("END_DATE", endDate).set("PTF_NAME", ptfName));
		}

		return lookForMatchingShareNetValueDate(shareMo.get(PortfolioShareClassType.PORTF_ID), shareNetValueMos, holdingMo);
	}

	/**
	 * Requires exactly one holding that matches the data's portfolio, instrument and holding type
	 * on the given date, within the simulation constraint. Zero or duplicate rows count as
	 * missing.
	 */
	private ManagedObject getHolding(ManagedObject dataMo, DateField beginDateField) {
		List<ManagedObject> mos = db.getQueryBuilder(ATTRHoldingType.INSTANCE,
				and(equal(ATTRHoldingType.PORTFOLIO_ID, dataMo.get(dataType.getPortfField())),
						equal(ATTRHoldingType.INSTR_ID, dataMo.get(dataType.getInstrField())),
						equal(ATTRHoldingType.HOLD_TYPE_ID, dataMo.get(dataType.getHoldingTypeField())),
						equal(ATTRHoldingType.DATE, dataMo.get(beginDateField)),
						simulationDateConstraint))
				.select(ATTRHoldingType.PRICE)
				.getQuery().executeAsMoList();
		if (mos.size() != 1) {
			if (safeDateSearch) {
				return null;
			}
			// The error message always reports the data's begin-date field, whichever date field
			// was used in the query.
			Date date = dataMo.get(dataType.getBeginDateField());
			String ptfName = servicesRepository.get(PortfolioManager.class).getPortfolioName(dataMo.get(dataType.getPortfField()));
			String instrName = managerProvider.getInstrumentNameProvider().getName(dataMo.get(dataType.getInstrField()), date);
			throw new MessageException(Message.error("msg.fif.noHolding")
					.set("DATE", date).set("INSTR_NAME", instrName).set("PTF_NAME", ptfName));
		}
		return mos.get(0);
	}

	/**
	 * Turns an algorithm kind into a date for one data object and one bound. The no-argument visit
	 * runs the share-net-value and holding search, and the DayOffsetAlgo visit runs the offset
	 * search. date stays null until a visit method has run.
	 */
	private class SearchDateAlgoVisitor implements TDateSearchAlgorithmType.SearchDateAlgoVisitor {

		private final ManagedObject dataMo;
		private final DateField dateField;
		private final DateField internalPerfField;
		private Date date;

		private SearchDateAlgoVisitor(ManagedObject dataMo, DateField dateField, DateField internalPerfField) {
			this.dataMo = dataMo;
			this.dateField = dateField;
			this.internalPerfField = internalPerfField;
		}

		@Override
		public void visit() {
			date = getDateFromShareNetValueAndHolding(dataMo, dateField);
		}

		@Override
		public void visit(DayOffsetAlgo dayOffsetAlgo) {
			date = getDateForDayOffsetAlgo(dayOffsetAlgo, dataMo, dateField, internalPerfField);
		}

		public Date getDate() {
			return date;
		}
	}
}
