/*
 * Internal frame that hosts a GipsPortfolioReturnsResultsPanel and forwards modification checks,
 * commits and display requests to it. The constructor reworks the inherited command bar: OK is
 * hidden, Cancel is relabelled Close, and the bar is rebuilt. Two shortcut buttons sit on the
 * left, one for purging results and one for launching a portfolio-returns computation, with Apply
 * and Close on the right. Both shortcut actions take the panel's selection provider, so the panel
 * is created before them. The three showResults methods pass an entity id and a date range
 * straight to the panel, and the portfolio one is tagged @FrameInit with named parameters.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

public class GipsPortfolioReturnsResultsFrame extends ATRInternalFrame {

    private final GipsPortfolioReturnsResultsPanel gipsPortfolioReturnsResultsPanel;

    @FrameBuilder
    public GipsPortfolioReturnsResultsFrame() {
        this(TechUnitRightType.GIPS_PORTFOLIO_RETURNS, ScreenCodesType.GIPS_PORTFOLIO_RETURNS);
    }

    public GipsPortfolioReturnsResultsFrame(
                                    final ManagedObject unitRightMo,
                                    final ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);

        btCancel.setText(ATRResource.getString("button.Close"));

        btOk.setVisible(false);
        // Apply is kept and later moved into the rebuilt bar, where it acts through commit, which
        // delegates to the panel.
        btApply.setVisible(true);

        // The panel shares the frame's moAccess and receives the read-only state of the unit
        // right.
        gipsPortfolioReturnsResultsPanel = new GipsPortfolioReturnsResultsPanel(
                                moAccess,
                                isRightReadOnly(),
                                TechWrapper.getInstance()
        );
        getContentPane().add(gipsPortfolioReturnsResultsPanel, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("gips.portfolioReturns.results"));
        setMinimumSize(new Dimension(600, 300));
        // pack at the end sizes the frame from this preferred size, and the minimum keeps it at
        // least 600 by 300.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setMaximizable(true);
        setResizable(true);

        setTitle(ATRResource.getString("gips.portfolioReturns.results"));

        // Removes the inherited buttons so they can be regrouped. btApply and btCancel are added
        // back below, but btOk is not.
        pnCommand.removeAll();

        final JPanel pnValidateBtn = new JPanel();
        pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnValidateBtn.add(btApply);
        pnValidateBtn.add(btCancel);

        final JPanel pnRun = new JPanel();
        pnRun.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnRun.add(createGipsPurgeResultsShortcut());
        pnRun.add(createGipsLaunchPortfolioReturnsShortcut());

        // One row with two cells. The run shortcuts sit in column 0, anchored west with weight
        // 0.1, and Apply with Close sit in column 1, anchored east with weight 0.3. Extra width is
        // therefore split a quarter to the left cell and three quarters to the right.
        pnCommand.setLayout(new GridBagLayout());
        pnCommand.add(pnRun,
                new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        pnCommand.add(pnValidateBtn,
                new GridBagConstraints(1, 0, 1, 1, 0.3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

        // Packing runs last, so the computed size includes the panel and the rebuilt command bar.
        this.pack();
    }

    /**
     * Builds the purge action from moAccess and the panel's selection provider and wraps it in a
     * button. This needs the panel field to be set, which the constructor does before calling
     * here.
     */
    private JButton createGipsPurgeResultsShortcut() {
        final OpenGipsPurgeResultsFrameAction openGipsPurgeResultsFrameAction = new OpenGipsPurgeResultsFrameAction(
                                                                                    moAccess,
                                                                                    gipsPortfolioReturnsResultsPanel
                                                                                            .getSelectionProvider());
        return new JButton(openGipsPurgeResultsFrameAction);
    }

    /**
     * Follows the same pattern as the purge shortcut, but for the launch action.
     */
    private JButton createGipsLaunchPortfolioReturnsShortcut() {
        final OpenGipsLaunchPortfolioReturnsFrameAction portfolioReturnsFrameAction = new OpenGipsLaunchPortfolioReturnsFrameAction(
                                                                                            moAccess,
                                                                                            gipsPortfolioReturnsResultsPanel
                                                                                                    .getSelectionProvider());
        return new JButton(portfolioReturnsFrameAction);
    }

    /**
     * Modification state and commit both come from the panel, so the frame holds no edit state of
     * its own.
     */
    @Override
    protected boolean isModified() {
        return gipsPortfolioReturnsResultsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return gipsPortfolioReturnsResultsPanel.commit();
    }

    public void showResultsFromComposite(
                            final Integer compositeId,
                            final Date fromDate,
                            final Date toDate) {
        gipsPortfolioReturnsResultsPanel.showResultsFromComposite(compositeId, fromDate, toDate);
    }

    public void showResultsFromGroup(
                            final Integer groupId,
                            final Date fromDate,
                            final Date toDate) {
        gipsPortfolioReturnsResultsPanel.showResultsFromGroup(groupId, fromDate, toDate);
    }

    /**
     * Called with the portfolioId, fromDate and toDate parameters named in the annotations, and
     * forwards them unchanged to the panel.
     */
    @FrameInit
    public void showResultsFromPortfolio(
                            @FrameParameter("portfolioId") final Integer portfolioId,
                            @FrameParameter("fromDate") final Date fromDate,
                            @FrameParameter("toDate") final Date toDate) {
        gipsPortfolioReturnsResultsPanel.showResultsFromPortfolio(portfolioId, fromDate, toDate);
    }

}
