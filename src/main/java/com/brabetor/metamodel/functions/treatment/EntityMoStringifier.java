/*
 * Turns a treatment execution record into a display label for the entity it ran on. The entity
 * type id and entity id are read from the execution and checked in a fixed order. Sequence,
 * all-entities and reserved per-type ids map to fixed localized names. Instrument-integration
 * executions get a bucket label, whose batch size comes from parameter records. Any other entity
 * is looked up in the read-only set and passed to the stringifier registered for its object type.
 * Every lookup and the locale come from the same ReadOnlyMoSet, so a label depends on which
 * records that set has loaded.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckRootTreatmentType;

/**
 * Builds a display label for a treatment execution from its entity type id and entity id.
 */
public class EntityMoStringifier implements MoStringifier {
    /**
     * Resolved once per instance and reused for every sequence-type execution, which passes a
     * fixed sequence record instead of one found in the set.
     */
    private final MoStringifier sequenceStringifier = TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE);

    @Override
    public String toString(ManagedObject treatmentExecMo, ReadOnlyMoSet moSet) {
        // A null entity type gives an empty label before any lookup is attempted.
        final Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return "";
        } else if (entityTypeId.intValue() == TEntityTypeType.SEQUENCE) {
            // The sequence type ignores the entity id and always shows its own label.
            return this.sequenceStringifier.toString(TEntityTypeType.MO_SEQUENCE, moSet);
        } else if (entityTypeId.intValue() == -1) {
            // Type -1 means every entity; the label depends only on the locale.
            return ModelStringifier.getAllEntities(moSet.getCurrentLocale());
        }

        // A null result means the type id has no mapped object type, which leads to the raw-id
        // branch below.
        final ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        final Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        // A missing entity id yields an empty label even when the type is known.
        if (entityId == null) {
            return "";
        } else if (entityObjectType == null) {
            // With no object type, no key can be built, so the bare id is shown; entity id 42
            // becomes "42". This check comes before the reserved-id checks, so an unmapped type
            // never gets a placeholder label.
            return entityId.toString();
        } else if (WFGenericEntityType.ID_ENTITY.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.GENERIC_ENTITY) {

            // Each reserved-id branch needs both the reserved id and its matching type id, so the
            // same number under another type falls through to the ordinary lookup.
            return ModelStringifier.getGenericEntity(moSet.getCurrentLocale());
        } else if (WFGenericEntityType.ID_GROUP.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.GENERIC_ENTITY) {
            return ModelStringifier.getGenericEntityGroup(moSet.getCurrentLocale());
        } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.PORTFOLIO) {

            return ModelStringifier.getAllPortfoliosName(moSet.getCurrentLocale());
        } else if (BenchmarkType.ALL_BENCHMARKS_ID.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.BENCHMARK) {
            return ModelStringifier.getAllBenchmarksName(moSet.getCurrentLocale());
        } else if (InstrumentType.ALL_INSTRUMENTS_ID.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.INSTRUMENT) {

            return ModelStringifier.getAllInstrumentsName(moSet.getCurrentLocale());
        } else if (CompositeIndexType.ALL_INDICES_ID_5.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.INDEX) {

            return ModelStringifier.getAllIndicesName(moSet.getCurrentLocale());
        } else if (YieldCurveType.ALL_CURVES_ID.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.YIELD_CURVE) {

            return ModelStringifier.getAllCurvesName(moSet.getCurrentLocale());
        } else if (InstrumentType.NEW_INSTRUMENT_ID.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.INSTRUMENT) {
            // Both reserved instrument ids are tested before the integration branch, so they keep
            // their fixed label even on an instrument-integration execution.
            return ModelStringifier.getNewInstrumentName(moSet.getCurrentLocale());
        } else if (GipsFirmType.ALL_FIRMS.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.FIRM) {
            return ModelStringifier.getAllFirm(moSet.getCurrentLocale());
        } else if (GipsCompositeType.ALL_COMPOSITES.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.COMPOSITE) {
            return ModelStringifier.getAllGipsComposite(moSet.getCurrentLocale());
        } else if (WFProcessType.ALL_WORKFLOW_PROCESS.equals(entityId) && entityTypeId.intValue() == TEntityTypeType.WORKFLOW_PROCESS) {
            return ModelStringifier.getAllProcess(moSet.getCurrentLocale());
        } else if (InstrumentCheckRootTreatmentType.All_TEMPLATES_ID.equals(entityId)
                && entityTypeId.intValue() == TEntityTypeType.INSTRUMENT_CHECK_TEMPLATE) {
            return ModelStringifier.getAllTemplates(moSet.getCurrentLocale());
        } else if (TreatmentDefinitionType.INSTRUMENT_INTEGRATION == treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID).intValue()
                && entityTypeId.intValue() == TEntityTypeType.INSTRUMENT) {
            // Instrument executions of the instrument integration treatment are shown as a bucket label, with the batch size taken from the father execution's context
            final Long execFatherId = treatmentExecMo.get(TreatmentExecType.EXEC_FATHER_ID);
            final Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);
            // The father is found by EXEC_FATHER_ID in the same set. This record is the
            // execution's parent, not the instrument itself.
            final ManagedObject treamentFatherExecMo = moSet.findMo(KeyBuilder.createSingle(TreatmentExecType.INSTANCE, execFatherId));
            // Without the father execution in the set, the label carries no batch size.
            if (treamentFatherExecMo == null) {
                return ATRResource.getMessage("followUp.instr.bucket", treatmentExecId);
            } else if (treamentFatherExecMo.get(TreatmentExecType.TASK_EXEC_ID) != null) {
                // A father carrying a task execution id selects the workflow batch-size parameter.
                // A father without one selects the batch parameter in the else branch.
                final Integer batchSize = getValue(moSet, ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_WORKFLOW);
                // The arguments are this execution's own id and the batch size; execution 1234
                // with a batch size of 500 formats the withSize message with 1234 and 500.
                return ATRResource.getMessage("followUp.instr.bucket.withSize", new Object[] { treatmentExecId, batchSize });
            } else {
                final Integer batchSize = getValue(moSet, ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_BATCH);
                return ATRResource.getMessage("followUp.instr.bucket.withSize", new Object[] { treatmentExecId, batchSize });
            }
        } else if (IntegerUtils.equals(DrimParamType.DICO_VERSION_ID, entityId)
                && entityTypeId.intValue() == TEntityTypeType.CALENDAR) {

            // Only a calendar execution whose entity id equals that parameter id gets the
            // all-calendars label. Other calendar ids go to the generic lookup.
            return ModelStringifier.getAllCalendars(moSet.getCurrentLocale());
        }

        // Falls back to the id when the entity is not loaded, and to toString when its type has no
        // stringifier.
        final ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(entityObjectType, entityId));
        // The object type is known to be non-null here, because the null case returned earlier.
        if (entityMo == null) {
            return entityId.toString();
        } else {
            // Looked up on each call rather than cached, unlike the sequence stringifier held in
            // the field.
            final MoStringifier stringifier = TypeStringifiers.getStringifier(entityObjectType);
            if (stringifier == null) {
                // Types without a registered stringifier fall back to the record's own string
                // form.
                return entityMo.toString();
            } else {
                // The same set is passed on, so the type's stringifier can resolve related records
                // from what is already loaded.
                return stringifier.toString(entityMo, moSet);
            }
        }
    }

    /**
     * Reads an integer parameter from the set, using the parameter's own default value when no row
     * is loaded.
     */
    private Integer getValue(ReadOnlyMoSet moSet, ATTRParamType.MoAttrParam attrParam) {
        // Parameter rows are keyed by the parameter's name rather than a numeric id.
        final ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(ATTRParamType.INSTANCE, attrParam.getParamName()));
        if (paramMo == null) {
            // With no row loaded, the default value carried by the parameter definition is
            // converted instead.
            return IntegerUtils.getInteger(attrParam.getParamValue());
        }
        // When a row is loaded, its stored ATTR_VALUE takes precedence over the definition's
        // default.
        return IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));
    }
}
