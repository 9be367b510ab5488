/*
 * A read-only internal frame that shows IRR results. It hides the OK button, gives Cancel the
 * Close button's text, requires the IRR_RESULTS right and puts an IrrResultPanel in as its
 * content. showResults passes its arguments straight to that panel. isModified and commit both
 * return false.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.util.Date;

public class ResultsIrrFrame extends ATRInternalFrame {


    private final IrrResultPanel restitutionPanel;

    /**
     * Opens the frame with the multi-portfolio FIA results right and screen code.
     */
    @FrameBuilder
    public ResultsIrrFrame() {
        this(TechUnitRightType.FIA_RESULTS_MULTI_PTF, ScreenCodesType.RESULTS_FIA_MULTI_PTF);
    }

    public ResultsIrrFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);

        setAsRestrictedResultFrame(TechUnitRightType.IRR_RESULTS);
        
        setFrameIcon(IconsResource.getImageIcon("irr.result"));
        setTitle(ATRResource.getString("RestitutionIrr.results"));

        // The panel is created after the super call because it needs the moAccess set up by the
        // base frame.
        restitutionPanel = new IrrResultPanel(super.moAccess);

        setContentPane(restitutionPanel);
        
        setMinimumSize(new Dimension(700, 500));
        setPreferredSize(new Dimension(800, 600));
        pack();
    }

    /**
     * Always false, so the frame never reports unsaved changes.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
    
    public void showResults(Integer portfolioId, Integer portfConfigId, Date calculDate, boolean calculVintage) {
        restitutionPanel.showResults(portfolioId, portfConfigId, calculDate, calculVintage);
    }

}
