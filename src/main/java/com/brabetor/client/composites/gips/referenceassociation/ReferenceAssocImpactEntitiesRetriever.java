/*
 * Collects impact-analysis entity rows for one composite from pending changes to GIPS reference
 * associations in a MoSet. Each call makes a new MoList and walks the changes with the inner
 * FillImpacts visitor. The visitor skips other object types and, for each create, update or
 * delete, adds one open-ended row linking the composite to the association's reference id from a
 * begin date. Creates read current values and deletes read initial values. Updates combine the
 * initial and current begin dates.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

class ReferenceAssocImpactEntitiesRetriever implements ImpactAnalysisEntityMosRetriever {

  private final Integer compositeId;
  private final MoSet moSet;

  ReferenceAssocImpactEntitiesRetriever(Integer compositeId, MoSet moSet) {
    this.compositeId = compositeId;
    this.moSet = moSet;
  }

  @Override
  public MoList retrieveImpactAnalysisEntityMos() {
    MoList impactMos = new MoList();
    moSet.safeVisitChanges(new FillImpacts(impactMos));
    return impactMos;
  }

  /**
   * Writes only into the list passed in, so each retrieval gets its own rows.
   */
  private class FillImpacts implements ChangeSetVisitor {

    private final MoList impactMos;

    FillImpacts(MoList impactMos) {
      this.impactMos = impactMos;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
      if (!moKey.getObjectType().equals(GipsReferenceAssocType.INSTANCE)) {
        return;
      }
      ManagedObject referenceAssocMo = moSet.getMo(moKey);
      addImpacts(referenceAssocMo.get(GipsReferenceAssocType.REFERENCE_ID), referenceAssocMo.get(GipsReferenceAssocType.BEGIN_DATE));
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
      if (!moKey.getObjectType().equals(GipsReferenceAssocType.INSTANCE)) {
        return;
      }
      ManagedObject referenceAssocMo = moSet.getMo(moKey);
      // Passing both dates to getMinBeginDate lets the impact start at the earlier of the old and
      // new begin dates, covering months the association left as well as months it entered.
      Date initialBeginDate = moSet.getInitialValue(moKey, GipsReferenceAssocType.BEGIN_DATE);
      addImpacts(referenceAssocMo.get(GipsReferenceAssocType.REFERENCE_ID),
          DateUtils.getMinBeginDate(initialBeginDate, referenceAssocMo.get(GipsReferenceAssocType.BEGIN_DATE)));
    }

    @Override
    public void visitDelete(Key moKey) {
      if (!moKey.getObjectType().equals(GipsReferenceAssocType.INSTANCE)) {
        return;
      }
      // A deleted object's current values are gone, so both reference id and begin date come from
      // the initial values.
      addImpacts(moSet.getInitialValue(moKey, GipsReferenceAssocType.REFERENCE_ID),
          moSet.getInitialValue(moKey, GipsReferenceAssocType.BEGIN_DATE));
    }

    /**
     * Adds an impact of the reference on the composite, open-ended from the given begin date.
     */
    private void addImpacts(Integer referenceId, Date beginDate) {
      // IDs are size plus one, numbering rows 1, 2, 3 in visit order; they are unique only within
      // this list. A null TO_CHANGE_DATE leaves the impact open-ended.
      impactMos.add(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE)
          .set(ImpactAnalysisEntityType.ID, impactMos.size() + 1)
          .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
          .set(ImpactAnalysisEntityType.ENTITY_ID, compositeId)
          .set(ImpactAnalysisEntityType.REF_ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE_BMK_ASSOC)
          .set(ImpactAnalysisEntityType.REF_ENTITY_ID, referenceId)
          .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, beginDate)
          .set(ImpactAnalysisEntityType.TO_CHANGE_DATE, null)
          .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 6)
          .getMo());
    }

  }
}
