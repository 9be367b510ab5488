/*
 * Opens the cash-flow frame for the instrument of the yield-curve point selected in a shared
 * selection handler. The constructor sets the label, the icon and an access check on the cash-flow
 * right. It then listens to point selection, enabling the action only for a point that carries an
 * instrument id when access is granted. actionPerformed re-reads the last selected point and
 * repeats the null checks before opening the frame.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CashFlowsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.DisplayedYieldCurvePointType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.AbstractAction;

public class ViewCashFlowAction extends MoOpenFrameAction {

  private final MoSelectionHandler selectionHandler;

  public static ViewCashFlowAction create(MoAccess moAccess, MoSelectionHandler selectionHandler) {
    return new ViewCashFlowAction(moAccess, selectionHandler);
  }

  private ViewCashFlowAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
    this.selectionHandler = selectionHandler;
    putValue(AbstractAction.NAME, ATRResource.getString("yield.simulation.view.cashFlow") + "...");
    putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("IN15"));

    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CASH_FLOW));

    // A null point disables the action. Otherwise enabling needs both an instrument id on the
    // point and the cash-flow access configured just above.
    selectionHandler.addListener(DisplayedYieldCurvePointType.INSTANCE, (MoSingleSelectionListener)mo ->
    {
      if (mo == null) {
        setEnabled(false);
        return;
      }

      final Integer instrId = mo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID);
      setEnabled(instrId != null && isAccessible());
    });
  }

  @Override
  public void actionPerformed() {
    final ManagedObject curvePointMo = selectionHandler.getLastSelectedMo(DisplayedYieldCurvePointType.INSTANCE);
    // Guards again: if the last selected point is missing or has no instrument, nothing opens.
    if (curvePointMo == null) {
      return;
    }

    final Integer instrId = curvePointMo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID);
    if (instrId == null) {
      return;
    }

    final ManagedObject frameMo = CashFlowsFrameType.frameMo(instrId);
    FrameManager.open(frameMo);
  }

}
