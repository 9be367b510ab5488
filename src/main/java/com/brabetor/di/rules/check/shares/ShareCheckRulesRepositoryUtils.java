/*
 * Registers factories for five share check rules into a caller-supplied map, keyed by rule name.
 * Each factory, when invoked, returns a one-element Rule array holding a CheckRule that wraps a
 * fresh checker. The start-date and end-date rules use anonymous ShareSourceHoldingDateChecker
 * subclasses whose perform delegates to ShareSourceHoldingTypeUtils. Only the unique-share rule
 * reads the dictionary and stream that the factory receives. addShareCheckRules is the only entry
 * point, and it calls each private registration once.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingTypeUtils;

import java.util.Map;

public class ShareCheckRulesRepositoryUtils {

	private static final String P_SHARE_CHECKS = "pshare.checks";
	private static final String P_SHARE_SOURCE_HOLDING_CHECKS = "pshare.source.holding.checks";
	private static final String UNIQUE_SHARE_PER_PORTFOLIO_CHECK = "unique.share.per.portfolio.check";
	/**
	 * Only the two date-check keys are public; the other three rule names stay private to this
	 * class.
	 */
	public static final String CHECK_SOURCE_END_DATE = "check.source.end.date";
	public static final String CHECK_SOURCE_START_DATE = "check.source.start.date";

	/**
	 * Map.put replaces any factory already stored under the same name, so calling this after other
	 * registrations overrides them for these five keys. The five keys are distinct, so the order
	 * of the calls below does not change the result.
	 */
	public static void addShareCheckRules(
			Map<String, RulesRepository.RuleFactory> rulesFactories) {
		addPShareCheckRule(rulesFactories);
		addPShareSourceHoldingCheckRule(rulesFactories);
		addShareHoldingSourceStartDateCheckRule(rulesFactories);
		addShareHoldingSourceEndDateCheckRule(rulesFactories);
		addUniqueSharePerPortfolioCheckRule(rulesFactories);
	}

	private static void addShareHoldingSourceStartDateCheckRule(
			Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(CHECK_SOURCE_START_DATE,
				(key, params, dict, stream, manager, repo) -> new Rule[] {
						new CheckRule(
								key,
								new ShareSourceHoldingDateChecker() {

									@Override
									protected void perform(
											ManagedObject shareSourceHoldingMo,
											ManagedObject shareMo,
											MoReport report) {
										// The utility takes the share first and the source holding
										// second, which is the reverse of perform's parameter
										// order.
										ShareSourceHoldingTypeUtils.checkStartDateValidity(
												shareMo,
												shareSourceHoldingMo,
												report);
									}

								}, null) });
	}

	private static void addShareHoldingSourceEndDateCheckRule(
			Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(CHECK_SOURCE_END_DATE,
				(key, params, dict, stream, manager, repo) -> new Rule[] {
						new CheckRule(
								key,
								new ShareSourceHoldingDateChecker() {

									@Override
									protected void perform(
											ManagedObject shareSourceHoldingMo,
											ManagedObject shareMo,
											MoReport report) {
										// The arguments follow the same share-then-source-holding
										// order as the start-date rule above.
										ShareSourceHoldingTypeUtils.checkEndDateValidity(
												shareMo, shareSourceHoldingMo,
												report);
									}

								}, null) });
	}

	private static void addPShareCheckRule(
			Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(P_SHARE_CHECKS,
				(key, params, dict, stream, manager, repo) -> new Rule[] { new CheckRule(
						key, new PShareChecksFunctor(), null) });
	}

	private static void addPShareSourceHoldingCheckRule(
			Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(P_SHARE_SOURCE_HOLDING_CHECKS,
				(key, params, dict, stream, manager, repo) -> new Rule[] { new CheckRule(
						key, new PShareSourceHoldingsChecksFunctor(), null) });
	}

	private static void addUniqueSharePerPortfolioCheckRule(
			Map<String, RulesRepository.RuleFactory> rulesFactories) {
		// This is the one factory that uses its dict and stream arguments. A new
		// UniqueSharePerPortfolioChecker is built on every factory call, with the same key that
		// names the CheckRule.
		rulesFactories.put(
				UNIQUE_SHARE_PER_PORTFOLIO_CHECK,
				(key, params, dict, stream, manager, repo) -> new Rule[] { new CheckRule(
						key, new UniqueSharePerPortfolioChecker(key, dict,
								stream), null) });
	}
}
