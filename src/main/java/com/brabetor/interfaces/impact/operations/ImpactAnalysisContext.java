/*
 * Builds the request for the impact-analysis data load operation and holds its reply. Callers add
 * Impact values to the shared impacts list. getArgumentsImpl then turns that list into one
 * serialized byte array, and processOperationResult decodes the reply bytes into managed objects
 * kept for getResults. The nested Arguments class reads the same byte array back into a list of
 * impacts.
 */
package com.brabetor.interfaces.impact.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.util.ArrayList;
import java.util.List;

public class ImpactAnalysisContext extends AbstractMoOperationContext {

    private MoList results;
    /**
     * Public and mutable, so entries added here directly are sent just like those added through
     * addImpact or addImpacts.
     */
    public ArrayList<Impact> impacts = new ArrayList<>();


    public static ImpactAnalysisContext init(MoOperationErrorCallback errorCallback) {
        return new ImpactAnalysisContext(errorCallback);
    }
    
    private ImpactAnalysisContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.LOAD_IMPACT_ANALYSIS_DATA, errorCallback);
    }

    public ImpactAnalysisContext addImpact(Impact impact) throws Exception {
        impacts.add(impact);
        return this;
    }

    public ImpactAnalysisContext addImpacts(List<Impact> impacts) throws Exception {
        this.impacts.addAll(impacts);
        return this;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The whole list is written as a single serialized object, which is the shape Arguments
        // expects when it casts the payload back to an ArrayList.
        return SerializationUtils.serializeInByteArray(impacts);
    }
    
    @Override
    public void processOperationResult(byte[] result) {

        // Registers the types the reply is decoded against: impact results plus portfolio, share
        // class, GIPS composite and firm, total return setting, and workflow process and task
        // execution objects.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder
                .init()
                .add(ImpactResultType.INSTANCE)
                .add(PortfolioType.INSTANCE)
                .add(PortfolioShareClassType.INSTANCE)
                .add(GipsCompositeType.INSTANCE)
                .add(GipsFirmType.INSTANCE)
                .add(TotalReturnSettingType.INSTANCE)
                .add(WFProcessExecType.INSTANCE)
                .add(WFTaskExecType.INSTANCE)
                .getRepository();

        this.results = MoSerializer.deserialize(result, repository);
    }

    /**
     * Stays null until processOperationResult has run.
     */
    public MoList getResults() {
        return results;
    }

    public static class Arguments {
        ArrayList<Impact> impacts = new ArrayList<>();

        public Arguments(byte[] data) throws InvalidDataException {
            // Replaces the empty default list. The generic part of the cast is unchecked, so only
            // a payload that is not an ArrayList at all fails here, with a ClassCastException.
            impacts = (ArrayList<Impact>) SerializationUtils.deserializeFromByteArray(data);
        }

        public ArrayList<Impact> getImpacts() {
            return impacts;
        }
    }

}
