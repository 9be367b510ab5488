/*
 * Reads the value a table column shows for one managed object: it resolves the field's accessor
 * and lets a TableValueVisitor compute the value for that accessor kind.
 */
package com.brabetor.core.mo.utils.tables.values;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;

public class TableModelValues
{
    public static Object getValue( final ManagedObject mo, final Field field, final MoDescriptionHandler moDescriptionHandler, final ReadOnlyMoSet moSet, final TableModels.FieldStringifierProvider moDistantFieldProvider )
    {
        final TableModels.Accessor accessor = TableModels.getAccessor( field );
        final TableValueVisitor tableValueVisitor = new TableValueVisitor( mo, moDescriptionHandler, moSet, moDistantFieldProvider );
        accessor.safeVisit( tableValueVisitor );
        return tableValueVisitor.getValue();
    }

    /**
     * Typed variant of getValue. The (T) cast is unchecked and erased, so a mismatch surfaces only
     * where the caller uses the result, for example a formatted String returned for a Field of
     * Double.
     */
    public static <T> T getVal( final ManagedObject mo, final Field<T> field, final MoDescriptionHandler moDescriptionHandler, final ReadOnlyMoSet moSet, final TableModels.FieldStringifierProvider moDistantFieldProvider )
    {
        final TableModels.Accessor accessor = TableModels.getAccessor( field );
        final TableValueVisitor tableValueVisitor = new TableValueVisitor( mo, moDescriptionHandler, moSet, moDistantFieldProvider );
        accessor.safeVisit( tableValueVisitor );
        return (T) tableValueVisitor.getValue();
    }
}
