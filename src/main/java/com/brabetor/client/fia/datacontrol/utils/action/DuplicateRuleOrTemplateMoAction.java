/*
 * Copies the last selected rule or template into a new object with a fresh ID and a unique name,
 * then copies its association records and repoints them at the copy. A rule carries two
 * association types along, the type-rule and the instrument-type-rule links, while a template
 * carries its template-rule links. The helpers build on each other: createDestinationKey allocates
 * an ID and creates an empty object, duplicateMo fills in the non-key fields, and the rename and
 * association steps use both. Afterwards the tree is rebuilt with its old state and the copy is
 * selected.
 */
package com.brabetor.client.fia.datacontrol.utils.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlInstrTypeRuleAssocType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateRuleAssocType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.functions.rate.DataControlTypeRuleAssocType;
import com.brabetor.resources.IconsResource;

/**
 * Duplicates rule or template including sub-Mos depending on which element is selected and not read-only
 */
public class DuplicateRuleOrTemplateMoAction extends MoAction {

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final JMoTree tree;
	private final HierarchyManager hierarchyManager;

	public DuplicateRuleOrTemplateMoAction(MoSet moSet,
		MoAccess moAccess,
		JMoTree tree,
		HierarchyManager hierarchyManager,
		MoSelectionHandler selectionHandler,
		boolean isRightReadOnly) {
		super(DataControlGenericRuleType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.tree = tree;
		this.hierarchyManager = hierarchyManager;

		String name = ATRResource.getString("fiaControlGenericRule.duplicate.ruleOrTemplate");
		putValue(NAME, name);
		putValue(SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
		putValue(SHORT_DESCRIPTION, name + "...");
		putValue(LONG_DESCRIPTION, name + "...");

		// Disabled until a rule or template selection arrives; the listeners never disable it
		// again.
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
		return selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE) != null
				|| selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE) != null;
	}

	@Override
	public void actionPerformed() {
		if (selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE) != null) {
			duplicateSelectedMoForRules();
		}
		// This is not an else-if: when a rule and a template are both last-selected, both are
		// duplicated, each with its own tree refresh, and the template copy ends up selected.
		if (selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE) != null) {
			duplicateSelectedMoForTemplates();
		}
	}

	private void duplicateSelectedMoForRules(){
		ManagedObject sourceMo = selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
		if (sourceMo != null) {
			// The main object is copied and renamed first, because the association copies need the
			// duplicate's ID.
			ManagedObject duplicatedMo = duplicateAndRenameMo(sourceMo, DataControlGenericRuleType.NAME, DataControlGenericRuleType.INSTANCE);

			duplicateAssociatedMos(sourceMo, duplicatedMo, DataControlGenericRuleType.INSTANCE, DataControlTypeRuleAssocType.INSTANCE, DataControlTypeRuleAssocType.GENERIC_RULE_ID);
			duplicateAssociatedMos(sourceMo, duplicatedMo, DataControlGenericRuleType.INSTANCE, DataControlInstrTypeRuleAssocType.INSTANCE, DataControlInstrTypeRuleAssocType.RULE_ID);
			updateTreeAndSelectNewlyCreatedRule(duplicatedMo);
		}
	}

	private void duplicateSelectedMoForTemplates(){
		ManagedObject sourceMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);
		if (sourceMo != null) {
			ManagedObject duplicatedMo = duplicateAndRenameMo(sourceMo, DataControlTemplateType.NAME, DataControlTemplateType.INSTANCE);
			duplicateAssociatedMos(sourceMo, duplicatedMo, DataControlTemplateType.INSTANCE, DataControlTemplateRuleAssocType.INSTANCE, DataControlTemplateRuleAssocType.TEMPLATE_ID);
			updateTreeAndSelectNewlyCreatedRule(duplicatedMo);
		}
	}

	private ManagedObject duplicateAndRenameMo(ManagedObject sourceMo, StringField nameField, ObjectType sourceObjectType) {
		Key key = duplicateMo(sourceMo, sourceObjectType);
		int startIncrementFrom = 0;
		// The label is derived from the source's name against the current MO set, with the start
		// value passed straight through.
		String newLabel = MoGuiUtils.getUniqueLabel(sourceMo, nameField, startIncrementFrom, moSet);
		// This overwrites the name that duplicateMo copied from the source, so the copy does not
		// carry the same label.
		moSet.update(key, nameField, newLabel);
		// The object is re-read by key after the updates, so callers get the stored object
		// including its new name.
		return moSet.findMo(key);
	}

	/**
	 * Duplicate all associated mos linked to the source mo and link the copies to the duplicated mo.
	 *
	 * @param sourceMo                             source mo
	 * @param duplicateMo                          duplicated mo
	 * @param sourceObjectType                     source object type of source and destination mo
	 * @param assocObjectType                      assoc object type
	 * @param assocFieldLinkedToSelectedEntity     link field pointing to the source mo, set to the duplicated mo on the copies
	 */
	private void duplicateAssociatedMos(ManagedObject sourceMo, ManagedObject duplicateMo,
										ObjectType sourceObjectType, ObjectType assocObjectType, LinkField assocFieldLinkedToSelectedEntity) {
		// The source type's ID field serves twice, to find associations pointing at the source and
		// to read the duplicate's new ID; e.g. source ID 5 and copy ID 9 means every association
		// linked to 5 is copied and relinked to 9.
		Field<Integer> keyField = sourceObjectType.getIdField();

		// With no matching associations the list is empty and nothing is copied.
		MoList dataControlRuleAssocMos = moSet.getAll(
				assocObjectType, new MoFieldFilter(assocFieldLinkedToSelectedEntity, sourceMo.get(keyField)));

		for (ManagedObject dataControlRuleAssocMo : dataControlRuleAssocMos) {
			Key key = duplicateMo(dataControlRuleAssocMo, assocObjectType);
			// duplicateMo copied the source's link value; this replaces it with the duplicate's
			// ID.
			moSet.update(key, assocFieldLinkedToSelectedEntity, duplicateMo.get(keyField));
		}
	}

	private Key duplicateMo(ManagedObject sourceMo, ObjectType objectType) {
		Key key = createDestinationKey(objectType);

		// Only non-key fields are copied, so the copy keeps the fresh ID from
		// createDestinationKey.
		for (Field field : objectType.getFieldsWithoutKeyFields()) {
			moSet.update(key, field, sourceMo.get(field));
		}
		return key;
	}

	private Key createDestinationKey(ObjectType assocObjectType) {
		// The object is created here, before any field update, so the following updates target an
		// existing key.
		Integer id = moAccess.getNextId(assocObjectType);
		Key key = KeyBuilder.createSingle(assocObjectType, id);
		moSet.create(key);
		return key;
	}

	/**
	 * Unlike the create action, selection happens only through the tree, with no forceSelect on
	 * the selection handler.
	 */
	private void updateTreeAndSelectNewlyCreatedRule(ManagedObject createdMo) {
		JMoTreeState treeOldState = tree.getCurrentState();
		hierarchyManager.reset();
		treeOldState.restore();
		tree.updateUI();
		tree.expandAndSelect(createdMo.getKey());
	}

}
