/*
 * Hosts a TaskInfoAssociationPanel for one TaskInfoType in an internal frame with an Apply button
 * and a Cancel button that carries the Close label, and hands change tracking and saving to that
 * panel. The nested Builder creates these frames for the menu system, with shortcut factories for
 * deadline, role and priority associations.
 */
package com.brabetor.attrib.client.panels.workflow.taskinfo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class TaskInfoAssociationFrame extends ATRInternalFrame {

    private final TaskInfoAssociationPanel taskInfoAssociationPanel;

    private TaskInfoAssociationFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo, TaskInfoType taskInfoType, String title) {
        super(unitRightMo, screenCodeMo);
        getBtApply().setVisible(true);
        getBtCancel().setVisible(true);
        // Cancel takes Close's text before Close is hidden, so the one visible exit button reads
        // as Close.
        getBtCancel().setText(getBtClose().getText());
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);

        setTitle(title);

        // moAccess and isRightReadOnly are inherited from ATRInternalFrame; passing the read-only
        // flag makes the user's rights limit the panel too.
        taskInfoAssociationPanel = new TaskInfoAssociationPanel(moAccess, isRightReadOnly, taskInfoType);
        getContentPane().add(taskInfoAssociationPanel, BorderLayout.CENTER);

        // pack sizes the frame from its content before the 800 by 600 minimum and the maximal
        // preferred size are applied.
        pack();
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    /**
     * Both checks go to the panel, which owns the edited associations, so the frame's Apply and
     * close handling follow the panel's state.
     */
    @Override
    protected boolean isModified() {
        return taskInfoAssociationPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return taskInfoAssociationPanel.commit();
    }

    public static class Builder implements FrameBuilder {
        private final TaskInfoType taskInfoType;
        private final String title;

        /**
         * Keeps the type and title so that each create call builds a frame for the same
         * association kind.
         */
        public Builder(TaskInfoType taskInfoType, String title) {
            this.taskInfoType = taskInfoType;
            this.title = title;
        }

        public static Builder deadline() {
            return new Builder(TaskInfoType.DEADLINE, ATRResource.getString("workflow.deadline.associations"));
        }

        public static Builder role() {
            return new Builder(TaskInfoType.ROLE, ATRResource.getString("workflow.role.associations"));
        }

        public static Builder priority() {
            return new Builder(TaskInfoType.PRIORITY, ATRResource.getString("workflow.priority.associations"));
        }

        @Override
        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context,
                                     ActionListener actionListener) throws Exception {
            return new TaskInfoAssociationFrame(unitRight, screenCode, taskInfoType, title);
        }

        @Override
        public Context getContext() {
            // The context name is the frame class name followed by the task info type's string
            // form, so deadline, role and priority frames get different contexts.
            return new SimpleContext(TaskInfoAssociationFrame.class.getName() + taskInfoType);
        }

        @Override
        public void updatePreviouslyOpened(JInternalFrame frame) {
            // Nothing to do, we just display the frame.
        }
    }
}
