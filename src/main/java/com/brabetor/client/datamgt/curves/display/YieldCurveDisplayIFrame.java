/*
 * Internal frame that shows the yield-curve display panel, using the view right when no right is
 * given. Apply and Close replace OK and Cancel in the command bar. Modified-state checks, commits
 * and curve and date preselection are all passed straight to the panel.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.List;

public class YieldCurveDisplayIFrame extends ATRInternalFrame {


    private final YieldCurveDisplayPanel panel;


    public YieldCurveDisplayIFrame() {

        this(TechUnitRightType.YIELD_CURVE_VIEW);

    }

    public YieldCurveDisplayIFrame(ManagedObject unitRightMo) {
        super(unitRightMo);

        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);
        // Apply borrows the OK icon and Close the Cancel icon; Cancel is removed while OK is only
        // hidden.
        getBtApply().setIcon(getBtOk().getIcon());
        getBtClose().setIcon(getBtCancel().getIcon());
        pnCommand.remove(this.btCancel);

        setFrameIcon(IconsResource.getImageIcon("courbe"));
        setTitle(ATRResource.getString("YieldCurve.display"));

        panel = new YieldCurveDisplayPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("courbe"));
        this.setMinimumSize(new Dimension(700, 400));
        setPreferredSize(new Dimension(900, 600));
        // pack runs after setPreferredSize, so the frame opens at 900 by 600.
        pack();
    }

    protected boolean isModified() {
        return panel.isModified();
    }

    protected boolean commit() {
        return panel.commit();
    }

    public void setCurveId(Integer curveId) {
        panel.setYieldCurve(curveId);
    }

    /**
     * The raw list is handed to the panel's Collection overload.
     */
    public void setCurveIds(List curveIds) {
        panel.setYieldCurve(curveIds);
    }


    public void setDateInterval(Date startDate, Date endDate) {
        panel.setDateInterval(startDate, endDate);
    }

}
