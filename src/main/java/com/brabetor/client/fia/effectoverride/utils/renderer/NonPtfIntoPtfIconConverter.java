/*
 * Flags effect override matrix lines that move a non-portfolio effect into a portfolio-only
 * effect, or a non-benchmark effect into a benchmark-only one. The icon and the text come from the
 * same private check: toIcon shows the warning icon exactly when that check produces a message,
 * and getStringifier returns that message. Field lookups and target effect ids come from the
 * matrix manager given at construction.
 */
package com.brabetor.client.fia.effectoverride.utils.renderer;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.ImageIcon;

public class NonPtfIntoPtfIconConverter implements IconConverter {

  private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("icon.warning");
  
  private final EffectOverrideMatrixObjectTypeManager matrixManager;
  
  public NonPtfIntoPtfIconConverter(EffectOverrideMatrixObjectTypeManager matrixManager) {
    this.matrixManager = matrixManager;
  }
  
  @Override
  public ImageIcon toIcon(ManagedObject matrixLineMo) {
    if (matrixLineMo == null) {
      return null;
    }
    if (lineHasNonPtfAndNonBmkEffectIntoPtfOrBmkEffect(matrixLineMo)) { 
      return WARNING_ICON; 
    }
    return null;
  }
  
  @Override
  public MoStringifier getStringifier() {
    // The lambda ignores the object set and builds its text from the line alone.
    return (matrixLineMo, moSet) -> getNonPtfIntoPtfMessageOrNonBmkIntoBmkMessage(matrixLineMo);
  }

  private String getNonPtfIntoPtfMessageOrNonBmkIntoBmkMessage(ManagedObject matrixLineMo) {
    Integer sourceEffectId = matrixLineMo.get(matrixManager.getSourceEffectField());
    // A source that is itself portfolio-only or benchmark-only never produces a warning, whatever
    // the targets are.
    if (TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(sourceEffectId)) {
      return null;
    }
    boolean hasTargetPortfolioEffect = false;
    boolean hasTargetBenchmarkEffect = false;
    List<DoubleField> effectFields = matrixManager.getEffectFields();
    for (DoubleField effectField : effectFields) {
      Integer targetEffectId = matrixManager.getTargetFieldId(effectField);
      // Only effect columns that hold a value count as targets, so an empty cell is skipped even
      // when its target is portfolio-only.
      if (matrixLineMo.get(effectField) == null) {
        continue;
      }
      if (TEffectOverrideType.isPortfolioOnlyEffect(targetEffectId)) {
        hasTargetPortfolioEffect = true;
      } else if (TEffectOverrideType.isBenchmarkOnlyEffect(targetEffectId)) {
        hasTargetBenchmarkEffect = true;
      }
    }
    
    String ptfMessage = Message.error("message.effectOverrideRule.warning.nonPtf.into.ptf").toString();
    String bmkMessage = Message.error("message.effectOverrideRule.warning.nonBmk.into.bmk").toString();
    // Example: a non-portfolio source with values in one portfolio-only column and one
    // benchmark-only column gets both messages joined by a space. With values only in
    // benchmark-only columns it gets just the benchmark message, and with neither it gets null.
    if (hasTargetPortfolioEffect && hasTargetBenchmarkEffect) {
      return ptfMessage + " " + bmkMessage;
    } else if (hasTargetPortfolioEffect) {
      return ptfMessage;
    } else if(hasTargetBenchmarkEffect) {
      return bmkMessage;
    }
    
    return null;
  }
  
  private boolean lineHasNonPtfAndNonBmkEffectIntoPtfOrBmkEffect(ManagedObject matrixLineMo) {
    return getNonPtfIntoPtfMessageOrNonBmkIntoBmkMessage(matrixLineMo) != null;
  }

}
