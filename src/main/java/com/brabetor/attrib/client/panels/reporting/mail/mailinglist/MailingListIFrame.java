/*
 * Hosts one MailingListPanel and forwards the frame's modified check, commit, disposal and entity
 * selection to it. The no-argument constructor, marked as the frame builder, supplies the
 * reporting mailing-list right and screen code. The full constructor rearranges the command
 * buttons and sizes the frame. The frame name and the init method are exposed through annotations,
 * and the init method passes its type and id parameters straight to the panel.
 */
package com.brabetor.attrib.client.panels.reporting.mail.mailinglist;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class MailingListIFrame extends ATRInternalFrame implements FixableActionFrame {

    private final MailingListPanel mailingListPanel;

    @FrameBuilder
    public MailingListIFrame() {
        this(TechUnitRightType.REPORTING_MAILING_LIST, ScreenCodesType.REPORTING_REPORT_MAILING_LIST);
    }

    public MailingListIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        // Apply stays visible and takes the OK icon while OK is hidden. Close takes the Cancel
        // icon, and Cancel is removed from the command panel. The frame therefore offers only
        // Apply and Close.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());

        getBtClose().setIcon(getBtCancel().getIcon());
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);

        setTitle(ATRResource.getString("MailingList.title"));
        setFrameIcon(IconsResource.getImageIcon("mailingList"));

        // The panel gets the frame's access object, a selection handler created for this frame
        // alone, and the inherited read-only flag.
        mailingListPanel = new MailingListPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);
        getContentPane().add(mailingListPanel, BorderLayout.CENTER);

        // pack runs before the 800 by 600 minimum and the maximal preferred size are set, so the
        // first layout comes from the content's own sizes.
        pack();
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @FrameName
    public static String getFrameName() {
        return "REPORT_MAILING_LIST";
    }

    protected boolean isModified() {
        return mailingListPanel.isModified();
    }

    protected boolean commit() {
        return mailingListPanel.commit();
    }

    @Override
    public void dispose() {
        // The panel unregisters its changes listener before the frame itself is disposed.
        mailingListPanel.dispose();
        super.dispose();
    }

    @FrameInit
    public void selectEntity(@FrameParameter("type") ObjectType objectType,
                             @FrameParameter("id") Integer id) {
        mailingListPanel.selectEntity(objectType, id);
    }
}
