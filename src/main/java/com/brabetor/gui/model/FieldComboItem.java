/*
 * Wraps either a metamodel Field or a plain name as an item for a combo box, and shows and orders
 * items by their display text. A Field item builds its text from the field's accessor, the
 * description handler and the current MoSet, while a name item shows the name itself. Equality and
 * hash use only the name and the field, not the description handler, so two items for the same
 * field are equal whatever handler each carries.
 */
package com.brabetor.gui.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.util.StringUtils;

public class FieldComboItem implements Comparable<FieldComboItem> {

    private final Field tableModelField;

    private final MoDescriptionHandler descriptionHandler;
    private final String name;

    public FieldComboItem(Field tableModelField, MoDescriptionHandler descriptionHandler) {
        super();
        this.tableModelField = tableModelField;
        this.descriptionHandler = descriptionHandler;
        name = null;
    }

    public FieldComboItem(String name) {
        super();
        this.name = name;
        this.tableModelField = null;
        this.descriptionHandler = null;
    }

    @Override
    public String toString() {
        // Only the name constructor leaves both of these null, so this check picks the plain-name
        // case.
        if (tableModelField == null && descriptionHandler == null) {
            return name;
        }
        TableModels.Accessor accessor = TableModels.getAccessor(tableModelField);
        return TableModelsColumnsHelper.getNameOnOneLine(accessor, descriptionHandler, MoSetBuilder.init().getMoSet());
    }

    @Override
    public int compareTo(FieldComboItem indicatorItem) {
        // The display text of both items is computed again on each comparison, so for Field items
        // the order follows the current MoSet.
        return StringUtils.compare(toString(), indicatorItem.toString());
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FieldComboItem that = (FieldComboItem) o;
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        return tableModelField != null ? tableModelField.equals(that.tableModelField) : that.tableModelField == null;
    }

    public int hashCode() {
        // A null field or name contributes 0, matching the null handling in equals.
        int result = tableModelField != null ? tableModelField.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public Field getTableModelField() {
        return tableModelField;
    }
}
