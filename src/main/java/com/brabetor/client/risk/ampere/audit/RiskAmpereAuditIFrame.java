/*
 * Opens a read-only internal frame that audits a risk ampere calculation for one portfolio,
 * configuration and date range. The constructor passes its parameters, the frame's moAccess and
 * the frame itself to a RiskAmpereAuditOperationLoader, then places a RiskAmpereAuditPanel built
 * on that loader in the content pane. Only the Close button is left usable, and nothing can be
 * modified or committed.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.risk.RiskAmpereCalculMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class RiskAmpereAuditIFrame extends ATRInternalFrame {
    @FrameBuilder
    public RiskAmpereAuditIFrame(@FrameParameter("ptfId") Integer portfolioId,
                                 @FrameParameter("ptfConfigId") Integer portfConfigId,
                                 @FrameParameter("calculDate") Date calculDate,
                                 @FrameParameter("beginDate") Date beginDate,
                                 @FrameParameter("calculMethod") RiskAmpereCalculMethod calculMethod) {
        super(TechUnitRightType.LAUNCH_RISK_AMPERE);
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        // Cancel is taken out of the command panel rather than hidden, unlike Apply and OK.
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        setTitle(ATRResource.getString("riskAmpere.audit"));
        setFrameIcon(IconsResource.getImageIcon("simulation.risk.ampere"));

        RiskAmpereAuditOperationLoader auditOperationLoader = new RiskAmpereAuditOperationLoader(
            portfolioId, portfConfigId, beginDate, calculDate, calculMethod, moAccess, this
        );
        RiskAmpereAuditPanel riskAmpereAuditPanel = new RiskAmpereAuditPanel(moAccess, auditOperationLoader);
        getContentPane().add(riskAmpereAuditPanel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(500, 400));
        // This call replaces the 500x400 size set just before, so pack() sizes the frame from
        // JComponentUtils.MAX_DIMENSION.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    /**
     * The frame edits nothing, so it never reports pending changes.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    /**
     * Nothing needs saving, so commit always reports success.
     */
    @Override
    protected boolean commit() {
        return true;
    }

}
