/*
 * After a row is loaded into a type marked as an event trigger table, deletes instrument events
 * that share the instrument and the updated field's identifiers and have an event date strictly
 * after an effective date. One deleter is built from the key fields of the instrument event type,
 * with a value operand per key field kept in operandByField. Each call sets the instrument id and
 * event date once, then sets the remaining operands and runs one delete for each updated field
 * that maps to a field id and an extended column id. The effective date comes from the input
 * line's EFFECTIVE_DATE, else an instrument's modification date, else the current time. At commit
 * the deleter is closed and cleared.
 */
package com.brabetor.di.rules.modification.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.multiviews.EventObjectTypeSourceDescription;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.source.InstrumentEventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class InstrumentEventsCancelAndReplaceRuleFunctor implements LoadFunctor.LoadFunctorWithUpdatedFields {

    private Deleter deleter;
    /**
     * Filled when the deleter is built; the lookups in run() and processUpdatedFields rely on the
     * key fields including each field they read, and a rebuild replaces entries because put
     * overwrites by field.
     */
    private final Map<Field, ValueOperand> operandByField = new HashMap<>();

    @Override
    public void run(ManagedObject newMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {

        Db db = rulesContext.getDb();

        ObjectType objectType = newMo.getObjectType();
        // Object types without the trigger marker, including those where it is null, are skipped
        // before any deleter is built.
        if (!Boolean.TRUE.equals(objectType.getAdditionalData(EventObjectTypeSourceDescription.IS_EVENT_TRIGGER_TABLE))) {
            return;
        }

        if (deleter == null) {
            var constraintList = new ArrayList<Constraint>();
            InstrumentEventType.INSTANCE.getKeyFields().forEach( field -> {
                var value = new ValueOperand(field);
                operandByField.put(field, value);
                constraintList.add(getConstraint(field, value));
            });
            deleter = db.getDeleteBuilder(InstrumentEventType.INSTANCE, Constraints.and(constraintList)).getNotAutoCloseDeleter();
        }

        Date effectiveDate = getEffectiveDate(newMo, rulesContext);
        // The field holding the instrument id is taken from the object type's additional data, so
        // each event trigger type names its own column.
        Integer instrId = (Integer) newMo.get((Field) objectType.getAdditionalData(EventObjectTypeSourceDescription.INSTR_ID_FIELD));

        operandByField.get(InstrumentEventType.INSTR_ID).setValue(instrId);
        operandByField.get(InstrumentEventType.EVENT_DATE).setValue(effectiveDate);

        processUpdatedFields(newMo, updatedFields, objectType);
    }

    @NotNull
    private Constraint getConstraint(Field field, ValueOperand value) {
        Constraint constraint;
        // Only the event date is compared with a strict greater-than; every other key field must
        // match exactly.
        if (InstrumentEventType.EVENT_DATE.equals(field)) {
            constraint = Constraints.strictlyGreaterThan(value);
        } else {
            constraint = Constraints.equal(value);
        }
        return constraint;
    }

    private void processUpdatedFields(ManagedObject newMo, Set<Field> updatedFields, ObjectType objectType) {

        // Instrument id and event date stay the same across the loop; only the per-field operands
        // change before each delete, so an empty set deletes nothing.
        for (Field updatedField : updatedFields) {

            Integer fieldId = InstrumentEventsRuleUtils.getFieldId(objectType, updatedField);
            Integer extendedColId = InstrumentEventsRuleUtils.getExtendedColId(objectType, updatedField);

            // Updated fields with no field id or no extended column id for this object type are
            // skipped.
            if (fieldId != null && extendedColId != null) {

                operandByField.get(InstrumentEventType.FIELD_ID).setValue(fieldId);
                operandByField.get(InstrumentEventType.TYPOGEN_TYPE_ID).setValue(InstrumentEventsRuleUtils.getTypogenTypeId(newMo));
                operandByField.get(InstrumentEventType.SOURCE_ID).setValue(InstrumentEventsRuleUtils.getSourceId(newMo));
                operandByField.get(InstrumentEventType.EXTENDED_COL_ID).setValue(extendedColId);

                deleter.delete();
            }
        }
    }

    private Date getEffectiveDate(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
        Date effectiveDate = getEffectiveDateFromDIS(rulesContext);
        // The modification date fallback applies only to objects of the instrument type; for the
        // others a missing input date goes straight to the current time.
        if (newMo.getObjectType().equals(InstrumentType.INSTANCE) && effectiveDate == null) {
            effectiveDate = newMo.get(InstrumentType.MODIF_DATE);
        }
        // Example: no EFFECTIVE_DATE and no modification date gives the current time, so only
        // events dated later than now are deleted.
        return Optional.ofNullable(effectiveDate).orElse(new Date());
    }

    protected Date getEffectiveDateFromDIS(RulesManager.RulesContext rulesContext) {
        // The raw value is cast to Date, so the formatted field of the line must already hold a
        // Date.
        Dictionary.StreamField effectiveDateStreamField = rulesContext.getCurrentDISLine().getStream().getField("EFFECTIVE_DATE");
        Date effectiveDate = null;
        if (effectiveDateStreamField != null) {
            effectiveDate = (Date) rulesContext.getCurrentDISLine().getValue(effectiveDateStreamField.getFormattedDataField());
        }
        return effectiveDate;
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // Only the deleter is cleared; operandByField keeps its entries until a rebuild overwrites
        // them.
        return followupHandler -> {
            if (deleter != null) {
                deleter.close();
                deleter = null;
            }
        };
    }

}
