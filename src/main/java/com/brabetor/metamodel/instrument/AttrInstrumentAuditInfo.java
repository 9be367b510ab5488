/*
 * Ties audit rows of ATTRInstrumentAuditType to the instrument they record, whose key is its id
 * plus its release number, held in the audit columns ATINS_ID and RELEASE_NUMBER. getKeyMapping
 * and getValue fill those audit columns from an instrument key. getAuditedEntityConstraints states
 * the same pairing as a join condition, and stringifyKey renders the key for display.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AttrInstrumentAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

    public AttrInstrumentAuditInfo() {
        super(3,
            ATTRInstrumentAuditType.FIELD_NAME,
            ATTRInstrumentAuditType.ID,
            ATTRInstrumentAuditType.MODIF_DATE,
            ATTRInstrumentAuditType.TECH_USER_ID,
            ATTRInstrumentAuditType.NEW_VALUE,
            ATTRInstrumentAuditType.OLD_VALUE,
            null,
            ATTRInstrumentAuditType.ATINS_ID
        );
    }

    /**
     * Lists the audit columns that together identify the audited instrument; getValue supplies a
     * value for each of them and for nothing else.
     */
    public List<Field> getKeyMapping() {
        return Arrays.asList(ATTRInstrumentAuditType.ATINS_ID, ATTRInstrumentAuditType.RELEASE_NUMBER);
    }

    /**
     * Returns the matching instrument key component for each mapped audit column; any other field,
     * including the other audit columns passed to the constructor, yields null.
     */
    public Object getValue(Key key, Field field) {
        if (ATTRInstrumentAuditType.ATINS_ID.equals(field)) {
            return key.getValue(ATTRInstrumentType.ID);
        }
        if (ATTRInstrumentAuditType.RELEASE_NUMBER.equals(field)) {
            return key.getValue(ATTRInstrumentType.RELEASE_NUMBER);
        }

        return null;
    }

    @Override
    public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
        // Uses the JVM default locale and ignores db and modifiedMo; the result is the type's
        // display name followed by the formatted id and release number in square brackets,
        // separated by a comma.
        return descriptionHandler.getName(key.getObjectType()) + " [" + AuditUtils.format(ATTRInstrumentType.ID, key) + "," + AuditUtils.format(ATTRInstrumentType.RELEASE_NUMBER, key) + "]";
    }

    /**
     * Both equalities are needed because an id alone would match every release of the instrument;
     * entityType and auditEntity are not consulted.
     */
    public Constraint getAuditedEntityConstraints(ObjectType entityType, String auditEntity) {
        List<Constraint> constraints = new ArrayList<>();
        constraints.add(Constraints.equal(ATTRInstrumentAuditType.ATINS_ID, ATTRInstrumentType.ID));
        constraints.add(Constraints.equal(ATTRInstrumentAuditType.RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER));

        return Constraints.and(constraints);
    }

    public Field getOldEntityIdField() {
        return ATTRInstrumentAuditType.ATINS_ID;
    }

    /**
     * Same value as the first argument the constructor passes to the superclass.
     */
    public Integer getOldEntityTypeId() {
        return 3;
    }
}
