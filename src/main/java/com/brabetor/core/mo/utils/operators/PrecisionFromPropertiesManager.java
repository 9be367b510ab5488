package com.brabetor.core.mo.utils.operators;

import com.brabetor.core.metamodel.fields.AbstractDecimalField;

import java.util.Collection;
import java.util.HashMap;

/**
 * Keeps the visible and export {@link OpStringifierProperties} of decimal fields and shifts their precision together.
 */
public class PrecisionFromPropertiesManager {

    private final HashMap<AbstractDecimalField, OpStringifierProperties> visiblePropertiesByField = new HashMap<>();
    private final HashMap<AbstractDecimalField, OpStringifierProperties> exportPropertiesByField = new HashMap<>();
    private ApplyPrecisionFunctor applyPrecisionFunctor = null;

    public interface ApplyPrecisionFunctor {
        void apply();
    }

    public PrecisionFromPropertiesManager() {
    }

    public PrecisionFromPropertiesManager(ApplyPrecisionFunctor applyPrecisionFunctor) {
        this.applyPrecisionFunctor = applyPrecisionFunctor;
    }

    /**
     * Returns the {@link OpStringifierProperties} used to render the given {@link AbstractDecimalField} on screen.
     * @return {@link OpStringifierProperties}.
     */
    public OpStringifierProperties getVisibleStringifierProperties(AbstractDecimalField field) {
        return visiblePropertiesByField.get(field);
    }

    public OpStringifierProperties getStringifierProperties(AbstractDecimalField field, HashMap<AbstractDecimalField, OpStringifierProperties> hashMap) {
        return hashMap.get(field);
    }

    /**
     * Add {@link OpStringifierProperties} used to render on screen.
     * @param field : the field on which we want to associate a new decimal properties.
     * @param opStringifierProperties : {@link OpStringifierProperties} that corresponds to number format fields on visible screen.
     */
    public void addVisibleStringifierProperties(AbstractDecimalField field, OpStringifierProperties opStringifierProperties) {
        visiblePropertiesByField.put(field, opStringifierProperties);
    }

    /**
     * Add {@link OpStringifierProperties} used for export.
     * @param field : the field on which we want to associate a new decimal properties.
     * @param opStringifierProperties : {@link OpStringifierProperties} that corresponds to number format fields on export.
     */
    public void addExportStringifierProperties(AbstractDecimalField field, OpStringifierProperties opStringifierProperties) {
        exportPropertiesByField.put(field, opStringifierProperties);
    }

    public boolean contains(AbstractDecimalField field) {
        return visiblePropertiesByField.containsKey(field);
    }

    /**
     * Decrement the precision of the visible and export properties, then apply the functor if any.
     */
    public void decrementPrecision() {
        decrementPrecision(visiblePropertiesByField);
        decrementPrecision(exportPropertiesByField);
        if (applyPrecisionFunctor != null) {
            applyPrecisionFunctor.apply();
        }
    }

    /**
     * Increment the precision of the visible and export properties, then apply the functor if any.
     */
    public void incrementPrecision() {
        incrementPrecision(visiblePropertiesByField.values());
        incrementPrecision(exportPropertiesByField.values());
        if (applyPrecisionFunctor != null) {
            applyPrecisionFunctor.apply();
        }
    }

    private void decrementPrecision(HashMap<AbstractDecimalField, OpStringifierProperties> propertiesByField) {
        for (AbstractDecimalField field : propertiesByField.keySet()) {
            OpStringifierProperties opStringifierProperties = propertiesByField.get(field);
            int visibleFormat = opStringifierProperties.getVisibleFormat();
            // percent shows the value multiplied by 100 (2 more decimals), base point by 10000 (4 more decimals).
            if (field.getDoubleDisplayFormat().isPercent()) {
                visibleFormat -= 2;
            } else if (field.getDoubleDisplayFormat().isBasePoint()) {
                visibleFormat -= 4;
            }
            OpStringifierProperties.ExternalPrecision precision = opStringifierProperties.getPrecision();
            if (precision.getPrecision() + visibleFormat > 0) {
                precision.decrement();
            }
        }
    }

    private void incrementPrecision(Collection<OpStringifierProperties> values) {
        for (OpStringifierProperties property : values) {
            property.getPrecision().increment();
        }
    }
}
