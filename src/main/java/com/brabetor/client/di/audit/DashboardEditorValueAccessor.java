/*
 * Reads the current value out of a dashboard editor component, using the field's type to pick how.
 * Each visit method casts the editor to the widget type expected for that field type. The result
 * is kept in value for getValue, and each instance is used for a single visit. Dates, booleans,
 * integers, strings and doubles are read. Short, float and link fields set value to null, and long
 * and long-link fields leave it untouched. A component of another widget type makes the cast throw
 * ClassCastException.
 */
package com.brabetor.client.di.audit;

import com.brabetor.core.metamodel.FieldVisitor;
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
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.field.JMoAbstractDecimalField;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextField;

import javax.swing.JComponent;

class DashboardEditorValueAccessor implements FieldVisitor {

    private final JComponent editor;
    /**
     * Starts as null, so a visit that assigns nothing leaves getValue returning null.
     */
    private Object value;

    DashboardEditorValueAccessor(JComponent editor) {
        this.editor = editor;
    }

    @Override
    public void visitDate(DateField field) {
        value = ((DateComponent) editor).getDate();
    }

    @Override
    public void visitBoolean(BooleanField field) {
        boolean currentFieldValue = ((JMoCheckBox) editor).getCurrentFieldValue();
        // Boxes the primitive into Boolean.TRUE or Boolean.FALSE.
        value = currentFieldValue == true ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public void visitInteger(IntegerField field) {
        JMoNumberField numberEditor = (JMoNumberField) editor;
        String text = numberEditor.getText();
        // Blank text means null. Text that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        if (StringUtils.isEmptyString(text)) {
            value = null;
        } else {
            value = Integer.valueOf(text);
        }
    }

    @Override
    public void visitShort(ShortField field) {
        value = null;
    }

    @Override
    public void visitString(StringField field) {
        // The text is kept as it is, so an empty field gives an empty string, not null as with the
        // numeric types.
        value = ((JMoTextField) editor).getText();
    }

    @Override
    public void visitFloat(FloatField field) {
        value = null;
    }

    @Override
    public void visitDouble(DoubleField field) {
        // The cast is to JMoDoubleField, although only the abstract decimal type is needed
        // afterwards.
        JMoAbstractDecimalField floatEditor = (JMoDoubleField) editor;
        String text = floatEditor.getText();
        if (StringUtils.isEmptyString(text)) {
            value = null;
        } else {
            // Double.valueOf uses Java number syntax; for example "2.5" parses, but "2,5" throws
            // NumberFormatException.
            value = Double.valueOf(text);
        }
    }

    @Override
    public void visitLink(LinkField field) {
        value = null;
    }

    /**
     * Nothing is assigned, so value keeps what it had, which is null on a new instance.
     */
    @Override
    public void visitLong(LongField field) {
        // nop
    }

    @Override
    public void visitLongLink(LongLinkField field) {
        // nop
    }

    /**
     * @return null si ce type de champ n'est pas pris en charge !
     */
    public Object getValue() {
        return value;
    }
}
