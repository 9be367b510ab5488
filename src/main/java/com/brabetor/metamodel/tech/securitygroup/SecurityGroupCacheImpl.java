/*
 * Decides whether one given user may see an entity object, loading each object type's rows at most
 * once per instance into one MoSet and answering later calls from memory. The two factories differ
 * only in where rows come from, a Db or a MoAccess; both load association rows for the user's own
 * id and for the user's group id. isAssociated checks in order: a missing entity is denied, an
 * entity in the shared group is allowed, and a user in the super-user entity is allowed. Otherwise
 * it looks for an association row for the user, then one for the user's group.
 */
package com.brabetor.metamodel.tech.securitygroup;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.HashSet;
import java.util.Set;

public class SecurityGroupCacheImpl implements SecurityGroupCache {

    private final ManagedObject techUserMo;
    private final DataLoader dataLoader;
    /**
     * Holds entity types and association types alike. A type listed here already has its rows in
     * moSet and is never reloaded, so this instance does not see later changes to those rows.
     */
    private final Set<ObjectType> alreadyLoadedMos = new HashSet<ObjectType>();
    private final MoSet moSet = MoSetBuilder.init().getMoSet();


    public static SecurityGroupCache initWithDb(final ManagedObject techUserMo, final Db db) {
        return new SecurityGroupCacheImpl(techUserMo, new DataLoader() {

            @Override
            public MoList loadAssocMos(ObjectType assocObjectType, LinkField assocUserIdField) {
                // Loads association rows whose user link equals either the user's id or the user's
                // group id; the two key lookups in isAssociated choose between them.
                return db.getQueryBuilder(assocObjectType, Constraints.in(assocUserIdField, techUserMo.get(TechUserType.ID), techUserMo.get(TechUserType.TECH_GROUP_ID))).selectAll().getQuery()
                        .executeAsMoList();
            }

            @Override
            public MoList loadEntityMos(ObjectType objectType, LinkField entityGroupIdField) {
                // Reads every row of the entity type, selecting the group link field, so one query
                // serves every later entity id of that type.
                return db.getQueryBuilder(objectType).select(entityGroupIdField).getQuery().executeAsMoList();
            }
        });
    }


    public static SecurityGroupCache initWithMoAccess(final MoAccess moAccess) {
        // The user is read once here by moAccess.getUserId(), and both loader methods use this
        // captured object.
        final ManagedObject techUserMo = moAccess.startQuery(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, moAccess.getUserId())).selectAll().execute().getFirstOrNull();
        return new SecurityGroupCacheImpl(techUserMo, new DataLoader() {

            @Override
            public MoList loadAssocMos(ObjectType assocObjectType, LinkField assocUserIdField) {
                return moAccess.startQuery(assocObjectType, Constraints.in(assocUserIdField, techUserMo.get(TechUserType.ID), techUserMo.get(TechUserType.TECH_GROUP_ID))).selectAll().execute();
            }

            @Override
            public MoList loadEntityMos(ObjectType objectType, LinkField entityGroupIdField) {
                return moAccess.startQuery(objectType).select(entityGroupIdField).execute();
            }
        });
    }


    @Override
    public boolean isAssociated(ObjectType objectType, Integer entityId) {
        LinkField entityGroupIdField = SecurityGroupUtils.getEntityGroupIdField(objectType);
        ManagedObject entityMo = getEntityMo(objectType, entityId);
        if (entityMo == null) {
            return false;
        }
        Integer groupId = entityMo.get(entityGroupIdField);
        // All users can access entities associated to this group
        if (SecurityGroupUtils.SHARED_GROUP_ID.equals(groupId)) {
            return true;
        }
        Integer userTechEntityId = techUserMo.get(TechUserType.TECH_USER_ENTITY_ID);
        // Super users can access all entities
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(userTechEntityId)) {
            return true;
        }
        // If the current user is not a super user, check that the user itself or its user group
        // is associated to the entity group
        ObjectType assocObjectType = SecurityGroupUtils.getAssocObjectType(entityGroupIdField.getTargetType());
        LinkField assocUserIdField = SecurityGroupUtils.getAssocUserIdField(assocObjectType);
        LinkField assocGroupIdField = SecurityGroupUtils.getAssocGroupIdField(assocObjectType);
        if (!alreadyLoadedMos.contains(assocObjectType)) {
            MoList loadedAssocMos = dataLoader.loadAssocMos(assocObjectType, assocUserIdField);
            moSet.reset(assocObjectType, loadedAssocMos);
            alreadyLoadedMos.add(assocObjectType);
        }
        ManagedObject mo = moSet.findMo(KeyBuilder.init(assocObjectType).set(assocUserIdField, techUserMo.get(TechUserType.ID)).set(assocGroupIdField, groupId).getKey());
        if (mo != null) {
            return true;
        }
        mo = moSet.findMo(KeyBuilder.init(assocObjectType).set(assocUserIdField, techUserMo.get(TechUserType.TECH_GROUP_ID)).set(assocGroupIdField, groupId).getKey());
        return mo != null;
    }


    private SecurityGroupCacheImpl(ManagedObject techUserMo, DataLoader dataLoader) {
        this.techUserMo = techUserMo;
        this.dataLoader = dataLoader;
    }


    /**
     * Loads the whole entity type on first use, then finds the row by its single key value;
     * returns null when entityId has no row.
     */
    private ManagedObject getEntityMo(ObjectType objectType, Integer entityId) {
        LinkField entityGroupIdField = SecurityGroupUtils.getEntityGroupIdField(objectType);
        if (!alreadyLoadedMos.contains(objectType)) {
            MoList entityMos = dataLoader.loadEntityMos(objectType, entityGroupIdField);
            moSet.reset(objectType, entityMos);
            alreadyLoadedMos.add(objectType);
        }
        return moSet.findMo(KeyBuilder.createSingle(objectType, entityId));
    }

    private static interface DataLoader {
        MoList loadAssocMos(ObjectType assocObjectType, LinkField assocUserIdField);

        MoList loadEntityMos(ObjectType objectType, LinkField entityGroupIdField);
    }

}
