/*
 * Shows the report messages of one or two status handlers in a modal status table over the given
 * set. Every public method refreshes its handlers before asking for messages, then hands the
 * collected messages to one shared display routine. The methods differ only in what happens when
 * nothing is reported: the first shows a confirmation message, the others do nothing.
 */
package com.brabetor.client.di.format.helper;

import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;

import java.util.List;

import javax.swing.JComponent;

public class DisplayCheckResultsHelper {
    public static void displayCheckResults(MoSetStatusHandler statusProvider, MoSet moSet, MoDescriptionHandler descriptionHandler, JComponent panel) {
        // Refresh first so hasMessages and getReportMessages reflect the set's current state
        // rather than an earlier run.
        statusProvider.refresh();
        if (!statusProvider.hasMessages()) {
            MessageDialog.showMessageDialog(panel, Message.warning("msg.di.format.allChecksOK"));
            return;
        }
        display(moSet, statusProvider.getReportMessages(), descriptionHandler, panel);

    }

    /**
     * Quiet variant: nothing is shown when the checks pass.
     */
    public static void displayCheckResultsIfErrors(MoSetStatusHandler statusProvider, MoSet moSet, MoDescriptionHandler descriptionHandler, JComponent panel) {

        statusProvider.refresh();
        if (!statusProvider.hasMessages()) {
            return;
        }
        display(moSet, statusProvider.getReportMessages(), descriptionHandler, panel);

    }

    public static void displayCheckResultsIfErrors(MoSetStatusHandler statusProvider, MoSetStatusHandler secondStatusProvider, MoSet moSet, MoDescriptionHandler descriptionHandler, JComponent panel) {
        statusProvider.refresh();
        secondStatusProvider.refresh();
        // The table opens when either handler reports something.
        if (!statusProvider.hasMessages() && !secondStatusProvider.hasMessages()) {
            return;
        }

        List<ReportMessage> reportMessages = statusProvider.getReportMessages();
        // The second handler's messages are appended after the first's, so both appear in one
        // table.
        reportMessages.addAll(secondStatusProvider.getReportMessages());

        display(moSet, reportMessages, descriptionHandler, panel);

    }

    private static void display(MoSet moSet, List<ReportMessage> reportMessages, MoDescriptionHandler descriptionHandler, JComponent panel) {
        // Built modal, so the user must close the table before going back to the panel.
        JMoStatusTableDialog.init(moSet, reportMessages, descriptionHandler, panel)
                .setModal(true)
                .get()
                .showDialog();
    }
}
