/*
 * Provides the cell editor for a source parameter's default value, choosing between a combo box
 * and a text field. getEditor takes the stream from the last selected source format and the field
 * from the selected source parameter, then finds that stream field in the dictionary. If the field
 * has a transcoded field and its main operation is a distant-table or self-table transcodification
 * onto a typology, the editor is a combo box of that typology's cached values. Otherwise it is a
 * text field. getEditorValue reads whichever editor is current, updateValue stores it as a string,
 * and editionStopped clears both editors.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.InputOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DefaultValueCellEditorProvider extends AbstractCellEditorProvider {

	/**
	 * After getEditor, at most one of these two editors is non-null. getCurrentEditor and
	 * getEditorValue check the combo first.
	 */
	private JTextField editor;
	private JComboBox comboEditor;

	private final MoAccess moAccess;
	private final Dictionary dictionary;
	private final MoFilter defaultFilter;
	private final MoSelectionHandler selectionHandler;

	public DefaultValueCellEditorProvider(MoAccess moAccess, MoSelectionHandler selectionHandler, Dictionary dictionary, MoFilter defaultFilter) {
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.dictionary = dictionary;
		this.defaultFilter = defaultFilter;
	}

	protected JComponent getCurrentEditor() {
		if (this.comboEditor != null) {
			return this.comboEditor;
		}
		return this.editor;
	}

	public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
		return handler.getStringifier(SourceParametersType.DEFAULT_VALUE);
	}

	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
		return handler.getTooltipStringifier(SourceParametersType.DEFAULT_VALUE);
	}

	/**
	 * The source parameter comes from the isolated selection handler, but the source format comes
	 * from the handler passed to the constructor.
	 */
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
		ManagedObject sourceParamMo = isolatedSelectionHandler.getLastSelectedMo(SourceParametersType.INSTANCE);
		String fieldName = sourceParamMo.get(SourceParametersType.FIELD);

		ManagedObject formatMo = this.selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
		String streamName = formatMo.get(SourceFormatType.STREAM);
		Dictionary.Stream stream = this.dictionary.getStream(streamName);
		Dictionary.StreamField streamField = stream.getField(fieldName);
		IntegerField transcodedField = streamField.getTranscodedField();
		// Reset before the visitor runs, so a combo left over from an earlier edit is not reused
		// when this field gets no combo.
		this.comboEditor = null;
		// The transcoded field only decides whether the visitor runs at all. Its value is not used
		// otherwise.
		if (transcodedField != null) {
			// Transcoded fields on a typology get a combo box of the allowed values
			streamField.getMainOperation().visit(new FieldOperation.Visitor() {

				public void acceptNoTransco(DirectAssignementOperation noTransco) {}

				public void acceptDistantTableTransco(DistantTableTranscoOperation transco) {
					String typogenCode = getTypogenCode(transco);
					MoList typogenTypeMos = MoUtils.filter(
							DefaultValueCellEditorProvider.this.moAccess.getFromCache(TTypogenTypeType.INSTANCE),
							new MoFieldFilter(TTypogenTypeType.EXT_CODE, typogenCode)
					);
					Field externalDrimField = transco.getExternalDrimField();
					// With no typogen code from the inputs, the constructor's default filter is
					// used instead.
					if (typogenCode != null) {
						MoFilter typogenTypeIdMoFilter = MoFilter.NONE;
						// If no cached type has that code, MoFilter.NONE stays in place rather
						// than a filter on the type id.
						if (typogenTypeMos.isNotEmpty()) {
							// Only the first matching type is used, even when several share the
							// code.
							Integer typogenTypeId = typogenTypeMos.get(0).get(TTypogenTypeType.ID);
							typogenTypeIdMoFilter = new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId);
						}
						// This returns null when the external field's object type is not a
						// typology, which leaves the text field in use.
						DefaultValueCellEditorProvider.this.comboEditor = createEditorForTranscodedField(externalDrimField, typogenTypeIdMoFilter);
						return;
					}
					DefaultValueCellEditorProvider.this.comboEditor = createEditorForTranscodedField(externalDrimField, DefaultValueCellEditorProvider.this.defaultFilter);
				}

				public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
					DefaultValueCellEditorProvider.this.comboEditor = createEditorForTranscodedField(transco.getExternalDrimField(), DefaultValueCellEditorProvider.this.defaultFilter);
				}

				public void acceptExternalRule(RuleBasedTranscoOperation ruleBasedTranscoOperation) {}

				public void acceptCopyFromDirect(CopyFromDirectValue directValue) {}

				public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {}

				public void acceptDirectConstant(DirectConstantValue directConstantValue) {}

				public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {}

				public void acceptDirectParameter(DirectParameterValue parameterValue) {}

				public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {}

				public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {}
			});
		}
		// Reached when no transcodification branch produced a combo, for example when the
		// operation is a direct assignment or a rule-based one.
		if (this.comboEditor == null) {
			this.editor = new JTextField();
			this.editor.setText(sourceParamMo.get(SourceParametersType.DEFAULT_VALUE));
			this.editor.addFocusListener(this);
			return this.editor;
		} else {
			// Cleared so that getEditorValue and getCurrentEditor read the combo and not a stale
			// text field.
			this.editor = null;
			// If the stored default is not among the combo's items, the selection may not change.
			this.comboEditor.setSelectedItem(sourceParamMo.get(SourceParametersType.DEFAULT_VALUE));
			this.comboEditor.addFocusListener(this);
			return this.comboEditor;
		}
	}

	/**
	 * Finds the typogen type code given as fixed input of the transcodification, if any
	 */
	private String getTypogenCode(DistantTableTranscoOperation transco) {
		// A one-element array is used because the anonymous visitor can only write through an
		// effectively final local.
		final String[] typogenCode = new String[]{null};
		InputOperation[] allInputs = transco.getAllInputs();
		for (final InputOperation input : allInputs) {
			final Field keyField = input.getFixedKeyField();
			// Only inputs whose fixed key field belongs to TTypogenValueType are visited. If
			// several of them link to TTypogenTypeType, the last one's value wins.
			if (TTypogenValueType.INSTANCE.equals(keyField.getObjectType())) {
				keyField.safeVisitField(new FieldVisitor() {

					public void visitDate(DateField field) {}

					public void visitBoolean(BooleanField field) {}

					public void visitInteger(IntegerField field) {}

					public void visitShort(ShortField field) {}

					public void visitString(StringField field) {}

					public void visitFloat(FloatField field) {}

					public void visitDouble(DoubleField field) {}

					public void visitLink(LinkField field) {
						if (TTypogenTypeType.INSTANCE.equals(field.getTargetType())) {
							typogenCode[0] = input.getValue();
						}
					}

					public void visitLong(LongField field) {}

					public void visitLongLink(LongLinkField field) {}
				});
			}
		}
		return typogenCode[0];
	}

	public Object getEditorValue() {
		if (this.comboEditor != null) {
			Object selectedItem = this.comboEditor.getSelectedItem();
			// Combo items are field values, so the selection is returned as a string. The leading
			// null item gives null.
			return selectedItem == null ? null : selectedItem.toString();
		}
		return this.editor == null ? null : this.editor.getText();
	}

	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		// The cast relies on getEditorValue, which returns only a String or null.
		moSet.update(currentMo.getKey(), SourceParametersType.DEFAULT_VALUE, (String) value);
	}

	public void editionStopped(Component editor) {
		// A null editor leaves both fields unchanged.
		if (editor != null) {
			editor.setVisible(false);
			this.editor = null;
			this.comboEditor = null;
		}
	}

	private JComboBox createEditorForTranscodedField(Field externalDrimField, MoFilter moFilter) {
		ObjectType objectType = externalDrimField.getObjectType();
		if (!objectType.isTypology()) {
			return null;
		}
		// The values come from the cache of the external field's own object type, narrowed by the
		// given filter.
		List<ManagedObject> mos = MoUtils.filter(this.moAccess.getFromCache(objectType), moFilter);
		// Sorted on the same field whose values become the combo items.
		mos.sort(new MoFieldComparator(externalDrimField));
		JComboBox combo = new JComboBox();
		// The leading null item lets the user choose no default value.
		combo.addItem(null);
		for (ManagedObject mo : mos) {
			combo.addItem(mo.get(externalDrimField));
		}
		return combo;
	}
}
