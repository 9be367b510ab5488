/*
 * Internal frame that hosts the yield-curve administration panel under the administration right
 * and places view and generate buttons ahead of Apply and Close. Both actions work from the
 * panel's selection handler, so they act on the curve selected in the panel. Modified-state checks
 * and commits are passed to the panel, and dispose releases the panel before the frame.
 */
package com.brabetor.client.datamgt.curves.admin;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.curves.YieldCurveGenerateAction;
import com.brabetor.client.datamgt.curves.YieldCurveViewAction;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JButton;

public class YieldCurveAdministrationIFrame extends ATRInternalFrame {


    private final YieldCurveAdministrationPanel panel;


    public YieldCurveAdministrationIFrame(Integer yieldCurveId, Date date) {

        super(TechUnitRightType.YIELD_CURVE_ADMINISTRATION);
        // Apply takes the OK icon and Close the Cancel icon, so they stand in for confirm and
        // cancel while OK stays hidden.
        this.getBtApply().setVisible(true);
        this.getBtOk().setVisible(false);
        this.getBtClose().setVisible(true);
        this.getBtApply().setIcon(this.getBtOk().getIcon());
        this.getBtClose().setIcon(this.getBtCancel().getIcon());
        // Apply and Close are taken out here and added back after the view and generate buttons,
        // so they end the command bar; Cancel is removed for good.
        this.pnCommand.remove(this.btCancel);
        this.pnCommand.remove(this.getBtApply());
        this.pnCommand.remove(this.getBtClose());

        this.setTitle(ATRResource.getString("yieldCurve.administration"));

        this.panel = new YieldCurveAdministrationPanel(this.moAccess, this.isRightReadOnly);

        MoSelectionHandler selectionHandler = panel.getSelectionHandler();
        YieldCurveGenerateAction yieldCurveGenerateAction = YieldCurveGenerateAction.create(this.moAccess, selectionHandler);
        JButton generateBtn = new JMoFrameButton(yieldCurveGenerateAction, YieldCurveType.INSTANCE, selectionHandler);
        // This action is wired to the panel's selection handler, like the generate action.
        YieldCurveViewAction curveViewAction = YieldCurveViewAction.create(this.moAccess, this.panel.getSelectionHandler());
        JButton viewBtn = new JMoFrameButton(curveViewAction, YieldCurveType.INSTANCE, selectionHandler);

        this.pnCommand.add(viewBtn);
        this.pnCommand.add(generateBtn);

        this.pnCommand.add(this.getBtApply());
        this.pnCommand.add(this.getBtClose());

        this.getContentPane().add(this.panel, BorderLayout.CENTER);
        // Preselects the curve with yieldCurveId at date once the panel sits in the content pane.
        panel.selectCurrentCurve(yieldCurveId, date);
        this.setFrameIcon(IconsResource.getImageIcon("courbe"));
        this.pack();
        // These sizes are set after pack, so pack sizes the frame from its components and these
        // values take effect on later layouts.
        this.setMinimumSize(new Dimension(600, 400));
        this.setPreferredSize(new Dimension(700, 500));
    }

    protected boolean isModified() {
        return this.panel.isModified();
    }

    protected boolean commit() {
        return this.panel.commit();
    }

    @Override
    public void dispose() {
        // The panel is disposed before the frame itself.
        this.panel.dispose();
        super.dispose();
    }
}
