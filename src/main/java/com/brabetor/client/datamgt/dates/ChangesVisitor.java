/*
 * Collects date edits from a change set over dated line objects and replays them elsewhere. Each
 * visitUpdate loads the changed line into currentMo and pushes its field values through
 * processField. processField keeps only DateField values, keyed by the line's entity id and the
 * field, together with the line's entity type. Creates and deletes are ignored. After the visit,
 * applyChangesOn copies each recorded date onto every line of the same entity in a MoSet, and
 * applyChangesOnEntity writes it onto the entity object itself.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChangesVisitor implements ChangeSetVisitor, FieldValueFunctor {
    /**
     * One entry per entity id and date field, so a later update of the same pair overwrites the
     * earlier value.
     */
    protected Map<KeyPair<Integer, Field>,Object> changesById = new HashMap<KeyPair<Integer, Field>, Object>();
    /**
     * Shares its keys with changesById so that applyChangesOnEntity can turn an entity id back
     * into an object type.
     */
    protected Map<KeyPair<Integer, Field>,Integer> entityTypesById = new HashMap<KeyPair<Integer, Field>, Integer>();

    /**
     * processField reads this, so it relies on visitUpdate having set it first for the same
     * object.
     */
    protected ManagedObject currentMo = null;
    protected final MoSet localMoSet;
    protected final AbstractLinesBuilder datedLinesBuilder;

    public ChangesVisitor(MoSet localMoSet, AbstractLinesBuilder datedLinesBuilder) {
        this.localMoSet = localMoSet;
        this.datedLinesBuilder = datedLinesBuilder;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {}

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        currentMo = localMoSet.getMo(moKey);
        fieldValues.safeApplyOnFields(this);
    }

    @Override
    public void visitDelete(Key moKey) throws Exception {

    }

    @Override
    public void processField(Field field, Object value1, Object value2) {
        if (field instanceof DateField) {
            // The id comes from the changed line's entity field, so two lines of the same entity
            // share one key.
            Integer id = currentMo.get(datedLinesBuilder.getEntityField());
            KeyPair<Integer, Field> changeKey = new KeyPair<Integer, Field>(id, field);
            changesById.put(changeKey, value1);
            entityTypesById.put(changeKey, currentMo.get(datedLinesBuilder.getEntityTypeIdField()));
        }
    }

    /**
     * Returns distinct entity ids, since several date fields of one entity give several keys with
     * the same first element.
     */
    Collection<Integer> getAllPortfolioIds() {
        Set<Integer> ids=new HashSet<Integer>();
        for (KeyPair<Integer, Field> keyPair: changesById.keySet()) {
            Integer id = keyPair.getFirst();
            ids.add(id);
        }
        return ids;
    }

    void applyChangesOn(MoSet localMoSet) {
        for (Map.Entry<KeyPair<Integer, Field>, Object> entry : changesById.entrySet()) {
            KeyPair<Integer, Field> pair = entry.getKey();
            Integer id = pair.getFirst();
            Field field = pair.getSecond();

            // Uses the MoSet passed in, not the field of the same name; every line whose entity
            // field equals the id receives the value, and nothing is updated when no line matches.
            MoList list = localMoSet.find(datedLinesBuilder.getLineObjectType(), datedLinesBuilder.getEntityField(), id);
            for (ManagedObject mo : list) {
                localMoSet.update(mo.getKey(), field, entry.getValue());
            }
        }
    }

    public void applyChangesOnEntity(MoSet moSet) {
        for (Map.Entry<KeyPair<Integer, Field>, Object> entry : changesById.entrySet()) {
            KeyPair<Integer, Field> pair = entry.getKey();
            Integer id = pair.getFirst();
            Field field = pair.getSecond();

            LinkField entityTypeIdField = datedLinesBuilder.getEntityTypeIdField();
            // The entity type is the one recorded, via entityTypeIdField, from the object that
            // produced this entry.
            ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypesById.get(pair));
            Key key = KeyBuilder.createSingle(entityObjectType, id);
            ManagedObject entityMo = moSet.findMo(key);
            // Entities absent from moSet are skipped. The field written is looked up by the date
            // field's name on the entity's type, because the recorded field belongs to the line
            // type.
            if (entityMo != null) {
                moSet.update(key, entityObjectType.getField(field.getName()), entry.getValue());
            }
        }
    }
}
