/*
 * Builds a one-row table type for editing a period setting's limits: an ID, a name and one
 * soft-link column for each end-of-period type, each column tagged with its end-of-period ID.
 * createMoForSelectedSetting fills that row from the setting-limit associations in the shared
 * MoSet and writes the row back into the same MoSet. Callers read the row through getType and map
 * columns back to end-of-period IDs with getEndOfPeriodForField.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.period.PeriodSettingLimitAssocType;
import com.brabetor.metamodel.typology.internaltypology.TMultiDatesLimitsType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultiDatesLimitHelper {

  /**
   * ID of the only row this type ever puts in the set.
   */
  private static final int FAKE_ID = 1;
  /**
   * Stores each limit column's end-of-period ID on the field itself, where getEndOfPeriodForField
   * reads it back.
   */
  private static final KeyInfo<Integer> END_OF_PERIOD = TypeKeyInfoGenerator.createKey();

  private final MoSet moSet;
  private final MoDescriptionHandler descriptionHandler;
  private final ObjectType type;
  /**
   * Field initializers run before the constructor body, so this map already exists when
   * createObjectType fills it.
   */
  private final Map<Integer, LinkField> fieldMap = new HashMap<>();
  private LongField idField;
  private StringField nameField;

  private MultiDatesLimitHelper(MoSet moSet, MoDescriptionHandler descriptionHandler) {
    this.moSet = moSet;
    this.descriptionHandler = descriptionHandler;
    // Also assigns idField, nameField and fieldMap, so it must run before any other method uses
    // them.
    this.type = createObjectType();
  }

  public static MultiDatesLimitHelper init(MoSet moSet, MoDescriptionHandler descriptionHandler) {
    return new MultiDatesLimitHelper(moSet, descriptionHandler);
  }

  private ObjectType createObjectType() {
    ObjectTypeBuilder builder = new ObjectTypeBuilder("IrrResultGUI");
    idField = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();
    nameField = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

    MoList endOfPeriodMos = TEndOfPeriodTypeType.INSTANCE.getInitialMos();
    for (ManagedObject endOfPeriodMo : endOfPeriodMos) {
      Integer endOfPeriodId = endOfPeriodMo.get(TEndOfPeriodTypeType.ID);
      // For example, end-of-period ID 3 yields the column name limit_3.
      String fieldName = "limit_" + endOfPeriodId;
      LinkField field = FieldFactory.init(builder, fieldName, fieldName)
          .setDefaultValue(TMultiDatesLimitsType.MO_NO_LIMIT.getId())
          .asSoftLink(TMultiDatesLimitsType.INSTANCE);
      field.registerAdditionalData(END_OF_PERIOD, endOfPeriodId);
      fieldMap.put(endOfPeriodId, field);
    }

    builder.addKey(idField);
    return builder.getObjectType();
  }

  /**
   * Returns null for an ID that was not among the end-of-period objects when the type was built.
   */
  public LinkField getFieldForEndOfPeriod(Integer endOfPeriodId) {
    return fieldMap.get(endOfPeriodId);
  }

  public void createMoForSelectedSetting(Integer settingId) {
    // A null setting clears every row of this type instead of building one.
    if (settingId == null) {
      moSet.reset(type, Collections.emptyList());
      return;
    }
    ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(type)
        .set(idField, (long) FAKE_ID)
        .set(nameField, descriptionHandler.getName(TMultiDatesLimitsType.INSTANCE));

    MoList endOfPeriodMos = TEndOfPeriodTypeType.INSTANCE.getInitialMos();
    for (ManagedObject endOfPeriodMo : endOfPeriodMos) {
      Integer endOfPeriodId = endOfPeriodMo.get(TEndOfPeriodTypeType.ID);
      // The association key combines setting and end-of-period, so the lookup finds at most one
      // limit for each column.
      ManagedObject assocMo = moSet.findMo(KeyBuilder.init(PeriodSettingLimitAssocType.INSTANCE)
          .set(PeriodSettingLimitAssocType.PERIOD_SETTING_ID, settingId)
          .set(PeriodSettingLimitAssocType.END_OF_PERIOD_ID, endOfPeriodId)
          .getKey());

      // Without an association the column gets no limit, which matches the field's default.
      if (assocMo == null) {
        managedObjectBuilder.set(getFieldForEndOfPeriod(endOfPeriodId),
            TMultiDatesLimitsType.MO_NO_LIMIT.getId());
      } else if (endOfPeriodMo.get(TEndOfPeriodTypeType.ID) > 2) {
        managedObjectBuilder.set(getFieldForEndOfPeriod(endOfPeriodId),
            assocMo.get(PeriodSettingLimitAssocType.LIMIT_ID));
      } else {
        managedObjectBuilder.set(getFieldForEndOfPeriod(endOfPeriodId),
            assocMo.get(PeriodSettingLimitAssocType.LIMIT_ID));
      }
      // Each pass replaces the type's rows with the row built so far, so the final pass leaves the
      // complete row; with no end-of-period objects nothing is written.
      moSet.reset(type, Collections.singletonList(managedObjectBuilder.getMo()));
    }
  }

  public ObjectType getType() {
    return type;
  }

  public StringField getNameField() {
    return nameField;
  }

  /**
   * Reads the ID tagged on the field in createObjectType.
   */
  public Integer getEndOfPeriodForField(Field field) {
    return END_OF_PERIOD.getAdditionalData(field);
  }
}
