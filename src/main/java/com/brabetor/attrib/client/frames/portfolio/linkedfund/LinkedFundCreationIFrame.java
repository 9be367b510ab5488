/*
 * Hosts a panel for creating a new linked fund within the given entity group. It uses the fixed
 * LINKED_FUND unit right and the PORTFOLIO_MANAGEMENT screen code. Only Apply is shown. Change
 * tracking, saving and the help id all come from the panel. A commit exception is shown in a
 * dialog and reported as a failed save.
 */
package com.brabetor.attrib.client.frames.portfolio.linkedfund;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.LinkedFundCreationPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

@SuppressWarnings("serial")
public class LinkedFundCreationIFrame extends ATRInternalFrame {
    private final LinkedFundCreationPanel creationPanel;

    public LinkedFundCreationIFrame(final Integer entityGroupId) {
        super(TechUnitRightType.LINKED_FUND, ScreenCodesType.PORTFOLIO_MANAGEMENT);
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        setTitle(ATRResource.getString("linkedFund.new"));
        setFrameIcon(IconRepository.LINKED_FUND_ICON);
        setName(LinkedFundCreationIFrame.class.getName());
        // The entity group id goes unchanged to the panel, together with the inherited moAccess.
        this.creationPanel = new LinkedFundCreationPanel(entityGroupId, this.moAccess);
        getContentPane().add(this.creationPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(700, 400));
        setPreferredSize(new Dimension(900, 500));
        pack();
        setHelpIDProvider(this.creationPanel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        return this.creationPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return this.creationPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

}
