/*
 * Sorts AuditLog rows for display. The comparator compares the rows' perimeter type labels first,
 * then entity type labels, entity name, sub-entity name, field name and old value, moving to the
 * next key only on a tie. Labels come from the registered type stringifiers, so the order follows
 * the displayed text rather than ids. The provider wraps each row in a MoComparable that uses this
 * comparator.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Comparator;

public class AuditLogComparableProvider implements MoComparableProvider {

  /**
   * Link targets are resolved against this set, not against the local set passed to get.
   */
  private final MoSet moSet;

  public AuditLogComparableProvider(MoSet moSet) {
    this.moSet = moSet;
  }

  @Override
  public Comparable get(ManagedObject auditLogMo, ReadOnlyMoSet localMoSet, MoDescriptionHandler handler) {
    // A fresh comparator is built on every call, all bound to the same moSet.
    Comparator<ManagedObject> moComparator = createComparator(moSet);
    return new MoComparable(auditLogMo, moComparator);
  }

  public static Comparator<ManagedObject> createComparator(final ReadOnlyMoSet moSet) {
    return new Comparator<ManagedObject>() {
      @Override
      public int compare(ManagedObject auditLogMo1, ManagedObject auditLogMo2) {
        // Perimeter type is the first sort key; its linked row is looked up in moSet and rendered
        // to its display label before comparing.
        ManagedObject auditPerimeterTypeMo1 = MoLinkUtils.findTargetMo(auditLogMo1, AuditLogType.AUDIT_PERIMETER_TYPE_ID, moSet);
        ManagedObject auditPerimeterTypeMo2 = MoLinkUtils.findTargetMo(auditLogMo2, AuditLogType.AUDIT_PERIMETER_TYPE_ID, moSet);
        String label1 = TypeStringifiers.getStringifier(TAuditPerimeterTypeType.INSTANCE).toString(auditPerimeterTypeMo1, moSet);
        String label2 = TypeStringifiers.getStringifier(TAuditPerimeterTypeType.INSTANCE).toString(auditPerimeterTypeMo2, moSet);
        int compare = Utils.compare(label1, label2);
        if (compare == 0) {
          ManagedObject entityTypeMo1 = MoLinkUtils.findTargetMo(auditLogMo1, AuditLogType.ENTITY_TYPE_ID, moSet);
          ManagedObject entityTypeMo2 = MoLinkUtils.findTargetMo(auditLogMo2, AuditLogType.ENTITY_TYPE_ID, moSet);
          MoStringifier stringifier = TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE);
          compare = Utils.compare(stringifier.toString(entityTypeMo1, moSet), stringifier.toString(entityTypeMo2, moSet));
        }
        if (compare == 0) {
          String entityName1 = (String) auditLogMo1.get((Field) AuditLogType.ENTITY_NAME);
          String entityName2 = (String) auditLogMo2.get((Field) AuditLogType.ENTITY_NAME);
          compare = Utils.compare(entityName1, entityName2);
        }
        if (compare == 0) {
          String entityName1 = (String) auditLogMo1.get((Field) AuditLogType.SUB_ENTITY_NAME);
          String entityName2 = (String) auditLogMo2.get((Field) AuditLogType.SUB_ENTITY_NAME);
          compare = Utils.compare(entityName1, entityName2);
        }
        if (compare == 0) {
          String fieldName1 = (String) auditLogMo1.get((Field) AuditLogType.FIELD_NAME);
          String fieldName2 = (String) auditLogMo2.get((Field) AuditLogType.FIELD_NAME);
          compare = Utils.compare(fieldName1, fieldName2);
        }
        // Old value is the last key; rows that agree on all six keys compare as equal even if
        // their new value, date or user differ.
        if (compare == 0) {
          String oldValue1 = (String) auditLogMo1.get((Field) AuditLogType.OLD_VALUE);
          String oldValue2 = (String) auditLogMo2.get((Field) AuditLogType.OLD_VALUE);
          compare = Utils.compare(oldValue1, oldValue2);
        }
        return compare;
      }
    };
  }
}
