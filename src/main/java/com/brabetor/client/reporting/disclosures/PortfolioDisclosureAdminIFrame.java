/*
 * Shows a PortfolioDisclosureAdminPanel in an internal frame that has only a close button. One
 * constructor takes the right and screen-code objects from the caller. The other uses fixed
 * portfolio-disclosure constants and loads comments for a given portfolio, comment and date before
 * display. isModified and commit pass straight through to the panel, and commit exceptions are
 * shown in a dialog.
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

public class PortfolioDisclosureAdminIFrame extends ATRInternalFrame {
    private PortfolioDisclosureAdminPanel ptfDisclosureAdminPanel;

    public PortfolioDisclosureAdminIFrame(ManagedObject unitRightMo, ManagedObject codeMo){
        super(unitRightMo, codeMo);
        init();
        display();
    }

    /**
     * For portfolio based comment selection
     */
    public PortfolioDisclosureAdminIFrame(ManagedObject portfMo,ManagedObject commentMo, Date date){
        // Uses fixed right and screen-code constants instead of objects from the caller.
        super(TechUnitRightType.PORTFOLIO_ADMIN_DISCLOSURE, ScreenCodesType.DATA_REPORTING_PORTFOLIO_DISCLOSURE);
        init();
        // Runs after init, which creates the panel, and before display, so pack sizes the frame
        // with the comments already loaded.
        this.ptfDisclosureAdminPanel.loadComments(portfMo,commentMo, date);
        display();
    }

    private void display(){
        setMinimumSize(new Dimension(500, 400));
        setPreferredSize(new Dimension(850, 630));
        pack();
    }

    /**
     * Must run before the panel is used, because the panel field is set only here.
     */
    void init(){

        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        getBtCancel().setVisible(false);
        getBtClose().setVisible(true);
        // The close button borrows the cancel icon, since the cancel button itself is hidden.
        getBtClose().setIcon(getBtCancel().getIcon());
        setTitle(ATRResource.getString("PortfolioDisclosure.Admin"));
        this.ptfDisclosureAdminPanel = new PortfolioDisclosureAdminPanel(moAccess, new MoSelectionHandler(),isRightReadOnly);
        getContentPane().add(ptfDisclosureAdminPanel,BorderLayout.CENTER);
    }

    @Override
    protected boolean isModified() {
        return this.ptfDisclosureAdminPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // Exceptions are shown in a dialog and turned into false, the same way
            // ManagmentCommentIFrame handles them.
            return ptfDisclosureAdminPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }
}
