/*
 * Orders typologies by external code, then external name, then id; CompareToBuilder moves to the
 * next key only when all earlier keys tie.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.model.commons.AbstractTypology;

import java.util.Comparator;

import org.apache.commons.lang.builder.CompareToBuilder;

class TypoCodeComparator implements Comparator<AbstractTypology>
{
   public int compare(AbstractTypology t1, AbstractTypology t2)
   {
      return new CompareToBuilder()
         .append(t1.getExtCode(), t2.getExtCode())
            .append(t1.getExtName(), t2.getExtName())
            .append(t1.getId(), t2.getId())
            .toComparison();
   }
}
