package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManagerProvider;
import com.brabetor.functionaltools.holdings.HoldingLoaderArguments;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.lookthrough.DefaultLookthroughState;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.Stack;

/**
 * Tracks the position inside a fund in fund lookthrough. The lookthrough state stack holds the
 * ancestor portfolio ids, its depth gives the level, and period lags and replacement checks are
 * computed against it.
 */
public class FundInFundHierarchyManager {
	private final LookthroughState lookthroughState;
	private final FundInFundPeriodLagProvider periodLagProvider;
	private final Currency baseCurrency;
	private final ShareManager shareManager;
	private final ServicesRepository servicesRepository;
	private boolean isMasterPortfolioAggregated;
	private final TechnicalMessageHandler messageHandler;

	public static FundInFundHierarchyManager initialiseHoldings(ManagerProvider managerProvider, FundInFundChecker fundInFundChecker,
			TechnicalContext technicalContext, HoldingLoaderArguments holdingLoaderArguments) {

		// Holdings loading shares the lookthrough state of the holding loader arguments, so fund
		// entry and exit made here are seen by the caller. The base currency is Currency.NULL
		// rather than null.
		return new FundInFundHierarchyManager(managerProvider, DataType.HOLDING, false, Currency.NULL, fundInFundChecker,
				holdingLoaderArguments.getLookthroughState(), technicalContext, holdingLoaderArguments.getSimulationDateConstraint());
	}

	public static FundInFundHierarchyManager initialise(ManagerProvider managerProvider, DataType dataType, boolean safeDateSearch, Currency baseCurrency,
			FundInFundChecker fundInFundChecker, TechnicalContext technicalContext) {

		// Other data types start from a fresh, empty ancestor stack and no simulation date
		// constraint.
		return new FundInFundHierarchyManager(managerProvider, dataType, safeDateSearch, baseCurrency, fundInFundChecker,
				new DefaultLookthroughState(new Stack<Integer>()), technicalContext, Constraint.NULL_CONSTRAINT);
	}
	
	private FundInFundHierarchyManager(ManagerProvider managerProvider, DataType dataType, boolean safeDateSearch, Currency baseCurrency,
			FundInFundChecker fundInFundChecker, LookthroughState lookthroughState, TechnicalContext technicalContext,
			Constraint simulationDateConstraint) {
		
		this.baseCurrency = baseCurrency;
		this.lookthroughState = lookthroughState;
		this.servicesRepository = technicalContext.getServicesRepository();
		this.messageHandler = technicalContext.getMessageHandler();
		this.shareManager = new ShareManager(technicalContext.getDb(), dataType);
		this.periodLagProvider = new FundInFundPeriodLagProvider(managerProvider, dataType, safeDateSearch, shareManager, fundInFundChecker,
				technicalContext, simulationDateConstraint);
	}
	
	public Period getPeriodLag(ManagedObject dataMo) {
		// The lag depends on the ancestor chain, so it must be asked for after the current fund
		// has been started.
		return this.periodLagProvider.getPeriodLag(dataMo, lookthroughState.getAncestorPtfIds());
	}

	/**
	 * Every startFund must be matched by a leaveFund, or the ancestors and level of later funds
	 * are wrong.
	 */
	public void startFund(Integer portfId) {
		this.lookthroughState.startFund(portfId);
	}

	public void leaveFund() {
		this.lookthroughState.leaveFund();
	}

	public Stack<Integer> getAncestorPtfIds() {
		return this.lookthroughState.getAncestorPtfIds();
	}

	public int getLevel() {
		return this.lookthroughState.getDepth();
	}

	/**
	 * Verify if the underlying portfolio is allowed or not to be used for a fund in fund replacement
	 * @param fundInstrumentId			Segragated instrument Id of the original instrument in the aggregated portfolio
	 * @param startDate					Date at that the hierarchy is explored 
	 * @param underlyingPtfMo			Underlying portfolio to be explored
	 * @param overrideWithSetting		Whether to respect or not the replacement settings on the portfolio 
	 * @param masterPortfId				Id of the first portfolio of the hierarchy
	 * @param fundHoldingMo				Reference to the Fund in Fund holding to be replaced
	 * @param instrumentGroup			Instrument group
	 * @return							true if the portfolio in question is allowed and false otherwise
	 */
	public boolean allowsReplacement(Integer fundInstrumentId, Date startDate, ManagedObject underlyingPtfMo, boolean overrideWithSetting,
			Integer masterPortfId, ManagedObject fundHoldingMo, InstrumentGroup instrumentGroup) {
		
		Integer underlyingPtfId = underlyingPtfMo.get(PortfolioType.ID);

		// An underlying portfolio already on the ancestor stack would make the lookthrough recurse
		// without end, so it is refused before any other check.
		if (lookthroughState.hasAncestor(underlyingPtfId)){
			// Do not create a loop
			return false;
		} else if (lookthroughState.portfolioAllowedForFundInFund(underlyingPtfMo) && lookthroughState.isUnderlyingPortfolioAuthorized(underlyingPtfMo)) {

			// When overrideWithSetting is false, the replacement settings are skipped once the
			// portfolio passes both lookthrough state checks.
			if (overrideWithSetting) {

				FundInFundSettingManager fundInFundSettingManager = servicesRepository.get(FundInFundSettingManagerProvider.class).get();
				return fundInFundSettingManager.isReplacementAllowed(fundInstrumentId, startDate, underlyingPtfMo, lookthroughState,
						masterPortfId, fundHoldingMo, instrumentGroup);
			} else 
				return true;

		} else {
			Serializable ptfName = (Serializable) underlyingPtfMo.get(PortfolioType.NAME);
			// A refusal on the lookthrough state checks is only logged at info level. A refusal
			// because of a loop or the settings is not logged here.
			messageHandler.log(Message.info("lookthrough.portfolio.notallowed").set("UNDERLYING_PTF", ptfName).set("MASTERPTF", masterPortfId)
					.set("UNDERLYINGPTF", underlyingPtfId));
			return false;
		}
	}

	public Integer getPortfId(ManagedObject internalPerfMo) {
		return shareManager.getPortfId(internalPerfMo);
	}

	public Currency getThirdCurrencyId(Integer portfId) {

		// Up to level two, the base currency is used when it is not null. Deeper levels take the
		// currency of the portfolio itself.
		if (this.isProcessingResidualOfFirstLevel() && this.baseCurrency != null) {
			return this.baseCurrency;
		} else {
			PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
			return portfolioManager.getPortfolioCurrency(portfId);
		}
	}

	private boolean isProcessingResidualOfFirstLevel() {
		// With a standard master portfolio this holds up to depth 2. With an aggregated master it
		// holds up to depth 3.
		return this.getLevel() <= getLevelTwo();
	}

	/**
	 * For example, a standard master gives 2 and an aggregated master gives 3, because entering
	 * the aggregated portfolio pushes one extra level.
	 */
	public final int getLevelTwo() {
		// Residual level (aging computation).
		// An aggregated portfolio is considered as a portfolio level except for
		// the exception
		// of tPortfolioType. tPortfolioType is considered as this level is
		// missing.
		return 2 + (this.isMasterPortfolioAggregated ? 1 : 0);
	}

	public void setIsMasterPortfolioAggregated(
			boolean isMasterPortfolioAggregated) {
		// This must be set before getThirdCurrencyId is used, since it moves the residual level by
		// one.
		this.isMasterPortfolioAggregated = isMasterPortfolioAggregated;
	}

}
