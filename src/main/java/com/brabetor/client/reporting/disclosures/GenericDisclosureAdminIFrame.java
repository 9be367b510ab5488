/*
 * Internal frame that hosts a GenericDisclosureAdminPanel. One constructor takes unit-right and
 * screen-code records. The other uses the fixed generic-disclosure right and screen codes, and
 * also loads comments for a given date and comment before sizing. init hides Apply, OK and Cancel,
 * keeps only Close, and builds the panel. isModified and commit delegate to the panel.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * Generic  disclosure admin internal frame
 */
public class GenericDisclosureAdminIFrame extends ATRInternalFrame {

    private GenericDisclosureAdminPanel genericDisclosureAdminPanel;

    /**
     * Creates new form GenericDisclosureAdminIFrame
     */
    public GenericDisclosureAdminIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        init();
        display();
    }

    public GenericDisclosureAdminIFrame(Date date, ManagedObject commentMo) {
        super(TechUnitRightType.GENERIC_ADMIN_DISCLOSURE, ScreenCodesType.DATA_REPORTING_GENERIC_DISCLOSURE);
        init();
        // Must follow init(), which is where the panel is created.
        genericDisclosureAdminPanel.loadComments(date, commentMo);
        display();
    }

    private void display() {
        // The minimum is 500x400 and the preferred size is 850x630; pack() then applies the
        // preferred size.
        setMinimumSize(new Dimension(500, 400));
        setPreferredSize(new Dimension(850, 630));
        pack();
    }

    void init() {
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        getBtCancel().setVisible(false);
        getBtClose().setVisible(true);
        // Close takes Cancel's icon, which is still readable although Cancel itself is hidden.
        getBtClose().setIcon(getBtCancel().getIcon());
        setTitle(ATRResource.getString("GenericDisclosure.Admin"));
        // Each frame gets a fresh MoSelectionHandler and passes along its own moAccess and
        // read-only flag.
        genericDisclosureAdminPanel = new GenericDisclosureAdminPanel(moAccess, new MoSelectionHandler(), super.isRightReadOnly);
        getContentPane().add(genericDisclosureAdminPanel, BorderLayout.CENTER);
    }

    @Override
    protected boolean isModified() {
        return genericDisclosureAdminPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return genericDisclosureAdminPanel.commit();
        } catch (Exception ex) {
            // The exception is shown to the user and then falls through to return false, so the
            // caller treats the commit as failed.
            ExceptionDialog.showException(ex);
        }
        return false;
    }
}
