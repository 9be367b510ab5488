/*
 * Internal frame for assigning yield curves, wrapping a YieldCurveAffectPanel that holds all the
 * content; the frame's isModified and commit just delegate to that panel.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class YieldCurveAffectFrame extends ATRInternalFrame {

  private final YieldCurveAffectPanel yieldCurveAffectPanel;

  @FrameBuilder
  public YieldCurveAffectFrame() {
    // The no-argument constructor fixes the yield curve link right and the assignment screen code.
    this(TechUnitRightType.YIELD_CURVE_LINK, ScreenCodesType.YIELD_CURVE_ASSIGNMENT);
  }

  public YieldCurveAffectFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
    super(unitRightMo, codeMo);

    // Cancel takes Close's caption, OK is hidden and Apply takes OK's icon, so Apply and a
    // close-labelled Cancel remain as the command buttons.
    getBtCancel().setText(getBtClose().getText());
    getBtApply().setVisible(true);
    getBtApply().setIcon(getBtOk().getIcon());
    getBtOk().setVisible(false);

    setTitle(ATRResource.getString("YieldCurvesAffect"));

    // isRightReadOnly and moAccess are inherited state set by the superclass constructor, so the
    // panel can only be built after super runs.
    yieldCurveAffectPanel = new YieldCurveAffectPanel(isRightReadOnly, moAccess);
    getContentPane().add(yieldCurveAffectPanel, BorderLayout.CENTER);

    pack();

    setFrameIcon(IconsResource.getImageIcon("courbe"));
    setName(YieldCurveAffectFrame.class.getName());
    setHelpIDProvider(yieldCurveAffectPanel.getHelpIDProvider());
  }



  protected boolean isModified() {
    return yieldCurveAffectPanel.isModified();
  }

  protected boolean commit() {
    return yieldCurveAffectPanel.commit();
  }
}
