/*
 * Opens the back-end loads frame for the share class last selected in the shared selection
 * handler. The selection is read each time the listener fires, not when it is built.
 */
package com.brabetor.attrib.client.panels.portfolio.actions;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BackEndLoadsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OpenBackEndLoadActionListener implements ActionListener {

  private final MoSelectionHandler selectionHandler;

  public OpenBackEndLoadActionListener(MoSelectionHandler selectionHandler) {
    super();
    this.selectionHandler = selectionHandler;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
    // The load id is cast to Integer. When no share is selected, frameMo receives null instead of
    // an id, and FrameManager.open is still called.
    ManagedObject frameMo =
        BackEndLoadsFrameType.frameMo(shareMo == null ? null : (Integer) shareMo
            .get(PortfolioShareClassType.BACK_END_LOAD_ID));
    FrameManager.open(frameMo);
  }

}
