/*
 * Supplies a disclosure panel with the data of one portfolio hierarchy composition: whether the
 * disclosure is the inbound or outbound reason, which disclosure id to edit, the parent portfolio
 * being commented, and that portfolio's languages. The disclosure id is resolved on first request,
 * then cached; if the composition has none, a newly allocated id is used. Every portfolio lookup
 * reads the shared MoSet, keyed on the composition's parent portfolio id.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosurePanel;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.List;

public class EditionDisclosureProvider implements DisclosurePanel.DisclosureProvider {

  private final ManagedObject disclosureTypeMo;
  private final ManagedObject compoMo;
  private final MoAccess moAccess;
  private final MoSet moSet;

  /**
   * Null until getDisclosureId first runs; after that it holds the resolved or newly allocated id.
   */
  private Integer disclosureId;

  public EditionDisclosureProvider(ManagedObject disclosureTypeMo, ManagedObject compoMo, MoAccess moAccess, MoSet moSet) {
    this.disclosureTypeMo = disclosureTypeMo;
    this.compoMo = compoMo;
    this.moAccess = moAccess;
    this.moSet = moSet;
  }

  @Override
  public boolean isReasonIn() {
    return TReasonTypeType.MO_REASON_IN.equals(disclosureTypeMo);
  }

  @Override
  public boolean isReasonOut() {
    return TReasonTypeType.MO_REASON_OUT.equals(disclosureTypeMo);
  }

  @Override
  public Integer getDisclosureId() {
    // Resolution happens once, so repeated calls return the same id and draw at most one new id
    // from moAccess.
    if (disclosureId == null) {
      // Any disclosure type other than reason-in, including reason-out, reads the outbound column.
      if (TReasonTypeType.MO_REASON_IN.equals(disclosureTypeMo)) {
        disclosureId = compoMo.get(PortfolioHierarchyCompositionType.DISCLOSURE_IN);
      } else {
        disclosureId = compoMo.get(PortfolioHierarchyCompositionType.DISCLOSURE_OUT);
      }
      // Disclosure is empty, assign new Disclosure id
      if (disclosureId == null) {
        disclosureId = moAccess.getNextId(DisclosureType.INSTANCE);
      }
    }
    return disclosureId;
  }

  @Override
  public ManagedObject getCommentedMo() {
    return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compoMo.get(
        PortfolioHierarchyCompositionType.PARENT_PTF_ID)));
  }

  @Override
  public ManagedObject getDefaultPortfolioLanguageMo() {
    MoList ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
      @Override
      public boolean accept(ManagedObject mo) {
        // Keeps only languages of the composition's parent portfolio that are flagged default; the
        // ids are compared as int values rather than as Integer objects.
        return mo != null && mo.<Integer>get(PortfolioLanguageType.PORTF_ID).intValue() == compoMo.<Integer>get(
            PortfolioHierarchyCompositionType.PARENT_PTF_ID).intValue() && mo.<Boolean>get(
            PortfolioLanguageType.IS_DEFAULT);
      }
    });
    // Return the only default Portfolio Language
    return ptfLgMos.get(0);
  }

  @Override
  public List<Integer> getPortfolioLanguageIds() {
    MoList ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
      @Override
      public boolean accept(ManagedObject mo) {
        return mo != null && mo.<Integer>get(PortfolioLanguageType.PORTF_ID).intValue() == compoMo.<Integer>get(
            PortfolioHierarchyCompositionType.PARENT_PTF_ID).intValue();
      }
    });
    // Unlike the default lookup, this takes every language of the parent portfolio, default or
    // not, and returns their ids.
    return MoUtils.getValues(ptfLgMos, PortfolioLanguageType.ID);
  }
}
