/*
 * Maps every Brinson measure to its column in the equity attribution table type. Performance,
 * allocation, selection, interaction, currency, trading, valuation and residual effects all have
 * columns there. The published benchmark performance and the whole gross, net, fee and
 * accounting-effect group return null because this table carries none of them. The "local"
 * allocation and selection measures map to the instrument-level columns, not to separate local
 * ones.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.data;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;

public class RealBrinsonRestitutionData implements BrinsonRestitutionData
{
    @Override public DoubleField getPortfPerfField()
    {
        return EquityAttributionTableType.PTF_PERF;
    }

    @Override public DoubleField getBenchPerfField()
    {
        return EquityAttributionTableType.BMK_PERF;
    }

    /**
     * The equity table has no published benchmark performance column, so this measure is reported
     * as absent.
     */
    @Override public DoubleField getBenchPublishedPerfField()
    {
        return null;
    }

    @Override public DoubleField getInteractionAbsField()
    {
        return EquityAttributionTableType.INTERACTION_ABS;
    }

    @Override public DoubleField getSelectionAbsField()
    {
        return EquityAttributionTableType.SELECTION_ABS;
    }

    /**
     * "Local" selection resolves to the instrument-level selection column.
     */
    @Override public DoubleField getLocalSelectionAbsField()
    {
        return EquityAttributionTableType.SELECTION_INSTR_ABS;
    }

    @Override public DoubleField getExcessReturnAbsField()
    {
        return EquityAttributionTableType.EXCESS_RETURN_ABS;
    }

    @Override public DoubleField getAllocationAbsField()
    {
        return EquityAttributionTableType.ALLOCATION_ABS;
    }

    /**
     * "Local" allocation likewise resolves to the instrument-level allocation column.
     */
    @Override public DoubleField getLocalAllocationAbsField()
    {
        return EquityAttributionTableType.ALLOCATION_INSTR_ABS;
    }

    @Override public DoubleField getMarketAllocationAbsField()
    {
        return EquityAttributionTableType.MARKET_ALLOCATION_ABS;
    }

    @Override public DoubleField getCurrencyEffectAbsField()
    {
        return EquityAttributionTableType.CURRENCY_EFFECT_ABS;
    }

    @Override public DoubleField getMarketExcessReturnAbsField()
    {
        return EquityAttributionTableType.MARKET_EXCESS_RETURN_ABS;
    }

    @Override public DoubleField getCurrencyExcessReturnAbsField()
    {
        return EquityAttributionTableType.CURRENCY_EXCESS_RETURN_ABS;
    }

    @Override public DoubleField getContributionDiscrepancyAbsField()
    {
        return EquityAttributionTableType.CONTRIB_DISCREPANCY_ABS;
    }

    @Override public DoubleField getCurrencyTradingAbsField()
    {
        return EquityAttributionTableType.CUR_TRADING_EFFECT_ABS;
    }

    @Override public DoubleField getBenchValoEffectAbsField()
    {
        return EquityAttributionTableType.BENCH_VALO_EFFECT_ABS;
    }

    @Override public DoubleField getFifResidualEffectAbs()
    {
        return EquityAttributionTableType.FIF_RESIDUAL_EFFECT_ABS;
    }

    /**
     * This getter and the seven after it all return null, so none of the net, fee, gross or
     * accounting-effect figures can be read through this implementation.
     */
    @Override public DoubleField getPtfNetTotalReturn()
    {
        return null;
    }

    @Override public DoubleField getPtfManagementFees()
    {
        return null;
    }

    @Override public DoubleField getPtfGrossTotalReturn()
    {
        return null;
    }

    @Override public DoubleField getPtfAccountingEffect()
    {
        return null;
    }

    @Override public DoubleField getBmkGrossTotalReturn()
    {
        return null;
    }

    @Override public DoubleField getBmkAccountingEffect()
    {
        return null;
    }

    @Override public DoubleField getExcessGrossTotalReturn()
    {
        return null;
    }

    @Override public DoubleField getExcessAccountingEffect()
    {
        return null;
    }

}
