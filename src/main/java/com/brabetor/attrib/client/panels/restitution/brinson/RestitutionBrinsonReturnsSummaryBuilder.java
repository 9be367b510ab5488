/*
 * Builds a non-expandable summary panel of returns with Portfolio, Benchmark and Excess columns.
 * The constructor builds the whole layout at once, so getSummaryReturnPanel returns a finished
 * panel right after initialise. Two layouts exist: the synthesis layout reads every row from the
 * restitution data, and the other uses dynamic total return types and Brinson difference fields.
 * Both share a colored decomposed return group and end with an empty row.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonRestitutionData;
import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonResultType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.interfaces.totalreturn.operations.DynamicTotalReturnType;
import com.brabetor.metamodel.portfolio.CalcOptionType;

import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;

public class RestitutionBrinsonReturnsSummaryBuilder {
    // colors
    private static final Color MAIN_COLOR = new Color(240, 160, 110);

    private final SummaryRestitutionPanelBuilder returnBuilder;

    private JPanel summaryReturnPanel;

    private final BrinsonRestitutionData restitutionData;
    private final boolean isSynthesis;
    /**
     * True only when calc option values are given and they enable published benchmark returns. It
     * affects the benchmark cell of the synthesis layout only.
     */
    private final boolean isFactorBasedBmkPublishedValues;

    private RestitutionBrinsonReturnsSummaryBuilder(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, BrinsonRestitutionData restitutionData, MoSet moSet, final boolean isSynthesis, List<ManagedObject> calcOptionValueMos) {
        this.restitutionData = restitutionData;
        this.isSynthesis = isSynthesis;
        returnBuilder = SummaryRestitutionPanelBuilder.init(moSet, selectionHandler, descriptionHandler);
        returnBuilder.notExpandable();

        isFactorBasedBmkPublishedValues = (calcOptionValueMos != null && CalcOptionType.isFIABenchmarkPublisedReturnsEnabled(calcOptionValueMos));

        createLayout();
    }

    /**
     * Uses a new empty object set; the other overload takes the caller's set.
     */
    public static RestitutionBrinsonReturnsSummaryBuilder initialise(MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler, final BrinsonRestitutionData restitutionData, final boolean isSynthesis, List<ManagedObject> calcOptionValueMos) {
        return new RestitutionBrinsonReturnsSummaryBuilder(selectionHandler, descriptionHandler, restitutionData, MoSetBuilder.init().getMoSet(), isSynthesis, calcOptionValueMos);
    }

    public static RestitutionBrinsonReturnsSummaryBuilder initialise(MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler, MoSet moSet, final BrinsonRestitutionData restitutionData, final boolean isSynthesis, List<ManagedObject> calcOptionValueMos) {
        return new RestitutionBrinsonReturnsSummaryBuilder(selectionHandler, descriptionHandler, restitutionData, moSet, isSynthesis, calcOptionValueMos);
    }

    public JPanel getSummaryReturnPanel() {
        return summaryReturnPanel;
    }

    private void createLayout() {
        createReturnPanel();
    }

    // =================================================================================================================
    // Rendements
    // =================================================================================================================

    private void createReturnPanel() {
        // Shows the tree down to level 2, then adds the three column headers followed by right
        // glue.
        returnBuilder.setVisibleLevel(2);
        returnBuilder.addHeader(ATRResource.getString("Portfolio")).addHeader(ATRResource.getString("Benchmark")).addHeader(ATRResource.getString("Restitution.ExcessReturn")).insertRightGlue();

        // The synthesis layout builds and stores the panel itself, so the return skips the
        // standard rows.
        if (isSynthesis) {
            createFiaReturnPanel();
            return;
        }

        // Net return and fees fill only the portfolio column; the gross row fills all three.
        returnBuilder.newRow(ATRResource.getString("Restitution.netTotalReturn")).add(DynamicTotalReturnType.PTF_NET_RETURN);
        returnBuilder.newRow(ATRResource.getString("Restitution.fees")).add(DynamicTotalReturnType.MANAGEMENT_FEES);
        returnBuilder.newRow(ATRResource.getString("Restitution.grossTotalReturn")).add(DynamicTotalReturnType.PTF_GROSS_RETURN).add(DynamicTotalReturnType.BMK_RETURN).add(DynamicTotalReturnType.EXCESS_RETURN);
        // Opens the colored decomposed return group; leave() closes it, so the difference row sits
        // at the outer level again.
        returnBuilder.newParent(ATRResource.getString("Restitution.decomposedReturn"), MAIN_COLOR).add(restitutionData.getPortfPerfField()).add(restitutionData.getBenchPerfField()).add(restitutionData.getExcessReturnAbsField());
        returnBuilder.leave();
        returnBuilder.newRow(ATRResource.getString("Restitution.difference")).add(BrinsonResultType.DIFF_PTF_RETURN).add(BrinsonResultType.DIFF_BMK_RETURN).add(BrinsonResultType.DIFF_EXCESS_RETURN);

        returnBuilder.emptyRow();

        summaryReturnPanel = returnBuilder.getPanel(false);
    }

    private void createFiaReturnPanel() {
        returnBuilder.newRow(ATRResource.getString("Restitution.netTotalReturn")).add(restitutionData.getPtfNetTotalReturn());
        returnBuilder.newRow(ATRResource.getString("Restitution.fees")).add(restitutionData.getPtfManagementFees());
        returnBuilder.newRow(ATRResource.getString("Restitution.grossTotalReturn")).add(restitutionData.getPtfGrossTotalReturn()).add(restitutionData.getBmkGrossTotalReturn()).add(restitutionData.getExcessGrossTotalReturn());
        // Only this layout goes through getBenchPerfField, so the published benchmark switch has
        // no effect on the standard layout.
        returnBuilder.newParent(ATRResource.getString("Restitution.decomposedReturn"), MAIN_COLOR).add(restitutionData.getPortfPerfField()).add(getBenchPerfField()).add(restitutionData.getExcessReturnAbsField());
        returnBuilder.leave();
        // The last row shows the accounting effect for portfolio, benchmark and excess.
        returnBuilder.newRow(ATRResource.getString("Restitution.difference")).add(restitutionData.getPtfAccountingEffect()).add(restitutionData.getBmkAccountingEffect()).add(restitutionData.getExcessAccountingEffect());

        returnBuilder.emptyRow();

        summaryReturnPanel = returnBuilder.getPanel(false);
    }

    /**
     * Uses the published benchmark performance when the calc options enable it, and the computed
     * benchmark performance otherwise.
     */
    private DoubleField getBenchPerfField() {
        DoubleField benchPerfField;
        if (isFactorBasedBmkPublishedValues) {
            benchPerfField = restitutionData.getBenchPublishedPerfField();
        } else {
            benchPerfField = restitutionData.getBenchPerfField();
        }
        return benchPerfField;
    }
}
