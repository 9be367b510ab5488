/*
 * Drives the action cell for a rule parameter. Every query looks up the parameter's type in
 * RulesRepository from its rule and parameter names, runs one visitor over it and reads a single
 * property. Display queries go through a shared ActionInformationRuleParameterVisitor, while
 * process hands the parameter to a PanelRuleParameterVisitor that acts on it. hasAction, isEnabled
 * and isVisible all return the same flag, so a parameter with no action is also hidden and
 * disabled.
 */
package com.brabetor.client.di.format.rule;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.parameters.TypeRuleParameter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class FieldAggregationActionConverter implements ActionConverter {
	private final PanelRuleParameterVisitor typeRuleParameterVisitor;
	private final ActionInformationRuleParameterVisitor informationRuleParameterVisitor;
	private final MoStringifier stringifier;

	public FieldAggregationActionConverter(final MoSet paramMoSet, final MoSet moSet,
			final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler,
			final boolean rightReadOnly, final Dictionary dictionary, final JComponent parent) {
		// Fetched once for the targeted-field attribute and returned for every row.
		stringifier = descriptionHandler.getStringifier(SourceRuleParameterType.PARAM_TARGETED_FIELD);

		typeRuleParameterVisitor = new PanelRuleParameterVisitor(paramMoSet, moSet, selectionHandler,
				descriptionHandler, rightReadOnly, dictionary, parent);

		informationRuleParameterVisitor = new ActionInformationRuleParameterVisitor();
	}

	@Override
	public void process(final ManagedObject paramMo) {
		// The parameter must be set before the visit, because the visit itself receives only the
		// type.
		typeRuleParameterVisitor.setParamMo(paramMo);
		getParamType(paramMo).visit(typeRuleParameterVisitor);
	}

	@Override
	public boolean hasAction(final ManagedObject paramMo) {
		// The single visitor instance is overwritten by each call, so the flag is read immediately
		// after the visit.
		getParamType(paramMo).visit(informationRuleParameterVisitor);
		return informationRuleParameterVisitor.isEnabled();
	}

	@Override
	public boolean isEnabled(final ManagedObject paramMo) {
		getParamType(paramMo).visit(informationRuleParameterVisitor);
		return informationRuleParameterVisitor.isEnabled();
	}

	@Override
	public boolean isVisible(final ManagedObject paramMo) {
		getParamType(paramMo).visit(informationRuleParameterVisitor);
		return informationRuleParameterVisitor.isEnabled();
	}

	@Override
	public String getToolTip(final ManagedObject paramMo) {
		getParamType(paramMo).visit(informationRuleParameterVisitor);
		return informationRuleParameterVisitor.getToolTip();
	}

	@Override
	public ImageIcon toIcon(final ManagedObject paramMo) {
		getParamType(paramMo).visit(informationRuleParameterVisitor);
		return informationRuleParameterVisitor.getIcon();
	}

	@Override
	public MoStringifier getStringifier() {
		return stringifier;
	}

	private TypeRuleParameter getParamType(final ManagedObject paramMo) {
		// The type depends only on the row's RULE_NAME and PARAM_NAME, and it is looked up again
		// on every call rather than kept.
		return RulesRepository.getParamType(paramMo.get(SourceRuleParameterType.RULE_NAME),
				paramMo.get(SourceRuleParameterType.PARAM_NAME));
	}
}
