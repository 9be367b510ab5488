/*
 * Supplies the execution rules for the mixed-sources analytics generation treatment: a fixed
 * access right, treatment definition and entity type, the entity id read from the treatment
 * object, and a mutual-exclusion policy. That policy combines a custom check with
 * DIAllTreatmentMutualExclusionPolicy. The custom check queries execution rows that share the
 * current execution's definition 503, entity type, entity id, module and status 8, loads parameter
 * 503 of those rows and of the current one, and makes the current execution wait if any of the
 * others holds the same value. The remaining methods return constant answers, apart from the rule
 * that hides the treatment in one GIPS mode.
 */
package com.brabetor.treatments.repository.mixedsource;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.CompositeTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.DIAllTreatmentMutualExclusionPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MixedSourcesAnalyticsGenerationFunctor implements TreatmentFunctor {

    @Override
    public Access getAccess(
            ManagedObject mo, ProfileManager profile, Locale locale, int userId, Db dbConnection, SecurityGroupCache securityGroupCache) {
        return AccessFactory.init(profile, locale).accessible(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION);
    }

    @Override
    public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
        return TreatmentDefinitionInstances.MO_MIXED_SOURCES_ANALYTICS_GENERATION;
    }

    @Override
    public Integer getEntityType(ManagedObject treatmentMo) {
        // The same entity type is returned whatever the treatment object holds.
        return 108;
    }

    @Override
    public Integer getEntityId(ManagedObject treatmentMo, Db dbConnection) {
        return treatmentMo.get(MixedSourcesAnalyticsGenerationTreatmentType.ENTITY_ID);
    }

    @Override
    public String getJMSQueueFilter(ManagedObject treatmentMo) {
        return null;
    }

    @Override
    public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db dbConnection) {
        // Both policies are combined by the composite, so the custom check and
        // DIAllTreatmentMutualExclusionPolicy both take part in the decision.
        return new CompositeTreatmentMutualExclusionPolicy(
                getMixedSourcesAnalyticsGenerationTreatmentMutualExclusionPolicy(),
                new DIAllTreatmentMutualExclusionPolicy()
        );
    }

    @NotNull
    private TreatmentMutualExclusionPolicy getMixedSourcesAnalyticsGenerationTreatmentMutualExclusionPolicy() {
        return new TreatmentMutualExclusionPolicy() {
            @Override
            public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db dbConnection, ManagedObject treatmentMo) {

                Long currentExecId = execMo.get(TreatmentExecType.ID);

                // The query leaves out the current id itself, so an empty list means no competing
                // execution and leads straight to STATUS_RUN without a second query.
                List<Long> otherExecIds = getOtherExecIds(execMo, dbConnection, currentExecId);

                if (!otherExecIds.isEmpty()) {
                    List<Long> allExecIds = new ArrayList<>(otherExecIds);
                    // The current id is added so that its own parameter value comes back in the
                    // same query as the others.
                    allExecIds.add(currentExecId);

                    MoList allBeginDateParamExecDescriptionMos = getAllBeginDateParamExecDescriptionMos(dbConnection, allExecIds);

                    String currentExecDescriptionBeginDate = getCurrentExecDescriptionBeginDate(currentExecId, allBeginDateParamExecDescriptionMos);

                    // Example: current execution 10 holds value X, execution 11 holds X and
                    // execution 12 holds Y; the filter keeps only 11, the set is non-empty and the
                    // result is STATUS_WAIT.
                    Set<Long> withSameBeginDateExecDescriptionIds = getWithSameBeginDateExecDescriptionIds(allBeginDateParamExecDescriptionMos, currentExecDescriptionBeginDate, currentExecId);

                    if (!withSameBeginDateExecDescriptionIds.isEmpty()) {
                        return ExclusionStatus.STATUS_WAIT;
                    }
                }

                return ExclusionStatus.STATUS_RUN;
            }

            @Override
            public String getDescription() {
                return "This process can not be executed at the same time as any process using the same entity and the same begin date";
            }
        };
    }

    /**
     * Keeps rows whose execution id differs from the current one and whose parameter value equals
     * the current value, then collapses them to distinct execution ids, so one execution with
     * several matching rows counts once.
     */
    private Set<Long> getWithSameBeginDateExecDescriptionIds(MoList allExecDescriptionMos, String currentExecDescriptionBeginDate, Long currentExecId) {
        return allExecDescriptionMos
                .filter(new AndFilter(
                        new NotFilter(
                                new MoFieldFilter(
                                        TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, currentExecId)),
                        new MoFieldFilter(
                                TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE, currentExecDescriptionBeginDate)))
                .getUniqueValues(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
    }

    /**
     * Takes the first parameter row of the current execution, so if that execution had several
     * rows for this parameter only one value would be compared.
     */
    private String getCurrentExecDescriptionBeginDate(Long currentExecId, MoList allExecDescriptionMos) {
        return allExecDescriptionMos.filter(new MoFieldFilter(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, currentExecId))
                .getFirstOrNull()
                .get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
    }

    /**
     * Only the parameter value is selected; the execution id used by the filters above is assumed
     * to be populated on the returned objects.
     */
    private MoList getAllBeginDateParamExecDescriptionMos(Db dbConnection, List<Long> allExecIds) {
        return dbConnection.getQueryBuilder(TreatmentExecDescriptionType.INSTANCE,
                        Constraints.and(
                                Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, allExecIds),
                                Constraints.equal(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, Integer.valueOf(503))
                        ))
                .select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE)
                .getQuery().executeAsMoList();
    }

    private List<Long> getOtherExecIds(ManagedObject execMo, Db dbConnection, Long currentExecId) {
        // An execution is a competitor only if it matches on every one of these constraints; the
        // distinct query means each id appears once.
        return dbConnection.getQueryBuilder(TreatmentExecType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(TreatmentExecType.TREATMENT_DEF_ID, Integer.valueOf(503)),
                                Constraints.equal(TreatmentExecType.ENTITY_TYPE_ID, execMo.get(TreatmentExecType.ENTITY_TYPE_ID)),
                                Constraints.equal(TreatmentExecType.EXEC_ENTITY_ID, execMo.get(TreatmentExecType.EXEC_ENTITY_ID)),
                                Constraints.equal(TreatmentExecType.STATUS_ID, Integer.valueOf(8)),
                                Constraints.equal(TreatmentExecType.BRABETOR_MODULE, execMo.get(TreatmentExecType.BRABETOR_MODULE)),
                                Constraints.notEqual(TreatmentExecType.ID, currentExecId)
                        ))
                .select(TreatmentExecType.ID)
                .getDistinctQuery().get(TreatmentExecType.ID);
    }

    @Override
    public ObjectType[] getIncompatibleTreatmentTypes() {
        return new ObjectType[0];
    }

    @Override
    public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db dbConnection) {
        return MutualExclusionByPass.NULL;
    }

    @Override
    public boolean shouldOptimizeSequence() {
        return true;
    }

    @Override
    public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
        // Outside that mode the treatment is never hidden; inside it, it is hidden exactly when
        // the GIPS-alone rights lack this treatment's right.
        if(isBOneGips) {
            return !TechModuleDefinition.getRightsForGipsAlone()
                    .contains(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION);
        }
        return false;
    }
}
