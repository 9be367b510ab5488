/*
 * Classifies metamodel fields by the object type that owns them. It compares that type with the
 * singleton portfolio, benchmark and share class types, and it looks fields up by name on an
 * object type. Benchmark fields are split into two groups by a flag the caller supplies, not by
 * anything on the field itself.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityTypeProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class EntityTypeProviderImpl implements EntityTypeProvider {

    @Override
    public boolean isPortfolioField(final Field field) {
        return PortfolioType.INSTANCE.equals(field.getObjectType());
    }

    @Override
    public boolean isBenchmarkFromPtfConfigField(final Field field, final boolean isBenchmarkFromPtfCharac) {
        // For a benchmark field, exactly one of this method and isBenchmarkFromPtfCharacField
        // returns true, depending on the flag; for any other field both return false.
        return !isBenchmarkFromPtfCharac && BenchmarkType.INSTANCE.equals(field.getObjectType());
    }

    @Override
    public boolean isBenchmarkFromPtfCharacField(final Field field, final boolean isBenchmarkFromPtfCharac) {
        return isBenchmarkFromPtfCharac && BenchmarkType.INSTANCE.equals(field.getObjectType());
    }

    @Override
    public boolean isShareField(final Field field) {
        return PortfolioShareClassType.INSTANCE.equals(field.getObjectType());
    }

    @Override
    public Field findField(final String fieldName, final ObjectType objectType) {
        return getFieldByName(fieldName, objectType);
    }

    /**
     * Returns the field with the given name, or null if the object type has none.
     */
    private Field getFieldByName(final String fieldName, final ObjectType objectType) {
        Field field = null;
        // Checking hasField first means getField is only called for a name the type has, so an
        // unknown name yields null.
        if (objectType.hasField(fieldName)) {
            field = objectType.getField(fieldName);
        }
        return field;
    }
}
