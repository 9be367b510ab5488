/*
 * Rebuilds the portfolio classification tree when the user picks another classification. It keeps
 * the classification entries whose entity is a loaded portfolio, together with every bucket above
 * them. These entries replace the classification objects in the shared MoSet. Each top-level entry
 * is then attached to rootMo through a hierarchy association, which replaces the old associations.
 * Finally the hierarchy manager is reset and the tree panel is redrawn.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

class ClassificationChange implements ClassificationComboBuilder.ChangeFunctor {
    private final MoSet moSet;
    private final ManagedObject rootMo;
    private final HierarchyManager hierarchyManager;
    private final JMoTreePanel treePanel;
    private final JComponent parent;

    ClassificationChange(MoSet moSet, ManagedObject rootMo,
            HierarchyManager hierarchyManager, JMoTreePanel treePanel, JComponent parent) {
        this.moSet = moSet;
        this.rootMo = rootMo;
        this.hierarchyManager = hierarchyManager;
        this.treePanel = treePanel;
        this.parent = parent;
    }

    @Override
    public Integer getTemplateEntityTypeId() {
        // entity type id of portfolios
        return 3;
    }

    @Override
    public void classificationChanged(EntityClassification classification) {

        // Filtering comes first so the MoSet never holds entries for portfolios that are not
        // loaded or buckets that lead to none of them.
        Set<ManagedObject> results = filterClassificationResultMos(
            classification.getClassificationMos());
        moSet.reset(new ObjectType[] {EntityClassificationType.INSTANCE}, results);

        List<ManagedObject> assocMos = new ArrayList<ManagedObject>();
        // Entries with no parent are the roots of the kept tree, and only these are linked to
        // rootMo. Deeper levels hang from them through their own parent ids.
        List<ManagedObject> rootMos = MoUtils.filter(results,
            EntityClassificationType.PARENT_ID, null);
        for (ManagedObject mo : rootMos) {
            assocMos.add(HierarchyAssocType.createAssociation(
                mo.get(EntityClassificationType.ID), rootMo));
        }

        moSet.reset(new ObjectType[] {HierarchyAssocType.ASSOCIATION_TYPE}, assocMos);

        // Runs after both MoSet resets, so whatever the manager recomputes reads the new
        // classification and association objects.
        hierarchyManager.reset();
        treePanel.updateUI();
    }

    @Override
    public JPanel getParentPanel() {
        // The parent given to the constructor must be a JPanel, or this cast throws
        // ClassCastException.
        return (JPanel) parent;
    }

    /**
     * Entries with no entity id are buckets, indexed by id for the parent walk. Entries whose
     * entity id is a loaded portfolio are the leaves to keep, and entries for any other entity are
     * dropped. Example: a portfolio leaf with parent 7, where bucket 7 has parent 3 and bucket 3
     * has no parent, yields the leaf, 7 and 3. A bucket reached by no kept leaf is left out.
     */
    private Set<ManagedObject> filterClassificationResultMos(
            Collection<ManagedObject> allClassifMos) {

        List<ManagedObject> filteredEntityMos = new ArrayList<ManagedObject>();
        Map<Integer, ManagedObject> bucketMoById =
            new HashMap<Integer, ManagedObject>();
        Set<Integer> ptfIds = MoUtils.getUniqueValues(moSet.getAll(PortfolioType.INSTANCE),
            PortfolioType.ID);

        for (ManagedObject classifMo : allClassifMos) {
            Integer entityId = classifMo.get(EntityClassificationType.ENTITY_ID);
            if (entityId == null) {
                bucketMoById.put(classifMo.get(EntityClassificationType.ID), classifMo);
            } else if (ptfIds.contains(entityId)) {
                filteredEntityMos.add(classifMo);
            }
        }

        // A set, so a bucket shared by several leaves is added only once.
        Set<ManagedObject> results = new HashSet<ManagedObject>();
        for (ManagedObject classifMo : filteredEntityMos) {
            getParentClassifMo(classifMo, bucketMoById, results);
        }

        return results;
    }

    /**
     * Adds the entry, then recurses through parent ids found in bucketMoById until it reaches an
     * entry with no parent.
     */
    private static void getParentClassifMo(ManagedObject classifMo,
            Map<Integer, ManagedObject> bucketMoById, Set<ManagedObject> results) {

        results.add(classifMo);

        Integer parentId = classifMo.get(EntityClassificationType.PARENT_ID);
        if (parentId == null) {
            return;
        }

        ManagedObject parentMo = bucketMoById.get(parentId);
        getParentClassifMo(parentMo, bucketMoById, results);
    }
}
