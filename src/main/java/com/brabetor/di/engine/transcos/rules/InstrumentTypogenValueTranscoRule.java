/*
 * Turns an external pair of a typogen type code and a link value into an internal integer id.
 * getTranscodedValue reads the TYPE_CODE and LINK_VALUE operands and finds the typogen type by its
 * external code in a lazily loaded cache. It then branches on the type's characteristic:
 * MO_DEFAULT values are looked up among the typogen values of that type, and any other
 * characteristic is looked up by code in its value object type. setOperands must be called first,
 * because getInputValue reads through operandsAccessor. All caches live as long as the rule
 * instance and are never reloaded.
 */
package com.brabetor.di.engine.transcos.rules;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.HashMap;
import java.util.Map;

import static com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic.MO_DEFAULT;
import static com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic.fromId;

/**
 * Transcoding rule for m2m type instrument.typogen.value
 */
public class InstrumentTypogenValueTranscoRule implements TranscoRule {

    /**
     * Stream field ids of the two operands that getInputValue reads for the current row.
     */
    private static final String TYPE_CODE = "TYPE_CODE";
    private static final String LINK_VALUE = "LINK_VALUE";

    /**
     * Per value object type, a map from the type's code field to its id, built by getValue on the
     * first lookup for that type.
     */
    private final Map<ObjectType, Map<String, Integer>> idsByCode = new HashMap<>();
    /**
     * Per typogen type id, a map from value EXT_CODE to value ID, built by getTypogenValue on the
     * first lookup for that type.
     */
    private final Map<Integer, Map<String, Integer>> typogenValueMos = new HashMap<>();

    /**
     * Stays null until the first getTypogenMosByCode call, then holds every typogen type keyed by
     * EXT_CODE.
     */
    private Map<String, ManagedObject> typogenMosByCode;

    private TranscoOperandsAccessor operandsAccessor;

    @Override
    public StringField getExternalDrimField() {
        return TTypogenValueType.EXT_CODE;
    }

    @Override
    public void setOperands(TranscoOperandsAccessor operandsAccessor) {
        this.operandsAccessor = operandsAccessor;
    }

    @Override
    public Object getFullKey(Object key) {
        // The key argument is ignored; the cache key pairs the type code with the link value, so
        // the same link value under two types gives two separate cache entries.
        return new KeyPair(
                (String) getInputValue(TYPE_CODE),
                (String) getInputValue(LINK_VALUE));
    }

    @Override
    public Object getTranscodedValue(Dictionary.StreamField streamField, Db db, FollowupHandler followupHandler) {
        String typogenTypeCode = (String) getInputValue(TYPE_CODE);
        String value = (String) getInputValue(LINK_VALUE);

        // An unknown type code skips both branches and the method returns null without raising an
        // error.
        ManagedObject typogenMo = getTypogenMosByCode(db).get(typogenTypeCode);
        if (typogenMo != null) {
            Integer characType = typogenMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
            TypogenCharacteristic typogenCharacteristic = fromId(characType);

            ObjectType valueObjectType = typogenCharacteristic.getValueObjectType();
            // A characteristic with no value object type cannot be turned into an id, so this is
            // reported as a dictionary configuration error.
            if (valueObjectType == null) {
                throw new InvalidCodeException(
                        "Dictionary issue : externalTranscoRule 'instrument.typogen.value' cannot be applied on type " + typogenCharacteristic);
            }

            // MO_DEFAULT values only have meaning within their own typogen type, so that lookup is
            // filtered by the type id; other characteristics search all objects of the value type.
            if (MO_DEFAULT == typogenCharacteristic) {
                return getTypogenValue(value, typogenMo.get(TTypogenTypeType.ID), db);
            } else {
                return getValue(value, valueObjectType, db);
            }
        }

        return null;
    }

    @Override
    public ObjectType getTranscodedObjectType(ObjectType objectType, Db db) {
        String typogenTypeCode = (String) getInputValue(TYPE_CODE);

        ManagedObject typogenMo = getTypogenMosByCode(db).get(typogenTypeCode);
        if(typogenMo != null) {
            Integer characType = typogenMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
            TypogenCharacteristic typogenCharacteristic = fromId(characType);

            // This can return null for a characteristic without a value object type, where
            // getTranscodedValue throws for the same case.
            return typogenCharacteristic.getValueObjectType();
        }
        // An unknown type code falls back to the type the caller passed in.
        return objectType;
    }

    private Map<String, ManagedObject> getTypogenMosByCode(Db db) {
        if (typogenMosByCode == null) {
            typogenMosByCode = new HashMap<>();
            // One query loads all typogen types; if two share an EXT_CODE, the one iterated last
            // overwrites the earlier entry.
            MoList typogenMos = db.executeQueryWithAllFields(TTypogenTypeType.INSTANCE, Constraint.NULL_CONSTRAINT);
            typogenMos.forEach(typogenMo ->
                    typogenMosByCode.put(typogenMo.get(TTypogenTypeType.EXT_CODE), typogenMo));
        }
        return typogenMosByCode;
    }

    private Integer getValue(String value, ObjectType objectType, Db db) {
        Map<String, Integer> idByCode = idsByCode.get(objectType);
        if (idByCode == null) {
            // Loads every object of the type once, keyed by the code field that TypeStringifiers
            // gives for it; duplicate codes keep the last id read.
            MoList mos = db.getQueryBuilder(objectType).selectAll().getQuery().executeAsMoList();
            idByCode = new HashMap<>();
            for (ManagedObject mo : mos) {
                String code = mo.get(TypeStringifiers.getCodeField(objectType));
                Integer id = (Integer) mo.get(objectType.getIdField());
                idByCode.put(code, id);
            }
            idsByCode.put(objectType, idByCode);
        }
        // Returns null when no object of the type has this code.
        return idsByCode.get(objectType).get(value);
    }

    private Integer getTypogenValue(String value, Integer typogenTypeId, Db db) {
        Map<String, Integer> idByCode = typogenValueMos.get(typogenTypeId);
        if(idByCode == null) {
            // Only values whose TYPOGEN_TYPE_ID equals this type's id are loaded.
            MoList valueMos = db.getQueryBuilder(TTypogenValueType.INSTANCE, Constraints.and(Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID,typogenTypeId)))
                    .selectAll().getQuery().executeAsMoList();
            idByCode = new HashMap<>();
            for(ManagedObject valueMo : valueMos) {
                Integer id = valueMo.get(TTypogenValueType.ID);
                String code = valueMo.get(TTypogenValueType.EXT_CODE);
                idByCode.put(code,id);
            }
            typogenValueMos.put(typogenTypeId,idByCode);
        }

        // Returns null when the code is not among this type's values.
        return typogenValueMos.get(typogenTypeId).get(value);
    }

    /**
     * Reads the current row's value for the named stream field through its formatted data field.
     */
    private Object getInputValue(String fieldId) {
        Dictionary.StreamField field = operandsAccessor.getStream().getField(fieldId);
        return operandsAccessor.getValueFromDISTable(field.getFormattedDataField()).getAccessor().get();
    }

    /**
     * Registered in TranscoRulesRepository; each createRule call builds a new instance with empty
     * caches.
     */
    public static final TranscoRuleFactory FACTORY = InstrumentTypogenValueTranscoRule::new;

}
