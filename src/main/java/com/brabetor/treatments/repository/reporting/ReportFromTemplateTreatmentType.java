/*
 * Defines the treatment type that produces a report from a template, either for one portfolio,
 * index or benchmark, or from a template together with an audit and a format. Static fields
 * register each column on a shared builder. Four factory methods fill an MO under signature 158,
 * 159, 160 or 172, and the prompt-value map is turned into the PARAMETERS string by
 * serializeParameters and read back by deserializeParameters. A static block runs when the class
 * is first initialised and registers the category, a functor, the four signatures and the
 * translation for PARAMETERS. The functor derives the entity type and id from the first link it
 * finds set, checking portfolio, then benchmark, then index. It picks the express queue only for
 * signature 172 and applies no mutual exclusion when no entity link is set.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.AdditionalProcessParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Locale;
import java.util.Map;

@Processes
public class ReportFromTemplateTreatmentType {

    // ===================================================================================================================================================================
    // Fields
    // ===================================================================================================================================================================
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("reportFromTemplateTreatment");
    /**
     * Taken from the builder before any field is declared. Static initialisers run in textual
     * order, so builder must stay above this line, and every FieldFactory call below adds its
     * column to this same type.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Each factory method sets at most one of PORTFOLIO_ID, BENCHMARK_ID and INDEX_ID. The functor
     * tests them in the order portfolio, benchmark, index.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(RepTemplateType.INSTANCE);
    /**
     * Holds the prompt-value map as the string produced by serializeParameters. The static block
     * registers the translation that handles this column.
     */
    public static final StringField PARAMETERS = FieldFactory.init(builder, "parameters", "PARAMETERS").asString();
    public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").asLink(RepFormatType.INSTANCE);
    public static final StringField TICKET = FieldFactory.init(builder, "ticket", "TICKET").asText();
    public static final LinkField AUDIT_ID = FieldFactory.init(builder, "auditId", "AUDIT_ID").asLink(RepAuditType.INSTANCE);

    // ===================================================================================================================================================================
    // MO Creation
    // ===================================================================================================================================================================
    public static ManagedObject createTreatmentMoForPtf(final Integer portfolioId, final Integer templateId, final Map promptValueByPromptName) {
        // Signature 158 matches the registration below that lists PORTFOLIO_ID and TEMPLATE_ID.
        // FORMAT_ID is written as null, and the cast gives that null a type so the set call
        // resolves.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 158)
                .set(PORTFOLIO_ID, portfolioId)
                .set(TEMPLATE_ID, templateId)
                .set(FORMAT_ID, (Integer) null)
                .set(PARAMETERS, serializeParameters(promptValueByPromptName)).getMo();
    }

    /**
     * Same shape as the portfolio variant, under signature 159 with INDEX_ID. An MO built here
     * later yields entity type 4, with the index id as its entity id.
     */
    public static ManagedObject createTreatmentMoForIndex(final Integer indexId, final Integer templateId, final Map promptValueByPromptName) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 159)
                .set(INDEX_ID, indexId)
                .set(TEMPLATE_ID, templateId)
                .set(FORMAT_ID, (Integer) null)
                .set(PARAMETERS, serializeParameters(promptValueByPromptName)).getMo();
    }

    /**
     * Signature 160 stores benchId in BENCHMARK_ID. An MO built here yields entity type 2, with
     * the benchmark id as its entity id.
     */
    public static ManagedObject createTreatmentMoForBenchmark(final Integer benchId, final Integer templateId, final Map promptValueByPromptName) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 160)
                .set(BENCHMARK_ID, benchId)
                .set(TEMPLATE_ID, templateId)
                .set(FORMAT_ID, (Integer) null)
                .set(PARAMETERS, serializeParameters(promptValueByPromptName)).getMo();
    }

    /**
     * Signature 172 sets no portfolio, benchmark or index. The functor therefore returns entity
     * type 89, uses the template id as the entity id, applies NO_EXCLUSION and routes the MO to
     * the express queue.
     */
    public static ManagedObject createTreatmentMo(final Integer templateId, final Integer auditId, final Integer formatId,
            final Map promptValueByPromptName) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 172)
                .set(TEMPLATE_ID, templateId)
                .set(AUDIT_ID, auditId)
                .set(FORMAT_ID, formatId)
                .set(PARAMETERS, serializeParameters(promptValueByPromptName)).getMo();
    }

    private static String serializeParameters(final Map promptValueByPromptName) {
        // The map is wrapped as the only element of an array. This is the shape
        // deserializeParameters expects when it reads back element zero.
        final Object[] params = new Object[] { promptValueByPromptName };
        return AdditionalProcessParamTranslation.initialise().writeParams(params);
    }

    public static Map deserializeParameters(final ManagedObject treatmentMo) {
        final Object[] objects = AdditionalProcessParamTranslation.initialise().readParams(treatmentMo.get(PARAMETERS));
        // Element zero is the map written by serializeParameters. If PARAMETERS holds anything
        // else in that position, this cast fails with a ClassCastException.
        return (Map) objects[0];
    }

    // ===================================================================================================================================================================
    // Auto Registrations
    // ===================================================================================================================================================================
    static {
        // Puts the report-from-template definition in category 4, the same category that
        // ReportGeneratorTreatmentType uses for report generation.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_REPORT_FROM_TEMPLATE, 4);

        TreatmentsUtils.registerFunctor(INSTANCE, new TreatmentFunctor() {

            @Override
            public boolean shouldBeHiddenForBOneGips(final boolean isBOneGips) {
                // The result ignores isBOneGips. The treatment is hidden whenever the rights
                // returned for GIPS alone lack REPORTER.
                return !TechModuleDefinition.getRightsForGipsAlone().contains(TechUnitRightType.REPORTER);
            }

            @Override
            public Access getAccess(final ManagedObject treatmentMo, final ProfileManager profileManager, final Locale locale, final int userId,
                    final Db db, final SecurityGroupCache securityGroupCache) {
                // Access depends only on the REPORTER right for this profile and locale. The MO,
                // user id, database and security group cache are not consulted.
                final AccessFactory accessFactory = AccessFactory.init(profileManager, locale);
                return accessFactory.accessible(TechUnitRightType.REPORTER);
            }

            @Override
            public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
                return TreatmentDefinitionInstances.MO_REPORT_FROM_TEMPLATE;
            }

            @Override
            public Integer getEntityType(final ManagedObject treatmentMo) {
                // The checks run in the same order as in getEntityId, so the type and the id
                // always describe the same link. For example, an MO with both a portfolio and an
                // index set counts as a portfolio, giving type 1.
                if (treatmentMo.get(PORTFOLIO_ID) != null) {
                    return 1;
                }
                if (treatmentMo.get(BENCHMARK_ID) != null) {
                    return 2;
                }
                if (treatmentMo.get(INDEX_ID) != null) {
                    return 4;
                }
                // Reached when none of the three links is set, as for MOs built by
                // createTreatmentMo under signature 172.
                return 89;
            }

            @Override
            public Integer getEntityId(final ManagedObject treatmentMo, final Db db) {
                if (treatmentMo.get(PORTFOLIO_ID) != null) {
                    return treatmentMo.get(PORTFOLIO_ID);
                }
                if (treatmentMo.get(BENCHMARK_ID) != null) {
                    return treatmentMo.get(BENCHMARK_ID);
                }
                if (treatmentMo.get(INDEX_ID) != null) {
                    return treatmentMo.get(INDEX_ID);
                }
                // With no entity link, the template id is returned, paired with entity type 89.
                return treatmentMo.get(TEMPLATE_ID);
            }

            @Override
            public MutualExclusionByPass getByPassFilter(final ManagedObject treatmentMo, final Db db) {
                return MutualExclusionByPass.NULL;
            }

            @Override
            public boolean shouldOptimizeSequence() {
                return false;
            }

            @Override
            public String getJMSQueueFilter(final ManagedObject treatmentMo) {
                // Signature 172 (template + audit) goes to the express queue
                final Integer signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
                // Comparing from the literal side cannot throw on null, so an MO without a
                // signature id falls through to the standard queue. Both queue names come from
                // DefaultReportGeneratorFunctor.
                if (Integer.valueOf(172).equals(signatureId)) {
                    return DefaultReportGeneratorFunctor.REPORT_GENERATOR_EXPRESS;
                }
                return DefaultReportGeneratorFunctor.REPORT_GENERATOR;
            }

            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(final ManagedObject treatmentMo, final Db db) {
                // No exclusion when no portfolio, benchmark or index is given
                if (getEntityType(treatmentMo).intValue() == 89) {
                    return MutualExclusionManager.NO_EXCLUSION;
                }
                // Every MO with an entity link (types 1, 2 or 4) gets the BY_ENTITY policy.
                return MutualExclusionManager.BY_ENTITY;
            }

            @Override
            public ObjectType[] getIncompatibleTreatmentTypes() {
                // An empty array, so no other treatment type is declared incompatible with this
                // one.
                return new ObjectType[] {};
            }

        });

        // Each signature registered here lists the links that the matching factory method fills.
        // These numbers must stay in step with the values set through getSignatureIdField above.
        TreatmentsUtils.registerNewSignature(158, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO).registerParam(TEMPLATE_ID, TreatmentParameterInstances.REP_TEMPLATE_MO);

        TreatmentsUtils.registerNewSignature(159, INSTANCE)
                .registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO).registerParam(TEMPLATE_ID, TreatmentParameterInstances.REP_TEMPLATE_MO);

        TreatmentsUtils.registerNewSignature(160, INSTANCE)
                .registerParam(BENCHMARK_ID, TreatmentParameterInstances.BMK_MO).registerParam(TEMPLATE_ID, TreatmentParameterInstances.REP_TEMPLATE_MO);

        // Only TEMPLATE_ID is registered for signature 172, even though createTreatmentMo also
        // stores AUDIT_ID and FORMAT_ID on the MO.
        TreatmentsUtils.registerNewSignature(172, INSTANCE)
                .registerParam(TEMPLATE_ID, TreatmentParameterInstances.REP_TEMPLATE_MO);

        // Attaches a translation to PARAMETERS. serializeParameters and deserializeParameters each
        // build their own instance through initialise() rather than using this one.
        TreatmentsUtils.registerParamTranslation(PARAMETERS, new AdditionalProcessParamTranslation());
    }

}
