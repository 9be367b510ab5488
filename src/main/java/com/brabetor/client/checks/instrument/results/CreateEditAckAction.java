/*
 * Lets the user acknowledge the selected check rule for the selected instruments. The action
 * starts disabled. On run it reads the last selected instruments and rule from the local selection
 * handler. It reuses the stored acknowledgement when exactly one instrument is selected, or else
 * builds a draft, and shows it in an AcknowledgementDialog. On confirm, an acknowledgement already
 * in the panel's MO set gets its end date and comment updated. Otherwise one new acknowledgement
 * row is created per selected instrument, and the parent's tables are refreshed.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

@SuppressWarnings("serial")
class CreateEditAckAction extends CustomAbstractAction {

  private final InstrumentCheckResultPanel parent;
  private final MoPanelContext moPanelContext;
  private final MoSelectionHandler localSelectionHandler;

  CreateEditAckAction(InstrumentCheckResultPanel parent, MoPanelContext moPanelContext, MoSelectionHandler localSelectionHandler) {
    super(ActionInfoBuilder.init().withLabel(ATRResource.getString("button.Ack")).withTooltip(ATRResource.getString("button.Ack"))
        .withHelpDescription(ATRResource.getString("button.Ack")).withIcon(IconsResource.getImageIcon("icon.activate")).get());
    this.parent = parent;
    this.moPanelContext = moPanelContext;
    this.localSelectionHandler = localSelectionHandler;
    // Nothing in this class enables the action, so whoever owns it must call setEnabled.
    setEnabled(false);
  }

  @Override
  public void actionPerformed() {
    MoSet moSet = moPanelContext.getMoSet();
    ManagedObject[] instrumentMos = localSelectionHandler.getLastSelectedMos(ATTRInstrumentType.INSTANCE);
    ManagedObject ackMo = getOrCreateAckMo(instrumentMos);
    AcknowledgementDialog checkAckDialog = new AcknowledgementDialog(parent, moPanelContext, ackMo, determineInstrumentRef(instrumentMos));
    checkAckDialog.setVisible(true);
    if (!checkAckDialog.isCancelled()) {
      ManagedObject createdMo = checkAckDialog.getMo();
      Key key = createdMo.getKey();
      // Only an acknowledgement found by the lookup in getOrCreateAckMo is expected here. Just its
      // end date and comment are written back, and rule, template and instrument stay as stored.
      if (moSet.contains(key)) {
        moSet.update(key, InstrumentCheckAckType.VALIDITY_END_DATE, createdMo.get(InstrumentCheckAckType.VALIDITY_END_DATE));
        moSet.update(key, InstrumentCheckAckType.ACK_COMMENT, createdMo.get(InstrumentCheckAckType.ACK_COMMENT));
      } else {
        // Each selected instrument gets its own row with a fresh ID from getNextId. For example,
        // three instruments give three rows that share rule, template, end date and comment but
        // differ in INSTRUMENT_ID.
        for (ManagedObject instrumentMo : instrumentMos) {
          key = KeyBuilder.createSingle(InstrumentCheckAckType.INSTANCE, moPanelContext.getMoAccess().getNextId(InstrumentCheckAckType.INSTANCE));
          moSet.create(key);
          moSet.update(key, InstrumentCheckAckType.INSTRUMENT_ID, instrumentMo.get(ATTRInstrumentType.ID));
          moSet.update(key, InstrumentCheckAckType.RULE_ID, createdMo.get(InstrumentCheckAckType.RULE_ID));
          moSet.update(key, InstrumentCheckAckType.TEMPLATE_ID, createdMo.get(InstrumentCheckAckType.TEMPLATE_ID));
          moSet.update(key, InstrumentCheckAckType.VALIDITY_END_DATE, createdMo.get(InstrumentCheckAckType.VALIDITY_END_DATE));
          moSet.update(key, InstrumentCheckAckType.ACK_COMMENT, createdMo.get(InstrumentCheckAckType.ACK_COMMENT));
        }
      }
      // Runs only after a confirmed dialog, so cancelling leaves the tables as they were.
      parent.refreshDetailsAndAckTables(false);
    }
  }

  /**
   * A rule must be selected, since its ID is read from the last selected rule MO. An existing
   * acknowledgement is looked up by instrument and rule only when exactly one instrument is
   * selected. With several instruments a new draft is always returned.
   */
  private ManagedObject getOrCreateAckMo(ManagedObject[] instrumentMos) {
    Integer ruleId = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE).get(InstrumentCheckRuleXmlType.ID);
    ManagedObject ackMo = null;
    if (instrumentMos.length == 1) {
      ackMo = moPanelContext.getMoSet().find(InstrumentCheckAckType.INSTANCE, InstrumentCheckAckType.INSTRUMENT_ID, instrumentMos[0].get(ATTRInstrumentType.ID))
          .filter(InstrumentCheckAckType.RULE_ID, ruleId).getFirstOrNull();
    }
    if (ackMo == null) {
      // The draft carries ID -1 together with the rule and the parent's template, and it is never
      // added to the MO set here.
      ackMo = ManagedObjectBuilder.init(InstrumentCheckAckType.INSTANCE).set(InstrumentCheckAckType.ID, -1).set(InstrumentCheckAckType.RULE_ID, ruleId)
          .set(InstrumentCheckAckType.TEMPLATE_ID, parent.getTemplateId()).getMo();
    }
    return ackMo;
  }

  /**
   * Needs at least one selected instrument. With more than one, the shared MO_ALL_INSTRUMENTS
   * reference is shown. With exactly one, the instrument MO linked by its ID is looked up in the
   * panel's MO set.
   */
  private ManagedObject determineInstrumentRef(ManagedObject[] instrumentMos) {
    return instrumentMos.length > 1 ? ATTRInstrRefType.MO_ALL_INSTRUMENTS
        : MoLinkUtils.findTargetMo(instrumentMos[0], ATTRInstrumentType.ID, moPanelContext.getMoSet());
  }

}
