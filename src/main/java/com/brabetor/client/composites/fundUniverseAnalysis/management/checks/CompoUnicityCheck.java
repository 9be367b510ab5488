/*
 * Reports management compo objects that share a functional key with one already seen in the same
 * check run. Each processed compo outside the skipped cases (mode 1 or universe type 2) is turned
 * into a FunctionnalKey and kept in a list that lives across process calls. The first occurrence
 * is recorded; any later one with an equal key produces an error. reset empties the list, so it
 * must run between check passes, or compos seen in an earlier pass would be reported as
 * duplicates.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.Serializable;
import java.util.Date;

/**
 * Check that a computation entity is used only once.
 */
public class CompoUnicityCheck implements MoCheck {

  /**
   * State shared across process calls; equality of compos is decided by the FunctionnalKey built
   * from each one.
   */
  private final FUAManagementCompoType.FunctionnalKeyList functionnalKeys = new FUAManagementCompoType.FunctionnalKeyList();
  private final MoSet moSet;

  /**
   * Constructor.
   */
  public CompoUnicityCheck(MoSet moSet) {
    this.moSet = moSet;
  }

  @Override
  public ObjectType getTargetType() {
    return FUAManagementCompoType.INSTANCE;
  }

  @Override
  public ObjectType[] getOtherExpectedTypes() {
    return new ObjectType[0];
  }

  @Override
  public void process(ManagedObject compoMo, Date beginDate, Date endDate, ReadOnlyMoSet mos, QueryBuilderFactory queryBuilderFactory, MoReport report) {
    // The owning management is resolved through the stored MoSet, while the duplicate's target
    // entity below is resolved through the mos argument.
    ManagedObject managementMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.FUA_MANAGEMENT_ID, this.moSet);

    if (IntegerUtils.equals(Integer.valueOf(1), managementMo.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))
        || IntegerUtils.equals(Integer.valueOf(2), managementMo.get(FUAManagementType.UNIVERSE_TYPE_ID))) {
      // Not checked for management mode 1 or universe type 2
      return;
    }

    // Check if compo is already in cache
    FUAManagementCompoType.FunctionnalKey key = new FUAManagementCompoType.FunctionnalKey(compoMo);
    // The first compo with a given key is only recorded, so a duplicate is reported from the
    // second occurrence on.
    if (!this.functionnalKeys.contains(key)) {
      this.functionnalKeys.add(key);
    } else {
      ManagedObject oldCompoMo = this.functionnalKeys.getMo(key);

      ManagedObject displayCompoMo;
      // For example, if stored compo A is processed and then new compo B has the same key, the
      // error goes on B; if B is itself stored and unchanged, it goes on the cached A.
      if (this.moSet.isNew(compoMo.getKey()) || this.moSet.isUpdated(compoMo.getKey())) {
        displayCompoMo = compoMo;
      } else {
        displayCompoMo = oldCompoMo;
      }
      
      // The entity type id picks the object type used both to find the target and to choose the
      // stringifier for its display name.
      ObjectType entityObjectType =
          TEntityTypeType.getObjectTypeFromEntityType(displayCompoMo.get(FUAManagementCompoType.ENTITY_TYPE_ID));
      ManagedObject targetMo = MoLinkUtils.findTargetMo(displayCompoMo, FUAManagementCompoType.ENTITY_ID, entityObjectType, mos);
      report.addMessage(
                            displayCompoMo.getKey(), 
                            null,
                            Message
                                .error("msg.fua.identical.compo")
                                .set("SHARE_NAME", TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, mos))
                                .set("SHARE_ID", (Serializable) displayCompoMo.get(FUAManagementCompoType.ENTITY_ID)));
    }
  }

  @Override
  public void reset() {
    // Clears the cache so the next pass starts with no known keys.
    this.functionnalKeys.clear();
  }
}
