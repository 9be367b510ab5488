/*
 * Frame for launching a workflow process instance from a LaunchProcessInstancePanel, with an
 * AlertLabel underneath. The inherited command bar is emptied and holds only an Execute button and
 * the close button. A click disables the button, shows an in-progress warning and runs the panel's
 * commit on a new thread. Swing updates go back through invokeLater: the alert is cleared after a
 * normal return, and the button is re-enabled whatever happens. The frame's own isModified and
 * commit always return false, so the Execute button is the only way a launch happens.
 */
package com.brabetor.attrib.client.panels.workflow.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LaunchProcessInstanceFrame extends ATRInternalFrame {

    private final LaunchProcessInstancePanel launchProcessInstancePanel;

    public LaunchProcessInstanceFrame(ManagedObject unitRightMo, ManagedObject codeMo) {

        super(unitRightMo, codeMo);

        btCancel.setText(getBtClose().getText());
        btOk.setText(ATRResource.getString("button.Execute"));
        btOk.setIcon(IconsResource.getImageIcon("execute-icon-btn"));

        setTitle(ATRResource.getString("Workflow"));
        setFrameIcon(IconsResource.getImageIcon("b-one.appli"));

        launchProcessInstancePanel = new LaunchProcessInstancePanel(moAccess);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(launchProcessInstancePanel, BorderLayout.CENTER);
        final AlertLabel alertLabel = new AlertLabel();
        mainPanel.add(alertLabel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Removes every inherited command button, btOk included, so only the Run button and
        // btClose added below appear.
        pnCommand.removeAll();
        final JButton runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disabled before the worker starts, so a second click cannot start a second
                // commit while one is running.
                runButton.setEnabled(false);
                alertLabel.warning(ATRResource.getStringWithEllipse("wf.preparation.in.progress"),
                        IconsResource.getImageIcon("in.progress"));
                // commit runs off the event dispatch thread, so the frame stays responsive and the
                // warning can paint during a long launch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchProcessInstancePanel.commit();
                            // This line is reached only when commit returns normally; if commit
                            // throws, the warning stays on screen and the exception ends the
                            // worker thread.
                            SwingUtilities.invokeLater(alertLabel::clear);
                        } finally {
                            // Re-enables the button on the event thread after both success and
                            // failure, so a failed launch does not leave it stuck disabled.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    runButton.setEnabled(true);
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        // With read-only rights the button starts disabled and can never be clicked, so the
        // finally block never runs to re-enable it.
        runButton.setEnabled(!isRightReadOnly);
        pnCommand.add(runButton);
        pnCommand.add(btClose);

        btClose.setVisible(true);
        // Replaces the icon set earlier; the last setFrameIcon call is the one shown.
        setFrameIcon(IconsResource.getImageIcon("action_treatment"));
        setMinimumSize(new Dimension(500,300));
        setResizable(true);
        setMaximizable(true);
        pack();
    }

    @Override
    protected boolean isModified() {
        // Nothing is kept as unsaved state here; the panel's work is committed only through the
        // Run button's thread.
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
