/*
 * Runs the FUA check operation for a selected management object and its composition shares on a
 * background thread, then shows the outcome inside this panel. While the check runs, an
 * InfiniteProgressPanel replaces the panel's content; when it ends, whether it succeeded or threw,
 * the progress panel is stopped and resultsPanel takes its place. The check fills resultsPanel
 * with either a scrolling message table, for outsourced management, or a
 * ShareClassificationDetailPanel built from the inspection results, shares and portfolios the
 * operation returns. The constructor starts the check at once, so the layout objects must already
 * exist.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.control;

import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.restitution.JMessageDialog;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.FUACheckOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel {@link JPanel} used to show result of the fund universe analysis check operation.
 */
public class FundUniverseAnalysisControlPanel extends JPanel {

    /**
     * Used both to run the check operation and to supply the description handler and locale that
     * render its messages.
     */
    private final MoAccess moAccess;

    /**
     * Created once in createLayout and reused: started before the check and stopped after it.
     */
    private InfiniteProgressPanel glassPane;
    /**
     * Filled by the worker thread and then swapped in on the event thread; it stays empty if the
     * check throws before anything is added.
     */
    private JPanel resultsPanel;

    /**
     * Creates a {@link FundUniverseAnalysisControlPanel}.
     * 
     * @param selectedFUAMo
     *            management selected.
     * @param fuaCompositionShareMos
     *            Shares to check.
     * @param moAccess
     *            object needed to run the check operation.
     */
    public FundUniverseAnalysisControlPanel(final ManagedObject selectedFUAMo, final MoList fuaCompositionShareMos, final MoAccess moAccess) {
        this.moAccess = moAccess;

        // createLayout must run before launchCheck, because the worker thread uses glassPane and
        // resultsPanel, which would otherwise still be null.
        createLayout();
        launchCheck(selectedFUAMo, fuaCompositionShareMos);
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        setSize(JComponentUtils.MAX_DIMENSION);

        glassPane = new InfiniteProgressPanel();
        resultsPanel = new JPanel(new BorderLayout());
        resultsPanel.setName("resultsPanel");
    }

    private void launchCheck(final ManagedObject selectedFUAMo, final MoList fuaCompositionShareMos) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                // Errors are shown in a dialog; the finally block always clears the busy state and
                // swaps in the results panel, even if empty after a failure. The panel's children
                // and the dialog are changed on the event thread, the check runs on this one.
                try {
                    // This call queues the work without waiting for it, so the check can start
                    // before the progress panel is on screen.
                    SwingUtilities.invokeLater(() -> {
                        startGlassPane();
                        revalidate();
                    });
                    GUIUtils.busyOn(FundUniverseAnalysisControlPanel.this);
                    launchFundUniverseAnalysisCheck(selectedFUAMo, fuaCompositionShareMos);
                } catch (final Exception e) {
                    SwingUtilities.invokeLater(() -> GUIDialog.showExceptionDialog(FundUniverseAnalysisControlPanel.this, e));
                } finally {
                    GUIUtils.busyOff(FundUniverseAnalysisControlPanel.this);
                    // Because the event thread runs queued tasks in order, this stop always
                    // follows the start queued above, even if the check finishes very quickly.
                    SwingUtilities.invokeLater(FundUniverseAnalysisControlPanel.this::stopGlassPaneAndDisplayResult);
                }
            }
        };

        thread.start();
    }

    private void startGlassPane() {
        // The size is read when the task runs, so it is MAX_DIMENSION from createLayout or
        // whatever size a parent layout has since given the panel.
        final Dimension size = getSize();

        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        glassPane.start();

        // All existing children are removed so that only the progress panel shows while the check
        // runs.
        removeAll();
        add(glassPane, BorderLayout.CENTER);
    }

    private void stopGlassPaneAndDisplayResult() {
        glassPane.stop();

        removeAll();
        // A fresh BorderLayout is installed before re-adding, and the CENTER constraint below
        // depends on it.
        setLayout(new BorderLayout());
        add(resultsPanel, BorderLayout.CENTER);

        // Wakes any thread waiting on this panel's monitor once the results panel is in place,
        // before revalidation.
        synchronized (this) {
            notifyAll();
        }

        revalidate();
    }

    private void launchFundUniverseAnalysisCheck(final ManagedObject selectedFUAMo, final MoList fuaCompositionShareMos) {
        final FUACheckOperationContext context = new FUACheckOperationContext(selectedFUAMo, fuaCompositionShareMos);
        // The context is read right after this call returns, so the messages and inspection data
        // are expected to be in it by then.
        moAccess.runOperation(context);
        final List<Message> messages = context.getMessages();

        // Outsourced management shows only the operation's messages; any other mode shows
        // per-share classification details for the management's segment.
        if (TFUAModeType.isOutsourcedFuaManagement(selectedFUAMo)) {
            // The stringifier gets an empty MoSetImpl as its object set, along with the access
            // object's description handler and locale, to turn message parameters into text.
            final MessageParamStringifier paramStringifier = ClientSideMessageParamStringifier.get(new MoSetImpl(), moAccess.getDescriptionHandler(),
                    BrabetorObjectTypeProvider.get(), moAccess.getLocale());
            resultsPanel.add(new JScrollPane(new JMessageDialog.JMessageTable(messages, paramStringifier)));
        } else {
            // The segment id is read from the selected management object and passed unchanged to
            // the detail panel.
            final Integer udSegmentId = selectedFUAMo.get(FUAManagementType.UD_SEGMENT_ID);
            ShareClassificationDetailPanel shareClassificationDetailPanel = new ShareClassificationDetailPanel(udSegmentId, context.getInspectionResultMos(),
                    context.getInspectionResultDetailMos(), context.getShareMos(), context.getPortfolioMos(), moAccess);
            // resultsPanel gets its content here, before stopGlassPaneAndDisplayResult attaches it
            // to this panel.
            resultsPanel.add(shareClassificationDetailPanel);
        }
    }
}
