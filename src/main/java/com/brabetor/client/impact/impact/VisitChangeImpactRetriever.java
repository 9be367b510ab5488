/*
 * Base class that turns changes recorded in a MoSet into impacts. retrieveImpacts walks the set's
 * creates, updates and deletes, and for each changed key calls the subclass's addImpactChange with
 * one shared list and helper; the subclass decides what to add.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;

import java.util.ArrayList;
import java.util.List;

public abstract class VisitChangeImpactRetriever implements ImpactRetriever {
  private final ImpactRetrieverUtil impactUtil;

  protected VisitChangeImpactRetriever(MoSet moSet) {
    this.impactUtil = new ImpactRetrieverUtil(moSet);
  }

  @Override
  public final List<Impact> retrieveImpacts() {
    List<Impact> impacts = new ArrayList<Impact>();
    impactUtil.getMoSet().safeVisitChanges(new MyChangeSetVisitor(impacts));
    return impacts;
  }

  /**
   * Receives only the key, because the visitor drops field values and change counts, so the kind
   * of change is not passed on.
   */
  protected abstract void addImpactChange(Key moKey, List<Impact> impacts, ImpactRetrieverUtil impactUtil);

  private class MyChangeSetVisitor implements ChangeSetVisitor {

    private final List<Impact> impacts;

    private MyChangeSetVisitor(List<Impact> impacts) {
      this.impacts = impacts;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
      addImpact(moKey);
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
      addImpact(moKey);
    }

    @Override
    public void visitDelete(Key moKey) throws Exception {
      addImpact(moKey);
    }

    private void addImpact(Key moKey) {
      addImpactChange(moKey, impacts, impactUtil);
    }
  }
}
