/*
 * Internal frame that edits one yield curve's characteristics through a
 * YieldCurveCharacteristicsPanel, or a new curve when given null. isModified, commit and dispose
 * are handed on to that panel.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class YieldCurveCharacteristicsIFrame extends ATRInternalFrame {

  private final YieldCurveCharacteristicsPanel characPanel;

  public YieldCurveCharacteristicsIFrame(ManagedObject yieldCurveMo) {
    super(TechUnitRightType.YIELD_CURVE);

    // Apply replaces OK and takes its icon, Close takes Cancel's icon, and Cancel is removed from
    // the command panel, leaving Apply and Close.
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtApply().setIcon(getBtOk().getIcon());
    getBtClose().setIcon(getBtCancel().getIcon());
    pnCommand.remove(btCancel);
    getBtClose().setVisible(true);

    // A null curve means creation: the title says so and the panel receives a null id. Otherwise
    // the title is the type's display name followed by the curve name in quotes, and the panel
    // gets the curve's ID.
    Integer yieldCurveId = null;
    if (yieldCurveMo == null) {
      setTitle(ATRResource.getString("yieldCurve.new"));
    } else {
      setTitle(moAccess.getDescriptionHandler().getName(YieldCurveType.INSTANCE) + " '" + yieldCurveMo.get(YieldCurveType.NAME) + "'");
      yieldCurveId = yieldCurveMo.get(YieldCurveType.ID);
    }

    characPanel = new YieldCurveCharacteristicsPanel(moAccess, yieldCurveId, isRightReadOnly);
    getContentPane().add(characPanel, BorderLayout.CENTER);

    setFrameIcon(IconsResource.getImageIcon("courbe"));

    // Preferred and minimum size are both set to the maximum dimension before pack, so pack sizes
    // the frame from them.
    setPreferredSize(JComponentUtils.MAX_DIMENSION);
    setMinimumSize(JComponentUtils.MAX_DIMENSION);
    pack();

    setHelpIDProvider(characPanel.getHelpIDProvider());
  }

  protected boolean isModified() {
    return characPanel.isModified();
  }

  protected boolean commit() {
    return characPanel.commit();
  }

  @Override
  public void dispose() {
    characPanel.dispose();
    super.dispose();
  }
}
