/*
 * Internal frame that hosts one SegmentationParamPanel, turning the inherited apply button into a
 * Save button and hiding OK and Close. Its isModified and commit overrides hand straight to the
 * panel, so the frame's change tracking and saving are entirely the panel's. The frame manager
 * builds it through the no-argument constructor and may then pass a portfolio, configuration and
 * tab index through initialiseSelection.
 */
package com.brabetor.client.eqafia.params;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class SegmentationParamIFrame extends ATRInternalFrame {

	private final SegmentationParamPanel segmentationParamPanel;

    /**
     * Default constructor used by the frame manager to load the frame,
     * annotated as FrameBuilder
     */
    @FrameBuilder
    public SegmentationParamIFrame() {
        this(TechUnitRightType.CLASSIF_PARAM, ScreenCodesType.CLASSIFICATION_SETTINGS);
    }

    public SegmentationParamIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        getBtApply().setVisible(true);
        // Reuses the hidden OK button's icon so the Save button looks like the usual confirm
        // button.
        getBtApply().setIcon(getBtOk().getIcon());
        getBtApply().setText(ATRResource.getString("button.Save"));

        // only the apply button is shown
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);

        setTitle(ATRResource.getString("segm-param-title"));
        setFrameIcon(IconsResource.getImageIcon("ClassificationSmall"));

        // moAccess and isRightReadOnly are inherited fields, read here after the superclass
        // constructor has run.
        segmentationParamPanel = new SegmentationParamPanel(moAccess, isRightReadOnly);
        getContentPane().add(segmentationParamPanel, BorderLayout.CENTER);

        pack();

        // Set after pack(), so pack() does not use these values when it first sizes the frame.
        setMinimumSize(new Dimension(750, 600));
        setPreferredSize(new Dimension(800, 600));
    }

    public static String getFrameName() {
        return "PARAM_CLASSIFICATION";
    }


    @Override
    protected boolean isModified() {
        return segmentationParamPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return segmentationParamPanel.commit();
    }

    @SuppressWarnings("unused")
    @FrameInit
    public void initialiseSelection(@FrameParameter("ptfId") Integer portfolioId,
                                    @FrameParameter("portfConfigId") Integer configId,
                                    @FrameParameter("tabIndex") Integer tabIndex) {
    	// Null arguments are handled by the panel: a null portfolio skips the preselection and a
    	// null tab index keeps the current tab.
    	segmentationParamPanel.initialiseSelection(portfolioId, configId, tabIndex);
    }

}
