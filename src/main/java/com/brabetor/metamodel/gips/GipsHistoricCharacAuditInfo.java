/*
 * Connects the GIPS_HISTORIC_CHARAC type to its audit table. The constructor passes the audit
 * type's generic columns to AbstractAuditInfo. The other methods translate between the audited
 * row's five-part composite key and the five audit columns that copy it. getKeyMapping, getValue,
 * stringifyKey and getAuditedEntityConstraints each list the same five fields in the same order,
 * so a change to the audited key has to be made in all four.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GipsHistoricCharacAuditInfo extends AbstractAuditInfo {

    public GipsHistoricCharacAuditInfo() {
        // The fields are passed by position, so their order must follow the parameter order of
        // AbstractAuditInfo's constructor.
        super(17, GipsHistoricCharacAuditType.FIELD_NAME, GipsHistoricCharacAuditType.ID, GipsHistoricCharacAuditType.MODIF_DATE,
                GipsHistoricCharacAuditType.TECH_USER_ID, GipsHistoricCharacAuditType.NEW_VALUE, GipsHistoricCharacAuditType.OLD_VALUE, null,
                GipsHistoricCharacAuditType.ENTITY_ID);
    }

    /**
     * The order here is the audited type's key order and matches the audit index declared in
     * GipsHistoricCharacAuditType.
     */
    public List<Field> getKeyMapping() {
        return Arrays.asList(GipsHistoricCharacAuditType.ENTITY_TYPE_ID, GipsHistoricCharacAuditType.ENTITY_ID, GipsHistoricCharacAuditType.END_DATE,
                GipsHistoricCharacAuditType.CHARAC_ID, GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID);
    }

    /**
     * Reads the matching part of the audited key for one of the five copied audit columns. Any
     * other audit field, such as OLD_VALUE, yields null.
     */
    public Object getValue(Key key, Field field) {
        if (GipsHistoricCharacAuditType.ENTITY_TYPE_ID.equals(field)) {
            return key.getValue(GipsHistoricCharacType.ENTITY_TYPE_ID);
        } else if (GipsHistoricCharacAuditType.ENTITY_ID.equals(field)) {
            return key.getValue(GipsHistoricCharacType.ENTITY_ID);
        } else if (GipsHistoricCharacAuditType.END_DATE.equals(field)) {
            return key.getValue(GipsHistoricCharacType.END_DATE);
        } else if (GipsHistoricCharacAuditType.CHARAC_ID.equals(field)) {
            return key.getValue(GipsHistoricCharacType.CHARAC_ID);
        } else if (GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID.equals(field)) {
            return key.getValue(GipsHistoricCharacType.TYPOGEN_TYPE_ID);
        }
        return null;
    }

    @Override
    public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
        // The type name is resolved in the JVM default locale, not in the moSet locale that the
        // stringifiers use.
        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
        ObjectType objectType = key.getObjectType();
        // The label has the form "<type name> [entityType,entityId,endDate,charac,typogenType,]",
        // with the five key parts in key order and a comma before the closing bracket.
        return descriptionHandler.getName(objectType) + " [" + AuditUtils.format(GipsHistoricCharacType.ENTITY_TYPE_ID, key) + ","
                + AuditUtils.format(GipsHistoricCharacType.ENTITY_ID, key) + "," + AuditUtils.format(GipsHistoricCharacType.END_DATE, key) + ","
                + AuditUtils.format(GipsHistoricCharacType.CHARAC_ID, key) + "," + AuditUtils.format(GipsHistoricCharacType.TYPOGEN_TYPE_ID, key) + ",]";
    }

    /**
     * Joins each audit row to the audited row with the same composite key by ANDing five column
     * equalities. objectType and streamType are not read.
     */
    public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(Constraints.equal(GipsHistoricCharacAuditType.ENTITY_TYPE_ID, GipsHistoricCharacType.ENTITY_TYPE_ID));
        constraints.add(Constraints.equal(GipsHistoricCharacAuditType.ENTITY_ID, GipsHistoricCharacType.ENTITY_ID));
        constraints.add(Constraints.equal(GipsHistoricCharacAuditType.END_DATE, GipsHistoricCharacType.END_DATE));
        constraints.add(Constraints.equal(GipsHistoricCharacAuditType.CHARAC_ID, GipsHistoricCharacType.CHARAC_ID));
        constraints.add(Constraints.equal(GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID, GipsHistoricCharacType.TYPOGEN_TYPE_ID));
        return Constraints.and(constraints);
    }

    @Override
    public Field getEntityTypeIdField() {
        // Points to the audit copy of the entity type link, not to the audited type's own field.
        return GipsHistoricCharacAuditType.ENTITY_TYPE_ID;
    }
}
