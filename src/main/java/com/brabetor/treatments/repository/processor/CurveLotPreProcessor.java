/*
 * Expands a yield-curve-lot treatment into one parallel child per live curve in the lot. resolve
 * looks up the lot's name for the sequence label. It then fetches the ids of curves linked to the
 * lot through the lot composition and flagged alive, all within what the user may see, and sorts
 * them by id. createInternalExecMo turns each curve into a record of the per-curve treatment type.
 * It copies the parameters both types share, sets the curve id, clears the lot link and stamps the
 * per-curve signature.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.YieldCurveLotCompoType;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CurveLotPreProcessor implements SequencePreProcessor {

    private final LinkField curveLotIdField;
    private final LinkField curveIdField;
    private final int signatureCurveId;
    private final Db db;

    /**
     * curveLotIdField belongs to the lot treatment type and curveIdField to the per-curve
     * treatment type. Their object types drive the field copy in createInternalExecMo.
     */
    public CurveLotPreProcessor(LinkField curveLotIdField, LinkField curveIdField, int signatureCurveId, Db db) {
        this.curveLotIdField = curveLotIdField;
        this.curveIdField = curveIdField;
        this.signatureCurveId = signatureCurveId;
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentLotMo, Long taskExecId, int userId) throws MessageException {
        Integer curveLotId = treatmentLotMo.get(curveLotIdField);

        Collection curveLotMos = AuthorizedMoRetriever.executeAsMoList(YieldCurveLotType.INSTANCE, Constraints.equal(YieldCurveLotType.ID, curveLotId), userId, db);
        // Fallback label used when no lot row is visible. A lot id of 12 gives "12".
        String lotName = "" + curveLotId;
        if (!curveLotMos.isEmpty()) {
            ManagedObject curveLotMo = (ManagedObject) curveLotMos.iterator().next();
            lotName = curveLotMo.get(YieldCurveLotType.NAME);
        }

        // The three conditions form a join: composition rows for this lot, whose curve id equals
        // the curve's own id, restricted to curves with IS_ALIVE true. Curves flagged not alive
        // get no child. Only the curve id column is fetched.
        List<ManagedObject> curveMos = new ArrayList<ManagedObject>(AuthorizedMoRetriever.executeAsMoList(YieldCurveType.INSTANCE,
                new Field[]{YieldCurveType.ID},
                Constraints.and(new Constraint[]{
                        Constraints.equal(YieldCurveLotCompoType.YIELD_CURVE_LOT_ID, curveLotId),
                        Constraints.equal(YieldCurveLotCompoType.YIELD_CURVE_ID, YieldCurveType.ID),
                        Constraints.equal(YieldCurveType.IS_ALIVE, true)
                }), userId, db)
        );

        // The retriever's result is copied into an ArrayList before sorting by YieldCurveType.ID.
        // This gives children in ascending curve-id order.
        Collections.sort(curveMos, new MoFieldComparator(YieldCurveType.ID));
        SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

        // An empty lot still yields a named sequence, with its empty parallel block closed, rather
        // than null.
        if (curveMos.isEmpty()) {
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        }

        for (ManagedObject curveMo : curveMos) {
            ManagedObject execMo = createInternalExecMo(curveMo, treatmentLotMo);
            // Add treatmentMo in list of one execution
            parallelTreatments.addTreatment(execMo);
        }

        return parallelTreatments.endParallel().get();
    }

    /**
     * The two treatment types differ, so only fields whose name also exists on the lot type are
     * copied. Fields unique to the per-curve type stay unset unless written below.
     */
    private ManagedObject createInternalExecMo(ManagedObject curveMo, ManagedObject treatmentLotMo) {
        ObjectType internalTreatmentType = curveIdField.getObjectType();
        ObjectType lotTreatmentType = curveLotIdField.getObjectType();

        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(internalTreatmentType);

        for (Field field : internalTreatmentType.getFields()) {
            if (lotTreatmentType.hasField(field.getName())) {
                Field lotField = lotTreatmentType.getField(field.getName());
                managedObjectBuilder.set(field, treatmentLotMo.get(lotField));
            }
        }

        //La signature est celle du flux de la courbe
        managedObjectBuilder.set(curveIdField, curveMo.get(YieldCurveType.ID));
        // The lot link is set explicitly to null on the child, so the child carries no lot id
        // copied from the parent.
        managedObjectBuilder.set(curveLotIdField, (Integer) null);//TODO: Est-ce intéressant de conserver la référence vers l'élément de lot, dans le cas où ce lot est re-déclenché
        // The signature field is looked up on the per-curve type, and the child is given
        // signatureCurveId instead of any signature value copied from the parent.
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(internalTreatmentType), signatureCurveId);

        return managedObjectBuilder.getMo();
    }

}
