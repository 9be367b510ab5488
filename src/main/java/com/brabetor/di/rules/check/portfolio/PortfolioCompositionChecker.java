/*
 * Verifies that an aggregated portfolio/benchmark definition row has a matching portfolio
 * composition: a stored composition with the same parent and child whose period contains the row's
 * begin date. Compositions are queried once per parent id and cached for the checker's lifetime,
 * so later rows with the same parent reuse the first result. With no match, an error or a warning
 * (chosen by stopOnError) names the rule and table, and the result is FATAL.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioBmkDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.Date;
import java.util.List;

public class PortfolioCompositionChecker implements CheckRule.SimpleMoCheckerWithStopOnError {

    private final RuleKey ruleKey;
	/**
	 * Stored compositions per parent portfolio id, filled on the first row for that parent and
	 * never cleared here.
	 */
	private final MultiValuesHashMap<Integer, ManagedObject> compositionMosByPtfId = new MultiValuesHashMap<>();
	private final ObjectType drimObjectType;

	public PortfolioCompositionChecker(RuleKey ruleKey) {
        this.ruleKey = ruleKey;
        this.drimObjectType = ruleKey.getDrimObjectType();
    }

    @Override
	public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext, boolean stopOnError) {
		Integer parentPtfId = checkedMo.get(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID);
		Integer childPtfId = checkedMo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID);
		if (!compositionMosByPtfId.containsKey(parentPtfId)) {
			MoList compositionMos = rulesContext.getDb().getQueryBuilder(PortfolioCompositionType.INSTANCE, Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId)).selectAll().getQuery().executeAsMoList();
			compositionMosByPtfId.addAll(parentPtfId, compositionMos);
		}
		List<ManagedObject> compositionMos = compositionMosByPtfId.get(parentPtfId);
		MoList matchingCompositionAtDate = MoUtils.filter(compositionMos, mo -> {
			Date beginDate = mo.get(PortfolioCompositionType.BEGIN_DATE);
			Date endDate = mo.get(PortfolioCompositionType.END_DATE);
			Integer compositionChildPtfId = mo.get(PortfolioCompositionType.CHILD_PTF_ID);
			if(!Utils.equals(compositionChildPtfId, childPtfId)) {
				return false;
			}
			Date date = checkedMo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE);
			// A composition that begins after the checked date does not match. The begin
			// date is inclusive: a composition starting on the same day is accepted.
			if (!DateUtils.isAfterOrEquals(date, beginDate)) {
				return false;
			}
			// A null end date means open-ended and matches any date from the begin on; otherwise
			// the end is inclusive too, e.g. a composition covering day 10 to day 20 matches a row
			// beginning on day 20 but not on day 21.
			return endDate == null || DateUtils.isAfterOrEquals(endDate, date);
		});
		if(matchingCompositionAtDate.isEmpty()) {
			rulesContext.getFollowupHandler().addMessage(null,
					Message.errorOrWarning("msg.di.checkRuleFailed", stopOnError).set("RULE_NAME",ruleKey.getRuleName()).set("TABLE", drimObjectType)
					, null);
			return FunctionalError.FATAL;
		}
		return FunctionalError.NONE;
	}
}
