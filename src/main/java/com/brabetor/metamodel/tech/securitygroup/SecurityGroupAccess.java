/*
 * Answers whether one user may open one entity of a given object type by delegating to a
 * SecurityGroupCache. When no cache is supplied, the first isAllowed call loads the user from the
 * database and builds a database-backed cache, which later calls on the same instance reuse. Both
 * failure methods return the msg.not.allowed.to.launch error.
 */
package com.brabetor.metamodel.tech.securitygroup;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.constraints.AbstractAdditionalConstraint;

public class SecurityGroupAccess implements Access {

    private final int userId;
    private final Db db;
    private final Integer entityId;
    private final ObjectType objectType;
    private SecurityGroupCache securityGroupCache;


    public SecurityGroupAccess(int userId, Db db, Integer entityId, ObjectType objectType, SecurityGroupCache securityGroupCache) {
        this.userId = userId;
        this.db = db;
        this.entityId = entityId;
        this.objectType = objectType;
        this.securityGroupCache = securityGroupCache;
    }


    @Override
    public boolean isAllowed() {
        if (securityGroupCache == null) {
            // The entity and group links are requested because the cache reads them for its
            // super-user and group checks.
            ManagedObject userMo = AbstractAdditionalConstraint.getUserMo(userId, db, TechUserType.TECH_USER_ENTITY_ID, TechUserType.TECH_GROUP_ID);
            securityGroupCache = SecurityGroupCacheImpl.initWithDb(userMo, db);
        }
        return securityGroupCache.isAssociated(objectType, entityId);
    }


    @Override
    public String getFailedMessageAsString() {
        return Message.error("msg.not.allowed.to.launch").toString();
    }


    @Override
    public Message getFailedMessage(String userName) {
        return Message.error("msg.not.allowed.to.launch");
    }

}
