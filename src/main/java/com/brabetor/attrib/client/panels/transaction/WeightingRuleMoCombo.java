/*
 * Wraps a combo box for choosing a transaction weighting rule and can pick a rule automatically
 * from a portfolio's calculation options. setPortfId queries the default cash-flow option values
 * for the portfolio or the all-portfolios row, loads them into the shared moSet and keeps the
 * matching list in calcOptionValueMos. setTransactionTypeId stores the transaction type. When the
 * combo reports a null selection, ComboSelectionChange looks up that type's category and
 * CategoryVisitor turns it into an option value, then selects the rule whose id it holds through
 * the shared selection handler. Both setters need to run before a null selection is reported for
 * that lookup to use current data.
 */
package com.brabetor.attrib.client.panels.transaction;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleLgType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;

class WeightingRuleMoCombo
{

	private final JMoComboBox comboBox;
	/**
	 * Holds the weighting rules, their language rows and the cached transaction types, plus the
	 * calc option values loaded by setPortfId; the lookups below read from it rather than querying
	 * again.
	 */
	private final MoSet moSet;
	/**
	 * Stays 0 until setTransactionTypeId is called and is read only when the combo reports a null
	 * selection.
	 */
	private int transactionTypeId;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Null until setPortfId runs; afterwards it holds the option values of one calc setting,
	 * either the portfolio's own or the all-portfolios fallback.
	 */
	private MoList calcOptionValueMos;

	WeightingRuleMoCombo(final MoAccess moAccess)
	{
		this.moAccess = moAccess;
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(TTransactionWeightingRuleType.INSTANCE.getInitialMos())
				.addAll(TTransactionWeightingRuleLgType.INSTANCE.getInitialMos())
				.addAll(this.moAccess.getFromCache(TTransactionTypeType.INSTANCE))
				.getMoSet();
		selectionHandler = new MoSelectionHandler();
		// The factory receives selectionHandler, the same handler the visitor later calls select
		// and clearSelection on.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, this.moAccess.getDescriptionHandler(), false);
		// Items are labelled by the weighting-rule stringifier and ordered by rule ID, and each
		// selection change is passed to ComboSelectionChange.
		comboBox = editorFactory.getSelectionComboBox(TTransactionWeightingRuleType.EXT_NAME, MoFilter.ALL, true, new ComboSelectionChange(),
				TypeStringifiers.getStringifier(TTransactionWeightingRuleType.INSTANCE), new MoComparableProviderImpl(TTransactionWeightingRuleType.ID));
	}

	void setSelectedValue(final Integer weightingRuleId)
	{
		// An id with no matching rule in moSet falls back to the item at index 0 instead of
		// leaving the previous choice.
		final Key key = KeyBuilder.createSingle(TTransactionWeightingRuleType.INSTANCE, weightingRuleId);
		final ManagedObject weightingRuleMo = moSet.findMo(key);
		if (weightingRuleMo != null)
		{
			comboBox.setSelectedItem(weightingRuleMo);
		}
		else
		{
			comboBox.setSelectedIndex(0);
		}
	}

	Integer getSelectedValue()
	{
		final Object selectedItem = comboBox.getSelectedItem();
		if (selectedItem == null)
		{
			return null;
		}
		final ManagedObject weightingRuleMo = (ManagedObject) selectedItem;
		// Assumes every item is a weighting-rule object and returns its ID, or null when nothing
		// is selected.
		return weightingRuleMo.get(TTransactionWeightingRuleType.ID);
	}

	void setPortfId(final int portfId)
	{
		// The configuration id is fixed at 1 for both the query and the lookup that follows.
		final int configId = 1;
		// Must run first: it replaces the CalcOptionValue objects in moSet, which
		// getCalcOptionValueMos then searches by calc setting.
		resetCalcOptionValue(portfId, configId);
		calcOptionValueMos = getCalcOptionValueMos(portfId, configId);
		// A portfolio with no configuration row of its own uses the all-portfolios settings; for
		// example portfolio 42 without a link row falls back to ALL_PORTFOLIOS_ID.
		if (calcOptionValueMos.isEmpty())
		{
			calcOptionValueMos = getCalcOptionValueMos(PortfolioType.ALL_PORTFOLIOS_ID, configId);
		}
	}

	private MoList getCalcOptionValueMos(final int portfId, final int configId)
	{
		// Finds the link rows for this portfolio and configuration; only the first row's calc
		// setting is used, and no rows yields an empty list.
		final MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
				new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
				new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId)
				));
		if (!configMos.isEmpty())
		{
			final ManagedObject configMo = configMos.get(0);
			final Integer calcSettingId = configMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
			return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, calcSettingId);
		}
		return MoList.empty();
	}

	private void resetCalcOptionValue(final int portfId, final int configId)
	{
		// Limits the query to the eight cash-flow option codes the visitor can ask for, written as
		// two nested ORs of four codes each.
		final Constraint codeConstraint = Constraints.or(Constraints.or(
				Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.PURCHASE_CASH_FLOW.getColumnName()),
				Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.SALE_CASH_FLOW.getColumnName()),
				Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.INCOME_CASH_FLOW.getColumnName()),
				Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.FEES_CASH_FLOW.getColumnName())),
				Constraints.or(Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.REDEMPTION_CASH_FLOW.getColumnName()),
						Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.SUBSCRIPTION_CASH_FLOW.getColumnName()),
						Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.INTERNAL_CASH_FLOW.getColumnName()),
						Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.EXTERNAL_CASH_FLOW.getColumnName())));
		// Joins option values to their calc setting and its portfolio link, keeping only default
		// links of the given configuration for either this portfolio or all portfolios, so the
		// specific and fallback values arrive in one query.
		final MoList calcOptionMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(new Constraint[]{
				Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID),
				Constraints.equal(CalcSettingType.ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
				Constraints.or(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
						Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ALL_PORTFOLIOS_ID)),
				Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
				Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE),
				codeConstraint
		})).
				selectAll().
				execute();
		// Replaces the CalcOptionValue objects in moSet with the query result so later lookups see
		// only this portfolio's options.
		moSet.reset(new ObjectType[]{CalcOptionValueType.INSTANCE}, calcOptionMos);
	}

	void setTransactionTypeId(final int transactionTypeId)
	{
		this.transactionTypeId = transactionTypeId;
	}

	JMoComboBox getComboBox()
	{
		return comboBox;
	}

	/**
	 * A null selection triggers an automatic pick from the transaction type's category; a non-null
	 * selection, or a transaction type not found in moSet, ends in clearSelection.
	 */
	private class ComboSelectionChange implements SelectionChange
	{

		@Override
		public void selected(final ManagedObject mo)
		{
			if (mo == null)
			{
				final ManagedObject transactionTypeMo = moSet.findMo(KeyBuilder.createSingle(TTransactionTypeType.INSTANCE, transactionTypeId));
				if (transactionTypeMo != null)
				{
					final Integer categoryTypeId = transactionTypeMo.get(TTransactionTypeType.CATEGORY_TYPE_ID);
					// A transaction type with no category leaves the selection unchanged.
					if (categoryTypeId == null)
					{
						return;
					}
					TTransactionCategoryType.Visitor visitor = new CategoryVisitor();
					// Calls the visitor method that matches the category id.
					TTransactionCategoryType.visit(categoryTypeId, visitor);
					return;
				}
			}
			selectionHandler.clearSelection(TTransactionWeightingRuleType.INSTANCE);
		}
	}

	/**
	 * Maps each category to the cash-flow option whose value names the weighting rule: purchase,
	 * sale, income and fees fall back to the internal cash-flow option, subscription and
	 * redemption to the external one, while transfer and unknown categories clear the selection.
	 */
	private class CategoryVisitor implements TTransactionCategoryType.Visitor
	{

		@Override
		public void visitPurchase()
		{
			selectWeightingRuleMo(CalcOptionType.PURCHASE_CASH_FLOW, CalcOptionType.INTERNAL_CASH_FLOW);
		}

		@Override
		public void visitSale()
		{
			selectWeightingRuleMo(CalcOptionType.SALE_CASH_FLOW, CalcOptionType.INTERNAL_CASH_FLOW);
		}

		@Override
		public void visitIncome()
		{
			selectWeightingRuleMo(CalcOptionType.INCOME_CASH_FLOW, CalcOptionType.INTERNAL_CASH_FLOW);
		}

		@Override
		public void visitTransfer()
		{
			selectionHandler.clearSelection(TTransactionWeightingRuleType.INSTANCE);
		}

		@Override
		public void visitFees()
		{
			selectWeightingRuleMo(CalcOptionType.FEES_CASH_FLOW, CalcOptionType.INTERNAL_CASH_FLOW);
		}

		@Override
		public void visitSubscription()
		{
			selectWeightingRuleMo(CalcOptionType.SUBSCRIPTION_CASH_FLOW, CalcOptionType.EXTERNAL_CASH_FLOW);
		}

		@Override
		public void visitRedemption()
		{
			selectWeightingRuleMo(CalcOptionType.REDEMPTION_CASH_FLOW, CalcOptionType.EXTERNAL_CASH_FLOW);
		}

		@Override
		public void visitCommitment()
		{
			// commitments always use the fixed weighting rule with id 3
			selectWeightingRuleId(3);
		}

		@Override
		public void visitUnknown()
		{
			selectionHandler.clearSelection(TTransactionWeightingRuleType.INSTANCE);
		}

		private void selectWeightingRuleMo(final LinkField cashFlowField, final LinkField defaultCashFlowField)
		{
			// Example: for a sale the SALE_CASH_FLOW value in calcOptionValueMos is tried first,
			// and only if it is null is the INTERNAL_CASH_FLOW value used.
			Integer weightingRuleTypeId = (Integer) CalcOptionType.getOptionValue(cashFlowField, calcOptionValueMos);
			if (weightingRuleTypeId == null)
			{
				weightingRuleTypeId = (Integer) CalcOptionType.getOptionValue(defaultCashFlowField, calcOptionValueMos);
			}
			selectWeightingRuleId(weightingRuleTypeId);
		}

		private void selectWeightingRuleId(final Integer weightingRuleTypeId)
		{
			// The option value is treated as a weighting-rule id and resolved against the rules
			// loaded in moSet before it is handed to the selection handler.
			final ManagedObject ruleMo = moSet.findMo(KeyBuilder.createSingle(TTransactionWeightingRuleType.INSTANCE, weightingRuleTypeId));
			selectionHandler.select(ruleMo);
		}

	}
}
