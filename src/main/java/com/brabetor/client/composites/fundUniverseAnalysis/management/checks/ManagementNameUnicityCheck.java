/*
 * Checks each management object for a NAME or CODE already held by a different management in the
 * MoSet given at construction. process tests the two fields independently, so one object can get
 * both errors, each attached to its own field. No state is kept, so reset does nothing.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.fua.FUAManagementType;

import java.util.Date;

/**
 * Check that a fua management name is used only once.
 */
public class ManagementNameUnicityCheck implements MoCheck {

  private final MoSet moSet;

  /**
   * Constructor.
   */
  public ManagementNameUnicityCheck(MoSet moSet) {
    this.moSet = moSet;
  }

  @Override
  public ObjectType getTargetType() {
    return FUAManagementType.INSTANCE;
  }

  @Override
  public ObjectType[] getOtherExpectedTypes() {
    return new ObjectType[0];
  }

  @Override
  public void process(ManagedObject managementMo, Date beginDate, Date endDate, ReadOnlyMoSet mos, QueryBuilderFactory queryBuilderFactory,
      MoReport report) {

    if (isAlreadyUsedValue(managementMo, FUAManagementType.NAME)) {
      report.addMessage(managementMo.getKey(), FUAManagementType.NAME, Message.error("msg.fua.NameAlreadyExists"));
    }
    if (isAlreadyUsedValue(managementMo, FUAManagementType.CODE)) {
      report.addMessage(managementMo.getKey(), FUAManagementType.CODE, Message.error("msg.fua.CodeAlreadyExists"));
    }
  }

  @Override
  public void reset() {
    // Nothing to do
  }
  
  /**
   * Looks up the first management whose field equals this one's and reports a clash only when that
   * match has a different key; for example, if A and B are both named "X" and the lookup returns A
   * first, processing A reports nothing, while processing B reports the name.
   */
  boolean isAlreadyUsedValue(ManagedObject managementMo, StringField field) {
    ManagedObject alreadyExistManagementMo = this.moSet.find(FUAManagementType.INSTANCE, field, managementMo.get(field)).getFirstOrNull();
    // Keys are compared with equals, so a management matching only itself is not a clash.
    return alreadyExistManagementMo != null && !((Object) alreadyExistManagementMo.getKey()).equals(managementMo.getKey());
  }
}
