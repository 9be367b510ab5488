package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

/**
 * This interface is used to give specific label and filter for a specific field
 * E.g. : indicator field in interdependencies (wrong label because a key is used to store the corresponding indicator)
 */
public interface FieldNameProvider {
    /**
     * This method is used to get a field name which is different from the project metamodel
     *
     * @param field            to retrieve name for
     * @param isForCategoryMenu true if name should be used to display the categoryMenu
     * @return a user-friendly name for a field
     */
    String getLocalizedName(Field field, boolean isForCategoryMenu);

    /**
     * This method is used to get a Stringifier specific to a link field
     *
     * @param objectType to retrieve the field name for
     * @param field to retrieve the field name for
     * @return stringifier
     */
    MoStringifier getStringifier(ObjectType objectType, LinkField field);

    /**
     * This method retrieve a filter specific a link field
     *
     * @param objectType to retrieve the filter for
     * @param field to retrieve the filter for
     * @return a filter specific to the field
     */
    MoFilter getSpecificFilter(ObjectType objectType, LinkField field);

    /**
     * This method retrieve the the possible set of operators
     *
     * @param field to retrieve the field name for
     * @return the list of possible operators
     */
    default FilterOperation[] getSpecificOperation(LinkField field) {
        // Default for link fields offers only equality and null checks, since a linked object has
        // no natural order for range operators; implementations override to widen or narrow this
        // set.
        return new FilterOperation[] {
                FilterOperation.EQUALS, FilterOperation.NOT_EQUALS,
                FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL
        };
    }
}
