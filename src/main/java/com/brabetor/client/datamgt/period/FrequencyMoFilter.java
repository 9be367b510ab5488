/*
 * Accepts a frequency object only when its ID is among the IDs of the list given at construction,
 * which are copied once into a hash set for fast lookup.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.HashSet;
import java.util.Set;

class FrequencyMoFilter implements MoFilter {

  private final Set<Integer> frequencies;

  FrequencyMoFilter(MoList frequencies) {
    this.frequencies = new HashSet<>(frequencies.getUniqueValues(TFrequencyType.ID));
  }

  @Override
  public boolean accept(ManagedObject frequencyMo) {
    return frequencies.contains(frequencyMo.get(TFrequencyType.ID));
  }
}
