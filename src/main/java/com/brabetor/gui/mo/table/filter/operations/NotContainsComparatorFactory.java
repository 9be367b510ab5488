/*
 * Builds the case-insensitive "does not contain" filter operation, the counterpart of the contains
 * operation, with the same single editor. The predicate uses an icon's description in place of
 * text and handles missing or empty values by its own rules.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

class NotContainsComparatorFactory implements ComparatorFactory {


    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        JComponent editor = editorFactory.getEditor(fieldOperand1);
        editor.setName(fieldOperand1.getName() + index);
        return editor;
    }

    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject paramValueMo, 
            final TableValueAccessor tableValueAccessor) {
            // The search text is read once, when the filter is built; a missing one becomes empty.
            final String[] string = new String[1];
            string[0] = (String) paramValueMo.get(fieldOperand1);
            if (string[0] == null) {
                string[0] = "";
            }
            return mo -> {
                Object value = tableValueAccessor.getValue(mo);
                if (value instanceof ImageIcon) {
                    String desc = ((ImageIcon) value).getDescription();
                    if (StringUtils.isEmptyString(desc)) {
                        // An icon without a description matches only when the search text is
                        // non-empty; an icon with a description matches on an empty search text or
                        // when the description lacks the text.
                        return !StringUtils.equals(string[0], "");
                    }
                    return string[0].isEmpty() || !desc.toUpperCase().contains(string[0].toUpperCase());
                }
                String otherString = (String) value;
                // A null text cell matches only when the search text is non-empty.
                if (otherString == null) {
                    return !string[0].isEmpty();
                }
                // With an empty search text only non-empty strings match; otherwise "ab" rejects
                // "xABy" and keeps "xyz".
                if (string[0].isEmpty()) {
                    return !otherString.isEmpty();
                }
                return !otherString.toUpperCase().contains(string[0].toUpperCase());
            };
        }
    
    public String toString() {
        return GUIResource.getGuiString("filter.text.not.contains");
    }

}
