/*
 * Provides the cell editor for a string value field. The kind of editor depends on the variable
 * being edited, which subclasses find through three abstract lookups: the edited variable, its
 * list of values and its type id. getEditor returns a text editor when there is no edited
 * variable. With a LOV and a helper it returns the LOV editor, returns null for a cascading LOV,
 * and falls back to text when the LOV editor is null. Without a LOV it builds a typed editor. The
 * editor built last is kept in one field, which getEditorValue, editionStopped and
 * getCurrentEditor read.
 */
package com.brabetor.attrib.client.panels.reporting.generation.editor;

import com.brabetor.attrib.client.panels.reporting.lov.LOVEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.gui.mo.table.editor.TextEditor;

import java.awt.Component;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractValueEditor extends AbstractCellEditorProvider {
	private static final Log LOG = LogFactory.getLog(AbstractValueEditor.class);

	/**
	 * Holds the editor built by the latest getEditor call, and stays null until the first call.
	 */
	private MoCellEditor thisMoCellEditor;

	private final StringField valueField;
	/**
	 * May be null, or replaced later through setLovHelper; each LOV branch checks it for null and
	 * falls back to the non-LOV path.
	 */
	protected LOVHelper lovHelper;
	private final MoAccess moAccess;
	protected final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;

	protected AbstractValueEditor(StringField valueField, LOVHelper lovHelper, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		this.valueField = valueField;
		this.lovHelper = lovHelper;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.rightReadOnly = rightReadOnly;
	}

	public void setLovHelper(final LOVHelper lovHelper) {
		this.lovHelper = lovHelper;
	}

	@Override
	public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
		// Wraps the handler's own stringifier for the field, so rows tied to a LOV display the
		// LOV's text instead.
		return new LOVCompatibleStringifier(handler.getStringifier(valueField), valueField);
	}

	/**
	 * These lookups run for each editor request and for each row that is turned into text;
	 * getEditor treats a null edited variable as a request for plain text editing.
	 */
	protected abstract ManagedObject getEditedVariable(ManagedObject variableMo, ReadOnlyMoSet moSet);
	protected abstract ManagedObject getLov(ManagedObject editedVariableMo, ReadOnlyMoSet moSet);
	protected abstract Integer getVariableType(ManagedObject editedVariableMo, ReadOnlyMoSet moSet);

	@Override
	public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
		return new MoStringifier() {
			@Override
			public String toString(final ManagedObject varMo, final ReadOnlyMoSet moSet) {
				// A tool tip is given only for variables in a cascading LOV; null means no
				// specific tip.
				if (varMo != null && lovHelper != null && lovHelper.containsCascadingLov(varMo)) {
					return ATRResource.getString("lov.cascade.default.disabled");
				}
				return null;
			}
		};
	}

	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
		// The row being edited is the last selected object of the value field's own object type.
		ManagedObject variableMo = isolatedSelectionHandler.getLastSelectedMo(valueField.getObjectType());
		ManagedObject editedVariableMo = getEditedVariable(variableMo, moSet);
		if (editedVariableMo == null) {
			return getTextEditor(moSet, isolatedSelectionHandler);
		}
		ManagedObject lovMo = getLov(editedVariableMo, moSet);
		if (lovMo != null && lovHelper != null) {
			// The LOV editor is built before the cascade check, so it becomes the stored editor
			// even when null is returned below.
			Component lovEditor = getLOVEditor(lovMo);
			if (lovHelper.isInCascadingLov(lovMo)) {
				return null;
			}
			if (lovEditor == null) {
				return getTextEditor(moSet, isolatedSelectionHandler);
			} else {
				return lovEditor;
			}
		}
		// Without a LOV, the variable's type id decides which typed editor is built.
		return getTypedEditor(getVariableType(editedVariableMo, moSet), variableMo, moSet, isolatedSelectionHandler);
	}

	private class LOVCompatibleStringifier implements MoStringifier {
		private final MoStringifier stringifier;
		private final StringField valueField;

		private LOVCompatibleStringifier(MoStringifier stringifier, StringField valueField) {
			this.stringifier = stringifier;
			this.valueField = valueField;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// Uses the same LOV lookup as getEditor, so the displayed text matches the kind of
			// editor offered.
			ManagedObject lovMo = getLov(getEditedVariable(mo, moSet), moSet);
			if (lovMo != null && lovHelper != null) {
				return lovHelper.getStringifier(lovMo, valueField).toString(mo, moSet);
			} else {
				return stringifier.toString(mo, moSet);
			}
		}

	}

	protected Component getLOVEditor(ManagedObject lovMo) {
		thisMoCellEditor = new LOVEditor(lovMo, lovHelper, this);
		return thisMoCellEditor.getEditor();
	}

	protected Component getTypedEditor(Integer variableTypeId, ManagedObject variableMo, MoSet moSet, MoSelectionHandler selectionHandler) {
		try {
			// Any exception while building the typed editor is logged, and a text editor takes its
			// place.
			thisMoCellEditor = new TypedEditor(variableMo, valueField, selectionHandler, moAccess, this, this, variableTypeId, rightReadOnly);
			return thisMoCellEditor.getEditor();
		} catch (Exception e) {
			LOG.error("Can't instanciate Typed editor. Using Text one instead", e);
			return getTextEditor(moSet, selectionHandler);
		}
	}

	protected Component getTextEditor(MoSet moSet, MoSelectionHandler selectionHandler) {
		thisMoCellEditor = new TextEditor(valueField, moSet, selectionHandler, moAccess.getDescriptionHandler(), this, this, rightReadOnly);
		return thisMoCellEditor.getEditor();
	}

	@Override
	public Object getEditorValue() {
		if (thisMoCellEditor != null) {
			return thisMoCellEditor.getValue();
		}
		return null;
	}

	@Override
	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		// The value is cast to String, so the active editor must return a String or null.
		moSet.update(currentMo.getKey(), valueField, (String) value);
	}

	@Override
	public void editionStopped(Component editor) {
		if (thisMoCellEditor != null) {
			thisMoCellEditor.editionStopped();
		}
	}

	protected JComponent getCurrentEditor() {
		if (thisMoCellEditor != null) {
			return thisMoCellEditor.getCurrentEditor();
		}
		return null;
	}
}
