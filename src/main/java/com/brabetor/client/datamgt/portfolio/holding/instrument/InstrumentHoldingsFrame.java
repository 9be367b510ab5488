/*
 * Internal frame for screen IN10 that hosts an InstrumentHoldingsPanel and forwards the frame
 * framework's initial date, instrument and portfolio parameters to it. It has only a close button,
 * reports itself as never modified and never commits.
 */
package com.brabetor.client.datamgt.portfolio.holding.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.util.Date;

public class InstrumentHoldingsFrame extends ATRInternalFrame {

    /**
     * Built during field initialisation, which runs after the superclass constructor, so the
     * inherited moAccess is already available.
     */
    private final InstrumentHoldingsPanel instrumentHoldingsPanel = new InstrumentHoldingsPanel(moAccess, TechWrapper.getInstance());

    @FrameBuilder
    public InstrumentHoldingsFrame() {
        // The no-argument constructor marked for the frame framework takes the unit-right and
        // screen-code objects from the IN10 configuration.
        this(ScreenCodeConfig.IN10.getUnitRightType(), ScreenCodeConfig.IN10.getScreenCodeType());
    }

    /**
     * Constructs an <code>InstrumentHoldingsFrame</code>.
     * @param unitRightMo the unit right managed object
     * @param codeMo the screen code managed object
     */
    public InstrumentHoldingsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(ScreenCodeConfig.IN10, ButtonConfiguration.ONLY_CLOSE, unitRightMo, codeMo);

        getContentPane().add(instrumentHoldingsPanel, BorderLayout.CENTER);
        pack();
        // Set after pack, so the packed size is computed first and the maximal preferred size
        // applies to later layout.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("fromDate") Date fromDate, @FrameParameter("toDate") Date toDate,
            @FrameParameter("instrumentId") Integer instrumentId, @FrameParameter("portfolioId") Integer portfolioId) {
        // Parameters are passed straight through; the panel decides how null values are handled.
        instrumentHoldingsPanel.initialiseSelection(fromDate, toDate, instrumentId, portfolioId);
    }

    @FrameName
    public static String getFrameName() {
        return ATRResource.getString("InstrumentsPosition.Title");
    }

    @Override
    protected boolean isModified() {
        // Always false, because the frame has no editable state of its own to save.
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
