/*
 * Renders a benchmark link field of an object as text. A missing object or an empty link gives an
 * empty string, and the all-benchmarks id gives "-". Any other id is looked up in the given set
 * and formatted by the benchmark type's registered stringifier.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class LinkedBenchConfigMoStringifier implements MoStringifier {

  /**
   * Passing the field in lets one class serve any link field that points at a benchmark.
   */
  private final LinkField benchIdField;

  public LinkedBenchConfigMoStringifier(LinkField benchIdField) {
    this.benchIdField = benchIdField;
  }

  @Override
  public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
    if (mo == null) {
      return "";
    }

    Integer benchId = mo.get(benchIdField);
    if (benchId == null) {
      return "";
    }

    if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
      return "-";
    }

    MoStringifier defaultBmkStringifier = TypeStringifiers
        .getStringifier(BenchmarkType.INSTANCE);
    // Only the set passed in is searched, by a single-field benchmark key, and the result goes
    // straight to the default stringifier.
    ManagedObject benchMo = moSet.findMo(
        KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
    return defaultBmkStringifier.toString(benchMo, moSet);
  }
}
