/*
 * Creates a new generic rule or template, choosing which from the last selected objects. A
 * selected rule, or a selected data-control node whose ID equals 1, yields a rule. A selected
 * template, or a node whose ID equals 2, yields a template. The new object gets a key built from
 * the next free ID, is created in the MO set and receives a default name from resources. The tree
 * is then rebuilt with its previous state and the new object is selected.
 */
package com.brabetor.client.fia.datacontrol.utils.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.datacontrol.DataControlNodeType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.resources.IconsResource;

/**
 * Action if you want to create a rule or a template
 */
public class CreateRuleOrTemplateMoAction extends MoAction {

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final JMoTree jMoTree;
	private final HierarchyManager hierarchyManager;

    public CreateRuleOrTemplateMoAction(MoSet moSet,
		MoAccess moAccess,
		JMoTree jMoTree,
		HierarchyManager hierarchyManager,
		MoSelectionHandler selectionHandler,
		boolean isRightReadOnly) {
		// A read-only right maps to Access.NONE, otherwise Access.FULL; the action is registered
		// against the generic rule type even when it ends up creating a template.
		super(DataControlGenericRuleType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.jMoTree = jMoTree;
		this.hierarchyManager = hierarchyManager;

		String name = ATRResource.getString("fiaControlGenericRule.create.ruleOrTemplate");
		putValue(NAME, name);
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(SHORT_DESCRIPTION, name + "...");
		putValue(LONG_DESCRIPTION, name + "...");
	}

	@Override
	protected boolean specificallyEnabled() {
		// Unlike the delete and duplicate actions, there is no selection check here; when nothing
		// matching is selected, actionPerformed simply creates nothing.
		return true;
	}

	@Override
	public void actionPerformed() {
		ManagedObject newDataControlGenericRuleMo = null;
		Key dataControlGenericRuleKey = null;
		ManagedObject lastSelectedNodeMo = selectionHandler.getLastSelectedMo(DataControlNodeType.INSTANCE);

		// The rule branch is tested first, so a rule is created when a rule and a template are
		// both last-selected; e.g. only a node with ID 2 selected falls through to the template
		// branch.
		if (selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE) != null
				|| (lastSelectedNodeMo != null && lastSelectedNodeMo.get(DataControlNodeType.ID).equals(1))) {
			Integer ruleId = moAccess.getNextId(DataControlGenericRuleType.INSTANCE);
			dataControlGenericRuleKey = KeyBuilder.createSingle(DataControlGenericRuleType.INSTANCE, ruleId);
			newDataControlGenericRuleMo = moSet.create(dataControlGenericRuleKey);

			// Give the new rule a default name
			moSet.update(dataControlGenericRuleKey, DataControlGenericRuleType.NAME, ATRResource.getString("new.rule"));
		}
		else if (selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE) != null
				|| (lastSelectedNodeMo != null && lastSelectedNodeMo.get(DataControlNodeType.ID).equals(2))) {
			Integer templateId = moAccess.getNextId(DataControlTemplateType.INSTANCE);
			dataControlGenericRuleKey = KeyBuilder.createSingle(DataControlTemplateType.INSTANCE, templateId);
			newDataControlGenericRuleMo = moSet.create(dataControlGenericRuleKey);

			// Give the new template a default name
			moSet.update(dataControlGenericRuleKey, DataControlTemplateType.NAME, ATRResource.getString("new.template"));
		}


		// Both stay null when neither branch matched, e.g. a node with ID 3 selected, and then the
		// tree is left untouched.
		if (newDataControlGenericRuleMo != null && dataControlGenericRuleKey != null) {
			updateTreeAndSelectNewlyCreatedRule(dataControlGenericRuleKey, newDataControlGenericRuleMo);
		}
	}

	private void updateTreeAndSelectNewlyCreatedRule(Key dataControlGenericRuleKey, ManagedObject newDataControlGenericRuleMo) {
		// The state is captured before the hierarchy reset so the user's expanded paths survive
		// the rebuild; restore must come after reset and before expandAndSelect.
		JMoTreeState treeOldState = jMoTree.getCurrentState();
		hierarchyManager.reset();
		treeOldState.restore();
		jMoTree.updateUI();
		jMoTree.expandAndSelect(dataControlGenericRuleKey);
		// Besides the tree selection, the new object is pushed into the selection handler
		// directly.
		selectionHandler.forceSelect(newDataControlGenericRuleMo);
	}
}
