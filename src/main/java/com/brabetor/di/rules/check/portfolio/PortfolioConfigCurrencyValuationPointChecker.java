/*
 * Checks that a portfolio configuration row's currency and its currency valuation point resolve to
 * the same currency ISO code. Both ids are loaded from the currency table in one IN query, and the
 * distinct ISO codes are counted. Any count other than one adds a bad-valuation-point error on the
 * configured field and returns FATAL.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PortfolioConfigCurrencyValuationPointChecker implements CheckRule.SimpleMoChecker {

	private final String currencyValuationPointField;

	public PortfolioConfigCurrencyValuationPointChecker(Rule.RuleParameter[] parameters) {
		currencyValuationPointField = RulesRepository.getParamValue("currencyValuationPointField", parameters);
	}

	public FunctionalError check(ManagedObject portfolioConfigurationMo, RulesManager.RulesContext rulesContext) {
		Integer currencyValuationPointId = portfolioConfigurationMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
		Integer currencyId = portfolioConfigurationMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_ID);
		List currencyIds = new ArrayList();
		currencyIds.add(currencyId);
		currencyIds.add(currencyValuationPointId);
		MoList currencyMos = rulesContext.getDb().getQueryBuilder(TCurrencyType.INSTANCE, Constraints.in(TCurrencyType.ID, currencyIds)).select(TCurrencyType.CURRENCY_ISO_CODE).getQuery().executeAsMoList();
		HashSet isoCode = new HashSet(currencyMos.getValues(TCurrencyType.CURRENCY_ISO_CODE));
		// Equal ids give one row and pass. Different ids pass only when both currencies share an
		// ISO code. If neither id matches a currency, the set is empty and the check fails.
		if(isoCode.size() == 1) {
			return FunctionalError.NONE;
		}
		rulesContext.getFollowupHandler().addMessage(currencyValuationPointField, Message.error("msg.di.bad.valuation.point"), null);

		return FunctionalError.FATAL;
	}
}
