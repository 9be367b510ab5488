/*
 * Internal frame that hosts the strategic benchmark weights panel and is opened through the frame
 * manager. The @FrameBuilder constructor builds it, the @FrameInit method receives the portfolio
 * passed as portfMo, and @FrameName supplies the title. Access is tied to the aggregated portfolio
 * weight definition right and the screen code given to the superclass. Only the Apply button is
 * shown, and both the modification check and the commit are delegated to the panel.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class BmkStrategicWeightsFrame extends ATRInternalFrame {

    /**
     * Field initialisers run after the superclass constructor returns, so the panel receives the
     * inherited moAccess and isRightReadOnly as that constructor left them.
     */
    private final BmkStrategicWeightsPanel bmkStrategicWeightsPanel = new BmkStrategicWeightsPanel(moAccess, isRightReadOnly);

    @FrameBuilder
    public BmkStrategicWeightsFrame() {
        super(TechUnitRightType.AGGREGATED_PTF_WEIGHT_DEF, ScreenCodesType.PORTFOLIO_WEIGHT_DEFINITION);
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);

        // Configure frame
        setTitle(getFrameTitle());
        getContentPane().add(bmkStrategicWeightsPanel, BorderLayout.CENTER);
        setFrameIcon(IconRepository.PTF_BMK_WEIGHTS_DEF_ICON);
        setFrameIcon(IconsResource.getImageIcon("strategic.weights"));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setMinimumSize(new Dimension(800, 500));
        pack();
    }

    /**
     * Set the preselected portfolio in the corresponding combo
     *
     * @param ptfMo The preselected portfolio
     */
    @FrameInit
    public void setSelectedPtfMo(@FrameParameter("portfMo") final ManagedObject ptfMo) {
        bmkStrategicWeightsPanel.setSelectedPtfMo(ptfMo);
    }

    @FrameName
    public static String getFrameTitle() {
        return ATRResource.getString("stratWeight.title");
    }

    /**
     * Both overrides forward to the panel, which owns the edits reported and saved here.
     */
    protected boolean isModified() {
        return bmkStrategicWeightsPanel.isModified();
    }

    protected boolean commit() {
        return bmkStrategicWeightsPanel.commit();
    }
}
