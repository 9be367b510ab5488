/*
 * Edits a variable value that is stored as a string, using a widget that matches the variable's
 * declared type. The constructor turns the type id into a one-field temporary object type, parses
 * the stored string into one temporary object in a private MoSet, and asks JMoEditorFactory for
 * the matching component bound to that set. The temporary object is selected, then cleared and
 * selected again once the component exists. getValue works the other way: a field visitor reads
 * the component and formats its content back into a string.
 */
package com.brabetor.attrib.client.panels.reporting.generation.editor;

import com.brabetor.attrib.client.panels.reporting.generation.DateFormatProvider;
import com.brabetor.attrib.client.panels.reporting.generation.DestringifierFieldVisitor;
import com.brabetor.client.components.EditorActionListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.FloatUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoAbstractDecimalField;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoFloatField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.metamodel.typology.internaltypology.TBooleanType;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

public class TypedEditor implements MoCellEditor {
    private final JComponent editor;
    /**
     * The single field of the temporary variable type, whose kind was chosen from the type id.
     * Both the factory's widget choice and the read-back visitor go by it.
     */
    private final Field temporaryTypedField;
    private final DateFormatProvider dateFormatProvider;
    private final DestringifierFieldVisitor destringifierFieldVisitor;
    /**
     * Holds the one temporary object, with key 0, plus the boolean type's initial objects; link
     * values are turned into text against this set.
     */
    protected MoSet tempMoSet;

    public TypedEditor(final ManagedObject mo,
                       final StringField valueField,
                       final MoSelectionHandler selectionHandler,
                       final MoAccess moAccess,
                       final ActionListener actionListener,
                       final FocusListener focusListener,
                       final Integer type,
                       final boolean isRightReadOnly) throws Exception {
        this.dateFormatProvider = new DateFormatProvider(moAccess);
        this.destringifierFieldVisitor = new DestringifierFieldVisitor(moAccess);
        final TemporaryTypedFieldBuilder builder = new TemporaryTypedFieldBuilder(valueField);
        // The visit sets the builder's field. For link and long-link type ids the builder leaves
        // it null.
        TFieldTypeType.visit(type, builder);
        this.temporaryTypedField = builder.getField();
        // A null source object counts as no stored value, so the field starts as null.
        this.tempMoSet = createTempMoSet(this.temporaryTypedField, selectionHandler, moAccess.getLocale(),
                mo == null ? null : (String) mo.get(valueField));
        final JMoEditorFactory factory = new JMoEditorFactory(this.tempMoSet, selectionHandler,
                moAccess.getDescriptionHandler(), isRightReadOnly);
        if (this.temporaryTypedField instanceof StringField) {
            //string values get an editor without scroll pane
            factory.dontUseScrollForField((StringField) this.temporaryTypedField);
        }
        this.editor = factory.getEditor(this.temporaryTypedField);
        this.editor.setSize(16, 20);
        this.editor.setOpaque(true);
        this.editor.setForeground(Color.BLACK);
        // Read-only rights disable the component, on top of being passed to the factory.
        this.editor.setEnabled(!isRightReadOnly);
        this.editor.addFocusListener(focusListener);
        // The field is visited by the listener, so how actionListener gets attached follows the
        // field kind.
        final EditorActionListener editorActionListener = new EditorActionListener(editor, actionListener);
        temporaryTypedField.visitField(editorActionListener);
        // Clearing and reselecting the temporary object happens after the editor is built, so the
        // new component sees a fresh selection of the object that holds the parsed value.
        reselectMorForEditorUpdate(selectionHandler, this.temporaryTypedField.getObjectType());
    }

    @Override
    public String getValue() {
        // Any exception while reading or formatting, such as a component that does not match the
        // cast for its field kind, makes the value null.
        final EditorValueAccessor editorValueAccessor = new EditorValueAccessor(this.editor);
        try {
            this.temporaryTypedField.visitField(editorValueAccessor);
            return editorValueAccessor.getValue();
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void editionStopped() {
    }

    @Override
    public JComponent getEditor() {
        return this.editor;
    }

    @Override
    public JComponent getCurrentEditor() {
        return this.editor;
    }

    private void reselectMorForEditorUpdate(final MoSelectionHandler selectionHandler, final ObjectType instance) {
        final ManagedObject tempMo = selectionHandler.getLastSelectedMo(instance);
        selectionHandler.clearSelection(instance);
        selectionHandler.select(tempMo);
    }

    private MoSet createTempMoSet(final Field field, final MoSelectionHandler selectionHandler, final Locale locale, final String value) {
        // The boolean type's initial objects are added so that a boolean field, built as a link to
        // that type, has objects to point at.
        final MoSet moSet = MoSetBuilder.init(locale)
                .addAll(TBooleanType.INSTANCE.getInitialMos())
                .getMoSet();
        final ObjectType type = field.getObjectType();
        // One object with key 0 is enough, since the set holds only this single value.
        final Key key = KeyBuilder.createSingle(type, 0);
        final ManagedObject tmpMo = moSet.create(key);
        // The stored string is parsed by the destringifier for the field kind. If parsing throws,
        // null is stored instead of the error going on; for example, text such as abc for an
        // integer variable would start the editor empty.
        if (value != null) {
            destringifierFieldVisitor.setString(value);
            try {
                field.visitField(destringifierFieldVisitor);
                moSet.update(key, field, destringifierFieldVisitor.getObject());
            }
            catch (Exception e) {
                moSet.update(key, field, null);
            }
        }
        else {
            moSet.update(key, field, null);
        }
        // Leaves the temporary object selected, which both the factory and
        // reselectMorForEditorUpdate rely on; the latter finds it again as the last selected
        // object of the type.
        selectionHandler.select(tmpMo);
        return moSet;
    }

    /**
     * Converts the editor component back to text according to the field kind. Each visit casts the
     * component to a specific widget class, so a component of another class throws, and getValue
     * then returns null.
     */
    private class EditorValueAccessor implements FieldVisitor {
        private final JComponent editor;
        private String value;

        public EditorValueAccessor(final JComponent component) {
            this.editor = component;
        }

        public void visitDate(final DateField field) throws Exception {
            // A cleared date gives null; otherwise the date is formatted with the pattern from
            // DateFormatProvider.
            final Date date = ((DateComponent) (Object) this.editor).getDate();
            if (date == null) {
                this.value = null;
            }
            else {
                this.value = dateFormatProvider.getSimpleDateFormat().format(date);
            }
        }

        public void visitBoolean(final BooleanField field) throws Exception {
            final Boolean aBoolean = ((JMoCheckBox) (Object) this.editor).getCurrentFieldValue();
            // Yields the text of the Boolean, true or false. A null current value throws here, and
            // getValue turns that into null.
            this.value = aBoolean.toString();
        }

        public void visitInteger(final IntegerField field) throws Exception {
            final JMoNumberField numberEditor = ((JMoNumberField) this.editor);
            this.value = IntegerUtils.get((Integer) numberEditor.getValue());
        }

        public void visitShort(final ShortField field) throws Exception {
            // Short values are not read back; the result for this kind is null.
            this.value = null;
        }

        public void visitString(final StringField field) throws Exception {
            this.value = ((JMoTextField) this.editor).getText();
        }

        public void visitFloat(final FloatField field) throws Exception {
            final JMoAbstractDecimalField floatEditor = (JMoFloatField) (Object) this.editor;
            this.value = FloatUtils.get((Float) floatEditor.getValue());
        }

        public void visitDouble(final DoubleField field) throws Exception {
            final JMoAbstractDecimalField floatEditor = (JMoDoubleField) (Object) this.editor;
            this.value = DoubleUtils.toString((Double) floatEditor.getValue());
        }

        public void visitLink(final LinkField field) throws Exception {
            final ManagedObject selectedValue = (ManagedObject) ((JMoComboBox) this.editor).getSelectedItem();
            final MoStringifier valueStringifier = TypeStringifiers.getStringifier(field.getTargetType());
            // The selected object is turned into text by the stringifier registered for the link's
            // target type, resolved against tempMoSet.
            this.value = valueStringifier.toString(selectedValue, tempMoSet);
        }

        public void visitLong(final LongField field) throws Exception {
            final JMoNumberField numberEditor = ((JMoNumberField) this.editor);
            // Long and long-link values are both read from a number field and formatted by
            // IntegerUtils.
            this.value = IntegerUtils.get((Long) numberEditor.getValue());
        }

        public void visitLongLink(final LongLinkField field) throws Exception {
            final JMoNumberField numberEditor = ((JMoNumberField) this.editor);
            this.value = IntegerUtils.get((Long) numberEditor.getValue());
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Builds a one-field object type named variable with an integer id key. The visit method that
     * TFieldTypeType.visit calls decides the kind of the second field, and getField returns that
     * field, or null when the kind is link or long-link or no visit ran.
     */
    private static class TemporaryTypedFieldBuilder implements TFieldTypeType.Visitor {
        private final ObjectTypeBuilder builder;
        private final String name;
        private Field field;
        private final StringField valueField;

        public TemporaryTypedFieldBuilder(final StringField valueField) {
            this.name = "variable";
            this.builder = new ObjectTypeBuilder(this.name);
            this.builder.addKey(FieldFactory.init(builder, "id", "ID").asInteger());
            this.valueField = valueField;
        }

        public Field getField() {
            return this.field;
        }

        public void visitLink() {
        }

        public void visitInteger() {
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asInteger();
        }

        public void visitLong() {
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asLong();
        }

        public void visitLongLink() {
        }

        public void visitDouble() {
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asDouble();
        }

        public void visitFloat() {
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asFloat();
        }

        public void visitShort() {
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asShort();
        }

        public void visitBoolean() {
            // A boolean becomes a link to the boolean type that does not allow null, and
            // createTempMoSet adds that type's objects to the set.
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(false).asLink(TBooleanType.INSTANCE);
        }

        public void visitDate() {
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asDate();
        }

        public void visitTimestamp() {
            // Timestamps get a date-time field, unlike the plain date field above.
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asDateTime();
        }

        public void visitString() {
            // The editor's string field gets the same maximum length as the value field it is
            // saved into; when there is no value field, 255 is used.
            final int max;
            if (this.valueField == null) {
                max = 255;
            }
            else {
                max = this.valueField.getMaxLength();
            }
            this.field = FieldFactory.init(builder, this.name, this.name).setNullAllowed(true).asString(max);
        }
    }
}
