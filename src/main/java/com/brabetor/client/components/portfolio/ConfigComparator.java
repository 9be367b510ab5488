/*
 * Orders ATTR_PORTF_BENCH link objects by portfolio id, then configuration id, then begin date,
 * with each later key consulted only when all earlier ones tie.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.Comparator;

/**
 * Trie les éléments de ATTR_PORTF_BENCH par portefeuille, puis par configuration, puis par date de début.
 * 
 */
public class ConfigComparator implements Comparator<ManagedObject> {
  
  /**
   * The three field comparators are built once per instance and reused on every compare call.
   */
  private final MoFieldComparator ptfIdComparator = new MoFieldComparator(ATTRLinkAttrPtfBenchType.ATPTF_ID);
  private final MoFieldComparator portfConfigComparator = new MoFieldComparator(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
  private final MoFieldComparator beginDateComparator =new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
  
  @Override
  public int compare(final ManagedObject mo1, final ManagedObject mo2) {
    
    // Example: two links with the same portfolio and configuration but different begin dates tie
    // twice and end up ordered by begin date alone.
    int comparedResult = ptfIdComparator.compare(mo1, mo2);
    if (comparedResult != 0) {
      return comparedResult;
    }
    comparedResult = portfConfigComparator.compare(mo1, mo2);
    if (comparedResult != 0) {
      return comparedResult;
    }
    return beginDateComparator.compare(mo1, mo2);
  }
}
