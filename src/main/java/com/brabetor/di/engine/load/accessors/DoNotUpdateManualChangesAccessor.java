/*
 * Decides whether a load may overwrite a field or must keep a value a user set by hand. Callers
 * pass the incoming value to setValue and the objects and field to check, then read get, which
 * looks at audit rows from the shared AuditCache. The state sits in fields, so check must run
 * before get.
 */
package com.brabetor.di.engine.load.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.load.plans.queries.builders.AuditCache;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;

import java.util.List;
import java.util.stream.Collectors;

public class DoNotUpdateManualChangesAccessor implements TypedMutableAccessor {

    private final AuditCache auditCache;
    /**
     * Value proposed by the load; it is returned whenever no manual change is found.
     */
    private Object newValue;
    private ManagedObject existingMo;
    private ManagedObject toBeUpdatedMo;
    private Field field;


    public DoNotUpdateManualChangesAccessor(AuditCache auditCache) {
        this.auditCache = auditCache;
    }

    @Override
    public void setValue(Object newValue) {
        this.newValue = newValue;
    }

    /**
     * Return the new value if the field was not last changed by a user, otherwise return the existing value
     * retrieved by {@link #getLastUserChangeValue()}.
     */
    @Override
    public Object get() {
        Object userValue = getLastUserChangeValue();
        // A null user value also covers a manual change that left the existing field null, so in
        // that case the new value wins. Example: existing "A", new "B", and a last audit row
        // without a session id gives "A"; an existing null gives "B".
        if (userValue == null) {
            return newValue;
        }
        return userValue;
    }

    public Object getLastUserChangeValue() {
        ObjectType objectType = toBeUpdatedMo.getObjectType();
        AuditInfo auditInfo = AuditUtils.getAuditInfo(objectType);
        if (auditInfo == null) {
            return null;
        }

        Field sessionIdField = auditInfo.getSessionIdField();
        if (sessionIdField == null) {
            return null;
        }
        MoList allAuditMos = auditCache.getAllAuditMos(toBeUpdatedMo);

        List<ManagedObject> auditMos;
        // For this type the rows are kept when their session id differs from -1, not by the name
        // of the changed column.
        if (InstrumentTypogenType.INSTANCE.equals(objectType)) {
            auditMos = allAuditMos.stream().filter(auditMo -> IntegerUtils.notEquals(-1, (Integer) auditMo.get(sessionIdField))).collect(Collectors.toList());
        } else {
            auditMos = allAuditMos.stream().filter(mo -> StringUtils.equals(mo.get(auditInfo.getFieldName()), field.getColumnName())).collect(Collectors.toList());
        }

        if (auditMos.isEmpty()) {
            return null;
        }
        // The last row in the list from the cache is taken as the latest change.
        ManagedObject auditMo = auditMos.get(auditMos.size() - 1);
        if (auditMo.get(sessionIdField) != null) {
            // the last modification was made by a load session, so it is not a manual change
            return null;
        }
        return existingMo.get(field);
    }

    public void check(ManagedObject existingMo, ManagedObject toBeUpdatedMo, Field field) {
        this.existingMo = existingMo;
        this.toBeUpdatedMo = toBeUpdatedMo;
        this.field = field;
    }

    @Override
    public void visit(TypedMutableAccessorVisitor visitor) {
        visitor.visitDoNotUpdateManualChangesAccessor(this);
    }
}
