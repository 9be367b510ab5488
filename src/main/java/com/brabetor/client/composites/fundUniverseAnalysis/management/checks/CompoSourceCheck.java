/*
 * Checks a management compo object against the share it targets and reports an error when the
 * compo names a source holding that is not linked to that share. process resolves the owning
 * management through the MoSet given at construction and skips the check for mode 1 or universe
 * type 2. Otherwise it collects the SOURCE_HOLDING_ID values of the ShareSourceHoldingType rows
 * whose PORTF_SHARE_ID equals the compo's ENTITY_ID, and reports when the compo's source is
 * neither -1 nor in that set. No state is kept between calls, so reset has nothing to clear.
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
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Check that a computation entity is used with his source.
 */
public class CompoSourceCheck implements MoCheck {

  /**
   * All lookups use this MoSet, not the ReadOnlyMoSet passed to process.
   */
  private final MoSet moSet;

  /**
   * Constructor.
   */
  public CompoSourceCheck(MoSet moSet) {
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
    ManagedObject managementMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.FUA_MANAGEMENT_ID, this.moSet);

    // For example, a management with mode 1 is skipped whatever its type, and mode 2 with type 2
    // is skipped, while mode 2 with type 1 is checked.
    if (IntegerUtils.equals(Integer.valueOf(1), managementMo.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))
        || IntegerUtils.equals(Integer.valueOf(2), managementMo.get(FUAManagementType.UNIVERSE_TYPE_ID))) {
      // Not checked for management mode 1 or universe type 2
      return;
    }

    // Retrieve list of all sources linked to found portfolio share
    Set<Integer> sourceIds = this.moSet.getAll(ShareSourceHoldingType.INSTANCE, new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, compoMo
        .get(FUAManagementCompoType.ENTITY_ID))).getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID);

    Integer compoSourceId = compoMo.get(FUAManagementCompoType.SOURCE_HOLDING_ID);
    // A source id of -1 is never reported; with sources {3, 5} for the share, a compo source of 4
    // is reported, but 5 or -1 is not.
    if (!IntegerUtils.equals(-1, compoSourceId) && !sourceIds.contains(compoSourceId)) {
      ManagedObject sourceMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.SOURCE_HOLDING_ID, this.moSet);
      // The entity is resolved as a portfolio share class to fill the share name and id in the
      // message.
      ManagedObject shareMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.ENTITY_ID, PortfolioShareClassType.INSTANCE, this.moSet);

      // The error is attached to the compo's key with no specific field.
      report.addMessage(compoMo.getKey(),
          null,
          Message.error("msg.fua.source.compo")
              .set("SOURCE_NAME", (Serializable) sourceMo.get(TSourceHoldingType.EXT_NAME))
              .set("SOURCE_ID", (Serializable) sourceMo.get(TSourceHoldingType.ID))
              .set("SHARE_NAME", (Serializable) shareMo.get(PortfolioShareClassType.NAME))
              .set("SHARE_ID", (Serializable) shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)));
    }
  }

  @Override
  public void reset() {
    // Nothing to do
  }
}
