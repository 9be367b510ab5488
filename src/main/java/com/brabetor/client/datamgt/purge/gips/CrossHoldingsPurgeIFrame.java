package com.brabetor.client.datamgt.purge.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Dialog for purging cross holdings
 *
 */
public class CrossHoldingsPurgeIFrame extends AbstractPurgeIFrame {

    /**
     * Set only by getPurgePanel, so initialiseSelection and purge rely on the superclass having
     * called getPurgePanel first; otherwise they hit a null panel.
     */
    private CrossHoldingsPurgePanel panel;

    /**
     * Constructor used only by the FrameManager
     */
    @FrameBuilder
    public CrossHoldingsPurgeIFrame() {
        this(TechUnitRightType.LAUNCH_PURGE_CROSS_HOLDINGS, ScreenCodesType.LAUNCH_PURGE_CROSS_HOLDINGS);
    }

    /**
     * Constructor
     *
     * @param unitRightMo {@link TechUnitRightType} object allowing the access right on the frame
     * @param codeMo      {@link ScreenCodesType} for the help
     */
    public CrossHoldingsPurgeIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo,
                new Dimension(400, 200),
                codeMo,
                ATRResource.getString("gips.crossHoldings.purge"),
                CrossHoldingsPurgeIFrame.class.getName());
    }

    /**
     * Method to initialise the panel with selected firm
     *
     * @param entitySelectionMode {@link EntitySelectionMode} for the current selection
     * @param selectedMoKey       {@link Key} of the selected firm
     * @param fromDate            {@link Date} of the purge
     * @param toDate              {@link Date} of the purge
     */
    @FrameInit
    public void initialiseSelection(
            @FrameParameter("entitySelectionMode") final EntitySelectionMode entitySelectionMode,
            @FrameParameter("selectedMoKey") final Key selectedMoKey,
            @FrameParameter("fromDate") final Date fromDate,
            @FrameParameter("toDate") final Date toDate) {
        panel.initialiseSelection(entitySelectionMode, selectedMoKey, fromDate, toDate);
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    /**
     * A new panel is built on every call and replaces the field, so the selection and purge go to
     * whichever panel was created last.
     */
    @Override
    protected JPanel getPurgePanel() {
        // All the purge is managed by the panel
        panel = new CrossHoldingsPurgePanel(moAccess);
        return panel;
    }

    /**
     * Always false, so the frame never reports pending edits; the purge runs through purge(), not
     * a commit.
     */
    protected boolean isModified() {
        // Nothing to be committed here...
        return false;
    }

    /**
     * Always false: the panel launches the purge itself and there is nothing for this frame to
     * save.
     */
    protected boolean commit() {
        // Nothing to be committed here...
        return false;
    }

}
