/*
 * Wraps the status table in a dialog that the caller configures through the Builder returned by
 * init, then opens with showDialog. The constructor lays out the scrolling table above either a
 * single closing button or a save question with OK and Cancel buttons. Each button hides and
 * disposes the dialog. OK and Cancel also record the choice, which isOk reports afterwards. The
 * Builder's options, including stringifiers registered per object type, reach the table when get
 * builds the dialog.
 */
package com.brabetor.gui.mo.table.status;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JMoStatusTableDialog extends JDialog {

    private static final boolean IS_CANCEL = false;
    private static final boolean IS_OK = true;
    /**
     * Starts as cancel, so the result stays false unless OK is pressed: Cancel, the single closing
     * button and the window frame all leave it false.
     */
    private boolean okOrCancelOption = IS_CANCEL;

    private JMoStatusTableDialog(String title, MoSet moSet, List<ReportMessage> reportMessages,
                                MoDescriptionHandler descriptionHandler, Component parent, boolean withOkCancel,
                                Map<String, MoStringifier> specificStringifierByObjectTypeName) {
        // The owner is the root frame of the parent component; the dialog is created modal, and
        // get then applies the builder's modal setting.
        super(GUIUtils.getRootFrameForComponent(parent), true);
        setTitle(title);
        JPanel panel = new JPanel(new GridBagLayout());
        // Row 0 has weights 1 and fill BOTH, so the table takes all extra space while the button
        // rows below keep their preferred size.
        panel.add(new JScrollPane(new JMoStatusTable(moSet, reportMessages, descriptionHandler, specificStringifierByObjectTypeName)),
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        // With OK/Cancel the question label sits in row 1 and the buttons in row 2; otherwise a
        // single button takes row 1.
        if (withOkCancel) {
            JPanel optionsBtnPanel = new JPanel(new FlowLayout());
            optionsBtnPanel.add(new JButton(new OkDialogAction()));
            optionsBtnPanel.add(new JButton(new CancelDialogAction()));
            panel.add(new JLabel(GUIResource.getGuiString("answer.message.doYouWantToSaveModif")),
                    new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(5, 5, 5, 5), 0, 0));
            panel.add(optionsBtnPanel,
                    new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(5, 5, 5, 5), 0, 0));
        } else {
            panel.add(new JButton(new CloseDialogAction()),
                    new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(5, 5, 5, 5), 0, 0));
        }
        panel.setPreferredSize(new Dimension(800, 300));
        this.getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * For a modal dialog setVisible(true) blocks until the dialog is hidden, so isOk can be read
     * right after this returns.
     */
    public void showDialog() {
        this.pack();
        GUIUtils.centerWindow(this);
        this.setVisible(true);
    }

    /**
     * True only after OkDialogAction has run.
     */
    public boolean isOk() {
        return this.okOrCancelOption;
    }

    /**
     * Dismisses the dialog without recording a choice; it is shown under the OK label when no
     * OK/Cancel question is asked.
     */
    private class CloseDialogAction extends AbstractAction {

        private CloseDialogAction() {
            super("OK");
            this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button.ok.icon"));
        }

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
    }

    private class OkDialogAction extends AbstractAction {

        private OkDialogAction() {
            super("OK");
            this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button.ok.icon"));
        }

        public void actionPerformed(ActionEvent e) {
            okOrCancelOption = IS_OK;
            setVisible(false);
            dispose();
        }

    }

    private class CancelDialogAction extends AbstractAction {

        private CancelDialogAction() {
            super("Cancel");
            this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("cancelButton"));
        }

        public void actionPerformed(ActionEvent e) {
            okOrCancelOption = IS_CANCEL;
            setVisible(false);
            dispose();
        }

    }

    public static Builder init(MoSet moSet, List<ReportMessage> reportMessages, MoDescriptionHandler descriptionHandler, Component parent) {
        return new Builder(moSet, reportMessages, descriptionHandler, parent);
    }

    /**
     * Collects the dialog options; each call to get creates a new dialog, and every such dialog is
     * handed this builder's stringifier map itself.
     */
    public static class Builder {
        private String title = ATRResource.getString("Errors");
        private final MoSet moSet;
        private final List<ReportMessage> reportMessages;
        private final MoDescriptionHandler descriptionHandler;
        private final Component parent;
        /**
         * Keyed by object type name; registering a second stringifier for the same name replaces
         * the first.
         */
        private final Map<String, MoStringifier> specificStringifierByObjectTypeName = new HashMap<>();
        private boolean withOkCancel = false;
        /**
         * Defaults to modal, matching the modal flag given to the dialog's constructor.
         */
        private boolean modal = true;

        private Builder(MoSet moSet, List<ReportMessage> reportMessages, MoDescriptionHandler descriptionHandler, Component parent) {
            this.moSet = moSet;
            this.reportMessages = reportMessages;
            this.descriptionHandler = descriptionHandler;
            this.parent = parent;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withOkCancel() {
            this.withOkCancel = true;
            return this;
        }

        public Builder withSpecificStringifier(ObjectType objectType, MoStringifier specificMoStringifier) {
            specificStringifierByObjectTypeName.put(objectType.getName(), specificMoStringifier);
            return this;
        }

        public Builder setModal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public JMoStatusTableDialog get() {
            JMoStatusTableDialog dialog = new JMoStatusTableDialog(title, moSet, reportMessages, descriptionHandler, parent, withOkCancel,
                    specificStringifierByObjectTypeName);
            dialog.setModal(modal);
            return dialog;
        }
    }

}
