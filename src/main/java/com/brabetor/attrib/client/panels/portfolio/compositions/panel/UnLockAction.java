/*
 * Swing action that clears the IS_LOCKED flag of the selected portfolio composition node. The
 * listener keeps it disabled when no node is selected, when the node has no portfolio id, when
 * that portfolio is a GIPS composite, or when the node is not locked. It starts disabled until a
 * node is selected.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Action unlocking the selected portfolio composition node.
 */
class UnLockAction extends CustomAbstractAction {
  UnLockAction(MoSelectionHandler selectionHandler, MoSet moSet) {
    this.selectionHandler = selectionHandler;
    this.moSet = moSet;
    putValue(Action.NAME, ATRResource.getString("gips.action.unlocked"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("gips.action.unlocked"));
    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("gips.action.unlocked"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("opened"));
    selectionHandler.addListener(PortfolioCompoNodeType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject mo) {
        if (mo == null) {
          setEnabled(false);
          return;
        }
        Integer portfId = mo.get(PortfolioCompoNodeType.PORTF_ID);
        if (portfId == null) {
          setEnabled(false);
          return;
        }
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        if (TPortfolioTypeType.isGipsComposite(portfMo)) {
          setEnabled(false);
          return;
        }
        Boolean isLocked = mo.get(PortfolioCompoNodeType.IS_LOCKED);
        // Boolean.TRUE.equals treats a null IS_LOCKED as unlocked, so the action stays disabled.
        setEnabled(Boolean.TRUE.equals(isLocked));
      }
    });
    // Disabled until the first selection event arrives.
    setEnabled(false);
  }

  public void actionPerformed() {
    ManagedObject ptfCompoNodeMo = selectionHandler.getLastSelectedMo(PortfolioCompoNodeType.INSTANCE);
    // Does nothing when no node is selected.
    if (ptfCompoNodeMo == null) {
      return;
    }
    moSet.update(ptfCompoNodeMo.getKey(), PortfolioCompoNodeType.IS_LOCKED, Boolean.FALSE);
    // The node is force-selected after its flag is updated, so the selection handler receives it
    // again with IS_LOCKED now false.
    selectionHandler.forceSelect(ptfCompoNodeMo);
  }

  private final MoSelectionHandler selectionHandler;
  private final MoSet moSet;
}
