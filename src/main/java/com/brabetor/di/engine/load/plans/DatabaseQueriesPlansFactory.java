/*
 * Builds the DatabaseQueriesPlans for one object type. The constructor creates the search builder
 * first, because its key creator and key constraint are fed to the create and update builders.
 * Each preparePlan call runs a stream field's operations through both the create and update
 * builders. create then asks each builder for its plan, passing the search builder's key operands
 * to the update plan and the update builder to the search plan, so the plans reflect whatever
 * preparePlan calls came before.
 */
package com.brabetor.di.engine.load.plans;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.CacheManager;
import com.brabetor.core.sql.audit.KeyCreator;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.dispatching.CurrentLineContext;
import com.brabetor.di.engine.load.plans.queries.builders.CreatePlan;
import com.brabetor.di.engine.load.plans.queries.builders.DatabaseCreateQueriesBuilder;
import com.brabetor.di.engine.load.plans.queries.builders.DatabaseSearchQueriesBuilder;
import com.brabetor.di.engine.load.plans.queries.builders.DatabaseUpdateQueriesBuilder;
import com.brabetor.di.engine.load.plans.queries.builders.SearchPlan;
import com.brabetor.di.engine.load.plans.queries.builders.UpdatePlan;
import com.brabetor.di.operation.FieldOperation;

import java.util.Map;

class DatabaseQueriesPlansFactory {
    /**
     * The same cache goes to the update builder and to each DatabaseQueriesPlans this factory
     * creates.
     */
    private final CacheManager cache;
    private final DatabaseCreateQueriesBuilder databaseCreateQueriesBuilder;
    private final DatabaseUpdateQueriesBuilder databaseUpdateQueriesBuilder;
    private final DatabaseSearchQueriesBuilder databaseSearchQueriesBuilder;

    DatabaseQueriesPlansFactory(CurrentLineContext currentLineContext, ObjectType drimObjectType, CacheManager cacheManager, FormatedDataValueProvider formatedDataValueProvider, boolean cancelAndReplace, boolean isWorkflowDependencyEnabled) {
        Dictionary.Stream stream = currentLineContext.getStream();
        Db db = currentLineContext.getOptimizedDb();

        this.cache = cacheManager;

        databaseSearchQueriesBuilder = new DatabaseSearchQueriesBuilder(drimObjectType, db, stream);
        // Both other builders get their key creator and key constraint from the search builder, so
        // all three work from one key definition.
        KeyCreator keyCreator = databaseSearchQueriesBuilder.getKeyCreator();
        Constraint keyConstraint = databaseSearchQueriesBuilder.getKeyConstraint();
        databaseCreateQueriesBuilder = new DatabaseCreateQueriesBuilder(currentLineContext, keyCreator, drimObjectType, formatedDataValueProvider, isWorkflowDependencyEnabled);
        databaseUpdateQueriesBuilder = new DatabaseUpdateQueriesBuilder(currentLineContext, keyCreator, drimObjectType, formatedDataValueProvider, cache, keyConstraint, cancelAndReplace);
    }

    void preparePlan(Dictionary.StreamField impactedStreamField) {
        FieldOperation[] operations = impactedStreamField.getOperations();
        for (FieldOperation operation : operations) {
            // Every operation is visited by the create and update builders. The search builder
            // sees no operations and is only asked for its key data.
            databaseCreateQueriesBuilder.visit(operation, impactedStreamField);
            databaseUpdateQueriesBuilder.visit(operation, impactedStreamField);
        }
    }

    /**
     * autoIncrementId reaches only the create plan.
     */
    DatabaseQueriesPlans create(boolean autoIncrementId) {
        Map<Field, ValueOperand> keyOperands = databaseSearchQueriesBuilder.getKeyOperands();
        CreatePlan createPlan = databaseCreateQueriesBuilder.getPlan(autoIncrementId);
        UpdatePlan updatePlan = databaseUpdateQueriesBuilder.getPlan(keyOperands);
        // The search plan is built last because it is given the update builder, whose plan has
        // already been taken.
        SearchPlan searchPlan = databaseSearchQueriesBuilder.getPlan(databaseUpdateQueriesBuilder);

        return new DatabaseQueriesPlans(createPlan, updatePlan, searchPlan, cache);
    }
}
