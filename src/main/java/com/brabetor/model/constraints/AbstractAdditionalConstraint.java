/*
 * Shared helpers for access constraints keyed on a user's tech entity. getUserMo and
 * getSecurityFlagId fetch single rows by id, getUserTechEntityId builds on the first, and
 * getConstraint turns the entity into a filter on a given tech-entity column. The static block
 * maps each secured type to its tech-entity column under TECH_ENTITY_FIELD when the class loads.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

public abstract class AbstractAdditionalConstraint implements AdditionalConstraint {

    public static final KeyInfo<LinkField> TECH_ENTITY_FIELD = TypeKeyInfoGenerator.createKey();

    static {
        // Runs once at class load, so any subclass's first use sees these mappings in place.
        PortfolioType.INSTANCE.registerAdditionalData(TECH_ENTITY_FIELD, PortfolioType.TECH_ENTITY_ID);
        GipsCompositeType.INSTANCE.registerAdditionalData(TECH_ENTITY_FIELD, PortfolioType.TECH_ENTITY_ID);
        BenchmarkType.INSTANCE.registerAdditionalData(TECH_ENTITY_FIELD, BenchmarkType.TECH_ENTITY_ID);
        GipsFirmType.INSTANCE.registerAdditionalData(TECH_ENTITY_FIELD, GipsFirmType.TECH_ENTITY_ID);
        CompositeIndexType.INSTANCE.registerAdditionalData(TECH_ENTITY_FIELD,
                CompositeIndexType.TECH_ENTITY_ID);
    }

    public static Integer getUserTechEntityId(int userId, Db db) {
        // Selects only the entity column, the only value read back.
        ManagedObject techUser = getUserMo(userId, db, TechUserType.TECH_USER_ENTITY_ID);
        return techUser.get(TechUserType.TECH_USER_ENTITY_ID);
    }

    public static ManagedObject getUserMo(int userId, Db db, Field... fieldsToRetrieve) {
        QueryBuilder queryBuilder =
                db.getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId));
        // Only the listed fields are added to the selection, so callers read just those from the
        // result.
        for (Field field : fieldsToRetrieve) {
            queryBuilder.select(field);
        }
        return queryBuilder.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    public static Integer getSecurityFlagId(Integer ttyId, Db db) {
        ManagedObject tey =
                db.getQueryBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, ttyId))
                        .select(TechEntityType.SECURITY_FLAG).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        return tey.get(TechEntityType.SECURITY_FLAG);
    }

    protected Constraint getConstraint(int userId, LinkField techEntityIdField, Db db) {
        Integer ttyId = getUserTechEntityId(userId, db);
        // The secured entity gets null in place of a filter.
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            return null;
        }
        // Otherwise rows of the user's entity or of the shared one match; e.g. entity 7 gives
        // field = 7 OR field = shared id.
        return Constraints.or(Constraints.equal(techEntityIdField, ttyId),
                Constraints.equal(techEntityIdField, TechEntityType.BRABETOR_SHARED_ENTITY_ID));
    }

}
