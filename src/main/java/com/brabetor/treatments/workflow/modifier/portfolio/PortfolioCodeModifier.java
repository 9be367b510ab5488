/*
 * Replaces every @workflow.portfolioCode in a task's on-success command with the code of the
 * portfolio the task runs on, with quotes doubled for SQL. modify substitutes only for non-global
 * tasks whose entity is a portfolio, and valuateQueryWithDefaultValues puts the fixed value -1 in
 * the keyword's place instead.
 */
package com.brabetor.treatments.workflow.modifier.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class PortfolioCodeModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.portfolioCode";

	public PortfolioCodeModifier() {
		super(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public String getVariableName() {
		return KEYWORD;
	}

	@Override
	public String modify(String onSuccessCommand, Date beginDate, Date endDate, ManagedObject frequencyMO,
			TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
		// Only non-global tasks whose entity is a portfolio qualify; any other task gets the
		// command back unchanged.
		if (!dataProvider.isGlobalTask()
				&& PortfolioType.INSTANCE.equals(dataProvider.getEntityMo().getObjectType())) {
			// Concatenating with an empty string turns the code into text; a null code becomes
			// "null".
			String portfolioCode = "" + dataProvider.getEntityMo().get(PortfolioType.CODE);
			// Doubling quotes turns P'1 into P''1 so it stays one SQL string literal; replace
			// swaps every occurrence.
			return onSuccessCommand.replace(KEYWORD, portfolioCode.replace("'", "''"));
		} else {
			return onSuccessCommand;
		}
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		return query.replace(KEYWORD, "-1");
	}
}
