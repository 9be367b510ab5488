/*
 * Internal frame showing GIPS composite check results through a CompositeCheckResultsMainPanel.
 * Nothing in it can be edited, so isModified and commit both return false. The default command
 * buttons are replaced by an Excel export button, a spacer and a close button. The frame framework
 * builds it through the no-argument constructor and then calls initialiseSelection with the entity
 * mode, selected key and date range, which go straight to the panel.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.Box;

public class CompositeCheckResultsIFrame extends ATRInternalFrame {

    private final CompositeCheckResultsMainPanel panel;
    

    @FrameBuilder
    public CompositeCheckResultsIFrame() {
        // Used by the frame framework; it fixes the unit right and screen code for the GIPS check
        // results screen.
        this(TechUnitRightType.REVIEW_GIPS_CHECK, ScreenCodesType.GIPS_CHECK_RESULTS);
    }
    
    public CompositeCheckResultsIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        // Read-only state always comes from the REVIEW_GIPS_CHECK right, whatever unitRightMo was
        // passed.
        isRightReadOnly = moAccess
                .isRightReadOnly(TechUnitRightType.REVIEW_GIPS_CHECK);
        panel = new CompositeCheckResultsMainPanel(moAccess);
        // Updating the frame buttons
        btCancel.setText(getBtClose().getText());
        btClose.setVisible(true);
        // Clearing the command bar removes the inherited buttons, so only export, an 8-pixel gap
        // and close remain, in that order.
        pnCommand.removeAll();
        pnCommand.add(panel.createExportExcelButton());
        pnCommand.add(Box.createHorizontalStrut(8));
        pnCommand.add(btClose);
        setTitle(ATRResource.getString("check.gips.composite.results"));
        getContentPane().add(panel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("results.check"));
        // The width is 830 for both sizes; the height can shrink to 280 from the preferred 630
        // that pack() uses.
        setMinimumSize(new Dimension(830, 280));
        setPreferredSize(new Dimension(830, 630));
        pack();
    }

    @Override
    protected boolean isModified() {
        // The frame holds no editable data, so there is never anything to save on close.
        return false;
    }

    @Override
    protected boolean commit() {
        // Returning false means a commit never succeeds here, which fits a frame with nothing to
        // store.
        return false;
    }
    
    @FrameInit
    public void initialiseSelection(@FrameParameter(value = "entitySelectionMode") EntitySelectionMode entitySelectionMode,
            @FrameParameter(value = "selectedMoKey") Key selectedMoKey,
            @FrameParameter(value = "fromDate") Date fromDate,
            @FrameParameter(value = "toDate")Date toDate ) {
        // The frame parameters are handed to the panel unchanged.
        panel.initialiseSelection(entitySelectionMode,selectedMoKey,fromDate,toDate);
        
    }

}
