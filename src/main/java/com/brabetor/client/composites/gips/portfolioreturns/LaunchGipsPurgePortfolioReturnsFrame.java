/*
 * Purge frame for GIPS portfolio-returns results, reusing the launch panel without options so that
 * it shows the delete-all-results checkbox. The frame's purge action commits the panel, which
 * validates the form and, through the impact dialog, calls compute here to start the purge batch.
 * Frame-manager parameters preset the panel through initialise, which relies on getPurgePanel
 * having already created the panel.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.LaunchGipsPurgePortfolioReturnsFrameType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class LaunchGipsPurgePortfolioReturnsFrame extends AbstractPurgeIFrame implements GipsPortfolioReturnsFunctor {
    private LaunchGipsComputePortfolioReturnsPanel launchGipsComputePortfolioReturnsPanel;
    private static final boolean NO_SHOW_OPTIONS = false;

    @FrameBuilder
    public LaunchGipsPurgePortfolioReturnsFrame() {
        // Uses the purge right and purge screen code of this feature.
        this(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT, ScreenCodesType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT);
    }

    public LaunchGipsPurgePortfolioReturnsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, new Dimension(630, 320), codeMo, ATRResource.getString("gipsPurgeData.frame"), LaunchGipsPurgePortfolioReturnsFrame.class.getName());
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    @Override
    public void compute(int entityId, int entityTypeId, Date beginDate, Date endDate, boolean remakeCalculation, boolean deleteAllResults) {
        // The busy cursor is turned on before the batch call and turned off in finally, so it is
        // cleared whether the launch succeeds or throws. Any exception is shown in a dialog
        // instead of being thrown to the caller.
        try {
            GUIUtils.busyOn(this);
            PurgeBatchWrapper.getInstance().launchPurgePortfolioReturns(
                    entityId,
                    entityTypeId,
                    beginDate,
                    endDate,
                    deleteAllResults,
                    moAccess.getUserId());
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    @Override
    protected void purge() {
        // Validation, messages and the confirmation dialog are handled by the panel's commit,
        // which calls compute on this frame when the dialog runs its action.
        launchGipsComputePortfolioReturnsPanel.commit();
    }

    @Override
    protected JPanel getPurgePanel() {
        // Passing this as the functor routes the panel's compute action back to compute above;
        // NO_SHOW_OPTIONS gives the purge wording and the delete-all checkbox.
        launchGipsComputePortfolioReturnsPanel = new LaunchGipsComputePortfolioReturnsPanel(moAccess, this, NO_SHOW_OPTIONS);
        return launchGipsComputePortfolioReturnsPanel;
    }

    @FrameInit
    public void initialise(@FrameParameter(value = "entityKey") Key entityKey,
                           @FrameParameter(value = "beginDate") Date beginDate,
                           @FrameParameter(value = "endDate") Date endDate,
                           @FrameParameter(value = "screenType") LaunchGipsPurgePortfolioReturnsFrameType.ScreenType screenType) {
        // Each screen type maps to one panel preset, and DATES_ONLY ignores the entity key.
        switch (screenType) {
            case DATES_ONLY:
                initialiseSelectionWithDatesOnly(beginDate, endDate);
                break;
            case PORTFOLIO:
                initialiseSelectionWithPortfolio(entityKey, beginDate, endDate);
                break;
            case PORTFOLIO_LOT:
                initialiseSelectionWithPortfolioLot(entityKey, beginDate, endDate);
                break;
        }
    }

    /**
     * These wrappers forward to the panel created by getPurgePanel.
     */
    private void initialiseSelectionWithPortfolioLot(Key portfolioLotMoKey, Date beginDate, Date endDate) {
        launchGipsComputePortfolioReturnsPanel.initialiseSelectionWithPortfolioLot(portfolioLotMoKey, beginDate, endDate);
    }

    private void initialiseSelectionWithPortfolio(Key portfolioMoKey, Date beginDate, Date endDate) {
        launchGipsComputePortfolioReturnsPanel.initialiseSelectionWithPortfolio(portfolioMoKey, beginDate, endDate);
    }

    private void initialiseSelectionWithDatesOnly(Date beginDate, Date endDate) {
        launchGipsComputePortfolioReturnsPanel.initialiseSelectionWithDatesOnly(beginDate, endDate);
    }
}
