/*
 * Deletes the last selected rule or template by handing it to one of two caller-supplied functors,
 * one for rules and one for templates, which do the actual removal. The action starts disabled and
 * two selection listeners enable it when a rule or template is selected; specificallyEnabled
 * repeats the same check on demand.
 */
package com.brabetor.client.fia.datacontrol.utils.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.resources.IconsResource;

/**
 * Action for deleting a rule or a template
 */
public class DeleteRuleOrTemplateMoAction extends MoAction {

	private final MoFunctor ruleFunctor;
	private final MoFunctor templateFunctor;

	public DeleteRuleOrTemplateMoAction(MoSelectionHandler selectionHandler,
		boolean isRightReadOnly,
		MoFunctor ruleFunctor,
		MoFunctor templateFunctor) {
		super(DataControlGenericRuleType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.ruleFunctor = ruleFunctor;
		this.templateFunctor = templateFunctor;

		String name = ATRResource.getString("fiaControlGenericRule.delete.ruleOrTemplate");
		putValue(NAME, name);
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		putValue(SHORT_DESCRIPTION, name + "...");
		putValue(LONG_DESCRIPTION, name + "...");

		// Disabled until a rule or template selection arrives; the listeners below only ever
		// enable the action, they never disable it.
		setEnabled(false);
		selectionHandler.addListener(DataControlGenericRuleType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject dataControlGenericRuleMo) {
				setEnabled(true);
			}
		});
		selectionHandler.addListener(DataControlTemplateType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject dataControlTemplateMo) {
				setEnabled(true);
			}
		});
	}

	@Override
	protected boolean specificallyEnabled() {
		// True when a rule or a template is currently the last selected object of its type.
		return selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE) != null
				|| selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE) != null;
	}

	@Override
	public void actionPerformed() {
		// The rule is preferred when both a rule and a template are selected, so at most one
		// functor runs per invocation.
		if (selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE) != null) {
			ruleFunctor.accept(selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE));
		}
		else if (selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE) != null) {
			templateFunctor.accept(selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE));
		}
	}
}
