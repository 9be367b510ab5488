/*
 * Builds the row-visibility constraints applied to benchmark queries for one user. getConstraints
 * looks up the user's tech entity id, then that entity's security flag, and branches on it. Under
 * group-based authorisation it returns two constraints: one matches benchmarks of the shared tech
 * entity, the other joins user-group, group-association and group rows down to the user's own
 * benchmarks. Any other flag defers to the inherited getConstraint on the benchmark tech entity
 * field. register hands a new instance to the benchmark type under the inherited ID key.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class BenchmarkConstraint extends AbstractAdditionalConstraint {
    
    public Constraint[] getConstraints(final int userId, final Db conn) {
        Integer ttyId = getUserTechEntityId(userId, conn);
        // The flag is read for the user's entity, so the entity lookup must come first; a null
        // flag fails the equals test and takes the fallback branch.
        Integer securityFlag = getSecurityFlagId(ttyId, conn);
        if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            return new Constraint[] { 
                    
                Constraints.equal(BenchmarkType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID),
                
                Constraints.and(
                    // constraints from user to benchmark authorization.
                    Constraints.equal(EntityUserGroupAssocType.USER_ID, userId),
                    Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),

                    // keep only benchmarks associated to user via user groups
                    Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),

                    // keep only groups in same entity as user
                    Constraints.equal(EntityGroupType.TECH_ENTITY_ID, ttyId),

                    // keep only group associations to benchmarks
                    Constraints.equal(EntityGroupAssocType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK),

                    // keep only benchmarks in user groups
                    Constraints.equal(EntityGroupAssocType.ENTITY_ID, BenchmarkType.BENCH_ID),

                    // keep only benchmarks belonging to user's tech_entity
                    Constraints.equal(BenchmarkType.TECH_ENTITY_ID, ttyId)) };
        } else {
            return new Constraint[] { getConstraint(userId, BenchmarkType.TECH_ENTITY_ID, conn) };
        }
    }

    public static void register() {
        BenchmarkType.INSTANCE.registerAdditionalData(ID, new BenchmarkConstraint());
    }
}
