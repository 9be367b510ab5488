/*
 * Defines a treatment type whose records carry a portfolio link and a repository-account flag, and
 * wires it into the treatment registry when the class is initialised. The static block registers a
 * default functor keyed on the portfolio field with its own mutual-exclusion policy, declares
 * signature 459 with the portfolio as its parameter, and puts the definition in category 5.
 * createTreatmentMo then builds a ready record of this type under that same signature.
 */
package com.brabetor.treatments.repository.plm;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

@Processes
public class UpdateFactsetPortfolioFlagTreatmentType {
	
    /**
     * Static fields initialise in textual order, so both fields below are declared on this builder
     * before INSTANCE calls getTreatmentType; a field declared after INSTANCE would not be part of
     * the built type.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("UpdateFactsetAccountsRepositoryTreatment");

    /**
     * Field declaration
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final BooleanField IS_REPOSITORY_ACCT = FieldFactory.init(builder, "isRepositoryAcct", "IS_REPOSITORY_ACCT").asBoolean();
    
    /**
     * Type declaration
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    static {
    	// Runs after INSTANCE is assigned, because it follows it in the class. The functor uses
    	// PORTFOLIO_ID as the entity field and checks the UPDATE_FACTSET_PORTFOLIO_FLAG unit
    	// right.
    	TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.UPDATE_FACTSET_PORTFOLIO_FLAG, TreatmentDefinitionInstances.MO_UPDATE_FACTSET_PORTFOLIO_FLAG) {
            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {

                // The record and the database are not consulted, so every run of this treatment
                // gets the same exclusion policy.
                return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
            }
        });
        // The signature number here must match the one createTreatmentMo writes. Otherwise built
        // records would not resolve to this parameter mapping.
        TreatmentsUtils.registerNewSignature(459, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO);

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_UPDATE_FACTSET_PORTFOLIO_FLAG, 5);
    }
    
    /**
     * entityId goes into PORTFOLIO_ID, so it must be a portfolio id. The record is stamped with
     * signature 459, registered above.
     */
    public static ManagedObject createTreatmentMo(Integer entityId, boolean isRepositoryAcct) {
    	return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 459)
                .set(PORTFOLIO_ID, entityId)
                .set(IS_REPOSITORY_ACCT, isRepositoryAcct)
                .getMo();
    }
}
