/*
 * Defines the contract a load uses to apply rules to managed objects. This covers checking
 * objects, running before-load, after-creation, after-update and modification rules, aggregation,
 * post-load and close steps. Nested types supply the context rules read from, deferred commit
 * actions and providers of extra load operations. EMPTY implements the contract with no rules, and
 * the NULL constants give callers placeholders instead of null references.
 */
package com.brabetor.di.rules;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface RulesManager {


    /**
     * Gives rules access to the database, the followup handler, the format parameters and the
     * current DIS line.
     */
    public interface RulesContext {

        /**
         * Placeholder whose every getter returns null, so it only suits rules that read none of
         * these services.
         */
        public static RulesContext NULL = new RulesContext() {

            @Override
            public Db getDb() {
                return null;
            }

            @Override
            public FollowupHandler getFollowupHandler() {
                return null;
            }

            @Override
            public ParametersProvider getParametersProvider() {
                return null;
            }

            public FormatedDataValueProvider getCurrentDISLine() {
                return null;
            }
        };

        public Db getDb();

        public FollowupHandler getFollowupHandler();

        public ParametersProvider getParametersProvider();

        public FormatedDataValueProvider getCurrentDISLine();



    }

    @FunctionalInterface
    public interface AutoCreation {
        /**
         * Default that turns on automatic creation for every object type, whereas
         * EMPTY.isAutoCreateActivated answers false.
         */
        AutoCreation NULL = new AutoCreation() {
            public boolean isActivated(ObjectType objectType) {
                return true;
            }
        };
        boolean isActivated(ObjectType objectType);
    }

    /**
     * Manager without rules: its hooks do nothing, lists come back empty, predicates answer false
     * and before-load returns OnCommitFunctor.NULL.
     */
    public static final RulesManager EMPTY = new RulesManager() {


        @Override
        public void clean(Db optimizedDb, FollowupHandler followupHandler, Integer objectId) {

        }

        public List<DrimLoadOperation> applyModificationRules(MoOperation moOp, RulesContext rulesContext) {
            return Collections.emptyList();
        }

        @Override
        public FunctionalError checkMo(ManagedObject managedObject, Set<Field> updateFields, Set<Field> createdFields, RulesContext rulesContext) {
            // Even with no rules, every check answers FATAL rather than NONE.
            return FunctionalError.FATAL;
        }

        @Override
        public boolean isAutoCreateActivated(ObjectType objectType) {
            return false;
        }

        @Override
        public OnCommitFunctor applyBeforeLoadRules(ManagedObject toBeCreatedMo, Set<Field> updatedField, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo, RulesContext rulesContext) {
            return OnCommitFunctor.NULL;
        }

        @Override
        public LoadOperationsProvider getAfterCreationOperationsProvider(ManagedObject createdMo, Set<Field> createdFields, RulesContext rulesContext) {
            // A new provider is built on each call, and both of its lists are the immutable empty
            // list from Collections.
            return new RulesManager.LoadOperationsProvider() {


                @Override
                public List<OnCommitFunctor> getOnCommitFunctors() {
                    return Collections.emptyList();
                }

                @Override
                public List<DrimLoadOperation> getLoadOperations() {
                    return Collections.emptyList();
                }
            };
        }

        @Override
        public LoadOperationsProvider getAfterUpdateOperationsProvider(ManagedObject updatedMo, ManagedObject previousMo, Set<Field> updatedFields, RulesContext rulesContext){
            return new RulesManager.LoadOperationsProvider() {


                @Override
                public List<OnCommitFunctor> getOnCommitFunctors() {
                    return Collections.emptyList();
                }

                @Override
                public List<DrimLoadOperation> getLoadOperations() {
                    return Collections.emptyList();
                }
            };
        }

        @Override
        public boolean aggregate(Db optimizedDb, FollowupHandler followuphandler, Integer objectId, TranscoValuesHolder pure, int i) {
            // Answers false without touching the database, the handler or the transcoding values,
            // consistent with hasAggregationRule.
            return false;
        }

        @Override
        public boolean hasAggregationRule() {
            return false;
        }

        @Override
        public boolean byPassCreationMo(ManagedObject managedObject) {
            return false;
        }

        @Override
        public boolean supportHistoricalValues(ObjectType objectType) {
            return false;
        }

        @Override
        public void triggModificationsForPostLoad(ManagedObject mo, RulesContext rulesContext) {

        }

        @Override
        public void applyPostLoad(FollowupHandler followupHandler, Db optimizedDb) {

        }

        @Override
        public void close(FollowupHandler followupHandler, Db optimizedDb) {

        }

        @Override
        public boolean hasRule(RuleKey ruleKey) {
            return false;
        }
    };

    void clean(Db db, FollowupHandler followupHandler, Integer sessionId);

    boolean isAutoCreateActivated(ObjectType objectType);

    boolean byPassCreationMo(ManagedObject managedObject);

    List<DrimLoadOperation> applyModificationRules(MoOperation moOp, RulesContext rulesContext);

    FunctionalError checkMo(ManagedObject managed, Set<Field> updatedFields, Set<Field> createdFields, RulesContext rulesContext);

    /**
     * Returns an action to run later with a FollowupHandler, and the cancel callback receives the
     * keys of deleted objects; OnCommitFunctor.NULL is the no-op result.
     */
    OnCommitFunctor applyBeforeLoadRules(ManagedObject toBeCreatedMo, Set<Field> updatedFields, CancelAndReplaceDeletedMo cancel, RulesContext rulesContext);

    /**
     * The returned provider carries both the extra load operations and the commit actions for a
     * newly created object.
     */
    LoadOperationsProvider getAfterCreationOperationsProvider(ManagedObject createdMo, Set<Field> updatedFields, RulesContext rulesContext);

    /**
     * Receives the object both after and before the update, so rules can compare its old and new
     * field values.
     */
    LoadOperationsProvider getAfterUpdateOperationsProvider(ManagedObject updatedMo, ManagedObject previousMo,  Set<Field> updatedFields, RulesContext rulesContext);

    boolean hasAggregationRule();

    boolean aggregate(Db db, FollowupHandler unitOfWork, Integer sessionId, TranscoValuesHolder transcoValuesHolder, int commitFrequency);

    public boolean supportHistoricalValues(ObjectType objectType);

    void triggModificationsForPostLoad(ManagedObject mo, RulesContext rulesContext);

    void applyPostLoad(FollowupHandler followupHandler, Db optimizedDb);

    void close(FollowupHandler followupHandler, Db optimizedDb);

    boolean hasRule(RuleKey ruleKey);


    /**
     * Pairs load operations to add with actions to run at commit, produced after a create or an
     * update.
     */
    public interface LoadOperationsProvider {
        List<OnCommitFunctor> getOnCommitFunctors();

        List<DrimLoadOperation> getLoadOperations();

    }

    /**
     * Deferred action that receives the FollowupHandler; being a functional interface it can be
     * written as a lambda, and NULL does nothing.
     */
    @FunctionalInterface
    public interface OnCommitFunctor {
        OnCommitFunctor NULL = new OnCommitFunctor() {
            public void run(FollowupHandler followupHandler) {

            }
        };
        void run(FollowupHandler followupHandler);

    }

}
