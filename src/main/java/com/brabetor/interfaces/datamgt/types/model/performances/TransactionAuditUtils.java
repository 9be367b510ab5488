/*
 * Holds static helpers for transaction auditing. Two turn a date or a Double into an audit string,
 * passing null through unchanged. The third builds an audit ManagedObject from a transaction id,
 * an entity type, a field's column name, the old and new strings and a user id, stamped with the
 * current time.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.audit.AuditType;

import java.util.Date;

public class TransactionAuditUtils
{
    public static String getAuditValue(Date date)
    {
        if (date == null)
            return null;
        return DateUtils.format(date);
    }
    public static String getAuditValue(Double value)
    {
        // The null check comes before unboxing, because calling doubleValue on a null Double would
        // throw.
        if (value == null)
            return null;
        return DoubleUtils.toString(value.doubleValue());
    }

    public static ManagedObject createAuditMo(int transactionId, int entityTypeId, Field field, String oldValue, String newValue, Integer userId)
    {
        // field must be non-null, since its column name is read here. The modification date is
        // taken when the object is built, not passed in, so each call gets its own timestamp.
        return ManagedObjectBuilder.init(AuditType.INSTANCE)
        .set(AuditType.ENTITY_ID, transactionId)
        .set(AuditType.ENTITY_TYPE_ID, entityTypeId)
        .set(AuditType.FIELD_NAME, field.getColumnName())
        .set(AuditType.OLD_VALUE, oldValue)
        .set(AuditType.NEW_VALUE, newValue)
        .set(AuditType.TECH_USER_ID, userId)
        .set(AuditType.MODIF_DATE, new Date())
        .getMo();
    }

}
