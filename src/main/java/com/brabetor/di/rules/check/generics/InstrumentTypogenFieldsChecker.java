/*
 * Validates an instrument typogen record by looking up its typogen type, taking the characteristic
 * from that type, and requiring a value in the column that characteristic selects and in none of
 * the other listed value columns. check runs four helper tests in a fixed order and stops at the
 * first that fails. Each helper posts its error to the followup handler before check returns
 * FATAL. The typogen type table is read from the database on first use and kept for the life of
 * the checker instance, so later checks do not see type rows added after that load.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstrumentTypogenFieldsChecker implements CheckRule.SimpleMoChecker {

    /**
     * Value columns that must stay empty unless one of them is the column chosen by the record's
     * characteristic; checkWrongValueFields walks this list.
     */
    private static final List<Field> INSTRUMENT_TYPOGEN_VALUE_FIELDS_TO_CHECK = Arrays.asList(InstrumentTypogenType.LINK_VALUE, InstrumentTypogenType.DATE_VALUE,
            InstrumentTypogenType.DOUBLE_VALUE, InstrumentTypogenType.STRING_VALUE, InstrumentTypogenType.INTEGER_VALUE);

    /**
     * Characteristics an instrument typogen may not use; a type whose characteristic is in this
     * list fails before any value is read.
     */
    private static final List<TypogenCharacteristic> FORBIDDEN_INSTRUMENT_TYPOGEN_TYPES = Arrays.asList(TypogenCharacteristic.MO_T_COUNTRY, TypogenCharacteristic.MO_T_CURRENCY,
            TypogenCharacteristic.MO_T_FREQUENCY);

    /**
     * Typogen type rows keyed by their ID, holding the selected external code and characteristic
     * type ID; null until the first instrument typogen record is checked.
     */
    private Map<Integer, ManagedObject> typogenTypeMosById = null;

    @Override
    public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
        // Records of any other object type pass untouched, so the lookup table is never loaded for
        // them.
        if (!InstrumentTypogenType.INSTANCE.equals(checkedMo.getObjectType())) {
            return FunctionalError.NONE;
        }

        // One-time load that reads every typogen type row in a single query; if two rows share an
        // ID, the last row put wins.
        if (typogenTypeMosById == null) {
            MoList typogenTypeMos = rulesContext.getDb().getQueryBuilder(TTypogenTypeType.INSTANCE).select(TTypogenTypeType.EXT_CODE).select(TTypogenTypeType.CHARAC_TYPE_ID)
                    .getQuery().executeAsMoList();
            typogenTypeMosById = new HashMap<>();
            typogenTypeMos.forEach(mo -> typogenTypeMosById.put(mo.get(TTypogenTypeType.ID), mo));
        }
        Integer typogenTypeId = checkedMo.get(InstrumentTypogenType.TYPOGEN_TYPE_ID);
        ManagedObject typogenTypeMo = typogenTypeMosById.get(typogenTypeId);
        // The characteristic comes from the type, not from the record, so records with the same
        // type always resolve to the same value column.
        Integer typogenCharacTypeId = typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
        TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenCharacTypeId);
        if (checkForbiddenTypogenType(rulesContext, typogenTypeMo, typogenCharacteristic)) {
            return FunctionalError.FATAL;
        }

        // The characteristic maps this object type's field-value descriptor to the column of the
        // record that should hold the value.
        TTypogenCharacteristicType.FieldValue instrTypogenfieldValue = InstrumentTypogenType.INSTANCE.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
        Field typogenCharacteristicField = typogenCharacteristic.getField(instrTypogenfieldValue);
        Object instrumentTypogenValue = checkedMo.get(typogenCharacteristicField);

        // The missing-value test runs before the boolean test, so the Integer cast there only sees
        // a non-null value.
        if (checkMissingValueField(rulesContext, typogenTypeMo, typogenCharacteristicField, instrumentTypogenValue)) {
            return FunctionalError.FATAL;
        }

        // For a boolean characteristic the stored value must be the Integer 0 or 1; a stored 2,
        // for example, fails here.
        if (checkWrongBooleanValue(rulesContext, typogenTypeMo, typogenCharacteristic, typogenCharacteristicField, instrumentTypogenValue)) {
            return FunctionalError.FATAL;
        }

        // Last, every other listed value column must be null; with STRING_VALUE selected, a
        // non-null DOUBLE_VALUE fails.
        if (checkWrongValueFields(checkedMo, rulesContext, typogenTypeMo, typogenCharacteristicField)) {
            return FunctionalError.FATAL;
        }

        return FunctionalError.NONE;
    }

    private boolean checkForbiddenTypogenType(RulesManager.RulesContext rulesContext, ManagedObject typogenTypeMo, TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic) {
        if (FORBIDDEN_INSTRUMENT_TYPOGEN_TYPES.contains(typogenCharacteristic)) {
            getForbiddenTypogenErrorMessage(rulesContext, typogenTypeMo, typogenCharacteristic);
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first listed field, other than the selected one, whose value is
     * non-null; one message is posted however many such fields are set.
     */
    private boolean checkWrongValueFields(ManagedObject checkedMo, RulesManager.RulesContext rulesContext, ManagedObject typogenTypeMo, Field typogenCharacteristicField) {
        for (Field field : INSTRUMENT_TYPOGEN_VALUE_FIELDS_TO_CHECK) {
            if (typogenCharacteristicField.equals(field) || checkedMo.get(field) == null) {
                continue;
            }

            getErrorMessage(rulesContext, typogenTypeMo, typogenCharacteristicField, "msg.di.instrument.typogen.fields.error");
            return true;
        }
        return false;
    }

    private boolean checkWrongBooleanValue(RulesManager.RulesContext rulesContext, ManagedObject typogenTypeMo, TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic,
                                           Field typogenCharacteristicField, Object instrumentTypogenValue) {
        // Compares characteristics by ID rather than by enum identity; the cast expects a boolean
        // characteristic's column to hold an Integer.
        if (typogenCharacteristic.getId().equals(TTypogenCharacteristicType.TypogenCharacteristic.MO_BOOLEAN.getId()) && (!IntegerUtils.equals((Integer)instrumentTypogenValue, 0) &&
                !IntegerUtils.equals((Integer)instrumentTypogenValue, 1))) {
            getErrorMessage(rulesContext, typogenTypeMo, typogenCharacteristicField, "msg.di.instrument.typogen.fields.boolean.error");
            return true;
        }

        return false;
    }

    private boolean checkMissingValueField(RulesManager.RulesContext rulesContext, ManagedObject typogenTypeMo, Field typogenCharacteristicField, Object instrumentTypogenValue) {
        if (instrumentTypogenValue == null) {
            getErrorMessage(rulesContext, typogenTypeMo, typogenCharacteristicField, "msg.di.instrument.typogen.fields.error");
            return true;
        }
        return false;
    }


    /**
     * Posts an error not tied to any column, carrying the selected column name and the type's
     * external code as message parameters.
     */
    private void getErrorMessage(RulesManager.RulesContext rulesContext, ManagedObject typogenTypeMo, Field typogenCharacteristicField, String messageKey) {
        rulesContext.getFollowupHandler().addMessage(null, Message.error(messageKey).set("FIELD_CODE", typogenCharacteristicField.getColumnName()).
                set("TYPOGEN_TYPE_CODE", (Serializable) typogenTypeMo.get(TTypogenTypeType.EXT_CODE)), null);
    }

    /**
     * Posts the forbidden-characteristic error, naming the table of the characteristic's value
     * object type and the type's external code.
     */
    private void getForbiddenTypogenErrorMessage(RulesManager.RulesContext rulesContext, ManagedObject typogenTypeMo, TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic) {
        rulesContext.getFollowupHandler().addMessage(null, Message.error("msg.di.instrument.typogen.forbidden.error").
                set("TYPOGEN_CHARAC_TYPE", typogenCharacteristic.getValueObjectType().getTableName()).
                set("TYPOGEN_TYPE_CODE", (Serializable) typogenTypeMo.get(TTypogenTypeType.EXT_CODE)), null);
    }
}
