/*
 * Contract for a type that reports which of its fields hold an indicator's date, data provider,
 * creation and modification dates and users, instrument and indicator type. It also registers
 * field accessors into a caller's map and supplies a constraint.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.Map;

public interface IndicatorFieldProvider {

    /**
     * A typed key for this interface, created once when the interface is initialized.
     */
    KeyInfo<IndicatorFieldProvider> ID = TypeKeyInfoGenerator.createKey();

    DateField getIndicatorDateField();

    LinkField getIndicatorDataProviderIdField();

    DateField getIndicatorModifDateField();

    DateField getIndicatorCreationDateField();

    LinkField getIndicatorModifUserIdField();

    LinkField getIndicatorCreationUserIdField();

    LinkField getIndicatorInstrIdField();

    LinkField getIndicatorTypeIdField();

    /**
     * Adds entries to the caller-supplied map in place; nothing is returned.
     */
    void initSpecificAccessorFields(Map<Field, UpdatableGenericAccessor> accessorByField);

    Constraint getNoSourceOverwriteConstraint();
}
