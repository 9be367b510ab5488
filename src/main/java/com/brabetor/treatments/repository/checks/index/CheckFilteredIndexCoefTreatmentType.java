/*
 * Declares the filtered-index coefficient check as a treatment type linked to a composite index
 * over a start and end date, and registers it during class initialisation. The static block
 * registers the launch functor under the INDEX right, a category, and signature 6 with its three
 * parameters. It also registers a custom display stringifier for INDEX_ID. createTreatmentMo fills
 * exactly those three parameters under signature 6.
 */
package com.brabetor.treatments.repository.checks.index;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CheckFilteredIndexCoefTreatmentType {

    // register this type
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("checkFilteredIndexCoefTreatment");
    /**
     * Shared handle used by the registrations and by createTreatmentMo. The textual order of
     * static fields ensures it and the fields exist before the static block runs.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    // declare fields
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {

        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(INDEX_ID, TechUnitRightType.INDEX, TreatmentDefinitionInstances.MO_CHECK_FILTERED_INDEX));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_FILTERED_INDEX, 3);

        TreatmentsUtils.registerNewSignature(6, INSTANCE)
                .registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Overrides how the index link is displayed, so that the special all-indices id shows a
        // localised label instead of being rendered as an ordinary index.
        FieldStringifiers.registerStringifier(INDEX_ID, new MoStringifier() {
            @Override
            public String toString(ManagedObject treatmentMo, ReadOnlyMoSet moSet) {
                // A missing treatment object renders as an empty string rather than failing.
                if (treatmentMo == null) {
                    return "";
                }
                // equals is called on the constant, so a null INDEX_ID does not throw here and
                // falls through to the normal link rendering below.
                if (CompositeIndexType.ALL_INDICES_ID_5.equals(treatmentMo.get(INDEX_ID))) {
                    return ModelStringifier.getAllIndicesName(moSet.getCurrentLocale());
                }
                // For any other id, the composite-index stringifier for the set's current locale
                // is wrapped in a MoLinkStringifier bound to INDEX_ID, and that wrapper renders
                // the treatment object.
                MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                MoStringifier stringifier = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
                MoLinkStringifier moLinkStringifier = new MoLinkStringifier(INDEX_ID, stringifier);
                return moLinkStringifier.toString(treatmentMo, moSet);
            }

        });

    }

    /**
     * Example: createTreatmentMo(42, s, e) yields a treatment object with signature 6, index 42
     * and the two given dates.
     */
    public static ManagedObject createTreatmentMo(int indexId, Date startDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 6)
                .set(INDEX_ID, indexId)
                .set(START_DATE, startDate).set(END_DATE, endDate)
                .getMo();
    }


}
