/*
 * Collects impacts and impact-analysis entity objects, sends them to the trigger-data load
 * operation, and keeps the decoded reply of trigger results and dependency objects. The
 * builder-style add methods append to two public lists. Entity objects are type-checked before
 * they are appended. getArgumentsImpl writes the impacts and then the entities into one stream,
 * and the nested Arguments class reads them back in that order. processOperationResult decodes the
 * reply for getResultsAndDependencies.
 */
package com.brabetor.interfaces.impact.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.exception.InvalidObjectTypeException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.util.ArrayList;
import java.util.List;

public class ImpactAnalysisTriggerContext extends AbstractMoOperationContext {

    /**
     * Null until processOperationResult runs.
     */
    private MoList resultsAndDependencies;
    /**
     * Both lists are public, so direct additions skip the type check that the add methods perform.
     */
    public ArrayList<Impact> impacts = new ArrayList<>();
    public MoList impactAnalysisEntityMos = new MoList();


    public static ImpactAnalysisTriggerContext init(MoOperationErrorCallback errorCallback) {
        return new ImpactAnalysisTriggerContext(errorCallback);
    }
    
    private ImpactAnalysisTriggerContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.LOAD_IMPACT_ANALYSIS_TRIGGER_DATA, errorCallback);
    }

    public ImpactAnalysisTriggerContext addImpact(Impact impact) throws Exception {
        impacts.add(impact);
        return this;
    }

    public ImpactAnalysisTriggerContext addImpacts(List<Impact> impacts) throws Exception {
        this.impacts.addAll(impacts);
        return this;
    }

    public ImpactAnalysisTriggerContext addImpactAnalysisEntityMo(ManagedObject impactAnalysisEntityMo) throws Exception {
        // The object is wrapped in a one-element list so it can reuse the same check. The check
        // runs before the add, so a rejected object never reaches the list.
        checkImpactAnalysisEntityMos(new MoList(impactAnalysisEntityMo));
        impactAnalysisEntityMos.add(impactAnalysisEntityMo);
        return this;
    }

    public ImpactAnalysisTriggerContext addImpactAnalysisEntityMos(MoList impactAnalysisEntityMos) throws Exception {
        // If the check throws, nothing from the argument is added.
        checkImpactAnalysisEntityMos(impactAnalysisEntityMos);
        this.impactAnalysisEntityMos.addAll(impactAnalysisEntityMos);
        return this;
    }

    private void checkImpactAnalysisEntityMos(MoList impactAnalysisEntityMos) {
        // Only the first element is inspected; an empty list returns at once without error.
        ManagedObject mo = impactAnalysisEntityMos.getFirstOrNull();
        if (mo == null) {
            return;
        }

        if (!ImpactAnalysisEntityType.INSTANCE.equals(mo.getObjectType())) {
            throw new InvalidObjectTypeException("ImpactAnalysisEntityMos object should be ImpactAnalysisEntityType ");
        }
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Wire order: the impacts list goes first as one Java object, then the entity objects
        // serialized with every ImpactAnalysisEntityType field.
        return SerializationUtils.serializeInByteArray(out -> {
            out.writeObject(impacts);
            MoSerializer.serialize(out, ImpactAnalysisEntityType.INSTANCE, ImpactAnalysisEntityType.INSTANCE.getFields(),
                impactAnalysisEntityMos, false);
        });
    }

    @Override
    public void processOperationResult(byte[] result) {

        // Registers the types the reply is decoded against: trigger results and dependency
        // records, plus portfolio, share class, benchmark, composite index, GIPS, total return
        // setting and workflow execution objects.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder
                .init()
                .add(ImpactTriggerResultType.INSTANCE)
                .add(ImpactAnalysisDependencyType.INSTANCE)
                .add(PortfolioType.INSTANCE)
                .add(PortfolioShareClassType.INSTANCE)
                .add(BenchmarkType.INSTANCE)
                .add(CompositeIndexType.INSTANCE)
                .add(GipsCompositeType.INSTANCE)
                .add(GipsFirmType.INSTANCE)
                .add(TotalReturnSettingType.INSTANCE)
                .add(WFProcessExecType.INSTANCE)
                .add(WFTaskExecType.INSTANCE)
                .getRepository();

        this.resultsAndDependencies = MoSerializer.deserialize(result, repository);
    }

    public MoList getResultsAndDependencies() {
        return resultsAndDependencies;
    }

    public static class Arguments {
        private final ArrayList<Impact> impacts = new ArrayList<>();
        private final MoList impactAnalysisEntityMos = new MoList();

        public Arguments(byte[] data) throws InvalidDataException {
            // Reads must follow the write order of getArgumentsImpl: the impacts object first,
            // then the entity objects.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                impacts.addAll((ArrayList<Impact>) inputStream.readObject());
                // Entities are decoded against the full BrabetorTypesRepository rather than a
                // repository built for this operation.
                MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), impactAnalysisEntityMos);
            });
        }

        public ArrayList<Impact> getImpacts() {
            return impacts;
        }

        public MoList getImpactAnalysisEntityMos() {
            return impactAnalysisEntityMos;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter what is sent.
     */
    public MoList getImpactAnalysisEntityMos() {
        return impactAnalysisEntityMos;
    }
}
