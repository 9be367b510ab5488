/*
 * Shows an internal launch window whose panel picks an entity, a date range and which of two
 * recomputations to run, then starts them as one batch. The constructor wires the panel to the
 * window's execute button through a callback, so the button follows the two checkboxes. execute
 * validates the dates, reads every input from the panel and passes it to the batch wrapper
 * together with the current user id.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.impact.ImpactBatchWrapper;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;

public class RecomputeTotalReturnStatisticsIFrame extends LaunchInternalFrame {

    private final RecomputeTotalReturnStatisticsPanel recomputeTotalReturnStatisticsPanel;

    public RecomputeTotalReturnStatisticsIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setTitle(ATRResource.getString("recalculate.totalreturn.results"));
        // moAccess and isRightReadOnly are not declared in this class; they come from
        // LaunchInternalFrame, so the panel can only be built after super has run.
        recomputeTotalReturnStatisticsPanel = new RecomputeTotalReturnStatisticsPanel(moAccess, isRightReadOnly);
        EnableFunctor enableFunctor = new EnableFunctor() {
            @Override
            public void enableLaunchButton() {
                // The button is enabled while at least one box is ticked; with both cleared there
                // is nothing to launch.
                getBtnExecute().setEnabled(recomputeTotalReturnStatisticsPanel.launchStatistics() || recomputeTotalReturnStatisticsPanel.launchTotalReturn());
            }
        };
        // Registering the callback also runs it once, so with both boxes ticked by default the
        // button starts enabled.
        recomputeTotalReturnStatisticsPanel.setEnableFunctor(enableFunctor);
        getContentPane().add(recomputeTotalReturnStatisticsPanel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(700, 310));
        setResizable(false);
        setMaximizable(false);
        pack();
    }

    @Override
    protected boolean execute() {
        try {
            // Dates are checked first so that a bad range stops here, before any batch is
            // requested.
            recomputeTotalReturnStatisticsPanel.checkDates();
            ImpactBatchWrapper
                    .getInstance()
                    .launchRecomputeAfterImpactAnalysis(
                        recomputeTotalReturnStatisticsPanel.getEntityId(),
                        recomputeTotalReturnStatisticsPanel.getEntityTypeId(),
                        recomputeTotalReturnStatisticsPanel.getBeginDate(),
                        recomputeTotalReturnStatisticsPanel.getEndDate(),
                        recomputeTotalReturnStatisticsPanel.launchTotalReturn(),
                        recomputeTotalReturnStatisticsPanel.launchStatistics(),
                        false,
                        false,
                        false,
                        moAccess.getUserId()
                    );
            // true only after the batch call returned without throwing; each caught failure shows
            // its own kind of dialog and then falls through to false.
            return true;
        } catch (EntityAndDatesSelectionPanel.CheckException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
        } catch (BsmApplicationException e) {
            MessageDialog.showMessageDialog(this, e.getFunctionalMessage());
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        return false;
    }
}
