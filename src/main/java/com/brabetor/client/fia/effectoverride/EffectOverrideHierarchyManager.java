/*
 * Builds the tree for the effect override screen under one synthetic root. Its children are
 * portfolios and folders, linked by association objects written into moSet. Portfolios hold their
 * non-generic rules, folder -1 holds the generic rules, and any other folder holds the templates.
 * Every level is filtered through the filter panel, the show-inactive checkbox and the forPreview
 * flag. The constructor replaces the root and association objects in moSet, so it overwrites any
 * hierarchy built earlier on the same set.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.client.fia.effectoverride.utils.RootSorter;
import com.brabetor.client.fia.effectoverride.utils.filter.FolderMoFilter;
import com.brabetor.client.fia.effectoverride.utils.filter.InactivatedRuleMoFilter;
import com.brabetor.client.fia.effectoverride.utils.filter.PortfolioMoFilter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JCheckBox;

class EffectOverrideHierarchyManager {

  private final HierarchyManager hierarchyManager;

  EffectOverrideHierarchyManager(
      final MoSet moSet,
      final MoAccess moAccess,
      final Supplier<Boolean> treeTableFiltered,
      final EffectOverrideFilterPanel effectOverrideFilterPanel,
      final JCheckBox showInactivedCheckBox,
      final boolean forPreview) {

    MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
    // The single synthetic root, with ID 1, from which all portfolios and folders hang.
    ManagedObject rootMo = HierarchyRootType.createRoot("Root", Integer.valueOf(1));
    // The root is stored first, then one association per portfolio and folder replaces any earlier
    // associations.
    moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
    Collection<ManagedObject>  rootAssocMos = createRootAssocMos(rootMo, moSet);
    moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, rootAssocMos);

    // Portfolios and folders are reached from the root through the association fields; rules hang
    // under portfolios by PTF_ID, kept only if they are non-generic, pass the inactive filter and
    // pass the filter panel, and are ordered by ORDER_BY_PTF.
    hierarchyManager =
        HierarchyManagerBuilder.init(moSet)
            .declare(
                HierarchyRootType.ID,
                PortfolioType.ID,
                HierarchyAssocType.ROOT_ID,
                HierarchyAssocType.ASSOCIATION_ID,
                MoFilter.ALL,
                new PortfolioMoFilter(moSet, showInactivedCheckBox, effectOverrideFilterPanel, forPreview))
            .declare(
                HierarchyRootType.ID,
                FolderType.ID,
                HierarchyAssocType.ROOT_ID,
                HierarchyAssocType.ASSOCIATION_ID,
                MoFilter.ALL,
                new FolderMoFilter(
                    treeTableFiltered, moSet, showInactivedCheckBox, effectOverrideFilterPanel, forPreview))
            .registerSorter(
                HierarchyRootType.INSTANCE, new RootSorter(moSet, descriptionHandler))
            .declare(
                PortfolioType.ID,
                EffectOverrideRuleType.PTF_ID,
                MoFilter.ALL,
                new AndFilter(
                    effectOverrideFilterPanel,
                    new InactivatedRuleMoFilter(showInactivedCheckBox, forPreview),
                    new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, false)))
            .registerSorter(
                PortfolioType.INSTANCE,
                new HierarchyManagerBuilder.SimpleFieldSorter(EffectOverrideRuleType.ORDER_BY_PTF))
            .declare(
                FolderType.INSTANCE,
                new HierarchyManagerBuilder.HierarchyBasedFunctor() {
                  // Every folder other than -1 receives the same full template list; the empty
                  // clearCache shows this functor keeps no cache, so the lists are re-queried on
                  // each call.
                  @Override
                  public List<ManagedObject> getChildren(
                      final ManagedObject folderMo, final MoSet moSet) {
                    // folder -1 holds the generic rules, the other folders hold the templates
                    if (IntegerUtils.equals(Integer.valueOf(-1), folderMo.get(FolderType.ID))) {
                      // Generic rules must pass all three filters and are sorted by name.
                      return moSet
                          .getAll(
                              EffectOverrideRuleType.INSTANCE,
                              new AndFilter(
                                  new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, true),
                                  new InactivatedRuleMoFilter(
                                      showInactivedCheckBox, forPreview),
                                  effectOverrideFilterPanel))
                          .sort(
                              MoSorter.initWithField(EffectOverrideRuleType.NAME));
                    }
                    // Templates pass only through the filter panel; because each combo predicate
                    // rejects templates, selecting any combo empties this list.
                    return moSet
                        .getAll(EffectOverrideTemplateType.INSTANCE, effectOverrideFilterPanel)
                        .sort(MoSorter.initWithField(EffectOverrideTemplateType.NAME));
                  }

                  /** {@inheritDoc} */
                  @Override
                  public void clearCache() {}
                })
            .get(rootMo);
  }

  /**
   * Returns the manager built once in the constructor; it does not create a new one.
   */
  public HierarchyManager createHierarchyManager() {
    return hierarchyManager;
  }

  /**
   * Creates one association per portfolio, then one per folder, all pointing at the root; nothing
   * is filtered here, because filtering happens when children are fetched.
   */
  private Collection<ManagedObject> createRootAssocMos(final ManagedObject rootMo, final MoSet moSet) {
    List<ManagedObject> rootAssocMos = new ArrayList<>();
    MoList portfolioMos = moSet.getAll(PortfolioType.INSTANCE);
    for (ManagedObject portfolioMo : portfolioMos) {
      rootAssocMos.add(
          HierarchyAssocType.createAssociation(portfolioMo.get(PortfolioType.ID), rootMo));
    }

    MoList folderMos = moSet.getAll(FolderType.INSTANCE);
    for (ManagedObject folderMo : folderMos) {
      rootAssocMos.add(HierarchyAssocType.createAssociation(folderMo.get(FolderType.ID), rootMo));
    }
    return rootAssocMos;
  }
}
