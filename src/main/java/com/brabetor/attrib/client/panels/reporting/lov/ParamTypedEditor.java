/*
 * Builds a single-field editor for a typed report parameter and reads the edited value back. The
 * constructor puts the starting value into a throwaway object in a private set and asks the editor
 * factory for the matching widget. It then wires the focus and action listeners and reselects the
 * object so the widget is handed the selection again. getValue walks the field with a visitor that
 * casts the widget to the class expected for that field kind and pulls out its content. Booleans
 * travel as a yes/no link: true or false goes in as the yes or no id and comes out as a Boolean.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.client.components.EditorActionListener;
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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoAbstractDecimalField;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;

class ParamTypedEditor implements MoCellEditor {

	/**
	 * The one widget built in the constructor; getEditor and getCurrentEditor both return it.
	 */
	private final JComponent editor;

	/**
	 * Decides which widget the factory builds and, through visitor dispatch, how getValue reads
	 * that widget.
	 */
	private final Field temporaryTypedField;

	ParamTypedEditor(final Field temporaryTypedField, final Object typedValue, final FocusListener focusListener, final ActionListener actionListener,
			final MoSelectionHandler selectionHandler, final Locale locale, final MoDescriptionHandler descriptionHandler, final boolean isRightReadOnly)
			throws Exception {
		this.temporaryTypedField = temporaryTypedField;

		final MoSet tempMoSet = createTempMoSet(temporaryTypedField, selectionHandler, locale, typedValue);

		final JMoEditorFactory factory = new JMoEditorFactory(tempMoSet, selectionHandler, descriptionHandler, isRightReadOnly);
		// Link fields, including the yes/no link used for booleans, get a combo with a filter.
		factory.setLinkFieldComboType(JMoEditorFactory.LinkFieldComboType.WITH_FILTER);
		editor = factory.getEditor(temporaryTypedField);
		editor.setSize(16, 20);
		editor.setOpaque(true);
		editor.setForeground(Color.BLACK);
		// Read-only rights disable the widget, on top of the read-only flag already given to the
		// factory.
		editor.setEnabled(!isRightReadOnly);
		editor.addFocusListener(focusListener);
		// The visitor dispatches on the field type, so the listener is attached in the way that
		// suits that kind of widget.
		final EditorActionListener editorActionListener = new EditorActionListener(editor, actionListener);
		temporaryTypedField.safeVisitField(editorActionListener);
		// Must run after the widget exists, because createTempMoSet selected the temporary object
		// before the factory built the editor.
		reselectMorForEditorUpdate(selectionHandler, temporaryTypedField.getObjectType());
	}

	public Object getValue() {
		// A new visitor is made on each call, and its value stays null for field kinds it does not
		// read.
		final EditorValueAccessor editorValueAccessor = new EditorValueAccessor(editor);
		temporaryTypedField.safeVisitField(editorValueAccessor);
		return editorValueAccessor.getValue();
	}

	public void editionStopped() {
		// nothing to do
	}

	public JComponent getEditor() {
		return editor;
	}

	public JComponent getCurrentEditor() {
		return editor;
	}

	/**
	 * Clears the selection, then selects the last selected object of this type again, so the
	 * selection handler reports it once more now that the editor exists.
	 */
	private void reselectMorForEditorUpdate(final MoSelectionHandler selectionHandler, final ObjectType instance) {
		final ManagedObject tempMo = selectionHandler.getLastSelectedMo(instance);
		selectionHandler.clearSelection(instance);
		selectionHandler.select(tempMo);
	}

	private MoSet createTempMoSet(final Field field, MoSelectionHandler selectionHandler, final Locale locale, final Object value) {
		// The yes/no objects are loaded first so that a yes/no link value can point at them.
		final MoSet moSet = MoSetBuilder.init(locale).addAll(TYesNoType.INSTANCE.getInitialMos()).getMoSet();
		// Id 0 gives a single throwaway key; the object exists only inside this private set.
		final Key key = KeyBuilder.createSingle(field.getObjectType(), 0);
		final ManagedObject tmpMo = moSet.create(key);
		// Booleans are stored as the yes or no id. Any other value, null included, is stored
		// unchanged.
		if (value instanceof Boolean) {
			moSet.update(key, field, Boolean.TRUE.equals(value) ? TYesNoType.MO_YES.getId() : TYesNoType.MO_NO.getId());
		} else {
			moSet.update(key, field, value);
		}
		selectionHandler.select(tmpMo);
		return moSet;
	}

	/**
	 * Reads the widget's content according to the field kind. Each cast assumes the factory built
	 * the matching widget class for that kind.
	 */
	private static class EditorValueAccessor implements FieldVisitor {

		private final JComponent editor;

		private Object value;

		EditorValueAccessor(final JComponent editor) {
			this.editor = editor;
		}

		public void visitDate(DateField field) throws Exception {
			final DateComponent dateComponent = (DateComponent) editor;
			value = dateComponent.getDate();
		}

		public void visitBoolean(BooleanField field) throws Exception {
			value = ((JMoCheckBox) editor).getCurrentFieldValue();
		}

		public void visitInteger(IntegerField field) throws Exception {
			value = ((JMoNumberField) editor).getValue();
		}

		/**
		 * Short, float and long-link fields leave the value null.
		 */
		public void visitShort(ShortField field) throws Exception {
			// not usable here
		}

		public void visitString(StringField field) throws Exception {
			value = ((JMoTextField) editor).getText();
		}

		public void visitFloat(FloatField field) throws Exception {
			// not usable here
		}

		public void visitDouble(DoubleField field) throws Exception {
			final JMoAbstractDecimalField floatEditor = (JMoDoubleField) editor;
			value = floatEditor.getValue();
		}

		/**
		 * Booleans come back here. The selected combo entry is compared by key with the yes
		 * object, giving TRUE for yes and FALSE for any other entry. An empty selection leaves the
		 * value null.
		 */
		public void visitLink(LinkField field) throws Exception {
			final ManagedObject selectedValue = (ManagedObject) ((JComboBox) editor).getSelectedItem();
			if (selectedValue != null) {
				value = TYesNoType.MO_YES.getKey().equals(selectedValue.getKey());
			}
		}

		public void visitLong(LongField field) throws Exception {
			final JMoNumberField numberEditor = (JMoNumberField) editor;
			value = numberEditor.getValue();
		}

		public void visitLongLink(LongLinkField field) throws Exception {
			// not usable here
		}

		public Object getValue() {
			return value;
		}
	}

}
