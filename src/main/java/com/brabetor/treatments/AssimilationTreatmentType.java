/*
 * Defines the assimilation treatment type and its six parameter fields, builds treatment objects
 * of that type, and registers how the treatment framework should run them. All fields hang off one
 * `TreatmentTypeBuilder`, so Java's top-to-bottom static initialisation matters: `builder` must
 * exist before `INSTANCE` and the fields, and the static block runs last, when every field is
 * already set. `createTreatmentMo` fills the fields under signature 208, the same id the static
 * block registers, so each field lines up with its treatment parameter. The nested functor answers
 * the framework's questions about access, entity, exclusion and display for such treatments.
 */
package com.brabetor.treatments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Locale;

@Processes
public class AssimilationTreatmentType {

    /**
     * Declared first because `INSTANCE` and every field initialiser below read it during class
     * initialisation; moving it lower would leave them seeing null.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("assimilationTreatment");

    public static TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Source and target instrument links both point at the instrument reference type; only the
     * target is used to compute the entity id in the functor.
     */
    public static LinkField INSTR_SOURCE_ID =
            FieldFactory.init(builder, "instrSourceId", "INSTR_SOURCE_ID").asLink(ATTRInstrRefType.INSTANCE);

    public static LinkField INSTR_TARGET_ID =
            FieldFactory.init(builder, "instrTargetId", "INSTR_TARGET_ID").asLink(ATTRInstrRefType.INSTANCE);

    public static LinkField PORTFOLIO_ID =
            FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static LinkField PORTFOLIO_LOT_ID =
            FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

    public static LinkField INDEX_ID =
            FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);

    /**
     * Plain boolean flag, unlike the other five fields which are links; registered against its own
     * parameter in the static block.
     */
    public static BooleanField ASSIMIL_INDEX =
            FieldFactory.init(builder, "assimilIndex", "ASSIMIL_INDEX").asBoolean();

    /**
     * `isLot` only decides which column receives `entityId`. True fills `PORTFOLIO_LOT_ID` and
     * leaves `PORTFOLIO_ID` null. False does the opposite. Every other argument is copied
     * unchanged, so exactly one of the two portfolio links is set on the result.
     */
    public static ManagedObject createTreatmentMo(Integer instrSourceId, Integer instrTargetId, Integer entityId,
                                                  boolean isLot, boolean assimilIndex, Integer indexId) {
        if (isLot) {
            return createPortfolioLotTreatmentMo(instrSourceId, instrTargetId, entityId, assimilIndex, indexId);
        } else {
            return createPortfolioTreatmentMo(instrSourceId, instrTargetId, entityId, assimilIndex, indexId);
        }
    }

    private static ManagedObject createPortfolioTreatmentMo(Integer instrSourceId, Integer instrTargetId,
                                                            Integer ptfId, boolean assimilIndex, Integer indexId) {
        // Signature id 208 must match the one registered in the static block; otherwise the
        // parameters set here would not map to the registered treatment parameters.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 208)
                .set((Field) AssimilationTreatmentType.INSTR_SOURCE_ID, instrSourceId)
                .set((Field) AssimilationTreatmentType.INSTR_TARGET_ID, instrTargetId)
                .set((Field) AssimilationTreatmentType.PORTFOLIO_ID, ptfId)
                .set((Field) AssimilationTreatmentType.PORTFOLIO_LOT_ID, (Integer) null)
                .set(AssimilationTreatmentType.ASSIMIL_INDEX, assimilIndex)
                .set((Field) AssimilationTreatmentType.INDEX_ID, indexId)
                .getMo();
    }

    private static ManagedObject createPortfolioLotTreatmentMo(Integer instrSourceId, Integer instrTargetId,
                                                               Integer ptfId, boolean assimilIndex, Integer indexId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 208)
                .set((Field) AssimilationTreatmentType.INSTR_SOURCE_ID, instrSourceId)
                .set((Field) AssimilationTreatmentType.INSTR_TARGET_ID, instrTargetId)
                .set((Field) AssimilationTreatmentType.PORTFOLIO_ID, (Integer) null)
                .set((Field) AssimilationTreatmentType.PORTFOLIO_LOT_ID, ptfId)
                .set(AssimilationTreatmentType.ASSIMIL_INDEX, assimilIndex)
                .set((Field) AssimilationTreatmentType.INDEX_ID, indexId)
                .getMo();
    }

    static {
        // Runs after all static fields are initialised, so the functor and parameter registrations
        // below see non-null field objects.
        TreatmentsUtils.registerFunctor(AssimilationTreatmentType.INSTANCE, new AssimilationTreatmentFunctor());
        // Each `registerParam` call binds one stored field to a treatment parameter under
        // signature 208, covering all six fields declared above.
        TreatmentsUtils.registerNewSignature(208, INSTANCE)
                .registerParam((Field) AssimilationTreatmentType.INSTR_SOURCE_ID, TreatmentParameterInstances.INSTRUMENT_MO)
                .registerParam((Field) AssimilationTreatmentType.INSTR_TARGET_ID, TreatmentParameterInstances.INSTRUMENT_DEST_MO)
                .registerParam((Field) AssimilationTreatmentType.PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam((Field) AssimilationTreatmentType.PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam((Field) AssimilationTreatmentType.INDEX_ID, TreatmentParameterInstances.INDEX_MO)
                .registerParam((Field) AssimilationTreatmentType.ASSIMIL_INDEX, TreatmentParameterInstances.ASSIMIL_INDEX_MO);
    }

    /**
     * Stateless callbacks the treatment framework queries for every assimilation treatment object;
     * most answers are constants independent of the object passed in.
     */
    private static class AssimilationTreatmentFunctor implements TreatmentFunctor {
        @Override
        public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale,
                                int userId, Db db, SecurityGroupCache securityGroupCache) {

            // Access depends only on the instrument aggregation right in the user's profile; the
            // treatment object, user id, database and security groups are not consulted.
            return AccessFactory.init(profileManager, locale)
                    .accessible(TechUnitRightType.INSTRUMENT_AGGREGATION);
        }

        @Override
        public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
            return TreatmentDefinitionInstances.MO_ASSIMILATION;
        }

        @Override
        public Integer getEntityType(ManagedObject treatmentMo) {
            // Constant entity type for every assimilation treatment, whatever the object's
            // contents.
            return 3;
        }

        @Override
        public Integer getEntityId(ManagedObject treatmentMo, Db db) {
            // Uses the target instrument when present; a treatment built with a null target falls
            // back to the all-instruments id instead of returning null.
            if (treatmentMo.get((Field) AssimilationTreatmentType.INSTR_TARGET_ID) != null) {
                return (Integer) treatmentMo.get((Field) AssimilationTreatmentType.INSTR_TARGET_ID);
            }
            return InstrumentType.ALL_INSTRUMENTS_ID;
        }

        @Override
        public String getJMSQueueFilter(ManagedObject treatmentMo) {
            return null;
        }

        @Override
        public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMO, Db db) {
            // `NO_OTHER` policy combined with no incompatible types and the `NULL` bypass below.
            return MutualExclusionManager.NO_OTHER;
        }

        @Override
        public ObjectType[] getIncompatibleTreatmentTypes() {
            return new ObjectType[0];
        }

        @Override
        public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
            // The `NULL` bypass returns the running list unchanged, so no running process is
            // treated as compatible.
            return MutualExclusionByPass.NULL;
        }

        @Override
        public boolean shouldOptimizeSequence() {
            return true;
        }

        @Override
        public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
            // Uses only the module's gips-alone rights, not the `isBOneGips` argument. The
            // treatment is hidden when that rights set lacks instrument aggregation.
            return !TechModuleDefinition.getRightsForGipsAlone()
                    .contains(TechUnitRightType.INSTRUMENT_AGGREGATION);
        }
    }
}
