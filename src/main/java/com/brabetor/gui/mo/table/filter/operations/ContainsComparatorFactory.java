/*
 * Builds the case-insensitive "contains" filter operation for text and icon cells. A single editor
 * supplies the search text, and the predicate checks whether each row's text, or an icon's
 * description, includes it.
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

class ContainsComparatorFactory implements ComparatorFactory {


    public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
        JComponent editor = editorFactory.getEditor(fieldOperand1);
        editor.setName(fieldOperand1.getName() + index);
        return editor;
    }

    public MoFilter getMoFilter(final Field fieldOperand1, Field fieldOperand2, final ManagedObject paramValueMo,
        final TableValueAccessor tableValueAccessor) {
        // The search text is read once, when the filter is built; a missing one becomes empty,
        // which every non-null string contains, so such a filter matches every row that has text.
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
                    return false;
                }
                return desc.toUpperCase().contains(string[0].toUpperCase());
            }
            // Values other than icons must be strings or null, or this cast throws
            // ClassCastException; both sides are upper-cased, so "ab" matches "xABy".
            String otherString = (String) value;
            if (otherString == null) {
                return false;
            }
            return otherString.toUpperCase().contains(string[0].toUpperCase());
        };
    }
    
    public String toString() {
        return GUIResource.getGuiString("filter.text.contains");
    };

}
