/*
 * Maps the Brinson measures to columns of the key-rates table type. It supplies portfolio,
 * benchmark and published benchmark returns, the excess return, and the net, fee, gross and
 * accounting-effect figures. Each allocation, selection, interaction, currency, trading, valuation
 * and residual effect getter returns null because this table has no such decomposition. Its
 * coverage is roughly the reverse of the equity implementation: each holds columns the other
 * lacks, and only performance and excess return are present in both.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.data;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;

public class RealFiaBrinsonRestitutionData implements BrinsonRestitutionData
{
    @Override public DoubleField getPortfPerfField()
    {
        return AttxKeyRatesTableType.PTF_RETURN;
    }

    @Override public DoubleField getBenchPerfField()
    {
        return AttxKeyRatesTableType.BMK_RETURN;
    }

    @Override public DoubleField getBenchPublishedPerfField()
    {
        // Unlike the equity mapping, a published benchmark return column exists here.
        return AttxKeyRatesTableType.BMK_PUBLISHED_RETURN;
    }

    /**
     * This getter and every decomposition getter through getFifResidualEffectAbs return null in
     * this mapping.
     */
    @Override public DoubleField getInteractionAbsField()
    {
        return null;
    }

    @Override public DoubleField getSelectionAbsField()
    {
        return null;
    }

    @Override public DoubleField getLocalSelectionAbsField()
    {
        return null;
    }

    /**
     * Excess return is read from the table's return-difference column.
     */
    @Override public DoubleField getExcessReturnAbsField()
    {
        return AttxKeyRatesTableType.DIFF_RETURN;
    }

    @Override public DoubleField getAllocationAbsField()
    {
        return null;
    }

    @Override public DoubleField getLocalAllocationAbsField()
    {
        return null;
    }

    @Override public DoubleField getMarketAllocationAbsField()
    {
        return null;
    }

    @Override public DoubleField getCurrencyEffectAbsField()
    {
        return null;
    }

    @Override public DoubleField getMarketExcessReturnAbsField()
    {
        return null;
    }

    @Override public DoubleField getCurrencyExcessReturnAbsField()
    {
        return null;
    }

    @Override public DoubleField getContributionDiscrepancyAbsField()
    {
        return null;
    }

    @Override public DoubleField getCurrencyTradingAbsField()
    {
        return null;
    }

    @Override public DoubleField getBenchValoEffectAbsField()
    {
        return null;
    }

    @Override public DoubleField getFifResidualEffectAbs()
    {
        return null;
    }

    /**
     * Net return, fees, gross return and accounting effects for portfolio, benchmark and excess
     * are supplied only by this mapping.
     */
    @Override public DoubleField getPtfNetTotalReturn()
    {
        return AttxKeyRatesTableType.PTF_NET_TOTAL_RETURN;
    }

    @Override public DoubleField getPtfManagementFees()
    {
        return AttxKeyRatesTableType.PTF_MANAGEMENT_FEES;
    }

    @Override public DoubleField getPtfGrossTotalReturn()
    {
        return AttxKeyRatesTableType.PTF_GROSS_TOTAL_RETURN;
    }

    @Override public DoubleField getPtfAccountingEffect()
    {
        return AttxKeyRatesTableType.PTF_ACCOUNTING_EFFECT;
    }

    @Override public DoubleField getBmkGrossTotalReturn()
    {
        return AttxKeyRatesTableType.BMK_GROSS_TOTAL_RETURN;
    }

    @Override public DoubleField getBmkAccountingEffect()
    {
        return AttxKeyRatesTableType.BMK_ACCOUNTING_EFFECT;
    }

    @Override public DoubleField getExcessGrossTotalReturn()
    {
        return AttxKeyRatesTableType.EXCESS_GROSS_TOTAL_RETURN;
    }

    @Override public DoubleField getExcessAccountingEffect()
    {
        return AttxKeyRatesTableType.EXCESS_ACCOUNTING_EFFECT;
    }
}
