/*
 * Wraps the audit panel in an internal frame that the frame manager can build, name and
 * initialise. The no-argument builder supplies the FIA audit right and screen code, and the frame
 * is registered under the name "audit". Initialisation parameters are forwarded to the panel's
 * updateValues, which may fill the criteria and launch an audit. The frame holds no editable data,
 * so modification and commit both report false, the OK button is hidden and Cancel is relabelled
 * to close.
 */
package com.brabetor.client.fia.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditTauxFrame extends ATRInternalFrame {

    private static final Log LOG = LogFactory.getLog(AuditTauxFrame.class);
    private AuditPanel auditPanel;

    @FrameBuilder
    public AuditTauxFrame() {
        this(TechUnitRightType.AUDIT_FIA, ScreenCodesType.CALCULATIONS_FIA_AUDIT);
    }

    public AuditTauxFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // Called before the panel is built, since the panel queries portfolios in its constructor.
        moAccess.useFiltering(PortfolioType.INSTANCE);

        try {
            auditPanel = new AuditPanel(moAccess);
            setFrameIcon(IconsResource.getImageIcon("simulation.fia"));
            setTitle(ATRResource.getString("AuditCalculTaux.audit"));
            setName(AuditTauxFrame.class.getName());
            btCancel.setText(ATRResource.getString("button.Close"));
            btOk.setVisible(false);
            getContentPane().add(auditPanel, BorderLayout.CENTER);
            pack();
            // A construction error is logged and rethrown, so no frame without an audit panel
            // is returned.
            setPreferredSize(new Dimension(800, 500));
        } catch (Exception e) {
            LOG.error(e);
            throw new IllegalStateException(e);
        }
    }

    @FrameName
    public static String getFrameName() {
        return "audit";
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

    @FrameInit
    public void updateValues(@FrameParameter("portfId") Integer portfId,
            @FrameParameter("instrId") Integer instrId, @FrameParameter("beginDate") Date beginDate,
            @FrameParameter("endDate") Date endDate, @FrameParameter("configId") Integer configId) {
        // A null instrId fills the criteria without running an audit.
        auditPanel.updateValues(portfId, instrId, beginDate, endDate, configId);
    }

}
