/*
 * Opens the share total return setting that matches the consistency check result currently
 * selected. The private constructor builds the labelled action, restricts it by the total return
 * settings right and keeps it disabled until the selection handler reports a selected graphical
 * result. actionPerformed reads the last selected result, lets getSharePerfSetting turn its
 * reference, NAV, source holding and currency values into constraints on TotalReturnSettingType,
 * then warns in a dialog when nothing matches or opens the setting frame. The portfolio's share is
 * resolved from the display MoSet, while settings are queried through MoAccess.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckGraphicalType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Action opening the total return setting matching the selected consistency check result.
 */
public class ViewSettingFromResultMoAction extends MoOpenFrameAction {

    /**
     * Supplies both the selection events that enable the action and the last selected result read
     * when it runs.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Only read to find a portfolio's share class; if it holds no PortfolioShareClassType for the
     * portfolio, the share id stays null.
     */
    private final MoSet moSet;
    private final MoAccess moAccess;

    /**
     * Parent component of the no-setting warning dialog.
     */
    private ReturnsConsistencyCheckResultsPanel returnsConsistencyCheckResultsPanel = null;

    /**
     * Creates a ViewSettingFromResultMoAction.
     *
     * @param returnsConsistencyCheckResultsPanel
     *            returnsConsistencyCheckResultsPanel
     * @param selectionHandler
     *            result panel selection handler
     * @param displayValuesMoset
     *            displayed mo set
     * @param moAccess
     *            accessor to mo
     */
    ViewSettingFromResultMoAction(ReturnsConsistencyCheckResultsPanel returnsConsistencyCheckResultsPanel, MoSelectionHandler selectionHandler, MoSet displayValuesMoset,
            MoAccess moAccess) {
        // Delegates first so the labelled action, its access check and the selection listener
        // exist before the panel is stored.
        this(selectionHandler, displayValuesMoset, moAccess);
        this.returnsConsistencyCheckResultsPanel = returnsConsistencyCheckResultsPanel;
    }

    private ViewSettingFromResultMoAction(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getStringWithEllipse("view.setting"))
                .withIcon(IconsResource.getImageIcon("total.return.setting")).get());
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;

        // Access follows the user's total return settings right; setEnabled(false) then leaves the
        // action off until a result is selected.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TOTAL_RETURN_SETTINGS));
        setEnabled(false);

        selectionHandler.addListener(ReturnsConsistencyCheckGraphicalType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // A cleared selection passes null and disables the action again, so it is enabled
                // only while a graphical result is selected.
                ViewSettingFromResultMoAction.this.setEnabled(mo != null);
            }
        });
    }

    @Override
    public void actionPerformed() {
        ManagedObject resultMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);

        // Returns silently when no graphical result has been selected.
        if (resultMo == null) {
            return;
        }

        // Get the corresponding setting
        ManagedObject settingMo = getSharePerfSetting(resultMo);

        // With no matching setting the user gets a warning dialog over the results panel instead
        // of an empty frame.
        if (settingMo == null) {
            JOptionPane.showMessageDialog(returnsConsistencyCheckResultsPanel,
                    ATRResource.getString("returns.consistency.check.result.noSetting"),
                    ATRResource.getString("returns.consistency.check.result.noSetting.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Open the setting Frame
        ManagedObject frameMo = TotalReturnSettingFrameType.frameMo(TotalReturnSettingFrameType.TotalReturnSettings.SHARES, settingMo);
        FrameManager.open(frameMo);
    }

    /**
     * Try to find a setting corresponding to the result data (share)
     *
     * @param resultMo
     *            result MO
     * @return the corresponding setting (or null if no setting)
     */
    private ManagedObject getSharePerfSetting(ManagedObject resultMo) {

        // Exactly one branch below assigns it, so it is set before use.
        Constraint refConstraints;
        // Applied on reference ID ?
        Integer refId = resultMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_ID);

        // When the result's reference id equals the field's default value, settings with no
        // reference id also match; a setting with a null REF_ID and the same reference entity type
        // is accepted here but rejected by the else branch, which demands an exact REF_ID.
        if (ReturnsConsistencyCheckGraphicalType.REFERENCE_ID.getDefaultValue().equals(refId)) {
            // applies on all reference type
            refConstraints = Constraints.and(
                    Constraints.equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, resultMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID)),
                    Constraints.or(Constraints.isNull(TotalReturnSettingType.REF_ID), Constraints.equal(TotalReturnSettingType.REF_ID, refId)));

        } else {
            refConstraints = Constraints.and(
                    Constraints.equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, resultMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID)),
                    Constraints.equal(TotalReturnSettingType.REF_ID, refId));
        }

        // Filter on NAV and Price association and NAV type
        Constraint navConstraints = Constraints.and(
                Constraints.equal(TotalReturnSettingType.NAV_PRICE_ASSOC_ID, resultMo.get(ReturnsConsistencyCheckGraphicalType.NAV_PRICE_ASSOC_ID)),
                Constraints.equal(TotalReturnSettingType.NAV_TYPE_ID, resultMo.get(ReturnsConsistencyCheckGraphicalType.NAV_TYPE_ID)));

        // Looking for the default share of the result's portfolio
        Integer portfolioId = resultMo.get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);

        // Takes the first share class found for the portfolio in the display set; if none is
        // there, portfolioDefaultShareId stays null and is still used in the ENTITY_ID constraint.
        ManagedObject defaultShareMo = moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, portfolioId)
                .getFirstOrNull();
        Integer portfolioDefaultShareId = null;

        if (defaultShareMo != null) {
            portfolioDefaultShareId = defaultShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
        }

        // find the first corresponding setting stored in a share (entity type 11)
        List<ManagedObject> settingMos = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(TotalReturnSettingType.INSTANCE, Constraints.and(new Constraint[] {
                Constraints.equal(TotalReturnSettingType.ENTITY_ID, portfolioDefaultShareId),
                Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, Integer.valueOf(11)),
                refConstraints,
                navConstraints,
                Constraints.equal(TotalReturnSettingType.SOURCE_HOLDING_ID, resultMo
                        .get(ReturnsConsistencyCheckGraphicalType.SOURCE_HOLDING_ID)),
                Constraints.equal(TotalReturnSettingType.TARGET_CURRENCY_ID,
                        resultMo.get(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID)) })).select(TotalReturnSettingType.ENTITY_ID)
                .select(TotalReturnSettingType.ENTITY_TYPE_ID).select(TotalReturnSettingType.ID) });

        // All six constraints are joined with and, so a setting must match each one; when several
        // match, the first returned row wins, as the query sets no order.
        return settingMos.isEmpty() ? null : settingMos.get(0);
    }
}
