/*
 * Builds a per-user post-query filter that trims query results down to the objects the user can
 * read and write. create first checks the user's tech entity. Users whose entity does not use
 * group-based authorisation get NO_FILTER, and so do users in the secured entity. Otherwise create
 * loads two sets of objects of the queried type: those owned by the shared entity, and those
 * linked to a read-write entity group the user belongs to. It hands their keys to ReadOnlyFilter,
 * which removes every other result. getAdditionnalFields names the tech-entity column for the
 * types listed in the static map.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.favorites.PostQueryFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TEntityAccessType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReadOnlyFactory implements PostQueryFilter.Factory {

    /**
     * Maps each mapped object type to its tech-entity column, which getAdditionnalFields reports.
     * GipsCompositeType has no entry, so it gets an empty list.
     */
    private static final Map<ObjectType, Field> additionalFieldByObjectType = new HashMap<>();

    static {
        additionalFieldByObjectType.put(PortfolioType.INSTANCE, PortfolioType.TECH_ENTITY_ID);
        additionalFieldByObjectType.put(BenchmarkType.INSTANCE, BenchmarkType.TECH_ENTITY_ID);
        additionalFieldByObjectType.put(CompositeIndexType.INSTANCE, CompositeIndexType.TECH_ENTITY_ID);
        additionalFieldByObjectType.put(GipsFirmType.INSTANCE, GipsFirmType.TECH_ENTITY_ID);
    }

    /**
     * Fixed at construction. getSharedEntityConstraint and getAdditionnalFields read it, while the
     * queries in create use the objectType argument.
     */
    private final ObjectType objectType;

    public ReadOnlyFactory(ObjectType objectType) {
        this.objectType = objectType;
    }

    @Override
    public PostQueryFilter create(Db db, int userId, ObjectType objectType, ServicesRepository servicesRepository) {
        // Any security flag other than group-based authorisation means results are returned
        // unfiltered.
        if (getUserTechEntityAutorisation(userId, db) != TechEntityType.GROUP_BASED_AUTHORISATION) {
            return PostQueryFilter.NO_FILTER;
        }
        Integer userTechEntityId = AbstractAdditionalConstraint.getUserTechEntityId(userId, db);
        // Users of the secured entity see every object, so no filtering is applied.
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(userTechEntityId)) {
            return PostQueryFilter.NO_FILTER;
        }

        // Restricts the EntityGroupAssoc rows in the read-write query to those recorded for this
        // object type.
        final int entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(objectType);
        // GIPS Composite is a join table with Portfolio so field Id is the ID of Portfolio, not of GipsComposite
        Field entityIdField;
        if (GipsCompositeType.INSTANCE.equals(objectType)) {
            entityIdField = GipsCompositeType.ID;
        } else {
            entityIdField = TEntityTypeType.getEntityIdField(objectType);
        }

        // Objects owned by the shared entity, selected by getSharedEntityConstraint. That method
        // returns null for any type other than the five it checks.
        MoList sharedMos = db
                .getQueryBuilder(objectType, getSharedEntityConstraint())
                .selectAll()
                .getQuery()
                .executeAsMoList();

        // Chains the entity's id to EntityGroupAssoc rows of the same entity type. It then
        // requires the group to have MO_READ_WRITE access and the user to be linked to that same
        // group through EntityUserGroupAssoc.
        MoList readWriteEntitySetMos = db
                .getQueryBuilder(objectType,
                        Constraints.and(
                                Constraints.equal(entityIdField, EntityGroupAssocType.ENTITY_ID),
                                Constraints.equal(EntityGroupAssocType.ENTITY_TYPE_ID, entityTypeId),
                                Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),
                                Constraints.equal(EntityGroupType.ENTITY_ACCESS_ID, TEntityAccessType.MO_READ_WRITE.getId()),
                                Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),
                                Constraints.equal(EntityUserGroupAssocType.USER_ID, userId)))
                .selectAll()
                .getQuery()
                .executeAsMoList();

        // An object that is both shared and in a read-write group appears twice here, but the
        // filter's key set collapses the duplicate.
        MoList sharedAndReadWriteEntitySetMos = new MoList();
        sharedAndReadWriteEntitySetMos.addAll(sharedMos);
        sharedAndReadWriteEntitySetMos.addAll(readWriteEntitySetMos);

        return new ReadOnlyFilter(sharedAndReadWriteEntitySetMos);
    }

    /**
     * Reads SECURITY_FLAG from the tech entity referenced by the user's TECH_USER_ENTITY_ID.
     */
    private int getUserTechEntityAutorisation(int userId, Db db) {
        ManagedObject techEntityMo = db.getQueryBuilder(TechEntityType.INSTANCE,
                Constraints.and(Constraints.equal(TechEntityType.ID, TechUserType.TECH_USER_ENTITY_ID), Constraints.equal(TechUserType.ID, userId)))
                .select(TechEntityType.SECURITY_FLAG)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();

        // A user with no matching tech entity is treated as entity-based, so create returns
        // NO_FILTER for them.
        if (techEntityMo == null) {
            return TechEntityType.ENTITY_BASED_AUTHORISATION;
        }
        return techEntityMo.get(TechEntityType.SECURITY_FLAG);
    }

    /**
     * Portfolio, Benchmark, CompositeIndex and GipsFirm are tested directly on their own
     * TECH_ENTITY_ID. GipsComposite is joined to Portfolio through its ID, because the tech entity
     * is read from the portfolio.
     */
    private Constraint getSharedEntityConstraint() {
        if (objectType.equals(PortfolioType.INSTANCE)) {
            return Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        } else if (objectType.equals(GipsCompositeType.INSTANCE)) {
            return Constraints.and(
                    Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                    Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID));
        } else if (objectType.equals(BenchmarkType.INSTANCE)) {
            return Constraints.equal(BenchmarkType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        } else if (objectType.equals(CompositeIndexType.INSTANCE)) {
            return Constraints.equal(CompositeIndexType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        } else if (objectType.equals(GipsFirmType.INSTANCE)) {
            return Constraints.equal(GipsFirmType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        }
        return null;
    }

    @Override
    public Collection<Field> getAdditionnalFields() {
        Field field = additionalFieldByObjectType.get(objectType);
        if (field != null) {
            return Arrays.asList(field);
        }
        return new ArrayList<>();
    }

    /**
     * Holds the keys of the allowed objects and drops any result whose key is not among them.
     */
    static class ReadOnlyFilter implements PostQueryFilter {

        private final Set<Key> entityGroupAssocKeys;

        ReadOnlyFilter(MoList entityGroupAssocMos) {
            entityGroupAssocKeys = getKeys(entityGroupAssocMos);
        }

        /**
         * Uses a HashSet, so membership tests in filter depend on Key equality and hashing.
         */
        private Set<Key> getKeys(MoList entityGroupAssocMos) {
            HashSet<Key> keys = new HashSet<>();
            for (ManagedObject entityGroupAssocMo : entityGroupAssocMos) {
                keys.add(entityGroupAssocMo.getKey());
            }
            return keys;
        }

        /**
         * Works in place through Iterator.remove, so the caller's collection must support removal.
         * For example, with allowed keys {A, B} and results [A, C], only A remains.
         */
        @Override
        public void filter(Collection<ManagedObject> mos) {
            if (mos.isEmpty()) {
                return;
            }

            Iterator<ManagedObject> iterator = mos.iterator();
            while (iterator.hasNext()) {
                ManagedObject entityMo = iterator.next();
                if (!entityGroupAssocKeys.contains(entityMo.getKey())) {
                    iterator.remove();
                }
            }
        }
    }

}
