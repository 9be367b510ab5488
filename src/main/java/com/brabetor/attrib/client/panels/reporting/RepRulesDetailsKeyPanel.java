/*
 * Builds a small form for choosing the key of a new reporting-rule detail row, and on commit
 * creates that row in the shared MoSet. The constructor reads the currently selected rule,
 * resolves the typology object type named by that rule's table name, and defines a temporary
 * object type with a rule-id link, a typology link and an integer key. It then creates one object
 * of that type in the set and selects it, so the editors work on it. Commit reads the two chosen
 * ids, removes the temporary objects from the set, creates the real detail key and copies the
 * typology's extCode into it.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.FieldToFieldConverterVisitor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.comment.RepRulesDetailsType;
import com.brabetor.metamodel.reporting.comment.RepRulesType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;

import javax.swing.JPanel;

public class RepRulesDetailsKeyPanel extends AbstractJMoPanel {

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Resolved once in the constructor; it is the target of the temporary typology link and the
	 * type whose extCode is read on commit.
	 */
	private final ObjectType typologyObjectType;
	/**
	 * Set back to null by clearMoSet, so a second clearMoSet call returns early instead of
	 * resetting the set again.
	 */
	private ManagedObject temporaryMo;
	private LinkField tempRepRuleIdField;
	private LinkField tempLinkTypoIdField;

	public RepRulesDetailsKeyPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		// Must run before createTemporaryMo, which links to this type; it throws
		// InvalidDataException when no rule or no typology is selected, so the panel is not built
		// in that case.
		typologyObjectType = findTypologyObjectType(selectionHandler);
		createTemporaryMo();
		createLayout();
		// Selecting the temporary object lets the editors built in createLayout show and edit its
		// fields.
		selectionHandler.select(temporaryMo);
	}

	@Override
	protected void loadData() {
		// Do nothing
	}

	protected void createLayout() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		JPanel panel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(RepRulesDetailsType.REP_RULE_ID), editorFactory.getEditor(tempRepRuleIdField, false, true))
			.newRow()
			.add(descriptionHandler.getName(RepRulesDetailsType.TYPO_ID), editorFactory.getEditor(tempLinkTypoIdField, false))
			.getFilledPanel();
		this.add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	@Override
	public boolean isModified() {
		// Always true, so callers that test for changes always treat this form as modified.
		return true;
	}

	@Override
	public boolean commit() {
		// Both ids are read before clearMoSet, because clearing drops the temporary object and
		// nulls the reference.
		Integer ruleId = temporaryMo.get(tempRepRuleIdField);
		Integer typoId = temporaryMo.get(tempLinkTypoIdField);
		clearMoSet();
		Key key = KeyBuilder.init(RepRulesDetailsType.INSTANCE)
			.set(RepRulesDetailsType.REP_RULE_ID, ruleId)
			.set(RepRulesDetailsType.TYPO_ID, typoId)
			.getKey();
		moSet.create(key);
		// The extCode comes from the last selected object of the typology type, not from typoId,
		// so it depends on the selection handler's latest typology selection.
		ManagedObject typoMo = selectionHandler.getLastSelectedMo(typologyObjectType);
		String extCode = (String) typoMo.get(typologyObjectType.getField("extCode"));
		moSet.update(key, RepRulesDetailsType.TYPO_CODE, extCode);
		return true;
	}

	public void clearMoSet() {
		if (temporaryMo == null) {
			return;
		}
		// Resetting the temporary type with an empty list removes its objects from the set, so
		// they are not left beside the real detail rows.
		moSet.reset(new ObjectType[] { temporaryMo.getObjectType() }, Collections.emptyList());
		temporaryMo = null;
	}

	private void createTemporaryMo() {
		ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("TempKeyType");
		// The visitor clones the REP_RULE_ID definition into the temporary type; the cast assumes
		// that the cloned field is a link.
		FieldToFieldConverterVisitor cloneFieldVisitor = new FieldToFieldConverterVisitor(objectTypeBuilder, RepRulesDetailsType.REP_RULE_ID);
		RepRulesDetailsType.REP_RULE_ID.safeVisitField(cloneFieldVisitor);
		tempRepRuleIdField = (LinkField) cloneFieldVisitor.getTempField();
		tempLinkTypoIdField = FieldFactory.init(objectTypeBuilder, RepRulesDetailsType.TYPO_ID.getName(), "TEMP_LINK").asLink(typologyObjectType);
		// A constant key value of 1 is enough, because each panel builds its own temporary type
		// and creates a single object of it.
		IntegerField tempKeyField = FieldFactory.init(objectTypeBuilder, "tempId", "TEMP_ID").asInteger();
		objectTypeBuilder.addKey(tempKeyField);
		ObjectType tempKeyType = objectTypeBuilder.getObjectType();
		temporaryMo = moSet.create(KeyBuilder.init(tempKeyType).set(tempKeyField, 1).getKey());
		ManagedObject ruleMo = selectionHandler.getLastSelectedMo(RepRulesType.INSTANCE);
		// Prefills the rule link with the id of the selected rule, so the user only picks the
		// typology.
		moSet.update(temporaryMo.getKey(), tempRepRuleIdField, ruleMo.get(RepRulesType.ID));
	}

	private ObjectType findTypologyObjectType(MoSelectionHandler selectionHandler) {
		ManagedObject ruleMo = selectionHandler.getLastSelectedMo(RepRulesType.INSTANCE);
		if (ruleMo == null) {
			throw new InvalidDataException(Message.error("msg.reporting.noRuleSelected"));
		}
		String tableName = ruleMo.get(RepRulesType.TYPOLOGY_TABLE_NAME);
		if (tableName == null) {
			throw new InvalidDataException(Message.error("msg.reporting.noTypologySelected").set("NAME", ruleMo.get(RepRulesType.NAME)));
		}
		return BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
	}
}
