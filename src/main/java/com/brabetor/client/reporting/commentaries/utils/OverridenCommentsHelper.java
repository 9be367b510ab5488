/*
 * Records, per comment category, the end dates of comment associations at the current entity and
 * at the entities above it, and answers whether a given association overrides or is overridden.
 * recomputeOverridingInformations scans every object of the type that owns endDateField, splits
 * them into direct ones for the current entity and indirect ones grouped by entity id, and
 * replaces all earlier state. isOverriding and isOverriden then compare a category and end date
 * against those levels, walking the group stack in its given order, so their answers reflect only
 * the latest recompute.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps in memory the overriding information used while displaying the comments:
 * both overriding by lower levels and by higher levels
 */
public class OverridenCommentsHelper {

    /**
     * One entity's end dates grouped by comment category id; a category can hold several dates.
     */
    private static final class Level {
        private final MultiValuesHashMap<Integer, Date> endDatesByCategoryId = new MultiValuesHashMap<>();
    }
    /**
     * Keyed by entity id only, so entities of different types with equal ids share a level.
     */
    private final Map<Integer, Level> upperLevels = new HashMap<>();
    private final Level currentLevel = new Level();

    private final IntegerField entityIdField;
    private final LinkField entityTypeIdField;
    private final DateField endDateField;
    private final LinkField commentIdField;
    /**
     * Ordered sector ids; the queries treat position in this list as the level order, so the
     * caller's order matters.
     */
    private final List<Integer> currentGroupStack = new ArrayList<>();
    

    /**
     * The four fields name the association type's columns, which lets the same logic run over any
     * type that carries them.
     */
    private OverridenCommentsHelper(IntegerField entityIdField, LinkField entityTypeIdField, DateField endDateField, LinkField commentIdField) {
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
        this.endDateField = endDateField;
        this.commentIdField = commentIdField;
    }
    
    public static OverridenCommentsHelper init(IntegerField entityIdField, LinkField entityTypeIdField, DateField endDateField, LinkField commentIdField) {
        return new OverridenCommentsHelper(entityIdField, entityTypeIdField, endDateField, commentIdField);
    }

    public void recomputeOverridingInformations(Integer selectCurrentEntityTypeIdFromTree, Integer selectCurrentEntityIdFromTree, MoSet moSet, List<Integer> currentGroupStack) {
        // Every object is considered; the direct ones are those of the tree's current entity plus
        // the always-direct types handled in DirectAssociationFilter.
        recomputeOverridingInformations(MoFilter.ALL, new DirectAssociationFilter(selectCurrentEntityTypeIdFromTree, selectCurrentEntityIdFromTree), moSet, currentGroupStack);
    }

    public void recomputeOverridingInformations(MoFilter associatedAssocMosFilter, MoFilter directAssociationFilter, MoSet moSet, List<Integer> currentGroupStack) {
        final MoList mosDirect = new MoList();
        final MoList mosIndirect = new MoList();
        moSet.apply(endDateField.getObjectType(), new MoFunctor() {
            @Override
            public void accept(ManagedObject mo) {
                // Objects rejected by the first filter are dropped; each remaining one lands in
                // exactly one of the two lists.
                if (!associatedAssocMosFilter.accept(mo)) {
                    return;
                }
                if (directAssociationFilter.accept(mo)) {
                    mosDirect.add(mo);
                } else {
                    mosIndirect.add(mo);
                }
            }
        });
        dispatch(moSet, mosDirect, mosIndirect, currentGroupStack);
    }

    private void dispatch(MoSet moSet, MoList mosDirect, MoList mosIndirect, List<Integer> currentGroupStack) {
        //Reset
        this.currentGroupStack.clear();
        // The caller's list is copied, so later changes to it do not affect the queries.
        this.currentGroupStack.addAll(currentGroupStack);
        upperLevels.clear();
        // currentLevel is final, so it is cleared in place rather than replaced.
        currentLevel.endDatesByCategoryId.clear();

        //Fulfill
        for (ManagedObject managedObject : mosIndirect) {
            // The category comes from the linked comment, while the end date comes from the
            // association itself.
            ManagedObject commentMo = MoLinkUtils.findTargetMo(managedObject, commentIdField, moSet);
            Integer entityId = managedObject.get(entityIdField);
            Level sector = getOrCreateLevel(entityId);
            sector.endDatesByCategoryId.add(commentMo.get(CommentType.CATEGORY_ID), managedObject.get(endDateField));
        }
        for (ManagedObject managedObject : mosDirect) {
            ManagedObject commentMo = MoLinkUtils.findTargetMo(managedObject, commentIdField, moSet);
            currentLevel.endDatesByCategoryId.add(commentMo.get(CommentType.CATEGORY_ID), managedObject.get(endDateField));
        }
    }

    /**
     * Creates and registers an empty level when absent, so the queries below can add empty entries
     * to upperLevels as a side effect.
     */
    private Level getOrCreateLevel(Integer entityId) {
        Level sector = upperLevels.get(entityId);
        if (sector == null) {
            sector = new Level();
            upperLevels.put(entityId, sector);
        }
        return sector;
    }

    public boolean isOverriding(Integer categoryId, Date endDate, Integer entityId, boolean isDirect) {
        if (!isDirect) {
            // Walks the stack from its start up to the entity's own sector: with stack [10, 20,
            // 30] and entityId 20, only level 10 is checked, and an entityId not in the stack
            // means every level is checked.
            for (Integer stackId : currentGroupStack) {
                if (Utils.equals(entityId, stackId)) {
                    //Stop when reaching its sector
                    return false;
                }
                Level sector = getOrCreateLevel(stackId);
                if (sector.endDatesByCategoryId.get(categoryId).contains(endDate)) {
                    return true;
                }
            }
            return false;
        } else {
            // A direct association is checked against every upper level, regardless of stack
            // order.
            for (Level sector : upperLevels.values()) {
                if (sector.endDatesByCategoryId.get(categoryId).contains(endDate)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @param sectorId is used to not check lower levels than its own
     * @return true if this association is overriden (by UD Group or by PF for example): there is no check of overriding at the same level or at a lower level
     */
    public boolean isOverriden(Integer categoryId, Date endDate, Integer sectorId) {
        // A match at the current level returns true before any stack walk.
        Set<Date> dates = new HashSet<>(currentLevel.endDatesByCategoryId.get(categoryId));
        if (dates.contains(endDate)) {
            return true;
        }
        // Check in upper levels only
        boolean foundInStack = false;
        // The mirror of isOverriding: only levels after sectorId count. With stack [10, 20, 30]
        // and sectorId 20, only level 30 is checked; if sectorId is absent, nothing beyond the
        // current level is checked.
        for (Integer stackId : currentGroupStack) {
            if (Utils.equals(sectorId, stackId)) {
                foundInStack = true;
                continue;
            }
            if (foundInStack) {
                //Start when reaching its direct sector
                Level sector = getOrCreateLevel(stackId);
                if (sector.endDatesByCategoryId.get(categoryId).contains(endDate)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Inner class so it can read the outer helper's entity id and entity type fields.
     */
    private class DirectAssociationFilter implements MoFilter {

        private final Integer selectCurrentEntityTypeIdFromTree;
        private final Integer selectCurrentEntityIdFromTree;

        private DirectAssociationFilter(Integer selectCurrentEntityTypeIdFromTree, Integer selectCurrentEntityIdFromTree) {
            this.selectCurrentEntityTypeIdFromTree = selectCurrentEntityTypeIdFromTree;
            this.selectCurrentEntityIdFromTree = selectCurrentEntityIdFromTree;
        }

        @Override
        public boolean accept(ManagedObject mo) {                
            // Both values and both selection ids are unboxed with intValue, so none of them may be
            // null.
            Integer entityId = mo.get(entityIdField);
            Integer entityTypeId = mo.get(entityTypeIdField);
            // entity types 1 and 11 are always treated as direct associations
            return TEntityTypeType.PORTFOLIO == entityTypeId.intValue() || TEntityTypeType.PORTF_SHARE == entityTypeId.intValue()
                    || (selectCurrentEntityTypeIdFromTree.intValue() == entityTypeId.intValue()
                    && selectCurrentEntityIdFromTree.intValue() == entityId.intValue());
        }
    }

}
