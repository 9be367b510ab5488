/*
 * Builds a one-line text for an effect override change by filling a localized info message with
 * three values: the change's weight, formatted by the stringifier the description handler holds
 * for the weight field, and the names of the change's source and target effects.
 */
package com.brabetor.client.fia.effectoverride.utils.renderer;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;

public class EffectOverrideChangeStringifier implements MoStringifier {

  private final MoDescriptionHandler descriptionHandler;
  
  public EffectOverrideChangeStringifier(MoDescriptionHandler descriptionHandler) {
    this.descriptionHandler = descriptionHandler;
  }
  
  @Override
  public String toString(ManagedObject effectOverrideChangeMo, ReadOnlyMoSet moSet) {
    // The weight stringifier is looked up on every call rather than stored at construction, so the
    // handler's current stringifier is always the one used.
    MoStringifier stringifier = descriptionHandler.getStringifier(EffectOverrideChangeType.WEIGHT);
    Message description = Message.info("message.effectOverrideRule.change.textDescription")
        .set("WEIGHT", stringifier.toString(effectOverrideChangeMo, moSet))
        .set("SOURCE", EffectOverrideUtils.getEffectName(EffectOverrideChangeType.SOURCE_EFFECT, effectOverrideChangeMo, moSet))
        .set("TARGET", EffectOverrideUtils.getEffectName(EffectOverrideChangeType.TARGET_EFFECT, effectOverrideChangeMo, moSet));
    return description.toString();
  }
}
