/*
 * Read-only frame that runs the risk ampere view-series operation on a background thread and then
 * shows its results. The constructor sets the buttons, title and size from the
 * ViewSeriesContextProvider, then starts the thread. The thread puts a progress panel over the
 * content, builds the operation context from the provider's values and runs it through moAccess.
 * Success or failure, it then hands the context to stopGlassPaneAndDisplayResult. That method
 * either adds a ViewSeriesPanel built from the context or disposes the frame when the panel
 * reports nothing to display.
 */
package com.brabetor.client.risk.ampere.restitution.viewSeries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditOperationErrorCallbackDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.ViewSeriesContextProvider;
import com.brabetor.client.framemanager.types.ViewSeriesContextProvider.CalculMethod;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereViewSeriesOperationContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Description: Generates a frame that shows series of numbers (for various options) calculated by a simulation in read-only mode
 * and an infinite progress bar until the calculation is over
 *
 */
public class ViewSeriesFrame extends ATRInternalFrame {

    private static final Log LOG = LogFactory.getLog(ViewSeriesFrame.class);

    private final InfiniteProgressPanel glassPane;
    /**
     * Assigned only inside the worker thread; it stays null if building the context throws, and
     * the finally block then passes null on.
     */
    private RiskAmpereViewSeriesOperationContext context = null;
    private final ViewSeriesContextProvider provider;

    /**
     * @param provider
     */
    @FrameBuilder
    public ViewSeriesFrame(@FrameParameter("provider") final ViewSeriesContextProvider provider) {
        super(TechUnitRightType.RISK_AMPERE_RESULTS);
        this.provider = provider;

        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        // Cancel is removed from the command panel rather than hidden, leaving Close as the way to
        // dismiss the frame.
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        String label = ATRResource.getString("RiskAmpereRestitution.volatility");
        // The title reads name - measure - effect type - portfolio name, where the measure is
        // tracking error or volatility according to the provider.
        if (provider.isTrackingError()) {
            label = ATRResource.getString("RiskAmpereRestitution.trackingError");
        }
        setTitle(provider.getName() + " - " + label + " - " + provider.getEffectTypeName() + " - " + provider.getPortfolioMo().get(PortfolioType.NAME));
        setMinimumSize(new Dimension(500, 400));
        setPreferredSize(new Dimension(750, 500));
        setFrameIcon(IconsResource.getImageIcon("restitution.risk.ampere.instrument"));
        pack();

        // The progress panel is created after pack() and is not added yet, so it does not affect
        // the packed size; it takes the content pane's size when started.
        glassPane = new InfiniteProgressPanel();

        // Only starts the calculation; the constructor returns before the results exist.
        createViewSeriesPanel();
    }


    private void createViewSeriesPanel() {
        try {
            // The operation runs off the calling thread so the frame can appear and animate the
            // progress panel in the meantime.
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        startGlassPane();
                        // ends up in context
                        final MoSet moSet = MoSetBuilder.init().addAll(moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE})).getMoSet();
                        // The context carries the portfolio id, configuration, begin and
                        // calculation dates, group, effect type, converted method and
                        // tracking-error flag. It also carries an error dialog parented on this
                        // frame that uses the cached typology objects.
                        context = new RiskAmpereViewSeriesOperationContext(
                                provider.getPortfolioMo().get(PortfolioType.ID),
                                provider.getConfigId(),
                                provider.getBeginDate(),
                                provider.getCalculDate(),
                                provider.getGroupId(),
                                provider.getEffectTypeId(),
                                convert(provider.getCalculMethod()),
                                provider.isTrackingError(), // tracking error or volatility
                                new AuditOperationErrorCallbackDialog(ViewSeriesFrame.this, moSet, moAccess.getDescriptionHandler()));
                        // The finally block below runs whether this returns or throws, so the
                        // progress panel is stopped in both cases.
                        moAccess.runOperation(context);
                    } catch (final Exception e) {
                        // Failures are only logged; the finally block still builds the result
                        // panel from whatever the context holds.
                        LOG.error(e);
                    } finally {
                        stopGlassPaneAndDisplayResult(context);
                    }
                }

            };
            thread.start();
        } catch (final Exception e) {
            // Catches failures in creating or starting the thread itself, not in the operation.
            LOG.error(e);
        }
    }


    /**
     * Maps the provider's CalculMethod to the operation's enum constant of the same name; any
     * other value, null included, yields null.
     */
    private RiskAmpereViewSeriesOperationContext.CalculMethod convert(final CalculMethod calculMethod) {
        if (calculMethod == CalculMethod.ALL)
            return RiskAmpereViewSeriesOperationContext.CalculMethod.ALL;
        else if (calculMethod == CalculMethod.EX_ANTE)
            return RiskAmpereViewSeriesOperationContext.CalculMethod.EX_ANTE;
        else if (calculMethod == CalculMethod.EX_POST)
            return RiskAmpereViewSeriesOperationContext.CalculMethod.EX_POST;
        return null;
    }


    private void startGlassPane() {
        // Uses the content pane's current size so the overlay covers the frame's content.
        final Dimension size = getContentPane().getSize();
        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        glassPane.start();
        // Added at CENTER, the same position later used for the results panel.
        getContentPane().add(glassPane, BorderLayout.CENTER);

    }

    /**
     * ViewSeriesPanel.isPanelDisplayed decides whether the frame survives: false disposes it, true
     * places the panel in the center.
     */
    private void stopGlassPaneAndDisplayResult(final RiskAmpereViewSeriesOperationContext operationContext) {
        try {
            final ViewSeriesPanel viewSeriesPanel = new ViewSeriesPanel(operationContext, moAccess, this);
            if (!viewSeriesPanel.isPanelDisplayed()) {
                dispose();
            } else {
                getContentPane().add(viewSeriesPanel, BorderLayout.CENTER);
            }
        } finally {
            // Kept in finally so the animation stops even if building the panel throws.
            glassPane.stop();
        }

    }


    @Override
    protected boolean isModified() {
        // Always reports no changes, since nothing in the frame is editable.
        return false;
    }


    @Override
    protected boolean commit() {
        return true;
    }

}
