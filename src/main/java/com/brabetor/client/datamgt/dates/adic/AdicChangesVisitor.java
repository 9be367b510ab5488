/*
 * Gathers the field updates recorded on line objects of a local set and replays them on a target
 * set, keyed by the entity id each line refers to. visitUpdate sets the current line and pushes
 * its field values to processField, which stores the new value and the line's entity type under an
 * (entity id, field) pair. applyChangesOnEntity then writes each stored value: fields whose names
 * exist on the portfolio validation state go to that state object, which is created when absent,
 * and the others update the entity itself only if it is present.
 */
package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.client.datamgt.dates.AbstractLinesBuilder;
import com.brabetor.client.datamgt.dates.ChangesVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.HashMap;
import java.util.Map;

class AdicChangesVisitor extends ChangesVisitor {
    /**
     * One entry per (entity id, field), so a later update of the same field on the same entity
     * replaces the earlier value.
     */
    private final Map<KeyPair<Integer, Field>, Object> changesById = new HashMap<>();
    private ManagedObject currentLineMo = null;

    AdicChangesVisitor(MoSet localMoSet, AbstractLinesBuilder datedLinesBuilder) {
        super(localMoSet, datedLinesBuilder);
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
        currentLineMo = localMoSet.getMo(moKey);
        // processField reads currentLineMo, so it must be set before the values are applied.
        fieldValues.safeApplyOnFields(this);
    }

    @Override
    public void processField(Field field, Object value, Object oldValue) {
        // The key uses the entity id stored on the line, not the line's own id, and the old value
        // is not kept.
        Integer id = currentLineMo.get(datedLinesBuilder.getEntityField());
        changesById.put(new KeyPair<>(id, field), value);
        entityTypesById.put(new KeyPair<>(id, field), currentLineMo.get(datedLinesBuilder.getEntityTypeIdField()));
    }

    @Override
    public void applyChangesOnEntity(MoSet moSet) {
        for (Map.Entry<KeyPair<Integer, Field>, Object> entry : changesById.entrySet()) {
            KeyPair<Integer, Field> pair = entry.getKey();
            Integer id = pair.getFirst();
            Field field = pair.getSecond();
            // The entity type is the one recorded from the line that produced this entry.
            ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypesById.get(pair));
            String fieldName = field.getName();
            if (PortfolioValidationStateType.INSTANCE.hasField(fieldName)) {
                Key portfolioValidationStateMoKey = KeyBuilder.createSingle(PortfolioValidationStateType.INSTANCE, id);
                // The state object may not exist yet for this portfolio, so it is created with the
                // same id as its key before the value is written.
                if (moSet.findMo(portfolioValidationStateMoKey) == null) {
                    moSet.create(portfolioValidationStateMoKey);
                }
                moSet.update(portfolioValidationStateMoKey, PortfolioValidationStateType.INSTANCE.getField(fieldName), entry.getValue());
            } else {
                Key key = KeyBuilder.createSingle(entityObjectType, id);
                ManagedObject portfolioMo = moSet.findMo(key);
                // Entities not loaded in the target set are skipped without error.
                if (portfolioMo != null) {
                    moSet.update(key, entityObjectType.getField(field.getName()), entry.getValue());
                }
            }
        }
    }
}
