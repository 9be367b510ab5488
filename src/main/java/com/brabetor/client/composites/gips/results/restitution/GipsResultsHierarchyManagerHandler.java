/*
 * Keeps the navigation tree of results for one panel, grouped under an "All Portfolios" root. Root
 * composites are resolved from the entity the user picked. Each one becomes an association row
 * that links the panel's root id to a hierarchy object. The hierarchy manager, built once in the
 * constructor over the shared MoSet, walks from the root through those associations and then down
 * parent/child links between composites. Choosing a new entity rewrites only this panel's
 * associations, and reset then asks the manager to rebuild.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GipsResultsHierarchyManagerHandler {
    /**
     * In-memory type, mapped to ROOT_ASSOCIATION, whose rows pair a panel root id with an
     * association id. Both fields are keys, so a row exists only as a key and one root id can hold
     * many associations.
     */
    private static class HierarchyAssocType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RootAssociation")
                .setTableName("ROOT_ASSOCIATION");
        private static final ObjectType ASSOCIATION_TYPE = builder.getObjectType();
        private static final IntegerField ROOT_ID = FieldFactory.init(builder, "rootId", "ROOT_ID").asInteger();
        private static final LongField ASSOCIATION_ID = FieldFactory.init(builder, "assocId", "ASSOCIATION_ID").asLong();
        static {
            builder.addKey(ROOT_ID);
            builder.addKey(ASSOCIATION_ID);
        }
        /**
         * The result is never stored itself: callers pass only its key to MoSet.create, which is
         * enough because every field of this type is a key.
         */
        private static ManagedObject createAssociation(Long assocId, Integer rootId) {
            return ManagedObjectBuilder.init(ASSOCIATION_TYPE).set(ROOT_ID, rootId).set(ASSOCIATION_ID, assocId).getMo();
        }
    }
    
    public static final int PERIOD_ANALYSIS_PANEL_ID = -10;
    public static final int DETAILED_ANALYSIS_PANEL_ID = -20;
    public static final int RETURN_AND_INDIC_PANEL_ID = -30;
    public static final int CHART_PANEL_ID = -40;
    
    private final ObjectType hierarchyObjectType;
    private final LongField childRootAssociationField;
    private final LinkField childAssociationField;
    private final int currentPanelRootId;
    /**
     * Replaced on every call to createRootAssociations; it must already be set when the
     * constructor hands it to the hierarchy builder.
     */
    private ManagedObject rootMo;
    private final MoSet moSet;
    private final HierarchyManager hierarchyManager;
    private final MoDescriptionHandler descriptionHandler;

    public GipsResultsHierarchyManagerHandler(ObjectType hierarchyObjectType,
            LongField childRootAssociationField,
            LinkField childAssociationField,
            MoFilter hierarchyManagerFilter,
            MoDescriptionHandler descriptionHandler,
            MoSet moSet,
            int currentPanelRootId) {
        this.hierarchyObjectType = hierarchyObjectType;
        this.childRootAssociationField = childRootAssociationField;
        this.childAssociationField = childAssociationField;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.currentPanelRootId = currentPanelRootId;
        
        // Must come before the builder: it assigns rootMo for get(rootMo) and deletes associations
        // left in the MoSet for this panel id. With an empty list it creates no new ones, so the
        // tree starts with just the root.
        createRootAssociations(Collections.<Integer> emptyList());
        // Declares two levels. The first goes from the root to hierarchy objects through
        // association rows, matching ROOT_ID to the root and ASSOCIATION_ID to
        // childRootAssociationField. The second goes from each object to its children through
        // parent composite id and composite id. Each level gets a description-based sorter.
        hierarchyManager = HierarchyManagerBuilder.init(moSet)
        .declare(HierarchyRootType.ID, childRootAssociationField, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, hierarchyManagerFilter)
        .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, this.descriptionHandler))
        .declare(childAssociationField, childAssociationField, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, GipsCompositeType.ID, hierarchyManagerFilter, hierarchyManagerFilter)
        .registerSorter(hierarchyObjectType, DefaultSorter.init(moSet, this.descriptionHandler))
        .get(rootMo);
    }
    
    public SearchMoAction.Context createSearchContext(JMoTree tree) {
        return new SearchMoAction.Context(tree, getHierarchyManager(),  moSet, descriptionHandler);
    }
    
    public MoSet getMoSet() {
        return moSet;
    }

    /**
     * A null entity type returns at once and leaves the current root and associations as they are.
     * Each other branch collects composite ids and then rebuilds this panel's associations from
     * them.
     */
    public void createRootAssociations(Integer entityTypeId, Integer entityId) {
        List<Integer> rootCompositeIds = new ArrayList<>();
        if(entityTypeId == null) {
            return;
        } else if(IntegerUtils.equals(Integer.valueOf(60), entityTypeId)) {
            // the entity itself is the root composite
            rootCompositeIds.add(entityId);
        } else if(IntegerUtils.equals(Integer.valueOf(58), entityTypeId)) {
            // firm: its top-level composites
            AndFilter firmRootCompositeMosFilter = new AndFilter(new MoFieldFilter(GipsCompositeType.FIRM_ID, entityId),
                    new IsNullFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID));
            // A null parent marks a composite as top-level, so only the firm's roots are kept, not
            // their sub-composites.
            List<ManagedObject> rootCompositeMos = moSet.getAll(GipsCompositeType.INSTANCE, firmRootCompositeMosFilter);
            rootCompositeIds.addAll(MoUtils.getValues(rootCompositeMos, GipsCompositeType.ID));
        } else { // compositeLot
            MoList compoLotCompoMos = moSet.getAll(CompositeLotCompoType.INSTANCE,
                    new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, entityId));
            // A set, so a composite listed several times in the lot is counted once.
            Set<Integer> compositeIds = compoLotCompoMos.getUniqueValues(CompositeLotCompoType.COMPOSITE_ID);
            AndFilter rootCompositeGroupMosFilter = new AndFilter(new InMoFilter(GipsCompositeType.ID, compositeIds),
                    new IsNullFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID));
            // Keeps only lot composites with no parent; lot members that are children of other
            // composites are reached through the tree, not as roots.
            List<ManagedObject> rootCompositeMos = moSet.getAll(GipsCompositeType.INSTANCE, rootCompositeGroupMosFilter);
            rootCompositeIds.addAll(MoUtils.getValues(rootCompositeMos, GipsCompositeType.ID));
        }
        createRootAssociations(rootCompositeIds);
    }

    public HierarchyManager getHierarchyManager() {
        return hierarchyManager;
    }

    public void reset() {
        hierarchyManager.reset();
    }

    /**
     * Order matters: the root is made sure to exist, then this panel's old associations are
     * removed, then new ones are added. Without the delete, a previous selection's roots would
     * stay under the tree.
     */
    private void createRootAssociations(List<Integer> rootCompositeIds) {
        createRootMo();
        deleteOldAssocMos();
        List<ManagedObject> resultMos = moSet.getAll(hierarchyObjectType, new InMoFilter(childAssociationField, rootCompositeIds));
        for(ManagedObject resultMo : resultMos) {
            // Example: ids [7] match two hierarchy rows whose childRootAssociationField values are
            // 100 and 101. That creates keys (panel id, 100) and (panel id, 101).
            moSet.create(HierarchyAssocType.createAssociation(resultMo.get(childRootAssociationField), currentPanelRootId).getKey());
        }
    }

    private void deleteOldAssocMos() {
        // Filtering on this panel's ROOT_ID lets several panels share one MoSet without removing
        // each other's associations.
        List<ManagedObject> oldAssocMos = 
                moSet.getAll(HierarchyAssocType.ASSOCIATION_TYPE, new MoFieldFilter(HierarchyAssocType.ROOT_ID, Integer.valueOf(currentPanelRootId)));
        for(ManagedObject oldAssocMo : oldAssocMos) {
            moSet.delete(oldAssocMo.getKey());
        }
    }

    private void createRootMo() {
        rootMo = HierarchyRootType.createRoot("All Portfolios", currentPanelRootId);
        // Created only when absent. Creation takes only the key, so the non-key fields are then
        // copied one by one. If a root with this key already exists, its stored values are left
        // untouched.
        if(!moSet.contains(rootMo.getKey())) {
            moSet.create(rootMo.getKey());
            List<Field> fields = rootMo.getObjectType().getFieldsWithoutKeyFields();
            for(Field field : fields) {
                moSet.update(rootMo.getKey(), field, rootMo.get(field));
            }
        }
    }
}
