/*
 * Edits the acknowledgement selected in the panel. The action is enabled only when a single
 * acknowledgement is selected and the panel is not read-only; selecting several disables it. On
 * run it opens an AcknowledgementDialog for that acknowledgement and the instrument reference
 * linked by its INSTRUMENT_ID. On confirm it writes back the end date and comment and refreshes
 * the parent's tables.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

@SuppressWarnings("serial")
class EditAckAction extends CustomAbstractAction {

  private final InstrumentCheckResultPanel parent;
  private final MoPanelContext moPanelContext;

  EditAckAction(InstrumentCheckResultPanel parent, MoPanelContext moPanelContext) {
    super(ActionInfoBuilder.init().withLabel(ATRResource.getString("button.Edit")).withTooltip(ATRResource.getString("button.Edit"))
        .withHelpDescription(ATRResource.getString("button.Edit")).withIcon(IconsResource.getImageIcon("button-edit")).get());
    this.parent = parent;
    this.moPanelContext = moPanelContext;
    setEnabled(false);
    // The read-only flag is checked only when a selection event arrives. A later change to it does
    // not update the enabled state until the next selection.
    moPanelContext.getSelectionHandler().addListener(InstrumentCheckAckType.INSTANCE, new MoSelectionListener() {

      public void moSelected(ManagedObject mo) {
        EditAckAction.this.setEnabled(mo != null && !moPanelContext.isReadOnly());
      }

      public void mosSelected(ManagedObject[] mos) {
        EditAckAction.this.setEnabled(false);
      }
    });
  }

  @Override
  public void actionPerformed() {
    // Depends on the listener, which enables the action only when one acknowledgement is selected.
    ManagedObject selectedAckMo = moPanelContext.getSelectionHandler().getLastSelectedMo(InstrumentCheckAckType.INSTANCE);
    ManagedObject instrumentRefMo = MoLinkUtils.findTargetMo(selectedAckMo, InstrumentCheckAckType.INSTRUMENT_ID, moPanelContext.getMoSet());
    AcknowledgementDialog checkAckDialog = new AcknowledgementDialog(parent, moPanelContext, selectedAckMo, instrumentRefMo);
    checkAckDialog.setVisible(true);
    if (!checkAckDialog.isCancelled()) {
      ManagedObject ackMo = checkAckDialog.getMo();
      Key key = ackMo.getKey();
      // Only these two fields are copied from the dialog's result, so other values it holds are
      // not written to the MO set.
      moPanelContext.getMoSet().update(key, InstrumentCheckAckType.VALIDITY_END_DATE, ackMo.get(InstrumentCheckAckType.VALIDITY_END_DATE));
      moPanelContext.getMoSet().update(key, InstrumentCheckAckType.ACK_COMMENT, ackMo.get(InstrumentCheckAckType.ACK_COMMENT));
      parent.refreshDetailsAndAckTables(false);
    }
  }

}
