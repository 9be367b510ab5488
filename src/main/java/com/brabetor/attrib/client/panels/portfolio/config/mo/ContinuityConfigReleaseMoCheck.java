/*
 * Checks that one portfolio configuration's releases follow each other with no gap or overlap. For
 * the aggregated object's portfolio and configuration ids, it gets the release objects from a
 * CheckDataManager and sorts them by begin date. It then compares each release's begin date with
 * the previous release's end date and reports a message on every mismatch. setDataManager must be
 * called before process, because process and isError both use the manager.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class ContinuityConfigReleaseMoCheck implements MoCheck {

  /**
   * Set only through setDataManager, and reset leaves it in place.
   */
  private CheckDataManager dataManager;

  @Override
  public ObjectType getTargetType() {
    return AggregatedConfigurationType.INSTANCE;
  }

  @Override
  public ObjectType[] getOtherExpectedTypes() {
    return new ObjectType[0];
  }

  @Override
  public void process(ManagedObject aggregatedConfigMo, Date beginDate, Date endDate,
      ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
      MoReport report) {
    List<ManagedObject> configMos = dataManager.getConfigMos(
        aggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID),
        aggregatedConfigMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID));
    // Sorts a copy, so the list returned by the data manager keeps its order.
    List<ManagedObject> configReleaseMos = new ArrayList<>(configMos);
    Collections.sort(configReleaseMos,
        new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
    // Holds the previous release's end date. While it is null, the current release is treated as
    // the first, and only its end date is taken. A release with no end date therefore restarts the
    // chain, so the next release is not compared.
    Date lastEndDate = null;
    for (ManagedObject configReleaseMo : configReleaseMos) {
      if (lastEndDate == null) {
        lastEndDate = configReleaseMo.get(ATTRLinkAttrPtfBenchType.END_DATE);
        continue;
      }

      Date currentBeginDate = configReleaseMo
          .get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
      // Example: release A ends at d2 and B begins at d2, so no message. If B ends at d3 and C
      // begins at d4, the message carries BEGIN_DATE d4 and END_DATE d3 and is attached to C.
      if (!DateUtils.equals(currentBeginDate, lastEndDate)) {
        ManagedObject portfConfigMo = MoLinkUtils.findTargetMo(configReleaseMo,
            ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, moSet);
        ManagedObject portfMo = MoLinkUtils.findTargetMo(configReleaseMo,
            ATTRLinkAttrPtfBenchType.ATPTF_ID, moSet);
        // If the portfolio link cannot be resolved in the set, the method returns, and no later
        // release is checked.
        if (portfMo == null) {
          return;
        }
        report.addMessage(configReleaseMo.getKey(), null,
            Message.errorOrWarning("msg.noContinuityDate",
                isError(aggregatedConfigMo))
                .set("BEGIN_DATE", currentBeginDate)
                .set("END_DATE", lastEndDate)
                .setLgEntity("CONFIG", portfConfigMo.getKey())
                .set("PTF_NAME", portfMo.get(PortfolioType.NAME)));

      }
      // Moves the comparison point forward whether or not a message was added.
      lastEndDate = configReleaseMo.get(ATTRLinkAttrPtfBenchType.END_DATE);
    }
  }

  @Override
  public void reset() {
    // nothing
  }

  public void setDataManager(CheckDataManager dataManager) {
    this.dataManager = dataManager;
  }

  /**
   * Whether the portfolio is marked as modified in the data manager is the flag that makes the
   * message an error rather than a warning.
   */
  private boolean isError(ManagedObject aggregatedConfigMo) {
    return dataManager.isModifiedPtf(
        aggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID));
  }
}
