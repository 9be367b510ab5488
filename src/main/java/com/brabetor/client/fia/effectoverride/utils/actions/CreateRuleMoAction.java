/*
 * Lets the user create a portfolio rule, a generic rule or a template for the effect override
 * tree, then creates it and selects it in the tree. actionPerformed opens a modal dialog, which
 * displayOptionPaneDialog builds. It reads the chosen radio button through the
 * ruleRadioButtonBuilder field, which that method sets, so the dialog must be shown before the
 * buttons are read. A portfolio rule gets the order after the highest existing order of that
 * portfolio's non-generic rules. A generic rule gets -1 for both portfolio and order. Both
 * creation paths end in updateTreeAndSelectNewlyCreatedRule.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.fia.effectoverride.EffectOverridePanel;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Creates a new rule in the treeview
 *
 */

public class CreateRuleMoAction extends MoAction {
	
	/**
	 * Index of the first radio row, built in displayOptionPaneDialog; the template row has no
	 * index and is reached through the final else branch.
	 */
	private static final int PORTFOLIO_RADIO_BUTTON_INDEX = 0;
	private static final int GENERIC_RADIO_BUTTON_INDEX = 1;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final EffectOverrideMatrixObjectTypeManager effectOverrideMatrixObjectTypeManager;
	private final JMoTree jMoTree;
	private final HierarchyManager hierarchyManager;
	private final EffectOverridePanel parent;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Rebuilt on each displayOptionPaneDialog call, so actionPerformed always reads the buttons of
	 * the dialog it just showed.
	 */
	private GUIGridRadioButtonPanelBuilder ruleRadioButtonBuilder;

	public CreateRuleMoAction(MoSet moSet, EffectOverrideMatrixObjectTypeManager effectOverrideMatrixObjectTypeManager, MoSelectionHandler selectionHandler, MoAccess moAccess, JMoTree jMoTree, HierarchyManager hierarchyManager, boolean isRightReadOnly, EffectOverridePanel parent) {
		// A read-only right maps to Access.NONE, so the action needs no rights on the rule type;
		// any other right maps to Access.FULL.
		super(EffectOverrideRuleType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.effectOverrideMatrixObjectTypeManager = effectOverrideMatrixObjectTypeManager;
		this.jMoTree = jMoTree;
		this.hierarchyManager = hierarchyManager;
		this.parent = parent;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();

		String name = ATRResource.getString("create.rule");
		putValue(Action.NAME, name);
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(Action.SHORT_DESCRIPTION, name + "...");
		putValue(Action.LONG_DESCRIPTION, name + "...");
	}

	@Override
	public void actionPerformed() {

		// The loop runs until one of these three outcomes is set; otherwise it leaves only through
		// the cancel return.
		ManagedObject portfolioMo = null;
		int portfolioId = -1;
		boolean isGenericRule = false;
		boolean isTemplate = false;
		while (portfolioMo == null && !isGenericRule && !isTemplate) {

			final JOptionPane optionPane = displayOptionPaneDialog();
			// getValue holds the Integer OK_OPTION only when OK was pressed. Cancel or closing the
			// window gives another value, which may be null. Comparing from the Integer side copes
			// with null, and then nothing is created.
			if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
				return;
			}

			if (ruleRadioButtonBuilder.getRadioButton(PORTFOLIO_RADIO_BUTTON_INDEX).isSelected()) {

				// The portfolio comes from the selection handler's last selected portfolio, not
				// from the combo in the dialog.
				portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (portfolioMo == null) {
					JOptionPane.showMessageDialog(parent, ATRResource.getString("NoPortfolioSelected"),
							ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
					// With portfolioMo still null and both flags false, the loop shows the dialog
					// again after the error message.
					continue;
				}
				portfolioId = portfolioMo.get(PortfolioType.ID);

			} else if (ruleRadioButtonBuilder.getRadioButton(GENERIC_RADIO_BUTTON_INDEX).isSelected()) {
				isGenericRule = true;
			} else {
				// Neither indexed button is selected, so the third (template) row was chosen.
				isTemplate = true;
			}
		}

		if (isTemplate) {
			createNewTemplate();
		} else {
			// The panel's filter-value object serves as prototype, so its instrument filters are
			// copied into the new rule.
			this.createNewRule(isGenericRule, portfolioId, parent.getMoInitializedWithFilterValues());
		}

	}


	/**
	 * Creates a template under the next free id, sets its name and its code to the same localized
	 * text, and selects it in the tree.
	 */
	private void createNewTemplate() {
		Integer templateId = moAccess.getNextId(EffectOverrideTemplateType.INSTANCE);
		Key effectOverrideTemplateKey = KeyBuilder.createSingle(EffectOverrideTemplateType.INSTANCE, templateId);
		ManagedObject newEffectOverrideTemplateMo = moSet.create(effectOverrideTemplateKey);
			
		// init template name and code
		moSet.update(effectOverrideTemplateKey, EffectOverrideTemplateType.NAME,
				ATRResource.getString("new.template"));
		moSet.update(effectOverrideTemplateKey, EffectOverrideTemplateType.CODE,
				ATRResource.getString("new.template"));

		updateTreeAndSelectNewlyCreatedRule(effectOverrideTemplateKey, newEffectOverrideTemplateMo);
		
	}
	

	/**
	 * The order is computed before the rule is created, so the new rule is not counted. For
	 * example, existing orders 1, 2 and 5 give 5, and the new rule gets 6; with no rules the
	 * result is 0, and the new rule gets 1. A generic rule still runs the query with portfolio -1,
	 * but stores -1 as its order.
	 */
	public void createNewRule(boolean isGenericRule, int portfolioId, ManagedObject prototypeMo) {

		/* Order creation only in portfolio */
		int lastFoundOrderInPortfolio = getLastFoundPortfolioOrderInPortfolio(portfolioId);

		Integer ruleId = moAccess.getNextId(EffectOverrideRuleType.INSTANCE);
		Key effectOverrideRuleKey = KeyBuilder.createSingle(EffectOverrideRuleType.INSTANCE, ruleId);
		// The created object itself is kept only to pass to the selection step; all later writes
		// go through the key.
		ManagedObject newEffectOverrideRuleMo = moSet.create(effectOverrideRuleKey);

		// init effect override rule portfolio and order
		moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.PTF_ID, isGenericRule ? -1 : portfolioId);
		moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.ORDER_BY_PTF,
				isGenericRule ? -1 : lastFoundOrderInPortfolio + 1);
		moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.NAME, ATRResource.getString("new.rule"));
		moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.IS_GENERIC, isGenericRule ? Boolean.TRUE : Boolean.FALSE);

		// Copy the instrument filters from the prototype
		if (prototypeMo != null) {
			moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.INSTR_ID,
					prototypeMo.get(EffectOverrideRuleType.INSTR_ID));
			moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.INSTR_TYPE_ID,
					prototypeMo.get(EffectOverrideRuleType.INSTR_TYPE_ID));
			moSet.update(effectOverrideRuleKey, EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID,
					prototypeMo.get(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID));
		}

		// init effect override matrix
		effectOverrideMatrixObjectTypeManager.createMatrixMosForRule(ruleId, MoList.empty());

		updateTreeAndSelectNewlyCreatedRule(effectOverrideRuleKey, newEffectOverrideRuleMo);
	}

	/**
	 * The tree state is captured before hierarchyManager.reset, so expanded nodes can be restored
	 * after the hierarchy is rebuilt. Only then is the new key expanded and selected. forceSelect
	 * then makes the selection handler report the new object.
	 */
	private void updateTreeAndSelectNewlyCreatedRule(Key effectOverrideKey, ManagedObject newEffectOverrideMo) {
		JMoTreeState treeOldState = jMoTree.getCurrentState();
		hierarchyManager.reset();
		treeOldState.restore();
		jMoTree.updateUI();
		jMoTree.expandAndSelect(effectOverrideKey);
		selectionHandler.forceSelect(newEffectOverrideMo);
	}

	/**
	 * Builds a fresh combo and radio panel on every call. setVisible blocks until the modal dialog
	 * closes, and the dialog is then disposed. The returned pane still holds the value of the
	 * button that was pressed.
	 */
	private JOptionPane displayOptionPaneDialog() {
		/* Create portfolios comboBox */
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		JMoFilterableCombo portfolioFilteredComboBox = PortfolioComboBoxBuilder.init(editorFactory) //
				.withNameStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.NAME)) //
				.withCodeStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.CODE)) //
				.setToDefaultMaximumWidth().get();
		selectPortfolio(portfolioFilteredComboBox);

		/* Create radio button rows */
		ruleRadioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioFilteredComboBox,
						GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
				.newRow().addRadioButton(ATRResource.getString("effectOverrideRule.generic"),
						isSelected -> {if (isSelected) portfolioFilteredComboBox.clearSelection();})
				.newRow().addRadioButton(ATRResource.getString("effectOverrideRule.template"),
								isSelected -> {if (isSelected) portfolioFilteredComboBox.clearSelection();});

		// The generic and template rows clear the portfolio combo when they are selected, so a
		// stale portfolio is not shown next to them.
		final JOptionPane optionPane = new JOptionPane(ruleRadioButtonBuilder.getPanel(), JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);

		final JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("create.rule"));
		dialog.setModal(true);
		dialog.setVisible(true);
		dialog.dispose();
		return optionPane;
	}

	/**
	 * Preselects a portfolio in this order: the portfolio linked from the last selected rule, then
	 * the last selected portfolio, then the portfolio linked from the panel's filter-value object.
	 */
	@SuppressWarnings("unchecked")
	private void selectPortfolio(JMoFilterableCombo portfolioFilteredComboBox) {
		
		ManagedObject effectOverrideMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);
		if (effectOverrideMo != null) {
			ManagedObject ptfMo = MoLinkUtils.findTargetMo(effectOverrideMo, EffectOverrideRuleType.PTF_ID, moSet);
			portfolioFilteredComboBox.setSelectedItem(ptfMo);
			// Returning here means a selected rule wins even over a more recent portfolio
			// selection.
			return;
		}
		
		ManagedObject selectedPortfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		if (selectedPortfolioMo != null) {
			portfolioFilteredComboBox.setSelectedItem(selectedPortfolioMo);
		} else {
			// Fall back to the portfolio of the filter values
			ManagedObject moInitializedWithDefaultValues = parent.getMoInitializedWithFilterValues();
			ManagedObject ptfMo = MoLinkUtils.findTargetMo(moInitializedWithDefaultValues, EffectOverrideRuleType.PTF_ID, moSet);
			portfolioFilteredComboBox.setSelectedItem(ptfMo);
		}

	}

	/**
	 * Only non-generic rules whose PTF_ID equals portfolioId are considered. The result is the
	 * largest ORDER_BY_PTF among them, or 0 when there are none.
	 */
	private int getLastFoundPortfolioOrderInPortfolio(Integer portfolioId) {
		MoList portfolioRuleMos = moSet.getAll(EffectOverrideRuleType.INSTANCE,
				new AndFilter(new MoFilter[] { new MoFieldFilter(EffectOverrideRuleType.PTF_ID, portfolioId),
						new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, false) }));

		List<Integer> portfolioRulesOrderIds = portfolioRuleMos
				.sort(MoSorter.initWithField(EffectOverrideRuleType.ORDER_BY_PTF))
				.getValues(EffectOverrideRuleType.ORDER_BY_PTF);
		if (portfolioRulesOrderIds.isEmpty()) {
			return 0;
		}
		return Collections.max(portfolioRulesOrderIds);
	}

	@Override
	protected boolean specificallyEnabled() {
		// Enabling depends only on the access level passed to the superclass constructor.
		return true;
	}

}
