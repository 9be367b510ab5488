/*
 * Builds a summary panel that breaks the excess return into Brinson effects, choosing one of three
 * nested row layouts from the attribution parameters. The constructor stores the parameters and
 * data and decides whether the benchmark valuation effect is shown. It then prepares a
 * non-expandable builder and runs createLayout, which dispatches to the geometric,
 * Singer–Karnosky/local Brinson–Fachler or default layout. Each layout opens groups with newParent
 * and closes them with leave in matching pairs, taking each row's field from
 * BrinsonRestitutionData. The finished panel is stored for getSummaryEffectPanel.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonRestitutionData;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.metamodel.typology.internaltypology.TOptionOfficialNumbersType;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Builds brinson effects in a factored way.
 *
 */
public class RestitutionBrinsonEffectsSummaryBuilder {

    /**
     * Set by whichever layout method createLayout picks, so it is available once construction
     * returns.
     */
    private JPanel summaryEffectPanel;

    private static final Color MAIN_COLOR = new Color(240, 160, 110);
    private static final Color SECOND_COLOR = new Color(240, 230, 110);

    private final SummaryRestitutionPanelBuilder effectBuilder; // builder principal
    /**
     * True only when the benchmark official-number mode equals the residual option id; controls
     * whether the benchmark valuation effect appears in any layout.
     */
    private final boolean hasBenchmarkValoEffect;
    /**
     * Read by createLayout to pick the layout, and by the layouts for the optional interaction and
     * discrepancy entries.
     */
    private final AttributionParameters parameters;
    private final BrinsonRestitutionData restitutionData;

    /**
     * Calcule les paramètres et les données, puis initialiser l'ensemble des
     * attributs de la classe.
     *
     * @param parameters : AttributionParameters
     * @param restitutionData : BrinsonRestitutionData
     * @param selectionHandler : SelectionHandler
     * @param descriptionHandler : DescriptionHandler
     * @param moSet : MoSet
     * @return : RestitutionBrinsonEffectsSummaryBuilder
     */
    public static RestitutionBrinsonEffectsSummaryBuilder initialise(AttributionParameters parameters,
                                                                     BrinsonRestitutionData restitutionData, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
                                                                     MoSet moSet) {
        // The arguments are reordered here because the private constructor takes the description
        // handler before the selection handler.
        return new RestitutionBrinsonEffectsSummaryBuilder(parameters, restitutionData, descriptionHandler,
                selectionHandler, moSet);
    }

    /**
     * Calcule les paramètres et les données, puis initialiser l'ensemble des
     * attributs de la classe.
     *
     * @param parameters : AttributionParameters
     * @param restitutionData : BrinsonRestitutionData
     * @param selectionHandler : SelectionHandler
     * @param descriptionHandler : DescriptionHandler
     * @param moSet : MoSet
     */
    private RestitutionBrinsonEffectsSummaryBuilder(AttributionParameters parameters,
                                                    BrinsonRestitutionData restitutionData, MoDescriptionHandler descriptionHandler,
                                                    MoSelectionHandler selectionHandler, MoSet moSet) {
        this.parameters = parameters;
        this.restitutionData = restitutionData;

        // equals is called on the option id, so a null mode yields false rather than an exception.
        hasBenchmarkValoEffect = TOptionOfficialNumbersType.MO_RESIDUAL.getId().equals(
                parameters.getBenchmarkOfficialNumberMode());

        // notExpandable must be set before createLayout, which adds every row.
        effectBuilder = SummaryRestitutionPanelBuilder.init(moSet, selectionHandler, descriptionHandler);
        effectBuilder.notExpandable();
        createLayout();
    }

    public JPanel getSummaryEffectPanel() {
        return summaryEffectPanel;
    }

    /**
     * Crée l'affichage de la factorisation selon les paramètres de calcul. On
     * regarde si on appelle l'ancien format de factorisation ("historique"), ou
     * la factorisation geometrique.
     */
    private void createLayout() {
        // The geometric flag is tested first, so it wins when several calculation flags are set;
        // parameters matching none of the three get the default layout.
        if (parameters.isGeometric()) {
            createGeometricEffectPanel();
        } else if (parameters.isSingerAndKarnosky() || parameters.isLocalBrinsonFachler()) {
            createKarnoskySingerOrLocalBrinsonFachlerEffectPanel();
        } else {
            createDefaultEffectPanel();
        }
    }

    private void createGeometricEffectPanel() {
        // Every layout starts at visible level 3 with a single empty header, so the value column
        // carries no label.
        effectBuilder.setVisibleLevel(3).addEmptyHeader();

        // Here excess return is the only group: local allocation, local selection and currency
        // effect are plain rows directly under it.
        effectBuilder.newParent(ATRResource.getString("Restitution.ExcessReturn"), MAIN_COLOR);
        effectBuilder.add(restitutionData.getExcessReturnAbsField());

        effectBuilder.newRow(ATRResource.getString("Restitution.localAllocation"));
        effectBuilder.add(restitutionData.getLocalAllocationAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.localSelection"));
        effectBuilder.add(restitutionData.getLocalSelectionAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.currencyEffect"));
        effectBuilder.add(restitutionData.getCurrencyEffectAbsField());
        // In residual mode the benchmark valuation effect is one more row in that same group.
        if (hasBenchmarkValoEffect) {
            effectBuilder.newRow(ATRResource.getString("Restitution.BmkValoEffect"));
            effectBuilder.add(restitutionData.getBenchValoEffectAbsField());
        }

        // Closes the excess-return group; each newParent needs exactly one leave, or later rows
        // would nest under the wrong parent.
        effectBuilder.leave();
        summaryEffectPanel = effectBuilder.getPanel(false);
    }

    /**
     * Crée l'affichage de la factorisation "historique".
     */
    private void createDefaultEffectPanel() {
        effectBuilder.setVisibleLevel(3).addEmptyHeader();

        // Top-level group; the allocation and selection groups below are nested inside it until
        // the final leave.
        effectBuilder.newParent(ATRResource.getString("Restitution.ExcessReturn"), MAIN_COLOR);
        effectBuilder.add(restitutionData.getExcessReturnAbsField());

        // Allocation group holding the total allocation, the market allocation field and the
        // passive currency effect.
        effectBuilder.newParent(ATRResource.getString("Restitution.totalAllocation"), SECOND_COLOR);
        effectBuilder.add(restitutionData.getAllocationAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.marketSelection"));
        effectBuilder.add(restitutionData.getMarketAllocationAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.passiveCurrencyEffect"));
        effectBuilder.add(restitutionData.getCurrencyEffectAbsField());
        effectBuilder.leave();

        // Selection group, also a child of excess return, with interaction added as a row only
        // when the parameters enable it.
        effectBuilder.newParent(ATRResource.getString("Restitution.selection"), SECOND_COLOR);
        effectBuilder.add(restitutionData.getSelectionAbsField());
        if (parameters.isInteractionEffectEnabled()) {
            effectBuilder.newRow(ATRResource.getString("Restitution.interaction"));
            effectBuilder.add(restitutionData.getInteractionAbsField());
        }
        effectBuilder.leave();
        // Unlike the geometric layout, the valuation effect here is its own group, opened and
        // closed within this block.
        if (hasBenchmarkValoEffect) {
            effectBuilder.newParent(ATRResource.getString("Restitution.BmkValoEffect"), SECOND_COLOR);
            effectBuilder.add(restitutionData.getBenchValoEffectAbsField());
            effectBuilder.leave();
        }
        // Closes the excess-return parent opened at the top, with or without the valuation effect.
        effectBuilder.leave();

        summaryEffectPanel = effectBuilder.getPanel(false);
    }

    /**
     * Crée l'affichage de la factorisation en Singer&Karnoski ou en Brinson-Fachler local.
     */
    private void createKarnoskySingerOrLocalBrinsonFachlerEffectPanel() {
        effectBuilder.setVisibleLevel(3).addEmptyHeader();

        // Top-level group; the market, currency and optional discrepancy groups are nested in it.
        effectBuilder.newParent(ATRResource.getString("Restitution.ExcessReturn"), MAIN_COLOR);
        effectBuilder.add(restitutionData.getExcessReturnAbsField());

        // Market excess return group: market allocation, selection and the optional interaction
        // row.
        effectBuilder.newParent(ATRResource.getString("Restitution.MarketExcessReturn"), SECOND_COLOR);
        effectBuilder.add(restitutionData.getMarketExcessReturnAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.marketAllocation"));
        effectBuilder.add(restitutionData.getAllocationAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.selection"));
        effectBuilder.add(restitutionData.getSelectionAbsField());
        if (parameters.isInteractionEffectEnabled()) {
            effectBuilder.newRow(ATRResource.getString("Restitution.interaction"));
            effectBuilder.add(restitutionData.getInteractionAbsField());
        }
        effectBuilder.leave();

        // Currency excess return group: active currency effect and currency trading rows.
        effectBuilder.newParent(ATRResource.getString("Restitution.currencyExcessReturn"), SECOND_COLOR);
        effectBuilder.add(restitutionData.getCurrencyExcessReturnAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.activeCurrencyEffect"));
        effectBuilder.add(restitutionData.getCurrencyEffectAbsField());
        effectBuilder.newRow(ATRResource.getString("Restitution.currencyTrading"));
        effectBuilder.add(restitutionData.getCurrencyTradingAbsField());
        effectBuilder.leave();

        // Contribution discrepancy gets its own group only when the parameters ask to isolate it.
        if (parameters.isolateContributionDiscrepancy()) {
            effectBuilder.newParent(ATRResource.getString("constribution.discrepancy"), SECOND_COLOR);
            effectBuilder.add(restitutionData.getContributionDiscrepancyAbsField());
            effectBuilder.leave();
        }
        // Closes the excess-return group opened at the top of this layout.
        effectBuilder.leave();

        summaryEffectPanel = effectBuilder.getPanel(false);
    }
}
