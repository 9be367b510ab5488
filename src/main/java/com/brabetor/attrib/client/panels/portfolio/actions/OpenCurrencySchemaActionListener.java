/*
 * Opens the currency schema frame for the share source holding last selected in the shared
 * selection handler. The selection is looked up each time the listener fires.
 */
package com.brabetor.attrib.client.panels.portfolio.actions;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CurrencySchemaFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OpenCurrencySchemaActionListener implements ActionListener {

  private final MoSelectionHandler selectionHandler;

  public OpenCurrencySchemaActionListener(MoSelectionHandler selectionHandler) {
    super();
    this.selectionHandler = selectionHandler;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ManagedObject shareSourceHoldingMo =
        selectionHandler.getLastSelectedMo(ShareSourceHoldingType.INSTANCE);
    // The schema id is cast to Integer for frameMo. When no holding is selected, null is passed
    // instead, and FrameManager.open runs regardless.
    ManagedObject frameMo =
        CurrencySchemaFrameType.frameMo(shareSourceHoldingMo == null ? null : (Integer) shareSourceHoldingMo
            .get(ShareSourceHoldingType.CURRENCY_SCHEMA_ID));
    FrameManager.open(frameMo);
  }

}
