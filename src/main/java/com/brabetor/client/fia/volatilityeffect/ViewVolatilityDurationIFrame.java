/*
 * Hosts a ViewVolatilityDurationPanel in an internal frame that is opened through frame-manager
 * annotations. The no-argument @FrameBuilder constructor supplies the view right and screen code.
 * The @FrameInit method then passes a date and a data provider to the panel. getFrameName supplies
 * the @FrameName value and also becomes the component name. The command bar holds only Close, and
 * the frame's own isModified and commit always report false.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * IFrame for the View Volatility Duration frame
 */
public class ViewVolatilityDurationIFrame extends ATRInternalFrame {

    private final ViewVolatilityDurationPanel panel;

    public ViewVolatilityDurationIFrame(ManagedObject activeTechUnitRightMo, ManagedObject activeTechCodeMo) {
        super(activeTechUnitRightMo, activeTechCodeMo);

        setTitle(ATRResource.getString("menu.volatility.duration.matrices"));

        // isRightReadOnly comes from the base frame, so the panel gets the current user's access
        // level.
        panel = new ViewVolatilityDurationPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        pnCommand.removeAll();
        pnCommand.add(btClose);
        btClose.setVisible(true);

        // Close borrows the Cancel button's icon. Cancel itself is not put back into the command
        // bar.
        btClose.setIcon(btCancel.getIcon());

        setFrameIcon(IconsResource.getImageIcon("volatility.duration"));

        setPreferredSize(new Dimension(1024, 400));

        // Uses the same string as the @FrameName value, so this component's name matches the
        // frame-manager name.
        setName(getFrameName());

        pack();
    }

    @FrameBuilder
    public ViewVolatilityDurationIFrame() {
        this(TechUnitRightType.VIEW_VOLATILITY_DURATION,
                ScreenCodesType.VIEW_VOLATILITY_DURATION);
    }

    @FrameInit
    public void setData(@FrameParameter("date") Date date,
                        @FrameParameter("dataProviderMo") ManagedObject dataProviderMo) {
        // The data is stored first, and only then is the panel told to update its UI for the
        // no-results state.
        panel.setData(date, dataProviderMo);
        panel.updateUIWithNoDataResults();
    }

    @FrameName
    public static String getFrameName() {
        return "VIEW_VOLATILITY_DURATION";
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
}
