/*
 * Hosts a ManagmentCommentEditPanel in an internal frame. Whether commentId is null decides
 * whether the panel edits an existing comment or creates one in defaultLg. Change tracking and
 * commit are passed to the panel. An exception thrown during commit is shown in a dialog and
 * turned into a false result.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.reporting.disclosures.utils.CommentDefaultLanguage;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ManagmentCommentIFrame extends ATRInternalFrame {

    private final ManagmentCommentEditPanel commentEditPanel;    

    /**
     * Constructor for edition mode
     */
    public ManagmentCommentIFrame(Integer commentId,ManagedObject unitRightMo){
        // A null language sends an existing comment to edition mode.
        this(commentId,null, unitRightMo);
    }

    /**
     * Constructor for creation mode
     */
    public ManagmentCommentIFrame(String defaultLg,ManagedObject unitRightMo){
        // A null id makes createPanel choose creation mode with the given language.
        this(null,defaultLg, unitRightMo);
    }

    @FrameBuilder
    public ManagmentCommentIFrame(
            @FrameParameter("commentId") Integer commentId,
            @FrameParameter("defaultLg") String defaultLg,
            @FrameParameter("unitRightMo") ManagedObject unitRightMo){
        // The panel is created only after this call, because createPanel uses the inherited
        // moAccess and isRightReadOnly.
        super(unitRightMo);
        setTitle(ATRResource.getString("ManagementComment"));
        setFrameIcon(IconsResource.getImageIcon("comment-icon"));

        // The field is final and set once, so isModified and commit always refer to this same
        // panel.
        this.commentEditPanel = createPanel(commentId,defaultLg);
        getContentPane().add(commentEditPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(500, 450));
        setPreferredSize(new Dimension(750, 630));
        pack();
    }

    @Override
    protected boolean isModified() {
        return commentEditPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // Any exception is shown to the user and reported as a failed commit with false, so it
            // does not propagate.
            return commentEditPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    private ManagmentCommentEditPanel createPanel(Integer commentId,String defaultLg){
        // A non-null id always wins and defaultLg is then ignored. Otherwise defaultLg is wrapped
        // in a CommentDefaultLanguage built with this frame's moAccess.
        if (commentId != null)
            return new ManagmentCommentEditPanel(commentId, new MoSelectionHandler(),moAccess,isRightReadOnly);
        else  
            return new ManagmentCommentEditPanel(new CommentDefaultLanguage(defaultLg,moAccess), 
                    new MoSelectionHandler(),moAccess,isRightReadOnly);
    }
}
