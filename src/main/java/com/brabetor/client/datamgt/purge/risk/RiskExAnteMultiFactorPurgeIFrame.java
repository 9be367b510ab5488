package com.brabetor.client.datamgt.purge.risk;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Dialog for purging risk results
 *
 */
public class RiskExAnteMultiFactorPurgeIFrame extends AbstractPurgeIFrame {

    private RiskPurgePanel panel;

    /**
     * Constructor used only by the FrameManager
     */
    @FrameBuilder
    public RiskExAnteMultiFactorPurgeIFrame() {
        // Uses the multi factor right and help code; the other constructor lets callers supply
        // their own.
        this(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR,
                ScreenCodesType.RISK_EX_ANTE_MULTI_FACTOR_PURGE);
    }

    /**
     * Constructor
     *
     * @param unitRightMo {@link TechUnitRightType} object allowing the access right on the menu
     * @param codeMo      {@link ScreenCodesType} for the help
     */
    public RiskExAnteMultiFactorPurgeIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo,
                new Dimension(400, 200),
                codeMo,
                ATRResource.getString("purge.risk.exante.multifactor.confirm.dialog-title"),
                RiskExAnteMultiFactorPurgeIFrame.class.getName());
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // All the purge is managed by the panel; 414 is the ex ante multi factor risk treatment
        panel = new RiskPurgePanel(moAccess, 414);
        return panel;
    }

    protected boolean isModified() {
        // Nothing to be committed here...
        return false;
    }

    protected boolean commit() {
        // Nothing to be committed here...
        return false;
    }

    /**
     * Method to initialise the panel into the dialog.
     *
     * @param portfolioMo {@link ManagedObject} to use for the purge
     * @param configMo    {@link ManagedObject} to use for the purge, can be <code>null</code>
     * @param beginDate   {@link Date} to use for the purge
     * @param calculDate  {@link Date} to use for the purge
     */
    @FrameInit
    public void initializeSelection(
            @FrameParameter("portfolioMo") final ManagedObject portfolioMo,
            @FrameParameter("configMo") final ManagedObject configMo,
            @FrameParameter("beginDate") final Date beginDate,
            @FrameParameter("calculDate") final Date calculDate) {
        // The panel takes dates first and ids second, unlike this method's parameters. A null
        // portfolio or configuration is passed on as a null id, not read.
        panel.initialiseSelection(beginDate,
                calculDate,
                portfolioMo != null ? portfolioMo.get(PortfolioType.ID) : null,
                configMo != null ? configMo.get(TPortfConfigType.ID) : null
        );
    }
}
