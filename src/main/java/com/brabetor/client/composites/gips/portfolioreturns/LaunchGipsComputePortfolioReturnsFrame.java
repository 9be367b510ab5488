/*
 * Launch frame for a portfolio-returns computation. It hosts a
 * LaunchGipsComputePortfolioReturnsPanel, passes itself to that panel, and implements
 * GipsPortfolioReturnsFunctor. Execute returns the panel's commit result. compute sends the
 * request to CompositeBatchWrapper together with the current user id while the frame shows a busy
 * state. initialise, tagged @FrameInit, picks how the panel's selection is pre-filled from the
 * screen type: dates only, a portfolio key or a portfolio lot key.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.CompositeBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.LaunchGipsComputePortfolioReturnsFrameType;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class LaunchGipsComputePortfolioReturnsFrame extends LaunchInternalFrame implements GipsPortfolioReturnsFunctor {

    private final LaunchGipsComputePortfolioReturnsPanel launchGipsComputePortfolioReturnsPanel;

    @FrameBuilder
    public LaunchGipsComputePortfolioReturnsFrame() {
        // Defaults to the launch unit right and screen code.
        this(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS, ScreenCodesType.LAUNCH_GIPS_PORTFOLIO_RETURNS);
    }

    public LaunchGipsComputePortfolioReturnsFrame(
                                        final ManagedObject unitRightMo,
                                        final ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // The execute button is enabled as soon as the frame is built.
        this.getBtnExecute().setEnabled(true);

        setTitle(ATRResource.getString("gipsComputeData"));
        setFrameIcon(IconsResource.getImageIcon("gips.portfolioReturns.run"));

        // The panel receives moAccess and this frame, which implements
        // GipsPortfolioReturnsFunctor, and the panel is built before it is added and packed.
        launchGipsComputePortfolioReturnsPanel = new LaunchGipsComputePortfolioReturnsPanel(moAccess, this, true);
        getContentPane().add(launchGipsComputePortfolioReturnsPanel, BorderLayout.CENTER);

        setPreferredSize(new Dimension(600, 340));
        setResizable(true);
        setMaximizable(true);
        pack();

    }

    @FrameInit
    public void initialise(
            @FrameParameter("entityKey") final Key entityKey,
            @FrameParameter("beginDate") final Date beginDate,
            @FrameParameter("endDate") final Date endDate,
            @FrameParameter("screenType") final LaunchGipsComputePortfolioReturnsFrameType.ScreenType screenType) {

        // A switch on a null enum throws NullPointerException, so screenType must be set. Any
        // value not listed leaves the panel as it is.
        switch (screenType) {
            case DATES_ONLY:
                // DATES_ONLY uses only the two dates and ignores entityKey.
                initialiseSelectionWithDatesOnly(beginDate, endDate);
                break;
            case PORTFOLIO:
                initialiseSelectionWithPortfolio(entityKey, beginDate, endDate);
                break;
            case PORTFOLIO_LOT:
                initialiseSelectionWithPortfolioLot(entityKey, beginDate, endDate);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean execute() {
        // Returns the panel's commit result, and the frame adds no checks of its own.
        return launchGipsComputePortfolioReturnsPanel.commit();
    }

    @Override
    public void compute(
                        final int entityId,
                        final int entityTypeId,
                        final Date beginDate,
                        final Date endDate,
                        final boolean remakeCalculation,
                        final boolean deleteAllResults) {
        try {
            // busyOn is paired with busyOff in finally, so the busy state ends whether the launch
            // returns or throws.
            GUIUtils.busyOn(this);
            // The user id is read from moAccess at launch time and passed with the entity, the
            // dates and the remake flag.
            CompositeBatchWrapper.getInstance().launchPortfolioReturns(
                                                entityId,
                                                entityTypeId,
                                                beginDate,
                                                endDate,
                                                remakeCalculation,
                                                moAccess.getUserId());
        } catch (final Exception e) {
            // Any exception is shown in a dialog instead of being propagated. The finally block
            // still runs after this return and clears the busy state.
            ExceptionDialog.showException(e);
            return;
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * This and the next two helpers only forward the key, where there is one, and the dates to the
     * panel initialiser of the same name.
     */
    private void initialiseSelectionWithPortfolioLot(
            final Key portfolioLotMoKey,
            final Date beginDate,
            final Date endDate) {
        launchGipsComputePortfolioReturnsPanel.initialiseSelectionWithPortfolioLot(portfolioLotMoKey, beginDate, endDate);
    }

    private void initialiseSelectionWithPortfolio(
            final Key portfolioMoKey,
            final Date beginDate,
            final Date endDate) {
        launchGipsComputePortfolioReturnsPanel.initialiseSelectionWithPortfolio(portfolioMoKey, beginDate, endDate);
    }

    private void initialiseSelectionWithDatesOnly(final Date beginDate, final Date endDate) {
        launchGipsComputePortfolioReturnsPanel.initialiseSelectionWithDatesOnly(beginDate, endDate);
    }

}
