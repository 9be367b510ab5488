/*
 * Static helpers for the reference association screen: naming a benchmark, stringifying a slot,
 * and deriving view rows. createViewReferenceAssociationMos sorts associations by slot
 * (REFERENCE_ID) and then begin date, and copies each into a view object. Each view row's end date
 * is the begin date of the next association on the same slot, or null for the last one. The result
 * replaces the view objects in the MoSet.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkCodeNameStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;

import java.util.Date;
import java.util.List;

public class ReferenceAssociationUtils {

  private ReferenceAssociationUtils() {
    // NOP
  }

  public static String getBenchName(ManagedObject benchMo, StringField fieldToUse, ReadOnlyMoSet moSet) {
    if (benchMo == null) {
      return "";
    }
    // The all-benchmarks entry always gets the localized aggregated label, whatever fieldToUse is.
    if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchMo.get(BenchmarkType.BENCH_ID))) {
      return ATRResource.getString("gips.benchmark.aggregated");
    } else {
      // With no field given, the shared code-name stringifier is used; otherwise the raw field
      // value is returned.
      if (fieldToUse == null) {
        BenchmarkCodeNameStringifier benchmarkCodeNameStringifier = new BenchmarkCodeNameStringifier();
        return benchmarkCodeNameStringifier.toString(benchMo, moSet);
      } else {
        return benchMo.get(fieldToUse);
      }
    }
  }

  /**
   * The slot uses the stringifier registered for the reference type.
   */
  static String stringifySlot(ManagedObject slotMo, MoSet moSet) {
    MoStringifier slotMoStringifier = TypeStringifiers.getStringifier(TConfigReferenceTypeType.INSTANCE);
    return slotMoStringifier.toString(slotMo, moSet);
  }

  /**
   * Fills the {@link MoSet} with the view Mos built from its reference associations, sorted by slot and begin date.
   */
  public static void createViewReferenceAssociationMos(MoSet moSet) {
    MoList refAssocMos = moSet.getAll(GipsReferenceAssocType.INSTANCE);
    // The sort is required because getEndDate looks only at the next element. Unsorted input would
    // give wrong or missing end dates.
    MoList refAssocMosSorted = refAssocMos.sort(MoSorter
        .initWithComparator(MoFieldsComparatorBuilder.init()
            .compareFields(GipsReferenceAssocType.REFERENCE_ID, GipsReferenceAssocType.BEGIN_DATE)
            .get()));
    MoList viewMos = new MoList();
    for (int i = 0; i < refAssocMosSorted.size(); i++) {
      ManagedObject gipsRefAssocMo = refAssocMosSorted.get(i);
      Integer slotId = gipsRefAssocMo.get(GipsReferenceAssocType.REFERENCE_ID);
      ManagedObject viewMo = ManagedObjectBuilder.init(ViewReferenceAssociationType.INSTANCE)
          .set(ViewReferenceAssociationType.GIPS_REF_ASSOC_ID, gipsRefAssocMo.get(GipsReferenceAssocType.ID))
          .set(ViewReferenceAssociationType.COMPOSITE_ID, gipsRefAssocMo.get(GipsReferenceAssocType.COMPOSITE_ID))
          .set(ViewReferenceAssociationType.SLOT_ID, slotId)
          .set(ViewReferenceAssociationType.BENCH_ID, gipsRefAssocMo.get(GipsReferenceAssocType.BENCH_ID))
          .set(ViewReferenceAssociationType.BEGIN_DATE, gipsRefAssocMo.get(GipsReferenceAssocType.BEGIN_DATE))
          .set(ViewReferenceAssociationType.END_DATE, getEndDate(i, refAssocMosSorted, slotId))
          .getMo();
      viewMos.add(viewMo);
    }
    // reset replaces earlier view rows, so calling this again after edits rebuilds them all.
    moSet.reset(new ObjectType[] { ViewReferenceAssociationType.INSTANCE }, viewMos);
  }

  private static Date getEndDate(int index, List<ManagedObject> refAssocMos, int slotId) {
    // Example: slot 1 with associations beginning January and June, and slot 2 beginning March,
    // sort to [1/Jan, 1/Jun, 2/Mar]. 1/Jan ends in June; 1/Jun ends null because its successor is
    // on slot 2; 2/Mar ends null because it is last.
    if (index < refAssocMos.size() - 1) {
      ManagedObject refAssocMo = refAssocMos.get(index + 1);
      // The next association on the same slot ends this one.
      if (slotId == refAssocMo.<Integer> get(GipsReferenceAssocType.REFERENCE_ID)) {
        return refAssocMo.get(GipsReferenceAssocType.BEGIN_DATE);
      }
    }
    return null;
  }

}
