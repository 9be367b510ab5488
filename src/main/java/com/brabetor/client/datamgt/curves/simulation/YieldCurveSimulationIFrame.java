/*
 * Internal frame for the yield-curve simulation right, hosting the curve preview panel for one
 * curve and date. It reworks the command bar: Apply and Close are shown, OK is hidden, and Apply
 * and Close take the OK and Cancel icons. Three curve buttons (administration, view, generate) are
 * wired to the panel's selection handler for the yield-curve type and placed before Apply and
 * Close. The frame's modified and commit checks are answered by the simulation panel.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.curves.YieldCurveAdministrationAction;
import com.brabetor.client.datamgt.curves.YieldCurveGenerateAction;
import com.brabetor.client.datamgt.curves.YieldCurveViewAction;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JButton;

public class YieldCurveSimulationIFrame extends ATRInternalFrame {

  private final YieldCurveSimulationPanel simulationPanel;

  public YieldCurveSimulationIFrame(ManagedObject yieldCurveMo, Date date) {
    super(TechUnitRightType.YIELD_CURVE_SIMULATION);

    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtClose().setVisible(true);

    getBtApply().setIcon(getBtOk().getIcon());
    getBtClose().setIcon(getBtCancel().getIcon());

    GUIInternalFrame.FrameButton btApply = getBtApply();
    GUIInternalFrame.FrameButton btClose = getBtClose();

    //reposition buttons
    pnCommand.remove(btCancel);
    pnCommand.remove(btApply);
    pnCommand.remove(btClose);

    setTitle(ATRResource.getString("YieldCurve.Preview"));
    // moAccess and isRightReadOnly are inherited from the base frame. The panel's selection
    // handler is then shared by all three curve buttons below.
    simulationPanel = new YieldCurveSimulationPanel(moAccess, isRightReadOnly);

    final MoSelectionHandler selectionHandler = simulationPanel.getSelectionHandler();
    final YieldCurveGenerateAction yieldCurveGenerateAction = YieldCurveGenerateAction.create(moAccess, selectionHandler);
    final JButton generateBtn = new JMoFrameButton(yieldCurveGenerateAction,
                                                   YieldCurveType.INSTANCE,
                                                   selectionHandler);

    final YieldCurveAdministrationAction yieldCurveAdministrationAction = YieldCurveAdministrationAction.create(moAccess, selectionHandler);
    final JButton adminBtn = new JMoFrameButton(yieldCurveAdministrationAction,
                                                YieldCurveType.INSTANCE,
                                                selectionHandler);

    final YieldCurveViewAction curveViewAction = YieldCurveViewAction.create(moAccess, simulationPanel.getSelectionHandler());
    final JButton viewBtn = new JMoFrameButton(curveViewAction, YieldCurveType.INSTANCE, selectionHandler);

    // Adding order sets the order in the bar: administration, view, generate, Apply, Close.
    pnCommand.add(adminBtn);
    pnCommand.add(viewBtn);
    pnCommand.add(generateBtn);
    pnCommand.add(btApply);
    pnCommand.add(btClose);

    // The curve is selected only after the buttons are attached to the selection handler, so they
    // receive the initial selection.
    simulationPanel.selectCurrentCurve(yieldCurveMo.get(YieldCurveType.ID), date);
    getContentPane().add(simulationPanel, BorderLayout.CENTER);

    setFrameIcon(IconsResource.getImageIcon("courbe"));
    // pack() below sizes the frame from the 800x600 preferred size. Shrinking stops at 700x400.
    setMinimumSize(new Dimension(700, 400));
    setPreferredSize(new Dimension(800, 600));

    pack();

    setHelpIDProvider(simulationPanel.getHelpIDProvider());
  }

  protected boolean isModified() {
    return simulationPanel.isModified();
  }

  protected boolean commit() {
    return simulationPanel.commit();
  }

}
