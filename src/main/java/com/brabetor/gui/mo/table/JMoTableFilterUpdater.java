package com.brabetor.gui.mo.table;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

/**
 * Updates automatically the filter of a table when the source object is selected.
 * This listener will call moSelected(Mo) each time a mo is selected and filter the mos in the
 * table with the filter created from the selected mo.
 */
public class JMoTableFilterUpdater implements MoSelectionListener {

    /**
     * Builds the table filter from the newly selected source mo.
     */
    interface FilterFactory {
        MoFilter create(ManagedObject mo);
    }

    private final JMoTable moTable;
    private final FilterFactory defaultFilter;

    /**
     * Simple filter where the target mo field must be equals to the source mo field
     *
     * @param sourceType        source object type
     * @param sourceField       field of the source object (where the selection listener will be added)
     * @param moTable           the table where the filter will be applied
     * @param filteringField    the target field of the table that must be equals to the source field
     * @param selectionHandler  the handler that handles selection
     */
    public static void init(ObjectType sourceType, Field sourceField, JMoTable moTable, Field filteringField, MoSelectionHandler selectionHandler) {
        // The instance is not returned; it stays alive because the selection handler keeps it as a
        // listener.
        new JMoTableFilterUpdater(sourceType, sourceField, moTable, filteringField, selectionHandler);
    }

    /**
     * A more complex filter where the target mo is contained in an intermediary associative mo.
     *
     * @param sourceField           the source field whose value is matched by the sourceAssocField in the associative type
     * @param sourceAssocField      source field of the associative type
     * @param targetAssocField      target field of the associative type
     * @param targetField           the target field that must be equals to the targetAssocField value
     * @param moTable               the table where the filter will be applied
     * @param selectionHandler      the handler that handles selection
     * @param associationMoSet      moSet of the associative type
     */
    public static void init(
            Field sourceField,
            Field sourceAssocField,
            Field targetAssocField,
            Field targetField,
            JMoTable moTable,
            MoSelectionHandler selectionHandler,
            MoSet associationMoSet
    ) {
        // The instance stays reachable only through its registration with the selection handler.
        new JMoTableFilterUpdater(sourceField, sourceAssocField, targetAssocField, targetField, moTable, selectionHandler, associationMoSet);
    }

    /**
     * Filters table rows to those linked to the selected source through an association set.
     */
    private JMoTableFilterUpdater(
            Field sourceField,
            Field sourceAssocField,
            Field targetAssocField,
            Field targetField,
            JMoTable moTable,
            MoSelectionHandler selectionHandler,
            MoSet associationMoSet
    ) {
        this.moTable = moTable;
        // Listens on the source field's object type, so selections of other types do not refilter.
        selectionHandler.addListener(sourceField.getObjectType(), this);
        defaultFilter =
                source -> {
                    // Read once when the filter is built, so later edits to the source do not
                    // change an applied filter.
                    Object sourceId = source.get(sourceField);
                    return mo -> {
                        // A row passes only if the association set holds a mo keyed by the source
                        // value and the row's target field value.
                        Key key = KeyBuilder.init(sourceAssocField.getObjectType()).set(sourceAssocField, sourceId).set(targetAssocField, mo.get(targetField)).getKey();
                        return associationMoSet.findMo(key) != null;
                    };
                };
    }

    /**
     * Filters rows whose filteringField equals the source's sourceField value, read once at
     * selection time.
     */
    private JMoTableFilterUpdater(ObjectType sourceType, Field sourceField, JMoTable moTable, Field filteringField, MoSelectionHandler selectionHandler) {
        this.moTable = moTable;
        selectionHandler.addListener(sourceType, this);
        defaultFilter =
                source -> {
                    Object targetValue = source.get(sourceField);
                    return new MoFieldFilter(filteringField, targetValue);
                };
    }

    /**
     * Apply the filter created from the managed object source on the moTable, or MoFilter.NONE if there is no source
     */
    public void moSelected(ManagedObject source) {
        // A null source clears filtering with MoFilter.NONE instead of building a filter.
        if (source != null) {
            moTable.setFilter(defaultFilter.create(source));
        } else {
            moTable.setFilter(MoFilter.NONE);
        }
    }

    /**
     * Apply a AndFilter composed of the filters created for each ManagedObject on the moTable
     */
    public void mosSelected(ManagedObject[] mos) {
        // Every selected mo must match; an empty array gives an AndFilter with no operands.
        MoFilter[] moFilters = new MoFilter[mos.length];
        for (int i = 0; i < mos.length; i++) {
            moFilters[i] = defaultFilter.create(mos[i]);
        }
        AndFilter compositeFilter = new AndFilter(moFilters);
        moTable.setFilter(compositeFilter);
    }

}
