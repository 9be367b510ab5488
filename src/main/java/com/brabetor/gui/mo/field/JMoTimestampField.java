/*
 * Text field for a DateField that shows and reads timestamps through a DateTimeStringifier
 * localised to the given locale. It passes no description handler to the superclass, and it
 * supplies the conversions between displayed text and stored value.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.stringifier.DateTimeStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.util.Locale;

public class JMoTimestampField extends JMoAbstractTextField {
    private final DateTimeStringifier formatEditor;

    public JMoTimestampField(DateField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isReadOnly, Locale locale) {
        super(field, moSet, selectionHandler, null, isReadOnly);
        registerListeners(selectionHandler);
        setName(MoGuiUtils.getFieldFullName(field));

        formatEditor = new DateTimeStringifier();
        // Localised once at construction, so display and parsing both follow that locale.
        formatEditor.localise(locale);
    }

    protected Object getDisplayedValue(String text) {
        // Parses the edited text into a value with the same localised format.
        return formatEditor.parse(text);
    }

    protected String getValueAsString(Object value) {
        // Null shows as an empty field; any other value is formatted.
        return (value == null) ? "" : formatEditor.toString(value);
    }
}
