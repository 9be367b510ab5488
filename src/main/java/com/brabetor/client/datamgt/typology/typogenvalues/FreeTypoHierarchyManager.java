/*
 * Builds the tree used to browse generic typology data: one root, the entity types under it, their
 * typogen classes and sub-classes, and the typogen types inside each class. createHierarchyManager
 * writes the root's association MOs and then the root MO into the shared MoSet, replacing what was
 * there before. Only after that does it declare the levels and sorters and build the manager from
 * the root. The static declareHierarchy and createRootAssociations take their builder, root field
 * and set as arguments.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hierarchy structure to retrieve all the data of specific typologies.
 * <p/>
 * Registration for sort keys.
 */
public class FreeTypoHierarchyManager {

    /**
     * Set shared with the hierarchy builder; each createRootMo call resets its root and
     * association contents.
     */
    private final MoSet moSet;

    FreeTypoHierarchyManager(MoSet moSet) {
        this.moSet = moSet;
    }

    // create the single root

    private ManagedObject createRootMo() {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        final Integer rootId = rootMo.get(HierarchyRootType.ID);

        // Associations are built from the entity types already in the set, before the root itself
        // is stored.
        createRootAssociations(rootId);

        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        return rootMo;
    }

    /**
     * @return hM structure
     */
    HierarchyManager createHierarchyManager() {

        ManagedObject rootMo = createRootMo();
        // The builder is given the same moSet that now holds the root and its associations, and
        // the finished manager is obtained for rootMo.
        return declareHierarchy(HierarchyManagerBuilder.init(moSet), HierarchyRootType.ID).get(rootMo);
    }

    public static HierarchyManagerBuilder declareHierarchy(HierarchyManagerBuilder managerBuilder, Field rootField) {
        return managerBuilder
                .declareHierarchyAssocType(rootField, TEntityTypeType.ID)
                .declare(TEntityTypeType.ID, TTypogenClassType.ENTITY_TYPE_ID, MoFilter.ALL, new MoFieldFilter(TTypogenClassType.PARENT_CLASS, null))
                .declare(TTypogenClassType.ID, TTypogenClassType.PARENT_CLASS)
                .declare(new Field[]{TTypogenClassType.ID, TTypogenClassType.ENTITY_TYPE_ID}, new Field[]{TTypogenTypeType.TYPOGEN_CLASS_ID, TTypogenTypeType.ENTITY_TYPE_ID})
                .registerSorter(rootField.getObjectType(), EntitySorter.sorter())
                .registerSorter(TEntityTypeType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(TTypogenClassType.ORDER))
                .registerSorter(TTypogenClassType.INSTANCE, new HierarchyManagerBuilder.Sorter() {

                    private final MoFieldComparator folderSorter = new MoFieldComparator(TTypogenClassType.ORDER);
                    private final MoFieldComparator childSorter = new MoFieldComparator(TTypogenTypeType.ORDER);

                    @Override
                    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {

                        // Classes always precede non-class nodes; two classes compare by class
                        // ORDER and two types by type ORDER. For example, [type order 1, class
                        // order 2, class order 1] becomes [class 1, class 2, type 1].
                        Arrays.sort(nodes, (o1, o2) -> {

                            final ManagedObject mo1 = o1.getMo();
                            final ManagedObject mo2 = o2.getMo();

                            if (TTypogenClassType.INSTANCE.equals(mo1.getObjectType())) {
                                if (TTypogenClassType.INSTANCE.equals(mo2.getObjectType())) {
                                    return folderSorter.compare(mo1, mo2);
                                }
                                return -1;
                            } else if (TTypogenClassType.INSTANCE.equals(mo2.getObjectType())) {
                                return 1;
                            } else {
                                return childSorter.compare(mo1, mo2);
                            }
                        });
                    }

                    @Override
                    public void clearCache() {
                    }
                });
    }

    // associate every entity type with the root

    private void createRootAssociations(final Integer rootId) {
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, createRootAssociations(rootId, moSet));
    }

    public static ArrayList<ManagedObject> createRootAssociations(Integer rootId, ReadOnlyMoSet moSet) {

        ArrayList<ManagedObject> moToAdd = new ArrayList<>();
        // Only entity types that pass the link filter on the typogen type's entity type field get
        // an association, and each one links rootId to that entity id.
        List<ManagedObject> entityTypeMos = moSet.getAll(TEntityTypeType.INSTANCE, LinkFieldFilters.get(TTypogenTypeType.ENTITY_TYPE_ID));
        for (ManagedObject lineMo : entityTypeMos) {

            Integer entityId = lineMo.get(TEntityTypeType.ID);
            ManagedObject associationMo = ManagedObjectBuilder
                    .init(HierarchyAssocType.ASSOCIATION_TYPE)
                    .set(HierarchyAssocType.ROOT_ID, rootId)
                    .set(HierarchyAssocType.ASSOCIATION_ID, entityId)
                    .getMo();
            moToAdd.add(associationMo);
        }

        return moToAdd;
    }
}
