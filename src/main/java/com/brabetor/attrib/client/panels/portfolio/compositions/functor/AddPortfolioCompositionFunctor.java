/*
 * Adds a composition line from each selected portfolio to one parent portfolio. check runs
 * LOMCompositionLineChecker for an add with the distinct selected portfolio ids and keeps its
 * message. process then creates one composition per selected portfolio and returns the new keys.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionLineChecker;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class AddPortfolioCompositionFunctor implements ApplyPortfolioCompoFunctor {

  private final ManagedObject[] selectedPtfMos;

  private final MoSet moSet;

  private final Integer parentPtfId;

  /**
   * Null before check runs and after a passing check; otherwise it holds the checker's message.
   */
  private String errorMessage;

  public AddPortfolioCompositionFunctor(ManagedObject[] selectedPtfMos, MoSet moSet,
                                        Integer parentPtfId) {
    this.selectedPtfMos = selectedPtfMos;
    this.moSet = moSet;
    this.parentPtfId = parentPtfId;
  }

  @Override
  public boolean check(Date beginDate, Date endDate) {
    errorMessage = LOMCompositionLineChecker.init(parentPtfId, moSet)
        .runForAdd(getSelectedPtfIds(), beginDate, endDate)
        .getErrorMessage();
    // A null message from the checker is the only success signal.
    return errorMessage == null;
  }

  @Override
  public List<Key> process(Date beginDate, Date endDate) {
    List<Key> newPtfCompoKeys = new ArrayList<Key>();
    for (ManagedObject selectedPtfMo : selectedPtfMos) {
      // The key is made of the parent id, the child portfolio id and the begin date. The end date
      // is not part of it, so a separate update writes it right after create.
      Key newPtfCompoKey = KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
          .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, getParentPtfId())
          .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID,
              selectedPtfMo.get(PortfolioType.ID))
          .set(PortfolioHierarchyCompositionType.BEGIN_DATE, beginDate)
          .getKey();
      moSet.create(newPtfCompoKey);
      moSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.END_DATE, endDate);
      newPtfCompoKeys.add(newPtfCompoKey);
    }
    // Keys are returned in the order of the selected array.
    return newPtfCompoKeys;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public Integer getParentPtfId() {
    return parentPtfId;
  }

  @Override
  public MoList getSelectedPtfMos() {
    // Builds a new MoList around the array on each call.
    return new MoList(selectedPtfMos);
  }

  @Override
  public Set<Integer> getSelectedPtfIds() {
    // Duplicate portfolio ids collapse here, so the checker sees each id once.
    return getSelectedPtfMos().getUniqueValues(PortfolioType.ID);
  }

}
