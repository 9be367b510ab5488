/*
 * Audit description for asset breakdown setting slots that files each audited slot row under its
 * parent setting. Rows map to the slot's id and entity type. The parent id comes from the modified
 * object when it carries ASSET_ALLOCATION_SETTING_ID, otherwise from a one-row database query, and
 * the parent type is always the setting type. getAuditedEntityConstraints filters on that parent
 * pair, so auditing a setting selects the rows of its slots; keys are shown with the slot's
 * position, read in the same order.
 */
package com.brabetor.metamodel.functions.audit;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AASettingAuditInfo extends AbstractAuditInfo {

    public AASettingAuditInfo() {
        // Audit type id 21, no session column (null) and ENTITY_ID as entity id field; the base
        // constructor takes the new value column before the old one.
        super(21, SettingAuditType.FIELD_NAME, SettingAuditType.ID,
                SettingAuditType.MODIF_DATE, SettingAuditType.TECH_USER_ID,
                SettingAuditType.NEW_VALUE, SettingAuditType.OLD_VALUE, null, SettingAuditType.ENTITY_ID);
    }

    @Override
    public List<Field> getKeyMapping() {
        return Arrays.asList((Field) SettingAuditType.ENTITY_ID, (Field) SettingAuditType.ENTITY_TYPE_ID);
    }

    @Override
    public ParentEntity getParentEntity() {
        return new ParentEntity(SettingAuditType.PARENT_ENTITY_ID, SettingAuditType.PARENT_ENTITY_TYPE_ID);
    }

    @Override
    public Object getValue(Key key, Field field) {
        // ENTITY_ID takes the value of the key's id field, ENTITY_TYPE_ID the entity type derived
        // from the key's object type, and any other field yields null.
        if (field.equals(SettingAuditType.ENTITY_ID)) {
            return key.getValue(key.getObjectType().getIdField());
        }
        else if (field.equals(SettingAuditType.ENTITY_TYPE_ID)) {
            return TEntityTypeType.getEntityTypeFromObjectType(key.getObjectType());
        }
        return null;
    }

    @Override
    public Integer getParentLinkValue(Db db, Key key, ManagedObject modifiedMo, Field field) {
        if (field.equals(SettingAuditType.PARENT_ENTITY_ID)) {
            return getSettingId(key, db, modifiedMo);
        }
        else if (field.equals(SettingAuditType.PARENT_ENTITY_TYPE_ID)) {
            // The parent type does not depend on the key: it is always the entity type of
            // AssetBreakdownSettingType.
            return TEntityTypeType.getEntityTypeFromObjectType(AssetBreakdownSettingType.INSTANCE);
        }
        return null;
    }

    @Override
    public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
        ObjectType objectType = key.getObjectType();
        // For a slot with id 5 at position 3 this gives "<type name> [5] (Position = 3)", the name
        // localised for the default locale; the position part is empty when its lookup fails.
        return descriptionHandler.getName(objectType) + " [" + key.getValue(objectType.getIdField()) + "]"
                + " (Position = " + retreivePosition(key, db, modifiedMo) + ")";
    }

    @Override
    public Constraint getAuditedEntityConstraints(ObjectType auditedObjectType, String streamType) {

        Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(AssetBreakdownSettingType.INSTANCE);
        // Matches audit rows whose parent id equals the audited object's id field and whose parent
        // type is the setting type.
        return Constraints.and(Constraints.equal(SettingAuditType.PARENT_ENTITY_ID, auditedObjectType.getIdField()),
                Constraints.equal(SettingAuditType.PARENT_ENTITY_TYPE_ID, entityTypeId));
    }

    @Override
    public Field getEntityTypeIdField() {
        return SettingAuditType.ENTITY_TYPE_ID;
    }

    private Integer getSettingId(Key key, Db db, ManagedObject modifiedMo) {
        // The modified object is checked first to avoid a query; a null object or a null setting
        // id in it falls through to the database.
        if (modifiedMo != null) {
            Integer value = modifiedMo.get(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID);
            if (value != null) {
                return value;
            }
        }
        try {
            // Reads the setting id of the single row matching the key, in the key's own object
            // type; an InvalidDataException makes the parent id null.
            ManagedObject mo = db.getQueryBuilder(key.getObjectType(), Constraints.getConstraintFromKey(key))
                    .select(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID).getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            return mo.get(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID);
        }
        catch (InvalidDataException e) {
            return null;
        }
    }

    private String retreivePosition(Key key, Db db, ManagedObject modifiedMo) {
        try {
            // Same order as getSettingId, but the query always runs on
            // AssetBreakdownSettingSlotType and a failure yields an empty string; IntegerUtils.get
            // turns the Integer into the returned text.
            if (modifiedMo != null && modifiedMo.get(AssetBreakdownSettingSlotType.POSITION) != null) {
                return IntegerUtils.get(modifiedMo.get(AssetBreakdownSettingSlotType.POSITION));
            }
            ManagedObject aaSetting = db
                    .getQueryBuilder(AssetBreakdownSettingSlotType.INSTANCE,
                            Constraints.getConstraintFromKey(key))
                    .select(AssetBreakdownSettingSlotType.POSITION).getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            return IntegerUtils.get(aaSetting.get(AssetBreakdownSettingSlotType.POSITION));
        }
        catch (InvalidDataException e) {
            return "";
        }
    }
}
