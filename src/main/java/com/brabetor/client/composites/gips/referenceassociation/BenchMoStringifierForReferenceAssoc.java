/*
 * Gives the benchmark name shown on the reference association screen. It accepts either a
 * benchmark object or a view row that carries a benchmark id. Both paths end in
 * ReferenceAssociationUtils.getBenchName with the configured field, so the aggregated label and
 * the code-name fallback are applied the same way.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchMoStringifierForReferenceAssoc implements MoStringifier {

  private final StringField fieldToUse;

  public BenchMoStringifierForReferenceAssoc(StringField fieldToUse) {
    this.fieldToUse = fieldToUse;
  }

  @Override
  public String toString(ManagedObject mo, ReadOnlyMoSet moSet) { //NOSONAR //NOPMD
    // A null object shows as an empty string.
    if (mo == null) {
      return "";
    }
    if (mo.getObjectType().equals(BenchmarkType.INSTANCE)) {
      return ReferenceAssociationUtils.getBenchName(mo, fieldToUse, moSet);
    } else {
      // Otherwise the mo is a reference association view row
      Key bmkKey = KeyBuilder.createSingle(BenchmarkType.INSTANCE, mo.get(ViewReferenceAssociationType.BENCH_ID));
      // The benchmark must already be in the MoSet; if findMo yields null, getBenchName returns an
      // empty string.
      ManagedObject benchMo = moSet.findMo(bmkKey);
      return ReferenceAssociationUtils.getBenchName(benchMo, fieldToUse, moSet);
    }
  }
}
