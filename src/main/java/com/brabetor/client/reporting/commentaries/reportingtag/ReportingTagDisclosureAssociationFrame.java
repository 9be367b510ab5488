/*
 * Internal frame for associating commentaries with a reporting tag, in two kinds: disclosures with
 * footnotes, or GIPS disclosures. The annotated constructor and the nested Builder both end in the
 * private constructor. That constructor relabels the buttons as Save and Cancel, picks a comments
 * panel handler for the tag kind and embeds a ReportingTagCommentariesAssociationPanel. The
 * modified check and commit are delegated to that panel.
 */
package com.brabetor.client.reporting.commentaries.reportingtag;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.reporting.commentaries.CommentsPanelHandler;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.DisclosureFootNotePanelHandler;
import com.brabetor.client.reporting.commentaries.gipsdisclosures.GipsDisclosuresPanelHandler;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class ReportingTagDisclosureAssociationFrame extends ATRInternalFrame {
    private final ReportingTagCommentariesAssociationPanel panel;

    @FrameBuilder
    public ReportingTagDisclosureAssociationFrame(
            @FrameParameter("reportingTag") ReportingTag type) {
        // Both tag kinds use the same REPORTING_TAG_GIPS unit right and screen code on this path.
        this(TechUnitRightType.REPORTING_TAG_GIPS, ScreenCodesType.REPORTING_TAG_GIPS, type);
    }

    private ReportingTagDisclosureAssociationFrame(ManagedObject unitRightMo, ManagedObject codeMo, ReportingTag type) {
        super(unitRightMo, codeMo);
        setTitle(type.title);
        // Apply is shown with OK's icon and the label Save, and Cancel takes Close's text. OK and
        // Close are hidden, so saving goes through Apply.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        getBtCancel().setVisible(true);
        getBtApply().setIcon(getBtOk().getIcon());
        getBtApply().setText(ATRResource.getString("button.Save"));
        getBtCancel().setText(getBtClose().getText());
        setFrameIcon(type.icon);

        // moAccess and isRightReadOnly come from the base frame, and the read-only flag is passed
        // on to the panel.
        panel = new ReportingTagCommentariesAssociationPanel(moAccess, isRightReadOnly, getCommentsPanelHandler(type));
        getContentPane().add(panel, BorderLayout.CENTER);

        // pack sizes the frame to its content first; the preferred size is then set to the maximum
        // dimension.
        pack();
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @FrameName
    public static String getFrameName(@FrameParameter("reportingTag") ReportingTag reportingTag) {
        // The name joins the class name with the tag's string form, so the two tag kinds get
        // distinct frame names.
        return ReportingTagDisclosureAssociationFrame.class.getName() + reportingTag;
    }


    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // Any exception from the panel's commit is shown in an exception dialog and reported
            // as a failed commit by returning false.
            return panel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    /**
     * Disclosures with footnotes and GIPS disclosures each get their own handler; any other value
     * returns null.
     */
    private CommentsPanelHandler getCommentsPanelHandler(ReportingTag reportingTag) {
        if (reportingTag == ReportingTag.DISCLOSURE_AND_FOOT_NOTE) {
            return new DisclosureFootNotePanelHandler();
        }
        if (reportingTag == ReportingTag.GIPS_DISCLOSURE) {
            return new GipsDisclosuresPanelHandler();
        }
        return null;
    }

    /**
     * Menu-side factory: each static init method fixes the tag kind, and create builds the frame
     * from the given unit right and screen code, ignoring the context and listener.
     */
    public static class Builder implements com.brabetor.gui.menus.FrameBuilder {
        private final ReportingTag type;

        private Builder(ReportingTag type) {
            this.type = type;
        }

        public static Builder initForDisclosuresAndFootNotes() {
            return new Builder(ReportingTag.DISCLOSURE_AND_FOOT_NOTE);
        }

        public static Builder initForGIPSDisclosures() {
            return new Builder(ReportingTag.GIPS_DISCLOSURE);
        }

        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode,
                com.brabetor.gui.menus.FrameBuilder.Context context, ActionListener actionListener) throws Exception {
            return new ReportingTagDisclosureAssociationFrame(unitRight, screenCode, type);
        }

        public com.brabetor.gui.menus.FrameBuilder.Context getContext() {
            // The context uses the same name as getFrameName for this tag kind.
            return new SimpleContext(getFrameName(type));
        }

        /**
         * Nothing needs refreshing when a frame of this kind is already open.
         */
        public void updatePreviouslyOpened(JInternalFrame frame) {
        }
    }
}
