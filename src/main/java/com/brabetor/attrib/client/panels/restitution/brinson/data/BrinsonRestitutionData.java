/*
 * Declares one getter per Brinson attribution measure, each returning the DoubleField that holds
 * that measure in a result table. The measures are portfolio and benchmark performance,
 * allocation, selection, interaction, currency and residual effects, and the gross, net, fee and
 * accounting return figures. Each implementation maps the getters to its own table's columns and
 * returns null for any measure its table lacks, so one set of getters reads either table.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.data;

import com.brabetor.core.metamodel.fields.DoubleField;

public interface BrinsonRestitutionData
{
    DoubleField getPortfPerfField();
    DoubleField getBenchPerfField();
    DoubleField getBenchPublishedPerfField();
    DoubleField getInteractionAbsField();
    DoubleField getSelectionAbsField();
    DoubleField getLocalSelectionAbsField();
    DoubleField getExcessReturnAbsField();
    DoubleField getAllocationAbsField();
    DoubleField getLocalAllocationAbsField();
    DoubleField getMarketAllocationAbsField();
    DoubleField getCurrencyEffectAbsField();
    DoubleField getMarketExcessReturnAbsField();
    DoubleField getCurrencyExcessReturnAbsField();
    DoubleField getContributionDiscrepancyAbsField();
    DoubleField getCurrencyTradingAbsField();
    DoubleField getBenchValoEffectAbsField();
    DoubleField getFifResidualEffectAbs();

    DoubleField getPtfNetTotalReturn();
    DoubleField getPtfManagementFees();
    DoubleField getPtfGrossTotalReturn();
    DoubleField getPtfAccountingEffect();
    DoubleField getBmkGrossTotalReturn();
    DoubleField getBmkAccountingEffect();
    DoubleField getExcessGrossTotalReturn();
    DoubleField getExcessAccountingEffect();
}
