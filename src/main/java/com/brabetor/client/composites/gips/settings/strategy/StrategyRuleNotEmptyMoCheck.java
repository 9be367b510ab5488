/*
 * Checks that a strategy rule carries the field its type requires by passing the rule's TYPE to
 * TStrategyRuleTypeType.visit, which dispatches to a visitor with one method per rule type. The
 * visitor is built anew on each call and holds every argument of process. Its methods hand those
 * arguments unchanged to a NotEmptyFieldMoCheck for the field in question, which writes any error
 * into the same report.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.NotEmptyFieldMoCheck;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.util.Date;

public class StrategyRuleNotEmptyMoCheck extends AbstractMoCheck {

	StrategyRuleNotEmptyMoCheck() {
		super(CompositeStrategyRuleXmlType.INSTANCE);
	}

	@Override
	public void process(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		TStrategyRuleTypeType.visit(ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE), new NotEmptyCheckStrategyRuleVisitor(ruleXmlMo, beginDate, endDate
			    ,moSet, queryBuilderFactory, report));
	}
	
	
	static class NotEmptyCheckStrategyRuleVisitor implements TStrategyRuleTypeType.StrategyRuleVisitor {

		private final ManagedObject ruleXmlMo;
		private final Date beginDate;
		private final Date endDate;
		private final ReadOnlyMoSet moSet;
		private final QueryBuilderFactory queryBuilderFactory;
		private final MoReport report;

		NotEmptyCheckStrategyRuleVisitor(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
			this.ruleXmlMo = ruleXmlMo;
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.moSet = moSet;
			this.queryBuilderFactory = queryBuilderFactory;
			this.report = report;
		}

		/**
		 * A minimum account size rule adds no required field in this check, so nothing is checked
		 * or reported.
		 */
		@Override
		public void visitMinimumAccountSize() {
		}

		@Override
		public void visitSignificantCashFlow() {
			// A significant cash flow rule must have SIGNIFICANT_CASH_FLOW_VALUE filled in; a
			// fresh single-field check is created on every visit.
			MoCheck cashFlowNotEmptyCheck = new NotEmptyFieldMoCheck(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE);
			cashFlowNotEmptyCheck.process(ruleXmlMo, beginDate, endDate, moSet, queryBuilderFactory, report);
			
		}

		@Override
		public void visitCriterion() {
			// A criterion rule must have its FILTER set, checked the same way with the same
			// arguments.
			MoCheck criterionNotEmptyCheck = new NotEmptyFieldMoCheck(CompositeStrategyRuleXmlType.FILTER);
			criterionNotEmptyCheck.process(ruleXmlMo, beginDate, endDate, moSet, queryBuilderFactory, report);
			
		}
	}
}
