/*
 * Defines a yield curve generation treatment over all curves, filtered by a list of curve types
 * stored as text. Both factories set CURVE_ID to the all-curves id, encode the curve type ids
 * through YieldCurveTypeParamTranslation and tag the object with signature 53. The static block
 * registers a functor keyed on CURVE_ID with the same right and definition as the single-type
 * generation, the signature's parameter mapping, a translation for CURVE_TYPES and a display
 * stringifier for CURVE_ID. All registrations read the static fields, so they sit after them.
 */
package com.brabetor.treatments.repository.yieldcurve;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.repository.utils.YieldCurveTypeParamTranslation;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CurveGenerationFromTypesTreatmentType {

    /**
     * Every later static field reads this builder, so it must be declared first.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("curveGenerationFromTypesTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Both factories fill this with the all-curves id; the stringifier below shows that id with a
     * localised label instead of a curve name.
     */
    public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId",
                                                               "CURVE_ID")
            .asLink(YieldCurveType.INSTANCE);

    /**
     * Holds the text produced by YieldCurveTypeParamTranslation, and the same translation class is
     * registered against this field in the static block.
     */
    public static final StringField CURVE_TYPES = FieldFactory.init(builder, "curveTypes",
                                                                    "CURVE_TYPES")
            .asString();

    /**
     * BEGIN_DATE and END_DATE bound the generation period.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate",
                                                                "BEGIN_DATE")
            .asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate",
                                                              "END_DATE")
            .asDate();

    /**
     * Takes several curve type ids at once and stores them in CURVE_TYPES as a single string,
     * encoded by writeYieldCurveTypeIds.
     */
    public static ManagedObject createTreatmentMo(int[] curveTypeIds, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(),
                     53)
                .set(CURVE_ID, YieldCurveType.ALL_CURVES_ID)
                .set(CURVE_TYPES, YieldCurveTypeParamTranslation.initialise().writeYieldCurveTypeIds(curveTypeIds))
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Single-id variant: writeYieldCurveTypeId encodes one curve type into CURVE_TYPES, and all
     * the other values match the array overload.
     */
    public static ManagedObject createTreatmentMo(Integer curveTypeId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(),
                     53)
                .set(CURVE_ID, YieldCurveType.ALL_CURVES_ID)
                .set(CURVE_TYPES, YieldCurveTypeParamTranslation.initialise().writeYieldCurveTypeId(curveTypeId))
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    static {
        {
            // define functor
            TreatmentsUtils.registerFunctor(INSTANCE,
                                            new DefaultTreatmentFunctor(CURVE_ID, TechUnitRightType.LAUNCH_YIELD_CURVE,
                                                                        TreatmentDefinitionInstances.MO_YIELD_CURVE_GENERATION));

            // define signature
            TreatmentsUtils.registerNewSignature(53,
                                                 INSTANCE)
                    .registerParam(CURVE_ID, TreatmentParameterInstances.YIELD_CURVE_MO)
                    .registerParam(CURVE_TYPES, TreatmentParameterInstances.CURVE_TYPES_MO)
                    .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                    .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

            // define algorithm dynamic parameters
            TreatmentsUtils.registerParamTranslation(CURVE_TYPES, new YieldCurveTypeParamTranslation());

            // Controls how CURVE_ID is shown: the all-curves id gets a localised name, and any
            // other id is rendered through the yield curve type's own stringifier.
            FieldStringifiers.registerStringifier(CURVE_ID, new MoStringifier() {
                @Override
                public String toString(ManagedObject treatmentMo,
                                       ReadOnlyMoSet moSet) {
                    // A missing treatment object is shown as an empty string instead of being
                    // read.
                    if (treatmentMo == null) {
                        return "";
                    } else {
                        // The constant is the receiver of equals, so a null CURVE_ID value causes
                        // no exception here and falls through to the else branch.
                        if (YieldCurveType.ALL_CURVES_ID.equals(treatmentMo.get(CURVE_ID))) {
                            // Returns the name for the all-curves case in the locale of the given
                            // mo set, instead of looking up a yield curve object.
                            return ModelStringifier.getAllCurvesName(moSet.getCurrentLocale());
                        } else {
                            // Looks up the description handler for the mo set's locale, so the
                            // rendered curve name follows the same locale as the all-curves label.
                            MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler
                                    .getInstanceForCurrent(moSet.getCurrentLocale());
                            MoStringifier stringifier = descriptionHandler.getStringifier(YieldCurveType.INSTANCE);
                            // Wraps the yield curve stringifier so it is applied to the object
                            // linked through CURVE_ID, not to the treatment object itself.
                            MoLinkStringifier moLinkStringifier = new MoLinkStringifier(CURVE_ID, stringifier);
                            return moLinkStringifier.toString(treatmentMo, moSet);
                        }
                    }
                }
            });
        }
    }
}
