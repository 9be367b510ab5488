/*
 * Hosts a panel for editing the constituents of one linked fund. Apply is shown and OK is hidden,
 * and the isModified and commit overrides hand change tracking and saving to the panel. Both
 * public constructors lead to one private constructor. One takes caller-supplied unit-right and
 * screen-code objects and passes a null fund id. The @FrameBuilder one takes the fund id from the
 * "linkFundId" frame parameter and uses the fixed LINKED_FUND unit right and
 * LINKED_FUND_CONSTITUENTS screen code.
 */
package com.brabetor.attrib.client.frames.portfolio.linkedfund;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.LinkedFundConstituentsPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

@SuppressWarnings("serial")
public class LinkedFundConstituentsIFrame extends ATRInternalFrame {
    private final LinkedFundConstituentsPanel constituentsPanel;

    public LinkedFundConstituentsIFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
        // Passes null as the fund id, so the panel starts with no fund given by the caller.
        this(unitRightMo, screenCodeMo, null);
    }

    @FrameBuilder
    public LinkedFundConstituentsIFrame(@FrameParameter("linkFundId") final Integer selectedLinkedFundId) {
        this(TechUnitRightType.LINKED_FUND, ScreenCodesType.LINKED_FUND_CONSTITUENTS, selectedLinkedFundId);
    }

    private LinkedFundConstituentsIFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo,
            final Integer selectedLinkedFundId) {
        super(unitRightMo, screenCodeMo);
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        setTitle(ATRResource.getString("linkedFund.constituentEdition"));
        setFrameIcon(IconRepository.LINKED_FUND_CONSTITUENTS_ICON);
        // The inherited isRightReadOnly flag is passed to the panel along with the fund id.
        this.constituentsPanel =
                new LinkedFundConstituentsPanel(selectedLinkedFundId, true, false, this.moAccess, isRightReadOnly);
        getContentPane().add(this.constituentsPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(700, 400));
        setPreferredSize(new Dimension(900, 500));
        
        pack();
    }

    @Override
    protected boolean isModified() {
        return this.constituentsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // A commit exception is shown in a dialog and turned into false, so the caller sees a
            // failed save rather than an error.
            return this.constituentsPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

}
